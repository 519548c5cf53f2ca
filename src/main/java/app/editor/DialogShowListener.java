/*
 * Show listener for the editor's custom dialog. On each show it lets the editor view update the
 * dialog from its text field, then applies the app's default theme.
 */
package app.editor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import ru.lanlaren.acontactnext.contacts.editor.ContactEditorView;
import ru.lanlaren.acontactnext.myApplication;

public class DialogShowListener implements DialogInterface.OnShowListener {

    public final ContactEditorView editor;
    public final AlertDialog dialog;
    public final EditText text;

    public DialogShowListener(ContactEditorView editor, AlertDialog dialog, EditText text) {
        this.editor = editor;
        this.dialog = dialog;
        this.text = text;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The editor updates the dialog from the current text before the theme is applied.
        editor.updateCustomDialog(dialog, text);
        myApplication.defaultTheme.applyToDialog(dialog);
    }
}
