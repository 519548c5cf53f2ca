/*
 * Contract for an editor of one data kind's fields. It is bound to a kind, photo source, data
 * source and model, and can be shown, hidden, refreshed or deleted. It reports added raw contact
 * options, state changes and readiness to the ContactEditorListener it is given.
 */
package ru.lanlaren.acontactnext.contacts.editor;

import account.AccountType;
import app.kind.DataKind;
import model.AccountRecord;
import model.PhotoSource;
import widget.ViewIdGenerator;

/**
 * Interface for an editor of the fields of one data kind.
 */
public interface ContactEditor {
    public interface ContactEditorListener {
        public void onRawContactAdded(AccountType.RawContactOption entryAdded);

        public void onEditorChanged(int editorState);

        public void onEditorReady(ContactEditor editor);
    }

    public void refresh();

    public boolean isEmpty();

    public void delete();

    public void setDeletable(boolean d);

    public void bind(DataKind kind, PhotoSource photoSource,
			AccountRecord dataSource, boolean enabled, ViewIdGenerator model);

    public void show();
    public void hide();

    public void setEditorListener(ContactEditorListener listener);

    public void addRawContact(AccountType.RawContactOption rawContactOptionsEntry);
}
