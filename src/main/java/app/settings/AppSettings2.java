package app.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import app.model.BackgroundSettingKeys;
import app.model.BackgroundSettings;
import app.model.ColorEntry;
import app.model.IconDrawables;
import app.model.ItemViewHolder;
import app.model.NullSafeEditor;
import app.model.NullSafePreferences;
import app.model.ViewStyle;

/**
 * The settings of the current skin as the screens and the icon/background models read them: colours,
 * icons, backgrounds and text styles, plus the static switches and colour swatches shared by all themes.
 * {@link ThemeManager} loads the values from the theme and the preferences and does the styling work.
 */
public abstract class AppSettings2 {

    public static final String COLOR_PREFIX = "clr_theme_color_";

    /** Colour keys of the theme in the order of the colour list, with the base colour each one takes from the theme. */
    public static final String[][] COLOR_KEYS = {
            {"activity_backgroud", "BG"},
            {"activity_text", "TX"},
            {"activity_title", "ACC"},
            {"activity_comment", "TX2"},
            {"activity_divider", "DIV"},
            {"activity_icons", "TX2"},
            {"activity_icons_disabled", "DIS"},
            {"activity_navbar", "DARK"},
            {"headerfooter_background", "PRI"},
            {"headerfooter_background_startcolor", "PRI"},
            {"headerfooter_background_leftline", "DARK"},
            {"headerfooter_background_rightline", "DARK"},
            {"headerfooter_background_topline", "DARK"},
            {"headerfooter_header", "ONP"},
            {"headerfooter_subheader", "ONP"},
            {"headerfooter_text", "ONP"},
            {"headerfooter_icons", "ONP"},
            {"headerfooter_pressed", "ACC"},
            {"bottommenu_background", "PRI"},
            {"bottommenu_background_startcolor", "PRI"},
            {"bottommenu_background_leftline", "DARK"},
            {"bottommenu_background_rightline", "DARK"},
            {"bottommenu_background_topline", "DARK"},
            {"bottommenu_icons", "ONP"},
            {"bottommenu_text", "ONP"},
            {"dialog_background", "BG"},
            {"dialog_text", "TX"},
            {"dialog_title", "ACC"},
            {"dialog_divider", "DIV"},
            {"dialog_icons", "TX2"},
            {"dialog_list_divider", "DIV"},
            {"dialog_list_pressed", "PRS"},
            {"dialog_primary", "TX"},
            {"dialog_secondary", "TX2"},
            {"dialog_stroke", "DIV"},
            {"dialog_buttons_background_startcolor", "BG"},
            {"dialog_buttons_background_endcolor", "BG"},
            {"dialog_buttons_frame_lines", "DIV"},
            {"dialog_buttons_pressed", "PRS"},
            {"dialog_buttons_selected", "ACC"},
            {"listview_backgroud_color", "BG"},
            {"listview_list_divider", "DIV"},
            {"listview_buttons_divider", "DIV"},
            {"listview_icons", "TX2"},
            {"listview_item_dualsim_color", "ACC"},
            {"listview_item_line1_color", "TX"},
            {"listview_item_line2_color", "TX2"},
            {"listview_item_line3_color", "TX2"},
            {"listview_item_small_color", "TX2"},
            {"listview_item_pressed", "PRS"},
            {"listview_section_background_startcolor", "BG"},
            {"listview_section_background_endcolor", "BG"},
            {"listview_section_title", "ACC"},
            {"numpad_buttons_background_startcolor", "BG"},
            {"numpad_buttons_background_endcolor", "BG"},
            {"numpad_buttons_frame_lines", "DIV"},
            {"numpad_buttons_pressed", "PRS"},
            {"numpad_buttons_selected", "ACC"},
            {"numpad_digit_symbol", "TX"},
            {"numpad_icons", "TX2"},
            {"numpad_phone_number", "TX"},
            {"numpad_primary_text", "TX"},
            {"numpad_secondary_text", "TX2"},
            {"incallui_backgroud", "BG"},
            {"incallui_header_background", "PRI"},
            {"incallui_header", "ONP"},
            {"incallui_subheader", "ONP"},
            {"incallui_title", "ACC"},
            {"incallui_text", "TX"},
            {"incallui_icons", "TX2"},
            {"incallui_navbar", "DARK"},
            {"incallui_numpad_background", "BG"},
            {"incallui_numpad_icons", "TX2"},
            {"incallui_numpad_number", "TX"},
            {"incallui_numpad_digits", "TX"},
            {"incallui_numpad_text", "TX"},
    };

