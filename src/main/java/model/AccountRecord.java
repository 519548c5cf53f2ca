/*
 * A raw contact as the editor sees it: its row values (_id, account_name, account_type,
 * data_set) and their accessors.
 */
package model;

import android.os.Bundle;
import android.text.TextUtils;

import account.AccountType;

public class AccountRecord {
    public final Bundle values;

    public AccountRecord(Bundle values) {
        this.values = values;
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
