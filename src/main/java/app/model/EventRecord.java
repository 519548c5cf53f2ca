/*
 * A plain record of one event: flag, timestamp, kind, text, title, duration and address. The
 * constructors differ only in text, which the shorter one sets to an empty string. The parameters
 * come in a different order from the fields.
 */
package app.model;

public class EventRecord
{
	public boolean flag;
	public long timestamp;
	public int kind;
	public String text;
	public String address;
	public long duration;
	public String title;
	
	public EventRecord(boolean flag, long timestamp, int kind, String title2, long duration2, String address2)
	{
		this.flag = flag;
		this.timestamp = timestamp;
		this.kind = kind;
		this.text = "";
		this.address = address2;
		this.duration = duration2;
		this.title = title2;
	}
	
	public EventRecord(boolean flag, long timestamp, int kind, String text2, String title2, long duration2, String address2)
	{
		this.flag = flag;
		this.timestamp = timestamp;
		this.kind = kind;
		this.text = text2;
		this.address = address2;
		this.duration = duration2;
		this.title = title2;
	}

}
