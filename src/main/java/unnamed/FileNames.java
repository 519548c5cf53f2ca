/*
 * Joins two strings, returning the first followed by the second.
 */
package unnamed;

public final class FileNames {
	public static String msg(String pValBefore, String pValCurrent) {
		pValBefore += pValCurrent;
		return pValBefore;
	}
}
