/*
 * Handles a dialog button that turns off the second autostart-optimization notification setting.
 * It saves false under its preference key and in the static flag of MainActivity, then cancels the
 * dialog.
 */
package app.settings;

import android.content.DialogInterface;

import ru.lanlaren.acontactnext.MainActivity;

public class EmuiAutostartListener implements DialogInterface.OnClickListener {

	public final MainActivity activity;

	public EmuiAutostartListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.putBooleanPreference("emui810_autostart_optimization_notifications", false);
		MainActivity.emui810AutostartOptimizationNotifications = false;
		dialog.cancel();
	}

}
