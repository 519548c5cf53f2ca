/*
 * Click handler that cancels its dialog whichever button id is passed, and does nothing else.
 */
package app.settings;

import android.content.DialogInterface;

import ru.lanlaren.acontactnext.MainActivity;

public class CloseDialogListener implements DialogInterface.OnClickListener {

    public CloseDialogListener (MainActivity a) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
