/*
 * Negative button of the battery-optimisation dialog. It turns off that notification in the stored
 * preference and in the static MainActivity flag, then cancels the dialog.
 */
package app.settings;

import android.content.DialogInterface;

import ru.lanlaren.acontactnext.MainActivity;

public class BatteryNegativeListener implements DialogInterface.OnClickListener {
	public final MainActivity activity;
	
	public BatteryNegativeListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Both values are set, so the running app and the saved setting agree.
		activity.putBooleanPreference("battery_optimisation_notifications", false);
		MainActivity.batteryOptimisationNotifications = false;
		dialog.cancel();
	}
}
