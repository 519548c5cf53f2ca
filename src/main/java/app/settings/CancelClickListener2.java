/*
 * Dialog button listener that only cancels its dialog; the activity argument is ignored.
 */
package app.settings;

import android.content.DialogInterface;

import ru.lanlaren.acontactnext.MainActivity;

public class CancelClickListener2 implements DialogInterface.OnClickListener {

	public CancelClickListener2(MainActivity activity) {
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