    /** Preference prefixes of the backgrounds, text styles and icons that may own a picture file. */
    public static final String[] BACKGROUND_PREFIXES = {
            "cbs_application_incallui", "cbs_application_main_contacts", "cbs_application_main_favorites", "cbs_application_main_history",
            "cbs_application_main_screen", "cbs_application_other_screens", "cbs_bottommenu_buttons_normal", "cbs_bottommenu_buttons_pressed",
            "cbs_bottommenu_buttons_selected", "cbs_bottommenu_main_contacts", "cbs_bottommenu_main_favorites", "cbs_bottommenu_main_history",
            "cbs_bottommenu_main_screen", "cbs_dialog_buttons_normal", "cbs_dialog_buttons_pressed", "cbs_dialog_buttons_selected",
            "cbs_dialog_items_normal", "cbs_dialog_items_pressed", "cbs_dialog_normal", "cbs_headerfooter_buttons_normal",
            "cbs_headerfooter_buttons_pressed", "cbs_headerfooter_buttons_selected", "cbs_headerfooter_frame_main", "cbs_headerfooter_frame_other",
            "cbs_headerfooter_headingslike_normal", "cbs_headerfooter_headingslike_pressed", "cbs_headerfooter_iconsbuttons_normal",
            "cbs_headerfooter_iconsbuttons_pressed", "cbs_headerfooter_main_contacts", "cbs_headerfooter_main_favorites",
            "cbs_headerfooter_main_history", "cbs_headerfooter_main_screen", "cbs_headerfooter_other_screens", "cbs_listview_iconsbuttons_normal",
            "cbs_listview_iconsbuttons_pressed", "cbs_listview_main_contacts", "cbs_listview_main_favorites", "cbs_listview_main_history",
            "cbs_listview_main_screen", "cbs_listview_normal", "cbs_listview_other_screens", "cbs_listview_pressed", "cbs_listview_section_normal",
            "cbs_numpad_addbuttons_normal", "cbs_numpad_addbuttons_pressed", "cbs_numpad_buttons_normal", "cbs_numpad_buttons_pressed",
            "cbs_numpad_buttons_selected", "cbs_numpad_dialednumber_normal", "cbs_numpad_dialednumber_pressed", "cbs_numpad_dialednumber_selected",
            "cbs_numpad_kbdslider_collapsed", "cbs_numpad_kbdslider_expanded", "cbs_numpad_main_contacts", "cbs_numpad_main_favorites",
            "cbs_numpad_main_history", "cbs_numpad_main_screen"
    };
    public static final String[] STYLE_PREFIXES = {
            "font_contacted_typeface", "font_count_style_land", "font_count_style_port", "font_counter_style_land", "font_counter_style_port",
            "font_default_sort_text_style", "font_details_header_name", "font_details_section_name", "font_details_smalltext_name",
            "font_details_text_name", "font_dialed_style", "font_favorites_text_style", "font_fullscreen_landscape_style",
            "font_fullscreen_portrait_style", "font_header_primary_style", "font_header_secondary_style", "font_header_style",
            "font_icon_style_land", "font_icon_style_port", "font_icon_tint_land", "font_icon_tint_port", "font_keyb_land_dccontactnumber",
            "font_keyb_land_dcdisplayname", "font_keyb_land_numbers", "font_keyb_land_primary", "font_keyb_land_secondary",
            "font_keyb_port_dccontactnumber", "font_keyb_port_dcdisplayname", "font_keyb_port_numbers", "font_keyb_port_primary",
            "font_keyb_port_secondary", "font_keypad_dark_style", "font_keypad_light_style", "font_label_text_style", "font_land_audio_button_first",
            "font_land_audio_button_fourth", "font_land_audio_button_second", "font_land_audio_button_third", "font_land_video_button_first",
            "font_land_video_button_fourth", "font_land_video_button_second", "font_land_video_button_third", "font_land_video_request_button_first",
            "font_land_video_request_button_second", "font_landscape_style", "font_name_text_style", "font_name_typeface", "font_nickname_typeface",
            "font_note_typeface", "font_number_text_style", "font_org_typeface", "font_phone_number_font", "font_phone_typeface",
            "font_port_audio_button_first", "font_port_audio_button_fourth", "font_port_audio_button_second", "font_port_audio_button_third",
            "font_port_video_button_first", "font_port_video_button_fourth", "font_port_video_button_second", "font_port_video_button_third",
            "font_port_video_request_button_first", "font_port_video_request_button_second", "font_portrait_style", "font_primary_font",
            "font_primary_text_style", "font_secondary_font", "font_secondary_icon_tint_land", "font_secondary_icon_tint_port",
            "font_secondary_text_style", "font_section_name", "font_section_text_style", "font_small_text_font", "font_subtitle_font",
            "font_subtitle_style_land", "font_subtitle_style_port", "font_title_font", "font_title_style_land", "font_title_style_port",
            "font_title_text_style"
    };
    public static final String[] ICON_NAMES = {
            "action_icon", "add_button_icons", "add_contact_icon", "add_group_icon", "add_icon", "address_icon", "address_icon_icon", "allow_keys",
            "alternate_avatar", "anonymous_photo_provider", "answer_externally", "answer_externally_icon", "answered_externally_call_highlight",
            "answered_externally_call_icon", "answered_icon_icon", "answered_state", "audio_handle_icons", "back_icon", "background_icon",
            "badge_drawable_icon", "blocked", "blocked_call_highlight", "blocked_call_icon", "blocked_icon", "blocked_icon_icon", "bottom_icon1",
            "bottom_icon2", "bottom_icon3", "bottom_icon4", "busy_call_icon", "busy_icon_icon", "call_icon", "call_icon_secondary",
            "call_log_mode_icon", "cancelled_call_icon", "cancelled_icon_icon", "check_all_off_icon", "check_all_on_icon", "check_box_off_icon",
            "check_box_on_icon", "check_mark_checked_icon", "check_mark_unchecked_icon", "checked_icon", "clear_icon", "close_icon",
            "collapsed_icon", "consolidated_call_icon", "contact_avatar", "contact_details_mode_icon", "contact_list_picture",
            "contact_photo_placeholder", "contact_photo_provider", "contacts_mode_icon", "contacts_nav_icon", "default_account_icon",
            "default_icon_icon", "delete_button_icons", "delete_icon", "delete_icon_primary", "dialing_state", "disable_filter_icon",
            "edit_mode_icon", "email_icon", "empty_icon", "event_icon", "event_icon_icon", "expanded_icon", "favorites_nav_icon", "filtering_icon",
            "filtering_mode_icon", "fts_icon", "fts_indicator_icon", "goto_section_icon", "grouping_icon", "grouping_mode_icon", "groups_icon",
            "groups_nav_icon", "header_background_icon", "header_icon1", "header_icon2", "help_icon", "hide_keyboard_icon", "history_nav_icon",
            "home_as_up_icon", "home_icon_icon", "icon_blocked_icon", "icon_call_icon", "icon_provider", "icon_set", "icons", "im_icon",
            "incall_empty_contact_picture", "incall_unknown_number_picture", "incoming_call_highlight", "incoming_call_icon",
            "incoming_completed_icon", "incoming_ended", "keypad_nav_icon", "less_icon", "load_photo_icon", "minus_icon", "missed",
            "missed_call_highlight", "missed_call_icon", "missed_icon", "more_icon", "multi_select_icon", "name_icon",
            "no_contact_photo_placeholder", "not_answered_call_icon", "note_icon", "ok_icon", "options_menu_icon", "organization_icon",
            "outgoing_busy", "outgoing_busy_call_highlight", "outgoing_busy_icon", "outgoing_call_highlight", "outgoing_call_icon",
            "outgoing_cancelled", "outgoing_cancelled_call_highlight", "outgoing_cancelled_icon", "outgoing_completed_icon", "outgoing_ended",
            "outgoing_missed", "outgoing_missed_call_highlight", "outgoing_not_answered_icon", "outgoing_rejected",
            "outgoing_rejected_call_highlight", "outgoing_rejected_call_icon", "outgoing_rejected_icon", "plus_icon", "radio_off_icon",
            "radio_on_icon", "rejected", "rejected_call_highlight", "rejected_call_icon", "rejected_icon", "ringing_state", "ringtone_icon",
            "rule_disable_icon", "rule_enable_icon", "sb_icon", "sb_indicator_icon", "search_icon", "select_contact_icon", "select_number_icon",
            "show_deleted_off_icon", "show_deleted_on_icon", "show_empty_off_icon", "show_empty_on_icon", "show_invisible_off_icon",
            "show_invisible_on_icon", "show_keyboard_icon", "sim1_icon", "sim2_icon", "sim_icon_drawables", "single_select_icon", "sms_icon",
            "starred_icon", "touch_icons", "unchecked_icon", "undelete_icon", "unknown_avatar", "unknown_number_list_picture",
            "unknown_photo_placeholder", "unstarred_icon", "up_arrow_icon", "upcoming_event_icon", "video_handle_icons",
            "video_request_handle_icons", "visibility_icon", "visibility_mode_icon", "vm_indicator_icon", "voice_search_icon", "voicemail",
            "voicemail_call_highlight", "voicemail_call_icon", "voicemail_icon", "vs_indicator_icon", "website_icon", "zone_area_code_icon",
            "zone_exception_icon", "zone_geo_icon"
    };

