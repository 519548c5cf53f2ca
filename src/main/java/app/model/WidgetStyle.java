/*
 * Holds a widget's display settings: a style type, alpha, margins, paddings, gravity, size, colors
 * and background, most values paired with a change_ flag. load reads each field from preferences
 * under preference_prefix plus a suffix, and save writes the same keys back in one commit. The
 * full constructor also keeps a snapshot in copy made through the copy constructor. The @Element
 * annotations mark the style fields for Simple XML serialization.
 */
package app.model;

import app.settings.PrefReader;

import org.simpleframework.xml.Element;

public class WidgetStyle {
	
	/**
	 * Leaves each field at its declared default: flags false, numbers 0, and preference_prefix and
	 * copy null.
	 */
	public WidgetStyle() {
	}

	/**
	 * Sets all 26 style fields from the arguments, then snapshots them into copy.
	 */
	public WidgetStyle(String _preference_prefix, int _type, boolean _change_alpha, int _alpha, boolean _change_margins, int _margin_left, int _margin_top, int _margin_right,
			int _margin_bottom, boolean _change_paddings, int _padding_left, int _padding_top, int _padding_right, int _padding_bottom, boolean _change_gravity,
			int _gravity, boolean _change_height, int _height, boolean _change_width, int _width, boolean _change_forecolor, int _forecolor,
			boolean _change_backgroundcolor, int _backgroundcolor, int _backgroundtype, int _backgroundresource) {
		preference_prefix=_preference_prefix;
		type=_type;
		change_alpha=_change_alpha;
		alpha=_alpha;
		change_margins=_change_margins;
		margin_left=_margin_left;
		margin_top=_margin_top;
		margin_right=_margin_right;
		margin_bottom=_margin_bottom;
		change_paddings=_change_paddings;
		padding_left=_padding_left;
		padding_top=_padding_top;
		padding_right=_padding_right;
		padding_bottom=_padding_bottom;
		change_gravity=_change_gravity;
		gravity=_gravity;
		change_height=_change_height;
		height=_height;
		change_width=_change_width;
		width=_width;
		change_forecolor=_change_forecolor;
		forecolor=_forecolor;
		change_backgroundcolor=_change_backgroundcolor;
		backgroundcolor=_backgroundcolor;
		backgroundtype=_backgroundtype;
		backgroundresource=_backgroundresource;
		// This must come after every assignment above, because the snapshot takes the fields as
		// they stand here. The copy constructor does not set copy, so the snapshot's own copy
		// stays null and construction does not recurse.
		copy = new WidgetStyle(this);
	}

	/**
	 * Copies all 26 style fields from source but not source.copy, so the new object's copy is
	 * null. Each field is a primitive or an immutable String, so later edits to either object
	 * leave the other unchanged.
	 */
	public WidgetStyle( WidgetStyle source ) {
		preference_prefix=source.preference_prefix;
		type=source.type;
		change_alpha=source.change_alpha;
		alpha=source.alpha;
		change_margins=source.change_margins;
		margin_left=source.margin_left;
		margin_top=source.margin_top;
		margin_right=source.margin_right;
		margin_bottom=source.margin_bottom;
		change_paddings=source.change_paddings;
		padding_left=source.padding_left;
		padding_top=source.padding_top;
		padding_right=source.padding_right;
		padding_bottom=source.padding_bottom;
		change_gravity=source.change_gravity;
		gravity=source.gravity;
		change_height=source.change_height;
		height=source.height;
		change_width=source.change_width;
		width=source.width;
		change_forecolor=source.change_forecolor;
		forecolor=source.forecolor;
		change_backgroundcolor=source.change_backgroundcolor;
		backgroundcolor=source.backgroundcolor;
		backgroundtype=source.backgroundtype;
		backgroundresource=source.backgroundresource;
	}
	
	public WidgetStyle copy;
	
	//*** Values loaded from preferences ***
	
	//Current widget style
	@Element public int type = 0;
	
	//Alpha
	@Element public boolean change_alpha = false;
	/**
	 * Each value here and below is loaded and saved whatever its change_ flag holds; the flag and
	 * its value are separate keys.
	 */
	@Element public int alpha = 0;
	
	//Margins
	@Element public boolean change_margins = false;
	@Element public int margin_left = 0;
	@Element public int margin_top = 0;
	@Element public int margin_right = 0;
	@Element public int margin_bottom = 0;
	
	//Padding
	@Element public boolean change_paddings = false;
	@Element public int padding_left = 0;
	@Element public int padding_top = 0;
	@Element public int padding_right = 0;
	@Element public int padding_bottom = 0;
	
	//Alignment
	@Element public boolean change_gravity = false;
	@Element public int gravity = 0;
	
	//Sizes
	@Element public boolean change_height = false;
	@Element public int height = 0;
	@Element public boolean change_width = false;
	@Element public int width = 0;
	
	//Colors
	@Element public boolean change_forecolor = false;
	@Element public int forecolor = 0;
	@Element public boolean change_backgroundcolor = false;
	@Element public int backgroundcolor = 0;
	
	//Other backgrounds
	@Element public int backgroundtype = 0;
	/**
	 * backgroundtype and backgroundresource have no change_ flag and are persisted as strings
	 * rather than ints.
	 */
	@Element public int backgroundresource = 0;
	
	/**
	 * This prefix starts every key in load and save. For example, "w1" gives "w1_type", "w1_alpha"
	 * and so on; a null prefix concatenates to keys starting with "null_".
	 */
	@Element public String preference_prefix;
	
