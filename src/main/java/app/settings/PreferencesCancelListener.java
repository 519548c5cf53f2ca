/*
 * Cancels its dialog on click; the preferences screen passed in is not stored.
 */
package app.settings;

import android.content.DialogInterface;

import ru.lanlaren.acontactnext.Preferences;

public class PreferencesCancelListener implements DialogInterface.OnClickListener {
    public PreferencesCancelListener(Preferences preferences2) {
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
