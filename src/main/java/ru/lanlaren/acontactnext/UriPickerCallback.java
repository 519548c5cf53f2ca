/*
 * Exports the currently selected contacts as a vCard to the Uri chosen in a picker, passing a null
 * File; it is the Uri counterpart of BackupFileListener's file export.
 */
package ru.lanlaren.acontactnext;

import android.net.Uri;

import app.callfilter.web.PhoneNumberUtils2;
import app.picker.PickerCallback;
import app.files.VcardShare;

public class UriPickerCallback
    extends PickerCallback {

    public final MainActivity activity;

    public UriPickerCallback(MainActivity activity) {
        super(2);
        this.activity = activity;
    }

    @Override
    public void onUriPicked(Uri uri) {
        VcardShare.exportToVcfFile(
                activity,
                myApplication.defaultTheme,
                PhoneNumberUtils2.joinIds(activity.contactAdapter.selectedIds),
                false,
                null,
                uri);

    }

}
