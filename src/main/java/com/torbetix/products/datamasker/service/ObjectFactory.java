package com.torbetix.products.datamasker.service;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Builds every type of this package and the JAXBElement wrappers that the @XmlElementRef fields
 * take. Each field's name and namespace must have an @XmlElementDecl here, scoped to the class
 * that holds the field, or the JAXB context fails to build.
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _TDMoDFault_QNAME = new QName("http://schemas.datacontract.org/2004/07/GT.TDMoD.Services.Common", "TDMoDFault");
    private final static QName _GTLicenceCandidateCompany_QNAME = new QName("http://schemas.datacontract.org/2004/07/GT.Licence.Service", "Company");
    private final static QName _GTLicenceCandidateEmail_QNAME = new QName("http://schemas.datacontract.org/2004/07/GT.Licence.Service", "Email");
    private final static QName _GTLicenceCandidateKey_QNAME = new QName("http://schemas.datacontract.org/2004/07/GT.Licence.Service", "Key");
    private final static QName _GTLicenceCandidateProduct_QNAME = new QName("http://schemas.datacontract.org/2004/07/GT.Licence.Service", "Product");
    private final static QName _GTLicenceCandidateVersion_QNAME = new QName("http://schemas.datacontract.org/2004/07/GT.Licence.Service", "Version");
    private final static QName _LicenceInfoExClientPack_QNAME = new QName("http://schemas.datacontract.org/2004/07/GT.Licence.Service", "ClientPack");
    private final static QName _LicenceInfoExDBFilePack_QNAME = new QName("http://schemas.datacontract.org/2004/07/GT.Licence.Service", "DBFilePack");
    private final static QName _LicenceInfoExServerLicence_QNAME = new QName("http://schemas.datacontract.org/2004/07/GT.Licence.Service", "ServerLicence");
    private final static QName _GetEncryptedSPlainText_QNAME = new QName("http://GT.Licence.Service", "sPlainText");
    private final static QName _GetEncryptedResponseGetEncryptedResult_QNAME = new QName("http://GT.Licence.Service", "GetEncryptedResult");
    private final static QName _GetLicenceKeysSCandidateKey_QNAME = new QName("http://GT.Licence.Service", "sCandidateKey");
    private final static QName _GetLicenceKeysResponseGetLicenceKeysResult_QNAME = new QName("http://GT.Licence.Service", "GetLicenceKeysResult");
    private final static QName _LookupGtCandidate_QNAME = new QName("http://GT.Licence.Service", "gtCandidate");
    private final static QName _LookupResponseLookupResult_QNAME = new QName("http://GT.Licence.Service", "LookupResult");
    private final static QName _LicenceInfoCompany_QNAME = new QName("http://schemas.datacontract.org/2004/07/GT.TDMoD.Services.Security", "Company");
    private final static QName _LicenceInfoDBMSTypes_QNAME = new QName("http://schemas.datacontract.org/2004/07/GT.TDMoD.Services.Security", "DBMSTypes");
    private final static QName _LicenceInfoDatabaseDB_QNAME = new QName("http://schemas.datacontract.org/2004/07/GT.TDMoD.Services.Security", "DatabaseDB");
    private final static QName _LicenceInfoDatabaseIP_QNAME = new QName("http://schemas.datacontract.org/2004/07/GT.TDMoD.Services.Security", "DatabaseIP");
    private final static QName _LicenceInfoDatabaseServer_QNAME = new QName("http://schemas.datacontract.org/2004/07/GT.TDMoD.Services.Security", "DatabaseServer");
    private final static QName _LicenceInfoDatabaseUser_QNAME = new QName("http://schemas.datacontract.org/2004/07/GT.TDMoD.Services.Security", "DatabaseUser");
    private final static QName _LicenceInfoFileTypes_QNAME = new QName("http://schemas.datacontract.org/2004/07/GT.TDMoD.Services.Security", "FileTypes");
    private final static QName _LicenceInfoFunctions_QNAME = new QName("http://schemas.datacontract.org/2004/07/GT.TDMoD.Services.Security", "Functions");
    private final static QName _LicenceInfoMessage_QNAME = new QName("http://schemas.datacontract.org/2004/07/GT.TDMoD.Services.Security", "Message");
    private final static QName _LicenceInfoType_QNAME = new QName("http://schemas.datacontract.org/2004/07/GT.TDMoD.Services.Security", "Type");
    private final static QName _TDMoDFaultMessage_QNAME = new QName("http://schemas.datacontract.org/2004/07/GT.TDMoD.Services.Common", "Message");

    /**
     * Create an instance of {@link ArrayOfKeyValueOfstringstring.KeyValueOfstringstring }
     * 
     */
    public ArrayOfKeyValueOfstringstring.KeyValueOfstringstring createArrayOfKeyValueOfstringstringKeyValueOfstringstring() {
        return new ArrayOfKeyValueOfstringstring.KeyValueOfstringstring();
    }

    /**
     * Create an instance of {@link ArrayOfKeyValueOfstringstring }
     * 
     */
    public ArrayOfKeyValueOfstringstring createArrayOfKeyValueOfstringstring() {
        return new ArrayOfKeyValueOfstringstring();
    }

    /**
     * Create an instance of {@link ArrayOfstring }
     * 
     */
    public ArrayOfstring createArrayOfstring() {
        return new ArrayOfstring();
    }

    /**
     * Create an instance of {@link TDMoDFault }
     * 
     */
    public TDMoDFault createTDMoDFault() {
        return new TDMoDFault();
    }

    /**
     * Create an instance of {@link GTLicenceCandidate }
     * 
     */
    public GTLicenceCandidate createGTLicenceCandidate() {
        return new GTLicenceCandidate();
    }

    /**
     * Create an instance of {@link LicenceInfo }
     * 
     */
    public LicenceInfo createLicenceInfo() {
        return new LicenceInfo();
    }

    /**
     * Create an instance of {@link LicenceInfoEx }
     * 
     */
    public LicenceInfoEx createLicenceInfoEx() {
        return new LicenceInfoEx();
    }

    /**
     * Create an instance of {@link Lookup }
     * 
     */
    public Lookup createLookup() {
        return new Lookup();
    }

    /**
     * Create an instance of {@link LookupResponse }
     * 
     */
    public LookupResponse createLookupResponse() {
        return new LookupResponse();
    }

    /**
     * Create an instance of {@link GetLicenceKeys }
     * 
     */
    public GetLicenceKeys createGetLicenceKeys() {
        return new GetLicenceKeys();
    }

    /**
     * Create an instance of {@link GetLicenceKeysResponse }
     * 
     */
    public GetLicenceKeysResponse createGetLicenceKeysResponse() {
        return new GetLicenceKeysResponse();
    }

    /**
     * Create an instance of {@link GetEncrypted }
     * 
     */
    public GetEncrypted createGetEncrypted() {
        return new GetEncrypted();
    }

    /**
     * Create an instance of {@link GetEncryptedResponse }
     * 
     */
    public GetEncryptedResponse createGetEncryptedResponse() {
        return new GetEncryptedResponse();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TDMoDFault }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/GT.TDMoD.Services.Common", name = "TDMoDFault")
    public JAXBElement<TDMoDFault> createTDMoDFault(TDMoDFault value) {
        return new JAXBElement<TDMoDFault>(_TDMoDFault_QNAME, TDMoDFault.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/GT.Licence.Service", name = "Company", scope = GTLicenceCandidate.class)
    public JAXBElement<String> createGTLicenceCandidateCompany(String value) {
        return new JAXBElement<String>(_GTLicenceCandidateCompany_QNAME, String.class, GTLicenceCandidate.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/GT.Licence.Service", name = "Email", scope = GTLicenceCandidate.class)
    public JAXBElement<String> createGTLicenceCandidateEmail(String value) {
        return new JAXBElement<String>(_GTLicenceCandidateEmail_QNAME, String.class, GTLicenceCandidate.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/GT.Licence.Service", name = "Key", scope = GTLicenceCandidate.class)
    public JAXBElement<String> createGTLicenceCandidateKey(String value) {
        return new JAXBElement<String>(_GTLicenceCandidateKey_QNAME, String.class, GTLicenceCandidate.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/GT.Licence.Service", name = "Product", scope = GTLicenceCandidate.class)
    public JAXBElement<String> createGTLicenceCandidateProduct(String value) {
        return new JAXBElement<String>(_GTLicenceCandidateProduct_QNAME, String.class, GTLicenceCandidate.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/GT.Licence.Service", name = "Version", scope = GTLicenceCandidate.class)
    public JAXBElement<String> createGTLicenceCandidateVersion(String value) {
        return new JAXBElement<String>(_GTLicenceCandidateVersion_QNAME, String.class, GTLicenceCandidate.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/GT.Licence.Service", name = "ClientPack", scope = LicenceInfoEx.class)
    public JAXBElement<String> createLicenceInfoExClientPack(String value) {
        return new JAXBElement<String>(_LicenceInfoExClientPack_QNAME, String.class, LicenceInfoEx.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/GT.Licence.Service", name = "DBFilePack", scope = LicenceInfoEx.class)
    public JAXBElement<String> createLicenceInfoExDBFilePack(String value) {
        return new JAXBElement<String>(_LicenceInfoExDBFilePack_QNAME, String.class, LicenceInfoEx.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/GT.Licence.Service", name = "ServerLicence", scope = LicenceInfoEx.class)
    public JAXBElement<String> createLicenceInfoExServerLicence(String value) {
        return new JAXBElement<String>(_LicenceInfoExServerLicence_QNAME, String.class, LicenceInfoEx.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://GT.Licence.Service", name = "sPlainText", scope = GetEncrypted.class)
    public JAXBElement<String> createGetEncryptedSPlainText(String value) {
        return new JAXBElement<String>(_GetEncryptedSPlainText_QNAME, String.class, GetEncrypted.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://GT.Licence.Service", name = "GetEncryptedResult", scope = GetEncryptedResponse.class)
    public JAXBElement<String> createGetEncryptedResponseGetEncryptedResult(String value) {
        return new JAXBElement<String>(_GetEncryptedResponseGetEncryptedResult_QNAME, String.class, GetEncryptedResponse.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://GT.Licence.Service", name = "sCandidateKey", scope = GetLicenceKeys.class)
    public JAXBElement<String> createGetLicenceKeysSCandidateKey(String value) {
        return new JAXBElement<String>(_GetLicenceKeysSCandidateKey_QNAME, String.class, GetLicenceKeys.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfstring }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://GT.Licence.Service", name = "GetLicenceKeysResult", scope = GetLicenceKeysResponse.class)
    public JAXBElement<ArrayOfstring> createGetLicenceKeysResponseGetLicenceKeysResult(ArrayOfstring value) {
        return new JAXBElement<ArrayOfstring>(_GetLicenceKeysResponseGetLicenceKeysResult_QNAME, ArrayOfstring.class, GetLicenceKeysResponse.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GTLicenceCandidate }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://GT.Licence.Service", name = "gtCandidate", scope = Lookup.class)
    public JAXBElement<GTLicenceCandidate> createLookupGtCandidate(GTLicenceCandidate value) {
        return new JAXBElement<GTLicenceCandidate>(_LookupGtCandidate_QNAME, GTLicenceCandidate.class, Lookup.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link LicenceInfoEx }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://GT.Licence.Service", name = "LookupResult", scope = LookupResponse.class)
    public JAXBElement<LicenceInfoEx> createLookupResponseLookupResult(LicenceInfoEx value) {
        return new JAXBElement<LicenceInfoEx>(_LookupResponseLookupResult_QNAME, LicenceInfoEx.class, LookupResponse.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/GT.TDMoD.Services.Security", name = "Company", scope = LicenceInfo.class)
    public JAXBElement<String> createLicenceInfoCompany(String value) {
        return new JAXBElement<String>(_LicenceInfoCompany_QNAME, String.class, LicenceInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfstring }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/GT.TDMoD.Services.Security", name = "DBMSTypes", scope = LicenceInfo.class)
    public JAXBElement<ArrayOfstring> createLicenceInfoDBMSTypes(ArrayOfstring value) {
        return new JAXBElement<ArrayOfstring>(_LicenceInfoDBMSTypes_QNAME, ArrayOfstring.class, LicenceInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/GT.TDMoD.Services.Security", name = "DatabaseDB", scope = LicenceInfo.class)
    public JAXBElement<String> createLicenceInfoDatabaseDB(String value) {
        return new JAXBElement<String>(_LicenceInfoDatabaseDB_QNAME, String.class, LicenceInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/GT.TDMoD.Services.Security", name = "DatabaseIP", scope = LicenceInfo.class)
    public JAXBElement<String> createLicenceInfoDatabaseIP(String value) {
        return new JAXBElement<String>(_LicenceInfoDatabaseIP_QNAME, String.class, LicenceInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/GT.TDMoD.Services.Security", name = "DatabaseServer", scope = LicenceInfo.class)
    public JAXBElement<String> createLicenceInfoDatabaseServer(String value) {
        return new JAXBElement<String>(_LicenceInfoDatabaseServer_QNAME, String.class, LicenceInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/GT.TDMoD.Services.Security", name = "DatabaseUser", scope = LicenceInfo.class)
    public JAXBElement<String> createLicenceInfoDatabaseUser(String value) {
        return new JAXBElement<String>(_LicenceInfoDatabaseUser_QNAME, String.class, LicenceInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfstring }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/GT.TDMoD.Services.Security", name = "FileTypes", scope = LicenceInfo.class)
    public JAXBElement<ArrayOfstring> createLicenceInfoFileTypes(ArrayOfstring value) {
        return new JAXBElement<ArrayOfstring>(_LicenceInfoFileTypes_QNAME, ArrayOfstring.class, LicenceInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfstring }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/GT.TDMoD.Services.Security", name = "Functions", scope = LicenceInfo.class)
    public JAXBElement<ArrayOfstring> createLicenceInfoFunctions(ArrayOfstring value) {
        return new JAXBElement<ArrayOfstring>(_LicenceInfoFunctions_QNAME, ArrayOfstring.class, LicenceInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/GT.TDMoD.Services.Security", name = "Message", scope = LicenceInfo.class)
    public JAXBElement<String> createLicenceInfoMessage(String value) {
        return new JAXBElement<String>(_LicenceInfoMessage_QNAME, String.class, LicenceInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/GT.TDMoD.Services.Security", name = "Type", scope = LicenceInfo.class)
    public JAXBElement<String> createLicenceInfoType(String value) {
        return new JAXBElement<String>(_LicenceInfoType_QNAME, String.class, LicenceInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfKeyValueOfstringstring }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/GT.TDMoD.Services.Common", name = "Message", scope = TDMoDFault.class)
    public JAXBElement<ArrayOfKeyValueOfstringstring> createTDMoDFaultMessage(ArrayOfKeyValueOfstringstring value) {
        return new JAXBElement<ArrayOfKeyValueOfstringstring>(_TDMoDFaultMessage_QNAME, ArrayOfKeyValueOfstringstring.class, TDMoDFault.class, value);
    }

}
