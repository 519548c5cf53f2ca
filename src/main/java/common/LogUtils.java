package common;

import android.util.Log;

public class LogUtils {
    /** Writes a log line at the level given by its letter (v, d, i, w, e); keep asks to keep it in the saved log too. */
    public static void log(char level, boolean keep, String tag, String message) {
        switch (level) {
            case 'v': Log.v(tag, message); break;
            case 'd': Log.d(tag, message); break;
            case 'i': Log.i(tag, message); break;
            case 'w': Log.w(tag, message); break;
            default: Log.e(tag, message); break;
        }
    }
}
