/*
 * Receives a file path chosen in a file chooser and copies that file into the photos directory as
 * the contact being edited's pending photo. The destination name is "_edit_contact_photo" plus an
 * extension taken from the source name. On success the extension is recorded in
 * ContactUtils.photoExtensions and the open compact editor fragment is marked as having a changed
 * photo. A failed copy shows a toast and changes no state.
 */
package app.editor;

import android.app.Activity;
import android.widget.Toast;

import app.settings.ContactUtils;
import app.files.FileUtils;
import toast.ToastMaker;
import app.ui.FileChooserDialog;

import java.io.File;
import java.io.IOException;

import ru.lanlaren.acontactnext.contacts.activities.CompactContactEditorActivity;
import ru.lanlaren.acontactnext.contacts.editor.CompactContactEditorFragment;
import ru.lanlaren.acontactnext.contacts.editor.ContactPhotoDialog;
import ru.lanlaren.acontactnext.contacts.editor.EditorFragment;
import ru.lanlaren.acontactnextdonateedition.R;

public class CameraPhotoCallback implements FileChooserDialog.FileSelectListener {

    public final ContactPhotoDialog editor;
    public final Activity activity;

    public CameraPhotoCallback(ContactPhotoDialog editor, Activity activity) {
        this.editor = editor;
        this.activity = activity;
    }

    @Override
    public void onFileSelected(String s) {
        String str = ".png";
        // Removes any earlier pending photo before the new copy is made.
        ContactUtils.deletePhotoFile("_edit_contact_photo");
        boolean bSuccess = true;
        try {
            // Matching is case-insensitive and ".jpeg" is stored as ".jpg"; for example "IMG.JPEG"
            // is copied to "_edit_contact_photo.jpg", and "pic.bmp" gets no extension at all.
            final String lowerCase = s.toLowerCase();
            if (lowerCase.endsWith(".png")) {

                str = ".png";
            } else if (lowerCase.endsWith(".jpg") || lowerCase.endsWith(".jpeg")) {
                str = ".jpg";
            } else if (lowerCase.endsWith(".gif")) {
                str = ".gif";
            } else if (lowerCase.endsWith(".webp")) {
                str = ".webp";
            } else {
                str = "";
            }
            FileUtils.copyFile(new File(s), new File(ContactUtils.getPhotosDir() + '/' + "_edit_contact_photo" + str));
        } catch (IOException e) {
            bSuccess = false;
            str = "";
            // The toast text comes from the photo dialog's resources, and the extension is cleared
            // so nothing below records it.
            ToastMaker.makeText(this.activity, editor.getString(R.string.cant_create_image_file), Toast.LENGTH_SHORT).toast.show();
        }
        if (bSuccess) {
            // Recording the extension under the same key is how later lookups find the copied
            // file's full name.
            ContactUtils.photoExtensions.put("_edit_contact_photo", str);
            if (this.activity instanceof CompactContactEditorActivity) {
                EditorFragment fr = (CompactContactEditorFragment) ((CompactContactEditorActivity) this.activity).editorFragment;
                if (fr != null) {
                    fr.photoChanged = true;
                    // storedPhotoRemoved is reset only for a contact that already had a stored
                    // photo, since the new photo now takes that photo's place.
                    if (fr.hasStoredPhoto) {
                        fr.storedPhotoRemoved = false;
                    }
                }
            }
        }
    }
}
