/*
 * Declares the JAX-WS client contract for three SOAP operations. Lookup sends a GTLicenceCandidate
 * and returns a LicenceInfoEx. GetLicenceKeys sends a candidate key string and returns an
 * ArrayOfstring. GetEncrypted sends plain text and returns a string. Each call is carried by its
 * own request and response wrapper classes, such as GetEncrypted and GetEncryptedResponse, whose
 * single JAXBElement field holds the parameter or the result. Each operation also has its own
 * checked exception that holds a TDMoDFault detail. The runtime builds the proxy from these
 * annotations, so editing any operation name, action or namespace changes the messages sent.
 */
package com.torbetix.products.datamasker.service;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * The port type name and target namespace set here qualify every request, result and parameter
 * element, and each method repeats the same namespace.
 */
@WebService(name = "ILicenceService", targetNamespace = "http://GT.Licence.Service")
@XmlSeeAlso({
    // Listing ObjectFactory makes the JAXB context built for this interface load it as well. The
    // @XmlElementRef fields in the wrapper and data classes rely on it to resolve their elements.
    ObjectFactory.class
})
public interface ILicenceService {


    /**
     * 
     * @param gtCandidate
     * @return
     *     returns com.torbetix.products.datamasker.service.LicenceInfoEx
     * @throws ILicenceServiceLookupTDMoDFaultFaultFaultMessage
     */
    @WebMethod(operationName = "Lookup", action = "http://GT.Licence.Service/ILicenceService/Lookup")
    @WebResult(name = "LookupResult", targetNamespace = "http://GT.Licence.Service")
    @RequestWrapper(localName = "Lookup", targetNamespace = "http://GT.Licence.Service", className = "com.torbetix.products.datamasker.service.Lookup")
    @ResponseWrapper(localName = "LookupResponse", targetNamespace = "http://GT.Licence.Service", className = "com.torbetix.products.datamasker.service.LookupResponse")
    public LicenceInfoEx lookup(
        @WebParam(name = "gtCandidate", targetNamespace = "http://GT.Licence.Service")
        GTLicenceCandidate gtCandidate)
        throws ILicenceServiceLookupTDMoDFaultFaultFaultMessage
    ;

    /**
     * 
     * @param sCandidateKey
     * @return
     *     returns com.torbetix.products.datamasker.service.ArrayOfstring
     * @throws ILicenceServiceGetLicenceKeysTDMoDFaultFaultFaultMessage
     */
    @WebMethod(operationName = "GetLicenceKeys", action = "http://GT.Licence.Service/ILicenceService/GetLicenceKeys")
    @WebResult(name = "GetLicenceKeysResult", targetNamespace = "http://GT.Licence.Service")
    @RequestWrapper(localName = "GetLicenceKeys", targetNamespace = "http://GT.Licence.Service", className = "com.torbetix.products.datamasker.service.GetLicenceKeys")
    @ResponseWrapper(localName = "GetLicenceKeysResponse", targetNamespace = "http://GT.Licence.Service", className = "com.torbetix.products.datamasker.service.GetLicenceKeysResponse")
    public ArrayOfstring getLicenceKeys(
        @WebParam(name = "sCandidateKey", targetNamespace = "http://GT.Licence.Service")
        String sCandidateKey)
        throws ILicenceServiceGetLicenceKeysTDMoDFaultFaultFaultMessage
    ;

    /**
     * 
     * @param sPlainText
     * @return
     *     returns java.lang.String
     * @throws ILicenceServiceGetEncryptedTDMoDFaultFaultFaultMessage
     */
    @WebMethod(operationName = "GetEncrypted", action = "http://GT.Licence.Service/ILicenceService/GetEncrypted")
    @WebResult(name = "GetEncryptedResult", targetNamespace = "http://GT.Licence.Service")
    @RequestWrapper(localName = "GetEncrypted", targetNamespace = "http://GT.Licence.Service", className = "com.torbetix.products.datamasker.service.GetEncrypted")
    @ResponseWrapper(localName = "GetEncryptedResponse", targetNamespace = "http://GT.Licence.Service", className = "com.torbetix.products.datamasker.service.GetEncryptedResponse")
    public String getEncrypted(
        @WebParam(name = "sPlainText", targetNamespace = "http://GT.Licence.Service")
        String sPlainText)
        throws ILicenceServiceGetEncryptedTDMoDFaultFaultFaultMessage
    ;

}
