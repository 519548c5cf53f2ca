/*
 * Handles an image chosen through a picker as a content Uri for one style slot. The display name
 * reported for the Uri decides the stored extension. The old slot image is deleted and the Uri's
 * bytes are copied into the data directory under the slot's key. Whether the image is then present
 * sets the checkbox, slot flag, saved preference and cached extension, and for style types below 5
 * the scaling option too. Cancelling only restores the checkbox.
 */
package app.settings;

import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import app.callfilter.web.CommonUtils;
import app.files.FileUtils;
import app.model.NullSafeEditor;
import app.model.ViewStyle;
import app.picker.PickerCallback;
import toast.ToastMaker;
import ru.lanlaren.acontactnext.Preferences;
import ru.lanlaren.acontactnext.preferencecontrols.AGCheckboxPreference;
import ru.lanlaren.acontactnextdonateedition.R;

/**
 * Обработчик выбора изображений
 */
public class ImageUriCallback extends PickerCallback {

    public final Preferences pref;
    public final ViewStyle style;
    public final int slot;
    public final AGCheckboxPreference checkbox;

    public ImageUriCallback(Preferences pref, ViewStyle style, int slot,
                            AGCheckboxPreference checkbox) {
        super(2);
        this.pref = pref;
        this.style = style;
        this.slot = slot;
        this.checkbox = checkbox;
    }

    @Override
    public void onUriPicked(Uri uri) {
        String ext = "";
        boolean ninePatch = false;
        // The extension comes from this display name; the Uri itself is not parsed for one.
        String displayName = CommonUtils.getDisplayName(pref, uri);
        // Without a display name the pick is dropped before anything is deleted, so the old image
        // and the checkbox stay as they were.
        if (TextUtils.isEmpty(displayName)) {
            return;
        }
        
        style.deleteImage(slot);
        String prefix = style.preference_prefix + ViewStyle.slotSuffix(slot);
        try {
            String pathLower = displayName.toLowerCase();
            // .9.png is tested first because it also ends with .png; .jpeg maps to .jpg, and any
            // other name yields an empty extension.
            if (pathLower.endsWith(".9.png")) {
                ext = ".9.png";
                ninePatch = true;
            } else if (pathLower.endsWith(".png")) {
                ext = ".png";
            } else if (pathLower.endsWith(".jpg") || pathLower.endsWith(".jpeg")) {
                ext = ".jpg";
            } else if (pathLower.endsWith(".gif")) {
                ext = ".gif";
            } else if (pathLower.endsWith(".webp")) {
                ext = ".webp";
            }
            FileUtils.copyUriToFile(pref, uri, new File(ContactUtils.getDataDir() + "/" + prefix + ext));

        } catch (IOException ioe) {
            ToastMaker.makeText(pref,
                    pref.getString(R.string.cant_create_image_file),
                    Toast.LENGTH_SHORT).toast.show();
            ContactUtils.logMessage('e', false, "Preferences", "Preferences " + ioe.toString());
        }

        // Existence checked by hasImageFile, not the absence of an exception, decides the outcome;
        // after a failed copy the old image is already gone, so the slot ends up off.
        boolean fileExists = style.hasImageFile(ContactUtils.getDataDir(), slot);
        if (fileExists) {
            ContactUtils.pictureExtensions.put(prefix, ext);
        }
        checkbox.setChecked(fileExists);
        SharedPreferences preferences = null;
        if (pref != null) {
            try {
                preferences = PreferenceManager.getDefaultSharedPreferences(pref);
            } catch (Exception e) {
            }
        }
        style.setSlotFlag(slot, fileExists);
        NullSafeEditor editor = new NullSafeEditor(preferences);
        editor.putBoolean(style.preference_prefix + ViewStyle.slotSuffix(slot), fileExists);
        editor.commit();

        if (style.styleType < 5) {
            // Enabled only with an existing image that is not a nine-patch and with
            // change_backgroundcolor set on the style.
            Preference scalingtype = pref.findPreference(style.preference_prefix + "_scalingtype");
            if (scalingtype != null) {
                scalingtype.setEnabled(fileExists && !ninePatch && style.change_backgroundcolor);
            }
        }

    }

    @Override
    public void onCancelled() {
        checkbox.setChecked(style.isSlotEnabled(slot));
    }
}
