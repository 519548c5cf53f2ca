/*
 * Handles a dialog button that declines the database update. It stores false for both the update
 * setting and its pending request flag, then cancels the dialog.
 */
package app.settings;

import android.content.DialogInterface;

import ru.lanlaren.acontactnext.MainActivity;

public class OciCancelListener implements DialogInterface.OnClickListener {

	public final MainActivity activity;

	public OciCancelListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.putBooleanPreference("oci_update_db", false);
		activity.putBooleanPreference("oci_update_db_request", false);
		dialog.cancel();
	}

}
