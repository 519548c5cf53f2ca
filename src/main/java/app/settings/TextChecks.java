package app.settings;

import android.text.TextUtils;
import android.widget.TextView;

public final class TextChecks {

	/**
	 * Returns whether the text of the view is empty.
	 */
	public static boolean isTextEmpty(TextView view) {
		String s = view.getText().toString();
		return TextUtils.isEmpty(s);
	}

}
