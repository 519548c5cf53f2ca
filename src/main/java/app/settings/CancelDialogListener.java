/*
 * Dialog button handler that only cancels the dialog; the activity passed in is not kept.
 */
package app.settings;

import android.content.DialogInterface;

import ru.lanlaren.acontactnext.MainActivity;

public class CancelDialogListener implements DialogInterface.OnClickListener {
    public CancelDialogListener(MainActivity activity) {
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
