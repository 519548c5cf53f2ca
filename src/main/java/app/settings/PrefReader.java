package app.settings;

import android.content.SharedPreferences;

/**
 * Reads an int setting that a list preference keeps as text (or that was saved as an int);
 * the given value stays when the key is missing or its text is no number.
 */
public class PrefReader {
    public static int readChoice(int value, SharedPreferences prefs, String key) {
        if (prefs == null || !prefs.contains(key)) {
            return value;
        }
        try {
            String text = prefs.getString(key, null);
            return text == null ? value : Integer.parseInt(text.trim());
        } catch (ClassCastException e) {
            return prefs.getInt(key, value);
        } catch (NumberFormatException e) {
            return value;
        }
    }

    public static int read(int value, SharedPreferences prefs, String key) {
        return readChoice(value, prefs, key);
    }

    public static int readInt(int value, SharedPreferences prefs, String key) {
        return readChoice(value, prefs, key);
    }

    public static int readIntPref(int value, SharedPreferences prefs, String key) {
        return readChoice(value, prefs, key);
    }
}
