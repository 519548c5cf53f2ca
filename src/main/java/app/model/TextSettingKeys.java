/*
 * Splits a text or button style key the same way as the background keys, over a longer suffix
 * list.
 */
package app.model;

import text.SearchHighlighter;

public class TextSettingKeys {

	/**
	 * Each "_change_x" entry must come before its "_x" entry: for "name_change_gravity", index 16
	 * matches first and gives prefix "name", whereas "_gravity" first would give "name_change".
	 */
	public static final String[] suffixes = {"_change_default", "_font_size", "_font_typeface", "_word_wrap", "_all_caps", "_maxlines", "_change_margins", "_margin_left", "_margin_top", "_margin_right", "_margin_bottom", "_change_paddings", "_padding_left", "_padding_top", "_padding_right", "_padding_bottom", "_change_gravity", "_gravity", "_change_height", "_height", "_change_width", "_width", "_change_forecolor", "_forecolor", "_change_backgroundcolor", "_backgroundcolor", "_backgroundtype", "_backgroundgradient", "_backgroundcolor2", "_backgroundcolor3", "_change_shadow", "_shadow_radius", "_shadow_dx", "_shadow_dy", "_shadow_color", "_normal_bg", "_pressed_bg", "_normal_icn", "_pressed_icn", "_normal_gi", "_pressed_gi", "_scalingtype"};

	public TextSettingKeys() {}

	public static SearchHighlighter parseKey(String key) {
		for (int i=0; i < suffixes.length; i++) {
			if (key.endsWith(suffixes[i])) {
				String part1 = key.substring(0, key.length()-suffixes[i].length());
				if (part1.length() > 0) {
					return (new SearchHighlighter(part1, suffixes[i], i));
				} else {
					// A key that equals a suffix gives an empty prefix and ends the search with
					// null.
					break;
				}
			}
		}
		return null;
	}
}
