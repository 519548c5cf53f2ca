package settings;

import android.preference.PreferenceManager;

import app.settings.ContactUtils;
import ru.lanlaren.acontactnext.myApplication;

/** Application-wide settings: the data directory and on/off options stored in the default preferences. */
public class AppSettings {
    public static String getDataDirectory() {
        return ContactUtils.getDataDir();
    }

    public static boolean isEnabled(String key) {
        return PreferenceManager.getDefaultSharedPreferences(myApplication.appContext).getBoolean(key, false);
    }
}
