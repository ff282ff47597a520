/*
 * Stand-in for ksoap2-android (see org.ksoap2.SoapEnvelope): the call of one SOAP method with its
 * named arguments, in the order they were added.
 */
package org.ksoap2.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

public class SoapObject {
	private final String namespace;
	private final String name;
	private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		properties.put(name, value);
		return this;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}
}
