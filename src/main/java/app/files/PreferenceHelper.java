/*
 * Static helpers around SharedPreferences: typed getters and setters for the default preferences
 * file, readers over NullSafePreferences that turn any exception into the default, and two bulk
 * copiers. The getters and setters fall back to the default value or write nothing when the
 * context is null or the file cannot be opened. Each copier walks every entry of the source,
 * writes it into the target through one editor and finishes with a single commit. The plain copier
 * skips an inline prefix list and treats a leading '-' as a delete, while the filtered copier
 * drops keys from a caller's set and from isExcludedKey.
 */
package app.files;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ru.lanlaren.acontactnext.myApplication;

import app.model.NullSafePreferences;
import app.model.NullSafeEditor;
import app.model.VersionInfo;

/**
 * Вспомогательный класс для работы с SharedPreferences.
 */
public class PreferenceHelper {

	/**
	 * Прочитать логическое значение из настроек по умолчанию.
	 */
	public static boolean getBoolean(Context context, String key,
			boolean defValue) {
		// A null context yields the default without touching storage; the same guard opens every
		// getter and setter here.
		if (context == null)
			return defValue;

		SharedPreferences prefs;
		// Any failure while opening the default file is absorbed and treated like a missing file,
		// so the caller simply gets defValue.
		try {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		} catch (Exception e) {
		    prefs = null;
        }
        return prefs != null ? prefs.getBoolean(key, defValue) : defValue;
	}

	public static int getInt(Context context, String key, int defValue) {
		if (context == null)
			return defValue;

		SharedPreferences prefs;
		try {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		} catch (Exception e) {
            prefs = null;
        }
        return prefs != null ? prefs.getInt(key, defValue) : defValue;
	}

	public static String getString(Context context, String key, String defValue) {
		if (context == null)
			return defValue;

		SharedPreferences prefs;
		try {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		} catch (Exception e) {
            prefs = null;
        }
        return prefs != null ? prefs.getString(key, defValue) : defValue;
	}

	public static void putBoolean(Context context, String key, boolean value) {
		if (context == null)
			return;

		SharedPreferences prefs;
		try {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		} catch (Exception e) {
            prefs = null;
        }
        // This setter writes through the NullSafeEditor wrapper: the put is skipped when the
        // wrapper holds no editor, and the commit is left to the wrapper.
        NullSafeEditor editor = new NullSafeEditor(prefs);
		if (editor.editor != null)
			editor.editor.putBoolean(key, value);
		editor.commit();
	}

	public static void putInt(Context context, String key, int value) {
		if (context == null)
			return;

		SharedPreferences prefs;
		try {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		} catch (Exception e) {
            prefs = null;
        }
        // With no editor the put and the commit are both skipped, so nothing is written; otherwise
        // commit writes synchronously before returning.
        SharedPreferences.Editor editor = prefs != null ? prefs.edit() : null;
		if (editor != null)
			editor.putInt(key, value);
		if (editor != null)
			editor.commit();
	}

	public static void putLong(Context context, String key, long value) {
		if (context == null)
			return;

		SharedPreferences prefs;
		try {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		} catch (Exception e) {
            prefs = null;
        }
        SharedPreferences.Editor editor = prefs != null ? prefs.edit() : null;
		if (editor != null)
			editor.putLong(key, value);
		if (editor != null)
			editor.commit();
	}

	public static void putString(Context context, String key, String value) {
		if (context == null)
			return;

		SharedPreferences prefs;
		try {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		} catch (Exception e) {
            prefs = null;
        }
        SharedPreferences.Editor editor = prefs != null ? prefs.edit() : null;
		if (editor != null)
			editor.putString(key, value);
		if (editor != null)
			editor.commit();
	}

