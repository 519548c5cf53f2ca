/*
 * Handles the dismissal of one dialog in a chain of nested preference dialogs, and updates state
 * shared on the Preferences screen. Each time, it records the key and the screen. It then tears
 * down the whole dialog stack if its own dialog was the current one, or takes its dialog out of
 * that stack.
 */
package app.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceScreen;

import java.util.List;

import ru.lanlaren.acontactnext.Preferences;

public class PreferenceDialogDismissListener implements DialogInterface.OnDismissListener {

	public final Preferences preferences;
	public final PreferenceScreen screen;
	public final String key;
	public final Dialog dialog;

	public PreferenceDialogDismissListener(Preferences preferences, String key, PreferenceScreen screen, Dialog dialog) {
		this.preferences = preferences;
		this.key = key;
		this.screen = screen;
		this.dialog = dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// These two are set on every dismissal, before the checks below.
		preferences.pendingKey = key;
		preferences.rootScreen = screen;

		Dialog currentDialog = preferences.currentDialog;
		Dialog ourDialog = this.dialog;

		// This compares references. Closing the current dialog ends the chain, and rootScreen then
		// falls back to previousScreen, replacing the value set just above.
		if (currentDialog == ourDialog) {
			// Current dialog was closed
			preferences.currentDialog = null;
			// The list is cleared before the field is set to null, so any other holder of the same
			// list sees it empty.
			preferences.dialogStack.clear();
			preferences.dialogStack = null;
			preferences.rootScreen = preferences.previousScreen;
		} else if (currentDialog != null) {
			// When another dialog is current, this one is only removed if present. With no current
			// dialog, nothing more happens.
			List<Dialog> dialogStack = preferences.dialogStack;
			if (dialogStack != null && dialogStack.contains(ourDialog)) {
				preferences.dialogStack.remove(this.dialog);
			}
		}
	}

}
