/*
 * Confirmation dialog for joining contacts. The contact id comes from the fragment arguments, and
 * the positive button passes it to the target fragment, which must implement JoinContactListener.
 */
package ru.lanlaren.acontactnext.contacts.editor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

public class JoinContactDialogFragment extends DialogFragment {

    public static final int defaultId = 0;
    public long joinContactId = defaultId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle arguments = getArguments();
        // getArguments() must be non-null here; a missing key reads as 0, which equals defaultId.
        joinContactId = arguments.getLong("joinContactId");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.joinConfirmation);
        builder.setPositiveButton(R.string.joinConfirmation_positive_button,
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((JoinContactListener) getTargetFragment()).onJoinContact(joinContactId);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        // Only the buttons close the dialog: back presses and outside taps are ignored, and cancel
        // simply dismisses it.
        setCancelable(false);
        final AlertDialog dialog = builder.create();
        // Theming waits for onShow, when the dialog's views exist.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                myApplication.defaultTheme.applyDialogTheme(dialog);
            }
        });
        return dialog;
    }

    public interface JoinContactListener {
        void onJoinContact(long contactId);
    }
}
