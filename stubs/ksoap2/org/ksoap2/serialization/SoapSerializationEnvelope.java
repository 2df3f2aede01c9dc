/*
 * Stand-in for the ksoap2-android SOAP client (stubs/ksoap2): the envelope the app fills and the
 * transport reads; dotNet is kept for the callers that set it, the body is always written plain.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }
}
