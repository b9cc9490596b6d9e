package com.torbetix.products.datamasker.service;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This is the request wrapper for GetLicenceKeys. The root name must match the RequestWrapper
 * localName.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "sCandidateKey"
})
@XmlRootElement(name = "GetLicenceKeys")
public class GetLicenceKeys {

    // A null field leaves sCandidateKey out of the request.
    @XmlElementRef(name = "sCandidateKey", namespace = "http://GT.Licence.Service", type = JAXBElement.class, required = false)
    protected JAXBElement<String> sCandidateKey;

    /**
     * Gets the value of the sCandidateKey property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getSCandidateKey() {
        return sCandidateKey;
    }

    /**
     * Sets the value of the sCandidateKey property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setSCandidateKey(JAXBElement<String> value) {
        this.sCandidateKey = value;
    }

}
