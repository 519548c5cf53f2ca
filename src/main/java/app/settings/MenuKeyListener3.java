/*
 * Takes every menu-key event that reaches the dialog, and dismisses the dialog after the menu key
 * has been released twice. Other keys are passed on.
 */
package app.settings;

import android.content.DialogInterface;
import android.view.KeyEvent;

import ru.lanlaren.acontactnext.ActivityFormattingRulesList;

public class MenuKeyListener3 implements DialogInterface.OnKeyListener {

	public int pressCount = 0;

	public MenuKeyListener3(ActivityFormattingRulesList activity) {
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				// Only key-up events are counted, so each press-and-release adds one. The count is
				// never reset.
				pressCount++;
			}
			if (pressCount > 1) {
				dialog.dismiss();
			}
			return true;
		}
		return false;
	}

}
