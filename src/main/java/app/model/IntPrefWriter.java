/*
 * Writes an int through the NullSafeEditor's wrapped editor when present, returning an empty
 * builder.
 */
package app.model;

public final class IntPrefWriter
{
    public static StringBuilder putInt(NullSafeEditor editor, String key, int value)
    {
        if (editor.editor != null)
            editor.editor.putInt(key, value);
        return new StringBuilder();
    }

}
