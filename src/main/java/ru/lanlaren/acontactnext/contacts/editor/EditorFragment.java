/*
 * Base of the editor fragments: keeps the intent's action, contact uri and extras handed over by
 * load, and the host's callbacks.
 */
package ru.lanlaren.acontactnext.contacts.editor;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;

public abstract class EditorFragment extends Fragment {
    public interface Callbacks {
        /** The editor finished (saved or left); resultOk tells whether something was saved. */
        void onEditorFinished(boolean resultOk);
    }

    public Callbacks callbacks;
    public String action;
    public Uri lookupUri;
    public Bundle intentExtras;
    /** Lookup key of the contact being edited; newContact while it is not saved yet. */
    public String contactKey;
    public boolean newContact = true;
    /** A stored photo was read; the user replaced it (photoChanged) or removed it. */
    public boolean hasStoredPhoto;
    public boolean photoChanged;
    public boolean storedPhotoRemoved;

    public void load(String action, Uri lookupUri, Bundle intentExtras) {
        this.action = action;
        this.lookupUri = lookupUri;
        this.intentExtras = intentExtras;
    }
}
