/*
 * Joins two strings, returning the first followed by the second.
 */
package unnamed;

public final class FileNames {
	public static String msg(String pValBefore, String pValCurrent) {
		pValBefore += pValCurrent;
		return pValBefore;
	}

	public static String concat(String pValBefore, String pValCurrent) {
		return msg(pValBefore, pValCurrent);
	}

	public static String join(String pValBefore, String pValCurrent) {
		return msg(pValBefore, pValCurrent);
	}

	public static String resolve(String pValBefore, String pValCurrent) {
		return msg(pValBefore, pValCurrent);
	}

	public static String path(String pValBefore, String pValCurrent) {
		return msg(pValBefore, pValCurrent);
	}

	public static String withExtension(String pValBefore, String pValCurrent) {
		return msg(pValBefore, pValCurrent);
	}
}
