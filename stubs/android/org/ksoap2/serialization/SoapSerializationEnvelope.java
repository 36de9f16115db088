// Stand-in for ksoap2-android's SoapSerializationEnvelope (not served): writes
// a SoapObject request as a SOAP 1.1 body and reads any reply body into SoapObjects (elements
// with children, or empty: "anyType") and SoapPrimitives (elements with only text).
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Vector;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Parameters in the method's namespace, as an ASP.NET asmx service wants them. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject request) {
        bodyOut = request;
    }

    /** The only child of the reply body element; with several children, all of them in a Vector. */
    public Object getResponse() {
        SoapObject body = (SoapObject) bodyIn;
        if (body.getPropertyCount() == 0) {
            return null;
        }
        return body.getPropertyCount() == 1 ? body.getProperty(0) : new Vector<>(body.propertyValues);
    }

    @Override
    protected Object readElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        String name = parser.getName();
        String namespace = parser.getNamespace();
        String text = null;
        int event = parser.next();
        if (event == XmlPullParser.TEXT) {
            text = parser.getText();
            event = parser.next();
        }
        if (event == XmlPullParser.END_TAG) {
            return text == null ? new SoapObject(namespace, "anyType") : new SoapPrimitive(namespace, name, text);
        }
        SoapObject object = new SoapObject(namespace, "anyType");
        while (event != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                String child = parser.getName();
                object.addProperty(child, readElement(parser));
            }
            event = parser.next();
        }
        return object;
    }

    /** The app's requests are all dotNet, with String parameters. */
    @Override
    protected String writeBody() {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<").append(request.name)
                .append(" xmlns=\"").append(escape(request.namespace)).append("\">");
        for (int i = 0; i < request.getPropertyCount(); i++) {
            String name = request.propertyNames.get(i);
            xml.append('<').append(name).append(" i:type=\"d:string\">")
                    .append(escape(String.valueOf(request.getProperty(i)))).append("</").append(name).append('>');
        }
        return xml.append("</").append(request.name).append('>').toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
