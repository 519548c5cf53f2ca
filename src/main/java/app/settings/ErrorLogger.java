package app.settings;

import android.util.Log;

/**
 * Logs a caught exception: the message built so far, then the exception's, at the level given
 * ('e', 'w', 'i', 'd', 'v'); when stackTrace is set the trace goes to the log too.
 */
public final class ErrorLogger {

    public static void log(Throwable e, StringBuilder message, char level, boolean stackTrace, String tag) {
        String text = message.append(e == null ? "" : String.valueOf(e.getMessage())).toString();
        switch (level) {
            case 'w': Log.w(tag, text); break;
            case 'i': Log.i(tag, text); break;
            case 'd': Log.d(tag, text); break;
            case 'v': Log.v(tag, text); break;
            default: Log.e(tag, text); break;
        }
        if (stackTrace && e != null) {
            Log.e(tag, Log.getStackTraceString(e));
        }
    }

    public static void log(Throwable e, StringBuilder message, String tag) {
        log(e, message, 'e', false, tag);
    }

    public static void logByLevel(Throwable e, StringBuilder message, char level, boolean stackTrace, String tag) {
        log(e, message, level, stackTrace, tag);
    }

    public static void logError(Throwable e, StringBuilder message, char level, boolean stackTrace, String tag) {
        log(e, message, level, stackTrace, tag);
    }

    public static void logException(Throwable e, StringBuilder message, char level, boolean stackTrace, String tag) {
        log(e, message, level, stackTrace, tag);
    }
}
