/*
 * One shortcut for Simple XML with a key, slot, name and color string; iconfile is the only
 * optional element.
 */
package app.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class ShortcutEntry 
{
	@Element
		public String key = "";
	@Element
		public int slot = -1;
	@Element
		public String name = "";
	@Element
		public String bgcolor = "";
	@Element(required = false)
		public String iconfile = "";
}
