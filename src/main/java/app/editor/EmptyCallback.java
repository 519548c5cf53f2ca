/*
 * A CheckboxSyncListener that accepts a photo dialog fragment and does nothing when onSync is
 * called.
 */
package app.editor;

import ru.lanlaren.acontactnext.contacts.editor.ContactPhotoDialog;

public class EmptyCallback implements app.ui.FileChooserDialog.CheckboxSyncListener {

    public EmptyCallback(ContactPhotoDialog fragment) {

    }

    @Override
    public void onSync() {

    }

}
