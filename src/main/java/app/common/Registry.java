/*
 * Named entries registered once per process; a class that registers its entry in a static
 * initializer is set up as soon as a caller reads that entry.
 */
package app.common;

import java.util.LinkedHashMap;

public class Registry {
    public static final LinkedHashMap<String, Entry> entries = new LinkedHashMap<>();

    public static class Entry {
        public final String name;

        public Entry(String name) {
            this.name = name;
        }
    }

    public static synchronized Entry register(String name) {
        Entry entry = entries.get(name);
        if (entry == null) {
            entry = new Entry(name);
            entries.put(name, entry);
        }
        return entry;
    }
}