    /** An icon of the theme: a resource (or a picture file of the same name) tinted with the theme colour. */
    public static class ThemeIcon extends IconDrawables {
        public int color;
        private Drawable.ConstantState tinted;

        public ThemeIcon(AppSettings2 settings, int resourceId, String name, int color) {
            super(settings, 0, ru.lanlaren.acontactnextdonateedition.R.string.custom_icon, resourceId, name, new boolean[]{true, true, true, true});
            this.color = color;
        }

        public Drawable getDrawable() {
            Drawable drawable = fromFile ? getMainIcon() : null;
            if (drawable != null) return drawable;
            if (tinted == null) tinted = createTintedIcon(resourceId, color).getConstantState();
            return tinted.newDrawable().mutate();
        }

        public Drawable createDrawable() { return getDrawable(); }
        public Drawable toDrawable() { return getDrawable(); }
        public Drawable coloredDrawable() { return getDrawable(); }
        public Drawable getIconDrawable() { return getDrawable(); }
        public Drawable getHeaderDrawable() { return getDrawable(); }
        public Drawable getButtonDrawable() { return getDrawable(); }
        public Drawable getPreviewIcon() { return getDrawable(); }
        public Drawable getListIcon() { return getDrawable(); }
        public Drawable getIndicatorDrawable() { return getDrawable(); }
        public Drawable getUpDrawable() { return getDrawable(); }
        public Drawable getIdleIcon() { return getDrawable(); }
        public Drawable getEmptyIcon() { return getDrawable(); }
        public Drawable getIcon() { return getDrawable(); }
        public Drawable getStateIcon() { return getDrawable(); }
        public Drawable getFormattingRuleIcon() { return getDrawable(); }

