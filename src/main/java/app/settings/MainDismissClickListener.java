package app.settings;

import android.content.DialogInterface;

import ru.lanlaren.acontactnext.MainActivity;

// Implements DialogInterface.OnClickListener that cancels the dialog.

public class MainDismissClickListener implements DialogInterface.OnClickListener {

    public MainDismissClickListener(final MainActivity mainActivity) {
    }

    /** Cancels the dialog.
     *
     * @param dialog Clicked dialog.
     * @param n      Unused.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int n) {
        dialog.cancel();
    }
}
