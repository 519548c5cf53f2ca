package app.settings;

import android.content.DialogInterface;

import ru.lanlaren.acontactnext.MainActivity;

// Implements DialogInterface.OnClickListener that clears the flag, cancels the dialog and re-checks permissions.

public class MainResetClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    /** Creates a new MainResetClickListener.
     * @param mainActivity Main activity.
     */
    public MainResetClickListener(final MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /** Clears the flag, cancels the dialog and checks the critical permissions again.
     *
     * @param dialog Clicked dialog.
     * @param which  Unused.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.activity.isPaused = false;
        dialog.cancel();
        this.activity.checkCriticalPermissions(true);
    }
}
