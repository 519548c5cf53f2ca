/*
 * Gives each editor field a view id that stays the same for the same raw contact, kind, data row
 * and field index, so a rebind (expand/collapse) keeps focus and saved state on the same field.
 */
package widget;

import android.view.View;

import java.util.HashMap;

import app.kind.DataKind;
import model.AccountRecord;
import model.PhotoSource;

public class ViewIdGenerator {
    private final HashMap<String, Integer> ids = new HashMap<>();

    public int getId(AccountRecord rawContact, DataKind kind, PhotoSource entry, int index) {
        String key = (rawContact == null ? null : rawContact.getId()) + "/"
                + (kind == null ? null : kind.mimeType) + "/"
                + (entry == null ? null : entry.getId()) + "/" + index;
        Integer id = ids.get(key);
        if (id == null) {
            id = View.generateViewId();
            ids.put(key, id);
        }
        return id;
    }
}
