/*
 * A list preference whose dialog picks either the gradient orientation (modes 0, 1 and 4) or the
 * background type (modes 2, 3 and 5) of a background. That background's colors are stored under a
 * base key cut from this preference's key. loadFromPrefs fills the type, orientation and three
 * colors, createGradient turns them into a GradientDrawable, and updateIcon shows it as the row
 * icon. The dialog builds one preview per list row, and setValue writes the chosen index back into
 * the field the mode edits.
 */
package app.preference.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.BackgroundSettings;
import app.model.NullSafePreferences;
import app.settings.AppSettings2;
import app.settings.PrefReader;

import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

public class GradientPickerPreference extends ListPreference {

    public Context context;
    /**
     * Chooses both what the list edits and how loadFromPrefs reads: 0–3 go through a
     * BackgroundSettings object, 4 and 5 read single keys from store, and any other value makes
     * loadFromPrefs return without loading.
     */
    public int prefMode = 0;
    /**
     * backgroundType 0 means one solid color, 1 two colors, anything else three;
     * gradientOrientation 0–7 selects one of the orientations mapped in createGradient.
     */
    public int iconCount, backgroundType = 0, gradientOrientation = 0, color1 = 0, color2 = 0, color3 = 0;
    public BackgroundSettings colors;
    public NullSafePreferences store;
    public String baseKey;
    /**
     * One preview per dialog row, indexed by list position; built in onPrepareDialogBuilder before
     * the adapter draws.
     */
    public GradientDrawable[] orientationIcons;
    /**
     * Enabled state as of the last updateIcon, compared in getSummary to notice a change of
     * enabled state.
     */
    public boolean wasEnabled;

    public GradientPickerPreference(Context c) {
        // Built without XML attributes; store reads the settings through a NullSafePreferences for
        // this context.
        super(c, null);

        this.context = c;
        this.store = new NullSafePreferences(c);
    }

    @Override
    public CharSequence getSummary() {

        CharSequence summary = super.getSummary();

        String str = summary.toString();

        // The summary becomes the label of the current choice; an out-of-range index keeps the
        // inherited summary text. Example: orientation 3 in mode 0 shows element 3 of
        // gradient_orientation_entries.
        if (this.prefMode == 0 || this.prefMode == 1 || this.prefMode == 4) {
            if (this.gradientOrientation >= 0 && this.gradientOrientation <= 7) {
                str = context.getResources().getStringArray(R.array.gradient_orientation_entries)[this.gradientOrientation];
            }
        } else if (this.prefMode == 2 || this.prefMode == 3 || this.prefMode == 5) {
            if (this.backgroundType >= 0 && this.backgroundType <= 2) {
                str = context.getResources().getStringArray(R.array.background_type_entries)[this.backgroundType];
            }
        }
        // The summary is asked for whenever the row is redrawn, so this is where the icon catches
        // up after the enabled state changed, e.g. swapping the gradient for the disabled color.
        if (wasEnabled != isEnabled()) {
            updateIcon();
        }
        return str;
    }

    @Override
    public void showDialog(Bundle state) {
        super.showDialog(state);
        // The dialog exists only after super.showDialog, so styling must follow it; the context
        // field is refreshed from the preference at the same time.
        context = getContext();
        myApplication.currentTheme.styleDialog((AlertDialog) getDialog(), true);
    }

