package app.settings;

import ru.lanlaren.acontactnext.preferencecontrols.SeekBarPreference;

public final class PreferenceSetup {

	/**
	 * Sets the default value, key, title and dialog title of a seek bar preference.
	 */
	public static void setupSeekBarPreference(final int maxT, final SeekBarPreference SeekBarPreference, final String modId, final String tag_key, final int pref_title, final int pref_dialog_title) {
		SeekBarPreference.setDefaultValue(maxT);
		SeekBarPreference.setKey(modId + tag_key);
		SeekBarPreference.setTitle(pref_title);
		SeekBarPreference.setDialogTitle(pref_dialog_title);
	}

}
