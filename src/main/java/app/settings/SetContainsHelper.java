/*
 * Appends the prefix to the builder and tests whether the set holds the builder's whole text.
 */
package app.settings;

import java.util.HashSet;

public final class SetContainsHelper {
    public static boolean containsKey(StringBuilder stringBuilder, String prefix, HashSet hashSet) {
        stringBuilder.append(prefix);
        return hashSet.contains(stringBuilder.toString());
    }
}
