/*
 * Cancel handler that, whenever the dialog is cancelled, calls showMiuiNotificationPrompt on the
 * main activity, so that prompt follows the dialog.
 */
package app.settings;

import android.content.DialogInterface;

import ru.lanlaren.acontactnext.MainActivity;

public class MainActivityCancelListener implements DialogInterface.OnCancelListener {
    public final MainActivity activity;

    public void onCancel(DialogInterface paramDialogInterface) {
        activity.showMiuiNotificationPrompt();
    }

    public MainActivityCancelListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
