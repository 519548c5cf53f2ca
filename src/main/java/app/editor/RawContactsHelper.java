/*
 * Selects data entries of one data kind's MIME type from an AccountRecord and filters them. Each
 * query starts from getRawContacts, which returns an empty list instead of null when the record
 * has no entries. The results are filtered by content, primary flag, id, or visible and not
 * deleted. isEmpty decides emptiness by the kind's declared field columns.
 */
package app.editor;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import account.AccountType;
import app.kind.DataKind;
import model.AccountRecord;
import app.model.DataValues;

public final class RawContactsHelper {

    public final AccountType account;
    public final DataKind accountData;
    public final AccountRecord contactProvider;

    public RawContactsHelper(AccountType accountType, DataKind accountData, AccountRecord contactProvider) {
        this.account = accountType;
        this.accountData = accountData;
        this.contactProvider = contactProvider;
    }

    /**
     * Keeps the entries in which at least one of the kind's fields holds text, as judged by
     * isEmpty.
     */
    public List<DataValues> getNonEmptyRawContacts() {
        ArrayList<DataValues> arrayList = new ArrayList<>();
        for (DataValues entry : getRawContacts()) {
            if (!isEmpty(entry)) {
                arrayList.add(entry);
            }
        }
        return arrayList;
    }

    /**
     * Returns the first primary entry in list order, or null if none is primary.
     */
    public DataValues getPrimaryRawContact() {
        for (DataValues entry : getRawContacts()) {
            if (entry.isPrimary()) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Returns the first entry whose id equals l, or null when none matches.
     */
    public DataValues getRawContactById(Long l) {
        for (DataValues entry : getRawContacts()) {
            if (entry.getId().equals(l)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * A null result from the record becomes a new empty list, so callers can iterate without a
     * null check.
     */
    public List<DataValues> getRawContacts() {
        ArrayList<DataValues> entries = this.contactProvider.getEntries(this.accountData.mimeType);
        return entries == null ? new ArrayList<>() : entries;
    }

    /**
     * An entry is kept only if it is visible and not marked deleted.
     */
    public List<DataValues> getWritableRawContacts() {
        ArrayList<DataValues> arrayList = new ArrayList<>();
        for (DataValues entry : getRawContacts()) {
            if (entry.isVisible() && !entry.isDeleted()) {
                arrayList.add(entry);
            }
        }
        return arrayList;
    }

    /**
     * @return true if none of the kind's fields has a value in the given entry
     */
    public final boolean isEmpty(DataValues entry) {
        // A kind with no field list counts every entry as empty; otherwise one non-empty column,
        // such as a phone number, is enough to make the entry non-empty.
        List<AccountType.FieldDescriptor> list = this.accountData.fieldList;
        if (list != null) {
            Iterator<AccountType.FieldDescriptor> it = list.iterator();
            while (it.hasNext()) {
                if (!TextUtils.isEmpty(entry.getAsString(it.next().column))) {
                    return false;
                }
            }
        }
        return true;
    }
}
