package app.vcard;

/**
 * vCard export options as bits: the version in the low bits (0 = 2.1, 1 = 3.0),
 * {@link #FLAG_REFRAIN_IMAGE_EXPORT} leaves photos out and {@link #FLAG_USE_ANDROID_PROPERTY}
 * writes the app-specific rows as X-ANDROID-CUSTOM.
 */
public final class VcardFormat {

    public static final int FLAG_V30 = 1;
    public static final int FLAG_REFRAIN_IMAGE_EXPORT = 0x00800000;
    public static final int FLAG_USE_ANDROID_PROPERTY = 0x80000000;

    /** The options named by a type string such as "v21_generic" or "v30_generic"; v2.1 by default. */
    public static int parseConfigType(String type) {
        int version = type != null && type.toLowerCase().startsWith("v30") ? FLAG_V30 : 0;
        return version | FLAG_USE_ANDROID_PROPERTY;
    }
}
