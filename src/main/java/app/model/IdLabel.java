/*
 * Pairs a long id with a name, which toString returns; the defaults are -1 and empty.
 */
package app.model;

public class IdLabel{
	
	public long id=-1;
	public String name="";
	
	public IdLabel( long xid, String xname ) {
		id = xid;
		name = xname;
	}
	
	public IdLabel() {
	}
	
	public String toString() {
		return name;
	}
}
