package settings;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.provider.BaseColumns;
import android.provider.ContactsContract;

import ru.lanlaren.acontactnext.ContactGroupsActivity;

/** "Yes" button of the undelete-groups question: clears the deleted flag of the checked groups. */
public class UndeleteGroupListener implements DialogInterface.OnClickListener {
	public final ContactGroupsActivity activity;
	public final String groupId;

	/** @param groupId clause suffix for the _id column ("=5" or " IN (5,9)") */
	public UndeleteGroupListener(ContactGroupsActivity activity, String groupId) {
		this.activity = activity;
		this.groupId = groupId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Groups.DELETED, 0);
		activity.getContentResolver().update(ContactsContract.Groups.CONTENT_URI, values, BaseColumns._ID + groupId, null);
		activity.reloadGroups("", "");
		activity.setResult(2);
	}
}
