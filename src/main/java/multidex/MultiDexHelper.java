package multidex;

import android.content.Context;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Secondary-dex installation for VMs without native multidex support. ART (every API level the
 * app supports) loads all dex files of the APK itself, so vmHasMultidexSupport is true there and
 * doInstallation only records the APK.
 */
public final class MultiDexHelper {
    public static final Set<File> installedApks = new HashSet<File>();
    public static final boolean vmHasMultidexSupport = isVMMultidexCapable(System.getProperty("java.vm.version"));

    private MultiDexHelper() {
    }

    /** VM versions 2.1 and later (ART) load secondary dex files themselves. */
    static boolean isVMMultidexCapable(String versionString) {
        if (versionString == null) return false;
        String[] parts = versionString.split("\\.");
        try {
            int major = Integer.parseInt(parts[0].replaceAll("\\D.*", ""));
            int minor = parts.length > 1 ? Integer.parseInt(parts[1].replaceAll("\\D.*", "")) : 0;
            return major > 2 || (major == 2 && minor >= 1);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static void doInstallation(Context context, File sourceApk, File dataDir, String secondaryFolderName,
                                      String prefsKeyPrefix, boolean reinstallOnPatchRecoverableException) {
        synchronized (installedApks) {
            if (installedApks.contains(sourceApk)) return;
            installedApks.add(sourceApk);
            new File(dataDir, secondaryFolderName).mkdirs();
        }
    }
}
