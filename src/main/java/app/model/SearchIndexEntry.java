/*
 * Builds a search entry in which null inputs become empty strings, qualifier and title are joined,
 * and searchText is a lowercased copy where each character that is not a letter or digit becomes a
 * space.
 */
package app.model;

public class SearchIndexEntry{
	
	public String title;
	public String qualifiedTitle;
	public String subtitle;
	public String searchText;
	public String category;
	public String extra;
	public String tags;
	public String notes;
	
	public SearchIndexEntry( CharSequence title, CharSequence subtitle, String qualifier, String _category, String _extra ) {
		this.title = title==null?"":title.toString();
		this.subtitle = subtitle==null?"":subtitle.toString();
		// For example, qualifier "Settings" and title "Wi-Fi" give "Settings -> Wi-Fi"; with an
		// empty title only the qualifier remains.
		this.qualifiedTitle = (qualifier==null?"":qualifier)+(this.title.length()>0?" -> "+this.title:"");
		category = _category==null?"":_category;
		extra = _extra;
		
		// The leading space means the first word is also preceded by a space.
		StringBuilder searchText = new StringBuilder( " " );
		if( this.qualifiedTitle.length()>0 ) searchText.append( this.qualifiedTitle );
		if( this.title.length()>0 ) searchText.append( ' ' ).append( this.title );
		if( this.subtitle.length()>0 ) searchText.append( ' ' ).append( this.subtitle );
		this.tags = "";
		this.notes = "";
		
		int len = searchText.length();
		StringBuffer alphanum = new StringBuffer( len );
		// The length is kept, one char out per char in: " Settings -> Wi-Fi Wi-Fi" becomes "
		// settings    wi fi wi fi".
		for( int i = 0; i<len; i++ ) {
			char c = searchText.charAt( i );
			alphanum.append( Character.isLetterOrDigit( c )?Character.toLowerCase( c ):' ' );
		}
		this.searchText = alphanum.toString();
	}
}
