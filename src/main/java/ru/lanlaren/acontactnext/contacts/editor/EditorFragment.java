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

    /** Save modes: close the editor after saving, or join the raw contacts in state first. */
    public static final int SAVE_MODE_CLOSE = 0;
    public static final int SAVE_MODE_JOIN = 1;
    /** Load status: 0 while loading, 1 once the contact is shown for editing. */
    public static final int STATUS_LOADING = 0;
    public static final int STATUS_EDITING = 1;

    public Callbacks callbacks;
    public int status = STATUS_LOADING;
    public EditorState state;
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

    public boolean hasValidState() {
        return state != null;
    }

    /** Writes the edit through the contacts provider; returns false when nothing was written. */
    public abstract boolean save(int saveMode);

    public void load(String action, Uri lookupUri, Bundle intentExtras) {
        this.action = action;
        this.lookupUri = lookupUri;
        this.intentExtras = intentExtras;
    }
}