        public Drawable transparentDrawable() {
            Drawable drawable = getDrawable();
            drawable.setAlpha(128);
            return drawable;
        }
    }

    /** A button of the screens: its label and its icon. */
    public static class ButtonSpec {
        public int labelRes;
        public int iconRes;

        public ButtonSpec(int labelRes, int iconRes) {
            this.labelRes = labelRes;
            this.iconRes = iconRes;
        }
    }

    /** The colour entries of the theme, by position or by preference key. */
    public static class ColorTable extends ArrayList<ColorEntry> {
        public ColorEntry get(String id) {
            for (ColorEntry entry : this) {
                if (entry.ID.equals(id)) return entry;
            }
            return null;
        }
    }

    /** The background of the screens, which also keeps every background of the theme by preference prefix. */
    public static class BackgroundRegistry extends BackgroundSettings {
        public HashMap<String, BackgroundSettings> items = new HashMap<String, BackgroundSettings>();
        public HashMap<String, BackgroundSettings> map = items;

        public BackgroundRegistry(String prefix, int color) {
            super(prefix, color);
        }

        public Collection<BackgroundSettings> getAll() { return items.values(); }
        public Collection<BackgroundSettings> all() { return items.values(); }
        public Collection<BackgroundSettings> items() { return items.values(); }
        public Collection<BackgroundSettings> getItems() { return items.values(); }
        public BackgroundSettings getBackground(String prefix) { return items.get(prefix); }
        public Drawable getBackground(View view) { return getViewBackgroundDrawable(view); }
        public Drawable computeBackground(View view) { return getViewBackgroundDrawable(view); }
        public Drawable getBackgroundFor(View view) { return getViewBackgroundDrawable(view); }
        public Drawable getBackgroundDrawable(View view) { return getViewBackgroundDrawable(view); }
    }

