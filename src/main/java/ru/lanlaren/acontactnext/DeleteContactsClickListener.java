/*
 * Deletes one contact when its confirmation dialog is accepted, optionally exporting it to a vCard
 * in the trash directory first and leaving the deletion to BackupThenDeleteCallback.
 */
package ru.lanlaren.acontactnext;

import android.content.DialogInterface;

import app.settings.ContactUtils;
import app.files.VcardShare;

import java.io.File;

public class DeleteContactsClickListener implements DialogInterface.OnClickListener {
    final MainActivity mainActivity;
    final long contactId;
    final String displayName;

    public DeleteContactsClickListener(MainActivity mainActivity, String displayName, long contactId) {
        this.mainActivity=mainActivity;
        this.displayName=displayName;
        this.contactId=contactId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Backups are on unless the save_backup_when_deleting_contacts preference is set to false.
        boolean saveBackup=mainActivity.getBooleanPreference("save_backup_when_deleting_contacts", true);
        if (saveBackup) {
            File file=new File(VcardShare.getTrashDirectory() + "/" + VcardShare.buildFileName(displayName, ".vcf"));
            // Export runs before any deletion, so the vCard is built from the still-present
            // contact; the callback reuses this listener's activity and contactId.
            VcardShare.exportVcard(mainActivity, String.valueOf(contactId), file, new BackupThenDeleteCallback(this, file));
        } else {
            mainActivity.dbService.callDatabase.deleteContact(contactId);
            ContactUtils.deleteContact(mainActivity.getContentResolver(), contactId);
            mainActivity.refreshContacts2();
        }
    }
}
