package account;

import android.content.Context;
import android.text.TextUtils;

/**
 * A contacts account: name, type and data set (all null for the phone's local contacts).
 */
public class Account2 {

    public final String name;
    public final String type;
    public final String dataSet;

    public Account2(String name, String type, String dataSet) {
        this.name = name;
        this.type = type;
        this.dataSet = dataSet;
    }

    /** Rows of an account that a sync adapter owns are changed as that adapter. */
    public boolean isSyncAdapterAccount() {
        return type != null;
    }

    /** The name shown for the account: its name, else its type, else the local "phone" label. */
    public String getTitle(Context context) {
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        if (!TextUtils.isEmpty(type)) {
            return type;
        }
        return context.getString(android.R.string.unknownName);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Account2)) {
            return false;
        }
        Account2 other = (Account2) o;
        return TextUtils.equals(name, other.name) && TextUtils.equals(type, other.type)
                && TextUtils.equals(dataSet, other.dataSet);
    }

    @Override
    public int hashCode() {
        return (name == null ? 0 : name.hashCode()) * 31 + (type == null ? 0 : type.hashCode());
    }
}
