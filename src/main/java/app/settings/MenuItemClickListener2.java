/*
 * Handles a tap on a dialog list of menu items: it dismisses the dialog, then passes the item at
 * the tapped index to the activity's onOptionsItemSelected, so items must follow the list's order.
 */
package app.settings;

import android.content.DialogInterface;
import android.view.MenuItem;

import ru.lanlaren.acontactnext.ActivityDialRulesList;

public class MenuItemClickListener2 implements DialogInterface.OnClickListener {

    public final MenuItem[] items;
    public final ActivityDialRulesList activity;

    public MenuItemClickListener2(ActivityDialRulesList activity, MenuItem[] items){
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.onOptionsItemSelected(items[which]);
    }
}
