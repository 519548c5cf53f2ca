/*
 * Runnable that opens the editor's type spinner by calling performClick on it when run.
 */
package app.editor;

import ru.lanlaren.acontactnext.contacts.editor.ContactEditorView;

public class SpinnerClickRunnable
        implements Runnable {

    public final ContactEditorView editor;

    public SpinnerClickRunnable(ContactEditorView editor) {
        this.editor = editor;
    }

    @Override
    public void run() {

        editor.typeView.getSpinner().performClick();
    }
}
