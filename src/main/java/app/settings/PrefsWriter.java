/*
 * Writes the boolean preference only when the wrapped editor exists, and always returns str2
 * joined to str3.
 */
package app.settings;

import app.model.NullSafeEditor;

public final class PrefsWriter {
    public static String putBooleanAndJoin(NullSafeEditor editor, String str, boolean z, String str2, String str3) {
        if (editor.editor != null) {
            editor.editor.putBoolean(str, z);
        }
        return str2 + str3;
    }
}
