package i6;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logging of the background services: to the system log, and for the debug switches to a text file
 * (in the app's external files folder when a context is given, else in the external storage root).
 */
public final class Log {

    private Log() {
    }

    /** Logs msg at the given level ('e', 'w', 'i', 'd', 'v'); debugOnly entries need debug logging on. */
    public static void log(char level, boolean debugOnly, String tag, String msg) {
        if (debugOnly && !android.util.Log.isLoggable(tag, android.util.Log.DEBUG)) {
            return;
        }
        android.util.Log.println(priority(level), tag, msg == null ? "null" : msg);
    }

    public static void logDetailed(char level, boolean debugOnly, boolean withStack, String tag, String msg) {
        log(level, debugOnly, tag, withStack ? msg + "\n" + android.util.Log.getStackTraceString(new Throwable()) : msg);
    }

    public static void logException(String tag, Exception e) {
        android.util.Log.e(tag, String.valueOf(e), e);
    }

    /** Replaces the file's text. */
    public static void writeToFile(String fileName, String text) {
        write(new File(Environment.getExternalStorageDirectory(), fileName), text, false);
    }

    /** Adds a line to the file, with the time in front when timestamp is set. */
    public static void appendToFile(String fileName, Context context, String text, boolean timestamp) {
        File dir = context != null ? context.getExternalFilesDir(null) : Environment.getExternalStorageDirectory();
        String line = timestamp
                ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + text
                : text;
        write(new File(dir, fileName), line, true);
    }

    private static void write(File file, String text, boolean append) {
        try (FileWriter writer = new FileWriter(file, append)) {
            writer.write(text);
            writer.write('\n');
        } catch (IOException e) {
            android.util.Log.w("AGC_Log", "Can't write " + file + ": " + e);
        }
    }

    private static int priority(char level) {
        switch (level) {
            case 'e': return android.util.Log.ERROR;
            case 'w': return android.util.Log.WARN;
            case 'i': return android.util.Log.INFO;
            case 'd': return android.util.Log.DEBUG;
            default: return android.util.Log.VERBOSE;
        }
    }
}
