/*
 * Handles confirmation of deleting the selected contacts. When the backup preference is on, which
 * is the default, the selected ids are first exported to a timestamped vCard in the trash
 * directory, and deletion runs in the export callback; otherwise it runs at once. Either path
 * removes the contacts from the records store and the contacts provider, clears the selection,
 * updates the count and list, shows a toast and restores navigators when finishAfter is set.
 */
package ru.lanlaren.acontactnext;

import android.content.DialogInterface;
import android.widget.Toast;

import app.settings.ContactUtils;
import app.callfilter.web.PhoneNumberUtils2;
import toast.ToastMaker;
import app.files.Action;
import app.files.VcardShare;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.lanlaren.acontactnextdonateedition.R;

public class DeleteContactsListener
    implements DialogInterface.OnClickListener {
    
    public final MainActivity activity;
    /**
     * Provider selection clause passed unchanged to ContactUtils.deleteContacts; it has to match
     * the same contacts as selectedIds.
     */
    public final String selection;
    /**
     * Only picks the plural form of the toast; it is never compared with the selection size.
     */
    public final int count;
    public final boolean finishAfter;

    public DeleteContactsListener(
            MainActivity activity,
            String selection,
            int count,
            boolean finishAfter) {
        this.activity = activity;
        this.selection = selection;
        this.count = count;
        this.finishAfter = finishAfter;
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    public void onClick(DialogInterface dialog, int which) {
        if (activity.getBooleanPreference("save_backup_when_deleting_contacts", true)) {
            // Export the selected contacts to a vCard backup before deleting them
            final String backupFile = VcardShare.getTrashDirectory() + "/" +
                    "contacts_deleted_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
                    .format(new Date()).toString() + ".vcf";
            final File input = new File(backupFile);
            VcardShare.exportVcard(activity, PhoneNumberUtils2.joinIds(activity.contactAdapter.selectedIds), input, new Action() {
                public void call() {
                    // removeContacts reads selectedIds, so it must run before the selection is
                    // cleared below.
                    activity.dbService.callDatabase.deleteContacts(activity.contactAdapter.selectedIds);
                    ContactUtils.deleteContacts(activity.getContentResolver(), selection);
                    activity.contactAdapter.selectedIds.clear();
                    activity.updateContactCount();
                    activity.refreshContacts2();
                    // The backup file path is added to the message, and the toast is shown long so
                    // the path can be read.
                    ToastMaker.make(activity, activity.getResources().getQuantityString(R.plurals.contacts_deleted_toast, count) + "\n\n" +
                            activity.getString(R.string.deleted_contacts_were_saved_to_backup_file) + "\n" + input.toString(), Toast.LENGTH_LONG).toast.show();
                    if (finishAfter) {
                        activity.restoreNavigators();
                    }
                }
            });
        } else {
            activity.dbService.callDatabase.deleteContacts(activity.contactAdapter.selectedIds);
            ContactUtils.deleteContacts(activity.getContentResolver(), selection);
            activity.contactAdapter.selectedIds.clear();
            activity.updateContactCount();
            activity.refreshContacts2();
            ToastMaker.make(activity, activity.getResources().getQuantityString(R.plurals.contacts_deleted_toast, count), Toast.LENGTH_SHORT).toast.show();
            if (finishAfter) {
                activity.restoreNavigators();
            }
        }

    }


}
