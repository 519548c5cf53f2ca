/*
 * Keeps one saved list entry whose position, checked state and title are stored in preferences
 * under keys built from prefix, a field suffix and id. The constructor records originalPosition
 * and originalChecked; load refreshes the working values and originalChecked, and save writes back
 * position and checked. Items sort by id through compareTo or by position through
 * PositionComparator.
 */
package app.model;

import app.settings.ErrorMessages;

import java.util.Comparator;

public class SavedListItem implements Comparable{
	public String prefix;
	public String title;
	public int position;
	public int originalPosition;
	public int id;
	public boolean checked;
	public boolean originalChecked;
	
	public SavedListItem(String _prefix, String _title, int _position, int _id, boolean _checked) {
		prefix = _prefix;
		title = _title;
		position = _position;
		originalPosition = position;
		id = _id;
		checked=_checked;
		originalChecked = checked;
	}
	
	@Override
	public int compareTo(Object p) {
		SavedListItem pair = (SavedListItem)p;
		// Orders by id ascending; an argument that is not a SavedListItem throws
		// ClassCastException.
		return id - pair.id;
	}
	
	public static class PositionComparator implements Comparator {
		
	    @Override
	    public int compare(Object a, Object b) {
	    	SavedListItem pa = (SavedListItem)a;
	    	SavedListItem pb = (SavedListItem)b;
	        return pa.position - pb.position;
	    }
	
	}
	
	public SavedListItem load( NullSafePreferences preferences ) {
		// The key is prefix plus "_position_", passed with id to ErrorMessages.appendInt; the
		// current field value is the default argument.
		position = preferences.getInt( ErrorMessages.appendInt( id, new StringBuilder().append( prefix ).append( "_position_" ) ), position );
		checked = preferences.getBoolean( ErrorMessages.appendInt( id, new StringBuilder().append( prefix ).append( "_checked_" ) ), checked );
		title = preferences.getString( ErrorMessages.appendInt( id, new StringBuilder().append( prefix ).append( "_title_" ) ), title );
		// originalChecked is resynced to the loaded value, but originalPosition keeps its
		// constructor value.
		originalChecked = checked;
		return this;
	}
	
	public void save( NullSafePreferences preferences ) {
		NullSafeEditor editor = preferences.edit();
		// Only position and checked are written; the StringBuilder returned by
		// IntPrefWriter.putInt is extended with prefix and "_checked_" to form the checked key.
		StringBuilder checkedKey = IntPrefWriter.putInt( editor, ErrorMessages.appendInt( id, new StringBuilder().append( prefix ).append( "_position_" ) ), position ).append( prefix ).append( "_checked_" );
		editor.putBoolean( ErrorMessages.appendInt( id, checkedKey ), checked );
		editor.commit();
	}
}
