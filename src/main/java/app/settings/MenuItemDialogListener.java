/*
 * Handles a pick from a list dialog. It dismisses the dialog first, then passes the MenuItem at
 * the same position to onOptionsItemSelected of ActivityFormattingRulesList, the same way as a
 * pick from the options menu.
 */
package app.settings;

import android.content.DialogInterface;
import android.view.MenuItem;

import ru.lanlaren.acontactnext.ActivityFormattingRulesList;

public class MenuItemDialogListener implements DialogInterface.OnClickListener {

	public final ActivityFormattingRulesList activity;
	public final MenuItem[] items;

	public MenuItemDialogListener(ActivityFormattingRulesList activity, MenuItem[] items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.onOptionsItemSelected(items[which]);
	}

}