    /**
     * bgType 0 ignores orient and puts color1 at both ends, giving a flat color; an orient outside
     * 0–7 keeps the BL_TR default.
     */
    public final GradientDrawable createGradient(int bgType, int orient, boolean stroke) {
        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.BL_TR;
        GradientDrawable grad;
        if (bgType == 0) {
            grad = new GradientDrawable(
                    GradientDrawable.Orientation.BOTTOM_TOP,
                    new int[]{this.color1, this.color1});
        } else {
            switch (orient) {
                case 0:
                    orientation = GradientDrawable.Orientation.BL_TR;

                    break;
                case 1:
                    orientation = GradientDrawable.Orientation.BOTTOM_TOP;

                    break;
                case 2:
                    orientation = GradientDrawable.Orientation.BR_TL;

                    break;
                case 3:
                    orientation = GradientDrawable.Orientation.LEFT_RIGHT;

                    break;
                case 4:
                    orientation = GradientDrawable.Orientation.RIGHT_LEFT;

                    break;
                case 5:
                    orientation = GradientDrawable.Orientation.TL_BR;

                    break;
                case 6:
                    orientation = GradientDrawable.Orientation.TOP_BOTTOM;

                    break;
                case 7:
                    orientation = GradientDrawable.Orientation.TR_BL;

                    break;

            }
            // Type 1 blends color1 into color2; any other nonzero type adds color3 as a third
            // stop.
            if (bgType == 1) {
                grad = new GradientDrawable(
                        orientation,
                        new int[]{this.color1, this.color2});
            } else {
                grad = new GradientDrawable(
                        orientation,
                        new int[]{this.color1, this.color2, this.color3});
            }
        }
        // Dialog previews pass true to get a 1-pixel border in the theme's stroke color; the row
        // icon passes false.
        if (stroke)
            grad.setStroke(1, myApplication.currentTheme.strokeColor);
        return grad;
    }

    /**
     * Draws each entry as a text row with its preview on the left and a themed check drawable on
     * the right, replacing the standard check mark.
     */
    public class GradientAdapter extends ArrayAdapter<String> {
        public boolean useAltLayout = false;
        public float density;

        public GradientAdapter(Context context, String[] items) {
            super(context, android.R.layout.simple_list_item_single_choice, items);
            // When the running theme differs from the preferences theme, the check comes from a
            // copy of the default theme's state list; otherwise createCheckDrawable builds it.
            if (myApplication.themeId != myApplication.themePreferencesId) {
                useAltLayout = true;
            }
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            density = metrics.density;
            int i = myApplication.currentTheme.styleIndex;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final View row = super.getView(position, convertView, parent);

            if (row instanceof CheckedTextView) {
                CheckedTextView ctv = (CheckedTextView) row;
                ctv.setLayoutParams(
                        new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ctv.setTextColor(myApplication.currentTheme.listItemTextColor);
                ctv.setSingleLine(false);
                ctv.setCheckMarkDrawable(null);
                // position indexes orientationIcons, so there must be one preview per entry. Sizes
                // are in dp rounded to pixels: at density 1.5 the preview is 54 by 36 px (36 × 1.5
                // + 0.5 = 54.5, truncated to 54).
                orientationIcons[position].setBounds(0, 0, (int) ((36 * density) + 0.5), (int) (24 * density + 0.5));
                Drawable checkBox = null;
                // checkBox stays null when the default theme has no state drawable, leaving the
                // row without a right-hand drawable.
                if (useAltLayout) {
                    StateListDrawable dr = myApplication.defaultTheme.checkStateDrawable;
                    if (dr != null)
                        checkBox = (StateListDrawable) dr.getConstantState().newDrawable();
                } else
                    checkBox = myApplication.defaultTheme.createCheckDrawable();
                if (checkBox != null)
                    checkBox.setBounds(0, 0, (int) (24 * density + 0.5), (int) (24 * density + 0.5));
                ctv.setCompoundDrawables(orientationIcons[position], null, checkBox, null);
                ctv.setCompoundDrawablePadding((int) (5 * myApplication.currentTheme.scale + 0.5));
                ctv.setBackgroundDrawable(myApplication.currentTheme.createItemBackground());
                // Paddings from MainActivity are scaled by the theme scale, and adding 0.5 before
                // the cast rounds to the nearest pixel.
                ctv.setPadding(
                        (int) (MainActivity.itemPaddingLeft * myApplication.currentTheme.scale + 0.5),
                        (int) (MainActivity.itemPaddingTop * myApplication.currentTheme.scale + 0.5),
                        (int) (MainActivity.itemPaddingRight * myApplication.currentTheme.scale + 0.5),
                        (int) (MainActivity.itemPaddingBottom * myApplication.currentTheme.scale + 0.5));
            }
            return row;
        }
    }

