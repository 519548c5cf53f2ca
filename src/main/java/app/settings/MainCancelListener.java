/*
 * Forwards the cancel of whatever dialog this listener is attached to onto the activity's
 * onDialogCancelled.
 */
package app.settings;

import android.content.DialogInterface;

import ru.lanlaren.acontactnext.MainActivity;

public class MainCancelListener implements DialogInterface.OnCancelListener {

    public final MainActivity activity;

    public MainCancelListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.onDialogCancelled();
    }
}
