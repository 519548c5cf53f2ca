/*
 * Base of the contact editor activities: holds the editor fragment, the editor state and the
 * action bar title (new or edit contact); the fragment's finish callback ends the activity.
 */
package ru.lanlaren.acontactnext.contacts.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import ru.lanlaren.acontactnext.contacts.editor.CompactEditorState;
import ru.lanlaren.acontactnext.contacts.editor.EditorFragment;
import ru.lanlaren.acontactnext.contacts.editor.EditorState;
import ru.lanlaren.acontactnextdonateedition.R;

public abstract class EditorBaseActivity extends Activity {
    public EditorFragment editorFragment;
    public EditorState state = new CompactEditorState();
    public int actionBarTitle;
    public final Handler handler = new Handler();

    public final EditorFragment.Callbacks editorCallbacks = new EditorFragment.Callbacks() {
        @Override
        public void onEditorFinished(boolean resultOk) {
            setResult(resultOk ? RESULT_OK : RESULT_CANCELED);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        actionBarTitle = Intent.ACTION_EDIT.equals(getIntent().getAction())
                ? R.string.menu_edit_contact : R.string.action_create_new_contact;
    }

    /** Leaving the editor saves the edit (nothing is written when nothing changed) and finishes. */
    @Override
    public void onBackPressed() {
        if (editorFragment != null && editorFragment.status == EditorFragment.STATUS_EDITING)
            editorFragment.save(EditorFragment.SAVE_MODE_CLOSE);
        else
            super.onBackPressed();
    }
}
