package settings;

import android.app.Activity;
import android.content.DialogInterface;

/** "No" or "Cancel" button of a question: closes the dialog. */
public class DeleteCancelListener implements DialogInterface.OnClickListener {

	public DeleteCancelListener(Activity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
