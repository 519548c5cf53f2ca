package androidx.activity.result;

/**
 * What runs once the permissions asked for (AppPermissions.runWithPermissions) are granted: b(). The number tells the kinds
 * of callbacks apart (1: a delete from the call log).
 */
public abstract class c_2 {
    public final int kind;

    public c_2(int kind) {
        this.kind = kind;
    }

    /** The permissions are granted. */
    public abstract void b();
}
