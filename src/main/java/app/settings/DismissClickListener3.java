/*
 * Click handler that dismisses the dialog it was built with; the WidgetContactPreferences argument
 * is not stored.
 */
package app.settings;

import android.app.Dialog;
import android.view.View;

import ru.lanlaren.acontactnext.WidgetContactPreferences;

public class DismissClickListener3 implements View.OnClickListener {
    public final Dialog dialog;

    public DismissClickListener3(WidgetContactPreferences contactsWidget, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
