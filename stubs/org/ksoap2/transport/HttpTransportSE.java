// Stand-in for org.ksoap2.transport.HttpTransportSE of ksoap2-android (not served): POSTs the envelope to the URL
// with the SOAPAction header and reads the reply into it.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class HttpTransportSE {
    public String url;

    public HttpTransportSE(String url) { this.url = url; }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
        XmlPullParserFactory xml = XmlPullParserFactory.newInstance();
        xml.setNamespaceAware(true);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        XmlSerializer x = xml.newSerializer();
        x.setOutput(body, "UTF-8");
        envelope.write(x);
        x.flush();

        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(20000);
        c.setReadTimeout(20000);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        c.setRequestProperty("SOAPAction", soapAction);
        try (OutputStream out = c.getOutputStream()) { out.write(body.toByteArray()); }
        int status = c.getResponseCode();
        // 500 carries a SOAP Fault
        if (status != 200 && status != 500) throw new IOException("HTTP request failed, HTTP status: " + status);
        try (InputStream in = status == 200 ? c.getInputStream() : c.getErrorStream()) {
            XmlPullParser p = xml.newPullParser();
            p.setInput(in, null);
            envelope.parse(p);
        }
    }
}
