/*
 * Lists the type options a data kind offers in the editor's type spinner: the kind's default type,
 * the custom labels already used by the raw contact's entries of that kind, and (when asked) a
 * custom option whose typed name is stored in the label column.
 */
package model;

import java.util.ArrayList;

import account.AccountType;
import app.kind.DataKind;
import app.model.DataValues;

public final class RawContactOptionsBuilder {

    /** The data column that holds a custom type's label (Phone.LABEL, Email.LABEL, ...). */
    public static final String LABEL_COLUMN = "data3";

    private RawContactOptionsBuilder() {
    }

    public static ArrayList<AccountType.RawContactOption> build(AccountRecord rawContact,
            DataKind kind, DataValues entry, boolean includeUsed,
            AccountType.RawContactOption selected, boolean includeCustom) {
        ArrayList<AccountType.RawContactOption> options = new ArrayList<>();
        if (kind == null || kind.typeColumn == null) {
            return options;
        }
        AccountType.RawContactOption defaultOption = new AccountType.RawContactOption();
        defaultOption.value = kind.defaultType;
        defaultOption.label = kind.defaultLabel;
        options.add(defaultOption);
        if (includeUsed && rawContact != null) {
            ArrayList<DataValues> entries = rawContact.getEntries(kind.mimeType);
            if (entries != null) {
                for (DataValues values : entries) {
                    if (values == entry) continue;
                    String label = values.getAsString(LABEL_COLUMN);
                    if (label == null) continue;
                    AccountType.RawContactOption used = new AccountType.RawContactOption();
                    Long type = values.getAsLong(kind.typeColumn);
                    used.value = type != null ? type.intValue() : kind.defaultType;
                    used.label = label;
                    used.nameColumn = LABEL_COLUMN;
                    if (!options.contains(used)) options.add(used);
                }
            }
        }
        if (selected != null && !options.contains(selected)) {
            options.add(selected);
        }
        if (includeCustom) {
            AccountType.RawContactOption custom = new AccountType.RawContactOption();
            custom.value = kind.defaultType;
            custom.nameColumn = LABEL_COLUMN;
            options.add(custom);
        }
        return options;
    }
}
