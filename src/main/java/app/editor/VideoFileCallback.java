/*
 * Copies a video file chosen in a file dialog to the fixed edit name _edit_contact_video.mp4 in
 * the photos directory. It then registers that name and switches the contact editor to its edit
 * files.
 */
package app.editor;

import android.app.Activity;

import app.files.FileUtils;
import app.settings.ContactUtils;

import java.io.File;
import java.io.IOException;

import ru.lanlaren.acontactnext.contacts.activities.CompactContactEditorActivity;
import ru.lanlaren.acontactnext.contacts.editor.CompactContactEditorFragment;
import ru.lanlaren.acontactnext.contacts.editor.ContactPhotoDialog;
import ru.lanlaren.acontactnextdonateedition.R;
import toast.ToastMaker;

public class VideoFileCallback implements app.ui.FileChooserDialog.FileSelectListener {

    public final ContactPhotoDialog fragment;

    public final Activity activity;

    public VideoFileCallback(ContactPhotoDialog fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onFileSelected(String mCurrentPhotoPath) {
        // The previous edit video is deleted first, and the copy then writes under the same fixed
        // name.
        ContactUtils.deleteVideoFile("_edit_contact_video");

        boolean success = true;
        File from = new File(mCurrentPhotoPath);
        File to = new File(ContactUtils.getPhotosDir() + "/_edit_contact_video.mp4");
        try {
            FileUtils.copyFile(from, to);
        } catch (IOException e) {
            success = false;
            ToastMaker.make(activity, fragment.getString(R.string.cant_create_image_file),
                    0).toast.show();
        }

        if (success) {
            ContactUtils.videoNames.add("_edit_contact_video");
            if (activity instanceof CompactContactEditorActivity) {
                CompactContactEditorFragment editor = (CompactContactEditorFragment) ((CompactContactEditorActivity) activity).editorFragment;
                if (editor != null) {
                    // With useEditFiles set, VideoPathHandler and ContactPhotoSourceHandler read
                    // the "_edit_contact_..." names instead of the saved media file.
                    editor.useEditFiles = true;
                    // videoFileDeleted is cleared only when the editor already had a video file.
                    if (editor.hasVideoFile) {
                        editor.videoFileDeleted = false;
                    }
                }
            }
        }
    }


}
