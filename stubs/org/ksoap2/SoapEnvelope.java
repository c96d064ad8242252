// Stand-in for org.ksoap2.SoapEnvelope of ksoap2-android (not served): the SOAP version and envelope namespace.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
}
