/*
 * Handles the cancelling of a dialog, whether by button, back key or outside touch. It calls
 * showEmuiAutostartDialog on MainActivity, so one prompt leads on to the next.
 */
package app.settings;

import android.content.DialogInterface;

import ru.lanlaren.acontactnext.MainActivity;

public class CancelCallbackListener implements DialogInterface.OnCancelListener {

	public final MainActivity activity;

	public CancelCallbackListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		MainActivity activity = this.activity;
		activity.showEmuiAutostartDialog();
	}

}
