/*
 * Dialog handler that, on confirm, deletes all raw contacts and all non-system groups of one
 * account from the contacts provider. It then drops that account from the AccountIconLoader
 * account list and shows a completion toast. The dialog is dismissed first, so it closes even when
 * removal fails; any exception is logged and no toast is shown.
 */
package app.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import account.Account2;
import model.AccountIconLoader;
import toast.ToastMaker;
import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.Preferences;
import ru.lanlaren.acontactnextdonateedition.R;

public class RemoveAccountListener implements DialogInterface.OnClickListener {

    public final Account2 account;
    public final Preferences context;
    public final Context preferences;

    /**
     * The Preferences argument is kept in context and the Context argument in preferences;
     * deletion goes through preferences, while the icon loader and the toast use context.
     */
    public RemoveAccountListener(Preferences preferences, Context context, Account2 account) {
        this.context = preferences;
        this.preferences = context;
        this.account = account;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        try {
            // Account values are bound as arguments; a missing value is matched with IS NULL
            ArrayList<String> args = new ArrayList<>();
            if (account.name != null) args.add(account.name);
            if (account.type != null) args.add(account.type);
            // Placeholders and args stay aligned in order, name then type. For example, name Work
            // with no type gives account_name=? AND account_type IS NULL with args [Work].
            String[] selectionArgs = args.toArray(new String[0]);
            // For sync-adapter accounts, the caller-is-sync-adapter flag makes the provider remove
            // rows outright instead of only marking them deleted for sync.
            preferences
                    .getContentResolver()
                    .delete(
                            account.isSyncAdapterAccount() ? ContactsContract.RawContacts.CONTENT_URI.buildUpon()
                                    .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                                    .build() : ContactsContract.RawContacts.CONTENT_URI,
                            ContactsContract.RawContacts.ACCOUNT_NAME
                                    + (account.name == null ? " IS NULL"
                                    : "=?")
                                    + " AND "
                                    + ContactsContract.RawContacts.ACCOUNT_TYPE
                                    + (account.type == null ? " IS NULL"
                                    : "=?"), selectionArgs);
            // Reuses the same args, since this selection has the same two placeholders; the
            // SYSTEM_ID IS NULL clause keeps the account's system groups.
            preferences
                    .getContentResolver()
                    .delete(
                            account.isSyncAdapterAccount() ? ContactsContract.Groups.CONTENT_URI.buildUpon()
                                    .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                                    .build() : ContactsContract.Groups.CONTENT_URI,
                            ContactsContract.Groups.ACCOUNT_NAME
                                    + (account.name == null ? " IS NULL"
                                    : "=?")
                                    + " AND "
                                    + ContactsContract.Groups.ACCOUNT_TYPE
                                    + (account.type == null ? " IS NULL"
                                    : "=?")
                                    + " AND " + ContactsContract.Groups.SYSTEM_ID + " IS NULL", selectionArgs);
            AccountIconLoader store = AccountIconLoader.getInstance(context);
            // Drop the removed account from the account list unless it is the local device account
            if (account != null && (!"DEVICE".equals(account.name) || !"com.android.contacts".equals(account.type))) {
                List<Account2> accounts = store.getAccounts(false);
                // The account is removed only when the list holds it and at least one other
                // account, so the list is never emptied here.
                if (accounts != null && accounts.size() > 1 && accounts.contains(account)) {
                    accounts.remove(account);
                }
            }
            MainActivity.autoDial2 = true;
            ToastMaker.makeText(context, R.string.operation_completed, Toast.LENGTH_SHORT)
                    .toast.show();
        } catch (Exception e) {
            Log.e("RemoveAccountListener", "Account removal failed", e);
        }
    }
}
