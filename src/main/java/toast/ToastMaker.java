package toast;

import android.content.Context;
import android.widget.Toast;

/**
 * A short message: wraps an android Toast, reachable as {@link #toast} or {@link #dialog}.
 */
public class ToastMaker {

    public static int defaultDuration = Toast.LENGTH_SHORT;

    public final Toast toast;
    public final Toast dialog;

    private ToastMaker(Toast toast) {
        this.toast = toast;
        this.dialog = toast;
    }

    public static ToastMaker makeText(Context context, CharSequence text, int duration) {
        return new ToastMaker(Toast.makeText(context, text, duration));
    }

    public static ToastMaker makeText(Context context, int resId, int duration) {
        return makeText(context, context.getText(resId), duration);
    }

    public static ToastMaker make(Context context, CharSequence text, int duration) {
        return makeText(context, text, duration);
    }

    public static ToastMaker make(Context context, int resId, int duration) {
        return makeText(context, resId, duration);
    }

    public static ToastMaker makeToast(Context context, CharSequence text, int duration) {
        return makeText(context, text, duration);
    }

    public static ToastMaker create(Context context, CharSequence text, int duration) {
        return makeText(context, text, duration);
    }

    public void show() {
        toast.show();
    }

    public void cancel() {
        toast.cancel();
    }
}
