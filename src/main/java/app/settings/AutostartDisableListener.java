/*
 * Handles a dialog button that turns off the autostart-optimization notifications, both the stored
 * preference and the static flag in MainActivity. It then calls ContactUtils.openAppSettings for
 * the activity and cancels the dialog.
 */
package app.settings;

import android.content.DialogInterface;

import ru.lanlaren.acontactnext.MainActivity;

public class AutostartDisableListener implements DialogInterface.OnClickListener {

	public final MainActivity activity;

	public AutostartDisableListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.putBooleanPreference("miui10plus_autostart_optimization_notifications", false);
		MainActivity.miui10plusAutostartOptimizationNotifications = false;
		ContactUtils.openAppSettings(activity, true);
		dialog.cancel();
	}

}
