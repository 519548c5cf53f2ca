/*
 * Handles a file picked as a background picture. It deletes the old picture for the settings
 * prefix, then copies the chosen file into the data directory, named after the prefix plus an
 * extension taken from the file's name. It then records whether a background file now exists, in
 * the settings object, in the shared preferences and in the checkbox. Finally it enables the
 * scaling-type preference only for an existing file that is not a nine-patch, and only when
 * change_background is on.
 */
package app.settings;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import toast.ToastMaker;
import app.callfilter.web.KeyBuilder;
import app.files.FileUtils;
import app.model.BackgroundSettings;
import app.model.NullSafeEditor;
import app.ui.FileChooserDialog;
import ru.lanlaren.acontactnext.Preferences;
import ru.lanlaren.acontactnext.preferencecontrols.AGCheckboxPreference;
import ru.lanlaren.acontactnextdonateedition.R;

public class BackgroundImageCallback implements FileChooserDialog.FileSelectListener {
	public final Preferences preferences;
	public final BackgroundSettings settings;
	public final AGCheckboxPreference checkbox;
	
	public BackgroundImageCallback(Preferences preferences, BackgroundSettings settings, AGCheckboxPreference checkbox) {
		this.preferences = preferences;
		this.settings = settings;
		this.checkbox = checkbox;
	}
	
	@Override
	public void onFileSelected(String value) {
		boolean refreshBackground = false;
		// The previous file is removed before copying, so a failed copy leaves no old picture
		// behind.
		ContactUtils.deletePictureFile(settings.preference_prefix);
		final String prefix = settings.preference_prefix;
		String ext = "";
		try {
			// Matching uses the lowercased name, so "Photo.JPEG" is saved as .jpg. A name with
			// none of the listed suffixes leaves ext empty, and the copy goes to the bare prefix.
			final String name = value.toLowerCase();
			// Checked before .png because a nine-patch name also ends in .png.
			if (name.endsWith(".9.png")) {
				refreshBackground = true;
				ext = ".9.png";
			} else
				if (name.endsWith(".png"))
					ext = ".png";
				else
					if (name.endsWith(".jpg") || name.endsWith(".jpeg"))
						ext = ".jpg";
					else
						if (name.endsWith(".gif"))
							ext = ".gif";
						else
							if (name.endsWith(".webp"))
								ext = ".webp";
							else
								if (name.endsWith(".mp4"))
									ext = ".mp4";
			FileUtils.copyFile(new File(value), new File(ContactUtils.getDataDir() + "/" + prefix + ext));
		} catch (IOException e) {
			ToastMaker.makeText(preferences, preferences.getString(R.string.cant_create_image_file), Toast.LENGTH_SHORT).toast.show();
			ContactUtils.logMessage('e', false, "Preferences", "Preferences " + e.toString());
		}
		// Whether a background exists is judged by the file on disk, not by whether the copy
		// threw.
		final boolean created_bkg = settings.hasBackgroundFile(ContactUtils.getDataDir());
		if (created_bkg)
			ContactUtils.pictureExtensions.put(prefix, ext);
		SharedPreferences sharedPreferences = null;
		if (preferences != null) {
			try {
				sharedPreferences = PreferenceManager.getDefaultSharedPreferences(preferences);
			} catch (Exception e) {
				// preferences stay unavailable; the editor tolerates null
			}
		}
		settings.is_png_background = created_bkg;
		NullSafeEditor editor = new NullSafeEditor(sharedPreferences);
		// Stored under a key built from the prefix and "_png_background".
		editor.putBoolean(KeyBuilder.build(new StringBuilder(), settings.preference_prefix, "_png_background"), settings.is_png_background);
		editor.commit();
		checkbox.setChecked(settings.is_png_background);
		// Disabled when no file exists, when the file is a nine-patch, or when change_background
		// is off.
		Preference sct = preferences.findPreference(settings.preference_prefix + "_scalingtype");
		if (sct != null)
			sct.setEnabled(created_bkg && !refreshBackground && settings.change_background);
	}
}
