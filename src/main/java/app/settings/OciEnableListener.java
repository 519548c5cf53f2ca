/*
 * Handles a dialog button that accepts the database update. It turns the update setting on, clears
 * the request flag, clears the full-update request, marks full updates enabled, and then starts
 * the update service through the DatabaseUpdater instance.
 */
package app.settings;

import android.content.DialogInterface;

import app.callerid.update.DatabaseUpdater;
import app.files.PreferenceHelper;
import ru.lanlaren.acontactnext.MainActivity;

public class OciEnableListener implements DialogInterface.OnClickListener {

	public final MainActivity activity;

	public OciEnableListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.putBooleanPreference("oci_update_db", true);
		activity.putBooleanPreference("oci_update_db_request", false);
		PreferenceHelper.putBoolean(activity, "oci_full_update_db_request", false);
		PreferenceHelper.putBoolean(activity, "oci_full_update_db_enabled", true);
		DatabaseUpdater.getInstance(activity).startUpdateService(false);
	}

}
