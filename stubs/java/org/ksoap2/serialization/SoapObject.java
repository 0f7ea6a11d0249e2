/*
 * The project's own small replacement for the ksoap2 library (ksoap2 is served by no registry here),
 * written from the app's calls: a request (namespace, method name, properties in order) or a
 * response element (its child elements as properties: SoapObject for an element with children or an
 * empty one, SoapPrimitive for text). toString() is "name{prop=value; ...}", so an empty element
 * reads "anyType{}", which the callers test for.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject
{
	final String namespace;
	final String name;
	final List<PropertyInfo> properties = new ArrayList<>();

	public SoapObject(String namespace, String name)
	{
		this.namespace = namespace;
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public SoapObject addProperty(PropertyInfo property)
	{
		properties.add(property);
		return this;
	}

	public SoapObject addProperty(String name, Object value)
	{
		PropertyInfo property = new PropertyInfo();
		property.setName(name);
		property.setValue(value);
		return addProperty(property);
	}

	/** The value of the first property with this name; throws if there is none. */
	public Object getProperty(String name)
	{
		PropertyInfo property = find(name);
		if (property == null) {
			throw new RuntimeException("illegal property: " + name);
		}
		return property.value;
	}

	public String getPropertyAsString(String name)
	{
		return getProperty(name).toString();
	}

	/** The property's text, or "" when it is absent. */
	public String getPropertySafelyAsString(String name)
	{
		PropertyInfo property = find(name);
		return property == null || property.value == null ? "" : property.value.toString();
	}

	/** The property's text when it is a text element, else "" (absent, empty or with children). */
	public String getPrimitivePropertySafelyAsString(String name)
	{
		PropertyInfo property = find(name);
		return property != null && property.value instanceof SoapPrimitive ? property.value.toString() : "";
	}

	private PropertyInfo find(String name)
	{
		for (PropertyInfo property : properties) {
			if (property.name.equals(name)) {
				return property;
			}
		}
		return null;
	}

	@Override
	public String toString()
	{
		StringBuilder text = new StringBuilder(name).append('{');
		for (PropertyInfo property : properties) {
			text.append(property.name).append('=').append(property.value).append("; ");
		}
		return text.append('}').toString();
	}
}
