package fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import app.callfilter.web.PhoneNumberUtils2;
import app.files.VcardShare;
import app.ui.FileChooserDialog;
import ru.lanlaren.acontactnext.contacts.vcard.VcardImporter;
import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

/**
 * The contacts import/export dialog of the settings: import contacts from a .vcf file and, when
 * there are contacts, export all of them to a .vcf file.
 */
public class FragmentHelper {

    public static void show(FragmentManager fragmentManager, boolean contactsAreAvailable, Class<?> callingActivity, int exportMode) {
        ImportExportDialog dialog = new ImportExportDialog();
        Bundle args = new Bundle();
        args.putBoolean("contactsAreAvailable", contactsAreAvailable);
        dialog.setArguments(args);
        dialog.show(fragmentManager, "ImportExportDialog");
    }

    public static class ImportExportDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Activity activity = getActivity();
            final ArrayList<Integer> items = new ArrayList<>();
            items.add(R.string.import_from_vcf_file);
            if (getArguments().getBoolean("contactsAreAvailable")) {
                items.add(R.string.export_to_vcf_file);
            }
            String[] titles = new String[items.size()];
            for (int i = 0; i < titles.length; i++) {
                titles[i] = activity.getString(items.get(i));
            }
            return new AlertDialog.Builder(activity).setTitle(R.string.import_export)
                    .setItems(titles, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (items.get(which) == R.string.import_from_vcf_file) {
                                FileChooserDialog openFileDialog = new FileChooserDialog(activity, "FileOpen", new FileChooserDialog.FileSelectListener() {
                                    @Override
                                    public void onFileSelected(String filename) {
                                        VcardImporter.fileUri = Uri.fromFile(new File(filename));
                                        VcardImporter.deleteFileAfterImport = false;
                                        VcardImporter.startImport(activity, null);
                                    }
                                }, myApplication.defaultTheme);
                                openFileDialog.extension = ".vcf";
                                openFileDialog.defaultName = "";
                                openFileDialog.show(true);
                            } else {
                                FileChooserDialog saveFileDialog = new FileChooserDialog(activity, "FileSave", new FileChooserDialog.FileSelectListener() {
                                    @Override
                                    public void onFileSelected(String filename) {
                                        VcardShare.exportToVcfFile(activity, myApplication.defaultTheme, allContactIds(activity), false, new File(filename), null);
                                    }
                                }, myApplication.defaultTheme);
                                saveFileDialog.extension = ".vcf";
                                saveFileDialog.defaultName = "contacts";
                                saveFileDialog.show(true);
                            }
                        }
                    }).create();
        }
    }

    /** The ids of all contacts, as the vCard export's selection takes them ("1,2,3"). */
    static String allContactIds(Context context) {
        HashSet<Long> ids = new HashSet<>();
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
            cursor.close();
        }
        return PhoneNumberUtils2.joinIds(ids);
    }
}
