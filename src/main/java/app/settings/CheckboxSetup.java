package app.settings;

import ru.lanlaren.acontactnext.preferencecontrols.AGCheckboxPreference;

public final class CheckboxSetup {

	/**
	 * Sets the key, title and summary of a checkbox preference.
	 */
	public static void setupCheckboxPreference(final String cBox1, final String cBox2, AGCheckboxPreference AGCheckboxPreference, final int cBoxTitle, final int cBoxSum) {
		AGCheckboxPreference.setKey(cBox1 + cBox2);
		AGCheckboxPreference.setTitle(cBoxTitle);
		AGCheckboxPreference.setSummary(cBoxSum);
	}

}
