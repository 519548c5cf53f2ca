/*
 * Cancels the dialog on click; the deletion confirmation uses it for its negative button.
 */
package app.settings;

import android.content.DialogInterface;

import ru.lanlaren.acontactnext.Preferences;

public class CancelListener implements DialogInterface.OnClickListener {
    public CancelListener(Preferences preferences) {
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }
}