    /**
     * Cuts a fixed, mode-specific number of trailing characters from the key to get baseKey, then
     * loads type, orientation and colors. Example: a 40-character key in mode 1 loses 23
     * characters, leaving the first 17 as baseKey. A key shorter than the cut makes substring
     * throw.
     */
    public final void loadFromPrefs() {
        String key = getKey();
        int suffLen, color_3;
        if (prefMode >= 0 && prefMode <= 3) {
            int l = key.length();
            switch (prefMode) {
                case 0:
                    suffLen = 19;
                    break;
                case 1:
                    suffLen = 23;
                    break;
                case 2:
                    suffLen = 15;
                    break;
                case 3:
                    suffLen = 19;
                    break;
                default:
                    suffLen = 15;
                    break;
            }
            baseKey = key.substring(0, l - suffLen);
            colors = null;
            // Settings already cached by the default theme under baseKey are reused; otherwise a
            // fresh BackgroundSettings reads them from store.
            if (myApplication.defaultTheme.backgroundSettingsCache.contains(baseKey)) {
                colors = myApplication.defaultTheme.backgroundSettingsCache.get(baseKey);
            } else {
                colors = new BackgroundSettings(baseKey, 0);
                colors.readPreferences(store);
            }
            // Modes 0 and 2 take the background fields, 1 and 3 the basebackground fields. Modes 2
            // and 3 fix the orientation at 6, which createGradient maps to TOP_BOTTOM, because
            // those modes edit only the type.
            switch (prefMode) {
                case 0:
                    this.backgroundType = colors.backgroundtype;
                    this.gradientOrientation = colors.backgroundgradient;
                    this.color1 = colors.backgroundcolor;
                    this.color2 = colors.backgroundcolor2;
                    color_3 = colors.backgroundcolor3;
                    break;
                case 1:
                    this.backgroundType = colors.basebackgroundtype;
                    this.gradientOrientation = colors.basebackgroundgradient;
                    this.color1 = colors.basebackgroundcolor;
                    this.color2 = colors.basebackgroundcolor2;
                    color_3 = colors.basebackgroundcolor3;
                    break;
                case 2:
                    this.backgroundType = colors.backgroundtype;
                    this.gradientOrientation = 6;
                    this.color1 = colors.backgroundcolor;
                    this.color2 = colors.backgroundcolor2;
                    color_3 = colors.backgroundcolor3;
                    break;
                case 3:
                    this.backgroundType = colors.basebackgroundtype;
                    this.gradientOrientation = 6;
                    this.color1 = colors.basebackgroundcolor;
                    this.color2 = colors.basebackgroundcolor2;
                    color_3 = colors.basebackgroundcolor3;
                    break;
                default:
                    return;
            }
        } else if (prefMode == 4 || prefMode == 5) {
            // Each current field value is the default for its key, so a missing key keeps whatever
            // was loaded before.
            int l = key.length();
            baseKey = key.substring(0, l - ((prefMode == 4) ? 19 : 15));
            color1 = store.getInt(baseKey + "_backgroundcolor", color1);
            this.backgroundType = PrefReader.readIntPref(this.backgroundType, store, baseKey + "_backgroundtype");
            this.gradientOrientation = (prefMode == 4) ?
                    PrefReader.readIntPref(this.gradientOrientation, store, baseKey + "_backgroundgradient") :
                    6;
            this.color2 = store.getInt(baseKey + "_backgroundcolor2", color2);
            color_3 = store.getInt(baseKey + "_backgroundcolor3", color3);
        } else
            return;
        // Reached only after a branch has loaded values; the early returns leave color3 unchanged.
        this.color3 = color_3;
    }

    /**
     * prefMode is set first because loadFromPrefs picks the key suffix and fields by mode, and
     * updateIcon draws what was loaded.
     */
    public void setMode(int i) {
        this.prefMode = i;
        loadFromPrefs();
        updateIcon();
    }

