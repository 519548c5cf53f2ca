package settings;

import android.content.DialogInterface;

import ru.lanlaren.acontactnext.ContactGroupsActivity;

/** "No" button of the undelete-groups question: closes the dialog. */
public class UndeleteCancelListener implements DialogInterface.OnClickListener {

	public UndeleteCancelListener(ContactGroupsActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
