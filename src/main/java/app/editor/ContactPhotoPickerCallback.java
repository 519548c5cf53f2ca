/*
 * Picker callback that, after a URI is picked in a compact contact editor, has ContactUtils export
 * the contact's video to that URI. New contacts use the "_edit_contact_video" key, and existing
 * contacts use their contact key.
 */
package app.editor;

import android.app.Activity;
import android.net.Uri;

import app.picker.PickerCallback;
import app.settings.ContactUtils;

import ru.lanlaren.acontactnext.contacts.activities.CompactContactEditorActivity;
import ru.lanlaren.acontactnext.contacts.editor.CompactContactEditorFragment;
import ru.lanlaren.acontactnext.contacts.editor.ContactPhotoDialog;
import ru.lanlaren.acontactnext.contacts.editor.EditorFragment;

public class ContactPhotoPickerCallback extends PickerCallback {

    public final Activity activity;

    @Override
    public void onUriPicked(Uri uri) {

        // In any other activity, or before the editor fragment exists, the picked URI is ignored.
        if (activity instanceof CompactContactEditorActivity) {
            EditorFragment fr = (CompactContactEditorFragment) ((CompactContactEditorActivity) activity).editorFragment;
            if (fr != null) {
                ContactUtils.exportVideoToUri(activity, fr.newContact ? "_edit_contact_video" : fr.contactKey, uri);
            }
        }
    }

    public ContactPhotoPickerCallback(ContactPhotoDialog editor, Activity activity) {
        super(2);
        this.activity = activity;
    }
}
