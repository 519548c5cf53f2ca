/*
 * Dialog key handler that consumes every event for key code 82, counts those with action 1, and
 * dismisses the dialog once the count passes one; other keys return false.
 */
package app.settings;

import android.content.DialogInterface;
import android.view.KeyEvent;

import ru.lanlaren.acontactnext.ActivityCalllogDetails;

public class MenuKeyListener implements DialogInterface.OnKeyListener {
    public int pressCount = 0;

    public MenuKeyListener(ActivityCalllogDetails details) {
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != 82) {
            return false;
        }
        if (event.getAction() == 1) {
            this.pressCount++;
        }
        if (this.pressCount > 1) {
            dialog.dismiss();
        }
        return true;
    }
}
