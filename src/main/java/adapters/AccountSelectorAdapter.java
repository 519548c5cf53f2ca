package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import account.Account2;
import model.AccountIconLoader;

/**
 * Lists the contacts accounts (title and type) for choosing one in a dialog.
 */
public class AccountSelectorAdapter extends BaseAdapter {

    public final Context context;
    public final List<Account2> accounts;
    public int itemLayout = android.R.layout.simple_list_item_2;

    public AccountSelectorAdapter(Context context, Object accountFilter) {
        this.context = context;
        this.accounts = AccountIconLoader.getInstance(context).getAccounts(false);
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
        TextView type = view.findViewById(android.R.id.text2);
        if (title != null) {
            title.setText(account.getTitle(context));
        }
        if (type != null) {
            type.setText(account.type == null ? "" : account.type);
        }
        return view;
    }
}
