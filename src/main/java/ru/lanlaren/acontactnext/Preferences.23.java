package ru.lanlaren.acontactnext;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.widget.Toast;
import app.settings.CategoryPreferenceFactory;
import app.settings.CheckboxSetup;
import app.settings.PreferenceSetup;
import app.settings.PreferenceTextJoiner;
import app.model.NullSafePreferences;
import app.model.ViewStyle;
import app.preference.ui.GradientPickerPreference;
import app.preference.ui.GravityPickerPreference;
import app.ui.BackupImporter;
import app.ui.ContactListFragment;
import app.ui.ZoomablePopupLayout;
import util.TextBuilder;
import toast.ToastMaker;
import ru.lanlaren.acontactnext.preferencecontrols.AGCPreferenceList;
import ru.lanlaren.acontactnext.preferencecontrols.AGCategoryPreference;
import ru.lanlaren.acontactnext.preferencecontrols.AGCheckboxPreference;
import ru.lanlaren.acontactnext.preferencecontrols.ColorPickerPreference;
import ru.lanlaren.acontactnext.preferencecontrols.SeekBarPreference;
import ru.lanlaren.acontactnextdonateedition.R;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /** A line separator string. This is the value of <tt>line.separator</tt> property. */
    public static final String lineSeparator = System.getProperty("line.separator");
    public boolean changed = false;
    public Preference lastPreference;
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            updateDatabaseSummary();
        }
    };
    public ZoomablePopupLayout backupDialogHelper;
    public ContactListFragment dialogHelper;
    public BackupImporter activityPreview;
    public String pendingKey = "";
    public int[] selectedIndices = null;
    public int dialogSlotCount;
    public String dialRulesBackupFileName = "ru.lanlaren.acontactnext_dialrules_backup.xml";

    public final void buildPagePreferences(PreferenceScreen root, String keyRoot) {
        if(myApplication.defaultTheme.viewStyles.containsKey(keyRoot)) {
            final ViewStyle style = myApplication.defaultTheme.viewStyles.get(keyRoot);
            PreferenceCategory pref0;
            if(style.styleType < 3) {
                pref0 = CategoryPreferenceFactory.createCategory(this, R.string.customize_font_title, root);
                AGCheckboxPreference pref = new AGCheckboxPreference(this);
                CheckboxSetup.setupCheckboxPreference(keyRoot, "_change_default", pref, R.string.font_settings_use_default, R.string.font_settings_use_default_summury);
                pref.setDefaultValue(style.change_font);
                pref0.addPreference(pref);

                SeekBarPreference pref1 = new SeekBarPreference(this, style.font_size, 8, 54);
                pref1.setKey(keyRoot + "_font_size");
                pref1.setTitle(R.string.font_settings_font_size);
                pref1.setDialogTitle(R.string.font_settings_font_size);
                pref1.setSummary(R.string.font_settings_font_size_summury);
                pref1.setDefaultValue(style.font_size);
                pref1.setPersistent(true);
                pref0.addPreference(pref1);
                pref1.setDependency(keyRoot + "_change_default");

                final ListPreference pref2 = new AGCPreferenceList(this);
                pref2.setKey(keyRoot + "_font_typeface");
                pref2.setDefaultValue(String.valueOf(style.font_typeface));
                pref2.setEntries(R.array.font_typeface);
                pref2.setEntryValues(R.array.font_typeface_values);
                pref2.setTitle(R.string.font_settings_font_typeface);
                pref2.setDialogTitle(R.string.font_settings_font_typeface);
                pref0.addPreference(pref2);
                pref2.setDependency(keyRoot + "_change_default");

                final AGCheckboxPreference pref3 = new AGCheckboxPreference(this);
                CheckboxSetup.setupCheckboxPreference(keyRoot, "_all_caps", pref3, R.string.all_caps, R.string.all_caps_summary);
                pref3.setDefaultValue(style.all_caps);
                pref0.addPreference(pref3);
                pref3.setDependency(keyRoot + "_change_default");

                final AGCheckboxPreference pref4 = new AGCheckboxPreference(this);
                CheckboxSetup.setupCheckboxPreference(keyRoot, "_word_wrap", pref4, R.string.font_settings_text_wordwrap, R.string.font_settings_text_wordwrap_summury);
                pref4.setDefaultValue(style.word_wrap);
                pref0.addPreference(pref4);
                pref4.setDependency(keyRoot + "_change_default");

                SeekBarPreference pref5 = new SeekBarPreference(this, style.maxlines, 0, 10);
                pref5.setKey(keyRoot + "_maxlines");
                pref5.setTitle(R.string.font_settings_max_lines_title);
                pref5.setDialogTitle(R.string.font_settings_max_lines_title);
                pref5.setSummary(R.string.font_settings_max_lines_summury);
                pref5.setDefaultValue(style.maxlines);
                pref5.setPersistent(true);
                pref0.addPreference(pref5);
                pref5.setDependency(keyRoot + "_change_default");
            } else if(style.styleType == 5) {
                pref0 = CategoryPreferenceFactory.createCategory(this, R.string.basic_settings, root);
                AGCheckboxPreference pref = new AGCheckboxPreference(this);
                CheckboxSetup.setupCheckboxPreference(keyRoot, "_change_default", pref, R.string.hide_button, R.string.hide_button_summary);
                pref.setDefaultValue(style.change_font);
                pref0.addPreference(pref);
            }

            // margins
            pref0 = CategoryPreferenceFactory.createCategory(this, R.string.customize_margins_title, root);
            AGCheckboxPreference pref = new AGCheckboxPreference(this);
            CheckboxSetup.setupCheckboxPreference(keyRoot, "_change_margins", pref, R.string.font_settings_use_default, R.string.font_settings_use_default_summury);
            pref.setDefaultValue(style.change_margins);
            pref0.addPreference(pref);

            SeekBarPreference pref1 = new SeekBarPreference(this, style.margin_left, -300, 300);
            PreferenceSetup.setupSeekBarPreference(style.margin_left, pref1, keyRoot, "_margin_left", R.string.font_settings_margin_left, R.string.font_settings_margin_left);
            pref1.setSummary(R.string.font_settings_margin_summury);
            pref1.setPersistent(true);
            pref0.addPreference(pref1);
            pref1.setDependency(keyRoot + "_change_margins");

            SeekBarPreference pref2 = new SeekBarPreference(this, style.margin_top, -300, 300);
            PreferenceSetup.setupSeekBarPreference(style.margin_top, pref2, keyRoot, "_margin_top", R.string.font_settings_margin_top, R.string.font_settings_margin_top);
            pref2.setSummary(R.string.font_settings_margin_summury);
            pref2.setPersistent(true);
            pref0.addPreference(pref2);
            pref2.setDependency(keyRoot + "_change_margins");

            SeekBarPreference pref3 = new SeekBarPreference(this, style.margin_right, -300, 300);
            PreferenceSetup.setupSeekBarPreference(style.margin_right, pref3, keyRoot, "_margin_right", R.string.font_settings_margin_right, R.string.font_settings_margin_right);
            pref3.setSummary(R.string.font_settings_margin_summury);
            pref3.setPersistent(true);
            pref0.addPreference(pref3);
            pref3.setDependency(keyRoot + "_change_margins");

            SeekBarPreference pref4 = new SeekBarPreference(this, style.margin_bottom, -300, 300);
            PreferenceSetup.setupSeekBarPreference(style.margin_bottom, pref4, keyRoot, "_margin_bottom", R.string.font_settings_margin_bottom, R.string.font_settings_margin_bottom);
            pref4.setSummary(R.string.font_settings_margin_summury);
            pref4.setPersistent(true);
            pref0.addPreference(pref4);
            pref4.setDependency(keyRoot + "_change_margins");

            // paddings
            if(style.styleType < 5) {
                pref0 = CategoryPreferenceFactory.createCategory(this, R.string.customize_paddings_title, root);
                pref = new AGCheckboxPreference(this);
                CheckboxSetup.setupCheckboxPreference(keyRoot, "_change_paddings", pref, R.string.font_settings_use_default, R.string.font_settings_use_default_summury);
                pref.setDefaultValue(style.change_paddings);
                pref0.addPreference(pref);

                pref1 = new SeekBarPreference(this, style.padding_left, -300, 300);
                PreferenceSetup.setupSeekBarPreference(style.padding_left, pref1, keyRoot, "_padding_left", R.string.font_settings_padding_left, R.string.font_settings_padding_left);
                pref1.setSummary(R.string.font_settings_padding_summury);
                pref1.setPersistent(true);
                pref0.addPreference(pref1);
                pref1.setDependency(keyRoot + "_change_paddings");

                pref2 = new SeekBarPreference(this, style.padding_top, -300, 300);
                PreferenceSetup.setupSeekBarPreference(style.padding_top, pref2, keyRoot, "_padding_top", R.string.font_settings_padding_top, R.string.font_settings_padding_top);
                pref2.setSummary(R.string.font_settings_padding_summury);
                pref2.setPersistent(true);
                pref0.addPreference(pref2);
                pref2.setDependency(keyRoot + "_change_paddings");

                pref3 = new SeekBarPreference(this, style.padding_right, -300, 300);
                PreferenceSetup.setupSeekBarPreference(style.padding_right, pref3, keyRoot, "_padding_right", R.string.font_settings_padding_right, R.string.font_settings_padding_right);
                pref3.setSummary(R.string.font_settings_padding_summury);
                pref3.setPersistent(true);
                pref0.addPreference(pref3);
                pref3.setDependency(keyRoot + "_change_paddings");

                pref4 = new SeekBarPreference(this, style.padding_bottom, -300, 300);
                PreferenceSetup.setupSeekBarPreference(style.padding_bottom, pref4, keyRoot, "_padding_bottom", R.string.font_settings_padding_bottom, R.string.font_settings_padding_bottom);
                pref4.setSummary(R.string.font_settings_padding_summury);
                pref4.setPersistent(true);
                pref0.addPreference(pref4);
                pref4.setDependency(keyRoot + "_change_paddings");
            }

            // gravity
            if(style.styleType != 2 && style.styleType != 3 && style.styleType != 7) {
                pref0 = CategoryPreferenceFactory.createCategory(this, R.string.customize_gravity_title, root);
                pref = new AGCheckboxPreference(this);
                CheckboxSetup.setupCheckboxPreference(keyRoot, "_change_gravity", pref, R.string.font_settings_use_default, R.string.font_settings_use_default_summury);
                pref.setDefaultValue(style.change_gravity);
                pref0.addPreference(pref);

                final DialogPreference pref5 = new GravityPickerPreference(this, style.gravity);
                pref5.setDefaultValue(style.gravity);
                pref5.setKey(keyRoot + "_gravity");
                pref5.setTitle(R.string.gravity_title);
                pref5.setDialogTitle(R.string.gravity_title);
                pref5.setSummary(R.string.gravity_summary);
                pref5.setPersistent(true);
                pref0.addPreference(pref5);
                pref5.setDependency(keyRoot + "_change_gravity");
            }

            // height
            if(style.styleType != 3) {
                pref0 = CategoryPreferenceFactory.createCategory(this, R.string.customize_height_title, root);
                pref = new AGCheckboxPreference(this);
                CheckboxSetup.setupCheckboxPreference(keyRoot, "_change_height", pref, R.string.font_settings_use_default, R.string.font_settings_use_default_summury);
                pref.setDefaultValue(style.change_height);
                pref0.addPreference(pref);

                pref1 = new SeekBarPreference(this, style.height, 0, 1000);
                PreferenceSetup.setupSeekBarPreference(style.height, pref1, keyRoot, "_height", R.string.font_settings_height_title, R.string.font_settings_height_title);
                pref1.setSummary(R.string.font_settings_height_summary);
                pref1.setPersistent(true);
                pref0.addPreference(pref1);
                pref1.setDependency(keyRoot + "_change_height");

                // width
                pref0 = new AGCategoryPreference(this);
                pref0.setTitle(R.string.customize_width_title);
                root.addPreference(pref0);
                pref = new AGCheckboxPreference(this);
                CheckboxSetup.setupCheckboxPreference(keyRoot, "_change_width", pref, R.string.font_settings_use_default, R.string.font_settings_use_default_summury);
                pref.setDefaultValue(style.change_width);
                pref0.addPreference(pref);

                pref1 = new SeekBarPreference(this, style.width, 0, 1000);
                pref1.setDefaultValue(style.width);
                pref1.setKey(keyRoot + "_width");
                if(style.styleType != 5 && style.styleType != 6) {
                    pref1.setTitle(R.string.font_settings_width_title);
                    pref1.setDialogTitle(R.string.font_settings_width_title);
                } else {
                    pref1.setTitle(PreferenceTextJoiner.joinPreferences(this, R.string.button, new StringBuilder(), ": ", R.string.font_settings_width_title));
                    pref1.setDialogTitle(PreferenceTextJoiner.joinPreferences(this, R.string.button, new StringBuilder(), ": ", R.string.font_settings_width_title));
                }
                pref1.setSummary(R.string.font_settings_width_summary);
                pref1.setPersistent(true);
                pref0.addPreference(pref1);
                pref1.setDependency(keyRoot + "_change_width");

                if(style.styleType == 5 || style.styleType == 6) {
                    ListPreference listPref1;
                    listPref1 = new AGCPreferenceList(this);
                    listPref1.setKey(keyRoot + "_scalingtype");
                    listPref1.setDefaultValue(String.valueOf(style.scalingType));
                    listPref1.setEntries(R.array.slider_width_scaling_types_entries);
                    listPref1.setEntryValues(R.array.slider_width_scaling_types_values);
                    listPref1.setTitle(PreferenceTextJoiner.joinPreferences(this, R.string.slider, new StringBuilder(), ": ", R.string.font_settings_width_title));
                    listPref1.setDialogTitle(PreferenceTextJoiner.joinPreferences(this, R.string.slider, new StringBuilder(), ": ", R.string.font_settings_width_title));
                    pref0.addPreference(listPref1);
                    listPref1.setDependency(keyRoot + "_change_width");
                }
            }

            if(style.styleType < 3) {
                // forecolor
                pref0 = CategoryPreferenceFactory.createCategory(this, R.string.customize_forecolor_title, root);
                pref = new AGCheckboxPreference(this);
                CheckboxSetup.setupCheckboxPreference(keyRoot, "_change_forecolor", pref, R.string.change_color_title, R.string.change_color_summury);
                pref.setDefaultValue(style.change_forecolor);
                pref0.addPreference(pref);

                final ColorPickerPreference pref5 = new ColorPickerPreference(this);
                pref5.setDefaultValue(style.forecolor);
                pref5.setKey(keyRoot + "_forecolor");
                pref5.setTitle(R.string.color_title);
                pref5.setDialogTitle(R.string.color_title);
                pref5.setSummary(R.string.color_summary);
                pref5.setPersistent(true);
                pref0.addPreference(pref5);
                pref5.setDependency(keyRoot + "_change_forecolor");

                // shadow
                pref0 = new AGCategoryPreference(this);
                pref0.setTitle(R.string.customize_shadow_title);
                root.addPreference(pref0);
                pref = new AGCheckboxPreference(this);
                CheckboxSetup.setupCheckboxPreference(keyRoot, "_change_shadow", pref, R.string.change_shadow_setttings_title, R.string.change_shadow_setttings_summary);
                pref.setDefaultValue(style.change_shadow);
                pref0.addPreference(pref);

                pref1 = new SeekBarPreference(this, style.shadow_radius, 1, 10);
                PreferenceSetup.setupSeekBarPreference(style.shadow_radius, pref1, keyRoot, "_shadow_radius", R.string.radius_title, R.string.radius_title);
                pref1.setSummary(R.string.radius_summary);
                pref1.setPersistent(true);
                pref0.addPreference(pref1);
                pref1.setDependency(keyRoot + "_change_shadow");

                pref2 = new SeekBarPreference(this, style.shadow_dx, -10, 10);
                PreferenceSetup.setupSeekBarPreference(style.shadow_dx, pref2, keyRoot, "_shadow_dx", R.string.distancex_title, R.string.distancex_title);
                pref2.setSummary(R.string.distancex_summary);
                pref2.setPersistent(true);
                pref0.addPreference(pref2);
                pref2.setDependency(keyRoot + "_change_shadow");

                pref3 = new SeekBarPreference(this, style.shadow_dy, -10, 10);
                PreferenceSetup.setupSeekBarPreference(style.shadow_dy, pref3, keyRoot, "_shadow_dy", R.string.distancey_title, R.string.distancey_title);
                pref3.setSummary(R.string.distancey_summary);
                pref3.setPersistent(true);
                pref0.addPreference(pref3);
                pref3.setDependency(keyRoot + "_change_shadow");

                final ColorPickerPreference pref6 = new ColorPickerPreference(this);
                pref6.setDefaultValue(style.shadow_color);
                pref6.setKey(keyRoot + "_shadow_color");
                pref6.setTitle(R.string.color_title);
                pref6.setDialogTitle(R.string.color_title);
                pref6.setSummary(R.string.color_summary);
                pref6.setPersistent(true);
                pref0.addPreference(pref6);
                pref6.setDependency(keyRoot + "_change_shadow");
            }

            if(style.styleType < 5) {
                // BackgroundColor
                pref0 = CategoryPreferenceFactory.createCategory(this, R.string.customize_backgroundcolor_title, root);
                pref = new AGCheckboxPreference(this);
                CheckboxSetup.setupCheckboxPreference(keyRoot, "_change_backgroundcolor", pref, R.string.change_background_title, R.string.change_background_summary);
                pref.setDefaultValue(style.change_backgroundcolor);
                pref0.addPreference(pref);

                final AGCheckboxPreference pref6 = new AGCheckboxPreference( this );
                pref6.setKey( TextBuilder.withPrefix( keyRoot ).append( ViewStyle.slotSuffix( 0 ) ).toString() );
                pref6.setTitle( R.string.background_in_PNG_PNG_9_format_category );
                pref6.setSummary( R.string.background_in_PNG_PNG_9_format_title );

                pref6.setDefaultValue( style.isSlotEnabled( 0 ) );
                pref6.setDisableDependentsState( true );
                pref6.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange( Preference preference, Object newValue )
                    {
                        if ( newValue instanceof Boolean )
                        {
                            Preferences.onIconCheckChanged( Preferences.this, style, 0, (Boolean)newValue, true );
                        }
                        return true;
                    }
                } );
                pref0.addPreference( pref6 );
                setPreferenceThemeIcon( pref6, keyRoot, 0, false );
                pref6.setDependency(keyRoot + "_change_backgroundcolor");

                final ListPreference backImgScalingOptions = new AGCPreferenceList(this);
                backImgScalingOptions.setKey(keyRoot + "_scalingtype");
                backImgScalingOptions.setDefaultValue(String.valueOf(style.scalingType));
                backImgScalingOptions.setEntries(R.array.backgroung_image_scaling_types);
                backImgScalingOptions.setEntryValues(R.array.backgroung_image_scaling_types_values);
                backImgScalingOptions.setTitle(R.string.scaling_type);
                backImgScalingOptions.setDialogTitle(R.string.scaling_type);
                backImgScalingOptions.setEnabled(style.is_png_normal_background && !style.ninePatchSlots[0] && style.change_backgroundcolor);
                pref0.addPreference(backImgScalingOptions);

                final ColorPickerPreference pref5 = new ColorPickerPreference(this);
                pref5.setDefaultValue(style.backgroundcolor);
                pref5.setKey(keyRoot + "_backgroundcolor");
                pref5.setTitle(R.string.color_title);
                pref5.setDialogTitle(R.string.color_title);
                pref5.setSummary(R.string.color_summary);
                pref5.setPersistent(true);
                pref0.addPreference(pref5);
                pref5.setDependency(keyRoot + "_change_backgroundcolor");

                final GradientPickerPreference modePicker = new GradientPickerPreference(this);
                modePicker.setKey(keyRoot + "_backgroundtype");
                modePicker.setMode(5);
                modePicker.setDefaultValue(String.valueOf(style.backgroundtype));
                modePicker.setEntries(R.array.background_type_entries);
                modePicker.setEntryValues(R.array.background_type_values);
                modePicker.setTitle(R.string.background_type_title);
                modePicker.setDialogTitle(R.string.background_type_title);
                modePicker.setSummary(getString(R.string.background_type_summary));
                pref0.addPreference(modePicker);
                modePicker.setDependency(keyRoot + "_change_backgroundcolor");

                final GradientPickerPreference pref7 = new GradientPickerPreference(this);
                pref7.setKey(keyRoot + "_backgroundgradient");
                pref7.setMode(4);
                pref7.setDefaultValue(String.valueOf(style.backgroundgradient));
                pref7.setEntries(R.array.gradient_orientation_entries);
                pref7.setEntryValues(R.array.gradient_orientation_values);
                pref7.setTitle(R.string.gradient_orientation_title);
                pref7.setDialogTitle(R.string.gradient_orientation_title);
                pref7.setSummary(getString(R.string.gradient_orientation_summury));
                pref0.addPreference(pref7);
                pref7.setDependency(keyRoot + "_change_backgroundcolor");

                final ColorPickerPreference pref8 = new ColorPickerPreference(this);
                pref8.setDefaultValue(style.backgroundcolor2);
                pref8.setKey(keyRoot + "_backgroundcolor2");
                pref8.setTitle(R.string.color2_title);
                pref8.setDialogTitle(R.string.color2_title);
                pref8.setSummary(R.string.color_summary);
                pref8.setPersistent(true);
                pref0.addPreference(pref8);
                pref8.setDependency(keyRoot + "_change_backgroundcolor");

                final ColorPickerPreference pref9 = new ColorPickerPreference(this);
                pref9.setDefaultValue(style.backgroundcolor3);
                pref9.setKey(keyRoot + "_backgroundcolor3");
                pref9.setTitle(R.string.color3_title);
                pref9.setDialogTitle(R.string.color3_title);
                pref9.setSummary(R.string.color_summary);
                pref9.setPersistent(true);
                pref0.addPreference(pref9);
                pref9.setDependency(keyRoot + "_change_backgroundcolor");
            } else if(style.styleType != 7) {
                // icons
                pref0 = CategoryPreferenceFactory.createCategory(this, R.string.change_icon, root);
                pref = new AGCheckboxPreference(this);
                CheckboxSetup.setupCheckboxPreference(keyRoot, "_change_forecolor", pref, R.string.change_icon, R.string.change_default_icon);
                pref.setDefaultValue(style.change_forecolor);
                pref0.addPreference(pref);
                setIconPreferences(keyRoot, false);

                if(style.styleType == 5 || style.styleType == 6) {
                    final AGCheckboxPreference pref32 = new AGCheckboxPreference(this);
                    pref32.setKey(keyRoot + "_all_caps");
                    pref32.setTitle(PreferenceTextJoiner.joinPreferences(this, R.string.slider, new StringBuilder(), ": ", R.string.button_label_title));
                    pref32.setDefaultValue(style.all_caps);
                    pref0.addPreference(pref32);
                    pref32.setDependency(keyRoot + "_change_forecolor");

                    final AGCheckboxPreference pref33 = new AGCheckboxPreference(this);
                    pref33.setKey(keyRoot + "_word_wrap");
                    pref33.setTitle(PreferenceTextJoiner.joinPreferences(this, R.string.slider, new StringBuilder(), ": ", R.string.invert_selection));
                    pref33.setDefaultValue(style.word_wrap);
                    pref0.addPreference(pref33);
                    pref33.setDependency(keyRoot + "_change_forecolor");

                    final ColorPickerPreference pref6 = new ColorPickerPreference(this);
                    pref6.setDefaultValue(style.backgroundcolor3);
                    pref6.setKey(keyRoot + "_backgroundcolor3");
                    pref6.setTitle(PreferenceTextJoiner.joinPreferences(this, R.string.slider, new StringBuilder(), ": ", R.string.color_title));
                    pref6.setDialogTitle(PreferenceTextJoiner.joinPreferences(this, R.string.slider, new StringBuilder(), ": ", R.string.color_title));
                    pref6.setSummary(R.string.color_summary);
                    pref6.setPersistent(true);
                    pref0.addPreference(pref6);
                    pref6.setDependency(keyRoot + "_change_forecolor");

                    final ColorPickerPreference pref61 = new ColorPickerPreference(this);
                    pref61.setDefaultValue(style.forecolor);
                    pref61.setKey(keyRoot + "_forecolor");
                    pref61.setTitle(PreferenceTextJoiner.joinPreferences(this, R.string.slider, new StringBuilder(), ": ", R.string.background_color));
                    pref61.setDialogTitle(PreferenceTextJoiner.joinPreferences(this, R.string.slider, new StringBuilder(), ": ", R.string.background_color));
                    pref61.setSummary(R.string.color_summary);
                    pref61.setPersistent(true);
                    pref0.addPreference(pref61);
                    pref61.setDependency(keyRoot + "_change_forecolor");
                }

                // normal icon
                AGCheckboxPreference pref6 = new AGCheckboxPreference(this);
                pref6.setKey(TextBuilder.withPrefix(keyRoot).append(ViewStyle.slotSuffix(2)).toString());
                if(style.styleType != 5 && style.styleType != 6) {
                    pref6.setTitle(R.string.icon_normal_state);
                    pref6.setSummary(R.string.normal_icon_state);
                } else {
                    pref6.setTitle(PreferenceTextJoiner.joinPreferences(this, R.string.button, new StringBuilder(), ": ", R.string.normal_icon_state));
                    pref6.setSummary(PreferenceTextJoiner.joinPreferences(this, R.string.button, new StringBuilder(), ": ", R.string.normal_icon_state));
                }
                pref6.setDefaultValue(style.isSlotEnabled(2));
                pref6.setDisableDependentsState(true);
                pref6.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue)
                    {
                        if (newValue instanceof Boolean) {
                            Preferences.onIconCheckChanged(Preferences.this, style, 2, (Boolean)newValue, true);
                        }
                        return true;
                    }
                });
                pref0.addPreference(pref6);
                setPreferenceThemeIcon(pref6, keyRoot, 2, false);
                pref6.setDependency(keyRoot + "_change_forecolor");

                // pressed icon
                AGCheckboxPreference pref7 = new AGCheckboxPreference(this);
                pref7.setKey(TextBuilder.withPrefix(keyRoot).append(ViewStyle.slotSuffix(3)).toString());
                if(style.styleType != 5 && style.styleType != 6) {
                    pref7.setTitle(R.string.icon_pressed_state);
                    pref7.setSummary(R.string.pressed_icon_state);
                } else {
                    pref7.setTitle(PreferenceTextJoiner.joinPreferences(this, R.string.button, new StringBuilder(), ": ", R.string.pressed_icon_state));
                    pref7.setSummary(PreferenceTextJoiner.joinPreferences(this, R.string.button, new StringBuilder(), ": ", R.string.pressed_icon_state));
                }
                pref7.setDefaultValue(style.isSlotEnabled(3));
                pref7.setDisableDependentsState(true);
                pref7.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue)
                    {
                        if (newValue instanceof Boolean) {
                            Preferences.onIconCheckChanged(Preferences.this, style, 3, (Boolean)newValue, true);
                        }
                        return true;
                    }
                });
                pref0.addPreference(pref7);
                setPreferenceThemeIcon(pref7, keyRoot, 3, false);
                pref7.setDependency(keyRoot + "_change_forecolor");

                pref0 = new AGCategoryPreference(this);
                pref0.setTitle(R.string.change_background_title);
                root.addPreference(pref0);

                pref = new AGCheckboxPreference(this);
                CheckboxSetup.setupCheckboxPreference(keyRoot, "_change_backgroundcolor", pref, R.string.change_background_title, R.string.change_background_summary);
                pref.setDefaultValue(style.change_backgroundcolor);
                pref0.addPreference(pref);

                if(style.styleType == 5 || style.styleType == 6) {
                    ColorPickerPreference pref5 = new ColorPickerPreference(this);
                    pref5.setDefaultValue(style.backgroundcolor);
                    pref5.setKey(keyRoot + "_backgroundcolor");
                    pref5.setTitle(PreferenceTextJoiner.joinPreferences(this, R.string.slider, new StringBuilder(), ": ", R.string.normal_background_state));
                    pref5.setDialogTitle(PreferenceTextJoiner.joinPreferences(this, R.string.slider, new StringBuilder(), ": ", R.string.normal_background_state));
                    pref5.setSummary(R.string.color_summary);
                    pref5.setPersistent(true);
                    pref0.addPreference(pref5);
                    pref5.setDependency(keyRoot + "_change_backgroundcolor");

                    ColorPickerPreference pref8 = new ColorPickerPreference(this);
                    pref8.setDefaultValue(style.backgroundcolor2);
                    pref8.setKey(keyRoot + "_backgroundcolor2");
                    pref8.setTitle(PreferenceTextJoiner.joinPreferences(this, R.string.slider, new StringBuilder(), ": ", R.string.pressed_background_state));
                    pref8.setDialogTitle(PreferenceTextJoiner.joinPreferences(this, R.string.slider, new StringBuilder(), ": ", R.string.pressed_background_state));
                    pref8.setSummary(R.string.color_summary);
                    pref8.setPersistent(true);
                    pref0.addPreference(pref8);
                    pref8.setDependency(keyRoot + "_change_backgroundcolor");
                }

                pref6 = new AGCheckboxPreference(this);
                pref6.setKey(TextBuilder.withPrefix(keyRoot).append(ViewStyle.slotSuffix(0)).toString());
                if(style.styleType != 5 && style.styleType != 6) {
                    pref6.setTitle(R.string.background_normal_state);
                    pref6.setSummary(R.string.normal_background_state);
                } else {
                    pref6.setTitle(PreferenceTextJoiner.joinPreferences(this, R.string.button, new StringBuilder(), ": ", R.string.normal_background_state));
                    pref6.setSummary(PreferenceTextJoiner.joinPreferences(this, R.string.button, new StringBuilder(), ": ", R.string.normal_background_state));
                }
                pref6.setDefaultValue(style.isSlotEnabled(0));
                pref6.setDisableDependentsState( true );
                pref6.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue)
                    {
                        if (newValue instanceof Boolean) {
                            Preferences.onIconCheckChanged(Preferences.this, style, 0, (Boolean)newValue, true);
                        }
                        return true;
                    }
                });
                pref0.addPreference(pref6);
                setPreferenceThemeIcon(pref6, keyRoot, 0, false);
                pref6.setDependency(keyRoot + "_change_backgroundcolor");

                pref7 = new AGCheckboxPreference(this);
                pref7.setKey(TextBuilder.withPrefix(keyRoot).append(ViewStyle.slotSuffix(1)).toString());
                if(style.styleType != 5 && style.styleType != 6) {
                    pref7.setTitle(R.string.background_pressed_state);
                    pref7.setSummary(R.string.pressed_background_state);
                } else {
                    pref7.setTitle(PreferenceTextJoiner.joinPreferences(this, R.string.button, new StringBuilder(), ": ", R.string.pressed_icon_state));
                    pref7.setSummary(PreferenceTextJoiner.joinPreferences(this, R.string.button, new StringBuilder(), ": ", R.string.pressed_icon_state));
                }
                pref7.setDefaultValue(style.isSlotEnabled(1));
                pref7.setDisableDependentsState( true );
                pref7.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue)
                    {
                        if (newValue instanceof Boolean) {
                            Preferences.onIconCheckChanged(Preferences.this, style, 1, (Boolean)newValue, true);
                        }
                        return true;
                    }
                });
                pref0.addPreference(pref7);
                setPreferenceThemeIcon(pref7, keyRoot, 1, false);
                pref7.setDependency(keyRoot + "_change_backgroundcolor");

                setBackgroundPreferences(keyRoot, false);

                if(style.styleType == 5) {
                    pref0 = CategoryPreferenceFactory.createCategory(this, R.string.associated_gesture, root);
                    ListPreference pref22;
                    pref22 = new AGCPreferenceList(this);
                    pref22.setKey(keyRoot + "_font_typeface");
                    pref22.setDefaultValue(String.valueOf(style.font_typeface));
                    pref22.setEntries(R.array.button_gesture_swipes_entries);
                    pref22.setEntryValues(R.array.button_gesture_swipes_values);
                    pref22.setTitle(R.string.gesture);
                    pref22.setDialogTitle(R.string.gesture);
                    pref0.addPreference(pref22);
                    updateFontIcon(pref22, keyRoot, false);

                    pref = new AGCheckboxPreference(this);
                    CheckboxSetup.setupCheckboxPreference(keyRoot, "_change_shadow", pref, R.string.change_gesture_icon, R.string.change_default_gesture_icon);
                    pref.setDefaultValue(style.change_shadow);
                    pref0.addPreference(pref);
                    setGesturePreferences(keyRoot, false);

                    // normal gesture icon
                    pref6 = new AGCheckboxPreference(this);
                    pref6.setKey(TextBuilder.withPrefix(keyRoot).append(ViewStyle.slotSuffix(4)).toString());
                    pref6.setTitle(R.string.gesture_icon_normal_state);
                    pref6.setSummary(R.string.normal_icon_state);
                    pref6.setDefaultValue(style.isSlotEnabled(4));
                    pref6.setDisableDependentsState( true );
                    pref6.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue)
                        {
                            if (newValue instanceof Boolean) {
                                Preferences.onIconCheckChanged(Preferences.this, style, 4, (Boolean)newValue, true);
                            }
                            return true;
                        }
                    });
                    pref0.addPreference(pref6);
                    setPreferenceThemeIcon(pref6, keyRoot, 4, false);
                    pref6.setDependency(keyRoot + "_change_shadow");

                    // pressed gesture icon
                    pref7 = new AGCheckboxPreference(this);
                    pref7.setKey(TextBuilder.withPrefix(keyRoot).append(ViewStyle.slotSuffix(5)).toString());
                    pref7.setTitle(R.string.gesture_icon_pressed_state);
                    pref7.setSummary(R.string.pressed_icon_state);
                    pref7.setDefaultValue(style.isSlotEnabled(5));
                    pref7.setDisableDependentsState( true );
                    pref7.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue)
                        {
                            if (newValue instanceof Boolean) {
                                Preferences.onIconCheckChanged(Preferences.this, style, 5, (Boolean)newValue, true);
                            }
                            return true;
                        }
                    });
                    pref0.addPreference(pref7);
                    setPreferenceThemeIcon(pref7, keyRoot, 5, false);
                    pref7.setDependency(keyRoot + "_change_shadow");
                }
            }

            // restore button
            pref0 = new AGCategoryPreference(this);
            pref0.setTitle(R.string.pref_title_restore_settings);
            root.addPreference(pref0);
            final Preference restorePref = new Preference(this);
            restorePref.setTitle(R.string.restore_default_values_title);
            restorePref.setKey(keyRoot + "_restore_default_values");
            restorePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    String prefKey = preference.getKey();
                    // strip the "_restore_default_values" suffix to get the page key
                    final String keyRoot = prefKey.substring(0, prefKey.length() - "_restore_default_values".length());
                    final AlertDialog.Builder restore = new AlertDialog.Builder(Preferences.this);
                    restore.setTitle(R.string.pref_title_restore_settings)
                       .setMessage(getResources().getString(R.string.restore_default_values_title) + "?")
                       .setCancelable(false)
                       .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int id) {
                               ViewStyle style = myApplication.defaultTheme.viewStyles.get(keyRoot);
                               NullSafePreferences prefs = new NullSafePreferences(Preferences.this);
                               style.revert(prefs);
                               style.save(prefs);
                               PreferenceScreen keyRootScreen = (PreferenceScreen)getPreferenceScreen().findPreference(keyRoot);
                               keyRootScreen.removeAll();
                               buildPagePreferences(keyRootScreen, keyRoot);
                               MainActivity.needsMenuRefresh = true;
                               ((ToastMaker) ToastMaker.makeText(Preferences.this, R.string.restore_completed, Toast.LENGTH_SHORT)).toast.show();
                               dialog.cancel();
                           }
                       }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                           }
                       });
                    AlertDialog alert = restore.create();
                    alert.show();
                    myApplication.currentTheme.applyToDialog(alert, true);
                    return true;
                }
            });
            root.addPreference(restorePref);
            updateBackgroundPreferences2(keyRoot);
        }
    }
}
