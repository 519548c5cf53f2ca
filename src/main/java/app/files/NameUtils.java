package app.files;

/** File names made from contact names (photos and videos are stored under the contact's name). */
public final class NameUtils {
    private NameUtils() {
    }

    /** The name with the characters a file name can't hold (and the dot, which starts the extension) replaced by '_'. */
    public static String toFileName(String displayName) {
        return displayName.replaceAll("[\\\\/:*?\"<>|.\\x00-\\x1f]", "_").trim();
    }
}
