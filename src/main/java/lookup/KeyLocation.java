package lookup;

/**
 * Where a preference key lives: the key of the preference screen that holds it.
 */
public class KeyLocation {

    public final String screenKey;

    public KeyLocation(String screenKey) {
        this.screenKey = screenKey;
    }

    /** The location of the first area whose prefix the key starts with, or null. */
    public static KeyLocation find(String key, String keyPrefix, String screenPrefix, String... areas) {
        for (String area : areas) {
            if (key.startsWith(keyPrefix + area)) {
                return new KeyLocation(screenPrefix + area);
            }
        }
        return null;
    }
}
