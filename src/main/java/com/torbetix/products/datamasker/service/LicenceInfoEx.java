package com.torbetix.products.datamasker.service;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * The propOrder covers only the three fields declared here. The inherited LicenceInfo elements
 * come first, in the base order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LicenceInfoEx", namespace = "http://schemas.datacontract.org/2004/07/GT.Licence.Service", propOrder = {
    "clientPack",
    "dbFilePack",
    "serverLicence"
})
public class LicenceInfoEx
    extends LicenceInfo
{

    // These three use the GT.Licence.Service datacontract namespace, not the Security one of the
    // base class. A wrapper with the base namespace would send a different element.
    @XmlElementRef(name = "ClientPack", namespace = "http://schemas.datacontract.org/2004/07/GT.Licence.Service", type = JAXBElement.class, required = false)
    protected JAXBElement<String> clientPack;
    @XmlElementRef(name = "DBFilePack", namespace = "http://schemas.datacontract.org/2004/07/GT.Licence.Service", type = JAXBElement.class, required = false)
    protected JAXBElement<String> dbFilePack;
    @XmlElementRef(name = "ServerLicence", namespace = "http://schemas.datacontract.org/2004/07/GT.Licence.Service", type = JAXBElement.class, required = false)
    protected JAXBElement<String> serverLicence;

    /**
     * Gets the value of the clientPack property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getClientPack() {
        return clientPack;
    }

    /**
     * Sets the value of the clientPack property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setClientPack(JAXBElement<String> value) {
        this.clientPack = value;
    }

    /**
     * Gets the value of the dbFilePack property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getDBFilePack() {
        return dbFilePack;
    }

    /**
     * Sets the value of the dbFilePack property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setDBFilePack(JAXBElement<String> value) {
        this.dbFilePack = value;
    }

    /**
     * Gets the value of the serverLicence property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getServerLicence() {
        return serverLicence;
    }

    /**
     * Sets the value of the serverLicence property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setServerLicence(JAXBElement<String> value) {
        this.serverLicence = value;
    }

}
