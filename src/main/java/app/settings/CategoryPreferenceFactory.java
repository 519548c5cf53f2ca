/*
 * Builds a category for the given Preferences activity, titles it from a string resource and adds
 * it to the target screen before returning it, so callers can fill it straight away.
 */
package app.settings;

import android.preference.PreferenceScreen;

import ru.lanlaren.acontactnext.Preferences;
import ru.lanlaren.acontactnext.preferencecontrols.AGCategoryPreference;

public final class CategoryPreferenceFactory
{
	public static AGCategoryPreference createCategory(final Preferences preferences, final int titleResId, final PreferenceScreen targetScreen)
	{
		final AGCategoryPreference preferenceCategory = new AGCategoryPreference(preferences);
		preferenceCategory.setTitle(titleResId);
		targetScreen.addPreference(preferenceCategory);
		return preferenceCategory;
	}
}
