/*
 * Dialog click listener that cancels its dialog whatever button was pressed, which also fires the
 * dialog's cancel listener.
 */
package app.files;

import android.content.DialogInterface;

public class CancelOnClickListener implements DialogInterface.OnClickListener {
    public CancelOnClickListener() {
        super();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
