/*
 * When the dialog it is attached to is cancelled, sets the activity's activeDialog to null so the
 * activity no longer refers to that dialog.
 */
package app.settings;

import android.content.DialogInterface;

import ru.lanlaren.acontactnext.MainActivity;

public class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final MainActivity activity;

    public DialogCancelListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface arg0) {
        activity.activeDialog = null;
    }
}
