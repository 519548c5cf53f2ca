/*
 * Checkbox-sync listener for the file chooser; its constructor and onSync do nothing, so sync
 * events have no effect.
 */
package app.editor;

import app.ui.FileChooserDialog;
import ru.lanlaren.acontactnext.contacts.editor.ContactPhotoDialog;

public class EmptyPhotoCallback implements FileChooserDialog.CheckboxSyncListener {

    public EmptyPhotoCallback(ContactPhotoDialog editor) {
    }

    @Override
    public void onSync() {
    }
}
