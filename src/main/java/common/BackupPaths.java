package common;

import app.settings.ContactUtils;

/**
 * Paths of the settings backups, which live in the app's data folder.
 */
public final class BackupPaths {

    /** Appends the data folder and a separator to the path being built. */
    public static StringBuilder appendBaseDir(StringBuilder sb, String separator) {
        return sb.append(ContactUtils.getDataDir()).append(separator);
    }

    /** The data folder followed by the name and the extension. */
    public static String build(StringBuilder sb, String name, String extension) {
        return sb.append(ContactUtils.getDataDir()).append(name).append(extension).toString();
    }
}
