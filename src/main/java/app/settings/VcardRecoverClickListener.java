package app.settings;

import android.content.DialogInterface;
import android.net.Uri;

import java.io.File;
import java.util.List;

import account.Account2;
import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.contacts.vcard.VcardImporter;

// Implements DialogInterface.OnClickListener that imports a vCard file into the selected entry.

public class VcardRecoverClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int count;
    public final File[] files;
    public final int index;
    public final List entries;

    public VcardRecoverClickListener(final MainActivity mainActivity, final int count,
                                     final File[] files, final int index,
                                     final List entries) {
        this.activity = mainActivity;
        this.count = count;
        this.files = files;
        this.index = index;
        this.entries = entries;
    }

    /** Dismisses the picker and imports the vCard file into the selected entry.
     *
     * @param dialog Selection dialog.
     * @param which  Selected item index.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (which >= 0 && which < this.count) {
            dialog.dismiss();
            VcardImporter.recoverMode = true;
            VcardImporter.fileUri = Uri.fromFile(this.files[this.index]);
            VcardImporter.deleteFileAfterImport = this.activity.getBooleanPreference("delete_vcard_file_after_recovering_deleted_contacts", true);
            VcardImporter.startImport(this.activity, (Account2) this.entries.get(which));
        }
    }

}
