/*
 * Picker callback, which passes 2 to its base class, that applies the picked uri as a theme file
 * through the preferences screen and restarts.
 */
package app.settings;

import android.net.Uri;

import app.picker.PickerCallback;
import ru.lanlaren.acontactnext.Preferences;

public class PreferencesCallback extends PickerCallback {

    public final Preferences preferences;

    public PreferencesCallback(Preferences preferences) {
        super(2);
        this.preferences = preferences;
    }

    @Override
    public void onUriPicked(Uri uri) {
        this.preferences.applyThemeFileAndRestart(uri);
    }
}
