package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import ru.lanlaren.acontactnext.ui.EditTextExtended;

/** Text selection menu of an EditTextExtended: copy and cut put the raw text of the selected links on the clipboard. */
public class ContactAdapter implements ActionMode.Callback {
    public final EditTextExtended editText;

    public ContactAdapter(EditTextExtended editText) {
        this.editText = editText;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int id = item.getItemId();
        if (id != android.R.id.copy && id != android.R.id.cut) return false;
        ClipboardManager clipboard = (ClipboardManager) editText.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, editText.getSelectedText()));
        if (id == android.R.id.cut)
            editText.getText().delete(editText.getSelectionStart(), editText.getSelectionEnd());
        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
