/*
 * Handles a view click by dismissing the dialog given to the constructor. The Preferences argument
 * is not stored.
 */
package app.settings;

import android.app.Dialog;
import android.view.View;

import ru.lanlaren.acontactnext.Preferences;

public class DismissClickListener2 implements View.OnClickListener {

	public final Dialog dialog;

	public DismissClickListener2(Preferences preferences, Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}
