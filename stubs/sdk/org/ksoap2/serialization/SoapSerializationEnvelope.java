/*
 * Stand-in for ksoap2-android (see org.ksoap2.SoapEnvelope): writes the request envelope of a
 * SoapObject and reads the text of the method's result element out of the answer.
 */
package org.ksoap2.serialization;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Only the flat properties of a SoapObject are written, and the answer is reduced to the text of
 * one result element, which is far less than ksoap2's typed serialization.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
	/** With .NET services the arguments are written in the method's own namespace. */
	public boolean dotNet;

	private SoapObject request;
	private Object response;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		request = (SoapObject) soapObject;
	}

	/** The text of the first element in the method's answer (its "...Result"), or null when it has none. */
	public Object getResponse() {
		// Here this is a String, where ksoap2 gives a SoapPrimitive or SoapObject.
		return response;
	}

	public String toXml() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
		String ns = request.getNamespace();
		xml.append('<').append(request.getName()).append(" xmlns=\"").append(escape(ns)).append("\">");
		for (Map.Entry<String, Object> p : request.getProperties().entrySet()) {
			String name = p.getKey();
			String open = dotNet ? name : "n0:" + name + " xmlns:n0=\"" + escape(ns) + "\"";
			String close = dotNet ? name : "n0:" + name;
			xml.append('<').append(open).append('>');
			xml.append(escape(String.valueOf(p.getValue())));
			xml.append("</").append(close).append('>');
		}
		xml.append("</").append(request.getName()).append(">");
		xml.append("</soap:Body></soap:Envelope>");
		return xml.toString();
	}

	public void parseResponse(byte[] body) throws IOException {
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
		} catch (Exception e) {
			throw new IOException("not a SOAP answer: " + e.getMessage(), e);
		}
		Element bodyElement = firstChild(doc.getDocumentElement(), "Body");
		Element answer = bodyElement == null ? null : firstChild(bodyElement, null);
		if (answer == null) {
			throw new IOException("SOAP answer without a body");
		}
		// A fault is a plain IOException thrown while parsing, not ksoap2's SoapFault.
		if ("Fault".equals(answer.getLocalName())) {
			Element text = firstChild(answer, "faultstring");
			throw new IOException("SOAP fault: " + (text == null ? "" : text.getTextContent()));
		}
		Element result = firstChild(answer, null);
		response = result == null ? null : result.getTextContent();
	}

	private static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
