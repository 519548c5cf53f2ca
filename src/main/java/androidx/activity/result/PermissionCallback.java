package androidx.activity.result;

/**
 * What runs once the permissions asked for (AppPermissions.runWithPermissions) are granted: onGranted(). The number tells the kinds
 * of callbacks apart (1: a delete from the call log).
 */
public abstract class PermissionCallback {
    public final int kind;

    public PermissionCallback(int kind) {
        this.kind = kind;
    }

    /** The permissions are granted. */
    public abstract void onGranted();
}
