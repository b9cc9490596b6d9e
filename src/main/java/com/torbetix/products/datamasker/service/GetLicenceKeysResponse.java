package com.torbetix.products.datamasker.service;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This is the response wrapper for GetLicenceKeys. The root name must match the ResponseWrapper
 * localName.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "getLicenceKeysResult"
})
@XmlRootElement(name = "GetLicenceKeysResponse")
public class GetLicenceKeysResponse {

    // The result is a list type. It is null when absent, and a nil element leaves the wrapper's
    // value null, so check both before reading.
    @XmlElementRef(name = "GetLicenceKeysResult", namespace = "http://GT.Licence.Service", type = JAXBElement.class, required = false)
    protected JAXBElement<ArrayOfstring> getLicenceKeysResult;

    /**
     * Gets the value of the getLicenceKeysResult property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfstring }{@code >}
     *     
     */
    public JAXBElement<ArrayOfstring> getGetLicenceKeysResult() {
        return getLicenceKeysResult;
    }

    /**
     * Sets the value of the getLicenceKeysResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfstring }{@code >}
     *     
     */
    public void setGetLicenceKeysResult(JAXBElement<ArrayOfstring> value) {
        this.getLicenceKeysResult = value;
    }

}
