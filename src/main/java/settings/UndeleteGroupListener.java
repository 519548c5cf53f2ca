package settings;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.Collections;

import ru.lanlaren.acontactnext.ContactGroupsActivity;

/** "Yes" button of the undelete-groups question: clears the deleted flag of the checked groups. */
public class UndeleteGroupListener implements DialogInterface.OnClickListener {
	public final ContactGroupsActivity activity;
	public final String groupId;

	/** @param groupId clause suffix for the _id column ("=5" or " IN (5,9)"); its ids are passed as arguments */
	public UndeleteGroupListener(ContactGroupsActivity activity, String groupId) {
		this.activity = activity;
		this.groupId = groupId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Groups.DELETED, 0);
		String[] ids = groupId.replaceAll("[^0-9,]", "").split(",");
		activity.getContentResolver().update(ContactsContract.Groups.CONTENT_URI, values,
				BaseColumns._ID + " IN (" + TextUtils.join(",", Collections.nCopies(ids.length, "?")) + ")", ids);
		activity.reloadGroups("", "");
		activity.setResult(2);
	}
}
