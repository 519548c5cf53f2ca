package app.settings;

import android.content.DialogInterface;
import android.view.MenuItem;

import ru.lanlaren.acontactnext.ActivityBlockedNumbers;

// Implements DialogInterface.OnClickListener for a dialog listing menu items of the blocked numbers activity.

public class BlockedNumbersMenuClickListener implements DialogInterface.OnClickListener {
    public final ActivityBlockedNumbers blockedNumbers;
    public final MenuItem[] menuItems;

    /** Creates a new BlockedNumbersMenuClickListener.
     * @param blockedNumbers Blocked numbers activity.
     * @param menuItems           Menu items shown in the dialog.
     */
    public BlockedNumbersMenuClickListener(final ActivityBlockedNumbers blockedNumbers,
                                           final MenuItem[] menuItems) {
        this.blockedNumbers = blockedNumbers;
        this.menuItems = menuItems;
    }

    /**
     * Dismisses the dialog and invokes the selected menu item.
     * @param dialog Clicked dialog.
     * @param index Selected menu index.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int index) {
        dialog.dismiss();
        this.blockedNumbers.onOptionsItemSelected(this.menuItems[index]);
    }
}
