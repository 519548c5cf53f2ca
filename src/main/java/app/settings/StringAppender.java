/*
 * Appends ln, sep and the decimal form of bm, then returns all of the builder's text. On an empty
 * builder, "Line", ": " and 3 give "Line: 3".
 */
package app.settings;

public final class StringAppender {

	public static String appendAndBuild(StringBuilder brb, String ln, String sep, int bm) {
		brb.append(ln);
		brb.append(sep);
		brb.append(String.valueOf(bm));
		return brb.toString();
	}

}
