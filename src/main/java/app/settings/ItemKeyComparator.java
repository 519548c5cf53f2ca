/*
 * Orders KeyValueEntry objects by itemKey's own compareTo; the Preferences argument is ignored,
 * and any other element type fails the cast.
 */
package app.settings;

import java.util.Comparator;

import app.model.KeyValueEntry;
import ru.lanlaren.acontactnext.Preferences;

public class ItemKeyComparator implements Comparator {
    public ItemKeyComparator(Preferences preferences) {}

    @Override
    public int compare(Object paramObject1, Object paramObject2) {
        return ((KeyValueEntry)paramObject1).itemKey.compareTo(((KeyValueEntry)paramObject2).itemKey);
    }
}
