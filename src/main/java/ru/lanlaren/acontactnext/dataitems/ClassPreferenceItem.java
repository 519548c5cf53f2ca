/*
 * Key and value pair for Simple XML. itemValue is declared as Object, so it holds any reference,
 * boxed primitives included.
 */
package ru.lanlaren.acontactnext.dataitems;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class ClassPreferenceItem
{
	@Element
	public String itemKey;

	@Element
	public Object itemValue;

	public ClassPreferenceItem ()
	{
	}

	public ClassPreferenceItem (String _itemKey, Object _itemValue)
	{
		this.itemKey = _itemKey;
		this.itemValue = _itemValue;
	}
}
