/*
 * The compact contact editor: for an existing contact it reads the contact's lookup key, display
 * name, first raw contact and its photo row; a new contact starts empty. The photo choices made
 * on the screen are kept in updatedPhotos (raw contact id -> photo uri) and in the editor view's
 * photo source; save writes a changed photo through the contacts provider.
 * Below the photo, one field editor per data row of the contact's first raw contact (or of the
 * one the full editor names), for the
 * mimetypes the editor's ordered list names (an empty one where the contact has none); save
 * writes the rows that changed (a new contact gets a new raw contact), nothing when none did.
 */
package ru.lanlaren.acontactnext.contacts.editor;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import account.Account2;
import account.AccountType;
import app.kind.DataKind;
import model.AccountRecord;
import model.PhotoSource;
import ru.lanlaren.acontactnext.contacts.activities.CompactContactEditorActivity;
import ru.lanlaren.acontactnextdonateedition.R;
import widget.ViewIdGenerator;

public class CompactContactEditorFragment extends EditorFragment
        implements ContactEditor.ContactEditorListener {
    public Context context;
    public View editorView;
    public Bundle updatedPhotos = new Bundle();
    public long photoRawContactId = -1;
    public long contactId = -1;
    public boolean changed;
    public Account2 newAccount;
    /** The raw contact whose rows are edited (no _id for a new contact) and its field editors. */
    public AccountRecord rawContact;
    public ArrayList<ContactEditorView> fieldEditors = new ArrayList<ContactEditorView>();
    /** The values of each stored row as read; rows added on the screen are not here. */
    public HashMap<PhotoSource, ContentValues> storedRows = new HashMap<PhotoSource, ContentValues>();
    public ViewIdGenerator viewIdGenerator = new ViewIdGenerator();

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
        bindFields(inflater, view);
        status = STATUS_EDITING;
        ScrollView scroll = new ScrollView(inflater.getContext());
        scroll.addView(view);
        return scroll;
    }

    /**
     * Reads the data rows of the contact's first raw contact and adds a field editor for each row
     * of the listed mimetypes, or an empty one (a new contact's phone takes the "phone" extra).
     */
    public void bindFields(LayoutInflater inflater, CompactRawContactsEditorView view) {
        Bundle raw = new Bundle();
        // The full editor may name one raw contact to show alone, read-only or not.
        long alone = intentExtras == null ? -1 : intentExtras.getLong("raw_contact_id_to_display_alone", -1);
        boolean readOnly = intentExtras != null && intentExtras.getBoolean("raw_contact_display_alone_is_read_only");
        if (!newContact) {
            Cursor c = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                    new String[] {ContactsContract.RawContacts._ID, ContactsContract.RawContacts.ACCOUNT_NAME,
                            ContactsContract.RawContacts.ACCOUNT_TYPE, ContactsContract.RawContacts.DATA_SET},
                    (alone >= 0 ? ContactsContract.RawContacts._ID : ContactsContract.RawContacts.CONTACT_ID) + "=?",
                    new String[] {String.valueOf(alone >= 0 ? alone : contactId)},
                    ContactsContract.RawContacts._ID);
            if (c != null) {
                if (c.moveToFirst()) {
                    raw.putLong("_id", c.getLong(0));
                    raw.putString("account_name", c.getString(1));
                    raw.putString("account_type", c.getString(2));
                    raw.putString("data_set", c.getString(3));
                }
                c.close();
            }
        }
        rawContact = new AccountRecord(raw);
        if (rawContact.getId() != null) {
            Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                    ContactsContract.Data.RAW_CONTACT_ID + "=?", new String[] {String.valueOf(rawContact.getId())},
                    ContactsContract.Data._ID);
            if (c != null) {
                while (c.moveToNext()) {
                    PhotoSource entry = new PhotoSource();
                    android.database.DatabaseUtils.cursorRowToContentValues(c, entry.values);
                    String mimeType = entry.getAsString(ContactsContract.Data.MIMETYPE);
                    if (rawContact.getEntries(mimeType) == null)
                        rawContact.entries.put(mimeType, new ArrayList<app.model.DataValues>());
                    rawContact.getEntries(mimeType).add(entry);
                    storedRows.put(entry, new ContentValues(entry.values));
                }
                c.close();
            }
        }
        List<String> mimeTypes = newContact ? CompactContactEditorActivity.createMimetypes
                : CompactContactEditorActivity.editMimetypes;
        if (mimeTypes == null)
            return;
        for (String mimeType : mimeTypes) {
            DataKind kind = DataKind.forMimeType(mimeType);
            if (kind == null)
                continue;
            ArrayList<app.model.DataValues> entries = rawContact.getEntries(mimeType);
            if (entries == null) {
                PhotoSource entry = new PhotoSource();
                if (newContact && intentExtras != null && ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType))
                    entry.putString(ContactsContract.CommonDataKinds.Phone.NUMBER,
                            intentExtras.getString(ContactsContract.Intents.Insert.PHONE));
                entries = new ArrayList<app.model.DataValues>();
                entries.add(entry);
            }
            for (app.model.DataValues entry : entries) {
                ContactEditorView editor = (ContactEditorView) inflater.inflate(R.layout.text_fields_editor_view, view, false);
                editor.setEditorListener(this);
                editor.bind(kind, (PhotoSource) entry, rawContact, readOnly, viewIdGenerator);
                view.addView(editor);
                fieldEditors.add(editor);
            }
        }
    }

    @Override
    public void onRawContactAdded(AccountType.RawContactOption entryAdded) {
    }

    @Override
    public void onEditorChanged(int editorState) {
        if (editorState == ContactEditorView.FIELD_CHANGED || editorState == ContactEditorView.DELETE_REQUESTED)
            changed = true;
    }

    @Override
    public void onEditorReady(ContactEditor editor) {
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    /**
     * Writes the rows whose fields differ from what was read: a stored row emptied or deleted is
     * deleted, a changed one updated, a filled new one inserted (into a new raw contact for a new
     * contact). Returns false when nothing was written.
     */
    public boolean saveFields() {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        Long rawId = rawContact == null ? null : rawContact.getId();
        int rawInsert = -1;
        for (ContactEditorView editor : fieldEditors) {
            PhotoSource entry = editor.photoSource;
            DataKind kind = editor.getKind();
            ContentValues stored = storedRows.get(entry);
            boolean empty = true;
            ContentValues diff = new ContentValues();
            for (AccountType.FieldDescriptor field : kind.fieldList) {
                String value = entry.getAsString(field.column);
                if (!isBlank(value))
                    empty = false;
                if (stored != null && !android.text.TextUtils.equals(isBlank(value) ? null : value,
                        isBlank(stored.getAsString(field.column)) ? null : stored.getAsString(field.column)))
                    diff.put(field.column, value);
            }
            if (stored != null) {
                String[] id = {String.valueOf(entry.getId())};
                if (entry.isDeleted() || empty)
                    ops.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                            .withSelection(ContactsContract.Data._ID + "=?", id).build());
                else if (diff.size() > 0)
                    ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                            .withSelection(ContactsContract.Data._ID + "=?", id).withValues(diff).build());
            } else if (!empty && !entry.isDeleted()) {
                if (rawId == null && rawInsert < 0) {
                    rawInsert = ops.size();
                    ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                            .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, newAccount == null ? null : newAccount.name)
                            .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, newAccount == null ? null : newAccount.type)
                            .build());
                }
                ContentProviderOperation.Builder insert = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValues(entry.values).withValue(ContactsContract.Data.MIMETYPE, kind.mimeType);
                if (kind.typeColumn != null && entry.getAsString(kind.typeColumn) == null)
                    insert.withValue(kind.typeColumn, kind.defaultType);
                if (rawId == null)
                    insert.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawInsert);
                else
                    insert.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawId);
                ops.add(insert.build());
            }
        }
        if (ops.isEmpty())
            return false;
        try {
            ContentProviderResult[] results = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            if (rawInsert >= 0)
                photoRawContactId = ContentUris.parseId(results[rawInsert].uri);
        } catch (Exception exc) {
            Log.e("CompactEditorFragment", "Contact not saved", exc);
            return false;
        }
        return true;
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
        boolean saved = saveFields();
        saved = savePhoto() || saved;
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
