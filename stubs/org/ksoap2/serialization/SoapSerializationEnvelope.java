/*
 * Stand-in for ksoap2-android's SoapSerializationEnvelope (the library isn't served): the envelope
 * utils.SoapEmailSender builds; its body is a SoapObject (see transport.HttpTransportSE).
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public SoapSerializationEnvelope(int version) {
        super(version);
    }
}
