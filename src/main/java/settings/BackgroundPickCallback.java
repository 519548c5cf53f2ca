package settings;

import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import app.callfilter.web.CommonUtils;
import app.callfilter.web.KeyBuilder;
import app.files.FileUtils;
import app.model.BackgroundSettings;
import app.model.NullSafeEditor;
import app.picker.PickerCallback;
import app.settings.ContactUtils;
import ru.lanlaren.acontactnext.Preferences;
import ru.lanlaren.acontactnext.preferencecontrols.AGCheckboxPreference;
import ru.lanlaren.acontactnextdonateedition.R;
import toast.ToastMaker;

/**
 * Takes the picture (or video) the system picker returned as a screen's custom background:
 * copies it into the data folder under the background's key and stores that the background is set.
 */
public class BackgroundPickCallback extends PickerCallback {
	public final Preferences preferences;
	public final BackgroundSettings settings;
	public final AGCheckboxPreference checkbox;

	public BackgroundPickCallback(Preferences preferences, BackgroundSettings settings, AGCheckboxPreference checkbox) {
		super(2);
		this.preferences = preferences;
		this.settings = settings;
		this.checkbox = checkbox;
	}

	@Override
	public void onUriPicked(Uri uri) {
		String name = CommonUtils.getDisplayName(preferences, uri);
		if (TextUtils.isEmpty(name)) {
			return;
		}
		boolean ninePatch = false;
		ContactUtils.deletePictureFile(settings.preference_prefix);
		final String prefix = settings.preference_prefix;
		String ext = "";
		name = name.toLowerCase();
		if (name.endsWith(".9.png")) {
			ninePatch = true;
			ext = ".9.png";
		} else if (name.endsWith(".png")) {
			ext = ".png";
		} else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
			ext = ".jpg";
		} else if (name.endsWith(".gif")) {
			ext = ".gif";
		} else if (name.endsWith(".webp")) {
			ext = ".webp";
		} else if (name.endsWith(".mp4")) {
			ext = ".mp4";
		}
		try {
			FileUtils.copyUriToFile(preferences, uri, new File(ContactUtils.getDataDir() + "/" + prefix + ext));
		} catch (IOException e) {
			ToastMaker.makeText(preferences, preferences.getString(R.string.cant_create_image_file), Toast.LENGTH_SHORT).toast.show();
			ContactUtils.logMessage('e', false, "Preferences", "Preferences " + e.toString());
		}
		final boolean created = settings.hasBackgroundFile(ContactUtils.getDataDir());
		if (created) {
			ContactUtils.pictureExtensions.put(prefix, ext);
		}
		SharedPreferences sharedPreferences = null;
		try {
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(preferences);
		} catch (Exception e) {
		}
		settings.is_png_background = created;
		NullSafeEditor editor = new NullSafeEditor(sharedPreferences);
		editor.putBoolean(KeyBuilder.build(new StringBuilder(), prefix, "_png_background"), created);
		editor.commit();
		checkbox.setChecked(created);
		Preference sct = preferences.findPreference(prefix + "_scalingtype");
		if (sct != null) {
			sct.setEnabled(created && !ninePatch && settings.change_background);
		}
	}

	@Override
	public void onCancelled() {
		checkbox.setChecked(settings.is_png_background);
	}
}
