/*
 * Cancel handler that, whenever its dialog is cancelled, asks the activity to show its system
 * optimization dialogs.
 */
package app.settings;

import android.content.DialogInterface;

import ru.lanlaren.acontactnext.MainActivity;

public class CancelDialogListener2 implements DialogInterface.OnCancelListener {
    
    public final MainActivity activity;

    public CancelDialogListener2(MainActivity a) {
        activity = a;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.showSystemOptimizationDialogs();
    }
}
