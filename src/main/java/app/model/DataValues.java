/*
 * One data row of a raw contact in the editor: its column values (mimetype, data1..data15,
 * is_primary, ...) and whether it was deleted during the edit.
 */
package app.model;

import android.content.ContentValues;

public class DataValues {
    public ContentValues values = new ContentValues();
    public boolean deleted;

    public DataValues() { }

    public DataValues(ContentValues values) {
        this.values = values;
    }

    public void putValue(String column, int value) {
        values.put(column, value);
    }

    public void putString(String column, String value) {
        values.put(column, value);
    }

    public Long getId() {
        return values.getAsLong("_id");
    }

    public String getAsString(String column) {
        return values.getAsString(column);
    }

    public Long getAsLong(String column) {
        return values.getAsLong(column);
    }

    public byte[] getAsByteArray(String column) {
        return values.getAsByteArray(column);
    }

    public boolean isPrimary() {
        Integer primary = values.getAsInteger("is_primary");
        return primary != null && primary != 0;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /** A row is shown while it is not deleted. */
    public boolean isVisible() {
        return !deleted;
    }
}