    public static class KeyedMap<V> extends HashMap<String, V> {
        public boolean contains(String key) { return containsKey(key); }
    }

    public static class SettingsHolder {
        public HashMap<String, BackgroundSettings> backgrounds;
    }

    public static class SearchSettings {
        public boolean enabled;
    }

    /** The text style of a header, which also gives the colour of the header's icons. */
    public static class HeaderStyle extends ViewStyle {
        public int iconColor;

        public int getIconColor() {
            return change_forecolor ? forecolor : iconColor;
        }
    }

    public static class StyleHolder {
        public ViewStyle style;
    }

    public static Drawable[] badgeBackgrounds, callButtonBackgrounds, colorDrawables, simBackgrounds, simBadgeDrawables, simColorDrawables;
    public static String backgroundsDir, iconsFolder, imagesPath;
    public static boolean accountColor100Enabled, accountColor101Enabled, accountColor102Enabled, accountColor103Enabled, accountColor1Enabled,
            accountColor2Enabled, accountColor3Enabled, accountColor4Enabled, accountColor5Enabled, accountColor6Enabled, accountColor7Enabled,
            gradientListDivider, menuButtonOnScreen, optionsMenuAllowed, roundedCornersEnabled, roundedFormsEdge, showRoundedEdge,
            showTopLeftNavigator, useGradientDivider;
    public static int listDividerHeight;
    public BackgroundSettings background, headerBackground, listBackground, mainBackground;
    public Drawable emptySlotIcon, hiddenSlotIcon, sectionDividerDrawable;
    public HashMap<String, IconDrawables> iconDrawables;
    public ThemeIcon addButtonIcons, addContactIcon, addressIcon, answeredExternallyCallIcon, backIcon, blockedCallIcon, busyCallIcon, callIcon,
            callLogModeIcon, cancelledCallIcon, contactDetailsModeIcon, contactPhotoPlaceholder, deleteButtonIcons, deleteIcon, emailIcon, emptyIcon,
            eventIcon, groupsIcon, imIcon, incomingCallIcon, missedCallIcon, notAnsweredCallIcon, noteIcon, optionsMenuIcon, organizationIcon,
            outgoingCallIcon, outgoingRejectedCallIcon, rejectedCallIcon, smsIcon, starredIcon, unknownPhotoPlaceholder, unstarredIcon,
            upcomingEventIcon, voicemailCallIcon, websiteIcon;
    public ViewStyle headerPrimaryStyle, headerSecondaryStyle, primaryFont, secondaryFont, secondaryTextStyle, sectionHeaderFont, titleTextStyle;
    public boolean coloredStatusBar, customNavigationBar, edgeToEdge, hideNavigationBarInset, ignoreBottomInset, ignoreTopInset, systemBarOption;
    public boolean[] bound, colorizeIcons, iconTypeEnabled, tintCustomIcons;
    public float density;
    public int actionIconColor, activeIconColor, backgroundColor, badgeIconColor, buttonTextColor, callIconColor, callTypeTextColor, commentColor,
            customTextColor, defaultTextColor, dialogBackgroundColor, dialogIconsColor, dialogTextColor, dividerColor, dualSimTextColor,
            fastScrollerBackgroundColor, fastScrollerForegroundColor, fastScrollerHighlightColor, fastScrollerTextColor, focusedIconColor,
            headerNameColor, headerSubtitleColor, iconColor, inactiveIconColor, labelColor, largeIconSize, mainIconColor, muteIconColor,
            overlayIconColor, pressedIconColor, primaryTextColor, secondaryTextColor, sectionDividerColor, sectionHeaderColor, sectionHeaderTextSize,
            selectedIconColor, setting, statusBarColor, statusIconColor, textColor, themeColor, thumbIconColor, tintColor, titleTextColor,
            trailIconSize;

    public static String[] getThemeNames() {
        String[] names = new String[BACKGROUND_PREFIXES.length + STYLE_PREFIXES.length + ICON_NAMES.length];
        System.arraycopy(BACKGROUND_PREFIXES, 0, names, 0, BACKGROUND_PREFIXES.length);
        System.arraycopy(STYLE_PREFIXES, 0, names, BACKGROUND_PREFIXES.length, STYLE_PREFIXES.length);
        System.arraycopy(ICON_NAMES, 0, names, BACKGROUND_PREFIXES.length + STYLE_PREFIXES.length, ICON_NAMES.length);
        return names;
    }

