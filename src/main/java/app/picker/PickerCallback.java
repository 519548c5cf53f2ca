package app.picker;

import android.net.Uri;

/**
 * Receives the document the system picker (FileDialogsActivity) returned, or its cancellation.
 */
public abstract class PickerCallback {

    /** The kind of pick the caller asked for. */
    public final int type;

    public PickerCallback(int type) {
        this.type = type;
    }

    public abstract void onUriPicked(Uri uri);

    public void onCancelled() {
    }
}
