/*
 * Asks the user to confirm splitting a contact and words the message and positive button by
 * whether unsaved changes exist. The flag comes from the "hasPendingChanges" argument. It is read
 * in onCreate, which runs before onCreateDialog builds the dialog. Confirmation is reported to the
 * target fragment, while cancel only closes the dialog.
 */
package ru.lanlaren.acontactnext.contacts.editor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

public class SplitConfirmationDialog extends DialogFragment {
    public static final int DEFAULT_MODE = 0;

    public static interface SplitConfirmListener {
        public void onSplitConfirmed(boolean wasKeptCopy);
    }

    /**
     * Chooses between the two message and button texts, and is handed to the listener as
     * wasKeptCopy.
     */
    public boolean hasPendingChanges;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasPendingChanges = getArguments().getBoolean("hasPendingChanges");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(hasPendingChanges ?
                R.string.splitConfirmationWithPendingChanges : R.string.splitConfirmation);
        // On confirm, the target fragment must be set and must implement SplitConfirmListener;
        // otherwise the cast or the call fails. It receives hasPendingChanges as its argument.
        builder.setPositiveButton(
                hasPendingChanges ? R.string.splitConfirmationWithPendingChanges_positive_button :
                        R.string.splitConfirmation_positive_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((SplitConfirmListener) getTargetFragment()).onSplitConfirmed(hasPendingChanges);
                    }
                });
        builder.setNegativeButton(android.R.string.cancel, null);
        // Back presses and outside taps do not dismiss the dialog. Only the two buttons close it,
        // and cancel does not notify the listener.
        setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                // The app theme is applied every time the dialog is shown.
                myApplication.defaultTheme.applyTheme(dialog);
            }
        });
        return dialog;
    }
}
