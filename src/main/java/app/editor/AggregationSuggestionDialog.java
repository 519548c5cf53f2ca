/*
 * Asks the user to confirm joining contacts and, on yes, hands the raw contact ids from the
 * fragment arguments to the target editor fragment and starts a save. The target fragment must be
 * an EditorFragment, and the arguments must hold a long array under "rawContactIds". The No button
 * has no listener, so it only dismisses the dialog. The app theme is applied once the dialog is
 * shown.
 */
package app.editor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import ru.lanlaren.acontactnext.contacts.editor.EditorFragment;
import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

public class AggregationSuggestionDialog extends DialogFragment {
    public static final int NO_CODE = 0;

    @Override // android.app.DialogFragment
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The positive button goes through onYesClicked; a null listener on the negative button
        // means No just closes the dialog with no other effect.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setIconAttribute(android.R.attr.alertDialogIcon).setMessage(R.string.aggregation_suggestion_join_dialog_message).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            // android.content.DialogInterface.OnClickListener
            public final void onClick(DialogInterface dialogInterface, int i) {

                AggregationSuggestionDialog.this.onYesClicked(dialogInterface, i);
            }
        }).setNegativeButton(android.R.string.no, (DialogInterface.OnClickListener) null).create();
        // Theming waits for the show event, so it acts on the dialog as displayed rather than on
        // the builder.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public final void onShow(DialogInterface dialogInterface) {
                AggregationSuggestionDialog.this.onShow(dialog, dialogInterface);
            }
        });
        return dialog;
    }

    private void onYesClicked(DialogInterface dialog, int which) {
        // The cast fails unless a target fragment of type EditorFragment was set before this
        // dialog was shown.
        EditorFragment targetFragment = (EditorFragment) getTargetFragment();
        long[] longArray = getArguments().getLongArray("rawContactIds");
        // A tap on Yes does nothing unless the fragment reports a valid state and its status is 1;
        // only then are the ids stored and save(1) called.
        if (targetFragment.hasValidState() && targetFragment.status == 1) {
            targetFragment.state.joinRawContactIds = longArray;
            targetFragment.save(1);
        }
    }

    private void onShow(AlertDialog alertDialog, DialogInterface dialogInterface) {
        myApplication.defaultTheme.applyToDialog(alertDialog);
    }
}
