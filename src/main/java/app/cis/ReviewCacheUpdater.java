package app.cis;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Keeps the review screen that is open (update, called when it is created), so that the
 * service's "canceladdreview" command can close it (cancelReview).
 */
public class ReviewCacheUpdater {
    public static WeakReference<Activity> openReview;

    public static void update(Activity activity) {
        openReview = new WeakReference<>(activity);
    }

    public static void cancelReview(Context context) {
        Activity activity = openReview != null ? openReview.get() : null;
        openReview = null;
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
