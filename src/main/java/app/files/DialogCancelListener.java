/*
 * Cancel handler that forwards a dialog cancel either to the wrapped click listener, called with a
 * null dialog and button 0, or, when none was given, to the shared pending callback in
 * ServicesDialogs.
 */
package app.files;

import android.content.Context;
import android.content.DialogInterface;

public class DialogCancelListener implements DialogInterface.OnCancelListener {

    public final DialogInterface.OnClickListener listener;

    public DialogCancelListener(DialogInterface.OnClickListener listener, Context context) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        DialogInterface.OnClickListener listener = this.listener;
        if (listener == null)
            ServicesDialogs.runPendingCallback();
        else
            listener.onClick(null, 0);
    }
}
