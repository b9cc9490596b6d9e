package com.torbetix.products.datamasker.service;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An empty type name makes this an anonymous type, and propOrder fixes the element order on the
 * wire.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "lookupResult"
})
@XmlRootElement(name = "LookupResponse")
public class LookupResponse {

    // Null means the LookupResult element was absent; a JAXBElement whose nil flag is set means it
    // was sent as nil.
    @XmlElementRef(name = "LookupResult", namespace = "http://GT.Licence.Service", type = JAXBElement.class, required = false)
    protected JAXBElement<LicenceInfoEx> lookupResult;

    /**
     * Gets the value of the lookupResult property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link LicenceInfoEx }{@code >}
     *     
     */
    public JAXBElement<LicenceInfoEx> getLookupResult() {
        return lookupResult;
    }

    /**
     * Sets the value of the lookupResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link LicenceInfoEx }{@code >}
     *     
     */
    public void setLookupResult(JAXBElement<LicenceInfoEx> value) {
        this.lookupResult = value;
    }

}
