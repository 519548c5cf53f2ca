/*
 * Copies the edited contact's video to a path chosen in a file dialog. It uses the edit copy when
 * the editor uses edit files, and otherwise the saved media file name.
 */
package app.editor;

import android.app.Activity;

import app.settings.ContactUtils;

import ru.lanlaren.acontactnext.contacts.activities.CompactContactEditorActivity;
import ru.lanlaren.acontactnext.contacts.editor.CompactContactEditorFragment;
import ru.lanlaren.acontactnext.contacts.editor.ContactPhotoDialog;

public class VideoPathHandler implements app.ui.FileChooserDialog.FileSelectListener {

    public final Activity activity;

    public VideoPathHandler(ContactPhotoDialog fragment, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onFileSelected(String mCurrentPhotoPath) {
        // Outside a CompactContactEditorActivity, or without an editor fragment, nothing is
        // copied.
        if (activity instanceof CompactContactEditorActivity) {
            CompactContactEditorFragment editor = (CompactContactEditorFragment) ((CompactContactEditorActivity) activity).editorFragment;
            if (editor != null) {
                String videoPath = "";
                if (editor.useEditFiles) {
                    videoPath = "_edit_contact_video";
                } else {
                    videoPath = editor.mediaFileName;
                }
                // The chosen path is passed as the second argument and the source name as the
                // first.
                ContactUtils.copyVideoToPath(videoPath, mCurrentPhotoPath);
            }
        }

    }
}
