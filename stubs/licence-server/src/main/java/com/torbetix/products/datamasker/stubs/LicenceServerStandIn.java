/*
 * STAND-IN, NOT A LICENCE SERVER: this endpoint always refuses. Every operation throws the
 * service's TDMoDFault fault, so a client can test its refusal path without the real service.
 */
package com.torbetix.products.datamasker.stubs;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;

import com.torbetix.products.datamasker.service.ArrayOfKeyValueOfstringstring;
import com.torbetix.products.datamasker.service.ArrayOfstring;
import com.torbetix.products.datamasker.service.GTLicenceCandidate;
import com.torbetix.products.datamasker.service.ILicenceService;
import com.torbetix.products.datamasker.service.ILicenceServiceGetEncryptedTDMoDFaultFaultFaultMessage;
import com.torbetix.products.datamasker.service.ILicenceServiceGetLicenceKeysTDMoDFaultFaultFaultMessage;
import com.torbetix.products.datamasker.service.ILicenceServiceLookupTDMoDFaultFaultFaultMessage;
import com.torbetix.products.datamasker.service.LicenceInfoEx;
import com.torbetix.products.datamasker.service.ObjectFactory;
import com.torbetix.products.datamasker.service.TDMoDFault;

/**
 * Serves the BasicHttpBinding (SOAP 1.1) port of LicenceService, under the service and port names
 * the client's LicenceService asks for, and publishes its description at ...?wsdl.
 */
@WebService(serviceName = "LicenceService", portName = "BasicHttpBinding_ILicenceService", targetNamespace = "http://tempuri.org/",
    endpointInterface = "com.torbetix.products.datamasker.service.ILicenceService")
public class LicenceServerStandIn implements ILicenceService {

    private static final String REFUSAL = "refused by the licence server stand-in";

    public LicenceInfoEx lookup(GTLicenceCandidate gtCandidate) throws ILicenceServiceLookupTDMoDFaultFaultFaultMessage {
        throw new ILicenceServiceLookupTDMoDFaultFaultFaultMessage(REFUSAL, fault("Lookup"));
    }

    public ArrayOfstring getLicenceKeys(String sCandidateKey) throws ILicenceServiceGetLicenceKeysTDMoDFaultFaultFaultMessage {
        throw new ILicenceServiceGetLicenceKeysTDMoDFaultFaultFaultMessage(REFUSAL, fault("GetLicenceKeys"));
    }

    public String getEncrypted(String sPlainText) throws ILicenceServiceGetEncryptedTDMoDFaultFaultFaultMessage {
        throw new ILicenceServiceGetEncryptedTDMoDFaultFaultFaultMessage(REFUSAL, fault("GetEncrypted"));
    }

    // The fault detail carries one pair: the refused operation and the reason.
    private static TDMoDFault fault(String operation) {
        ObjectFactory factory = new ObjectFactory();
        ArrayOfKeyValueOfstringstring.KeyValueOfstringstring pair = factory.createArrayOfKeyValueOfstringstringKeyValueOfstringstring();
        pair.setKey(operation);
        pair.setValue(REFUSAL);
        ArrayOfKeyValueOfstringstring pairs = factory.createArrayOfKeyValueOfstringstring();
        pairs.getKeyValueOfstringstring().add(pair);
        TDMoDFault fault = factory.createTDMoDFault();
        fault.setMessage(factory.createTDMoDFaultMessage(pairs));
        return fault;
    }

    public static void main(String[] args) {
        String address = "http://127.0.0.1:" + (args.length > 0 ? Integer.parseInt(args[0]) : 8089) + "/LicenceService";
        Endpoint.publish(address, new LicenceServerStandIn());
        System.out.println("Licence server stand-in (always refuses) at " + address + "?wsdl");
    }
}
