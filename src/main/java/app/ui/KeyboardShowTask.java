/*
 * Shows the soft keyboard for the search dialog's query field. Callers post it with a 50 ms delay
 * right after the field requests focus, so the focus change is handled before the keyboard is
 * asked for.
 */
package app.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class KeyboardShowTask implements Runnable {

    public final PreferencesSearchDialog dialog;

    public KeyboardShowTask(PreferencesSearchDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        InputMethodManager mgr = (InputMethodManager)
                dialog.preferences.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(dialog.queryField, InputMethodManager.SHOW_IMPLICIT);
    }
}
