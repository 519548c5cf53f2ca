/*
 * Holds a number, label, two flags, a count and a drawable; getKey joins label and number with
 * "|".
 */
package app.model;

import android.graphics.drawable.Drawable;

public class IconEntry2 {
	
	public IconEntry2(String _number, String _label, boolean _phone, boolean _local, int _count, Drawable _icon) {
		number = _number;
		label = _label;
		phone = _phone;
		local = _local;
		count = _count;
		icon = _icon;
	}

	public String number;
	public String label;
	public boolean phone;
	public boolean local;
	public int count;
	public Drawable icon;
	
	public String getKey() {
		return label+"|"+number;
	}
	
	//returns String representation
	@Override
	public String toString() {
		// For example, number 555 and label Home give "555 (Home)", while phone set to true gives
		// "PHONE (Home)".
		return ( phone ? "PHONE" : number )+" ("+( local?"Local Phone":label )+")";
	}
}
