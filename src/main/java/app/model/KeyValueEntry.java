/*
 * A key with an untyped value for Simple XML, offering an empty constructor and one that sets both
 * fields.
 */
package app.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class KeyValueEntry
{
	@Element
	public String itemKey;
	@Element
	public Object itemValue;

	public KeyValueEntry()
	{
	}

	public KeyValueEntry(String key, Object value)
	{     
		itemKey = key;
		itemValue = value;
	}
}
