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
    "gtCandidate"
})
@XmlRootElement(name = "Lookup")
public class Lookup {

    // Wrapped in JAXBElement so an absent element (null field) is kept apart from an element sent
    // as nil; a null field omits the element.
    @XmlElementRef(name = "gtCandidate", namespace = "http://GT.Licence.Service", type = JAXBElement.class, required = false)
    protected JAXBElement<GTLicenceCandidate> gtCandidate;

    /**
     * Gets the value of the gtCandidate property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link GTLicenceCandidate }{@code >}
     *     
     */
    public JAXBElement<GTLicenceCandidate> getGtCandidate() {
        return gtCandidate;
    }

    /**
     * Sets the value of the gtCandidate property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link GTLicenceCandidate }{@code >}
     *     
     */
    public void setGtCandidate(JAXBElement<GTLicenceCandidate> value) {
        this.gtCandidate = value;
    }

}
