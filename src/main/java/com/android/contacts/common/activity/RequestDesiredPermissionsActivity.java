/*
 * Asks for calendar read access and records permissions the user has refused for good. The static
 * activity, preferenceKey and deniedPermanently must be set before the result arrives. New entries
 * are saved to default shared preferences under that key. The previous activity is then restarted
 * without animation, whether or not access was granted.
 */
package com.android.contacts.common.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import d2.BasePermissionActivity;

import java.util.HashSet;

public class RequestDesiredPermissionsActivity extends BasePermissionActivity {

    public static final String[] calendarPermissions = new String[]{
            Manifest.permission.READ_CALENDAR
    };
    public static Activity activity;
    public static String preferenceKey;
    public static HashSet<String> deniedPermanently;

    @Override
    public String[] getPermissions() {
        return calendarPermissions;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean shouldUpdatePreference = false;

        for (int i = 0, count = permissions.length; i < count; i++) {
            String permission = permissions[i];
            boolean denied = grantResults[i] == PackageManager.PERMISSION_DENIED;
            // A refusal counts as permanent when no rationale is offered any more. Each such
            // permission is added once and marks the set for saving.
            if (denied && !activity.shouldShowRequestPermissionRationale(permission) && !deniedPermanently.contains(permission)) {
                deniedPermanently.add(permission);
                shouldUpdatePreference = true;
            }
        }
        if (shouldUpdatePreference) {
            SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            e.putStringSet(preferenceKey, deniedPermanently);
            // commit writes synchronously, so the set is stored before the previous activity
            // restarts.
            e.commit();
        }
        // Transitions are turned off on both the start and the finish, so the hand-back shows no
        // animation.
        previousActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(previousActivityIntent);
        overridePendingTransition(0, 0);
        finish();
        overridePendingTransition(0, 0);
    }
}
