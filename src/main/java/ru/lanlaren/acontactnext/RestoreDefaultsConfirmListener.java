/*
 * Performs the restore once the user confirms. The live ButtonConfig for the key in
 * MainActivity.buttonConfigs has each field listed here reset from its copy, and is then saved.
 * The button's screen entry is then redrawn, the menu-refresh flag set and a toast shown.
 */
package ru.lanlaren.acontactnext;

import android.content.DialogInterface;
import android.widget.Toast;

import app.model.ButtonConfig;
import app.model.NullSafePreferences;

import ru.lanlaren.acontactnextdonateedition.R;

import toast.ToastMaker;

public class RestoreDefaultsConfirmListener implements DialogInterface.OnClickListener
{
	public final String buttonKey;
	public final RestoreDefaultsClickListener owner;

	public RestoreDefaultsConfirmListener(RestoreDefaultsClickListener owner, String buttonKey)
	{
		this.owner = owner;
		this.buttonKey = buttonKey;
	}
	 
	public void onClick(DialogInterface dialog, int id)
	{
		ButtonConfig config = MainActivity.buttonConfigs.get(buttonKey);
		// config.copy supplies the restored values, and assigning them field by field keeps config
		// the same object that the map holds.
		ButtonConfig config1 = config.copy;
		config.buttonId = config1.buttonId;
		config.showAction = config1.showAction;
		config.hideButton = config1.hideButton;
		config.invisibleButton = config1.invisibleButton;
		config.showSelected = config1.showSelected;
		config.buttonLabel = config1.buttonLabel;
		config.buttonName = config1.buttonName;
		config.differentActions = config1.differentActions;
		// Each per-state array is copied for indices 0 to 2 element by element, so config keeps
		// its own arrays instead of sharing those of copy.
		for (int i = 0; i < 3; i++)
		{
			config.enabled[i] = config1.enabled[i];
			config.staticIcons[i] = config1.staticIcons[i];
			config.onClickActions[i] = config1.onClickActions[i];
			config.onLongTapActions[i] = config1.onLongTapActions[i];
			config.onDoubleTapActions[i] = config1.onDoubleTapActions[i];
			config.onClickNaActions[i] = config1.onClickNaActions[i];
			config.onLongTapNaActions[i] = config1.onLongTapNaActions[i];
			config.onDoubleTapNaActions[i] = config1.onDoubleTapNaActions[i];
		}
		// The config is saved first, and only then is this button's entry on the screen redrawn
		// from it.
		config.savePrefs(new NullSafePreferences(owner.preferences));
		owner.preferences.updateCustomButtonPreference(owner.screen, config, buttonKey);
		MainActivity.needsMenuRefresh = true;
		ToastMaker.makeText(owner.preferences, R.string.restore_completed, Toast.LENGTH_SHORT).toast.show();
		dialog.cancel();
	}
}
