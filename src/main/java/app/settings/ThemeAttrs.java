/*
 * Holds three public static int arrays of attribute resource ids, kept in the order listed.
 */
package app.settings;

public final class ThemeAttrs {

	// Attribute id arrays used for styled attribute lookups
	public static final int[] themeAttrIds = {
			16842927,
			2130968628,
			2130968634,
			2130968902,
			2130968989,
			2130969051,
			2130969055,
			2130969093,
			2130969365,
			2130969366,
			2130969398,
			2130969476,
			2130969544,
			2130969545,
			2130969694
	};

	/**
	 * Twelve ids, held in the same kind of array as themeAttrIds.
	 */
	public static final int[] layoutAttrIds = {
			2130969202,
			2130969203,
			2130969204,
			2130969205,
			2130969206,
			2130969207,
			2130969212,
			2130969213,
			2130969214,
			2130969215,
			2130969216,
			2130969217
	};

	/**
	 * The final fields fix only the references. Any code can still reassign the array elements.
	 */
	public static final int[] menuAttrIds = {
			2130969432
	};

}
