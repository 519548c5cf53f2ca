/*
 * Click handler for the raw contact selector. It shows a modal popup of the adapter's raw
 * contacts, anchored to the editor view's selector and sized to match it. Choosing one opens
 * ContactEditorActivity on that single raw contact, marked read-only when its account type is not
 * editable. Nothing happens after the tap if the editor view has no listener.
 */
package ru.lanlaren.acontactnext.contacts.editor;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;

import model.AccountIconLoader;
import ru.lanlaren.acontactnext.contacts.activities.ContactEditorActivity;
import ru.lanlaren.acontactnext.myApplication;
import app.callfilter.web.CommonUtils;

public class RawContactPickerClickListener implements View.OnClickListener {

    public final CompactRawContactsEditorView.RawContactAccountAdapter contactsAdapter;
    public final CompactRawContactsEditorView editorView;

    public RawContactPickerClickListener(CompactRawContactsEditorView editorView,
            CompactRawContactsEditorView.RawContactAccountAdapter contactsAdapter) {
        this.editorView = editorView;
        this.contactsAdapter = contactsAdapter;
    }

    @Override
    public void onClick(View v) {
        final ListPopupWindow popup = new ListPopupWindow(editorView.getContext(), null);
        popup.setBackgroundDrawable(null);

        popup.setWidth(editorView.rawContactSelectorAnchor.getWidth());
        popup.setAnchorView(editorView.rawContactSelectorAnchor);
        popup.setAdapter(contactsAdapter);
        popup.setModal(true);
        popup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed first, so the popup closes whether or not an editor is launched.
                CommonUtils.dismissPopup(popup);

                if (editorView.listener != null) {
                    // The adapter's item id is the raw contact row id; appending it to
                    // RawContacts.CONTENT_URI turns id 17 into .../raw_contacts/17.
                    final long rawContactRowId = contactsAdapter.getItemId(position);
                    final Uri rawContactUri = ContentUris.withAppendedId(
                            ContactsContract.RawContacts.CONTENT_URI,
                            rawContactRowId);

                    // The item's account type is resolved through the shared AccountIconLoader,
                    // and its isEditable result drives the read-only extra below.
                    final boolean isEditable = contactsAdapter.items
                            .get(position)
                            .getAccountType(AccountIconLoader.getInstance(editorView.getContext()))
                            .isWritable();

                    final Activity activity = ((CompactContactEditorFragment) editorView.listener).getActivity();
                    // Skips the launch when the fragment is detached or its activity is finishing,
                    // since then there is no live activity to start from.
                    if (activity != null && !activity.isFinishing()) {
                        final Intent intent = new Intent(activity, ContactEditorActivity.class);
                        // Together with the two extras below, this asks the editor to show this
                        // raw contact alone; the read-only flag is the inverse of isEditable.
                        intent.setAction("com.android.contacts.action.FULL_EDIT");
                        intent.setData(rawContactUri);
                        intent.putExtra("raw_contact_id_to_display_alone", rawContactRowId);
                        intent.putExtra("raw_contact_display_alone_is_read_only", !isEditable);
                        activity.startActivity(intent);
                    }
                }
            }
        });
        popup.show();
        if (myApplication.defaultTheme.applyListViewTheme(popup.getListView()))
            popup.show();
    }

}
