/*
 * Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope (the library isn't served): only what
 * utils.SoapEmailSender uses. The envelope holds the request body (bodyOut) and, after
 * transport.HttpTransportSE.call, the reply body (bodyIn).
 */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyIn;
    public Object bodyOut;
    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
