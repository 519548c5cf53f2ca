package compat;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Android-version checks around storage: before Android 10 the app works on shared storage
 * with its own file chooser; from Android 10 on through the system document picker.
 */
public final class ApiCheck {

    /** Shared (legacy) external storage: before Android 10. */
    public static boolean usesSharedStorage() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    public static boolean useBuiltInFileChooser() {
        return usesSharedStorage();
    }

    public static boolean isSupported() {
        return usesSharedStorage();
    }

    public static boolean isAvailable() {
        return usesSharedStorage();
    }

    public static boolean isLegacyStorage() {
        return usesSharedStorage();
    }

    public static boolean isActive() {
        return usesSharedStorage();
    }

    public static boolean supportsDocumentPicker() {
        return usesSharedStorage();
    }

    public static boolean isStorageAccessFrameworkAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** Scoped storage is enforced from Android 11. */
    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static boolean needsRuntimePermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** Whether the storage permission is granted (read only, or read and write). */
    public static boolean hasStoragePermission(Context context, boolean readOnly) {
        if (!needsRuntimePermissions()) {
            return true;
        }
        String permission = readOnly ? Manifest.permission.READ_EXTERNAL_STORAGE : Manifest.permission.WRITE_EXTERNAL_STORAGE;
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkStoragePermission(Context context, boolean readOnly) {
        return hasStoragePermission(context, readOnly);
    }

    public static boolean check(Context context, boolean readOnly) {
        return hasStoragePermission(context, readOnly);
    }
}
