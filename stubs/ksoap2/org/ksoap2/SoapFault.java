/*
 * Stand-in for the ksoap2-android SOAP client (stubs/ksoap2): a SOAP Fault answered by the server,
 * left in the envelope's bodyIn.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

    public String faultcode;
    public String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
