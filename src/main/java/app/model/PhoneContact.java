/*
 * Mutable record of a phone contact with display flags, an order and pin state, keyed by label and
 * number joined with "|".
 */
package app.model;

public class PhoneContact {
	
	public PhoneContact(long _id, String _number, String _name, String _label, boolean _phone, boolean _local, int _order, boolean _enabled, boolean _visible, boolean _hidepin, boolean _pinned) {
		id = _id;
		name = _name;
		number = _number;
		label = _label;
		phone = _phone;
		local = _local;
		order = _order;
		enabled = _enabled;
		visible = _visible;
		// The _hidepin argument is stored in starred.
		starred = _hidepin;
		pinned = _pinned;
		// initialPinned keeps the constructor's pinned value while pinned itself may be
		// reassigned.
		initialPinned = _pinned;
	}

	public long id;
	public String name;
	public String number;
	public String label;
	public boolean phone;
	public boolean local;
	public int order;
	public boolean enabled;
	public boolean visible;
	public boolean starred;
	public boolean pinned;
	public boolean initialPinned;
	
	public String getKey() {
		return label+"|"+number;
	}
	
	/**
	 * phone swaps the number for "PHONE" and local swaps the label for "Local Phone"; number 555
	 * with label Home gives "555 - Home" when needName is true, else "555 (Home)".
	 */
	public String formatLabel( boolean needName )
	{
		String base = phone?"PHONE":number;
		String place = local?"Local Phone":label;
		if( needName ) return base+" - "+place;
		return base+" ("+place+")";
	}
}
