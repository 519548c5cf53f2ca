/*
 * Dialog button handler that cancels the dialog whichever button is pressed; the MainActivity
 * argument is not kept.
 */
package app.settings;

import android.content.DialogInterface;

import ru.lanlaren.acontactnext.MainActivity;

public class CancelDialogListener3 implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    public CancelDialogListener3(MainActivity activity) {}
}
