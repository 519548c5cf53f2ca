/*
 * Handles a file picked in the chooser dialog as a new picture for an icon. It calls
 * ContactUtils.deletePictureFile for the icon's name, then copies the file into
 * ContactUtils.getDataDir() under that name, with an extension taken from the source path. Finally
 * it checks the preference according to whether the copy exists and reloads its icon.
 */
package app.preference.ui;

import app.files.FileUtils;
import app.model.IconDrawables;
import app.settings.ContactUtils;
import toast.ToastMaker;
import app.ui.FileChooserDialog;

import java.io.File;
import java.io.IOException;

import ru.lanlaren.acontactnext.preferencecontrols.AGPicturePreference;
import ru.lanlaren.acontactnextdonateedition.R;

public class PicturePathHandler implements FileChooserDialog.FileSelectListener {
	public final AGPicturePreference preference;
	public final IconDrawables settings;

	public PicturePathHandler(AGPicturePreference ps, IconDrawables si) {
		this.preference = ps;
		this.settings = si;
	}

	@Override
	public void onFileSelected(String path) {
		boolean isChecked;
		ContactUtils.deletePictureFile(this.settings.iconName);
		String fileLocalName = this.settings.iconName;
		String dot9pngText = ".9.png";
		String extension = "";

		try {
			String extFound = path.toLowerCase();

			// ".9.png" is tested first because such names also end in ".png"; ".jpeg" is saved as
			// ".jpg", and unknown endings get no extension. Example: "/sdcard/Photo.JPEG" is saved
			// as the icon name plus ".jpg".
			if (!extFound.endsWith(dot9pngText)) {
				if (extFound.endsWith(".png"))
					dot9pngText = ".png";
				else if (extFound.endsWith(".jpg") || extFound.endsWith(".jpeg"))
					dot9pngText = ".jpg";
				else if (extFound.endsWith(".gif"))
					dot9pngText = ".gif";
				else if (extFound.endsWith(".webp"))
					dot9pngText = ".webp";
				else
					dot9pngText = "";
			}
			extension = dot9pngText;

			File sourceFile = new File(path);
			File destFile = new File(ContactUtils.getDataDir() + "/" + fileLocalName + dot9pngText);
			FileUtils.copyFile(sourceFile, destFile);
		} catch (IOException e) {
			ToastMaker.makeText(this.preference.getContext(),
					this.preference.getContext().getString(R.string.cant_create_image_file),
					0).toast.show();
			ContactUtils.logMessage('e', false, "Preferences", "Preferences " + e.toString());
		}
		// Existence is checked even after a failed copy, so the checked state follows the disk;
		// the extension is recorded only for a file that exists.
		File f = new File(ContactUtils.getDataDir() + "/" + fileLocalName + extension);
		isChecked = f.exists();
		if (isChecked)
			ContactUtils.pictureExtensions.put(fileLocalName, extension);
		this.preference.setChecked(isChecked);
		this.settings.reloadIcons();
		this.preference.setIcon(this.settings.getMainIcon());
	}
}
