package app.settings;

import android.content.DialogInterface;
import android.text.Html;
import android.widget.Toast;

import toast.ToastMaker;
import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

// Handles cancellation of the mandatory startup-permissions dialog.

public class MainPermissionCancelListener implements DialogInterface.OnCancelListener {
    public final MainActivity activity;

    public MainPermissionCancelListener(final MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /** Shows the missing-permissions toast and finishes the activity when the
     * dialog is canceled while the activity's flag is set.
     *
     * @param dialog Permission dialog.
     */
    @Override
    public void onCancel(final DialogInterface dialog) {
        if (this.activity.isPaused) {
            String message = "<h1>" +
                this.activity.getString(R.string.permissions_request_no_permissions) +
                "</h1>" + "<br>" +
                activity.getString(R.string.permissions_request_summary) +
                "<br><br>";

            ToastMaker.makeText(myApplication.appContext, Html.fromHtml(message),
                    Toast.LENGTH_LONG).toast.show();
            MainActivity.autoRunInBackground = false;
            this.activity.finish();
        }
    }

}
