package com.nabinbhandari.android.permissions;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telecom.TelecomManager;

/**
 * The app's permission checks.
 * canReadCallLog: the call log may be read; canWriteCallLog: it may be written; canEndCalls: calls may be ended;
 * hasServicePermissions: the permissions the service needs (contacts, call log, phone state) are all granted,
 * remembered in servicePermissionsGranted until servicePermissionsChecked is cleared; notificationsEnabled: notifications may be shown;
 * getDefaultDialerPackage: the default dialer's package; isDefaultDialer: the app is the default dialer; checkPermission: a permission is granted (asked for when
 * ask is set); canDrawOverlays: the app may draw over other apps, requestOverlayPermission asks for that, requestNotificationPolicyAccess asks for
 * notification policy access. ownInCallUiUnavailable is set when the own in-call screen can't be used (isMiui: on MIUI).
 * runWithPermissions(...) runs the callback once the permissions asked for are granted, asking for them first
 * (the answer arrives through onRequestPermissionsResult).
 */
public class AppPermissions {
    public static boolean ownInCallUiUnavailable = false;
    public static boolean servicePermissionsGranted = false;
    public static boolean servicePermissionsChecked = false;

    static boolean granted(Context context, String permission) {
        return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean canReadCallLog(Context context) {
        return granted(context, Manifest.permission.READ_CALL_LOG);
    }

    public static boolean canWriteCallLog(Context context) {
        return granted(context, Manifest.permission.WRITE_CALL_LOG);
    }

    public static boolean canEndCalls(Context context) {
        if (Build.VERSION.SDK_INT >= 28) {
            return granted(context, Manifest.permission.ANSWER_PHONE_CALLS);
        }
        return granted(context, Manifest.permission.CALL_PHONE);
    }

    public static boolean hasServicePermissions(Context context, boolean recheck) {
        if (recheck || !servicePermissionsChecked) {
            servicePermissionsGranted = granted(context, Manifest.permission.READ_CONTACTS) && canReadCallLog(context)
                    && granted(context, Manifest.permission.READ_PHONE_STATE);
            servicePermissionsChecked = true;
        }
        return servicePermissionsGranted;
    }

    public static boolean notificationsEnabled(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return nm != null && nm.areNotificationsEnabled();
    }

    public static boolean canDrawOverlays(Context context) {
        return android.provider.Settings.canDrawOverlays(context);
    }

    public static void requestOverlayPermission(Context context) {
        try {
            context.startActivity(new android.content.Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    android.net.Uri.parse("package:" + context.getPackageName())));
        } catch (Exception e) {
        }
    }

    public static void requestNotificationPolicyAccess(Context context) {
        try {
            context.startActivity(new android.content.Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
        } catch (Exception e) {
        }
    }

    static androidx.activity.result.PermissionCallback pendingCallback;
    static String[] pendingPermissions;

    public static void runWithPermissions(android.app.Activity activity, String[] permissions, String rationale, Object options,
                         androidx.activity.result.PermissionCallback callback) {
        boolean all = true;
        for (String permission : permissions) {
            all &= granted(activity, permission);
        }
        if (all) {
            callback.onGranted();
            return;
        }
        pendingCallback = callback;
        pendingPermissions = permissions;
        activity.requestPermissions(permissions, callback.kind);
    }

    /** The answer to runWithPermissions(...)'s request: runs the waiting callback when all its permissions are granted. */
    public static void onRequestPermissionsResult(Context context, int requestCode) {
        androidx.activity.result.PermissionCallback callback = pendingCallback;
        if (callback == null || callback.kind != requestCode) return;
        pendingCallback = null;
        for (String permission : pendingPermissions) {
            if (!granted(context, permission)) return;
        }
        callback.onGranted();
    }

    public static boolean isMiui(Context context) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            String miui = (String) properties.getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
            return !android.text.TextUtils.isEmpty(miui);
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether the permission is granted; when not and ask is set, asks for it. */
    public static boolean checkPermission(android.app.Activity activity, String permission, boolean ask) {
        boolean has = granted(activity, permission);
        if (!has && ask) activity.requestPermissions(new String[]{permission}, 0);
        return has;
    }

    /** Whether the app is the default dialer (so it may place emergency calls itself). */
    public static boolean isDefaultDialer(android.app.Activity activity) {
        return activity.getPackageName().equals(getDefaultDialerPackage((TelecomManager) activity.getSystemService(Context.TELECOM_SERVICE)));
    }

    public static String getDefaultDialerPackage(TelecomManager telecomManager) {
        return telecomManager != null ? telecomManager.getDefaultDialerPackage() : null;
    }
}
