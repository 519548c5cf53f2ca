/*
 * List dialog click handler that dismisses the dialog and passes the chosen row to the call-log
 * details screen as a menu item selection.
 */
package app.settings;

import android.content.DialogInterface;
import android.view.MenuItem;

import ru.lanlaren.acontactnext.ActivityCalllogDetails;

public class MenuItemClickListener implements DialogInterface.OnClickListener {
    public final ActivityCalllogDetails details;
    public final MenuItem[] items;

    public MenuItemClickListener(ActivityCalllogDetails details, MenuItem[] items) {
        this.details = details;
        this.items = items;
    }

    /**
     * pos indexes items directly, so the array order must match the dialog rows.
     */
    public void onClick(DialogInterface dialog, int pos) {
        dialog.dismiss();
        details.onOptionsItemSelected(items[pos]);
    }
}
