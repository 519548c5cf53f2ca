package model;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import account.Account2;
import account.AccountType;
import account.ExternalAccountType;

/**
 * The contacts accounts on the device and their account types (label, icon, package), read from
 * the AccountManager. One instance per process. startSync asks every contacts account to sync.
 */
public class AccountIconLoader {
    public static AccountIconLoader instance;

    public final Context context;
    public final HashMap<String, AccountType> types = new HashMap<>();

    public AccountIconLoader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized AccountIconLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AccountIconLoader(context);
        }
        return instance;
    }

    public static AccountIconLoader get(Context context) {
        return getInstance(context);
    }

    /** Reads the accounts and their types in the background, so the first screen that lists them finds them ready. */
    public void preload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getAccounts(false);
            }
        }, "AccountIconLoader").start();
    }

    /** The account type for type and data set; an unknown type gets a plain entry. */
    public AccountType getAccountType(String type, String dataSet) {
        String key = type + "/" + dataSet;
        AccountType result = types.get(key);
        if (result == null) {
            result = new AccountType(type, dataSet);
            if (type != null) {
                for (AuthenticatorDescription d : AccountManager.get(context).getAuthenticatorTypes()) {
                    if (type.equals(d.type)) {
                        result = new ExternalAccountType(type, dataSet, d.packageName);
                        result.iconRes = d.iconId;
                        break;
                    }
                }
            }
            types.put(key, result);
        }
        return result;
    }

    /** The accounts that sync contacts, plus the phone's local contacts; writableOnly drops read-only ones. */
    public List<Account2> getAccounts(boolean writableOnly) {
        List<Account2> accounts = new ArrayList<>();
        accounts.add(new Account2(null, null, null));
        for (Account a : AccountManager.get(context).getAccounts()) {
            if (ContentResolver.getIsSyncable(a, ContactsContract.AUTHORITY) > 0
                    && (!writableOnly || getAccountType(a.type, null).isWritable())) {
                accounts.add(new Account2(a.name, a.type, null));
            }
        }
        return accounts;
    }

    public void start() {
        startSync();
    }

    public void load() {
        startSync();
    }

    /** Asks each contacts account to sync now. */
    public void startSync() {
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        for (Account2 a : getAccounts(false)) {
            if (a.type != null) {
                ContentResolver.requestSync(new Account(a.name, a.type), ContactsContract.AUTHORITY, extras);
            }
        }
    }

    /** An account's label and its type's label, as the editor's account header shows them. */
    public static class Entry {
        public final String accountLabel;
        public final String typeLabel;

        public Entry(String accountLabel, String typeLabel) {
            this.accountLabel = accountLabel;
            this.typeLabel = typeLabel;
        }
    }

    /** The device account named name of the given type, or null when there is none. */
    public Entry find(String name, String type) {
        if (name == null || type == null) return null;
        for (Account2 account : getAccounts(false)) {
            if (name.equals(account.name) && type.equals(account.type)) {
                CharSequence label = getAccountType(type, null).getDisplayLabel(context);
                return new Entry(name, label == null ? type : label.toString());
            }
        }
        return null;
    }
}
