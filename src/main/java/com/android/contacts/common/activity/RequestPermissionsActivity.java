/*
 * Requests contact, call log and calendar access, but treats only contacts and call log as
 * required. When the result arrives, it restarts the previous activity if every required
 * permission was granted, starting it for a result when startForResult is set. Otherwise it shows
 * a toast and finishes. A calendar refusal on its own does not block.
 */
package com.android.contacts.common.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import d2.BasePermissionActivity;

import java.util.Arrays;

import ru.lanlaren.acontactnextdonateedition.R;

public class RequestPermissionsActivity extends BasePermissionActivity {

    public static final String[] contactPermissions = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALL_LOG
    };

    public static boolean requestContactsAndCallLog(Activity origin) {
        return BasePermissionActivity.startPermissionActivity(origin, contactPermissions, false, RequestPermissionsActivity.class, null);
    }

    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CALENDAR};
    }

    /**
     * Subclasses override this to change which refusals count as failure.
     */
    public String[] getRequiredPermissions() {
        return contactPermissions;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean requiredPermissionsGranted = true;
        // The do/while(false) only gives break a block to leave early. A missing or empty result
        // counts as refused.
        do { // to "break"
            if (permissions == null || permissions.length <= 0) {
                requiredPermissionsGranted = false;
                break;
            }
            for (int i = 0; i < permissions.length; i++) {
                // Only refusals are checked against the required list. For example, READ_CALENDAR
                // refused with the other two granted still leaves requiredPermissionsGranted true.
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    String permission = permissions[i];
                    if (Arrays.asList(getRequiredPermissions()).contains(permission)) {
                        // one of the required permissions wasn't granted
                        requiredPermissionsGranted = false;
                        break;
                    }
                }
            }

        } while (false);

        if (requiredPermissionsGranted) {
            previousActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            if (startForResult) {
                startActivityForResult(previousActivityIntent, 0);
            } else {
                startActivity(previousActivityIntent);
            }
            finish();
            // Turns off the closing animation after handing back to the previous activity.
            overridePendingTransition(0, 0);
        } else {
            Toast.makeText(this, R.string.missing_required_permission, Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
