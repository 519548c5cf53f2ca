/*
 * Handles a content URI picked as an icon picture. It takes the extension from the URI's display
 * name and calls ContactUtils.deletePictureFile for the icon's name. It then copies the content
 * into ContactUtils.getDataDir() under that name, checks the preference only when the copy exists,
 * and reloads its icon. Cancelling only resyncs the checked state through ContactUtils.hasPicture.
 */
package app.preference.ui;

import android.net.Uri;
import android.text.TextUtils;

import app.callfilter.web.CommonUtils;
import app.files.FileUtils;
import app.model.IconDrawables;
import app.picker.PickerCallback;
import app.settings.ContactUtils;
import toast.ToastMaker;

import java.io.File;
import java.io.IOException;

import ru.lanlaren.acontactnext.preferencecontrols.AGPicturePreference;
import ru.lanlaren.acontactnextdonateedition.R;

public class PictureUriHandler extends PickerCallback {
	public final AGPicturePreference preference;
	public final IconDrawables settings;

	public PictureUriHandler(AGPicturePreference ps, IconDrawables si) {
		super(2);
		this.preference = ps;
		this.settings = si;
	}

	@Override
	public void onUriPicked(Uri uri) {
		String displayName;
		boolean isChecked;
		displayName = CommonUtils.getDisplayName(this.preference.getContext(), uri);
		// Without a display name nothing is deleted or copied, and the preference keeps its
		// current state.
		if (TextUtils.isEmpty(displayName))
			return;

		ContactUtils.deletePictureFile(this.settings.iconName);
		String fileLocalName = this.settings.iconName;
		String dot9pngText = ".9.png";  // то, чем в итоге сохраняем файл
		String extension = "";

		try {
			String extFound = displayName.toLowerCase();

			// Same rule as for file paths: ".9.png" is tested first since it also ends in ".png",
			// ".jpeg" is saved as ".jpg", and anything else gets no extension; e.g. "icon.9.PNG"
			// keeps ".9.png".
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

			File destFile = new File(ContactUtils.getDataDir() + "/" + fileLocalName + dot9pngText);

			FileUtils.copyUriToFile(this.preference.getContext(), uri, destFile);
		} catch (IOException e) {
			ToastMaker.makeText(this.preference.getContext(),
					this.preference.getContext().getString(R.string.cant_create_image_file),
					0).toast.show();
			ContactUtils.logMessage('e', false, "Preferences", "Preferences " + e.toString());
		}

		// Existence is checked even after a failed copy; only an existing file records its
		// extension for the icon name.
		File f = new File(ContactUtils.getDataDir() + "/" + fileLocalName + extension);
		isChecked = f.exists();
		if (isChecked) {
			ContactUtils.pictureExtensions.put(fileLocalName, extension);
		}
		this.preference.setChecked(isChecked);

		this.settings.reloadIcons();
		this.preference.setIcon(this.settings.getMainIcon());
	}

	@Override
	public void onCancelled() {
		this.preference.setChecked(ContactUtils.hasPicture(this.settings.iconName));
	}
}
