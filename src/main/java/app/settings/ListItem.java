/*
 * Holds a display title, an int value and an optional subtitle.
 */
package app.settings;

public class ListItem {

	public String title;
	public String subtitle;
	public int value;

	public ListItem(String title, int value) {
		this.title = title;
		this.value = value;
		subtitle = null;
	}

	public ListItem(String title, int value, String subtitle) {
		this.title = title;
		this.value = value;
		this.subtitle = subtitle;
	}

	public String getLabel() {
		if (subtitle == null) {
			return title;
		}
		// With a subtitle, the two parts are joined, so the title Work and the subtitle Mobile
		// give Work - Mobile. toString still returns only the title.
		return new StringBuilder(title).append(" - ").append(subtitle).toString();
	}

	@Override
	public String toString() {
		return title;
	}

}
