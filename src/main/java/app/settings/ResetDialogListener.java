/*
 * Click handler that closes the dialog first and then asks the activity to show its restart
 * dialog, passing null.
 */
package app.settings;

import android.content.DialogInterface;

import ru.lanlaren.acontactnext.MainActivity;

public class ResetDialogListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    
    public ResetDialogListener (MainActivity a) {
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.showRestartDialog(null);
    }
}
