/*
 * Takes a path from the file chooser and exports the currently selected contacts as a vCard to
 * that file. The Uri argument is left null, while UriPickerCallback does the reverse.
 */
package ru.lanlaren.acontactnext;

import app.ui.FileChooserDialog;
import app.callfilter.web.PhoneNumberUtils2;
import app.files.VcardShare;

import java.io.File;

public class BackupFileListener
    implements FileChooserDialog.FileSelectListener {
    
    
    public final MainActivity activity;


    public BackupFileListener(MainActivity activity) {
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see app.ui.FileChooserDialog.FileSelectListener#onFileSelected(java.lang.String)
     */
    public void onFileSelected(String path) {
        VcardShare.exportToVcfFile(
                activity,
                myApplication.defaultTheme,
                PhoneNumberUtils2.joinIds(activity.contactAdapter.selectedIds),
                false,
                new File(path),
                null);
    }


}
