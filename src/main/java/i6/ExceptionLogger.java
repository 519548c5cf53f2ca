package i6;

/**
 * Logs an exception with a message prefix.
 */
public final class ExceptionLogger {

    private ExceptionLogger() {
    }

    public static void log(Throwable e, StringBuilder message, char level, boolean withStack, String tag) {
        String text = ExceptionMessages.format(e, message);
        Log.log(level, false, tag, withStack ? text + "\n" + android.util.Log.getStackTraceString(e) : text);
    }
}
