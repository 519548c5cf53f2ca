/*
 * Handles a pick from the contact filter dialog in SelectContactActivity. Positions 0 and 1 switch
 * the static filter mode. Position 2 opens ContactGroupsActivity for a result. Position 3 shows an
 * accounts dialog whose button runs SyncClickListener. Higher positions do nothing.
 */
package app.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import app.dialog.DialogUtils;
import app.files.PreferenceHelper;
import ru.lanlaren.acontactnext.ContactGroupsActivity;
import ru.lanlaren.acontactnext.SelectContactActivity;
import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

public class ContactFilterListener implements DialogInterface.OnClickListener {

	public final SelectContactActivity activity;

	public ContactFilterListener(SelectContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which < 2) {
			// If the chosen mode is already active, nothing is saved or reloaded, so a repeat tap
			// has no effect.
			if (SelectContactActivity.filterMode != which) {
				SelectContactActivity.filterMode = which;
				PreferenceHelper.putInt(activity, "select_contact_filtering_mode_contacts", which);
				// The label comes from the string array at the same index, so which 1 picks the
				// second entry of filtering_modes_contacts.
				activity.filteringLabel = activity.getResources().getStringArray(R.array.filtering_modes_contacts)[SelectContactActivity.filterMode];
				activity.reloadContacts();
			}

		} else if (which == 2) {
			Activity act = activity;
			Intent intent = new Intent().setClass(act, ContactGroupsActivity.class);
			intent.putExtra("MODE", 3);
			// The outcome comes back to the activity with request code 107, and the MODE extra is
			// 3.
			act.startActivityForResult(intent, 107);

		} else if (which == 3) {
			DialogUtils.showAccountsDialog(activity, activity.dbService, myApplication.defaultTheme, new SyncClickListener(activity));
		}
	}

}
