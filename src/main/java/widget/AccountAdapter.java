/*
 * Lists the device's contact accounts (title and account type icon, the type below it where the
 * item layout has a second line) for the editor's account pickers and the settings' account
 * chooser; the current account is listed first.
 */
package widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import account.Account2;
import account.AccountType;
import com.android.contacts.common.util.AccountListHelper;
import model.AccountIconLoader;

public class AccountAdapter extends BaseAdapter {
    public final Context context;
    public final List<Account2> accounts;
    public int itemLayout = android.R.layout.simple_list_item_1;

    public AccountAdapter(Context context, AccountListHelper.AccountFilter filter) {
        this(context, filter, null);
    }

    public AccountAdapter(Context context, AccountListHelper.AccountFilter filter, Account2 current) {
        this.context = context;
        accounts = AccountIconLoader.getInstance(context).getAccounts(
                filter == AccountListHelper.AccountFilter.ACCOUNTS_CONTACT_WRITABLE);
        if (current != null && accounts.remove(current))
            accounts.add(0, current);
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Account2 getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(itemLayout, parent, false);
        Account2 account = accounts.get(position);
        TextView title = view.findViewById(android.R.id.text1);
        title.setText(account.getTitle(context));
        title.setCompoundDrawablesRelativeWithIntrinsicBounds(
                AccountType.getIcon(context, account.type, account.dataSet, account.name), null, null, null);
        TextView type = view.findViewById(android.R.id.text2);
        if (type != null) {
            type.setText(account.type == null ? "" : account.type);
        }
        return view;
    }
}
