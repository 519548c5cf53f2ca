/*
 * Text watcher for the editor's custom dialog. Only afterTextChanged acts: it asks the editor view
 * to update the dialog from the edited text on every change.
 */
package app.editor;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import ru.lanlaren.acontactnext.contacts.editor.ContactEditorView;

public class NameTextWatcher implements TextWatcher {

    public final ContactEditorView editor;
    public final AlertDialog dialog;
    public final EditText text;

    public NameTextWatcher(ContactEditorView editor, AlertDialog dialog, EditText text) {
        this.editor = editor;
        this.dialog = dialog;
        this.text = text;
    }

    /**
     * Nothing needs to happen before or during a change; the dialog is updated only once the text
     * has changed.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

        // This runs on each edit, so the dialog keeps up with what the user types.
        editor.updateCustomDialog(dialog, text);
    }
}
