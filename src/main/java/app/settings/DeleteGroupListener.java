/*
 * Confirms deletion of a contact group. It deletes from the contacts groups table using a
 * selection built from the _ID column name and the group id. It then reloads the activity's group
 * list with empty arguments and sets result code 2 for the caller.
 */
package app.settings;

import android.content.DialogInterface;
import android.provider.BaseColumns;
import android.provider.ContactsContract;

import text.TextBuilder;
import ru.lanlaren.acontactnext.ContactGroupsActivity;

public class DeleteGroupListener implements DialogInterface.OnClickListener {
	public final ContactGroupsActivity activity;
	public final String groupId;
	
	public DeleteGroupListener(	ContactGroupsActivity activity, String groupId) {
		this.activity = activity;
		this.groupId = groupId;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		activity.getContentResolver().delete(ContactsContract.Groups.CONTENT_URI, TextBuilder.newBuilder(BaseColumns._ID).append(groupId).toString(), null);
		activity.reloadGroups("", "");
		activity.setResult(2);
	}
}
