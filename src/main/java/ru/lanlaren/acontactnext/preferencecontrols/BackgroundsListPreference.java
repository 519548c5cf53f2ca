/*
 * List preference that lets the user pick either a gradient orientation or a background fill type,
 * and previews each choice as a gradient built from colours in the default shared preferences.
 * setDialogType selects the mode and runs init, which derives a base key from the preference key
 * and loads the current type, orientation and up to three colours. init runs again each time the
 * dialog is prepared, so the previews follow the latest stored colours. Dialog types 0, 1 and 4
 * pick an orientation, and 2, 3 and 5 pick a type. setValue stores the pick in the matching field
 * and rebuilds the icon and summary.
 */
package ru.lanlaren.acontactnext.preferencecontrols;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;

import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.R;
import ru.lanlaren.acontactnext.Utils;
import ru.lanlaren.acontactnext.dataitems.ClassBackgroundSettings;
import ru.lanlaren.acontactnext.myApplication;

public class BackgroundsListPreference extends ListPreference {
    // Context
    Context mContext;
    SharedPreferences prefs;
    String mKey;
    /**
     * Selects the mode and must be set through setDialogType before the dialog opens, because init
     * and every branch below depend on it. A value outside 0 to 5 makes init load nothing and
     * leaves the preview array unset.
     */
    int mDialogType = 0;
    String mBasekey;
    ClassBackgroundSettings classBackgroundSettings;
    /**
     * Current type (0 is solid, 1 is two colours, any other value is three colours, as
     * createBackground decides), orientation index 0 to 7, and the three colours used for every
     * preview.
     */
    public int backgroundtype = 0;
    public int backgroundgradient = 0;
    public int backgroundcolor = 0;
    public int backgroundcolor2 = 0;
    public int backgroundcolor3 = 0;

    /**
     * Preview swatches for the dialog rows, one per entry, indexed by list position.
     */
    GradientDrawable[] gradientDrawables;
    int gradientDrawablesCount;

