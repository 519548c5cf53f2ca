package ru.lanlaren.acontactnext.incallui;

/**
 * Logging for the in-call screen: the tag is the caller's class name, messages go to the system log.
 */
public class Log {

    public static final String TAG = "AGC_InCall";
    public static final boolean DEBUG = android.util.Log.isLoggable(TAG, android.util.Log.DEBUG);
    public static final boolean VERBOSE = android.util.Log.isLoggable(TAG, android.util.Log.VERBOSE);

    public static void d(String tag, String msg) {
        if (DEBUG) android.util.Log.d(TAG, delimit(tag) + msg);
    }

    public static void d(Object obj, String msg) {
        if (DEBUG) android.util.Log.d(TAG, getPrefix(obj) + msg);
    }

    public static void d(Object obj, String str1, Object str2) {
        if (DEBUG) android.util.Log.d(TAG, getPrefix(obj) + str1 + str2);
    }

    public static void v(Object obj, String msg) {
        if (VERBOSE) android.util.Log.v(TAG, getPrefix(obj) + msg);
    }

    public static void v(Object obj, String str1, Object str2) {
        if (VERBOSE) android.util.Log.v(TAG, getPrefix(obj) + str1 + str2);
    }

    public static void e(String tag, String msg, Exception e) {
        android.util.Log.e(TAG, delimit(tag) + msg, e);
    }

    public static void e(Object obj, String msg, Exception e) {
        android.util.Log.e(TAG, getPrefix(obj) + msg, e);
    }

    public static void e(Object obj, String msg) {
        android.util.Log.e(TAG, getPrefix(obj) + msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(TAG, delimit(tag) + msg);
    }

    public static void i(Object obj, String msg) {
        android.util.Log.i(TAG, getPrefix(obj) + msg);
    }

    public static void w(Object obj, String msg) {
        android.util.Log.w(TAG, getPrefix(obj) + msg);
    }

    public static void wtf(Object obj, String msg) {
        android.util.Log.wtf(TAG, getPrefix(obj) + msg);
    }

    private static String getPrefix(Object obj) {
        return (obj == null ? "" : (obj.getClass().getSimpleName() + " - "));
    }

    private static String delimit(String tag) {
        return tag + " - ";
    }
}
