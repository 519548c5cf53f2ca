/*
 * Dialog button listener for the groups screen that only cancels the dialog; it takes the activity
 * but does not keep it.
 */
package app.settings;

import android.content.DialogInterface;

import ru.lanlaren.acontactnext.ContactGroupsActivity;

public class GroupCancelListener implements DialogInterface.OnClickListener {

	public GroupCancelListener(ContactGroupsActivity activity) {
	}

	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		dialog.cancel();
	}
}
