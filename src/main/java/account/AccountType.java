package account;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

/**
 * What the app knows of one kind of contacts account (Google, the phone's local contacts, a
 * messenger): its type and data set, the label and icon its authenticator gives, and whether its
 * contacts and group memberships can be edited.
 */
public class AccountType {
    public final String accountType;
    public final String dataSet;
    public CharSequence label;
    public int iconRes;
    public String packageName;

    /** One field of a contact data kind as the editor shows it. */
    public static class FieldDescriptor {
        public String column;
        public int titleRes;
        public int inputType;
        public boolean optional;
        public boolean collapsedOnly;
        public boolean expandedOnly;
    }

    /** A choice offered when a name is typed: which column of the raw contact takes it. */
    public static class RawContactOption {
        public String nameColumn;
        public int value;
        public String label;

        @Override
        public String toString() {
            return label != null ? label : String.valueOf(value);
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof RawContactOption)) return false;
            RawContactOption other = (RawContactOption) o;
            return value == other.value && java.util.Objects.equals(label, other.label)
                    && java.util.Objects.equals(nameColumn, other.nameColumn);
        }

        @Override
        public int hashCode() {
            return java.util.Objects.hash(value, label, nameColumn);
        }
    }

    public AccountType(String accountType, String dataSet) {
        this.accountType = accountType;
        this.dataSet = dataSet;
    }

    /** Local (no account) and authenticator-backed types are editable here. */
    public boolean isWritable() {
        return true;
    }

    public boolean areContactsWritable() {
        return isWritable();
    }

    public boolean isGroupMembershipEditable() {
        return isWritable() && accountType != null;
    }

    public CharSequence getDisplayLabel(Context context) {
        if (!TextUtils.isEmpty(label)) return label;
        if (accountType == null) return context.getString(android.R.string.unknownName);
        return accountType;
    }

    /** The icon the authenticator of the account type declares, or null. */
    public static Drawable getIcon(Context context, String accountType, String dataSet, String accountName) {
        if (accountType == null) return null;
        for (AuthenticatorDescription d : AccountManager.get(context).getAuthenticatorTypes()) {
            if (accountType.equals(d.type) && d.iconId != 0) {
                try {
                    return context.getPackageManager().getResourcesForApplication(d.packageName)
                            .getDrawable(d.iconId, null);
                } catch (PackageManager.NameNotFoundException e) {
                    return null;
                }
            }
        }
        return null;
    }
}
