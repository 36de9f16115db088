// Stand-in for ksoap2-android's SoapEnvelope (not served): SOAP 1.1 envelope
// reading and writing around a body that the subclass turns into objects.
package org.ksoap2;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public abstract class SoapEnvelope {
    public static final int VER11 = 110;
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The parsed body element (the XResponse), set by parse. */
    protected Object bodyIn;
    /** The request object, written into the body by write. */
    protected Object bodyOut;

    /** Only SOAP 1.1 (VER11) is read and written. */
    public SoapEnvelope(int version) {
    }

    /**
     * Reads Envelope, skips Header, and parses the first element of Body into bodyIn. The parser
     * must process namespaces. A SOAP Fault throws IOException with the fault's text.
     */
    public void parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        parser.nextTag();
        if ("Header".equals(parser.getName()) && ENV.equals(parser.getNamespace())) {
            readElement(parser);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, ENV, "Body");
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, null);
        boolean fault = "Fault".equals(parser.getName()) && ENV.equals(parser.getNamespace());
        Object body = readElement(parser);
        if (fault) {
            throw new IOException("SOAP Fault: " + body);
        }
        bodyIn = body;
    }

    /** Reads the element the parser is on, up to its end tag. */
    protected abstract Object readElement(XmlPullParser parser) throws XmlPullParserException, IOException;

    /** The whole request envelope as XML text. */
    public String write() {
        return "<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:d=\"http://www.w3.org/2001/XMLSchema\" xmlns:v=\"" + ENV + "\">"
                + "<v:Header/><v:Body>" + writeBody() + "</v:Body></v:Envelope>";
    }

    /** bodyOut as XML text. */
    protected abstract String writeBody();
}
