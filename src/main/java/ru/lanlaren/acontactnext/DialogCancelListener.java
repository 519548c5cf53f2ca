/*
 * Answers a dialog's cancel or button click by marking the keyed button config as using different
 * actions, saving it through the parent's preferences and refreshing that button's preference on
 * the parent screen. A button click cancels the dialog, so both paths end in onCancel.
 */
package ru.lanlaren.acontactnext;

import android.content.DialogInterface;

import app.model.ButtonConfig;
import app.model.NullSafePreferences;

public class DialogCancelListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
	public final String key;
	public final SyncToggleListener parent;

	public DialogCancelListener(SyncToggleListener parent, String key) {
		this.parent = parent;
		this.key = key;
	}

	public DialogCancelListener(MainActivity.QuickSettingsTask task) {
		this.parent = null;
		this.key = null;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Stored values are reloaded before the flag is set, so the save writes the current
		// settings plus this one change.
		ButtonConfig bcfg = MainActivity.buttonConfigs.get(key);
		bcfg.loadPrefs(new NullSafePreferences(parent.preferences));
		bcfg.differentActions = true;
		bcfg.savePrefs(new NullSafePreferences(parent.preferences));
		parent.preferences.updateCustomButtonPreference(parent.screen, bcfg, key);
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		dialog.cancel();
	}
}
