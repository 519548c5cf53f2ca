package compat;

import android.os.Build;

/**
 * Android-version and platform-method checks.
 */
public final class ApiLevelCheck {

    /** Status and navigation bar colours can be set from Android 5. */
    public static boolean supportsBarColors() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean supportsSystemBarColors() {
        return supportsBarColors();
    }

    /** Whether the platform class has the public method with these parameter types. */
    public static boolean hasMethod(String className, String methodName, Class<?>... parameterTypes) {
        try {
            Class.forName(className).getMethod(methodName, parameterTypes);
            return true;
        } catch (ClassNotFoundException | NoSuchMethodException | SecurityException e) {
            return false;
        }
    }
}
