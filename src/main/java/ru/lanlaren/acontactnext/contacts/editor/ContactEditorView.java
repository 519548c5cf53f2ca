/*
 * Base of the editors of one data kind's fields (TextFieldsEditorView). It keeps what bind() was
 * given, writes every field change back into the bound values and tells the editor listener, and
 * holds the type options (with the custom-name dialog) that NameInputConfirmListener,
 * NameTextWatcher, DialogShowListener, EditorDoneClickListener and SpinnerClickRunnable work on.
 */
package ru.lanlaren.acontactnext.contacts.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Comparator;

import account.AccountType;
import app.kind.DataKind;
import app.model.DataValues;
import model.AccountRecord;
import model.PhotoSource;
import model.RawContactOptionsBuilder;
import widget.ViewIdGenerator;
import ru.lanlaren.acontactnextdonateedition.R;

public abstract class ContactEditorView extends LinearLayout implements ContactEditor {

    /** States passed to ContactEditorListener.onEditorChanged. */
    public static final int FIELD_CHANGED = 1;
    public static final int DELETE_REQUESTED = 2;
    public static final int EDITOR_FORM_CHANGED = 5;

    public DataKind kind;
    public PhotoSource photoSource;
    public AccountRecord account;
    public AccountRecord rawContact;
    public DataValues values;
    public boolean bound;
    public ViewIdGenerator viewIdGenerator;
    public ContactEditorListener listener;
    public AccountType.RawContactOption selectedOption;
    public ArrayAdapter<AccountType.RawContactOption> optionsAdapter;
    public AGSpinner typeView;
    public View deleteButton;
    public boolean deletable = true;

    public ContactEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Orders the options by their type value, custom (named) ones last. */
    public class OptionComparator implements Comparator<AccountType.RawContactOption> {
        public OptionComparator(Object unused) {
        }

        @Override
        public int compare(AccountType.RawContactOption a, AccountType.RawContactOption b) {
            boolean aNamed = a.nameColumn != null;
            boolean bNamed = b.nameColumn != null;
            if (aNamed != bNamed) return aNamed ? 1 : -1;
            return Integer.compare(a.value, b.value);
        }
    }

    @Override
    public void bind(DataKind kind, PhotoSource photoSource, AccountRecord account,
                     boolean hasSet, ViewIdGenerator viewIdGenerator) {
        this.kind = kind;
        this.photoSource = photoSource;
        this.values = photoSource;
        this.account = account;
        this.rawContact = account;
        this.bound = hasSet;
        this.viewIdGenerator = viewIdGenerator;
        // Made on the first bind only, so options added later survive a rebuild of the fields.
        if (optionsAdapter == null) {
            optionsAdapter = new ArrayAdapter<AccountType.RawContactOption>(getContext(),
                    android.R.layout.simple_spinner_item);
            ArrayList<AccountType.RawContactOption> options =
                    RawContactOptionsBuilder.build(account, kind, photoSource, true, null, true);
            optionsAdapter.addAll(options);
            optionsAdapter.sort(new OptionComparator(null));
        }
        if (typeView != null) {
            typeView.getSpinner().setAdapter(optionsAdapter);
        }
    }

    /**
     * The name the bound values hold: the display name, else the given and family names joined;
     * null before a bind.
     */
    public String getDisplayName() {
        if (values == null) return null;
        String displayName = values.getAsString(StructuredName.DISPLAY_NAME);
        if (!TextUtils.isEmpty(displayName)) return displayName;
        String given = values.getAsString(StructuredName.GIVEN_NAME);
        String family = values.getAsString(StructuredName.FAMILY_NAME);
        if (TextUtils.isEmpty(given)) return family;
        return TextUtils.isEmpty(family) ? given : given + " " + family;
    }

    public DataKind getKind() {
        return kind;
    }

    public ContactEditorListener getEditorListener() {
        return listener;
    }

    @Override
    public void setEditorListener(ContactEditorListener listener) {
        this.listener = listener;
    }

    /** Stores the changed field in the bound values and tells the listener. */
    public void onFieldChanged(String column, String value) {
        if (values == null || TextUtils.equals(values.getAsString(column), value)) return;
        values.putString(column, value);
        notifyChanged();
    }

    public void notifyChanged() {
        if (listener != null) {
            listener.onEditorChanged(FIELD_CHANGED);
        }
    }

    public void onBindCompleted() {
        if (listener != null) {
            listener.onEditorReady(this);
        }
    }

    public void onExpansionChanged() {
        if (listener != null) {
            listener.onEditorChanged(EDITOR_FORM_CHANGED);
        }
    }

    public void updateFocusState() {
        setSelected(hasFocus());
    }

    public void setDeleteButtonVisible(boolean visible) {
        if (deleteButton != null) {
            deleteButton.setVisibility(visible && deletable ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Makes a custom option for a typed name: the kind's default (custom) type, labelled with the
     * name, which goes into the name column of the option selected before.
     */
    public AccountType.RawContactOption createOption(int count, int defaultType,
                                                    String defaultLabel, String name) {
        AccountType.RawContactOption option = new AccountType.RawContactOption();
        option.value = defaultType;
        option.label = name != null ? name : defaultLabel;
        option.nameColumn = selectedOption != null ? selectedOption.nameColumn
                : RawContactOptionsBuilder.LABEL_COLUMN;
        return option;
    }

    public static int getValueCount(ContactEditorView editor) {
        return editor.optionsAdapter == null ? 0 : editor.optionsAdapter.getCount();
    }

    /** Rebuilds the fields from the current values. */
    public void rebuildFields() {
        bind(kind, photoSource, account, bound, viewIdGenerator);
    }

    /** Shows the selected option in the type spinner. */
    public void refreshLabel() {
        if (typeView != null && optionsAdapter != null && selectedOption != null) {
            int position = optionsAdapter.getPosition(selectedOption);
            if (position >= 0) {
                typeView.getSpinner().setSelection(position);
            }
        }
    }

    /** The OK button of the custom-name dialog is enabled only while a name is typed. */
    public void updateCustomDialog(AlertDialog dialog, EditText text) {
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (ok != null) {
            ok.setEnabled(!TextUtils.isEmpty(text.getText().toString().trim()));
        }
    }

    public static void onDialogDone(ContactEditorView editor) {
        editor.refreshLabel();
        editor.notifyChanged();
    }

    public static void showInvalidNameError(ContactEditorView editor) {
        android.widget.Toast.makeText(editor.getContext(), R.string.editor_invalid_name,
                android.widget.Toast.LENGTH_SHORT).show();
    }

    public abstract void focusFirstEditor();

    public abstract void focusFirstVisibleEditor();

    public abstract void clear();

    @Override
    public void refresh() {
        rebuildFields();
    }

    @Override
    public void delete() {
        if (values != null) {
            values.deleted = true;
        }
        if (listener != null) {
            listener.onEditorChanged(DELETE_REQUESTED);
        }
    }

    @Override
    public void setDeletable(boolean d) {
        deletable = d;
        if (deleteButton != null && !d) {
            deleteButton.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void addRawContact(AccountType.RawContactOption option) {
        if (optionsAdapter != null && optionsAdapter.getPosition(option) == -1) {
            optionsAdapter.add(option);
            optionsAdapter.sort(new OptionComparator(null));
        }
    }
}
