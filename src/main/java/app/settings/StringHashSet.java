/*
 * A plain HashSet of strings; the Preferences constructor argument is unused.
 */
package app.settings;

import java.util.HashSet;

import ru.lanlaren.acontactnext.Preferences;

public class StringHashSet extends HashSet<String> {
    public StringHashSet(Preferences preferences) {}
}
