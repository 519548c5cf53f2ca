/*
 * Dialog button listener that passes every click, whichever button it comes from, to the static
 * ContactEditorView.onDialogDone with the stored editor view.
 */
package app.editor;

import android.content.DialogInterface;

import ru.lanlaren.acontactnext.contacts.editor.ContactEditorView;

public class EditorDoneClickListener
        implements DialogInterface.OnClickListener {

    public final ContactEditorView editor;

    public EditorDoneClickListener(ContactEditorView editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ContactEditorView.onDialogDone(editor);
    }
}
