/*
 * The compact contact editor: for an existing contact it reads the contact's lookup key, display
 * name, first raw contact and its photo row; a new contact starts empty. The photo choices made
 * on the screen are kept in updatedPhotos (raw contact id -> photo uri) and in the editor view's
 * photo source; save writes a changed photo through the contacts provider.
 */
package ru.lanlaren.acontactnext.contacts.editor;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import account.Account2;
import model.AccountRecord;

public class CompactContactEditorFragment extends EditorFragment {
    public Context context;
    public View editorView;
    public Bundle updatedPhotos = new Bundle();
    public long photoRawContactId = -1;
    public long contactId = -1;
    public boolean changed;
    public Account2 newAccount;

    public boolean useEditFiles;
    public boolean hasMediaFile;
    public boolean mediaFileDeleted;
    public String mediaFileName;
    public boolean hasVideoFile;
    public boolean videoFileDeleted;
    public boolean hasFullscreenPhoto;
    public boolean hasFullscreenVideo;
    public boolean fullscreenPhotoChanged;
    public boolean fullscreenPhotoRemoved;
    public boolean fullscreenVideoChanged;
    public boolean fullscreenVideoRemoved;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host keeps the editor state, so the photo dialog and this fragment share it.
        if (context instanceof ru.lanlaren.acontactnext.contacts.activities.EditorBaseActivity)
            state = ((ru.lanlaren.acontactnext.contacts.activities.EditorBaseActivity) context).state;
        if (state == null)
            state = new CompactEditorState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        CompactRawContactsEditorView view = new CompactRawContactsEditorView(inflater.getContext());
        view.listener = this;
        editorView = view;
        if (context == null)
            context = inflater.getContext();
        state.rawContactsView = view;
        bindContact(view);
        status = STATUS_EDITING;
        return view;
    }

    /** Reads the contact named by the lookup uri into the editor view; nothing for a new contact. */
    public void bindContact(CompactRawContactsEditorView view) {
        newContact = lookupUri == null;
        if (newContact)
            return;
        Cursor c = context.getContentResolver().query(lookupUri,
                new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY,
                        ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
        if (c == null)
            return;
        try {
            if (!c.moveToFirst())
                return;
            contactId = c.getLong(0);
            contactKey = c.getString(1);
            state.displayName = c.getString(2);
        } finally {
            c.close();
        }
        c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[] {ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Photo.PHOTO},
                ContactsContract.Data.CONTACT_ID + "=?", new String[] {String.valueOf(contactId)},
                ContactsContract.Data.RAW_CONTACT_ID);
        if (c == null)
            return;
        try {
            while (c.moveToNext()) {
                if (photoRawContactId < 0)
                    photoRawContactId = c.getLong(0);
                if (ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(c.getString(1))
                        && c.getBlob(2) != null) {
                    photoRawContactId = c.getLong(0);
                    view.photoSource.values.put("data15", c.getBlob(2));
                    hasStoredPhoto = true;
                    state.hasPhoto = true;
                }
            }
        } finally {
            c.close();
        }
        view.photoRawContactId = photoRawContactId;
        view.refreshPhoto();
    }

    public boolean hasEditorView() {
        return editorView != null;
    }

    public boolean hasPhoto() {
        return editorView != null
                && ((CompactRawContactsEditorView) editorView).photoSource.getPhoto() != null;
    }

    public boolean hasExportablePhoto() {
        return hasPhoto() || updatedPhotos.size() > 0;
    }

    /** Keeps the account the contact is to be saved in; the editor is marked changed. */
    public void changeAccount(AccountRecord dataSource, Account2 oldAccount, Account2 account) {
        newAccount = account;
        changed = true;
    }

    /**
     * Saves the photo; in join mode also keeps the raw contacts in state.joinRawContactIds
     * together with this contact's raw contact. Tells the host the editor finished, with whether
     * anything was written.
     */
    @Override
    public boolean save(int saveMode) {
        boolean saved = savePhoto();
        if (saveMode == SAVE_MODE_JOIN && state.joinRawContactIds != null && photoRawContactId >= 0) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            for (long rawContactId : state.joinRawContactIds) {
                ops.add(ContentProviderOperation.newUpdate(ContactsContract.AggregationExceptions.CONTENT_URI)
                        .withValue(ContactsContract.AggregationExceptions.TYPE,
                                ContactsContract.AggregationExceptions.TYPE_KEEP_TOGETHER)
                        .withValue(ContactsContract.AggregationExceptions.RAW_CONTACT_ID1, photoRawContactId)
                        .withValue(ContactsContract.AggregationExceptions.RAW_CONTACT_ID2, rawContactId)
                        .build());
            }
            try {
                context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                saved = true;
            } catch (Exception exc) {
                Log.e("CompactEditorFragment", "Contacts not joined", exc);
            }
        }
        if (callbacks != null)
            callbacks.onEditorFinished(saved);
        return saved;
    }

    /**
     * Writes the photo chosen on this screen into the photo raw contact's photo row: replaces the
     * row's bytes, inserts a row when there is none, or deletes it when the photo was cleared.
     * Returns false when nothing changed.
     */
    public boolean savePhoto() {
        if (editorView == null || photoRawContactId < 0)
            return false;
        CompactRawContactsEditorView view = (CompactRawContactsEditorView) editorView;
        if (!photoChanged && updatedPhotos.size() == 0 && !view.photoSource.modified)
            return false;
        byte[] photo = view.photoSource.getPhoto();
        String where = ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?";
        String[] args = {String.valueOf(photoRawContactId), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE};
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                .withSelection(where, args).build());
        if (photo != null) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, photoRawContactId)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, photo)
                    .build());
        }
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception exc) {
            Log.e("CompactEditorFragment", "Photo not saved", exc);
            return false;
        }
        return true;
    }
}
