/*
 * Replacement of ksoap2's SoapSerializationEnvelope, written from this app's calls:
 * new SoapSerializationEnvelope(SoapEnvelope.VER11), bodyOut = request SoapObject, and after
 * HttpTransportSE.call(..) bodyIn = the reply. The request is written as a SOAP 1.1 envelope: the
 * method element in its namespace, each property an unqualified child element typed as in SOAP
 * encoding (i:type="d:string" etc., i:null="true" for null). The reply is parsed with DOM:
 * the first element inside Body becomes a SoapObject (see SoapObject), or a SoapFault when it is
 * the envelope's Fault.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The request envelope as XML text. */
    public String toXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
                .append("\" xmlns:c=\"").append(ENC).append("\" xmlns:v=\"").append(ENV).append("\">");
        sb.append("<v:Header />");
        sb.append("<v:Body>");
        if (bodyOut instanceof SoapObject) {
            SoapObject method = (SoapObject) bodyOut;
            sb.append("<n0:").append(method.getName()).append(" id=\"o0\" c:root=\"1\" xmlns:n0=\"")
                    .append(escape(method.getNamespace())).append("\">");
            writeProperties(sb, method, new int[]{1});
            sb.append("</n0:").append(method.getName()).append(">");
        } else if (bodyOut != null) {
            throw new IllegalArgumentException("bodyOut must be a SoapObject");
        }
        sb.append("</v:Body>");
        sb.append("</v:Envelope>");
        return sb.toString();
    }

    private static void writeProperties(StringBuilder sb, SoapObject object, int[] nextPrefix) {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            String name = object.getPropertyName(i);
            Object value = object.getProperty(i);
            if (value == null) {
                sb.append("<").append(name).append(" i:null=\"true\" />");
            } else if (value instanceof SoapObject) {
                SoapObject child = (SoapObject) value;
                String prefix = "n" + nextPrefix[0]++;
                sb.append("<").append(name).append(" i:type=\"").append(prefix).append(":")
                        .append(child.getName()).append("\" xmlns:").append(prefix).append("=\"")
                        .append(escape(child.getNamespace())).append("\">");
                writeProperties(sb, child, nextPrefix);
                sb.append("</").append(name).append(">");
            } else {
                sb.append("<").append(name).append(" i:type=\"d:").append(xsdType(value)).append("\">")
                        .append(escape(value.toString())).append("</").append(name).append(">");
            }
        }
    }

    /**
     * Any class not listed is written as d:string from its toString(), and Double and Float get a
     * type without any marshal being registered; ksoap2 instead throws a "Cannot serialize"
     * RuntimeException for a class it has no mapping for, such as Double when MarshalFloat is not
     * registered.
     */
    private static String xsdType(Object value) {
        if (value instanceof Integer) {
            return "int";
        } else if (value instanceof Long) {
            return "long";
        } else if (value instanceof Boolean) {
            return "boolean";
        } else if (value instanceof Double) {
            return "double";
        } else if (value instanceof Float) {
            return "float";
        }
        return "string";
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Reads a reply envelope into bodyIn. */
    public void parse(InputStream in) throws IOException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.parse(in);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("unreadable SOAP reply: " + e.getMessage(), e);
        }
        Element envelope = document.getDocumentElement();
        if (!ENV.equals(envelope.getNamespaceURI()) || !"Envelope".equals(localName(envelope))) {
            throw new IOException("not a SOAP 1.1 envelope: " + envelope.getNodeName());
        }
        Element body = firstChild(envelope, ENV, "Body");
        if (body == null) {
            throw new IOException("SOAP reply has no Body");
        }
        Element first = firstChild(body, null, null);
        if (first == null) {
            bodyIn = null;
        } else if (ENV.equals(first.getNamespaceURI()) && "Fault".equals(localName(first))) {
            bodyIn = new SoapFault(childText(first, "faultcode"), childText(first, "faultstring"),
                    childText(first, "faultactor"));
        } else {
            bodyIn = toSoapObject(first);
        }
    }

    /**
     * href references to multiRef elements stay as they are here, unlike in ksoap2, which resolves
     * them by id while reading the reply.
     */
    private static SoapObject toSoapObject(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), localName(element));
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element child = (Element) n;
            String name = localName(child);
            if (firstChild(child, null, null) != null) {
                object.addProperty(name, toSoapObject(child));
            } else if (isNil(child)) {
                object.addProperty(name, null);
            } else {
                // A text element becomes a plain String here; ksoap2 gives a SoapPrimitive whose
                // toString() returns the same text, so a cast to SoapPrimitive that works with
                // ksoap2 fails with this stub.
                object.addProperty(name, child.getTextContent());
            }
        }
        return object;
    }

    private static boolean isNil(Element element) {
        return "true".equals(element.getAttributeNS(XSI, "nil"))
                || "true".equals(element.getAttributeNS(XSI, "null"));
    }

    /** First child element, optionally with the given namespace and local name. */
    private static Element firstChild(Element parent, String namespace, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if (name == null || (name.equals(localName(n))
                    && (namespace == null || namespace.equals(n.getNamespaceURI())))) {
                return (Element) n;
            }
        }
        return null;
    }

    /** Text of the fault's child element of that name (faultcode etc. are unqualified). */
    private static String childText(Element parent, String name) {
        Element child = firstChild(parent, null, name);
        return child == null ? null : child.getTextContent();
    }

    private static String localName(Node node) {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }
}
