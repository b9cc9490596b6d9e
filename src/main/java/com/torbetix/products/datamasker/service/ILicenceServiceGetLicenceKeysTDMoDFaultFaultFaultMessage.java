package com.torbetix.products.datamasker.service;

import javax.xml.ws.WebFault;

/**
 * Thrown when GetLicenceKeys returns a SOAP fault whose detail is TDMoDFault. Read getFaultInfo
 * for the server's detail.
 */
@WebFault(name = "TDMoDFault", targetNamespace = "http://schemas.datacontract.org/2004/07/GT.TDMoD.Services.Common")
public class ILicenceServiceGetLicenceKeysTDMoDFaultFaultFaultMessage
    extends Exception
{

    /**
     * Java type that goes as soapenv:Fault detail element.
     * 
     */
    private TDMoDFault faultInfo;

    /**
     * 
     * @param message
     * @param faultInfo
     */
    public ILicenceServiceGetLicenceKeysTDMoDFaultFaultFaultMessage(String message, TDMoDFault faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    /**
     * 
     * @param message
     * @param faultInfo
     * @param cause
     */
    public ILicenceServiceGetLicenceKeysTDMoDFaultFaultFaultMessage(String message, TDMoDFault faultInfo, Throwable cause) {
        // The cause is kept so the underlying error stays in the stack trace.
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    /**
     * 
     * @return
     *     returns fault bean: com.torbetix.products.datamasker.service.TDMoDFault
     */
    public TDMoDFault getFaultInfo() {
        return faultInfo;
    }

}
