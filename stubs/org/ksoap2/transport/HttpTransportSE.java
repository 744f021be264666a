/*
 * Stand-in for ksoap2-android's HttpTransportSE (the library isn't served): posts the envelope's
 * SoapObject body as a SOAP 1.1 request over HTTP and parses the reply's body element into a
 * SoapObject in envelope.bodyIn. A SOAP fault or an HTTP error throws IOException.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

public class HttpTransportSE {
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        SoapObject body = (SoapObject) envelope.bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<v:Envelope xmlns:v=\"").append(SoapEnvelope.ENV).append("\"><v:Body>");
        write(xml, body, true);
        xml.append("</v:Body></v:Envelope>");

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            conn.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : "\"" + soapAction + "\"");
            OutputStream out = conn.getOutputStream();
            out.write(xml.toString().getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            envelope.bodyIn = parse(in);
            in.close();
        } finally {
            conn.disconnect();
        }
    }

    private static void write(StringBuilder xml, SoapObject o, boolean top) {
        String tag = top ? "n0:" + o.getName() : o.getName();
        xml.append('<').append(tag);
        if (top) {
            xml.append(" xmlns:n0=\"").append(escape(o.getNamespace())).append('"');
        }
        xml.append('>');
        for (int i = 0; i < o.getPropertyCount(); i++) {
            String name = o.getPropertyName(i);
            Object value = o.getProperty(i);
            if (value instanceof SoapObject) {
                write(xml, (SoapObject) value, false);
            } else {
                xml.append('<').append(name).append('>').append(escape(value == null ? "" : value.toString()))
                        .append("</").append(name).append('>');
            }
        }
        xml.append("</").append(tag).append('>');
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static SoapObject parse(InputStream in) throws IOException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document doc = f.newDocumentBuilder().parse(in);
            Element body = child(doc.getDocumentElement(), "Body");
            Element reply = body == null ? null : child(body, null);
            if (reply == null) {
                throw new IOException("no SOAP body");
            }
            // A SOAP fault is thrown here from call as an IOException carrying the faultstring
            // text. In ksoap2, a fault reply is parsed into a SoapFault that is stored in bodyIn,
            // and it is only thrown when the caller asks the envelope for the response.
            if ("Fault".equals(reply.getLocalName())) {
                Element s = child(reply, "faultstring");
                throw new IOException("SOAP fault: " + (s == null ? "" : s.getTextContent()));
            }
            return toObject(reply);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static SoapObject toObject(Element e) {
        SoapObject o = new SoapObject(e.getNamespaceURI(), e.getLocalName());
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element c = (Element) n;
                // Leaf elements are stored as their plain text String. In ksoap2, an untyped text
                // element read by SoapSerializationEnvelope becomes a SoapPrimitive, so code that
                // casts a property to String works here but would fail against the library;
                // toString() gives the text in both.
                o.addProperty(c.getLocalName(), child(c, null) != null ? toObject(c) : c.getTextContent());
            }
        }
        return o;
    }

    /** The first child element with that local name (any name when null). */
    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }
}
