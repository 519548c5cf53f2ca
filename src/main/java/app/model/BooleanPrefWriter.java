/*
 * Writes a boolean through the NullSafeEditor's wrapped editor, skipping when it has none, and
 * returns an empty builder.
 */
package app.model;

public final class BooleanPrefWriter
{
    public static StringBuilder putBoolean(NullSafeEditor editor, String key, boolean value)
    {
        if (editor.editor != null)
            editor.editor.putBoolean(key, value);
        return new StringBuilder();
    }

}
