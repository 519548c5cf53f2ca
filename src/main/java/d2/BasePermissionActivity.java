package d2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Base of the permission request screens: an activity that has not got the permissions it needs
 * hands its own intent to a subclass of this one and finishes. This screen asks for the
 * permissions and, when they are granted, the subclass starts the previous intent again.
 */
public abstract class BasePermissionActivity extends Activity {
    public static final String PREVIOUS_ACTIVITY_INTENT = "previous_intent";
    public static final String START_FOR_RESULT = "start_for_result";
    public static final String STARTED_PERMISSIONS_ACTIVITY = "started_permissions_activity";
    public static final String IS_CALLER_SELF = "is_caller_self";

    public Intent previousActivityIntent;
    public boolean startForResult;
    public boolean isCallerSelf;

    /** The permissions this screen asks for. */
    public abstract String[] getPermissions();

    /**
     * Starts newActivityClass in place of the calling activity when any of the permissions is
     * missing, and returns true (the caller then stops its own start-up). Returns false when all
     * are granted. With a request code the previous intent is started again for a result.
     */
    public static boolean startPermissionActivity(Activity activity, String[] permissions, boolean isCallerSelf,
            Class<?> newActivityClass, Integer requestCode) {
        if (hasPermissions(activity, permissions)) {
            return false;
        }
        Intent intent = new Intent(activity, newActivityClass);
        activity.getIntent().putExtra(STARTED_PERMISSIONS_ACTIVITY, true);
        intent.putExtra(PREVIOUS_ACTIVITY_INTENT, activity.getIntent());
        intent.putExtra(IS_CALLER_SELF, isCallerSelf);
        intent.putExtra(START_FOR_RESULT, requestCode != null);
        if (requestCode != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
        activity.finish();
        return true;
    }

    public static boolean hasPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        previousActivityIntent = getIntent().getParcelableExtra(PREVIOUS_ACTIVITY_INTENT);
        startForResult = getIntent().getBooleanExtra(START_FOR_RESULT, false);
        isCallerSelf = getIntent().getBooleanExtra(IS_CALLER_SELF, false);
        if (savedInstanceState == null) {
            requestPermissions(getPermissions(), 1);
        }
    }
}
