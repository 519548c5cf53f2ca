/*
 * Click handler for the account selector. It opens a modal popup, anchored to the editor view's
 * account selector, that lists writable accounts and is given the current primary account.
 * Choosing a different account dismisses the popup, stores that account on the editor fragment and
 * asks the fragment to move the data source to it.
 */
package ru.lanlaren.acontactnext.contacts.editor;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;

import account.Account2;
import widget.AccountAdapter;
import model.AccountRecord;
import ru.lanlaren.acontactnext.myApplication;
import app.callfilter.web.CommonUtils;

public class AccountSelectorClickListener implements View.OnClickListener {

    public final AccountRecord dataSource;

    public final CompactRawContactsEditorView editorView;

    public AccountSelectorClickListener(CompactRawContactsEditorView editorView, AccountRecord dataSource) {
        this.editorView = editorView;
        this.dataSource = dataSource;
    }

    @Override
    public void onClick(View v) {
        final ListPopupWindow popup = new ListPopupWindow(editorView.getContext(), null);
        popup.setBackgroundDrawable(null);

        final AccountAdapter adapter = new AccountAdapter(editorView.getContext(),
                com.android.contacts.common.util.AccountListHelper.AccountFilter.ACCOUNTS_CONTACT_WRITABLE,
                editorView.primaryAccount);
        // The popup is as wide as the anchor is at the moment of the click.
        popup.setWidth(this.editorView.accountSelectorAnchor.getWidth());
        popup.setAnchorView(editorView.accountSelectorAnchor);
        popup.setAdapter(adapter);
        popup.setModal(true);
        popup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CommonUtils.dismissPopup(popup);

                final Account2 newAccount = adapter.accounts.get(position);
                if (editorView.listener != null) {
                    // Null-aware change check: going from null to an account, or from a primary
                    // account to any unequal one, triggers a change; picking the current account
                    // does nothing.
                    if (editorView.primaryAccount == null && newAccount != null ||
                            editorView.primaryAccount != null && !editorView.primaryAccount.equals(newAccount)) {
                        // editorView.listener must be a CompactContactEditorFragment for this cast
                        // to succeed.
                        final CompactContactEditorFragment fragment =
                                (CompactContactEditorFragment) editorView.listener;
                        fragment.newAccount = newAccount;
                        fragment.changeAccount(dataSource, editorView.primaryAccount, newAccount);
                    }
                }
            }
        });
        // The list view exists only after show(), so the theme is applied afterwards, and the
        // popup is shown again when the theme reports that it changed something.
        popup.show();
        if (myApplication.defaultTheme.applyListViewTheme(popup.getListView()))
            popup.show();
    }

}
