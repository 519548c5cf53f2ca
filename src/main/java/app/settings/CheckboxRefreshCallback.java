/*
 * Keeps a preference checkbox in line with a background settings object. On each sync it sets the
 * checked state from is_png_background, so the box shows whether a background file was recorded.
 * The context argument is not stored.
 */
package app.settings;

import ru.lanlaren.acontactnext.Preferences;
import ru.lanlaren.acontactnext.preferencecontrols.AGCheckboxPreference;
import app.model.BackgroundSettings;
import app.ui.FileChooserDialog;

public class CheckboxRefreshCallback implements FileChooserDialog.CheckboxSyncListener {
	public final AGCheckboxPreference checkbox;
	public final BackgroundSettings settings;

	public CheckboxRefreshCallback(Preferences context, AGCheckboxPreference checkbox, BackgroundSettings settings) {
		this.checkbox = checkbox;
		this.settings = settings;
	}

	@Override
	public void onSync() {
		checkbox.setChecked(settings.is_png_background);
	}
}
