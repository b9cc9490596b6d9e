/*
 * Builds JAX-WS client proxies for the licence web service from a fixed WSDL file location and the
 * service's qualified name. A static initializer parses that location once and stores any parse
 * failure instead of throwing it, so loading the class never fails on it. Constructors without a
 * URL fetch the location through __getWsdlLocation, which rethrows the stored failure.
 * Constructors given a URL bypass it. Callers then choose one of two port getters, each naming a
 * different binding port in the same WSDL.
 */
package com.torbetix.products.datamasker.service;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "LicenceService", targetNamespace = "http://tempuri.org/", wsdlLocation = "file:/C:/LICENSESERVICE/service2.xml")	
public class LicenceService
    extends Service
{

    private final static URL LICENCESERVICE_WSDL_LOCATION;
    /**
     * Non-null only when parsing the fixed URL failed; the error then surfaces when a
     * default-location constructor runs.
     */
    private final static WebServiceException LICENCESERVICE_EXCEPTION;
    private final static QName LICENCESERVICE_QNAME = new QName("http://tempuri.org/", "LicenceService");

    static {
        // Exactly one of these two locals ends up non-null, and both are copied into the final
        // fields.
        URL url = null;
        WebServiceException e = null;
        try {
            url = new URL("file:/C:/LICENSESERVICE/service2.xml");
        } catch (MalformedURLException ex) {
            e = new WebServiceException(ex);
        }
        LICENCESERVICE_WSDL_LOCATION = url;
        LICENCESERVICE_EXCEPTION = e;
    }

    public LicenceService() {
        super(__getWsdlLocation(), LICENCESERVICE_QNAME);
    }

    public LicenceService(WebServiceFeature... features) {
        super(__getWsdlLocation(), LICENCESERVICE_QNAME, features);
    }

    /**
     * Supplying a URL skips __getWsdlLocation, so a stored parse error has no effect here.
     */
    public LicenceService(URL wsdlLocation) {
        super(wsdlLocation, LICENCESERVICE_QNAME);
    }

    public LicenceService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, LICENCESERVICE_QNAME, features);
    }

    public LicenceService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public LicenceService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns ILicenceService
     */
    @WebEndpoint(name = "WSHttpBinding_ILicenceService")
    public ILicenceService getWSHttpBindingILicenceService() {
        // The port QName picks the WSHttpBinding port from the WSDL, and getPort returns an
        // ILicenceService proxy for it.
        return super.getPort(new QName("http://tempuri.org/", "WSHttpBinding_ILicenceService"), ILicenceService.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns ILicenceService
     */
    @WebEndpoint(name = "WSHttpBinding_ILicenceService")
    public ILicenceService getWSHttpBindingILicenceService(WebServiceFeature... features) {
        return super.getPort(new QName("http://tempuri.org/", "WSHttpBinding_ILicenceService"), ILicenceService.class, features);
    }

    /**
     * 
     * @return
     *     returns ILicenceService
     */
    @WebEndpoint(name = "BasicHttpBinding_ILicenceService")
    public ILicenceService getBasicHttpBindingILicenceService() {
        // Selects the BasicHttpBinding port of the same service contract.
        return super.getPort(new QName("http://tempuri.org/", "BasicHttpBinding_ILicenceService"), ILicenceService.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns ILicenceService
     */
    @WebEndpoint(name = "BasicHttpBinding_ILicenceService")
    public ILicenceService getBasicHttpBindingILicenceService(WebServiceFeature... features) {
        return super.getPort(new QName("http://tempuri.org/", "BasicHttpBinding_ILicenceService"), ILicenceService.class, features);
    }

    /**
     * Rethrows the stored unchecked exception so that super never receives the null URL left by a
     * parse failure.
     */
    private static URL __getWsdlLocation() {
        if (LICENCESERVICE_EXCEPTION!= null) {
            throw LICENCESERVICE_EXCEPTION;
        }
        return LICENCESERVICE_WSDL_LOCATION;
    }

}
