/*
 * A raw contact as the editor sees it: its row values (_id, account_name, account_type,
 * data_set) and its data rows by mimetype.
 */
package model;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import account.AccountType;
import app.model.DataValues;

public class AccountRecord {
    public final Bundle values;
    public final HashMap<String, ArrayList<DataValues>> entries = new HashMap<>();

    public AccountRecord(Bundle values) {
        this.values = values;
    }

    /** The data rows of this mimetype, or null when the raw contact has none. */
    public ArrayList<DataValues> getEntries(String mimeType) {
        return entries.get(mimeType);
    }

    public Long getId() {
        return values.containsKey("_id") ? values.getLong("_id") : null;
    }

    public String getAccountName() {
        return values.getString("account_name");
    }

    public String getAccountType() {
        return values.getString("account_type");
    }

    /** This raw contact's account type as the loader knows it. */
    public AccountType getAccountType(AccountIconLoader loader) {
        return loader.getAccountType(getAccountType(), getDataSet());
    }

    public String getDataSet() {
        return values.getString("data_set");
    }

    public boolean equals(AccountRecord other) {
        return other != null && TextUtils.equals(getAccountName(), other.getAccountName())
                && TextUtils.equals(getAccountType(), other.getAccountType())
                && TextUtils.equals(getDataSet(), other.getDataSet());
    }
}
