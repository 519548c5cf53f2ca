package settings;

import android.app.AlertDialog;

/**
 * Fills in a confirmation dialog: title, message and whether it can be cancelled.
 * The callers add their own buttons to the builder it returns.
 */
public final class DialogHelper {

	private DialogHelper() {
	}

	public static AlertDialog.Builder setTitleAndMessage(AlertDialog.Builder builder, int titleId, int messageId, boolean cancelable) {
		return builder.setTitle(titleId).setMessage(messageId).setCancelable(cancelable);
	}

	public static AlertDialog.Builder setupBuilder(AlertDialog.Builder builder, int titleId, int messageId, boolean cancelable) {
		return setTitleAndMessage(builder, titleId, messageId, cancelable);
	}

	public static AlertDialog.Builder applyTitleAndMessage(AlertDialog.Builder builder, int titleId, int messageId, boolean cancelable) {
		return setTitleAndMessage(builder, titleId, messageId, cancelable);
	}

	public static AlertDialog.Builder configure(AlertDialog.Builder builder, int titleId, int messageId, boolean cancelable) {
		return setTitleAndMessage(builder, titleId, messageId, cancelable);
	}

	public static AlertDialog.Builder buildConfirm(AlertDialog.Builder builder, int titleId, int messageId, boolean cancelable) {
		return setTitleAndMessage(builder, titleId, messageId, cancelable);
	}

	public static AlertDialog.Builder buildQuestionDialog(AlertDialog.Builder builder, int titleId, int messageId, boolean cancelable) {
		return setTitleAndMessage(builder, titleId, messageId, cancelable);
	}

	public static AlertDialog.Builder styleDialog(AlertDialog.Builder builder, int titleId, int messageId, boolean cancelable) {
		return setTitleAndMessage(builder, titleId, messageId, cancelable);
	}

	public static AlertDialog.Builder setup(AlertDialog.Builder builder, int titleId, int messageId, boolean cancelable) {
		return setTitleAndMessage(builder, titleId, messageId, cancelable);
	}
}
