/*
 * Handles picking an account in the vCard recovery dialog. For an item within range, it dismisses
 * the dialog and sets VcardImporter's static recovery fields: recover mode, the URI of the chosen
 * file, and the delete-after-import preference, which defaults to true. Only after that does it
 * start the import into the picked account.
 */
package ru.lanlaren.acontactnext;

import android.content.DialogInterface;
import android.net.Uri;

import account.Account2;
import app.files.PreferenceHelper;
import ru.lanlaren.acontactnext.contacts.vcard.VcardImporter;

import java.io.File;
import java.util.List;

public class VcardRecoverClickListener implements DialogInterface.OnClickListener {
    public final Preferences.PreferencesDialogHolder holder;
    public final int count, fileIndex;
    public final File[] files;
    public final List accounts;

    @Override
    public void onClick(final DialogInterface dialog, final int n) {
        // Button codes such as DialogInterface.BUTTON_POSITIVE are negative, so they fall outside
        // 0..count-1 and leave the dialog open.
        if (n >= 0 && n < count) {
            dialog.dismiss();
            VcardImporter.recoverMode = true;
            // fileIndex is fixed at construction, so every account choice imports the same file; n
            // selects only the account.
            VcardImporter.fileUri = Uri.fromFile(files[fileIndex]);
            VcardImporter.deleteFileAfterImport = PreferenceHelper.getBoolean(holder.activity, "delete_vcard_file_after_recovering_deleted_contacts", true);
            VcardImporter.startImport(holder.activity, (Account2) accounts.get(n));
        }
    }

    public VcardRecoverClickListener(final Preferences.PreferencesDialogHolder holder, final int count, final File[] files, final int fileIndex, final List accounts) {
        this.holder = holder;
        this.count = count;
        this.files = files;
        this.fileIndex = fileIndex;
        this.accounts = accounts;
    }
}
