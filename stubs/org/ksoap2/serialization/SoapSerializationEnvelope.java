// Stand-in for org.ksoap2.serialization.SoapSerializationEnvelope of ksoap2-android (not served):
// writes the SOAP 1.1 request body and reads the first value of the reply.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public Object bodyOut;
    public Object bodyIn;

    public SoapSerializationEnvelope(int version) {}

    public void setOutputSoapObject(Object soapObject) { bodyOut = soapObject; }

    /** The text of the first element inside the response element, or null when it has none. */
    public Object getResponse() { return bodyIn; }

    public void write(XmlSerializer x) throws IOException {
        SoapObject o = (SoapObject) bodyOut;
        x.setPrefix("v", ENV);
        x.startTag(ENV, "Envelope").startTag(ENV, "Body");
        x.setPrefix("n0", o.namespace);
        x.startTag(o.namespace, o.name);
        for (PropertyInfo p : o.properties) x.startTag("", p.name).text(String.valueOf(p.value)).endTag("", p.name);
        x.endTag(o.namespace, o.name).endTag(ENV, "Body").endTag(ENV, "Envelope");
    }

    /** A SOAP Fault becomes an IOException with its faultstring; anything that is not a SOAP envelope an XmlPullParserException. */
    public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
        p.nextTag();
        p.require(XmlPullParser.START_TAG, ENV, "Envelope");
        int e;
        while ((e = p.next()) != XmlPullParser.START_TAG || !"Body".equals(p.getName()))
            if (e == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("No SOAP Body");
        p.nextTag();
        if ("Fault".equals(p.getName())) {
            while (p.next() != XmlPullParser.END_DOCUMENT) if ("faultstring".equals(p.getName())) throw new IOException(p.nextText());
            throw new IOException("SOAP Fault");
        }
        bodyIn = p.nextTag() == XmlPullParser.START_TAG ? p.nextText() : null;
    }
}
