/*
 * Handles confirmation of deleting call log entries. Once the permission helper calls back, the
 * entries are removed from the records store and from the call log provider. Then the contact
 * selection is cleared, the count and list are refreshed, a completion toast is shown, and
 * navigators are restored when finishAfter is set.
 */
package ru.lanlaren.acontactnext;

import android.Manifest;
import android.content.DialogInterface;
import android.provider.CallLog;
import android.widget.Toast;

import toast.ToastMaker;

import ru.lanlaren.acontactnextdonateedition.R;

public class DeleteCallLogListener
    implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    /**
     * Comma-separated call ids inserted verbatim into an SQL IN clause; for example, "3,7"
     * produces "_id IN (3,7)".
     */
    public final String callIds;
    public final boolean finishAfter;

    public DeleteCallLogListener(
            MainActivity activity,
            String callIds,
            boolean finishAfter) {
        this.activity = activity;
        this.callIds = callIds;
        this.finishAfter = finishAfter;
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        String [] perms = new String[] { Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG };
        // Deletion runs once the call log permissions are granted
        com.nabinbhandari.android.permissions.AppPermissions.runWithPermissions(activity, perms, null, null, new androidx.activity.result.PermissionCallback(1) {
            public void onGranted() {
                // Runs before the provider delete, so both stores drop the same ids.
                activity.dbService.callDatabase.deleteCallLogs(callIds);
                String query = CallLog.Calls._ID + " IN (" + callIds + ")";

                activity.getContentResolver().delete(CallLog.Calls.CONTENT_URI, query, null);
                activity.contactAdapter.selectedIds.clear();
                activity.updateContactCount();
                activity.refreshContacts2();
                ToastMaker.makeText(activity, R.string.operation_completed, Toast.LENGTH_SHORT).toast.show();
                if (finishAfter) {
                    activity.restoreNavigators();
                }
            }
        });
    }




}
