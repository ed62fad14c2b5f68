/*
 * Replacement of ksoap2's SoapEnvelope, written from this app's calls
 * (ui/report/JCSingleECGActivity, MachineReportDetailActivity): the VER11 constant and the
 * bodyOut / bodyIn fields. The envelope writes itself as SOAP 1.1 XML and reads the reply
 * (see org.ksoap2.serialization.SoapSerializationEnvelope).
 */
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** The reply: the first element of the Body, or a SoapFault. */
    public Object bodyIn;
    /** The request: a SoapObject naming the method, its properties the arguments. */
    public Object bodyOut;

    public final int version;

    public SoapEnvelope(int version) {
        if (version != VER11) {
            throw new IllegalArgumentException("only SOAP 1.1 (VER11) is supported");
        }
        this.version = version;
    }
}
