/*
 * When the file chooser asks for a sync, sets the picture preference's checked state from
 * ContactUtils.hasPicture for the icon's name.
 */
package app.preference.ui;

import app.model.IconDrawables;
import app.settings.ContactUtils;
import app.ui.FileChooserDialog;

import ru.lanlaren.acontactnext.preferencecontrols.AGPicturePreference;

public class PictureStateUpdater implements FileChooserDialog.CheckboxSyncListener {
	public final AGPicturePreference preference;
	public final IconDrawables settings;

	public PictureStateUpdater(AGPicturePreference ps, IconDrawables si) {
		this.preference = ps;
		this.settings = si;
	}

	@Override
	public void onSync() {
		this.preference.setChecked(ContactUtils.hasPicture(this.settings.iconName));
	}
}
