/*
 * Handles a tap on a row of a choice dialog. The row index picks an entry of choiceIndexes, and
 * the supplied listener runs only when that entry differs from currentChoice. The dialog is
 * dismissed either way, and the MainActivity argument is not stored.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import ru.lanlaren.acontactnext.MainActivity;

public class ChoiceItemClickListener implements AdapterView.OnItemClickListener {
    public final int[] choiceIndexes;
    public final int currentChoice;
    public final DialogInterface.OnClickListener clickListener;
    public final AlertDialog choiceDialog;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // A tap outside the array's range is ignored and leaves the dialog open.
        if (i >= 0 && i < this.choiceIndexes.length) {
            int selectedChoice = this.choiceIndexes[i];
            if (this.currentChoice != selectedChoice) {
                // Passes the row index, not the mapped value, as which. With choiceIndexes {3, 0,
                // 7} and currentChoice 0, tapping row 2 calls back with 2, while row 1 only
                // dismisses.
                this.clickListener.onClick(choiceDialog, i);
            }
            this.choiceDialog.dismiss();
        }
    }

    public ChoiceItemClickListener(MainActivity activity, int[] choiceIndexes, int currentChoice, DialogInterface.OnClickListener clickListener, AlertDialog choiceDialog) {
        this.choiceIndexes = choiceIndexes;
        this.currentChoice = currentChoice;
        this.clickListener = clickListener;
        this.choiceDialog = choiceDialog;
    }
}