	/**
	 * Скопировать настройки из одного файла настроек в другой.
	 *
	 * @param prefsFrom
	 *            Исходный файл.
	 * @param prefsTo
	 *            Файл назначения.
	 * @param clearTo
	 *            Очистить ли файл назначения
	 */
	public static void copyPreferences(NullSafePreferences prefsFrom,
			NullSafePreferences prefsTo, boolean clearTo) {
		// All changes collect in this one editor and are written by the single commit at the end,
		// so the target receives the copy as one update.
		NullSafeEditor editor = prefsTo.edit();
		// Стереть целевые настройки
		if (clearTo)
			editor.clear();
		String key;
		Object value;
		String v;
		Set st;
		Integer i;
		Long l;
		Boolean b;
		Float f;
		for (Map.Entry<String, ?> entry : prefsFrom.getAll().entrySet()) {
			key = entry.getKey();
			// The empty-key test must come first because it guards the charAt(0) below; keys under
			// the listed prefixes are never copied.
			if (TextUtils.isEmpty(key)
					|| key.startsWith("ru.lanlaren.acontactnexttrial")
					|| key.startsWith("MainActivityPreview_")
					|| key.startsWith("ActivityPreview_")
					|| key.startsWith("DialogsPreview_"))
			{
				continue;
			}

			// Ключ с префиксом "-" означает удаление настройки
			if (key.charAt(0) == '-') {
				// For example, a source key "-theme" removes "theme" from the target, and "-theme"
				// itself is not copied.
				editor.remove(key.substring(1));
				continue;
			}

			// Values are dispatched by runtime type, and a value of any other type is left out;
			// each put is skipped when the wrapper holds no editor.
			value = entry.getValue();
			if (value instanceof String) {
				v = (String) value;
				if (editor.editor != null)
					editor.editor.putString(key, v);
			} else if (value instanceof Set<?>) {
				st = (Set) value;
				if (editor.editor != null)
					editor.editor.putStringSet(key, st);
			} else if (value instanceof Integer) {
				i = (Integer) value;
				if (editor.editor != null)
					editor.editor.putInt(key, i);
			} else if (value instanceof Long) {
				l = (Long) value;
				if (editor.editor != null)
					editor.editor.putLong(key, l);
			} else if (value instanceof Float) {
				f = (Float) value;
				if (editor.editor != null)
					editor.editor.putFloat(key, f);
			} else if (value instanceof Boolean) {
				b = (Boolean) value;
				if (editor.editor != null)
					editor.editor.putBoolean(key, b);
			}
		}
		editor.commit();
	}

	/**
	 * Скопировать настройки из одного файла настроек в другой, при условии,
	 * что ключ параметра не содержится в массиве ключей.
	 *
	 * @param prefsFrom
	 *            Исходный файл.
	 * @param prefsTo
	 *            Файл назначения.
	 * @param clearTo
	 *            Очистить ли файл назначения
	 * @param excludedKeys
	 *            Список исключаемых ключей.
	 */
	public static void copyPreferencesFiltered(final NullSafePreferences prefsFrom,
                                               final NullSafePreferences prefsTo,
                                               final boolean clearTo,
                                               final HashSet<String> excludedKeys,
                                               final VersionInfo version)
    {
		// As in copyPreferences, every write goes through one editor and is stored by the single
		// commit at the end.
		final NullSafeEditor editor = prefsTo.edit();
		// Стереть целевые настройки
		if (clearTo)
			editor.clear();
		String key;
		Object value;
        // A null or empty exclusion set turns the caller's filter off, but isExcludedKey still
        // applies, because && binds tighter than || in the checks below.
        final boolean useFilter = excludedKeys != null && excludedKeys.size() > 0;
        // version and its brand must be non-null here; the result matters only when the target is
        // not cleared.
        final boolean brandChanged = !version.brand.equals(myApplication.languageName);
		for (Map.Entry<String, ?> entry : prefsFrom.getAll().entrySet()) {
			key = entry.getKey();
			if (TextUtils.isEmpty(key))
				continue;

			// Пропускаются ключи из списка исключений и служебные ключи
			if (clearTo) {
				// When the target is cleared, button-name keys are copied whatever the brand: with
				// brandChanged true, "cba_call_buttonname" is copied here but skipped in the
				// branch below.
				if (useFilter && excludedKeys.contains(key) || isExcludedKey(key))
					continue;
			}
			else {
				// Названия кнопок cba_*_buttonname не переносятся при несовпадении brand
                if (brandChanged && key.startsWith("cba_") && key.endsWith("_buttonname"))
                    continue;

				if (useFilter && excludedKeys.contains(key) || isExcludedKey(key))
					continue;
			}

			// Here the typed puts go through the wrapper's own methods rather than its inner
			// editor, and values of any other type are dropped.
			value = entry.getValue();
			if (value instanceof String)
				editor.putString(key, (String) value);
			else if (value instanceof Set)
				editor.putStringSet(key, (Set) value);
			else if (value instanceof Integer)
				editor.putInt(key, (Integer) value);
			else if (value instanceof Long)
				editor.putLong(key, (Long) value);
			else if (value instanceof Float)
				editor.putFloat(key, (Float) value);
			else if (value instanceof Boolean)
				editor.putBoolean(key, (Boolean) value);
		}
		editor.commit();
	}

