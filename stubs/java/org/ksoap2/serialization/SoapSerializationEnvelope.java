/*
 * The project's own small replacement for the ksoap2 library (ksoap2 is served by no registry here),
 * written from the app's calls: writes the SoapObject in bodyOut as the SOAP body and reads the
 * response element into a SoapObject in bodyIn.
 *
 * Written: <Method xmlns="ns"> with one child element per property, in order (dotNet = true, which every
 * caller sets: children in the method's namespace, no xsi:type); with dotNet = false the method element is
 * prefixed, the children unqualified and typed with xsi:type. Values: String, numbers and Boolean as text,
 * Date through its registered Marshal (MarshalDate), byte[] as base64, a SoapObject as nested elements,
 * null as xsi:nil="true".
 * Read: the first element of the Body, its child elements as properties (see SoapObject).
 */
package org.ksoap2.serialization;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;

public class SoapSerializationEnvelope extends SoapEnvelope
{
	/** .NET style request: elements in the method's namespace, no xsi:type. */
	public boolean dotNet;

	private final Map<Class<?>, Marshal> marshals = new LinkedHashMap<>();

	public SoapSerializationEnvelope(int version)
	{
		super(version);
	}

	public void setOutputSoapObject(Object soapObject)
	{
		bodyOut = soapObject;
	}

	void addMarshal(Class<?> type, Marshal marshal)
	{
		marshals.put(type, marshal);
	}

	@Override
	protected void writeBody(StringBuilder xml)
	{
		if (!(bodyOut instanceof SoapObject)) {
			throw new IllegalStateException("bodyOut holds no SoapObject");
		}
		SoapObject method = (SoapObject) bodyOut;
		String ns = escape(method.namespace);
		if (dotNet) {
			xml.append('<').append(method.name).append(" xmlns=\"").append(ns).append("\">");
			writeProperties(xml, method);
			xml.append("</").append(method.name).append('>');
		} else {
			xml.append("<n0:").append(method.name).append(" xmlns:n0=\"").append(ns).append("\">");
			writeProperties(xml, method);
			xml.append("</n0:").append(method.name).append('>');
		}
	}

	private void writeProperties(StringBuilder xml, SoapObject object)
	{
		for (PropertyInfo property : object.properties) {
			Object value = property.value;
			xml.append('<').append(property.name);
			if (value == null) {
				xml.append(" xsi:nil=\"true\" />");
				continue;
			}
			if (value instanceof SoapObject nested) {
				if (dotNet && nested.namespace != null && !nested.namespace.equals(object.namespace)) {
					xml.append(" xmlns=\"").append(escape(nested.namespace)).append('"');
				}
				xml.append('>');
				writeProperties(xml, nested);
			} else {
				if (!dotNet) {
					xml.append(" xsi:type=\"").append(xsdType(property.type != null ? property.type : value.getClass()))
						.append('"');
				}
				xml.append('>').append(escape(text(value)));
			}
			xml.append("</").append(property.name).append('>');
		}
	}

	private String text(Object value)
	{
		for (Map.Entry<Class<?>, Marshal> entry : marshals.entrySet()) {
			if (entry.getKey().isInstance(value)) {
				return entry.getValue().write(value);
			}
		}
		if (value instanceof Date) {
			throw new IllegalArgumentException("no Marshal registered for java.util.Date (register a MarshalDate)");
		}
		if (value instanceof byte[] bytes) {
			return Base64.encode(bytes);
		}
		return value.toString();
	}

	private static String xsdType(Object type)
	{
		if (type == Integer.class || type == Short.class || type == Byte.class) {
			return "xsd:int";
		} else if (type == Long.class) {
			return "xsd:long";
		} else if (type == Float.class) {
			return "xsd:float";
		} else if (type == Double.class) {
			return "xsd:double";
		} else if (type == Boolean.class) {
			return "xsd:boolean";
		} else if (type instanceof Class<?> c && Date.class.isAssignableFrom(c)) {
			return "xsd:dateTime";
		} else if (type == byte[].class) {
			return "xsd:base64Binary";
		}
		return "xsd:string";
	}

	@Override
	protected Object readBody(Element content)
	{
		return readObject(content, content.getLocalName());
	}

	private static SoapObject readObject(Element element, String name)
	{
		SoapObject object = new SoapObject(element.getNamespaceURI(), name);
		for (Element child = firstChildElement(element); child != null; child = nextElement(child)) {
			object.addProperty(child.getLocalName(), readValue(child));
		}
		return object;
	}

	/** An element with children or an empty (or nil) one reads as an untyped SoapObject, text as SoapPrimitive. */
	private static Object readValue(Element element)
	{
		if (firstChildElement(element) != null || element.getTextContent().isEmpty()) {
			return readObject(element, "anyType");
		}
		return new SoapPrimitive(element.getTextContent());
	}
}
