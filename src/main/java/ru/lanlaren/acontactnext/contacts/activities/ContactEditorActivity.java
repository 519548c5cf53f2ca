/*
 * The full contact editor (action com.android.contacts.action.FULL_EDIT). It runs the compact
 * editor's screen and keeps what its field editors cache per activity: the autocomplete columns,
 * the phone-formatting preference, whether floating hints show, and the type options added while
 * editing. Its intent names one raw contact: the contact it belongs to is loaded, showing that raw
 * contact's rows.
 */
package ru.lanlaren.acontactnext.contacts.activities;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import account.AccountType;
import app.kind.DataKind;

public class ContactEditorActivity extends CompactContactEditorActivity implements ContactEditorHost {

    /** Filled by TextFieldsEditorView on its first bind; null until then. */
    public String[] organizationAutoCompleteColumns;
    public String[] nameAutoCompleteColumns;
    public boolean formatEnteredNumber;
    public boolean formatEnteredNumberLoaded;

    private Boolean hintEnabled;
    private final HashMap<String, List<AccountType.RawContactOption>> optionsToRemove =
            new HashMap<>();

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        Uri rawContactUri = getIntent().getData();
        if (editorFragment == null || rawContactUri == null)
            return;
        Cursor c = getContentResolver().query(rawContactUri,
                new String[] {ContactsContract.RawContacts.CONTACT_ID}, null, null, null);
        if (c != null) {
            if (c.moveToFirst())
                editorFragment.load(getIntent().getAction(),
                        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, c.getLong(0)),
                        getIntent().getExtras());
            c.close();
        }
    }

    /** Floating hints are on unless the "contact_editor_floating_hints" preference is off. */
    public boolean isHintEnabled() {
        if (hintEnabled == null) {
            hintEnabled = PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean("contact_editor_floating_hints", true);
        }
        return hintEnabled;
    }

    @Override
    public List<AccountType.RawContactOption> getOptionsToRemove(String accountName,
            String accountType, String mimeType, DataKind kind, int valueCount) {
        String key = accountName + "|" + accountType + "|" + mimeType;
        List<AccountType.RawContactOption> options = optionsToRemove.get(key);
        if (options == null) {
            options = new ArrayList<>();
            optionsToRemove.put(key, options);
        }
        return options;
    }
}
