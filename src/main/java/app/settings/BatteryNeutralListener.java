/*
 * Neutral button of the battery dialog. It only cancels the dialog and leaves the notification
 * setting unchanged; the activity passed in is not kept.
 */
package app.settings;

import android.content.DialogInterface;

import ru.lanlaren.acontactnext.MainActivity;

public class BatteryNeutralListener implements DialogInterface.OnClickListener {

	public BatteryNeutralListener(MainActivity activity) {
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
