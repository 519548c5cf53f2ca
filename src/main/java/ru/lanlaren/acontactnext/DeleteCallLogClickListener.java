/*
 * Handles a dialog button by requesting call-log read and write permissions and, once granted,
 * deleting through DeleteCallLogPermissionCallback; the button index is not checked.
 */
package ru.lanlaren.acontactnext;

import android.content.DialogInterface;

import com.nabinbhandari.android.permissions.AppPermissions;

public class DeleteCallLogClickListener implements DialogInterface.OnClickListener {
    final MainActivity mainActivity;
    final String number;

    public DeleteCallLogClickListener(MainActivity mainActivity, String number) {
        this.mainActivity=mainActivity;
        this.number=number;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppPermissions.runWithPermissions(mainActivity, new String[]{"android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG"}, null, null, new DeleteCallLogPermissionCallback(this));
    }
}
