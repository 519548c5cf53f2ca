/*
 * Splits a background preference key into a prefix and one of the known suffixes, giving a
 * SearchHighlighter, or null when none fits.
 */
package app.model;

import text.SearchHighlighter;

public class BackgroundSettingKeys {

	/**
	 * parseKey passes each suffix's array index on, so reordering this array changes the parse
	 * results.
	 */
	public static final String[] suffixes = {"_change_background", "_png_background", "_backgroundtype", "_backgroundgradient", "_backgroundcolor", "_backgroundcolor2", "_backgroundcolor3", "_frame_width", "_frame_color", "_radius_corners", "_padding_left", "_padding_top", "_padding_right", "_padding_bottom", "_basebackgroundtype", "_basebackgroundgradient", "_basebackgroundcolor", "_basebackgroundcolor2", "_basebackgroundcolor3", "_scalingtype"};

	public BackgroundSettingKeys() {}

	public static SearchHighlighter parseKey(String key) {
		for (int i=0; i < suffixes.length; i++) {
			if (key.endsWith(suffixes[i])) {
				String part1 = key.substring(0, key.length()-suffixes[i].length());
				if (part1.length() > 0) {
					return (new SearchHighlighter(part1, suffixes[i], i));
				} else {
					// A key that equals a suffix has an empty prefix, so the loop stops and
					// returns null without trying later suffixes.
					break;
				}
			}
		}
		return null;
	}
}
