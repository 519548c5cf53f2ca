/*
 * Runs when the permissions dialog is cancelled while a permission request is still active. It
 * shows a long toast built from HTML: a heading saying permissions are missing, then the
 * internal-storage explanation. It then turns off background auto-run and finishes the activity. A
 * cancel with no active request does nothing.
 */
package app.settings;

import android.content.DialogInterface;
import android.text.Html;
import android.widget.Toast;

import text.TextBuilder;
import toast.ToastMaker;
import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

public class PermissionsCancelListener implements DialogInterface.OnCancelListener {
	public final MainActivity activity;
	
	public PermissionsCancelListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCancel(final DialogInterface dialog) {
		if (activity.permissionRequestActive) {
			StringBuilder r = TextBuilder.newBuilder("<h1>")
					.append(activity.getString(R.string.permissions_request_no_permissions))
					.append("</h1><br>");
			// The toast is built on the application context rather than the activity, which is
			// finished just below.
			ToastMaker.makeText(myApplication.appContext,
					Html.fromHtml(StringResourceUtils
							.appendResource(activity, 
									R.string.permission_request_internal_storage_you_need_allow, r, "<br><br>")),
					Toast.LENGTH_LONG)
					.toast.show();
			MainActivity.autoRunInBackground = false;
			activity.finish();
		}
	}
}
