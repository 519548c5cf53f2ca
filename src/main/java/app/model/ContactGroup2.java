/*
 * Named container for a list of BackgroundSettings, mapped to XML by Simple XML annotations; it
 * starts with an empty name and list.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class ContactGroup2 {
	@Attribute
	private String name;

	@ElementList
	public List<BackgroundSettings> list;

	public ContactGroup2() {
		name = "";
		list = new ArrayList<BackgroundSettings>();
	}
}