    /** Copies a colour setting to another key (when it was set). */
    public static void copyColor(NullSafePreferences preferences, NullSafeEditor editor, String fromKey, String toKey) {
        if (preferences.contains(fromKey)) {
            editor.putInt(toKey, preferences.getInt(fromKey, 0));
        }
    }

    /** Copies every setting of one background (all its keys) to another background. */
    public static void copyButtonSetting(NullSafePreferences preferences, String fromPrefix, String toPrefix) {
        Map<String, ?> all = preferences.getAll();
        NullSafeEditor editor = preferences.edit();
        for (String suffix : BackgroundSettingKeys.suffixes) {
            Object value = all.get(fromPrefix + suffix);
            String key = toPrefix + suffix;
            if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
            else if (value instanceof Integer) editor.putInt(key, (Integer) value);
            else if (value instanceof String) editor.putString(key, (String) value);
            else if (value == null) editor.remove(key);
        }
        editor.commit();
    }

    /** Drops the icon-button layout settings so that the screens use the default layout again. */
    public static void applyDefaultLayout(NullSafePreferences preferences) {
        NullSafeEditor editor = preferences.edit();
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith("cba_")) editor.remove(key);
        }
        editor.commit();
    }

    public abstract boolean isCustomColors();
    public abstract Drawable scaleDrawable(Drawable drawable, boolean square, int dpSize, float dpPadding);
    public abstract Drawable getButtonBackground();
    public abstract Drawable getButtonSelector();
    public abstract Drawable getHeaderSelector();
    public abstract Drawable getItemBackground();
    public abstract Drawable getListItemBackground();
    public abstract Drawable getBackgroundDrawable();
    public abstract Drawable getHeaderTextBackground();
    public abstract Drawable getTopMenuBackground(View view);
    public abstract Drawable getRadioButtonDrawable();
    public abstract Drawable getTranslateIcon();
    public abstract Drawable getPlaceholderDrawable(Drawable placeholder, int size);
    public abstract Drawable getButtonDrawable(int anchor, Context context, int size, int iconId, boolean large, int layoutDirection, int slot, boolean mirrored, Object info);
    public abstract int getButtonTextRes(int anchor, Context context, int size, int iconId, boolean large, int layoutDirection, int slot, boolean mirrored, Object info);
    public abstract void applyTextStyle(TextView view, ViewStyle style, int color);
    public abstract void applyTextStyle(TextView view, ViewStyle style, int color, boolean singleLine, boolean ellipsize);
    public abstract void applyTextStyle(TextView view, ViewStyle style, int color, boolean singleLine, boolean ellipsize, boolean bold, boolean italic, Typeface typeface, boolean applyColor);
    public abstract void styleHeaderText(TextView view, ViewStyle style, int color, int size, boolean singleLine, boolean ellipsize);
    public abstract void styleText(TextView view, ViewStyle style, int color);
    public abstract Drawable applySelector(View view, Drawable selector, boolean keepPadding);
    public abstract Drawable applyBackground(View view, Drawable background);
    public abstract Drawable applyBackground(View videoView, View mainView, BackgroundSettings settings, Object listener);
    public abstract Drawable applyViewBackground(View view, Drawable background);
    public abstract Drawable setViewBackground(View view, Drawable background);
    public abstract void setupBackgroundVideo(View videoView, View mainView, BackgroundSettings settings, Object listener);
    public abstract void styleDialog(Dialog dialog);
    public abstract void styleDialog(Dialog dialog, boolean buttons);
    public abstract void styleTransparentDialog(AlertDialog dialog);
    public abstract void updateInsets(Activity activity);
    public abstract void applyListInsets(Activity activity, ListView list);
    public abstract void applyListInsets(Activity activity, ListView first, ListView second);
    public abstract ItemViewHolder createHeader(Object host, View.OnClickListener listener, int titleRes, boolean darkIcons, boolean showSubtitle,
                                       ViewStyle titleStyle, Object background, Object lifecycleListener);
    public abstract ItemViewHolder createHeader(Activity activity, View.OnClickListener listener, int titleRes, boolean darkIcons, Object lifecycleListener);
    public abstract ItemViewHolder showOptionsDialog(Object parent, Object host, Object header, View.OnClickListener listener, int titleRes, boolean darkIcons, boolean showSubtitle, int background, int textColor, Object lifecycleListener);
}
