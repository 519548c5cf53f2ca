package common;

import java.io.File;

/** Folder helpers. */
public final class DirUtils {
    private DirUtils() {
    }

    /** Deletes a folder with everything in it; returns whether it is gone. */
    public static boolean deleteTree(File folder) {
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) deleteTree(child);
                else child.delete();
            }
        }
        return folder.delete() || !folder.exists();
    }
}