	/**
	 * Each read passes the field's current value as the default argument, so defaults come from
	 * the declared initializers or the constructor. copy is not refreshed here.
	 */
	public void load( NullSafePreferences preferences ) {
		type = preferences.getInt( preference_prefix+"_type", type );
		
		change_alpha = preferences.getBoolean( preference_prefix+"_change_alpha", change_alpha );
		alpha = preferences.getInt( preference_prefix+"_alpha", alpha );
		
		change_margins = preferences.getBoolean( preference_prefix+"_change_margins", change_margins );
		margin_left = preferences.getInt( preference_prefix+"_margin_left", margin_left );
		margin_top = preferences.getInt( preference_prefix+"_margin_top", margin_top );
		margin_right = preferences.getInt( preference_prefix+"_margin_right", margin_right );
		margin_bottom = preferences.getInt( preference_prefix+"_margin_bottom", margin_bottom );
		
		change_paddings = preferences.getBoolean( preference_prefix+"_change_paddings", change_paddings );
		padding_left = preferences.getInt( preference_prefix+"_padding_left", padding_left );
		padding_top = preferences.getInt( preference_prefix+"_padding_top", padding_top );
		padding_right = preferences.getInt( preference_prefix+"_padding_right", padding_right );
		padding_bottom = preferences.getInt( preference_prefix+"_padding_bottom", padding_bottom );
		
		change_gravity = preferences.getBoolean( preference_prefix+"_change_gravity", change_gravity );
		gravity = preferences.getInt( preference_prefix+"_gravity", gravity );
		
		change_height = preferences.getBoolean( preference_prefix+"_change_height", change_height );
		height = preferences.getInt( preference_prefix+"_height", height );
		
		change_width = preferences.getBoolean( preference_prefix+"_change_width", change_width );
		width = preferences.getInt( preference_prefix+"_width", width );
		
		change_forecolor = preferences.getBoolean( preference_prefix+"_change_forecolor", change_forecolor );
		forecolor = preferences.getInt( preference_prefix+"_forecolor", forecolor );
		
		change_backgroundcolor = preferences.getBoolean( preference_prefix+"_change_backgroundcolor", change_backgroundcolor );
		backgroundcolor = preferences.getInt( preference_prefix+"_backgroundcolor", backgroundcolor );
		
		{
			// save writes this key and the next with putString(String.valueOf(...)), not as ints,
			// so they are read through PrefReader.read instead of getInt, again with the current
			// value passed in.
			String key= preference_prefix+"_backgroundtype";
			backgroundtype = PrefReader.read( backgroundtype, preferences, key );
		}

		{
			String key = preference_prefix+"_backgroundresource";
			backgroundresource = PrefReader.read( backgroundresource, preferences, key );
		}

	}

	/**
	 * Writes all 25 keys that load reads, under the same names, through one editor;
	 * preference_prefix itself and copy are not stored.
	 */
	public void save( NullSafePreferences preferences ) {

		NullSafeEditor editor = preferences.edit();

		// Ints and booleans go through IntPrefWriter and BooleanPrefWriter with the shared editor;
		// their return values are not used here.
		IntPrefWriter.putInt( editor, preference_prefix+"_type", type );
		BooleanPrefWriter.putBoolean( editor, preference_prefix+"_change_alpha", change_alpha );
		IntPrefWriter.putInt( editor, preference_prefix+"_alpha", alpha );
		BooleanPrefWriter.putBoolean( editor, preference_prefix+"_change_margins", change_margins );
		IntPrefWriter.putInt( editor, preference_prefix+"_margin_left", margin_left );
		IntPrefWriter.putInt( editor, preference_prefix+"_margin_top", margin_top );
		IntPrefWriter.putInt( editor, preference_prefix+"_margin_right", margin_right );
		IntPrefWriter.putInt( editor, preference_prefix+"_margin_bottom", margin_bottom );
		BooleanPrefWriter.putBoolean( editor, preference_prefix+"_change_paddings", change_paddings );
		IntPrefWriter.putInt( editor, preference_prefix+"_padding_left", padding_left );
		IntPrefWriter.putInt( editor, preference_prefix+"_padding_top", padding_top );
		IntPrefWriter.putInt( editor, preference_prefix+"_padding_right", padding_right );
		IntPrefWriter.putInt( editor, preference_prefix+"_padding_bottom", padding_bottom );
		BooleanPrefWriter.putBoolean( editor, preference_prefix+"_change_gravity", change_gravity );
		IntPrefWriter.putInt( editor, preference_prefix+"_gravity", gravity );
		BooleanPrefWriter.putBoolean( editor, preference_prefix+"_change_height", change_height );
		IntPrefWriter.putInt( editor, preference_prefix+"_height", height );
		BooleanPrefWriter.putBoolean( editor, preference_prefix+"_change_width", change_width );
		IntPrefWriter.putInt( editor, preference_prefix+"_width", width );
		BooleanPrefWriter.putBoolean( editor, preference_prefix+"_change_forecolor", change_forecolor );
		IntPrefWriter.putInt( editor, preference_prefix+"_forecolor", forecolor );
		BooleanPrefWriter.putBoolean( editor, preference_prefix+"_change_backgroundcolor", change_backgroundcolor );
		IntPrefWriter.putInt( editor, preference_prefix+"_backgroundcolor", backgroundcolor );
		
		// These are stored as decimal strings, so backgroundtype 2 becomes "2". This is the form
		// load reads back for these two keys through PrefReader.read.
		editor.putString( preference_prefix+"_backgroundtype", String.valueOf(backgroundtype) );
		editor.putString( preference_prefix+"_backgroundresource", String.valueOf(backgroundresource) );
		
		// All 25 puts are applied by this one commit at the end.
		editor.commit();
	}
}
