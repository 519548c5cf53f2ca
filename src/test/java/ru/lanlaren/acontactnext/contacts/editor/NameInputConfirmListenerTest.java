package ru.lanlaren.acontactnext.contacts.editor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import account.AccountType;
import app.kind.DataKind;
import model.PhotoSource;

/**
 * Job (contact editor, custom type name): confirming a typed name on a bound field editor adds one
 * custom option (not again for the same name), stores the type and the name in the field's values
 * and tells the editor listener.
 */
@RunWith(RobolectricTestRunner.class)
public class NameInputConfirmListenerTest {

    static class FieldEditor extends ContactEditorView {
        FieldEditor(Activity activity) {
            super(activity, null);
        }

        @Override public void focusFirstEditor() { }
        @Override public void focusFirstVisibleEditor() { }
        @Override public void clear() { }
        @Override public boolean isEmpty() { return false; }
    }

    @Test
    public void typedNameBecomesOneCustomOption() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        FieldEditor editor = new FieldEditor(activity);
        final List<AccountType.RawContactOption> added = new ArrayList<>();
        editor.setEditorListener(new ContactEditor.ContactEditorListener() {
            @Override public void onRawContactAdded(AccountType.RawContactOption option) { added.add(option); }
            @Override public void onEditorChanged(int editorState) { }
            @Override public void onEditorReady(ContactEditor e) { }
        });
        DataKind kind = new DataKind("vnd.android.cursor.item/phone_v2");
        kind.typeColumn = "data2";
        PhotoSource values = new PhotoSource();
        editor.bind(kind, values, null, false, null);
        int before = editor.optionsAdapter.getCount();

        EditText name = new EditText(activity);
        name.setText("  Gym ");
        new NameInputConfirmListener(editor, name).onClick(null, 0);
        new NameInputConfirmListener(editor, name).onClick(null, 0);

        assertEquals(before + 1, editor.optionsAdapter.getCount());
        assertEquals(1, added.size());
        assertEquals("Gym", values.getAsString("data3"));
        assertEquals(Integer.valueOf(0), values.values.getAsInteger("data2"));

        name.setText("   ");
        new NameInputConfirmListener(editor, name).onClick(null, 0);
        assertEquals(before + 1, editor.optionsAdapter.getCount());
    }
}
