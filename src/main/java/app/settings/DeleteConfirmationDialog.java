/*
 * Click handler for a first prompt: it dismisses that prompt and opens a second confirmation
 * warning that deletion cannot be undone. The positive button hands the stored preferences,
 * context and account callback to RemoveAccountListener, and the negative button only cancels. The
 * theme is applied to the dialog after it is shown.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

import account.Account2;
import text.TextBuilder;
import ru.lanlaren.acontactnext.Preferences;
import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

public class DeleteConfirmationDialog implements DialogInterface.OnClickListener {
    public final Preferences preferences;
    public final Context context;
    public final Account2 callback;

    public DeleteConfirmationDialog(Preferences preferences, Context context, Account2 callback) {
        this.preferences = preferences;
        this.context = context;
        this.callback = callback;
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        paramDialogInterface.dismiss();
        Preferences preferences = this.preferences;
        Context context = this.context;
        Account2 callback = this.callback;
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        // setCancelable(false) stops a back press from closing the dialog, so one of the two
        // buttons has to be pressed.
        adb.setTitle(R.string.deletion_confirmation).setMessage(Html.fromHtml(TextBuilder.start("<b>").append(context.getString(R.string.deletion_cannot_be_undone)).append("…</b><br><br>").append(context.getString(R.string.are_you_sure)).toString())).setCancelable(false).setPositiveButton(17039379, new RemoveAccountListener(preferences, context, callback)).setNegativeButton(17039369, new CancelListener(preferences));
        AlertDialog alert = adb.create();
        alert.show();
        myApplication.defaultTheme.applyTheme(alert, true);
    }
}
