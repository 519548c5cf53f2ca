/*
 * Clears differentActions for a button after the user agrees to use the same actions. The config
 * is reloaded, changed with copyFromIndex(2), saved, and the screen entry and menu flag are
 * updated.
 */
package ru.lanlaren.acontactnext;

import android.content.DialogInterface;

import app.model.ButtonConfig;
import app.model.NullSafePreferences;

public class SyncConfirmListener implements DialogInterface.OnClickListener
{
	public final String buttonKey;
	public final SyncToggleListener owner;

	public SyncConfirmListener(SyncToggleListener owner, String buttonKey)
	{
		this.owner = owner;
		this.buttonKey = buttonKey;
	}
	 
	public void onClick(DialogInterface dialog, int id)
	{
		ButtonConfig config = MainActivity.buttonConfigs.get(buttonKey);
		// The config is reloaded from stored preferences, so the edit starts from the saved values
		// rather than the in-memory state.
		config.loadPrefs(new NullSafePreferences(owner.preferences));
		config.differentActions = false;
		config.copyFromIndex(2);
		config.savePrefs(new NullSafePreferences(owner.preferences));
		owner.preferences.updateCustomButtonPreference(owner.screen, config, buttonKey);
		MainActivity.needsMenuRefresh = true;
	}
}
