/*
 * Appends the app data directory path, then str1 and str2, to the builder and returns all of the
 * builder's text.
 */
package app.settings;

public final class FileUtils {
    public static String appendAll(StringBuilder builder, String str1, String str2) {
        builder.append(ContactUtils.getAppDataDirPath());
        builder.append(str1);
        builder.append(str2);
        return builder.toString();
    }
}
