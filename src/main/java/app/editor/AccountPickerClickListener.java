/*
 * Opens a popup account picker under an anchor view when clicked. An AccountAdapter lists the
 * contact-writable accounts. Choosing an account other than the current one calls the fragment's
 * changeAccount with selectedGroup, the old account and the new one.
 */
package app.editor;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;

import account.Account2;
import app.callfilter.web.CommonUtils;

import com.android.contacts.common.util.AccountListHelper;

import model.AccountRecord;
import ru.lanlaren.acontactnext.contacts.editor.CompactContactEditorFragment;
import ru.lanlaren.acontactnext.myApplication;
import widget.AccountAdapter;

public class AccountPickerClickListener implements View.OnClickListener {

    public final CompactContactEditorFragment fragment;
    public final Account2 account;
    public final View anchor;

    public final AccountRecord selectedGroup;

    public AccountPickerClickListener(CompactContactEditorFragment fragment, Account2 account, View anchor,
                                      AccountRecord selectedGroup) {
        this.fragment = fragment;
        this.account = account;
        this.anchor = anchor;
        this.selectedGroup = selectedGroup;

    }

    @Override
    public void onClick(View view) {
        // A fresh popup and adapter are built on every click; nothing is kept between clicks.
        final ListPopupWindow popup = new ListPopupWindow(fragment.context,
                null);
        popup.setBackgroundDrawable(null);

        final AccountAdapter adapter = new AccountAdapter(
                fragment.context, AccountListHelper.AccountFilter.ACCOUNTS_CONTACT_WRITABLE, account);
        // The popup takes the anchor's current width, so the anchor must already be laid out for
        // that width to mean anything.
        popup.setWidth(anchor.getWidth());
        popup.setAnchorView(anchor);
        popup.setAdapter(adapter);
        popup.setModal(true);
        popup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is dismissed before the choice is handled, so picking the current
                // account only closes it.
                CommonUtils.dismissPopup(popup);
                final Account2 newAccount = adapter.accounts.get(position);

                if (!newAccount.equals(account)) {
                    fragment.changeAccount(selectedGroup, account, newAccount);
                }
            }
        });
        // The list view exists only after show(), so the theme style can only be applied
        // afterwards. The popup is shown again only when applying the style reports a change.
        popup.show();
        if (myApplication.defaultTheme.applyListViewStyle(popup.getListView())) {
            popup.show();
        }
    }
}