    // Constructor
    public BackgroundsListPreference(Context context) {
        super(context, null);
        mContext = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * Constructor that we are instantiated from the layout XML file.
     *
     * @param context The context.
     * @param attrs   The attributes.
     */
    public BackgroundsListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);
        myApplication.themeDrawables.RemoveAlertDialogDivider((AlertDialog) getDialog());
    }

    private void init() {

        mKey = getKey();
        // Types 0 to 3 strip a fixed-length suffix from the key to get the base key, then read the
        // settings through ClassBackgroundSettings. Type 3 has no case and keeps the initial 19.
        // For example, a type 2 key of 16 characters loses 15 and keeps only its first character.
        // The key must be at least as long as the suffix, or substring throws.
        if (mDialogType >= 0 && mDialogType <= 3) {
            int keylen = mKey.length();
            int keysuffpos = 19;
            switch (mDialogType) {
                case 0:
                    keysuffpos = 19;
                    break;
                case 1:
                    keysuffpos = 23;
                    break;
                case 2:
                    keysuffpos = 15;
                    break;
            }
            mBasekey = mKey.substring(0, keylen - keysuffpos);
            classBackgroundSettings = new ClassBackgroundSettings(mBasekey, 0);
            classBackgroundSettings.LoadPreferences(prefs);
            // Types 0 and 2 use the plain settings, and 1 and 3 use the base settings. The
            // type-picking dialogs 2 and 3 fix the orientation at 6, which createBackground maps
            // to top-to-bottom, so every type preview uses the same direction.
            if (mDialogType == 0 || mDialogType == 2) {
                backgroundtype = classBackgroundSettings.backgroundtype;
                backgroundgradient = (mDialogType == 0 ? classBackgroundSettings.backgroundgradient : 6);
                backgroundcolor = classBackgroundSettings.backgroundcolor;
                backgroundcolor2 = classBackgroundSettings.backgroundcolor2;
                backgroundcolor3 = classBackgroundSettings.backgroundcolor3;
            } else if (mDialogType == 1 || mDialogType == 3) {
                backgroundtype = classBackgroundSettings.basebackgroundtype;
                backgroundgradient = (mDialogType == 1 ? classBackgroundSettings.basebackgroundgradient : 6);
                backgroundcolor = classBackgroundSettings.basebackgroundcolor;
                backgroundcolor2 = classBackgroundSettings.basebackgroundcolor2;
                backgroundcolor3 = classBackgroundSettings.basebackgroundcolor3;
            }
        } else if (mDialogType == 4 || mDialogType == 5) {
            mBasekey = mKey.substring(0, mKey.length() - ((mDialogType == 4) ? 19 : 15));
            backgroundcolor = prefs.getInt(mBasekey + "_backgroundcolor", backgroundcolor);
            backgroundtype = Integer.parseInt(prefs.getString(mBasekey + "_backgroundtype", String.valueOf(backgroundtype)));
            backgroundgradient = (mDialogType == 4) ?
                    Integer.parseInt(prefs.getString(mBasekey + "_backgroundgradient", String.valueOf(backgroundgradient)))
                    : 6;
            backgroundcolor2 = prefs.getInt(mBasekey + "_backgroundcolor2", backgroundcolor2);
            backgroundcolor3 = prefs.getInt(mBasekey + "_backgroundcolor3", backgroundcolor3);
        }
    }

    public int getDialogType() {
        return mDialogType;
    }

    /**
     * Reloads the stored settings and redraws the icon at once, so the icon matches the new mode
     * right away.
     */
    public void setDialogType(int _mDialogType) {
        mDialogType = _mDialogType;
        init();
        setIcon(createIcon());
    }

    /**
     * Only the type and orientation come from the parameters; the colours always come from the
     * fields that init loaded. A solid fill is a two-stop gradient with the same colour twice,
     * type 1 uses two colours, and any other type uses three.
     */
    private GradientDrawable createBackground(int _backgroundtype, int _backgroundgradient, boolean bDialog) {
        GradientDrawable gradientDrawable;
        if (_backgroundtype == 0) {// solid backround
            gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{backgroundcolor, backgroundcolor});
        } else {
            GradientDrawable.Orientation orientation = GradientDrawable.Orientation.BL_TR;
            // An orientation index outside 0 to 7 keeps the bottom-left to top-right default.
            switch (_backgroundgradient) {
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
            if (_backgroundtype == 1) {
                gradientDrawable = new GradientDrawable(orientation, new int[]{backgroundcolor, backgroundcolor2});
            } else {
                gradientDrawable = new GradientDrawable(orientation, new int[]{backgroundcolor, backgroundcolor2, backgroundcolor3});
            }
        }
        // Dialog previews get a 1-pixel border in the dialog divider colour. The preference icon
        // is drawn without one.
        if (bDialog) {
            gradientDrawable.setStroke(1, MainActivity.clr_theme_color_dialog_list_divider);
        }
        return gradientDrawable;
    }

    /**
     * Passes the current background to Utils.drawableToBitmap with 72 and 72 and wraps the
     * returned bitmap in a BitmapDrawable for the preference icon.
     */
    public Drawable createIcon() {
        GradientDrawable gradientDrawable;
        gradientDrawable = createBackground(backgroundtype, backgroundgradient, false);
        return new BitmapDrawable(Utils.drawableToBitmap(gradientDrawable, 72, 72));
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

        // Reloads the settings so the previews reflect colours changed since the dialog or
        // setDialogType last ran.
        init();

        // Orientation dialogs go through all 8 orientation indexes with the current type. Type
        // dialogs go through types 0 to 2 with the current orientation. Each count must equal the
        // length of the string array picked below, because the adapter indexes the previews by row
        // position.
        if (mDialogType == 0 || mDialogType == 1 || mDialogType == 4) {
            gradientDrawablesCount = 8;
            gradientDrawables = new GradientDrawable[gradientDrawablesCount];
            for (int i = 0; i < gradientDrawablesCount; i++) {
                gradientDrawables[i] = createBackground(backgroundtype, i, true);
            }
        } else if (mDialogType == 2 || mDialogType == 3 || mDialogType == 5) {
            gradientDrawablesCount = 3;
            gradientDrawables = new GradientDrawable[gradientDrawablesCount];
            for (int i = 0; i < gradientDrawablesCount; i++) {
                gradientDrawables[i] = createBackground(i, backgroundgradient, true);
            }
        }
        ListAdapter listAdapter = new BackgroundsArrayAdapter(mContext,
                mContext.getResources().getStringArray((mDialogType == 0 || mDialogType == 1 || mDialogType == 4) ? R.array.gradient_orientation_entries : R.array.background_type_entries));
        // The adapter supplies the rows and this preference receives the item clicks.
        builder.setAdapter(listAdapter, this);
        super.onPrepareDialogBuilder(builder);
    }

    @Override
    public void setValue(String value) {

        // The value must be a numeric string. It updates the orientation or the type field
        // depending on the mode, then the icon is rebuilt and notifyChanged refreshes the
        // displayed summary.
        super.setValue(value);
        if (mDialogType == 0 || mDialogType == 1 || mDialogType == 4) {
            backgroundgradient = Integer.parseInt(value);
        } else if (mDialogType == 2 || mDialogType == 3 || mDialogType == 5) {
            backgroundtype = Integer.parseInt(value);
        }
        setIcon(createIcon());
        notifyChanged();
    }

    @Override
    public String getSummary() {
        String summarytext;
        final CharSequence superSummary = super.getSummary();
        summarytext = superSummary == null ? "" : superSummary.toString();
        String summaryvalue = summarytext;

        // Shows the chosen entry's label when the field is in range. For example, backgroundtype 1
        // in a type dialog shows entry 1 of background_type_entries. An out-of-range value falls
        // back to the plain summary text.
        if (mDialogType == 0 || mDialogType == 1 || mDialogType == 4) {
            if (backgroundgradient >= 0 && backgroundgradient <= 7) {
                summaryvalue = mContext.getResources().getStringArray(R.array.gradient_orientation_entries)[backgroundgradient];
            }
        } else if (mDialogType == 2 || mDialogType == 3 || mDialogType == 5) {
            if (backgroundtype >= 0 && backgroundtype <= 2) {
                summaryvalue = mContext.getResources().getStringArray(R.array.background_type_entries)[backgroundtype];
            }
        }
        return summaryvalue;
    }

    /**
     * Single-choice list adapter that replaces each row's check mark with the preview swatch on
     * the left and the themed radio button on the right.
     */
    public class BackgroundsArrayAdapter extends ArrayAdapter<String> {
        int mSrcWidth, mSrcHeight;
        float mScrDensity;
        int mItemWidth;

        public BackgroundsArrayAdapter(Context context, String[] objects) {
            super(context, android.R.layout.simple_list_item_single_choice, objects);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            mSrcWidth = metrics.widthPixels;
            mSrcHeight = metrics.heightPixels;
            mScrDensity = metrics.density;
            // Each dp amount is converted to pixels and rounded by adding 0.5 before truncation,
            // and the row width is the screen width minus this padding on both sides. For example,
            // at density 2 with a corner radius of 8, the padding is 16 + 20 + 40 = 76, so a
            // 1080-pixel screen gives rows 1080 - 152 = 928 pixels wide.
            int padding = (int) (MainActivity.dialogs_corners_radius * mScrDensity + 0.5) + (int) (10 * mScrDensity + 0.5) + (int) (20 * mScrDensity + 0.5);
            mItemWidth = mSrcWidth - 2 * padding;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            if (view instanceof CheckedTextView) {
                CheckedTextView checkedTextView = (CheckedTextView) view;
                // Gives every row the computed fixed width, so multi-line labels wrap against that
                // width.
                checkedTextView.setLayoutParams(new AbsListView.LayoutParams(mItemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

                checkedTextView.setTextColor(MainActivity.clr_theme_color_dialog_text);
                checkedTextView.setSingleLine(false);
                checkedTextView.setCheckMarkDrawable(null);

                // The swatch is 36 by 24 dp and the radio button 24 by 24 dp. setCompoundDrawables
                // draws with the bounds already set on each drawable, so they must be set first.
                gradientDrawables[position].setBounds(0, 0, (int) (36 * mScrDensity + 0.5),
                        (int) (24 * mScrDensity + 0.5));
                Drawable radiobutton = myApplication.themeDrawables.getRadiobutton_drawable_dialogs();
                radiobutton.setBounds(0, 0, (int) (24 * mScrDensity + 0.5), (int) (24 * mScrDensity + 0.5));

                checkedTextView.setCompoundDrawables(gradientDrawables[position], null, radiobutton, null);
                checkedTextView.setCompoundDrawablePadding((int) (5 * MainActivity.metricsDensity + 0.5));
                checkedTextView.setBackgroundDrawable(myApplication.themeDrawables.getBackground_dialogs_items());

                // The padding values are dp settings from MainActivity, converted with the same
                // rounding.
                checkedTextView.setPadding((int) (MainActivity.dialogs_listitem_padding_left * MainActivity.metricsDensity + 0.5),
                        (int) (MainActivity.dialogs_listitem_padding_top * MainActivity.metricsDensity + 0.5),
                        (int) (MainActivity.dialogs_listitem_padding_right * MainActivity.metricsDensity + 0.5),
                        (int) (MainActivity.dialogs_listitem_padding_bottom * MainActivity.metricsDensity + 0.5));
            }
            return view;
        }

    }
}
