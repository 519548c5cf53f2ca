/*
 * Cancel listener that runs the held activity's openDefaultAction whenever the dialog is
 * cancelled; a plain dismiss does not trigger it.
 */
package app.settings;

import android.content.DialogInterface;

import ru.lanlaren.acontactnext.MainActivity;

public class RecordingListener implements DialogInterface.OnCancelListener {
    public final MainActivity activity;

    public RecordingListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.activity.openDefaultAction();
    }
}
