/*
 * The full contact editor (action com.android.contacts.action.FULL_EDIT). It runs the compact
 * editor's screen and keeps what its field editors cache per activity: the autocomplete columns,
 * the phone-formatting preference, whether floating hints show, and the type options added while
 * editing.
 */
package ru.lanlaren.acontactnext.contacts.activities;

import android.preference.PreferenceManager;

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