    /**
     * Replaces the row icon: a previous bitmap icon has its callback detached and its bitmap
     * recycled. Enabled rows then get a 72 by 72 px gradient of the current type and orientation,
     * disabled rows the theme's disabled color.
     */
    public final void updateIcon() {
        Drawable oldIco = getIcon();
        if (oldIco != null) {
            setIcon(null);
            if (oldIco instanceof BitmapDrawable) {
                final BitmapDrawable bmpDrawable = (BitmapDrawable) oldIco;
                final Bitmap bmp = bmpDrawable.getBitmap();
                bmpDrawable.setCallback(null);
                if (bmp != null) bmp.recycle();
            }
        }
        Drawable icon;
        // Recorded here so getSummary rebuilds the icon only after the enabled state changes
        // again.
        wasEnabled = isEnabled();
        if (wasEnabled) {
            GradientDrawable grad;
            grad = createGradient(this.backgroundType, this.gradientOrientation, false);
            icon = grad;
            grad.setBounds(0, 0, 72, 72);
        } else {
            ColorDrawable color = new ColorDrawable(myApplication.currentTheme.disabledColor);
            icon = color;
            color.setBounds(0, 0, 72, 72);
        }

        setIcon(icon);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        final float density = myApplication.density;
        ImageView icon = (ImageView) view.findViewById(android.R.id.icon);
        ViewGroup.LayoutParams ivLp = icon.getLayoutParams();
        // The icon view is forced to a 48 dp square whatever the drawable's 72 px bounds; at
        // density 2 that is 96 px.
        ivLp.width = ivLp.height = (int) (48 * density + 0.5);   // установка новых размеров
        icon.setLayoutParams(ivLp);

        TextView ttitle = (TextView) view.findViewById(android.R.id.title);
        TextView tsummary = (TextView) view.findViewById(android.R.id.summary);

        // Title and summary colors are applied only when a current theme exists.
        AppSettings2 ap = myApplication.currentTheme;
        if (ap != null) {
            if (ttitle != null)
                ttitle.setTextColor(ap.titleTextColor);
            if (tsummary != null)
                tsummary.setTextColor(myApplication.currentTheme.summaryTextColor);
        }

    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {

        // Reloaded on every open so the previews use colors saved since the last load.
        loadFromPrefs();
        // Orientation modes get 8 previews, each with the current type and a different
        // orientation; type modes get 3, each with the current orientation and a different type.
        if (this.prefMode == 0 || this.prefMode == 1 || this.prefMode == 4) {
            this.iconCount = 8;
            this.orientationIcons = new GradientDrawable[this.iconCount];
            for (int i = 0; i < this.iconCount; i++) {
                this.orientationIcons[i] = createGradient(this.backgroundType, i, true);
            }
        } else if (this.prefMode == 2 || this.prefMode == 3 || this.prefMode == 5) {
            this.iconCount = 3;
            this.orientationIcons = new GradientDrawable[this.iconCount];
            for (int i = 0; i < this.iconCount; i++) {
                this.orientationIcons[i] = createGradient(i, this.gradientOrientation, true);
            }
        }
        // The labels array is chosen by the same mode test as the previews. The preference itself
        // is the click listener, so a tap goes through ListPreference's dialog handling.
        builder.setAdapter(
                new GradientPickerPreference.GradientAdapter(
                        this.context,
                        (this.prefMode == 0 || this.prefMode == 1 || this.prefMode == 4) ?
                                this.context.getResources().getStringArray(R.array.gradient_orientation_entries)
                                :
                                this.context.getResources().getStringArray(R.array.background_type_entries)
                ),
                this);
        super.onPrepareDialogBuilder(builder);
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        if (this.prefMode == 0 || this.prefMode == 1 || this.prefMode == 4) {
            this.gradientOrientation = Integer.parseInt(value);
        } else if (this.prefMode == 2 || this.prefMode == 3 || this.prefMode == 5) {
            this.backgroundType = Integer.parseInt(value);
        }
        updateIcon();
        notifyChanged();
    }
}
