/*
 * Lists the preference key suffixes that ButtonConfig reads and writes, in the order savePrefs
 * writes them. findKeySuffix splits a full key into its button-id prefix and its suffix.
 */
package app.model;

import text.SearchHighlighter;

public class ButtonKeys
{
	public static final String[] suffixes = {
			"_showaction",
			"_hidebutton",
			"_invisiblebutton",
			"_showselected",
			"_buttonlabel",
			"_buttonname",
			"_different_actions",
			"_staticicon_0",
			"_onclick_0",
			"_onlongtap_0",
			"_ondbltap_0",
			"_onclick_notavaible_0",
			"_onlongtap_notavaible_0",
			"_ondbltap_notavaible_0",
			"_staticicon_1",
			"_onclick_1",
			"_onlongtap_1",
			"_ondbltap_1",
			"_onclick_notavaible_1",
			"_onlongtap_notavaible_1",
			"_ondbltap_notavaible_1",
			"_staticicon_2",
			"_onclick_2",
			"_onlongtap_2",
			"_ondbltap_2",
			"_onclick_notavaible_2",
			"_onlongtap_notavaible_2",
			"_ondbltap_notavaible_2"
	};

	/**
	 * Returns the first suffix that ends activityKey, passed to SearchHighlighter with the prefix
	 * and the suffix's index. Returns null when nothing matches or the prefix is empty. For
	 * example, "b1_onclick_0" gives prefix "b1" and index 8.
	 */
	public static SearchHighlighter findKeySuffix(String activityKey) {
		SearchHighlighter result = null;
		for (int i = 0; i < suffixes.length; i++) {
			if (activityKey.endsWith(suffixes[i])) {
				String key = activityKey.substring(0, activityKey.length() - suffixes[i].length());
				if (key.length() > 0) {
					result = new SearchHighlighter(key, suffixes[i], i);
				}
				break;
			}
		}
		return result;
	}
}
