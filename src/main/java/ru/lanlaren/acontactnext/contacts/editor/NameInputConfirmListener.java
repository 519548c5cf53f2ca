/*
 * Handles the confirm button of a name-input dialog for a ContactEditorView. A non-blank trimmed
 * name becomes a custom option: the editor's options are first checked for one with a name column,
 * then a matching option is created and added to the options adapter if it is new. The editor's
 * values then receive the type and the name, and the fields are rebuilt. A blank name shows an
 * error instead.
 */
package ru.lanlaren.acontactnext.contacts.editor;

import android.content.DialogInterface;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import account.AccountType;
import common.TextHelper;
import app.kind.DataKind;
import model.RawContactOptionsBuilder;
import ru.lanlaren.acontactnext.contacts.activities.ContactEditorHost;

public class NameInputConfirmListener implements DialogInterface.OnClickListener {

    public final ContactEditorView editor;
    public final EditText nameField;

    public NameInputConfirmListener(ContactEditorView contactEditorView,
                                    EditText nameField) {
        this.editor = contactEditorView;
        this.nameField = nameField;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = nameField.getText().toString().trim();
        if (TextHelper.hasText(name)) {
            // Cleared first, so if the search below finds nothing it stays null and the method
            // returns without changing anything.
            editor.selectedOption = null;
            ArrayList<AccountType.RawContactOption> options =
                    RawContactOptionsBuilder.build(editor.rawContact,
                    		editor.kind,
                            null, true, null, true);

            // Only an option with a name column can hold a typed name; the option found here
            // serves only as a gate and is replaced by createOption below.
            for (AccountType.RawContactOption option : options) {
                if (option.nameColumn != null) {
                    editor.selectedOption = option;
                    break;
                }
            }

            if(editor.selectedOption == null) {
                return;
            }

            // Whether a new option has been added to the adapter
            boolean inserted = false;

            final int resolvedValuesCount = ContactEditorView.getValueCount(editor);

            final DataKind kind = editor.kind;
            editor.selectedOption = editor.createOption(resolvedValuesCount, kind.defaultType,
                    kind.defaultLabel,
                    name);
            // getPosition returns -1 when no equal option is in the adapter. Only then is the
            // option added, the list re-sorted and inserted set, so repeating the same name adds
            // no duplicate.
            if (editor.optionsAdapter.getPosition(editor.selectedOption) ==
                    -1) {
                editor.optionsAdapter.add(editor.selectedOption);
                editor.optionsAdapter.sort(
                        editor.new OptionComparator(null));
                inserted = true;


                List<AccountType.RawContactOption> rawContactOptionsToRemove = null;
                // Only a host implementing ContactEditorHost supplies this list; the new option is
                // appended to whatever list it returns.
                if (editor.getContext() instanceof ContactEditorHost) {
                    final ContactEditorHost editorActivity = (ContactEditorHost) editor.
                            getContext();
                    rawContactOptionsToRemove = editorActivity.getOptionsToRemove(
                            editor.rawContact.getAccountName(),
                            editor.rawContact.getAccountType(),
                            editor.kind.mimeType,
                            editor.kind,
                            ContactEditorView.getValueCount(editor));
                }

                if (rawContactOptionsToRemove != null) {
                    rawContactOptionsToRemove.add(
                            editor.selectedOption);
                }
            }

            // The type column gets the option's value and the option's name column gets the typed
            // text, so "Gym" is stored under selectedOption.nameColumn.
            editor.values.putValue(editor.kind.typeColumn, editor.selectedOption.value);
            editor.values.putString(editor.selectedOption.nameColumn, name);

            // Rebuild and relabel happen before notifyChanged, so listeners see the updated
            // fields.
            editor.rebuildFields();
            editor.refreshLabel();
            editor.notifyChanged();

            // If an entry has been added, make sure to notify the
            // listener
            if (inserted) {
                if (editor.listener != null) {
                    editor.listener.onRawContactAdded(editor.selectedOption);
                }
            }
        } else {
            ContactEditorView.showInvalidNameError(editor);
        }
    }

}
