/*
 * Appends a string resource looked up through sup, then tid, then ver, to the caller's builder in
 * that order. Nothing is returned.
 */
package app.settings;

import ru.lanlaren.acontactnext.Preferences;

public final class PreferenceAppender {

	public static void appendPreferenceString(final Preferences sup, final int title, final StringBuilder brb, final String tid, final String ver) {
		final String s3 = sup.getString(title);
		brb.append(s3);
		brb.append(tid);
		brb.append(ver);
	}
}
