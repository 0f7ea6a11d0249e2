/*
 * The project's own small replacement for the ksoap2 library (ksoap2 is served by no registry here),
 * written from the app's calls: one named value of a SoapObject (name, value, and the type some
 * callers state for it).
 */
package org.ksoap2.serialization;

public class PropertyInfo
{
	public static final Class<?> STRING_CLASS = String.class;
	public static final Class<?> INTEGER_CLASS = Integer.class;

	String name;
	Object value;
	/** The stated type (a Class); when absent the value's own class is written as the xsi:type. */
	Object type;

	public void setName(String name)
	{
		this.name = name;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	public void setType(Object type)
	{
		this.type = type;
	}
}
