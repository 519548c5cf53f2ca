/*
 * A named color with an ID for Simple XML. index is not serialized, and the four-argument
 * constructor gives themecolor the same value as color.
 */
package app.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class ColorEntry
{
	@Element
	public String ID = "-";

	@Element
	public String Name = "-"; 

	public int index = 0;

	@Element
	public int color = 0xFF000000; 

	@Element
	public int themecolor = 0xFF000000; 

	public ColorEntry()
	{
	}

	public ColorEntry(int index, String id, String name, int color)
	{    
		this.index = index;
		this.color = color;
		this.themecolor = color;
		this.Name = name;
		this.ID = id;
	}
}
