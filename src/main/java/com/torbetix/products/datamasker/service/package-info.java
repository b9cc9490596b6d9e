/**
 * Sets the default namespace for this package's JAXB types, with local elements qualified.
 */
@XmlSchema(namespace = "http://GT.Licence.Service", elementFormDefault = XmlNsForm.QUALIFIED)
package com.torbetix.products.datamasker.service;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
