/*
 * Reacts to the boolean preference that turns separate actions for a custom button on or off.
 * Turning it on updates and saves the ButtonConfig directly. Turning it off asks first: yes goes
 * to SyncConfirmListener and a cancel goes to DialogCancelListener. Both branches return false, so
 * Android does not store newValue itself, and the stored state changes only through savePrefs.
 */
package ru.lanlaren.acontactnext;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import app.model.ButtonConfig;
import app.model.NullSafePreferences;
import settings.DialogHelper;

import ru.lanlaren.acontactnextdonateedition.R;

public class SyncToggleListener implements Preference.OnPreferenceChangeListener
{
	public final Preferences preferences;
	public final PreferenceScreen screen;

	public SyncToggleListener(Preferences preferences, PreferenceScreen screen)
	{
		this.preferences = preferences;
		this.screen = screen;
	}

	@Override
	public boolean onPreferenceChange(final Preference preference, Object newValue)
	{
		boolean value = (Boolean)newValue;
		// the preference key is the button key followed by an 18-character suffix
		final String buttonKey = preference.getKey().substring(0, preference.getKey().length() - 18);
		if (value)
		{
			ButtonConfig config = MainActivity.buttonConfigs.get(buttonKey);
			// The config is loaded before one field changes, so savePrefs writes the current
			// stored values back together with the new flag.
			config.loadPrefs(new NullSafePreferences(preferences));
			config.differentActions = true;
			config.savePrefs(new NullSafePreferences(preferences));
			preferences.updateCustomButtonPreference(screen, config, buttonKey);
			MainActivity.needsMenuRefresh = true;
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(preferences);
			// On no, dialog.cancel() also triggers the OnCancelListener, so DialogCancelListener
			// runs whenever the user declines.
			DialogHelper.setupBuilder(builder, R.string.different_actions, R.string.do_you_want_to_set_same_actions, false).setPositiveButton(android.R.string.yes, new SyncConfirmListener(this, buttonKey)).setNegativeButton(android.R.string.no,new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.cancel();
				}
			}
			).setOnCancelListener(new DialogCancelListener(this, buttonKey));
			AlertDialog alert = builder.create();
			alert.show();
			myApplication.currentTheme.styleDialog(alert, true);
		}
		return false;
	}
}
