package com.torbetix.products.datamasker.service;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This is the request wrapper for GetEncrypted. Its root element name must match the
 * RequestWrapper localName declared in ILicenceService.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "sPlainText"
})
@XmlRootElement(name = "GetEncrypted")
public class GetEncrypted {

    // This field uses the service namespace, not the datacontract one used by GTLicenceCandidate.
    // A null field sends no sPlainText.
    @XmlElementRef(name = "sPlainText", namespace = "http://GT.Licence.Service", type = JAXBElement.class, required = false)
    protected JAXBElement<String> sPlainText;

    /**
     * Gets the value of the sPlainText property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getSPlainText() {
        return sPlainText;
    }

    /**
     * Sets the value of the sPlainText property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setSPlainText(JAXBElement<String> value) {
        this.sPlainText = value;
    }

}
