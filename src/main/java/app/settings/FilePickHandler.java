/*
 * Takes a path picked in the file chooser and, only if a file exists there, passes its file Uri to
 * applyThemeFileAndRestart on the preferences screen. Paths that do not exist are silently
 * ignored.
 */
package app.settings;

import android.net.Uri;

import java.io.File;

import app.ui.FileChooserDialog;
import ru.lanlaren.acontactnext.Preferences;

public class FilePickHandler implements FileChooserDialog.FileSelectListener {
    public final Preferences preferences;

    public FilePickHandler(Preferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void onFileSelected(String str) {
        File file = new File(str);
        if (file.exists()) {
            this.preferences.applyThemeFileAndRestart(Uri.fromFile(file));
        }
    }
}
