/*
 * Requests what a vCard import needs: contacts plus external storage below API level 30, and
 * contacts alone from 30 on.
 */
package com.android.contacts.common.activity;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import d2.BasePermissionActivity;

public class RequestImportVCardPermissionsActivity extends RequestPermissionsActivity {

    public static final String[] legacyVCardPermissions = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    public static final String[] vCardPermissions = new String[]{
            Manifest.permission.READ_CONTACTS
    };

    /**
     * Passes the version-specific list to startPermissionActivity and returns that call's result.
     */
    public static boolean askForPermissions(Activity activity, boolean showBecauseDenied) {
        return BasePermissionActivity.startPermissionActivity(activity,
                (Build.VERSION.SDK_INT < 30) ? legacyVCardPermissions : vCardPermissions,
                showBecauseDenied, RequestImportVCardPermissionsActivity.class, null);
    }

    @Override
    public String[] getPermissions() {
        return (Build.VERSION.SDK_INT < 30) ? legacyVCardPermissions : vCardPermissions;
    }

    /**
     * Every requested permission is required here. The inherited result handler therefore toasts
     * and finishes if any one is refused.
     */
    @Override
    public String[] getRequiredPermissions() {
        return getPermissions();
    }
}
