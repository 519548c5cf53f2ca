/*
 * Applies a grouping mode picked in the SelectContactActivity dialog. It acts only when the pick
 * differs from the current static mode. It then saves the mode, sets the label from the matching
 * array entry, refreshes the layout and reloads the contacts.
 */
package app.settings;

import android.content.DialogInterface;

import app.files.PreferenceHelper;
import ru.lanlaren.acontactnext.SelectContactActivity;
import ru.lanlaren.acontactnextdonateedition.R;

public class ContactGroupingListener implements DialogInterface.OnClickListener {

	public final SelectContactActivity activity;

	public ContactGroupingListener(SelectContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (SelectContactActivity.groupingMode != which) {
			SelectContactActivity.groupingMode = which;
			PreferenceHelper.putInt(activity, "select_contact_grouping_mode_contacts", which);
			// which must be a valid index into grouping_modes_contacts.
			activity.groupingLabel = activity.getResources().getStringArray(R.array.grouping_modes_contacts)[SelectContactActivity.groupingMode];
			activity.refreshLayout();
			activity.reloadContacts();
		}
	}

}