    public static String getPrefsFilePath(android.content.Context context, String filePrefs) {
        // An empty name selects the default preferences file: "" gives
        // dataDir/shared_prefs/<package>_preferences.xml, while "mnp.xml" gives
        // dataDir/shared_prefs/mnp.xml. filePrefs must be non-null.
        return context.getApplicationInfo().dataDir + "/shared_prefs/" + (filePrefs.length() == 0 ? context.getPackageName() + "_preferences.xml" : filePrefs);
    }

    public static boolean getBooleanFrom(NullSafePreferences np, String key, boolean defValue) {
        // np is dereferenced inside the try, so a null np, a missing file or a stored value of
        // another type (getBoolean then throws ClassCastException) all yield defValue.
        try {
            if (np.prefs != null)
                return np.prefs.getBoolean(key, defValue);
        } catch (Exception e) {
        }
        return defValue;
    }

    public static int getIntFrom(NullSafePreferences np, String key, int defValue) {
        try {
            if (np.prefs != null)
                return np.prefs.getInt(key, defValue);
        } catch (Exception e) {
        }
        return defValue;
    }

    /**
     * Прочитать целое число, сохранённое в настройках строкой.
     */
    public static int getIntFromString(NullSafePreferences np, String key, int defValue) {
        try {
            // The default also goes through the string path: for defValue 5 a missing key returns
            // "5", which parses back to 5. A stored "12" gives 12, and "abc" fails to parse and
            // falls back to defValue.
            final String defval = String.valueOf(defValue);
            return Integer.parseInt(np.prefs != null ? np.prefs.getString(key, defval) : defval);
        } catch (Exception e) {
        }
        return defValue;
    }

    public static boolean isExcludedKey(String key) {
        // Prefix rules for keys that no filtered copy should carry over; matching is
        // case-sensitive and the key must be non-null.
        if (key.startsWith("lastselecteddir")) return true;
        if (key.startsWith("ru.lanlaren.acontactnexttrial")
                || key.startsWith("MainActivityPreview_")
                || key.startsWith("ActivityPreview_")
                || key.startsWith("DialogsPreview_")
        ) return true;
        // Under sim_slot_ only the listed suffixes are excluded: "sim_slot_1_color" is dropped,
        // but "sim_slot_1_enabled" is kept.
        if (key.startsWith("sim_slot_")) {
            if (key.endsWith("_color")) return true;
            if (key.endsWith("_name")) return true;
            if (key.endsWith("_iccid")) return true;
            if (key.endsWith("_subid")) return true;
            if (key.endsWith("_pahid")) return true;
        }
        // Any key under these prefixes is excluded, whatever follows the prefix.
        if (key.startsWith("speed_dial_btn_")
                || key.startsWith("e_port_")
                || key.startsWith("f_port_")
                || key.startsWith("g_port_")
                || key.startsWith("item_notification_")
                || key.startsWith("j_port_")
                || key.startsWith("o_land_")
                || key.startsWith("o_port_")
                || key.startsWith("p_port_")
                || key.startsWith("q_land_")
                || key.startsWith("q_port_")
                || key.startsWith("w_land_")
                || key.startsWith("w_port_")
                ) return true;
        return false;
    }

    public static int getIntFromPrefs(SharedPreferences prefs, String key, int defValue) {
        try {
            final String defval = String.valueOf(defValue);
            // Works like getIntFromString but on a raw SharedPreferences; a null prefs throws
            // inside the try and also yields defValue.
            return Integer.parseInt(prefs.getString(key, defval));
        } catch (Exception e) {
        }
        return defValue;
    }
}
