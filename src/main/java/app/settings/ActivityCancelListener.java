/*
 * Dialog button handler that cancels the dialog it was clicked in; the ActivityCalllogDetails
 * argument is not stored.
 */
package app.settings;

import android.content.DialogInterface;

import ru.lanlaren.acontactnext.ActivityCalllogDetails;

public class ActivityCancelListener implements DialogInterface.OnClickListener {

    public ActivityCancelListener(ActivityCalllogDetails activityCalllogDetails) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
