/*
 * When run, gets the input method manager from the activity and asks it to show the soft keyboard
 * for searchEdit, using the implicit flag.
 */
package app.settings;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import ru.lanlaren.acontactnext.SelectContactActivity;

public class ShowKeyboardRunnable implements Runnable {

	public final SelectContactActivity activity;

	public ShowKeyboardRunnable(SelectContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(activity.searchEdit, InputMethodManager.SHOW_IMPLICIT);
	}

}
