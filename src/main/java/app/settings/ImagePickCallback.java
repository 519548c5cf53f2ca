/*
 * Handles a file picked for a style image slot. It deletes the slot's old image and copies the new
 * file into the data directory, named by the slot's preference key plus a normalised extension. It
 * then checks whether the image is present. That result sets the checkbox, the style's slot flag,
 * the saved boolean preference and the cached extension. For style types below 5 it also enables
 * or disables the scaling type option.
 */
package app.settings;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import app.files.FileUtils;
import app.model.NullSafeEditor;
import app.model.ViewStyle;
import toast.ToastMaker;
import app.ui.FileChooserDialog;
import ru.lanlaren.acontactnext.Preferences;
import ru.lanlaren.acontactnext.preferencecontrols.AGCheckboxPreference;
import ru.lanlaren.acontactnextdonateedition.R;

/**
 * Обработчик выбора картиники
 */
public class ImagePickCallback implements FileChooserDialog.FileSelectListener {

    public final Preferences pref;
    public final ViewStyle style;
    public final int slot;
    public final AGCheckboxPreference checkbox;

    public ImagePickCallback(Preferences pref, ViewStyle style, int slot,
                             AGCheckboxPreference checkbox) {
        this.pref = pref;
        this.style = style;
        this.slot = slot;
        this.checkbox = checkbox;
    }

    @Override
    public void onFileSelected(String path) {
        // An unrecognised extension leaves ext empty, so the copy is named by the bare key.
        String ext = "";
        boolean ninePatch = false;
        // The old image is removed before copying, so a failed copy leaves the slot with no image.
        style.deleteImage(slot);
        String prefix = style.preference_prefix + ViewStyle.slotSuffix(slot);
        try {
            String pathLower = path.toLowerCase();
            // Tested before .png because a .9.png name also ends in .png; .jpeg names are stored
            // as .jpg.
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
            FileUtils.copyFile(new File(path),
                    new File(ContactUtils.getDataDir() + "/" + prefix + ext));

        } catch (IOException ioe) {
            ToastMaker.makeText(pref,
                    pref.getString(R.string.cant_create_image_file),
                    Toast.LENGTH_SHORT).toast.show();
            ContactUtils.logMessage('e', false, "Preferences", "Preferences " + ioe.toString());
        }

        // The outcome is judged by hasImageFile after the copy rather than by whether the copy
        // threw, so a failed copy turns the slot off in every place below.
        boolean fileExists = style.hasImageFile(ContactUtils.getDataDir(), slot);
        if (fileExists) {
            ContactUtils.pictureExtensions.put(prefix, ext);
        }
        checkbox.setChecked(fileExists);
        // Stays null when pref is null or the lookup throws, and is passed to NullSafeEditor as it
        // is.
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
            Preference scalingtype = pref.findPreference(style.preference_prefix + "_scalingtype");
            if (scalingtype != null) {
                // Enabled only when an image exists, it is not a nine-patch, and the style's
                // change_backgroundcolor is set.
                scalingtype.setEnabled(fileExists && !ninePatch && style.change_backgroundcolor);
            }
        }

    }
}
