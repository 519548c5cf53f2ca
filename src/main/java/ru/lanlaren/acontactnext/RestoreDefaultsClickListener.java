/*
 * Handles a click on a button's restore preference by asking for confirmation first. The button
 * key is recovered from the clicked preference's key, and answering yes hands it to
 * RestoreDefaultsConfirmListener, which performs the restore; no only cancels the dialog.
 */
package ru.lanlaren.acontactnext;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import ru.lanlaren.acontactnextdonateedition.R;

public class RestoreDefaultsClickListener implements Preference.OnPreferenceClickListener
{
	public final Preferences preferences;
	public final PreferenceScreen screen;

	public RestoreDefaultsClickListener(Preferences preferences, PreferenceScreen screen)
	{
		this.preferences = preferences;
		this.screen = screen;
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		// the preference key is the button key followed by a 23-character suffix
		final String buttonKey = preference.getKey().substring(0, preference.getKey().length() - 23);
		AlertDialog.Builder builder = new AlertDialog.Builder(preferences);
		// With setCancelable(false), back presses and outside touches do not dismiss the dialog,
		// so only yes or no closes it.
		builder.setTitle(R.string.pref_title_restore_settings).setMessage(preferences.getResources().getString(R.string.restore_default_values_title) + "?").setCancelable(false).setPositiveButton(android.R.string.yes, new RestoreDefaultsConfirmListener(this, buttonKey)).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.cancel();
				}
			}
		);
		AlertDialog alert = builder.create();
		alert.show();
		// Styling is applied to the dialog that is already showing, using the application-wide
		// current theme.
		myApplication.currentTheme.styleDialog(alert, true);
		// Returning true reports the click as handled.
		return true;
	}
}
