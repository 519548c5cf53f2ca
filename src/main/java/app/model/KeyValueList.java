/*
 * A Simple XML root wrapping KeyValueEntry items, with a required name attribute that is private
 * and has no accessor.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class KeyValueList
{
	@ElementList
	public List<KeyValueEntry> list = new ArrayList<KeyValueEntry>();

	@Attribute
	private String name = "";
}
