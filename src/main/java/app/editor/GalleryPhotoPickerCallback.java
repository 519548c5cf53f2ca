/*
 * Picker callback that copies a picked content URI into the photos directory as the pending
 * "_edit_contact_photo" file. It follows the same steps as the camera file path: the extension is
 * normalized, ContactUtils.photoExtensions is updated, and the compact editor fragment is flagged.
 * The extension comes from the URI's display name, not from the URI itself. A failed copy shows a
 * toast and leaves the editor state unchanged.
 */
package app.editor;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import app.callfilter.web.CommonUtils;
import app.files.FileUtils;
import app.picker.PickerCallback;
import app.settings.ContactUtils;
import toast.ToastMaker;

import java.io.File;
import java.io.IOException;

import ru.lanlaren.acontactnext.contacts.activities.CompactContactEditorActivity;
import ru.lanlaren.acontactnext.contacts.editor.CompactContactEditorFragment;
import ru.lanlaren.acontactnext.contacts.editor.ContactPhotoDialog;
import ru.lanlaren.acontactnext.contacts.editor.EditorFragment;
import ru.lanlaren.acontactnextdonateedition.R;

public class GalleryPhotoPickerCallback extends PickerCallback {

    public final ContactPhotoDialog editor;
    public final Activity activity;

    /**
     * Cancelling the picker leaves the existing pending photo and the editor flags as they are.
     */
    @Override
    public void onCancelled() {

    }

    @Override
    public void onUriPicked(final Uri uri) {

        // Without a display name there is no extension to choose, so the method returns before the
        // old pending photo is deleted.
        final String fileName = CommonUtils.getDisplayName(activity, uri);
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        ContactUtils.deletePhotoFile("_edit_contact_photo");
        boolean bSuccess = true;
        String str = ".png";
        try {
            // For example "Photo.JPEG" is saved as "_edit_contact_photo.jpg", and a name such as
            // "scan.tiff" is saved with no extension.
            final String lowerCase = fileName.toLowerCase();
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
            // The copy reads through the activity, so the URI must be readable by this app.
            FileUtils.copyUriToFile(this.activity, uri, new File(ContactUtils.getPhotosDir() + '/' + "_edit_contact_photo" + str));
        } catch (IOException e) {
            str = "";
            bSuccess = false;
            // The message string is read through the photo dialog, and the cleared extension is
            // never recorded.
            ToastMaker.makeText(this.activity, this.editor.getString(R.string.cant_create_image_file), Toast.LENGTH_SHORT).toast.show();
        }
        if (bSuccess) {
            ContactUtils.photoExtensions.put("_edit_contact_photo", str);
            if (this.activity instanceof CompactContactEditorActivity) {
                EditorFragment fr = (CompactContactEditorFragment) ((CompactContactEditorActivity) this.activity).editorFragment;
                if (fr != null) {
                    fr.photoChanged = true;
                    // As in the camera path, the removed flag is reset only when a stored photo
                    // existed.
                    if (fr.hasStoredPhoto) {
                        fr.storedPhotoRemoved = false;
                    }
                }
            }
        }
    }

    public GalleryPhotoPickerCallback(ContactPhotoDialog editor, Activity activity) {
        super(2);
        this.editor = editor;
        this.activity = activity;
    }
}
