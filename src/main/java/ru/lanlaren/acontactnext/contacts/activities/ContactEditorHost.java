/*
 * An activity hosting contact field editors. It keeps, per account and kind, the type options the
 * user added while editing, so they can be dropped again when the edit is discarded.
 */
package ru.lanlaren.acontactnext.contacts.activities;

import java.util.List;

import account.AccountType;
import app.kind.DataKind;

public interface ContactEditorHost {
    List<AccountType.RawContactOption> getOptionsToRemove(String accountName, String accountType,
            String mimeType, DataKind kind, int valueCount);
}
