package com.torbetix.products.datamasker.service;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * This type sits in a different namespace from the package default, so the type and its element
 * both name it explicitly.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TDMoDFault", namespace = "http://schemas.datacontract.org/2004/07/GT.TDMoD.Services.Common", propOrder = {
    "message"
})
public class TDMoDFault {

    // Holds the fault detail as string key/value pairs; a null field means no Message element was
    // sent.
    @XmlElementRef(name = "Message", namespace = "http://schemas.datacontract.org/2004/07/GT.TDMoD.Services.Common", type = JAXBElement.class, required = false)
    protected JAXBElement<ArrayOfKeyValueOfstringstring> message;

    /**
     * Gets the value of the message property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfKeyValueOfstringstring }{@code >}
     *     
     */
    public JAXBElement<ArrayOfKeyValueOfstringstring> getMessage() {
        return message;
    }

    /**
     * Sets the value of the message property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfKeyValueOfstringstring }{@code >}
     *     
     */
    public void setMessage(JAXBElement<ArrayOfKeyValueOfstringstring> value) {
        this.message = value;
    }

}
