/*
 * Handles a dialog button that only cancels the dialog. The activity passed to the constructor is
 * not kept.
 */
package app.settings;

import android.content.DialogInterface;

import ru.lanlaren.acontactnext.MainActivity;

public class CancelListener2 implements DialogInterface.OnClickListener {

	public CancelListener2(MainActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
