package badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Turns a launcher component off and on again, so that the launcher redraws its icon and
 * the missed-calls badge on it.
 */
public class ComponentToggler {
    public static void update(Context context, ComponentName component) {
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public static void refresh(Context context, ComponentName component) {
        update(context, component);
    }
}
