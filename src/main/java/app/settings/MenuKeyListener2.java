/*
 * Dialog key handler that consumes every Menu key event and dismisses the dialog once Menu has
 * been released twice; other keys pass through. pressCount is never reset, so after that point any
 * Menu event dismisses the dialog.
 */
package app.settings;

import android.content.DialogInterface;
import android.view.KeyEvent;

import ru.lanlaren.acontactnext.ActivityDialRulesList;

public class MenuKeyListener2 implements DialogInterface.OnKeyListener {

    public int pressCount = 0;

    public MenuKeyListener2(ActivityDialRulesList activity){}

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (event.getAction() == KeyEvent.ACTION_UP){
                pressCount++;
            }

            if (pressCount > 1) {
                dialog.dismiss();
            }
            ret = true;
        }
        return ret;
    }

}
