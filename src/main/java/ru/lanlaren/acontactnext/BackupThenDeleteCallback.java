/*
 * Finishes a contact deletion once its vCard backup has been exported: removes the contact from
 * the app database and the system contacts provider, tells the user where the backup went, and
 * refreshes the lists.
 */
package ru.lanlaren.acontactnext;

import app.files.Action;
import app.settings.ContactUtils;

import java.io.File;

import ru.lanlaren.acontactnextdonateedition.R;

import toast.ToastMaker;

public class BackupThenDeleteCallback implements Action {
    final File backupFile;
    final DeleteContactsClickListener listener;

    public BackupThenDeleteCallback(DeleteContactsClickListener listener, File backupFile) {
        this.listener=listener;
        this.backupFile=backupFile;
    }

    @Override
    public void call() {
        listener.mainActivity.dbService.callDatabase.deleteContact(listener.contactId);
        ContactUtils.deleteContact(listener.mainActivity.getContentResolver(), listener.contactId);
        // Quantity 1 selects the singular plural form; the toast text joins it, the backup notice
        // and the backup file path with line breaks.
        ToastMaker.make(listener.mainActivity, listener.mainActivity.getResources().getQuantityString(R.plurals.contacts_deleted_toast, 1) + "\n\n" + listener.mainActivity.getString(R.string.deleted_contacts_were_saved_to_backup_file) + "\n" + backupFile.toString(), 1).toast.show();
        listener.mainActivity.refreshContacts2();
    }
}
