/*
 * Copies a video picked as a content URI to the fixed edit name _edit_contact_video.mp4 in the
 * photos directory. It then registers that name and switches the contact editor to its edit files,
 * the same steps VideoFileCallback takes for a plain file path.
 */
package app.editor;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import app.callfilter.web.CommonUtils;
import app.files.FileUtils;
import app.settings.ContactUtils;

import java.io.File;
import java.io.IOException;

import ru.lanlaren.acontactnext.contacts.activities.CompactContactEditorActivity;
import ru.lanlaren.acontactnext.contacts.editor.CompactContactEditorFragment;
import ru.lanlaren.acontactnext.contacts.editor.ContactPhotoDialog;
import ru.lanlaren.acontactnextdonateedition.R;
import toast.ToastMaker;

public class VideoUriHandler extends app.picker.PickerCallback {

    public final ContactPhotoDialog fragment;

    public final Activity activity;

    public VideoUriHandler(ContactPhotoDialog fragment, Activity activity) {
        super(2);
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onUriPicked(Uri uri) {

        String displayName = CommonUtils.getDisplayName(activity, uri);
        // A URI without a display name is ignored before anything is deleted, so the current edit
        // video stays in place.
        if (TextUtils.isEmpty(displayName)) {
            return;
        }
        ContactUtils.deleteVideoFile("_edit_contact_video");

        boolean success = true;

        try {
            // The target name is fixed, whatever the picked item's own name or type.
            FileUtils.copyUriToFile(activity, uri, new File(ContactUtils.getPhotosDir() +
                    "/_edit_contact_video.mp4"));
        } catch (IOException e) {
            // On failure a toast is shown, and the name list and editor are left unchanged.
            success = false;
            ToastMaker.make(activity, fragment.getString(R.string.cant_create_image_file),
                    0).toast.show();
        }

        if (success) {
            ContactUtils.videoNames.add("_edit_contact_video");
            if (activity instanceof CompactContactEditorActivity) {
                CompactContactEditorFragment editor = (CompactContactEditorFragment) ((CompactContactEditorActivity) activity).editorFragment;
                if (editor != null) {
                    editor.useEditFiles = true;
                    if (editor.hasVideoFile) {
                        editor.videoFileDeleted = false;
                    }
                }
            }
        }
    }

    /**
     * Cancelling the picker leaves the edit video and the editor untouched.
     */
    @Override
    public void onCancelled() {
    }
}
