package com.torbetix.products.datamasker.service;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Field access means the annotations on the fields define the mapping. The propOrder must name
 * every mapped field in wire order, and adding a field without listing it here breaks the binding.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LicenceInfo", namespace = "http://schemas.datacontract.org/2004/07/GT.TDMoD.Services.Security", propOrder = {
    "company",
    "dbmsTypes",
    "databaseDB",
    "databaseIP",
    "databaseServer",
    "databaseUser",
    "expiryDate",
    "fileTypes",
    "functions",
    "message",
    "type",
    "userLimit",
    "userLimitTDoD"
})
@XmlSeeAlso({
    // Lookup is declared to return LicenceInfoEx. This entry lets JAXB pick the subclass when a
    // reply names that type.
    LicenceInfoEx.class
})
public class LicenceInfo {

    // All JAXBElement fields here take their element name from the wrapper's QName when sent. A
    // null field omits the element, while a nil wrapper sends an explicit nil.
    @XmlElementRef(name = "Company", namespace = "http://schemas.datacontract.org/2004/07/GT.TDMoD.Services.Security", type = JAXBElement.class, required = false)
    protected JAXBElement<String> company;
    // This list comes inside a wrapper, so a missing element gives null here. A nil one gives a
    // wrapper whose value is null.
    @XmlElementRef(name = "DBMSTypes", namespace = "http://schemas.datacontract.org/2004/07/GT.TDMoD.Services.Security", type = JAXBElement.class, required = false)
    protected JAXBElement<ArrayOfstring> dbmsTypes;
    @XmlElementRef(name = "DatabaseDB", namespace = "http://schemas.datacontract.org/2004/07/GT.TDMoD.Services.Security", type = JAXBElement.class, required = false)
    protected JAXBElement<String> databaseDB;
    @XmlElementRef(name = "DatabaseIP", namespace = "http://schemas.datacontract.org/2004/07/GT.TDMoD.Services.Security", type = JAXBElement.class, required = false)
    protected JAXBElement<String> databaseIP;
    @XmlElementRef(name = "DatabaseServer", namespace = "http://schemas.datacontract.org/2004/07/GT.TDMoD.Services.Security", type = JAXBElement.class, required = false)
    protected JAXBElement<String> databaseServer;
    @XmlElementRef(name = "DatabaseUser", namespace = "http://schemas.datacontract.org/2004/07/GT.TDMoD.Services.Security", type = JAXBElement.class, required = false)
    protected JAXBElement<String> databaseUser;
    // Unlike the JAXBElement fields, a null here just omits ExpiryDate. There is no separate nil
    // case.
    @XmlElement(name = "ExpiryDate")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar expiryDate;
    @XmlElementRef(name = "FileTypes", namespace = "http://schemas.datacontract.org/2004/07/GT.TDMoD.Services.Security", type = JAXBElement.class, required = false)
    protected JAXBElement<ArrayOfstring> fileTypes;
    @XmlElementRef(name = "Functions", namespace = "http://schemas.datacontract.org/2004/07/GT.TDMoD.Services.Security", type = JAXBElement.class, required = false)
    protected JAXBElement<ArrayOfstring> functions;
    @XmlElementRef(name = "Message", namespace = "http://schemas.datacontract.org/2004/07/GT.TDMoD.Services.Security", type = JAXBElement.class, required = false)
    protected JAXBElement<String> message;
    @XmlElementRef(name = "Type", namespace = "http://schemas.datacontract.org/2004/07/GT.TDMoD.Services.Security", type = JAXBElement.class, required = false)
    protected JAXBElement<String> type;
    // This is Integer, not int, so a missing UserLimit reads as null. Unboxing it without a check
    // throws NullPointerException.
    @XmlElement(name = "UserLimit")
    protected Integer userLimit;
    // This is null when UserLimitTDoD is absent, for the same reason as UserLimit.
    @XmlElement(name = "UserLimitTDoD")
    protected Integer userLimitTDoD;

    /**
     * Gets the value of the company property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getCompany() {
        return company;
    }

    /**
     * Sets the value of the company property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setCompany(JAXBElement<String> value) {
        this.company = value;
    }

    /**
     * Gets the value of the dbmsTypes property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfstring }{@code >}
     *     
     */
    public JAXBElement<ArrayOfstring> getDBMSTypes() {
        return dbmsTypes;
    }

    /**
     * Sets the value of the dbmsTypes property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfstring }{@code >}
     *     
     */
    public void setDBMSTypes(JAXBElement<ArrayOfstring> value) {
        this.dbmsTypes = value;
    }

    /**
     * Gets the value of the databaseDB property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getDatabaseDB() {
        return databaseDB;
    }

    /**
     * Sets the value of the databaseDB property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setDatabaseDB(JAXBElement<String> value) {
        this.databaseDB = value;
    }

    /**
     * Gets the value of the databaseIP property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getDatabaseIP() {
        return databaseIP;
    }

    /**
     * Sets the value of the databaseIP property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setDatabaseIP(JAXBElement<String> value) {
        this.databaseIP = value;
    }

    /**
     * Gets the value of the databaseServer property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getDatabaseServer() {
        return databaseServer;
    }

    /**
     * Sets the value of the databaseServer property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setDatabaseServer(JAXBElement<String> value) {
        this.databaseServer = value;
    }

    /**
     * Gets the value of the databaseUser property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getDatabaseUser() {
        return databaseUser;
    }

    /**
     * Sets the value of the databaseUser property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setDatabaseUser(JAXBElement<String> value) {
        this.databaseUser = value;
    }

    /**
     * Gets the value of the expiryDate property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getExpiryDate() {
        return expiryDate;
    }

    /**
     * Sets the value of the expiryDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setExpiryDate(XMLGregorianCalendar value) {
        this.expiryDate = value;
    }

    /**
     * Gets the value of the fileTypes property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfstring }{@code >}
     *     
     */
    public JAXBElement<ArrayOfstring> getFileTypes() {
        return fileTypes;
    }

    /**
     * Sets the value of the fileTypes property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfstring }{@code >}
     *     
     */
    public void setFileTypes(JAXBElement<ArrayOfstring> value) {
        this.fileTypes = value;
    }

    /**
     * Gets the value of the functions property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfstring }{@code >}
     *     
     */
    public JAXBElement<ArrayOfstring> getFunctions() {
        return functions;
    }

    /**
     * Sets the value of the functions property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfstring }{@code >}
     *     
     */
    public void setFunctions(JAXBElement<ArrayOfstring> value) {
        this.functions = value;
    }

    /**
     * Gets the value of the message property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getMessage() {
        return message;
    }

    /**
     * Sets the value of the message property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setMessage(JAXBElement<String> value) {
        this.message = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setType(JAXBElement<String> value) {
        this.type = value;
    }

    /**
     * Gets the value of the userLimit property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getUserLimit() {
        return userLimit;
    }

    /**
     * Sets the value of the userLimit property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setUserLimit(Integer value) {
        this.userLimit = value;
    }

    /**
     * Gets the value of the userLimitTDoD property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getUserLimitTDoD() {
        return userLimitTDoD;
    }

    /**
     * Sets the value of the userLimitTDoD property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setUserLimitTDoD(Integer value) {
        this.userLimitTDoD = value;
    }

}
