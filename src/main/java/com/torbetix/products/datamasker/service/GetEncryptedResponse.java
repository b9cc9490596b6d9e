package com.torbetix.products.datamasker.service;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This is the response wrapper that ILicenceService names for GetEncrypted. The root name must
 * match its ResponseWrapper.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "getEncryptedResult"
})
@XmlRootElement(name = "GetEncryptedResponse")
public class GetEncryptedResponse {

    // This is null when the reply has no GetEncryptedResult. A nil element gives a wrapper whose
    // value is null, so check both.
    @XmlElementRef(name = "GetEncryptedResult", namespace = "http://GT.Licence.Service", type = JAXBElement.class, required = false)
    protected JAXBElement<String> getEncryptedResult;

    /**
     * Gets the value of the getEncryptedResult property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getGetEncryptedResult() {
        return getEncryptedResult;
    }

    /**
     * Sets the value of the getEncryptedResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setGetEncryptedResult(JAXBElement<String> value) {
        this.getEncryptedResult = value;
    }

}
