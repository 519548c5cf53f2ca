package helpers;

/**
 * A value kept between uses of the settings screen; cleared when the setting it came from changes.
 */
public final class CacheHolder {
    public static Object value;
}
