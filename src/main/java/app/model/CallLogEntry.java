/*
 * One call log row for Simple XML, where only number and simid may be missing when the XML is
 * read.
 */
package app.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class CallLogEntry
{
	@Element(required = false)
	public String number = "";
	@Element
	public int type = -1;
	@Element
	public long date = 0L;
	@Element
	public long duration = 0L;
	@Element
	public int exttype = 0;
	@Element
	public long extduration = 0L;
	@Element(required = false)
	public String simid = "";
}
