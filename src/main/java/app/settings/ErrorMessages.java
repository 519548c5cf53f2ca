/*
 * Appends the decimal form of an int to the builder and returns the builder's whole text, so "ab"
 * and 7 give "ab7"; the builder itself is changed.
 */
package app.settings;

public final class ErrorMessages {
	public static String appendInt(int i, StringBuilder s) {
		s.append(String.valueOf(i));
		return s.toString();
	}
}
