package com.nabinbhandari.android.permissions;

import android.content.Context;
import android.provider.Settings;

// Whether the app may draw its floating window over other apps
public class PermissionChecks {
    public static boolean isGranted(Context context) {
        return Settings.canDrawOverlays(context);
    }
}
