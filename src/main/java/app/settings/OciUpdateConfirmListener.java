/*
 * Handles a dialog button that cancels the finished notification from OciNotifications. It clears
 * the full-update request, marks full updates enabled, drops the activity's reference to its
 * active dialog, and then refreshes the contacts.
 */
package app.settings;

import android.content.DialogInterface;

import app.files.PreferenceHelper;
import app.fenvivex.OciNotifications;
import ru.lanlaren.acontactnext.MainActivity;

public class OciUpdateConfirmListener implements DialogInterface.OnClickListener {

	public final MainActivity activity;

	public OciUpdateConfirmListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		OciNotifications.cancelFinishedNotification(activity);
		PreferenceHelper.putBoolean(activity, "oci_full_update_db_request", false);
		PreferenceHelper.putBoolean(activity, "oci_full_update_db_enabled", true);
		activity.activeDialog = null;
		activity.refreshContacts();
	}

}
