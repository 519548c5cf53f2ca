package app.settings;

/**
 * Appends a number and a suffix to a name being built, e.g. "style" + 2 + ".xml"; returns the name.
 */
public final class FileNameUtils {

    public static String indexedName(int index, StringBuilder name, String suffix) {
        name.append(index);
        name.append(suffix);
        return name.toString();
    }

    public static String buildIndexedName(int index, StringBuilder name, String suffix) {
        return indexedName(index, name, suffix);
    }

    public static String buildName(int index, StringBuilder name, String suffix) {
        return indexedName(index, name, suffix);
    }

    public static String appendId(int index, StringBuilder name, String suffix) {
        return indexedName(index, name, suffix);
    }
}
