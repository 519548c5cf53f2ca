package app.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ms.square.android.expandabletextview.ExpandableTextView;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import app.model.BackgroundSettings;
import app.model.ColorEntry;
import app.model.IconDrawables;
import app.model.ItemViewHolder;
import app.model.NullSafeEditor;
import app.model.NullSafePreferences;
import app.model.ThemeItem;
import app.model.ViewStyle;
import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

/**
 * The theme (skin) engine. Built from the app's theme (its colour attributes) or from a standard theme
 * of {@code R.xml.standard_themes}; the user's own colours ({@code clr_theme_color_*}), backgrounds
 * ({@code cbs_*}) and text styles ({@code font_*}) in the preferences override the theme's values.
 * The screens read the resulting colours, icons and backgrounds and let it style their views and dialogs.
 */
public class ThemeManager extends AppSettings2 {

    private static final int[] SWATCHES = {R.color.theme_red_color_500, R.color.theme_blue_color_500, R.color.theme_green_color_500,
            R.color.theme_orange_color_500, R.color.theme_purple_color_500, R.color.theme_teal_color_500, R.color.theme_pink_color_500,
            R.color.theme_indigo_color_500, R.color.theme_amber_color_500, R.color.theme_cyan_color_500, R.color.theme_brown_color_500,
            R.color.theme_lime_color_500, R.color.theme_deeporange_color_500, R.color.theme_deeppurple_color_500, R.color.theme_lightblue_color_500,
            R.color.theme_lightgreen_color_500, R.color.theme_yellow_color_500, R.color.theme_bluegrey_color_500, R.color.theme_grey_color_500,
            R.color.theme_black_color_500};

    // ids of the layers of the button faces, which the screens look up to recolour them
    static final int[] BUTTON_NORMAL = {R.id.button_normal_background, R.id.button_normal_frame};
    static final int[] BUTTON_PRESSED = {R.id.button_pressed_background, R.id.button_pressed_frame};
    static final int[] BUTTON_SELECTED = {R.id.button_selected_background};
    static final int[] DARK_NORMAL = {R.id.button_dark_normal_background, R.id.button_dark_normal_leftline,
            R.id.button_dark_normal_rightline, R.id.button_dark_normal_topline};
    static final int[] DARK_PRESSED = {R.id.button_dark_pressed_background, R.id.button_dark_pressed_leftline,
            R.id.button_dark_pressed_rightline, R.id.button_dark_pressed_topline};
    static final int[] DARK_SELECTED = {R.id.button_dark_selected_background, R.id.button_dark_selected_leftline,
            R.id.button_dark_selected_rightline, R.id.button_dark_selected_topline};
    static final int[] MENU_NORMAL = {R.id.menu_normal_background};
    static final int[] MENU_PRESSED = {R.id.menu_pressed_background};
    static final int[] LIST_ITEM = {R.id.listview_item_background_normal_background};
    static final int[] DIALOG = {R.id.container_dropshadow_background};
    static final int[] DIALOG_TITLE = {R.id.dialog_title_background};

    // fonts of the dial pad keys, kept per keyboard style
    static final String[] KEYPAD_FONTS = {"font_keyb_port_numbers", "font_keyb_port_alphabet1", "font_keyb_port_alphabet2",
            "font_keyb_land_numbers", "font_keyb_land_alphabet1", "font_keyb_land_alphabet2", "font_keyb_port_action_icons_10",
            "font_keyb_port_action_icons_29", "font_keyb_land_action_icons_10", "font_keyb_land_action_icons_29"};

    public Context context;
    public NullSafePreferences prefs;
    public int[] baseColors;
    private boolean withIcons, withBackgrounds;

    public BackgroundRegistry backgroundSettings, backgrounds;
    public BackgroundSettings actionBarBackground, backgroundConfig, bottomButtonsNormalBg, bottomButtonsPressedBg, bottomButtonsSelectedBg,
            bottomMenuBackground, bottomMenuBgFallback, bottomMenuBgTab0, bottomMenuBgTab1, bottomMenuBgTab2, bottomMenuMainContactsBg,
            bottomMenuMainScreenBg, buttonNormalSettings, buttonPressedSettings, buttonSelectedSettings, buttonStyle, checkedBackground,
            dialedNormalBg, dialedPressedBg, dialedSelectedBg, dialogBackgroundSettings, dialogFrame, headerButtonsNormalBg, headerButtonsPressedBg,
            headerButtonsSelectedBg, headerFrameBg, headerIconsNormalBg, headerIconsPressedBg, headerMainContactsBg, headerMainFavoritesBg,
            headerMainHistoryBg, headerMainScreenBg, headingsNormalBg, headingsPressedBg, keyboardBackgroundHidden, keyboardBackgroundShown,
            keyboardPanelBackground, keyboardSliderCollapsedBg, keyboardSliderExpandedBg, leftSegmentBackground, listBackgroundSettings,
            listBgFallback, listBgTab0, listBgTab1, listBgTab2, listContactsBg, listFavoritesBg, listHistoryBg, listIconsNormalBg,
            listIconsPressedBg, listItemNormalSettings, listItemPressedSettings, listMainScreenBg, listNormalBg, listPressedBg, listSectionBg,
            mainBgFallback, mainBgTab0, mainBgTab1, mainBgTab2, mainContactsBg, mainFavoritesBg, mainHistoryBg, mainScreenBackground, mainScreenBg,
            middleSegmentBackground, normalBackground, numPadBgFallback, numPadBgTab0, numPadBgTab1, numPadBgTab2, numpadAddNormalBg,
            numpadAddPressedBg, numpadButtonsNormalBg, numpadButtonsPressedBg, numpadButtonsSelectedBg, numpadMainContactsBg, numpadMainFavoritesBg,
            numpadMainHistoryBg, numpadMainScreenBg, pressedBackground, rightSegmentBackground, selectedBackground, themeBackgroundB,
            themeBackgroundC, themeBackgroundD, themeBackgroundE, topMenuBackground, topMenuBgFallback, topMenuBgTab0, topMenuBgTab1, topMenuBgTab2,
            topMenuFrameBg, uncheckedBackground, unselectedBackground;
    public ButtonSpec addContactButton, callLogButton, copyButton, deleteButton, dialButton, favoritesButton, groupButton, hiddenContactsButton,
            holdButton, mergeButton, muteButton, plusButton, recordButton, sendButton, shareButton, smsButton, spaceButton, speakerButton,
            transferButton, voicemailButton;
    public ColorTable colorEntries;
    public Drawable backgroundDrawable, buttonBackground, buttonStateDrawable, callTypeIcon, categoryTitleBackground, checkBoxSelector,
            checkMarkSelector, checkboxDrawable, clearSearchIcon, commonIcon, defaultBackgroundDrawable, defaultKeyboardPanelBackground,
            dialogBackground, directCallIcon, disabledPurchaseIcon, dividerDrawable, dragHandleDrawable, dualSimSupportIcon, firstLastNameIcon,
            keyboardUpDownBackground, listDividerDrawable, normalCopy, numpadDisplayDrawable, numpadDisplayPressed, photoIcon, placeholderIcon,
            purchaseIcon, radioDrawable, settingsIcon, settingsInfoDrawable, simIcon, slotIcon0, slotIcon1, slotIcon10, slotIcon2, slotIcon3,
            slotIcon4, slotIcon5, slotIcon6, slotIcon7, slotIcon8, slotIcon9, switchesAndControlsIcon, syncBackground, thumbnailStub, thumbnailStyle,
            titleIcon, typefaceCustomIcon, typefaceDefaultIcon, typefaceMonospaceIcon, typefaceSansIcon, typefaceSerifIcon;
    public HashMap<String, IconDrawables> customIcons, iconDrawableMap, iconsByKey, pictureIcons;
    public HashMap<String, ViewStyle> fontStyles, styles, viewStyles;
    public HeaderStyle headerStyle;
    public InsetDrawable hintFrameBackground, overlayBackground;
    public KeyedMap<BackgroundSettings> backgroundSettingsCache, styleCache;
    public LayerDrawable bottomDefault1, bottomDefault2, bottomDefault3, buttonNormalLayers, buttonPressedLayers, buttonSelectedLayers,
            dialedDefault1, dialedDefault2, dialedDefault3, dialogLayers, dialogTitleLayers, headerButtonsDefault1, headerButtonsDefault2,
            headerButtonsDefault3, headerIconsDefault, headerLayers, headingsDefault, listDefault1, listDefault2, listItemNormalLayers,
            listItemPressedLayers, normalButtons, normalLayers, numpadAddDefault1, numpadAddDefault2, numpadButtonsDefault1, numpadButtonsDefault2,
            numpadButtonsDefault3, pressedButtons, pressedLayers, selectedButtons, selectedLayers, spinnerBackground;
    public SearchSettings searchSettings;
    public SettingsHolder settings;
    public StateListDrawable checkMarkDrawable, checkStateDrawable;
    public String[] excludedKeys;
    public StyleHolder styleHolder;
    public ThemeIcon actionIcon, addGroupIcon, addIcon, addressIconIcon, allowKeys, alternateAvatar, anonymousPhotoProvider, answerExternally,
            answerExternallyIcon, answeredExternallyCallHighlight, answeredIconIcon, answeredState, audioHandleIcons, backgroundIcon,
            badgeDrawableIcon, blocked, blockedCallHighlight, blockedIcon, blockedIconIcon, bottomIcon1, bottomIcon2, bottomIcon3, bottomIcon4,
            busyIconIcon, callIconSecondary, cancelledIconIcon, checkAllOffIcon, checkAllOnIcon, checkBoxOffIcon, checkBoxOnIcon,
            checkMarkCheckedIcon, checkMarkUncheckedIcon, checkedIcon, clearIcon, closeIcon, collapsedIcon, consolidatedCallIcon, contactAvatar,
            contactListPicture, contactPhotoProvider, contactsModeIcon, contactsNavIcon, defaultAccountIcon, defaultIconIcon, deleteIconPrimary,
            dialingState, disableFilterIcon, editModeIcon, eventIconIcon, expandedIcon, favoritesNavIcon, filteringIcon, filteringModeIcon, ftsIcon,
            ftsIndicatorIcon, gotoSectionIcon, groupingIcon, groupingModeIcon, groupsNavIcon, headerBackgroundIcon, headerIcon1, headerIcon2,
            helpIcon, hideKeyboardIcon, historyNavIcon, homeAsUpIcon, homeIconIcon, iconBlockedIcon, iconCallIcon, iconProvider, iconSet, icons,
            incallEmptyContactPicture, incallUnknownNumberPicture, incomingCallHighlight, incomingCompletedIcon, incomingEnded, keypadNavIcon,
            lessIcon, loadPhotoIcon, minusIcon, missed, missedCallHighlight, missedIcon, moreIcon, multiSelectIcon, nameIcon,
            noContactPhotoPlaceholder, okIcon, outgoingBusy, outgoingBusyCallHighlight, outgoingBusyIcon, outgoingCallHighlight, outgoingCancelled,
            outgoingCancelledCallHighlight, outgoingCancelledIcon, outgoingCompletedIcon, outgoingEnded, outgoingMissed, outgoingMissedCallHighlight,
            outgoingNotAnsweredIcon, outgoingRejected, outgoingRejectedCallHighlight, outgoingRejectedIcon, plusIcon, radioOffIcon, radioOnIcon,
            rejected, rejectedCallHighlight, rejectedIcon, ringingState, ringtoneIcon, ruleDisableIcon, ruleEnableIcon, sbIcon, sbIndicatorIcon,
            searchIcon, selectContactIcon, selectNumberIcon, showDeletedOffIcon, showDeletedOnIcon, showEmptyOffIcon, showEmptyOnIcon,
            showInvisibleOffIcon, showInvisibleOnIcon, showKeyboardIcon, sim1Icon, sim2Icon, simIconDrawables, singleSelectIcon, touchIcons,
            uncheckedIcon, undeleteIcon, unknownAvatar, unknownNumberListPicture, upArrowIcon, videoHandleIcons, videoRequestHandleIcons,
            visibilityIcon, visibilityModeIcon, vmIndicatorIcon, voiceSearchIcon, voicemail, voicemailCallHighlight, voicemailIcon, vsIndicatorIcon,
            zoneAreaCodeIcon, zoneExceptionIcon, zoneGeoIcon;
    public ViewStyle bottomSectionTypeface, contactedTypeface, countStyleLand, countStylePort, counterStyleLand, counterStylePort, dataFont,
            defaultSortTextStyle, detailFont, dialedStyle, favoritesTextStyle, fullscreenLandscapeStyle, fullscreenPortraitStyle, headerFont,
            iconStyleLand, iconStylePort, iconTintLand, iconTintPort, infoFont, keypadDarkStyle, keypadLightStyle, labelFont, labelTextStyle,
            landAudioButtonFirst, landAudioButtonFourth, landAudioButtonSecond, landAudioButtonThird, landVideoButtonFirst, landVideoButtonFourth,
            landVideoButtonSecond, landVideoButtonThird, landVideoRequestButtonFirst, landVideoRequestButtonSecond, landscapePrimaryKeyStyle,
            landscapeSecondaryKeyStyle, landscapeStyle, nameTextStyle, nameTypeface, nicknameTypeface, noteTypeface, numberStyleLand,
            numberStylePort, numberTextStyle, orgTypeface, phoneNumberFont, phoneTypeface, portAudioButtonFirst, portAudioButtonFourth,
            portAudioButtonSecond, portAudioButtonThird, portVideoButtonFirst, portVideoButtonFourth, portVideoButtonSecond, portVideoButtonThird,
            portVideoRequestButtonFirst, portVideoRequestButtonSecond, portraitPrimaryKeyStyle, portraitSecondaryKeyStyle, portraitStyle,
            primaryStyleLand, primaryStylePort, primaryTextStyle, secondaryIconTintLand, secondaryIconTintPort, secondaryStyleLand,
            secondaryStylePort, sectionTextStyle, sectionTypeface, smallTextFont, subtitleFont, subtitleStyleLand, subtitleStylePort, titleFont,
            titleStyleLand, titleStylePort;
    public boolean appendWarning, bottomBarDocked, bottomBarOverlay, bottomBarVisible, bottomHeader, bottomHeaderOverlay, bottomInsetsAware,
            buttonsGradient, colorNavigationBarView, colorizeButtons, contentUnderNavigationBar, extendUnderNavbar, fixedLayout, fullScreen,
            fullScreenMode, fullscreenMode, headerColorEnabled, hideNavbarInset, hideNavigation, hideStatusBar, insetsAware, listRefreshEnabled,
            listSectionNewStyle, monochromeTheme, navbarLayoutEnabled, navigationBarEnabled, navigationBarOverlay, navigationEnabled,
            navigationOverlay, overrideBaseColors, showStatusBarSpacer, statusBarVisible, themeLocked, tintStatusBar, translucentNavigation,
            transparentNavBar, transparentNavEnabled, transparentNavbar, transparentNavigationBar, transparentStatusBar, useGradient, useLongTap,
            wideLayout;
    public float scale;
    public int accentColor, accessibilityEnabled, accountColor1, accountColor100, accountColor101, accountColor102, accountColor103, accountColor2,
            accountColor3, accountColor4, accountColor5, accountColor6, accountColor7, actionBarColor, actionBarTextColor, actionBarTitleColor,
            activeDialog, activityBackgroundColor, alternateNavigationBarViewColor, alternateStatusBarViewColor, backgroundEnd, backgroundStart,
            bottomBgColor, bottomIconsColor, bottomLeftLineColor, bottomMenuBackgroundColor, bottomMenuIconColor, bottomNavigatorTextColor,
            bottomRightLineColor, bottomStartColor, bottomTextColor, bottomTopLineColor, buttonEndColor, buttonFrameColor, buttonPressedColor,
            buttonSelectedColor, buttonStartColor, buttonTopLineColor, buttonsDividerColor, columnOffsets, commentTextColor, contactItemPadding,
            counterTextColor, dataTextColor, defaultColor, defaultFontColor, defaultNameColor, descriptionColor, detailColor, dialPosition,
            dialedColor, dialedFlags, dialogCornerRadius, dialogDividerColor, dialogListDividerColor, dialogListPressedColor,
            dialogPaddingHorizontal, dialogPaddingVertical, dialogPrimaryColor, dialogSecondaryColor, dialogStrokeColor, dialogStrokeWidth,
            dialogTitleColor, digitSymbolColor, disabledColor, disabledIconColor, disabledTint, displayNameColor, dividerCenterColor,
            dividerEdgeColor, dualsimColor, editLineColor, editTextColor, editUnderlineColor, footerTextColor, framePaddingHorizontal,
            framePaddingVertical, headerBackgroundColor, headerBgColor, headerColor, headerDividerColor, headerIconsColor, headerLayersEndColor,
            headerLayersStartColor, headerLeftLineColor, headerPressedColor, headerRightLineColor, headerStartColor, headerTextColor, headerTextSize,
            headerTopLineColor, highlightColor, hintColor, hintFillColor, hintIconColor, hintStrokeColor, idleColor, infoTextColor, itemTextColor,
            keyboardHiddenColor, keyboardShownColor, keypadBackgroundColor, keypadIconColor, keypadNumberColor, keypadPrimaryTextColor,
            keypadSecondaryTextColor, keypadTextColor, labelTextColor, layoutBackgroundColor, leftLineColor, line1Color, line2Color, line3Color,
            lineColor, listBackgroundColor, listDividerColor, listDividerEdgeColor, listIconsColor, listItemBackgroundColor, listItemTextColor,
            listPressedColor, listSectionDividerHeight, listSectionTitleColor, listTextColor, mainBackgroundColor, messageColor, monochromeMode,
            nameColor, navigationBarColor, navigationBarViewColor, nicknameColor, normalEdgeColor, normalFaceColor, normalOuterColor,
            normalSideColor, normalTint, noteSettings, noteTextColor, numberColor, numberTextColor, numpadEndColor, numpadFrameColor,
            numpadIconsColor, numpadPressedColor, numpadSelectedColor, numpadStartColor, orgTitleColor, pathColor, phoneNumberColor,
            phoneNumbersColor, pressedTint, primaryColor, primaryKeyTextSize, priorityTextColor, rightButtonColor, rightButtonDividerColor,
            rightLineColor, rippleColor, searchQueryBackgroundColor, searchQueryTextColor, searchTextColor, secondaryColor, secondaryKeyTextSize,
            sectionBackgroundEndColor, sectionBackgroundStartColor, sectionNameColor, sectionTextColor, sectionTextSize, selectedColor, selectedTint,
            selectionEnd, separatorColor, sliderBackgroundColor, smallColor, smallTextColor, statusBarViewColor, strokeColor, styleIndex,
            subheaderColor, subtitleColor, summaryColor, summaryTextColor, systemBarColor, textColorPrimary, textColorSecondary, themeStyle,
            titleColor, titleDividerColor, topLineColor, topTextColor, unselectedColor;

    /** The theme of the app as its context carries it. */
    public ThemeManager(Context context) {
        this(context, themeColors(context), 0, true, true);
    }

    /** A standard theme read from {@code R.xml.standard_themes}, for the screens that customise it. */
    public ThemeManager(ThemeItem theme, int mode, boolean withIcons, boolean withBackgrounds) {
        this(myApplication.appContext, themeColors(theme), mode, withIcons, withBackgrounds);
        themeStyle = theme.styleType;
    }

    private ThemeManager(Context context, int[] baseColors, int mode, boolean withIcons, boolean withBackgrounds) {
        this.context = context;
        this.baseColors = baseColors;
        this.prefs = new NullSafePreferences(context);
        this.styleIndex = mode;
        this.withIcons = withIcons;
        this.withBackgrounds = withBackgrounds;
        load();
    }

    static int[] themeColors(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorBackground, android.R.attr.textColorPrimary,
                android.R.attr.textColorSecondary, android.R.attr.colorAccent, android.R.attr.colorPrimary, android.R.attr.colorPrimaryDark,
                android.R.attr.colorControlHighlight});
        int background = a.getColor(0, Color.WHITE), text = a.getColor(1, Color.BLACK), text2 = a.getColor(2, Color.DKGRAY);
        int accent = a.getColor(3, Color.BLUE), primary = a.getColor(4, Color.DKGRAY);
        int dark = a.getColor(5, Color.BLACK), pressed = a.getColor(6, Color.LTGRAY);
        a.recycle();
        return new int[]{background, text, text2, accent, primary, isDark(primary) ? Color.WHITE : Color.BLACK,
                (text2 & 0x00FFFFFF) | 0x40000000, pressed, (text2 & 0x00FFFFFF) | 0x80000000, dark};
    }

    static int[] themeColors(ThemeItem theme) {
        return new int[]{theme.applicationBackgroundColor, theme.textColorPrimary, theme.textColorSecondary, theme.listViewItemHighlightColor,
                theme.darkButtonsBackgroundColor, theme.darkButtonsForegroundColor, theme.dividerColor, theme.lightButtonsPressedColor,
                theme.textColorPrimaryDisabled, theme.dividerDarkColor};
    }

    private void load() {
        Resources resources = context.getResources();
        density = scale = resources.getDisplayMetrics().density;
        colorEntries = new ColorTable();
        for (int i = 0; i < COLOR_KEYS.length; i++) {
            ColorEntry entry = new ColorEntry(i, COLOR_PREFIX + COLOR_KEYS[i][0], COLOR_KEYS[i][0].replaceFirst("_", ": "), baseColors[slotOf(COLOR_KEYS[i][1])]);
            entry.color = prefs.getInt(entry.ID, entry.themecolor);
            colorEntries.add(entry);
        }
        readColors();
        readSettings();

        File files = context.getFilesDir();
        iconsFolder = new File(files, "icons").getPath();
        backgroundsDir = new File(files, "backgrounds").getPath();
        imagesPath = new File(files, "images").getPath();

        colorDrawables = new Drawable[SWATCHES.length];
        simColorDrawables = new Drawable[SWATCHES.length];
        simBackgrounds = new Drawable[SWATCHES.length];
        simBadgeDrawables = new Drawable[SWATCHES.length];
        badgeBackgrounds = new Drawable[SWATCHES.length];
        callButtonBackgrounds = new Drawable[SWATCHES.length];
        for (int i = 0; i < SWATCHES.length; i++) {
            int swatch = resources.getColor(SWATCHES[i]);
            colorDrawables[i] = new ColorDrawable(swatch);
            simColorDrawables[i] = new ColorDrawable(swatch);
            simBackgrounds[i] = rounded(swatch, 4);
            simBadgeDrawables[i] = rounded(swatch, 8);
            badgeBackgrounds[i] = rounded(swatch, 10);
            callButtonBackgrounds[i] = rounded(swatch, 24);
        }
        accountColor1 = resources.getColor(SWATCHES[0]);
        accountColor2 = resources.getColor(SWATCHES[1]);
        accountColor3 = resources.getColor(SWATCHES[2]);
        accountColor4 = resources.getColor(SWATCHES[3]);
        accountColor5 = resources.getColor(SWATCHES[4]);
        accountColor6 = resources.getColor(SWATCHES[5]);
        accountColor7 = resources.getColor(SWATCHES[6]);
        accountColor100 = resources.getColor(SWATCHES[7]);
        accountColor101 = resources.getColor(SWATCHES[8]);
        accountColor102 = resources.getColor(SWATCHES[9]);
        accountColor103 = resources.getColor(SWATCHES[10]);
        slotIcon0 = colorDrawables[0]; slotIcon1 = colorDrawables[1]; slotIcon2 = colorDrawables[2]; slotIcon3 = colorDrawables[3];
        slotIcon4 = colorDrawables[4]; slotIcon5 = colorDrawables[5]; slotIcon6 = colorDrawables[6]; slotIcon7 = colorDrawables[7];
        slotIcon8 = colorDrawables[8]; slotIcon9 = colorDrawables[9]; slotIcon10 = colorDrawables[10];

        viewStyles = new HashMap<String, ViewStyle>();
        styles = fontStyles = viewStyles;
        for (String key : KEYPAD_FONTS) style(key, 12);
        bottomSectionTypeface = style("font_section_name", 12);
        contactedTypeface = style("font_contacted_typeface", 16);
        countStyleLand = style("font_count_style_land", 12);
        countStylePort = style("font_count_style_port", 12);
        counterStyleLand = style("font_counter_style_land", 12);
        counterStylePort = style("font_counter_style_port", 12);
        dataFont = style("font_details_text_name", 16);
        defaultSortTextStyle = style("font_default_sort_text_style", 16);
        detailFont = style("font_details_smalltext_name", 12);
        dialedStyle = style("font_dialed_style", 16);
        favoritesTextStyle = style("font_favorites_text_style", 16);
        fullscreenLandscapeStyle = style(buttonRowStyle(), "font_fullscreen_landscape_style", 16);
        fullscreenPortraitStyle = style(buttonRowStyle(), "font_fullscreen_portrait_style", 16);
        headerFont = style("font_details_header_name", 18);
        headerPrimaryStyle = style("font_header_primary_style", 18);
        headerSecondaryStyle = style("font_header_secondary_style", 18);
        headerStyle = style(new HeaderStyle(), "font_header_style", 18);
        headerStyle.iconColor = headerIconsColor;
        iconStyleLand = style("font_icon_style_land", 16);
        iconStylePort = style("font_icon_style_port", 16);
        iconTintLand = style("font_icon_tint_land", 16);
        iconTintPort = style("font_icon_tint_port", 16);
        infoFont = style("font_details_smalltext_name", 12);
        keypadDarkStyle = style("font_keypad_dark_style", 16);
        keypadLightStyle = style("font_keypad_light_style", 16);
        labelFont = style("font_details_smalltext_name", 12);
        labelTextStyle = style("font_label_text_style", 12);
        landAudioButtonFirst = style(answerTarget(2, R.drawable.ic_call_white_48dp, R.string.notification_action_answer), "font_land_audio_button_first", 16);
        landAudioButtonFourth = style(answerTarget(0, R.drawable.ic_call_white_48dp, R.string.notification_action_answer), "font_land_audio_button_fourth", 16);
        landAudioButtonSecond = style(answerTarget(3, R.drawable.ic_textsms_white_48dp, R.string.message), "font_land_audio_button_second", 16);
        landAudioButtonThird = style(answerTarget(1, R.drawable.incall_target_decline, R.string.notification_action_dismiss), "font_land_audio_button_third", 16);
        landVideoButtonFirst = style(answerTarget(2, R.drawable.ic_videocam, R.string.notification_action_answer_video), "font_land_video_button_first", 16);
        landVideoButtonFourth = style(answerTarget(3, R.drawable.ic_textsms_white_48dp, R.string.message), "font_land_video_button_fourth", 16);
        landVideoButtonSecond = style(answerTarget(4, R.drawable.ic_call_white_48dp, R.string.notification_action_answer_voice), "font_land_video_button_second", 16);
        landVideoButtonThird = style(answerTarget(1, R.drawable.incall_target_decline, R.string.notification_action_dismiss), "font_land_video_button_third", 16);
        landVideoRequestButtonFirst = style(answerTarget(2, R.drawable.ic_videocam, R.string.notification_action_accept), "font_land_video_request_button_first", 16);
        landVideoRequestButtonSecond = style(answerTarget(1, R.drawable.incall_target_decline, R.string.notification_action_dismiss), "font_land_video_request_button_second", 16);
        landscapePrimaryKeyStyle = style("font_keyb_land_primary", 16);
        landscapeSecondaryKeyStyle = style("font_keyb_land_secondary", 12);
        landscapeStyle = style(buttonRowStyle(), "font_landscape_style", 16);
        nameTextStyle = style("font_name_text_style", 16);
        nameTypeface = style("font_name_typeface", 16);
        nicknameTypeface = style("font_nickname_typeface", 16);
        noteTypeface = style("font_note_typeface", 16);
        numberStyleLand = style("font_keyb_land_numbers", 28);
        numberStylePort = style("font_keyb_port_numbers", 28);
        numberTextStyle = style("font_number_text_style", 16);
        orgTypeface = style("font_org_typeface", 16);
        phoneNumberFont = style("font_phone_number_font", 16);
        phoneTypeface = style("font_phone_typeface", 16);
        portAudioButtonFirst = style(answerTarget(2, R.drawable.ic_call_white_48dp, R.string.notification_action_answer), "font_port_audio_button_first", 16);
        portAudioButtonFourth = style(answerTarget(0, R.drawable.ic_call_white_48dp, R.string.notification_action_answer), "font_port_audio_button_fourth", 16);
        portAudioButtonSecond = style(answerTarget(3, R.drawable.ic_textsms_white_48dp, R.string.message), "font_port_audio_button_second", 16);
        portAudioButtonThird = style(answerTarget(1, R.drawable.incall_target_decline, R.string.notification_action_dismiss), "font_port_audio_button_third", 16);
        portVideoButtonFirst = style(answerTarget(2, R.drawable.ic_videocam, R.string.notification_action_answer_video), "font_port_video_button_first", 16);
        portVideoButtonFourth = style(answerTarget(3, R.drawable.ic_textsms_white_48dp, R.string.message), "font_port_video_button_fourth", 16);
        portVideoButtonSecond = style(answerTarget(4, R.drawable.ic_call_white_48dp, R.string.notification_action_answer_voice), "font_port_video_button_second", 16);
        portVideoButtonThird = style(answerTarget(1, R.drawable.incall_target_decline, R.string.notification_action_dismiss), "font_port_video_button_third", 16);
        portVideoRequestButtonFirst = style(answerTarget(2, R.drawable.ic_videocam, R.string.notification_action_accept), "font_port_video_request_button_first", 16);
        portVideoRequestButtonSecond = style(answerTarget(1, R.drawable.incall_target_decline, R.string.notification_action_dismiss), "font_port_video_request_button_second", 16);
        portraitPrimaryKeyStyle = style("font_keyb_port_primary", 16);
        portraitSecondaryKeyStyle = style("font_keyb_port_secondary", 12);
        portraitStyle = style(buttonRowStyle(), "font_portrait_style", 16);
        primaryFont = style("font_primary_font", 16);
        primaryStyleLand = style("font_keyb_land_dcdisplayname", 16);
        primaryStylePort = style("font_keyb_port_dcdisplayname", 16);
        primaryTextStyle = style("font_primary_text_style", 16);
        secondaryFont = style("font_secondary_font", 12);
        secondaryIconTintLand = style("font_secondary_icon_tint_land", 12);
        secondaryIconTintPort = style("font_secondary_icon_tint_port", 12);
        secondaryStyleLand = style("font_keyb_land_dccontactnumber", 12);
        secondaryStylePort = style("font_keyb_port_dccontactnumber", 12);
        secondaryTextStyle = style("font_secondary_text_style", 12);
        sectionHeaderFont = style("font_details_section_name", 18);
        sectionTextStyle = style("font_section_text_style", 12);
        sectionTypeface = style("font_section_name", 12);
        smallTextFont = style("font_small_text_font", 16);
        subtitleFont = style("font_subtitle_font", 18);
        subtitleStyleLand = style("font_subtitle_style_land", 18);
        subtitleStylePort = style("font_subtitle_style_port", 18);
        titleFont = style("font_title_font", 18);
        titleStyleLand = style("font_title_style_land", 18);
        titleStylePort = style("font_title_style_port", 18);
        titleTextStyle = style("font_title_text_style", 18);
        styleHolder = new StyleHolder();
        styleHolder.style = nameTextStyle;

        backgrounds = backgroundSettings = new BackgroundRegistry("cbs_application_other_screens", color("activity_backgroud"));
        backgroundSettings.readPreferences(prefs);
        backgrounds.items.put(backgroundSettings.preference_prefix, backgroundSettings);
        mainScreenBackground = mainScreenBg = mainBgFallback = background("cbs_application_main_screen", color("activity_backgroud"));
        mainBgTab0 = mainContactsBg = themeBackgroundB = background("cbs_application_main_contacts", color("activity_backgroud"));
        mainBgTab1 = mainFavoritesBg = themeBackgroundC = background("cbs_application_main_favorites", color("activity_backgroud"));
        mainBgTab2 = mainHistoryBg = themeBackgroundD = background("cbs_application_main_history", color("activity_backgroud"));
        mainBackground = background = backgroundConfig = background("cbs_application_other_screens", color("activity_backgroud"));
        themeBackgroundE = background("cbs_application_incallui", color("activity_backgroud"));
        topMenuBackground = topMenuBgFallback = headerMainScreenBg = background("cbs_headerfooter_main_screen", color("headerfooter_background"));
        topMenuBgTab0 = headerMainContactsBg = background("cbs_headerfooter_main_contacts", color("headerfooter_background"));
        topMenuBgTab1 = headerMainFavoritesBg = background("cbs_headerfooter_main_favorites", color("headerfooter_background"));
        topMenuBgTab2 = headerMainHistoryBg = background("cbs_headerfooter_main_history", color("headerfooter_background"));
        headerBackground = actionBarBackground = background("cbs_headerfooter_other_screens", color("headerfooter_background"));
        topMenuFrameBg = background("cbs_headerfooter_frame_main", color("headerfooter_background"));
        headerFrameBg = background("cbs_headerfooter_frame_other", color("headerfooter_background"));
        headerButtonsNormalBg = normalBackground = buttonStyle = leftSegmentBackground =
                background("cbs_headerfooter_buttons_normal", color("headerfooter_background"));
        headerButtonsPressedBg = pressedBackground = middleSegmentBackground =
                background("cbs_headerfooter_buttons_pressed", color("headerfooter_background"));
        headerButtonsSelectedBg = selectedBackground = rightSegmentBackground =
                background("cbs_headerfooter_buttons_selected", color("headerfooter_background"));
        headerIconsNormalBg = background("cbs_headerfooter_iconsbuttons_normal", color("headerfooter_background"));
        headerIconsPressedBg = background("cbs_headerfooter_iconsbuttons_pressed", color("headerfooter_background"));
        headingsNormalBg = background("cbs_headerfooter_headingslike_normal", color("headerfooter_background"));
        headingsPressedBg = background("cbs_headerfooter_headingslike_pressed", color("headerfooter_background"));
        bottomMenuBackground = bottomMenuBgFallback = bottomMenuMainScreenBg =
                background("cbs_bottommenu_main_screen", color("headerfooter_background"));
        bottomMenuBgTab0 = bottomMenuMainContactsBg = background("cbs_bottommenu_main_contacts", color("headerfooter_background"));
        bottomMenuBgTab1 = background("cbs_bottommenu_main_favorites", color("headerfooter_background"));
        bottomMenuBgTab2 = background("cbs_bottommenu_main_history", color("headerfooter_background"));
        bottomButtonsNormalBg = background("cbs_bottommenu_buttons_normal", color("headerfooter_background"));
        bottomButtonsPressedBg = background("cbs_bottommenu_buttons_pressed", color("headerfooter_background"));
        bottomButtonsSelectedBg = background("cbs_bottommenu_buttons_selected", color("headerfooter_background"));
        listBackground = listBackgroundSettings = background("cbs_listview_other_screens", color("listview_backgroud_color"));
        listBgFallback = listMainScreenBg = background("cbs_listview_main_screen", color("listview_backgroud_color"));
        listBgTab0 = listContactsBg = background("cbs_listview_main_contacts", color("listview_backgroud_color"));
        listBgTab1 = listFavoritesBg = background("cbs_listview_main_favorites", color("listview_backgroud_color"));
        listBgTab2 = listHistoryBg = background("cbs_listview_main_history", color("listview_backgroud_color"));
        listNormalBg = uncheckedBackground = unselectedBackground = background("cbs_listview_normal", color("listview_backgroud_color"));
        listPressedBg = checkedBackground = background("cbs_listview_pressed", color("listview_item_pressed"));
        listSectionBg = background("cbs_listview_section_normal", color("listview_backgroud_color"));
        listIconsNormalBg = background("cbs_listview_iconsbuttons_normal", color("listview_backgroud_color"));
        listIconsPressedBg = background("cbs_listview_iconsbuttons_pressed", color("listview_item_pressed"));
        numPadBgFallback = numpadMainScreenBg = keyboardPanelBackground =
                background("cbs_numpad_main_screen", color("numpad_buttons_background_endcolor"));
        numPadBgTab0 = numpadMainContactsBg = background("cbs_numpad_main_contacts", color("numpad_buttons_background_endcolor"));
        numPadBgTab1 = numpadMainFavoritesBg = background("cbs_numpad_main_favorites", color("numpad_buttons_background_endcolor"));
        numPadBgTab2 = numpadMainHistoryBg = background("cbs_numpad_main_history", color("numpad_buttons_background_endcolor"));
        numpadButtonsNormalBg = background("cbs_numpad_buttons_normal", color("numpad_buttons_background_endcolor"));
        numpadButtonsPressedBg = background("cbs_numpad_buttons_pressed", color("numpad_buttons_background_endcolor"));
        numpadButtonsSelectedBg = background("cbs_numpad_buttons_selected", color("numpad_buttons_background_endcolor"));
        numpadAddNormalBg = background("cbs_numpad_addbuttons_normal", color("numpad_buttons_background_endcolor"));
        numpadAddPressedBg = background("cbs_numpad_addbuttons_pressed", color("numpad_buttons_background_endcolor"));
        dialedNormalBg = background("cbs_numpad_dialednumber_normal", color("numpad_buttons_background_endcolor"));
        dialedPressedBg = background("cbs_numpad_dialednumber_pressed", color("numpad_buttons_background_endcolor"));
        dialedSelectedBg = background("cbs_numpad_dialednumber_selected", color("numpad_buttons_background_endcolor"));
        keyboardBackgroundShown = keyboardSliderExpandedBg =
                background("cbs_numpad_kbdslider_expanded", color("numpad_buttons_background_endcolor"));
        keyboardBackgroundHidden = keyboardSliderCollapsedBg =
                background("cbs_numpad_kbdslider_collapsed", color("numpad_buttons_background_endcolor"));
        dialogBackgroundSettings = dialogFrame = background("cbs_dialog_normal", color("dialog_background"));
        buttonNormalSettings = background("cbs_dialog_buttons_normal", color("dialog_background"));
        buttonPressedSettings = background("cbs_dialog_buttons_pressed", color("dialog_background"));
        buttonSelectedSettings = background("cbs_dialog_buttons_selected", color("dialog_background"));
        listItemNormalSettings = background("cbs_dialog_items_normal", color("dialog_background"));
        listItemPressedSettings = background("cbs_dialog_items_pressed", color("dialog_background"));
        settings = new SettingsHolder();
        settings.backgrounds = backgrounds.items;
        backgroundSettingsCache = new KeyedMap<BackgroundSettings>();
        backgroundSettingsCache.putAll(backgrounds.items);
        styleCache = backgroundSettingsCache;

        bottomDefault1 = layers(bottomBgColor, bottomLeftLineColor, DARK_NORMAL);
        bottomDefault2 = layers(headerPressedColor, bottomLeftLineColor, DARK_PRESSED);
        bottomDefault3 = layers(headerPressedColor, bottomLeftLineColor, DARK_SELECTED);
        buttonNormalLayers = layers(dialogBackgroundColor, dialogStrokeColor, BUTTON_NORMAL);
        buttonPressedLayers = layers(dialogListPressedColor, dialogStrokeColor, BUTTON_PRESSED);
        buttonSelectedLayers = layers(dialogListPressedColor, dialogStrokeColor, BUTTON_SELECTED);
        dialedDefault1 = layers(numpadEndColor, numpadFrameColor, BUTTON_NORMAL);
        dialedDefault2 = layers(numpadPressedColor, numpadFrameColor, BUTTON_PRESSED);
        dialedDefault3 = layers(numpadSelectedColor, numpadFrameColor, BUTTON_SELECTED);
        dialogLayers = layers(dialogBackgroundColor, dialogStrokeColor, DIALOG);
        dialogTitleLayers = layers(dialogBackgroundColor, dialogStrokeColor, DIALOG_TITLE);
        headerButtonsDefault1 = layers(headerBgColor, headerLeftLineColor, DARK_NORMAL);
        headerButtonsDefault2 = layers(headerPressedColor, headerLeftLineColor, DARK_PRESSED);
        headerButtonsDefault3 = layers(headerPressedColor, headerLeftLineColor, DARK_SELECTED);
        headerIconsDefault = layers(Color.TRANSPARENT, headerTopLineColor, MENU_PRESSED);
        headerLayers = layers(headerBgColor, headerTopLineColor, BUTTON_NORMAL);
        headingsDefault = layers(Color.TRANSPARENT, headerTopLineColor, MENU_PRESSED);
        listDefault1 = layers(listBackgroundColor, listDividerColor, LIST_ITEM);
        listDefault2 = layers(listPressedColor, listDividerColor, MENU_PRESSED);
        listItemNormalLayers = layers(dialogBackgroundColor, dialogListDividerColor, MENU_NORMAL);
        listItemPressedLayers = layers(dialogListPressedColor, dialogListDividerColor, MENU_PRESSED);
        normalButtons = layers(headerBgColor, headerLeftLineColor, DARK_NORMAL);
        normalLayers = layers(headerBgColor, headerLeftLineColor, DARK_NORMAL);
        numpadAddDefault1 = layers(numpadEndColor, numpadFrameColor, BUTTON_NORMAL);
        numpadAddDefault2 = layers(numpadPressedColor, numpadFrameColor, BUTTON_PRESSED);
        numpadButtonsDefault1 = layers(numpadEndColor, numpadFrameColor, BUTTON_NORMAL);
        numpadButtonsDefault2 = layers(numpadPressedColor, numpadFrameColor, BUTTON_PRESSED);
        numpadButtonsDefault3 = layers(numpadSelectedColor, numpadFrameColor, BUTTON_SELECTED);
        pressedButtons = layers(headerPressedColor, headerLeftLineColor, DARK_PRESSED);
        pressedLayers = layers(headerPressedColor, headerLeftLineColor, DARK_PRESSED);
        selectedButtons = layers(headerPressedColor, headerLeftLineColor, DARK_SELECTED);
        selectedLayers = layers(headerPressedColor, headerLeftLineColor, DARK_SELECTED);
        spinnerBackground = layers(dialogBackgroundColor, dialogStrokeColor, MENU_NORMAL);

        buildIcons();
        addContactButton = new ButtonSpec(R.string.menu_add_contacts, R.drawable.ic_person_add_white_48dp);
        callLogButton = new ButtonSpec(R.string.bottom_navigator_history, R.drawable.ic_history_white_48dp);
        copyButton = new ButtonSpec(R.string.copy, R.drawable.ic_done_all_white_48dp);
        deleteButton = new ButtonSpec(R.string.action_delete_contact, R.drawable.ic_delete_white_48dp);
        dialButton = new ButtonSpec(R.string.theme_button_call, R.drawable.ic_call_white_48dp);
        favoritesButton = new ButtonSpec(R.string.bottom_navigator_favorites, R.drawable.ic_grade_white_48dp);
        groupButton = new ButtonSpec(R.string.action_contact_groups, R.drawable.ic_group_white_48dp);
        hiddenContactsButton = new ButtonSpec(R.string.theme_button_hidden, R.drawable.ic_visibility_white_48dp);
        holdButton = new ButtonSpec(R.string.notification_on_hold, R.drawable.ic_phone_paused_white_24dp);
        mergeButton = new ButtonSpec(R.string.theme_button_merge, R.drawable.ic_call_made_white_36dp);
        muteButton = new ButtonSpec(R.string.theme_button_mute, R.drawable.ic_tts_speaker_off);
        plusButton = new ButtonSpec(R.string.buttonplus, R.drawable.outline_add_circle_outline_24);
        recordButton = new ButtonSpec(R.string.theme_button_record, R.drawable.ic_media_play);
        sendButton = new ButtonSpec(R.string.send_as_text, R.drawable.ic_textsms_white_48dp);
        shareButton = new ButtonSpec(R.string.action_share_vcard_via, R.drawable.ic_share_white_24dp);
        smsButton = new ButtonSpec(R.string.theme_button_sms, R.drawable.ic_textsms_white_48dp);
        spaceButton = new ButtonSpec(R.string.buttonspace, R.drawable.ic_action_none_white_48dp);
        speakerButton = new ButtonSpec(R.string.audio_mode_speaker, R.drawable.ic_tts_speaker_on);
        transferButton = new ButtonSpec(R.string.theme_button_transfer, R.drawable.ic_toolbar_swap);
        voicemailButton = new ButtonSpec(R.string.theme_button_voicemail, R.drawable.ic_voicemail_avatar);
        checkMarkDrawable = checkStateDrawable = getCheckboxDrawable();
        checkboxDrawable = checkBoxSelector = checkMarkSelector = buttonStateDrawable = getCheckboxDrawable();
        radioDrawable = getRadioDrawable();
        buttonBackground = getButtonBackground();
        dividerDrawable = listDividerDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                gradientListDivider ? new int[]{listBackgroundColor, listDividerColor, listBackgroundColor} : new int[]{listDividerColor, listDividerColor, listDividerColor});
        sectionDividerDrawable = new ColorDrawable(sectionDividerColor);
        categoryTitleBackground = backgroundDrawable = defaultBackgroundDrawable = sectionDrawable();
        syncBackground = new ColorDrawable(headerPressedColor);
        defaultKeyboardPanelBackground = new ColorDrawable(numpadEndColor);
        dialogBackground = getDialogBackground();
        hintFrameBackground = new InsetDrawable(rounded(hintFillColor, 8), (int) (4 * density));
        overlayBackground = new InsetDrawable(rounded(dialogBackgroundColor, 8), (int) (4 * density));
        normalCopy = normalLayers.getConstantState().newDrawable().mutate();
        numpadDisplayDrawable = rounded(numpadEndColor, 0);
        numpadDisplayPressed = rounded(numpadPressedColor, 0);
    }

    /** Position in the base colours of a theme: background, text, secondary text, accent, primary, text on primary, divider, pressed, disabled, dark. */
    private static int slotOf(String name) {
        return Arrays.asList("BG", "TX", "TX2", "ACC", "PRI", "ONP", "DIV", "PRS", "DIS", "DARK").indexOf(name);
    }

    private Drawable rounded(int color, int radiusDp) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(radiusDp * density);
        return shape;
    }

    /** Sets every colour field from the colour entries (theme colour, or the user's colour when set). */
    protected void readColors() {
        mainBackgroundColor = activityBackgroundColor = backgroundColor = layoutBackgroundColor = backgroundStart = backgroundEnd =
                themeColor = idleColor = selectionEnd = color("activity_backgroud");
        textColor = textColorPrimary = primaryTextColor = defaultTextColor = defaultFontColor = editTextColor = infoTextColor =
                dataTextColor = messageColor = primaryColor = customTextColor = labelTextColor = noteTextColor = color("activity_text");
        titleTextColor = titleColor = labelColor = accentColor = activeDialog = dialPosition = highlightColor = accessibilityEnabled =
                color("activity_title");
        commentColor = textColorSecondary = secondaryTextColor = secondaryColor = summaryColor = summaryTextColor = descriptionColor =
                detailColor = footerTextColor = pathColor = priorityTextColor = callTypeTextColor = commentTextColor = hintColor =
                color("activity_comment");
        dividerColor = separatorColor = editLineColor = editUnderlineColor = dividerCenterColor = dividerEdgeColor = titleDividerColor =
                columnOffsets = strokeColor = lineColor = color("activity_divider");
        iconColor = mainIconColor = actionIconColor = activeIconColor = callIconColor = statusIconColor = focusedIconColor =
                pressedIconColor = selectedIconColor = thumbIconColor = badgeIconColor = muteIconColor = overlayIconColor = tintColor =
                hintIconColor = hintStrokeColor = rippleColor = selectedColor = selectedTint = pressedTint = normalTint = color("activity_icons");
        inactiveIconColor = disabledIconColor = disabledColor = disabledTint = unselectedColor = hintFillColor = color("activity_icons_disabled");
        navigationBarColor = navigationBarViewColor = alternateNavigationBarViewColor = systemBarColor = color("activity_navbar");
        headerBackgroundColor = headerBgColor = headerColor = actionBarColor = statusBarColor = statusBarViewColor =
                alternateStatusBarViewColor = headerLayersEndColor = sliderBackgroundColor = buttonEndColor = normalFaceColor =
                searchQueryBackgroundColor = color("headerfooter_background");
        headerStartColor = headerLayersStartColor = buttonStartColor = color("headerfooter_background_startcolor");
        headerLeftLineColor = leftLineColor = normalSideColor = color("headerfooter_background_leftline");
        headerRightLineColor = rightLineColor = normalEdgeColor = color("headerfooter_background_rightline");
        headerTopLineColor = topLineColor = buttonTopLineColor = headerDividerColor = normalOuterColor = buttonFrameColor =
                color("headerfooter_background_topline");
        headerTextColor = headerNameColor = topTextColor = actionBarTextColor = actionBarTitleColor = color("headerfooter_header");
        buttonTextColor = counterTextColor = searchQueryTextColor = color("headerfooter_text");
        headerSubtitleColor = subheaderColor = subtitleColor = color("headerfooter_subheader");
        headerIconsColor = color("headerfooter_icons");
        headerPressedColor = buttonPressedColor = buttonSelectedColor = color("headerfooter_pressed");
        bottomBgColor = bottomMenuBackgroundColor = color("bottommenu_background");
        bottomStartColor = color("bottommenu_background_startcolor");
        bottomLeftLineColor = color("bottommenu_background_leftline");
        bottomRightLineColor = color("bottommenu_background_rightline");
        bottomTopLineColor = color("bottommenu_background_topline");
        bottomIconsColor = bottomMenuIconColor = color("bottommenu_icons");
        bottomTextColor = bottomNavigatorTextColor = color("bottommenu_text");
        dialogBackgroundColor = color("dialog_background");
        dialogTextColor = itemTextColor = color("dialog_text");
        dialogTitleColor = color("dialog_title");
        dialogDividerColor = color("dialog_divider");
        dialogIconsColor = color("dialog_icons");
        dialogListDividerColor = color("dialog_list_divider");
        dialogListPressedColor = color("dialog_list_pressed");
        dialogPrimaryColor = color("dialog_primary");
        dialogSecondaryColor = color("dialog_secondary");
        dialogStrokeColor = color("dialog_stroke");
        listBackgroundColor = fastScrollerBackgroundColor = listItemBackgroundColor = color("listview_backgroud_color");
        listDividerColor = sectionDividerColor = listDividerEdgeColor = color("listview_list_divider");
        buttonsDividerColor = rightButtonDividerColor = color("listview_buttons_divider");
        listIconsColor = fastScrollerForegroundColor = rightButtonColor = color("listview_icons");
        dualsimColor = dualSimTextColor = color("listview_item_dualsim_color");
        line1Color = nameColor = defaultNameColor = listItemTextColor = nicknameColor = searchTextColor = displayNameColor =
                listTextColor = color("listview_item_line1_color");
        line2Color = phoneNumberColor = numberTextColor = orgTitleColor = color("listview_item_line2_color");
        line3Color = phoneNumbersColor = color("listview_item_line3_color");
        smallColor = smallTextColor = color("listview_item_small_color");
        listPressedColor = fastScrollerHighlightColor = color("listview_item_pressed");
        sectionBackgroundStartColor = color("listview_section_background_startcolor");
        sectionBackgroundEndColor = color("listview_section_background_endcolor");
        sectionTextColor = sectionHeaderColor = listSectionTitleColor = fastScrollerTextColor = sectionNameColor = color("listview_section_title");
        numpadStartColor = color("numpad_buttons_background_startcolor");
        numpadEndColor = keyboardHiddenColor = keypadBackgroundColor = color("numpad_buttons_background_endcolor");
        numpadFrameColor = color("numpad_buttons_frame_lines");
        numpadPressedColor = keyboardShownColor = color("numpad_buttons_pressed");
        numpadSelectedColor = color("numpad_buttons_selected");
        digitSymbolColor = keypadNumberColor = color("numpad_digit_symbol");
        numpadIconsColor = keypadIconColor = color("numpad_icons");
        numberColor = dialedColor = color("numpad_phone_number");
        keypadTextColor = keypadPrimaryTextColor = color("numpad_primary_text");
        keypadSecondaryTextColor = color("numpad_secondary_text");
        defaultColor = textColor;
    }

    /** The icons of the theme, tinted with its current colours. */
    protected void buildIcons() {
        iconDrawables = new HashMap<String, IconDrawables>();
        customIcons = iconDrawableMap = iconsByKey = pictureIcons = iconDrawables;
        actionIcon = icon("action_icon", R.drawable.ic_call_white_48dp, iconColor);
        addButtonIcons = icon("add_button_icons", R.drawable.ic_add_circle_outline_white_48dp, iconColor);
        addContactIcon = icon("add_contact_icon", R.drawable.ic_person_add_white_48dp, iconColor);
        addGroupIcon = icon("add_group_icon", R.drawable.ic_group_white_48dp, iconColor);
        addIcon = icon("add_icon", R.drawable.outline_add_circle_outline_24, iconColor);
        addressIcon = icon("address_icon", R.drawable.ic_place_24dp, iconColor);
        addressIconIcon = icon("address_icon_icon", R.drawable.ic_place_24dp, iconColor);
        allowKeys = icon("allow_keys", R.drawable.ic_navigation_up_white_72dp, iconColor);
        alternateAvatar = icon("alternate_avatar", R.drawable.ic_person_white_120dp, iconColor);
        anonymousPhotoProvider = icon("anonymous_photo_provider", R.drawable.ic_unknown_number_list_picture, iconColor);
        answerExternally = icon("answer_externally", R.drawable.ic_call_received_white_36dp, listIconsColor);
        answerExternallyIcon = icon("answer_externally_icon", R.drawable.ic_call_received_white_36dp, listIconsColor);
        answeredExternallyCallHighlight = icon("answered_externally_call_highlight", R.drawable.ic_call_received_white_36dp, listIconsColor);
        answeredExternallyCallIcon = icon("answered_externally_call_icon", R.drawable.type_calllog_incoming, listIconsColor);
        answeredIconIcon = icon("answered_icon_icon", R.drawable.type_calllog_incoming, listIconsColor);
        answeredState = icon("answered_state", R.drawable.ic_call_white_24dp, listIconsColor);
        audioHandleIcons = icon("audio_handle_icons", R.drawable.ic_incall_audio_handle, iconColor);
        backIcon = icon("back_icon", R.drawable.ic_arrow_back_white_36dp, iconColor);
        backgroundIcon = icon("background_icon", R.drawable.ic_person_white_120dp, iconColor);
        badgeDrawableIcon = icon("badge_drawable_icon", R.drawable.ic_grade_white_48dp, iconColor);
        blocked = icon("blocked", R.drawable.shortcut_icon_block_negative, listIconsColor);
        blockedCallHighlight = icon("blocked_call_highlight", R.drawable.shortcut_icon_block_negative, listIconsColor);
        blockedCallIcon = icon("blocked_call_icon", R.drawable.shortcut_icon_block_negative, listIconsColor);
        blockedIcon = icon("blocked_icon", R.drawable.shortcut_icon_block_negative, listIconsColor);
        blockedIconIcon = icon("blocked_icon_icon", R.drawable.shortcut_icon_block_negative, listIconsColor);
        bottomIcon1 = icon("bottom_icon1", R.drawable.ic_launcher_contacts, headerIconsColor);
        bottomIcon2 = icon("bottom_icon2", R.drawable.ic_launcher_favorites, headerIconsColor);
        bottomIcon3 = icon("bottom_icon3", R.drawable.ic_launcher_history, headerIconsColor);
        bottomIcon4 = icon("bottom_icon4", R.drawable.ic_call_white_48dp, headerIconsColor);
        busyCallIcon = icon("busy_call_icon", R.drawable.ic_phone_paused_white_24dp, listIconsColor);
        busyIconIcon = icon("busy_icon_icon", R.drawable.ic_phone_paused_white_24dp, listIconsColor);
        callIcon = icon("call_icon", R.drawable.ic_call_white_48dp, listIconsColor);
        callIconSecondary = icon("call_icon_secondary", R.drawable.ic_call_sim2_white_48dp, listIconsColor);
        callLogModeIcon = icon("call_log_mode_icon", R.drawable.ic_history_white_48dp, headerIconsColor);
        cancelledCallIcon = icon("cancelled_call_icon", R.drawable.ic_call_end_white_24dp, listIconsColor);
        cancelledIconIcon = icon("cancelled_icon_icon", R.drawable.ic_call_end_white_24dp, listIconsColor);
        checkAllOffIcon = icon("check_all_off_icon", R.drawable.ic_check_box_outline_blank_white_24dp, iconColor);
        checkAllOnIcon = icon("check_all_on_icon", R.drawable.ic_done_all_white_48dp, iconColor);
        checkBoxOffIcon = icon("check_box_off_icon", R.drawable.ic_check_box_outline_blank_white_24dp, iconColor);
        checkBoxOnIcon = icon("check_box_on_icon", R.drawable.ic_check_box_white_24dp, iconColor);
        checkMarkCheckedIcon = icon("check_mark_checked_icon", R.drawable.ic_check_box_white_24dp, iconColor);
        checkMarkUncheckedIcon = icon("check_mark_unchecked_icon", R.drawable.ic_check_box_outline_blank_white_24dp, iconColor);
        checkedIcon = icon("checked_icon", R.drawable.ic_check_box_white_24dp, iconColor);
        clearIcon = icon("clear_icon", R.drawable.ic_clear_all_white_48dp, iconColor);
        closeIcon = icon("close_icon", R.drawable.ic_close_dk, iconColor);
        collapsedIcon = icon("collapsed_icon", R.drawable.ic_chevron_right_white_48dp, iconColor);
        consolidatedCallIcon = icon("consolidated_call_icon", R.drawable.ic_done_all_white_48dp, listIconsColor);
        contactAvatar = icon("contact_avatar", R.drawable.ic_person_white_120dp, iconColor);
        contactDetailsModeIcon = icon("contact_details_mode_icon", R.drawable.ic_person_white_48dp, headerIconsColor);
        contactListPicture = icon("contact_list_picture", R.drawable.ic_contact_list_picture, iconColor);
        contactPhotoPlaceholder = icon("contact_photo_placeholder", R.drawable.ic_contact_list_picture, iconColor);
        contactPhotoProvider = icon("contact_photo_provider", R.drawable.ic_contact_list_picture, iconColor);
        contactsModeIcon = icon("contacts_mode_icon", R.drawable.ic_people_outline_white_48dp, headerIconsColor);
        contactsNavIcon = icon("contacts_nav_icon", R.drawable.round_person_36, headerIconsColor);
        defaultAccountIcon = icon("default_account_icon", R.drawable.ic_account_circle_black_24dp, iconColor);
        defaultIconIcon = icon("default_icon_icon", R.drawable.ic_action_none_white_48dp, iconColor);
        deleteButtonIcons = icon("delete_button_icons", R.drawable.ic_delete_white_36dp, iconColor);
        deleteIcon = icon("delete_icon", R.drawable.ic_delete_24dp, iconColor);
        deleteIconPrimary = icon("delete_icon_primary", R.drawable.ic_delete_white_48dp, iconColor);
        dialingState = icon("dialing_state", R.drawable.ic_call_made_white_36dp, iconColor);
        disableFilterIcon = icon("disable_filter_icon", R.drawable.ic_filter_list_white_48dp, iconColor);
        editModeIcon = icon("edit_mode_icon", R.drawable.ic_edit_white_48dp, headerIconsColor);
        emailIcon = icon("email_icon", R.drawable.ic_email_24dp, iconColor);
        emptyIcon = icon("empty_icon", R.drawable.ic_action_none_white_48dp, iconColor);
        eventIcon = icon("event_icon", R.drawable.ic_event_24dp, iconColor);
        eventIconIcon = icon("event_icon_icon", R.drawable.ic_event_24dp, iconColor);
        expandedIcon = icon("expanded_icon", R.drawable.ic_arrow_drop_down_white_48dp, iconColor);
        favoritesNavIcon = icon("favorites_nav_icon", R.drawable.round_favorite_36, headerIconsColor);
        filteringIcon = icon("filtering_icon", R.drawable.ic_filter_list_white_48dp, iconColor);
        filteringModeIcon = icon("filtering_mode_icon", R.drawable.ic_filter_list_white_48dp, headerIconsColor);
        ftsIcon = icon("fts_icon", R.drawable.ic_search_white_48dp, iconColor);
        ftsIndicatorIcon = icon("fts_indicator_icon", R.drawable.ic_search_white_48dp, iconColor);
        gotoSectionIcon = icon("goto_section_icon", R.drawable.ic_sort_white_48dp, iconColor);
        groupingIcon = icon("grouping_icon", R.drawable.ic_group_white_48dp, iconColor);
        groupingModeIcon = icon("grouping_mode_icon", R.drawable.ic_group_white_48dp, headerIconsColor);
        groupsIcon = icon("groups_icon", R.drawable.ic_group_white_48dp, iconColor);
        groupsNavIcon = icon("groups_nav_icon", R.drawable.ic_group_white_48dp, headerIconsColor);
        headerBackgroundIcon = icon("header_background_icon", R.drawable.dialog_title, headerIconsColor);
        headerIcon1 = icon("header_icon1", R.drawable.ic_launcher_contacts_2, headerIconsColor);
        headerIcon2 = icon("header_icon2", R.drawable.ic_launcher_favorites_2, headerIconsColor);
        helpIcon = icon("help_icon", R.drawable.ic_dialog_alert, iconColor);
        hideKeyboardIcon = icon("hide_keyboard_icon", R.drawable.ic_keyboard_hide_white_48dp, iconColor);
        historyNavIcon = icon("history_nav_icon", R.drawable.round_history_36, headerIconsColor);
        homeAsUpIcon = icon("home_as_up_icon", R.drawable.ic_arrow_back_white_36dp, iconColor);
        homeIconIcon = icon("home_icon_icon", R.drawable.ic_launcher, iconColor);
        iconBlockedIcon = icon("icon_blocked_icon", R.drawable.shortcut_icon_block_negative, listIconsColor);
        iconCallIcon = icon("icon_call_icon", R.drawable.ic_call_white_24dp, listIconsColor);
        iconProvider = icon("icon_provider", R.drawable.ic_finger_empty_white_24dp, iconColor);
        iconSet = icon("icon_set", R.drawable.ic_navigation_up_white_72dp, iconColor);
        icons = icon("icons", R.drawable.listview_item_right_button, iconColor);
        imIcon = icon("im_icon", R.drawable.ic_chat_white_48dp, iconColor);
        incallEmptyContactPicture = icon("incall_empty_contact_picture", R.drawable.ic_person_white_120dp, listIconsColor);
        incallUnknownNumberPicture = icon("incall_unknown_number_picture", R.drawable.ic_unknown_number_list_picture, listIconsColor);
        incomingCallHighlight = icon("incoming_call_highlight", R.drawable.type_calllog_incoming, listIconsColor);
        incomingCallIcon = icon("incoming_call_icon", R.drawable.type_calllog_incoming, listIconsColor);
        incomingCompletedIcon = icon("incoming_completed_icon", R.drawable.type_calllog_incoming, listIconsColor);
        incomingEnded = icon("incoming_ended", R.drawable.type_calllog_incoming1, listIconsColor);
        keypadNavIcon = icon("keypad_nav_icon", R.drawable.ic_dialer_sip_black_24dp, headerIconsColor);
        lessIcon = icon("less_icon", R.drawable.ic_navigation_up_white_72dp, iconColor);
        loadPhotoIcon = icon("load_photo_icon", R.drawable.ic_camera_alt_black_24dp, iconColor);
        minusIcon = icon("minus_icon", R.drawable.outline_delete_24, iconColor);
        missed = icon("missed", R.drawable.type_calllog_missed1, listIconsColor);
        missedCallHighlight = icon("missed_call_highlight", R.drawable.type_calllog_missed, listIconsColor);
        missedCallIcon = icon("missed_call_icon", R.drawable.type_calllog_missed, listIconsColor);
        missedIcon = icon("missed_icon", R.drawable.type_calllog_missed, listIconsColor);
        moreIcon = icon("more_icon", R.drawable.ic_more_vert_white_48dp, iconColor);
        multiSelectIcon = icon("multi_select_icon", R.drawable.ic_done_all_white_48dp, iconColor);
        nameIcon = icon("name_icon", R.drawable.qs_first_last_name_36dp_white, iconColor);
        noContactPhotoPlaceholder = icon("no_contact_photo_placeholder", R.drawable.ic_person_white_120dp, iconColor);
        notAnsweredCallIcon = icon("not_answered_call_icon", R.drawable.ic_phone_missed_white_24dp, listIconsColor);
        noteIcon = icon("note_icon", R.drawable.ic_action_note_white_48dp, iconColor);
        okIcon = icon("ok_icon", R.drawable.ic_done_white_48dp, iconColor);
        optionsMenuIcon = icon("options_menu_icon", R.drawable.ic_more_vert_white_48dp, iconColor);
        organizationIcon = icon("organization_icon", R.drawable.ic_action_organization_white_48dp, iconColor);
        outgoingBusy = icon("outgoing_busy", R.drawable.type_calllog_outgoing1, listIconsColor);
        outgoingBusyCallHighlight = icon("outgoing_busy_call_highlight", R.drawable.ic_phone_paused_white_24dp, listIconsColor);
        outgoingBusyIcon = icon("outgoing_busy_icon", R.drawable.type_calllog_outgoing, listIconsColor);
        outgoingCallHighlight = icon("outgoing_call_highlight", R.drawable.type_calllog_outgoing, listIconsColor);
        outgoingCallIcon = icon("outgoing_call_icon", R.drawable.type_calllog_outgoing, listIconsColor);
        outgoingCancelled = icon("outgoing_cancelled", R.drawable.type_calllog_outgoing2, listIconsColor);
        outgoingCancelledCallHighlight = icon("outgoing_cancelled_call_highlight", R.drawable.type_calllog_outgoing2, listIconsColor);
        outgoingCancelledIcon = icon("outgoing_cancelled_icon", R.drawable.type_calllog_outgoing, listIconsColor);
        outgoingCompletedIcon = icon("outgoing_completed_icon", R.drawable.type_calllog_outgoing, listIconsColor);
        outgoingEnded = icon("outgoing_ended", R.drawable.type_calllog_outgoing1, listIconsColor);
        outgoingMissed = icon("outgoing_missed", R.drawable.type_calllog_missed2, listIconsColor);
        outgoingMissedCallHighlight = icon("outgoing_missed_call_highlight", R.drawable.type_calllog_missed2, listIconsColor);
        outgoingNotAnsweredIcon = icon("outgoing_not_answered_icon", R.drawable.type_calllog_outgoing, listIconsColor);
        outgoingRejected = icon("outgoing_rejected", R.drawable.type_calllog_outgoing2, listIconsColor);
        outgoingRejectedCallHighlight = icon("outgoing_rejected_call_highlight", R.drawable.type_calllog_outgoing1, listIconsColor);
        outgoingRejectedCallIcon = icon("outgoing_rejected_call_icon", R.drawable.type_calllog_outgoing, listIconsColor);
        outgoingRejectedIcon = icon("outgoing_rejected_icon", R.drawable.type_calllog_outgoing, listIconsColor);
        plusIcon = icon("plus_icon", R.drawable.outline_add_circle_outline_24, iconColor);
        radioOffIcon = icon("radio_off_icon", R.drawable.ic_radio_button_off_white_24dp, iconColor);
        radioOnIcon = icon("radio_on_icon", R.drawable.ic_radio_button_on_white_24dp, iconColor);
        rejected = icon("rejected", R.drawable.type_calllog_missed2, listIconsColor);
        rejectedCallHighlight = icon("rejected_call_highlight", R.drawable.ic_call_end_white_24dp, listIconsColor);
        rejectedCallIcon = icon("rejected_call_icon", R.drawable.ic_call_end_white_24dp, listIconsColor);
        rejectedIcon = icon("rejected_icon", R.drawable.ic_call_end_white_24dp, listIconsColor);
        ringingState = icon("ringing_state", R.drawable.ic_call_received_white_36dp, iconColor);
        ringtoneIcon = icon("ringtone_icon", R.drawable.ic_notification_service_white_48dp, iconColor);
        ruleDisableIcon = icon("rule_disable_icon", R.drawable.round_lock_24, iconColor);
        ruleEnableIcon = icon("rule_enable_icon", R.drawable.round_lock_open_24, iconColor);
        sbIcon = icon("sb_icon", R.drawable.ic_sort_white_48dp, iconColor);
        sbIndicatorIcon = icon("sb_indicator_icon", R.drawable.ic_sort_white_48dp, iconColor);
        searchIcon = icon("search_icon", R.drawable.ic_search_white_48dp, iconColor);
        selectContactIcon = icon("select_contact_icon", R.drawable.ic_person_add_white_48dp, iconColor);
        selectNumberIcon = icon("select_number_icon", R.drawable.ic_action_numbers_list_white_48dp, iconColor);
        showDeletedOffIcon = icon("show_deleted_off_icon", R.drawable.ic_delete_white_36dp, iconColor);
        showDeletedOnIcon = icon("show_deleted_on_icon", R.drawable.ic_undo_white_48dp, iconColor);
        showEmptyOffIcon = icon("show_empty_off_icon", R.drawable.ic_folder_white_36dp, iconColor);
        showEmptyOnIcon = icon("show_empty_on_icon", R.drawable.ic_folder_white_36dp, iconColor);
        showInvisibleOffIcon = icon("show_invisible_off_icon", R.drawable.ic_visibility_white_48dp, iconColor);
        showInvisibleOnIcon = icon("show_invisible_on_icon", R.drawable.ic_visibility_white_48dp, iconColor);
        showKeyboardIcon = icon("show_keyboard_icon", R.drawable.ic_keyboard_white_48dp, iconColor);
        sim1Icon = icon("sim1_icon", R.drawable.ic_call_sim1_white_48dp, iconColor);
        sim2Icon = icon("sim2_icon", R.drawable.ic_call_sim2_white_48dp, iconColor);
        simIconDrawables = icon("sim_icon_drawables", R.drawable.ic_call_sim1_white_48dp, iconColor);
        singleSelectIcon = icon("single_select_icon", R.drawable.ic_done_white_48dp, iconColor);
        smsIcon = icon("sms_icon", R.drawable.ic_textsms_white_48dp, iconColor);
        starredIcon = icon("starred_icon", R.drawable.btn_star_big_on, iconColor);
        touchIcons = icon("touch_icons", R.drawable.ic_finger_empty_white_24dp, iconColor);
        uncheckedIcon = icon("unchecked_icon", R.drawable.ic_check_box_outline_blank_white_24dp, iconColor);
        undeleteIcon = icon("undelete_icon", R.drawable.ic_undo_white_48dp, iconColor);
        unknownAvatar = icon("unknown_avatar", R.drawable.ic_person_outline_white_48dp, headerIconsColor);
        unknownNumberListPicture = icon("unknown_number_list_picture", R.drawable.ic_unknown_number_list_picture, iconColor);
        unknownPhotoPlaceholder = icon("unknown_photo_placeholder", R.drawable.ic_unknown_number_list_picture, iconColor);
        unstarredIcon = icon("unstarred_icon", R.drawable.btn_star_big_off, iconColor);
        upArrowIcon = icon("up_arrow_icon", R.drawable.ic_navigation_up_white_72dp, iconColor);
        upcomingEventIcon = icon("upcoming_event_icon", R.drawable.ic_event_available_white_48dp, iconColor);
        videoHandleIcons = icon("video_handle_icons", R.drawable.ic_incall_video_handle, iconColor);
        videoRequestHandleIcons = icon("video_request_handle_icons", R.drawable.ic_incall_video_handle, iconColor);
        visibilityIcon = icon("visibility_icon", R.drawable.ic_visibility_white_48dp, iconColor);
        visibilityModeIcon = icon("visibility_mode_icon", R.drawable.ic_visibility_white_48dp, headerIconsColor);
        vmIndicatorIcon = icon("vm_indicator_icon", R.drawable.ic_voicemail_avatar, iconColor);
        voiceSearchIcon = icon("voice_search_icon", R.drawable.ic_keyboard_voice_white_54dp, iconColor);
        voicemail = icon("voicemail", R.drawable.ic_voicemail_avatar, iconColor);
        voicemailCallHighlight = icon("voicemail_call_highlight", R.drawable.ic_voicemail_avatar, listIconsColor);
        voicemailCallIcon = icon("voicemail_call_icon", R.drawable.ic_voicemail_avatar, listIconsColor);
        voicemailIcon = icon("voicemail_icon", R.drawable.ic_voicemail_avatar, iconColor);
        vsIndicatorIcon = icon("vs_indicator_icon", R.drawable.ic_keyboard_voice_white_54dp, iconColor);
        websiteIcon = icon("website_icon", R.drawable.ic_public_black_24dp, iconColor);
        zoneAreaCodeIcon = icon("zone_area_code_icon", R.drawable.ic_map_white_48dp, iconColor);
        zoneExceptionIcon = icon("zone_exception_icon", R.drawable.ic_lock_open_white_48dp, iconColor);
        zoneGeoIcon = icon("zone_geo_icon", R.drawable.ic_place_24dp, iconColor);
        callTypeIcon = getTintedDrawable(R.drawable.ic_call_white_24dp, listIconsColor);
        clearSearchIcon = getTintedDrawable(R.drawable.ic_clear_all_white_48dp, iconColor);
        commonIcon = getTintedDrawable(R.drawable.ic_settings_white_48dp, iconColor);
        directCallIcon = getTintedDrawable(R.drawable.qs_direct_call_36dp_white, listIconsColor);
        disabledPurchaseIcon = getTintedDrawable(R.drawable.ic_done_all_white_48dp, disabledIconColor);
        dividerDrawable = getTintedDrawable(R.drawable.listview_section, iconColor);
        dragHandleDrawable = getTintedDrawable(R.drawable.outline_reorder_24, iconColor);
        dualSimSupportIcon = getTintedDrawable(R.drawable.qs_dualsim_support_36dp_white, iconColor);
        emptySlotIcon = getTintedDrawable(R.drawable.ic_finger_empty_white_24dp, iconColor);
        firstLastNameIcon = getTintedDrawable(R.drawable.qs_first_last_name_36dp_white, iconColor);
        hiddenSlotIcon = getTintedDrawable(R.drawable.ic_visibility_white_48dp, iconColor);
        keyboardUpDownBackground = getTintedDrawable(R.drawable.ic_arrow_drop_down_white_48dp, iconColor);
        numpadDisplayDrawable = getTintedDrawable(R.drawable.bg_num_key_display, iconColor);
        numpadDisplayPressed = getTintedDrawable(R.drawable.bg_num_key_down_display, iconColor);
        photoIcon = getTintedDrawable(R.drawable.ic_camera_alt_black_24dp, iconColor);
        placeholderIcon = getTintedDrawable(R.drawable.ic_contact_list_picture, iconColor);
        purchaseIcon = getTintedDrawable(R.drawable.ic_done_all_white_48dp, iconColor);
        sectionDividerDrawable = getTintedDrawable(R.drawable.listview_section, iconColor);
        settingsIcon = getTintedDrawable(R.drawable.settings_24dp_white, iconColor);
        settingsInfoDrawable = getTintedDrawable(R.drawable.ic_settings_white_48dp, iconColor);
        simIcon = getTintedDrawable(R.drawable.ic_call_sim1_white_48dp, iconColor);
        switchesAndControlsIcon = getTintedDrawable(R.drawable.qs_onscreen_buttons_36dp_white, iconColor);
        thumbnailStub = getTintedDrawable(R.drawable.lazylist_stub, iconColor);
        thumbnailStyle = getTintedDrawable(R.drawable.lazylist_stub, iconColor);
        titleIcon = getTintedDrawable(R.drawable.ic_launcher, iconColor);
        typefaceCustomIcon = getTintedDrawable(R.drawable.ic_edit_white_48dp, iconColor);
        typefaceDefaultIcon = getTintedDrawable(R.drawable.ic_action_none_white_48dp, iconColor);
        typefaceMonospaceIcon = getTintedDrawable(R.drawable.ic_action_numbers_list_white_48dp, iconColor);
        typefaceSansIcon = getTintedDrawable(R.drawable.ic_action_note_white_48dp, iconColor);
        typefaceSerifIcon = getTintedDrawable(R.drawable.ic_insert_comment_black_24dp, iconColor);
    }

    /** The switches and sizes of the look, from the preferences. */
    protected void readSettings() {
        transparentStatusBar = prefs.getBoolean("transparent_status_bar", false);
        transparentNavigationBar = transparentNavBar = transparentNavbar = transparentNavEnabled = translucentNavigation =
                prefs.getBoolean("transparent_navigation_bar", false);
        colorNavigationBarView = customNavigationBar = prefs.getBoolean("transparent_navigation_bar_colored", false);
        contentUnderNavigationBar = extendUnderNavbar = navigationBarOverlay = navigationOverlay = transparentNavigationBar;
        hideStatusBar = fullScreen = fullScreenMode = fullscreenMode = prefs.getBoolean("hide_status_bar", false);
        statusBarVisible = showStatusBarSpacer = !hideStatusBar;
        coloredStatusBar = tintStatusBar = !transparentStatusBar;
        useGradient = buttonsGradient = prefs.getBoolean("buttons_background_use_gradient", false);
        useGradientDivider = prefs.getBoolean("dialogs_divider_use_gradient", false);
        gradientListDivider = prefs.getBoolean("listview_divider_use_gradient", false);
        roundedFormsEdge = showRoundedEdge = roundedCornersEnabled = prefs.getBoolean("forms_background_rounded_edge", false);
        bottomBarVisible = !prefs.getBoolean("hide_bottom_navigation_menu", false);
        headerColorEnabled = bottomHeader = prefs.getBoolean("show_mode_header", true);
        listSectionNewStyle = prefs.getBoolean("listview_section_new_style", true);
        listSectionDividerHeight = prefs.getInt("listview_section_divider_height", (int) (2 * density));
        listDividerHeight = prefs.getInt("dialogs_divider_height", 1);
        dialogCornerRadius = prefs.getInt("dialogs_corners_radius", 0);
        dialogPaddingHorizontal = prefs.getInt("dialogs_listitem_padding_left", 8);
        dialogPaddingVertical = prefs.getInt("dialogs_listitem_padding_top", 8);
        dialogStrokeWidth = Math.max(1, (int) density);
        contactItemPadding = prefs.getInt("padding_left_communication_channel", 8);
        framePaddingHorizontal = dialogPaddingHorizontal;
        framePaddingVertical = dialogPaddingVertical;
        primaryKeyTextSize = prefs.getInt("font_keyb_port_dcdisplayname_font_size", 22);
        secondaryKeyTextSize = prefs.getInt("font_keyb_port_dccontactnumber_font_size", 12);
        optionsMenuAllowed = showTopLeftNavigator = true;
        insetsAware = bottomInsetsAware = navigationEnabled = navigationBarEnabled = navbarLayoutEnabled = edgeToEdge = transparentNavigationBar;
        ignoreTopInset = hideStatusBar;
        ignoreBottomInset = hideNavigation = hideNavbarInset = hideNavigationBarInset = transparentNavigationBar && !customNavigationBar;
        headerTextSize = sectionHeaderTextSize = 14;
        sectionTextSize = 12;
        largeIconSize = 48;
        trailIconSize = 24;
        systemBarOption = transparentStatusBar;
        tintCustomIcons = new boolean[8];
        colorizeIcons = tintCustomIcons;
        iconTypeEnabled = new boolean[8];
        for (int i = 0; i < tintCustomIcons.length; i++) {
            tintCustomIcons[i] = prefs.getBoolean("colorize_custom_icons_of_theme_" + i, true);
            iconTypeEnabled[i] = true;
        }
        searchSettings = new SearchSettings();
        searchSettings.enabled = prefs.getBoolean("full_text_search_enabled", true);
        themeLocked = false;
        overrideBaseColors = prefs.getBoolean("override_base_colors_of_theme", false);
        monochromeTheme = prefs.getBoolean("monochrome_theme", false);
        monochromeMode = prefs.getInt("monochrome_mode", 0);
        bound = new boolean[32];
        Arrays.fill(bound, true);
    }

    private static Typeface typeface(int index) {
        switch (index) {
            case 1: return Typeface.SANS_SERIF;
            case 2: return Typeface.SERIF;
            case 3: return Typeface.MONOSPACE;
            default: return Typeface.DEFAULT;
        }
    }

    // ---- colours, backgrounds, styles and icons read from the theme and the preferences ----

    protected int color(String key) {
        ColorEntry entry = colorEntries.get(COLOR_PREFIX + key);
        return entry == null ? 0 : entry.color;
    }

    protected BackgroundSettings background(String prefix, int color) {
        BackgroundSettings settings = new BackgroundSettings(prefix, color);
        // a preview of a standard theme shows the theme's own colours, not the user's pictures
        if (withBackgrounds) settings.readPreferences(prefs);
        backgrounds.items.put(prefix, settings);
        return settings;
    }

    protected ViewStyle style(String prefix, int fontSize) {
        return style(new ViewStyle(), prefix, fontSize);
    }

    /** A target of the answer control: its direction (1 left, 2 right, 3 up, 4 down, 0 none), icon and label. */
    protected ViewStyle answerTarget(int direction, int icon, int label) {
        return new ViewStyle(null, 5, false, 0, 0, 0, 0, false, 0, false, 0, false, 0,
                R.drawable.incall_shape_background, icon, direction, icon, label, 0, 0, 0);
    }

    /** The in-call button row: 56 dp buttons, as its layout has them, unless the user sizes them. */
    protected ViewStyle buttonRowStyle() {
        ViewStyle style = new ViewStyle();
        style.width = style.height = 56;
        return style;
    }

    protected <S extends ViewStyle> S style(S style, String prefix, int fontSize) {
        style.preference_prefix = prefix;
        style.font_size = fontSize;
        style.original = new ViewStyle(style);
        style.load(prefs);
        viewStyles.put(prefix, style);
        return style;
    }

    protected ThemeIcon icon(String name, int resourceId, int color) {
        ThemeIcon icon = new ThemeIcon(this, resourceId, name, color);
        if (!withIcons) icon.fromFile = false;
        iconDrawables.put(name, icon);
        return icon;
    }

    /** Layers of a button face: background (and frame) shapes, looked up by id by the screens. */
    protected LayerDrawable layers(int color, int frameColor, int... ids) {
        Drawable[] shapes = new Drawable[ids.length];
        for (int i = 0; i < ids.length; i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(i == 0 ? color : frameColor);
            shapes[i] = shape;
        }
        LayerDrawable layers = new LayerDrawable(shapes);
        int line = Math.max(1, (int) density);
        for (int i = 0; i < ids.length; i++) {
            layers.setId(i, ids[i]);
            if (i > 0 && ids.length > 2) {
                // side lines: left, right and top edges of the face
                int gravity = i == 1 ? Gravity.LEFT | Gravity.FILL_VERTICAL : i == 2 ? Gravity.RIGHT | Gravity.FILL_VERTICAL : Gravity.TOP | Gravity.FILL_HORIZONTAL;
                layers.setLayerGravity(i, gravity);
                if (i < 3) layers.setLayerWidth(i, line); else layers.setLayerHeight(i, line);
            } else if (i > 0) {
                ((GradientDrawable) shapes[i]).setColor(Color.TRANSPARENT);
                ((GradientDrawable) shapes[i]).setStroke(line, frameColor);
            }
        }
        return layers;
    }

    private static boolean isDark(int color) {
        return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000 < 128;
    }

    public boolean isCustomColors() {
        for (ColorEntry entry : colorEntries) {
            if (entry.color != entry.themecolor) return true;
        }
        return false;
    }

    private boolean isCustomColor(String key) {
        ColorEntry entry = colorEntries.get(COLOR_PREFIX + key);
        return entry != null && entry.color != entry.themecolor;
    }

    public boolean useThemeColors() { return isCustomColors(); }
    public boolean useCustomColors() { return isCustomColors(); }
    public boolean useMainBackgroundColor() { return isCustomColor("activity_backgroud"); }
    public boolean hasDividerColor() { return isCustomColor("activity_divider"); }
    public boolean hasCustomDividerColor() { return isCustomColor("listview_list_divider"); }
    public boolean isDarkTheme() { return isDark(mainBackgroundColor); }

    public boolean isDayNightMode() {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    // ---- drawables ----

    public Drawable getTintedDrawable(int resourceId, int color) {
        Drawable drawable = context.getResources().getDrawable(resourceId).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    public Drawable tintDrawable(Drawable drawable, int color) {
        if (drawable != null) drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    public void applyTint(Drawable drawable, int color) { tintDrawable(drawable, color); }
    public void change(Drawable drawable, int color) { tintDrawable(drawable, color); }

    public Drawable tint(Drawable drawable, int color) { return tintDrawable(drawable, color); }

    public Drawable scaleDrawable(Drawable drawable, boolean square, int dpSize, float dpPadding) {
        if (!(drawable instanceof BitmapDrawable)) return drawable;
        int size = (int) (dpSize * density + 0.5f), padding = (int) (dpPadding * density + 0.5f);
        Bitmap source = ((BitmapDrawable) drawable).getBitmap();
        int width = square ? size : size * source.getWidth() / Math.max(1, source.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width + 2 * padding, size + 2 * padding, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawBitmap(source, null, new Rect(padding, padding, padding + width, padding + size), new Paint(Paint.FILTER_BITMAP_FLAG));
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public Bitmap loadBitmap(Resources resources, int resourceId) {
        return BitmapFactory.decodeResource(resources, resourceId);
    }

    public Bitmap getBitmap(Resources resources, int resourceId) {
        Bitmap bitmap = loadBitmap(resources, resourceId);
        if (bitmap == null) return null;
        Bitmap tinted = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(headerIconsColor, PorterDuff.Mode.SRC_IN));
        new Canvas(tinted).drawBitmap(bitmap, 0, 0, paint);
        return tinted;
    }

    /** A pressed/selected/normal state list over three backgrounds. */
    protected StateListDrawable states(Drawable normal, Drawable pressed, Drawable selected) {
        StateListDrawable states = new StateListDrawable();
        if (pressed != null) states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        if (selected != null) {
            states.addState(new int[]{android.R.attr.state_selected}, selected);
            states.addState(new int[]{android.R.attr.state_focused}, selected);
        }
        states.addState(StateSet.WILD_CARD, normal);
        return states;
    }

    private static Drawable copy(Drawable drawable) {
        if (drawable == null || drawable.getConstantState() == null) return drawable;
        return drawable.getConstantState().newDrawable().mutate();
    }

    private Drawable face(BackgroundSettings settings, Drawable fallback) {
        return settings.change_background ? settings.getBackgroundDrawable() : copy(fallback);
    }

    private Drawable colorStates(int normal, int pressed) {
        return states(new ColorDrawable(normal), new ColorDrawable(pressed), new ColorDrawable(pressed));
    }

    public Drawable getButtonBackground() {
        return states(face(buttonNormalSettings, buttonNormalLayers), face(buttonPressedSettings, buttonPressedLayers), face(buttonSelectedSettings, buttonSelectedLayers));
    }

    public Drawable getHeaderButtonBackground() {
        return states(face(headerButtonsNormalBg, headerButtonsDefault1), face(headerButtonsPressedBg, headerButtonsDefault2), face(headerButtonsSelectedBg, headerButtonsDefault3));
    }

    public Drawable getTopNavigatorButtonBackground() { return getHeaderButtonBackground(); }
    public Drawable getNavigatorButtonBackground() { return getHeaderButtonBackground(); }
    public Drawable getButtonSelector() { return getHeaderButtonBackground(); }

    public Drawable getHeaderSelector() {
        return states(face(headingsNormalBg, headingsDefault), face(headingsPressedBg, listDefault2), null);
    }

    public Drawable getKeyButtonBackground() {
        return states(face(headerIconsNormalBg, headerIconsDefault), face(headerIconsPressedBg, listDefault2), null);
    }

    public Drawable getDialpadButtonBackground() {
        return states(face(numpadButtonsNormalBg, numpadButtonsDefault1), face(numpadButtonsPressedBg, numpadButtonsDefault2), face(numpadButtonsSelectedBg, numpadButtonsDefault3));
    }

    public Drawable getKeypadButtonBackground() { return getDialpadButtonBackground(); }

    public Drawable getBottomMenuButtonBackground() {
        return states(face(bottomButtonsNormalBg, bottomDefault1), face(bottomButtonsPressedBg, bottomDefault2), face(bottomButtonsSelectedBg, bottomDefault3));
    }

    public Drawable getSearchQueryBackground() { return rounded(searchQueryBackgroundColor, 4); }

    public Drawable getDialButtonBackground() {
        return states(face(numpadAddNormalBg, numpadAddDefault1), face(numpadAddPressedBg, numpadAddDefault2), null);
    }

    public Drawable getDialedLabelBackground() {
        return states(face(dialedNormalBg, dialedDefault1), face(dialedPressedBg, dialedDefault2), face(dialedSelectedBg, dialedDefault3));
    }

    public Drawable getItemBackground() {
        return states(face(listNormalBg, listDefault1), face(listPressedBg, listDefault2), null);
    }

    public Drawable getListItemBackground() {
        return states(face(listItemNormalSettings, listItemNormalLayers), face(listItemPressedSettings, listItemPressedLayers), null);
    }

    public Drawable createItemBackground() { return getItemBackground(); }
    public Drawable createSelectorBackground() { return getButtonBackground(); }
    public Drawable getImageButtonBackground() { return getButtonBackground(); }
    public Drawable getBackgroundDrawable() { return getListItemBackground(); }
    public Drawable getSpinnerBackground() { return copy(spinnerBackground); }
    public Drawable getContactItemBackground() { return getItemBackground(); }
    public Drawable getSelectorDrawable() { return getListItemBackground(); }
    public Drawable getDropDownBackground(ListView list) { return getListItemBackground(); }
    public Drawable resolveListBackground(ListView list) { return getListItemBackground(); }
    public Drawable getRowHighlightDrawable() { return new ColorDrawable(listPressedColor); }
    public Drawable highlightDrawable() { return new ColorDrawable(listPressedColor); }
    public Drawable getHighlightBackground() { return new ColorDrawable(listPressedColor); }
    public Drawable getFocusedBackground() { return new ColorDrawable(listPressedColor); }
    public Drawable getDefaultBackground() { return face(listNormalBg, listDefault1); }
    public Drawable backgroundDrawable() { return face(listNormalBg, listDefault1); }
    public Drawable getNormalBackground() { return face(normalBackground, normalLayers); }
    public Drawable getPressedBackground() { return face(pressedBackground, pressedLayers); }
    public Drawable getSelectedBackground() { return face(selectedBackground, selectedLayers); }
    public Drawable getHeaderBackground() { return face(headerBackground, headerLayers); }
    public Drawable getHeaderDrawable() { return face(headerBackground, headerLayers); }
    public Drawable getHeaderTextBackground() { return new ColorDrawable(sectionBackgroundStartColor); }
    public Drawable getTitleBackground() { return face(headerBackground, headerLayers); }
    public Drawable getTopMenuBackground(View view) { return headerBackground.change_background ? headerBackground.getViewBackgroundDrawable(view) : copy(headerLayers); }
    public Drawable getTopMenuDrawable(View view) { return getTopMenuBackground(view); }
    public Drawable getDialogBackground() { return face(dialogBackgroundSettings, dialogLayers); }
    public Drawable getWindowBackground() { return new ColorDrawable(dialogBackgroundColor); }
    public Drawable createViewBackground(View view) { return backgroundSettings.change_background ? backgroundSettings.getViewBackgroundDrawable(view) : new ColorDrawable(mainBackgroundColor); }

    public Drawable sectionDrawable() {
        return new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{sectionBackgroundStartColor, sectionBackgroundEndColor});
    }

    public Drawable sectionDrawableBottom() {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{sectionBackgroundStartColor, sectionBackgroundEndColor});
    }

    public Drawable rightButtonDrawable() { return states(new ColorDrawable(Color.TRANSPARENT), new ColorDrawable(listPressedColor), null); }

    private StateListDrawable checkStates(int on, int off, int color) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_checked}, getTintedDrawable(on, color));
        states.addState(StateSet.WILD_CARD, getTintedDrawable(off, color));
        return states;
    }

    public StateListDrawable getCheckboxDrawable() { return checkStates(R.drawable.ic_check_box_white_24dp, R.drawable.ic_check_box_outline_blank_white_24dp, dialogIconsColor); }
    public Drawable getCheckBoxDrawable() { return getCheckboxDrawable(); }
    public Drawable getCheckDrawable() { return getCheckboxDrawable(); }
    public Drawable getCheckBoxButtonDrawable() { return getCheckboxDrawable(); }
    public Drawable getCheckMarkDrawable() { return getCheckboxDrawable(); }
    public Drawable createCheckDrawable() { return getCheckboxDrawable(); }
    public StateListDrawable getRadioDrawable() { return checkStates(R.drawable.ic_radio_button_on_white_24dp, R.drawable.ic_radio_button_off_white_24dp, dialogIconsColor); }
    public Drawable getRadioButtonDrawable() { return getRadioDrawable(); }
    public Drawable getTranslateIcon() { return getTintedDrawable(R.drawable.ic_public_black_24dp, iconColor); }
    public ThemeIcon getSpecialKeyIcon() { return plusIcon; }

    public Drawable getPlaceholderDrawable(Drawable placeholder, int size) {
        if (placeholder == null) return null;
        Drawable drawable = copy(placeholder);
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }

    /** The drawable a screen shows for a button: its icon tinted for the light (0) or dark panels. */
    public Drawable drawableFor(ButtonSpec button, int theme) {
        return getTintedDrawable(button.iconRes, theme == 0 ? iconColor : headerIconsColor);
    }

    public Drawable fallbackDrawable(int screen, int mode, int theme, int iconId, boolean large, int layoutDirection, int slot, boolean mirrored, Object info) {
        if (iconId == 0) return null;
        Drawable drawable = getTintedDrawable(iconId, theme == 0 ? iconColor : headerIconsColor);
        if (mirrored) drawable.setAutoMirrored(layoutDirection == View.LAYOUT_DIRECTION_RTL);
        return drawable;
    }

    public int fallbackLabel(int screen, int mode, int theme, int iconId, boolean large, int layoutDirection, int slot, boolean mirrored, Object info) {
        return info instanceof ButtonSpec ? ((ButtonSpec) info).labelRes : R.string.app_name;
    }

    public Drawable getButtonDrawable(int anchor, Context context, int size, int iconId, boolean large, int layoutDirection, int slot, boolean mirrored, Object info) {
        Drawable drawable = fallbackDrawable(anchor, slot, 0, iconId, large, layoutDirection, slot, mirrored, info);
        return drawable == null ? null : scaleDrawable(drawable, true, size, 0f);
    }

    public int getButtonTextRes(int anchor, Context context, int size, int iconId, boolean large, int layoutDirection, int slot, boolean mirrored, Object info) {
        return fallbackLabel(anchor, slot, 0, iconId, large, layoutDirection, slot, mirrored, info);
    }

    public Drawable getActionIcon(int theme, Context context, int iconId, int color, boolean large, int layoutDirection, int slot, boolean mirrored, Object info) {
        return iconId == 0 ? null : getTintedDrawable(iconId, color);
    }

    // ---- shapes and layered faces ----

    public void tintShape(GradientDrawable shape, int color) {
        if (shape != null) shape.setColor(color);
    }

    public void applyGradient(GradientDrawable shape, int startColor, int endColor) {
        if (shape == null) return;
        shape.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        shape.setColors(useGradient || buttonsGradient ? new int[]{startColor, endColor} : new int[]{endColor, endColor});
    }

    public void setGradientColors(GradientDrawable shape, int startColor, int endColor) { applyGradient(shape, startColor, endColor); }

    public void applyEdgeColors(GradientDrawable shape, int startColor, int endColor) {
        if (shape != null) shape.setColors(new int[]{startColor, endColor});
    }

    public void applyDisplayGradient(Drawable display, int color, int frameColor) {
        if (display instanceof GradientDrawable) {
            ((GradientDrawable) display).setColor(color);
            ((GradientDrawable) display).setStroke(Math.max(1, (int) density), frameColor);
        } else {
            tintDrawable(display, color);
        }
    }

    private void paint(Drawable face, int background, int frame, int... lines) {
        if (!(face instanceof LayerDrawable)) return;
        LayerDrawable layers = (LayerDrawable) face;
        for (int i = 0; i < layers.getNumberOfLayers(); i++) {
            Drawable layer = layers.getDrawable(i);
            if (!(layer instanceof GradientDrawable)) continue;
            if (i == 0) ((GradientDrawable) layer).setColor(background);
            else if (layers.getNumberOfLayers() == 2) ((GradientDrawable) layer).setStroke(Math.max(1, (int) density), frame);
            else ((GradientDrawable) layer).setColor(i - 1 < lines.length ? lines[i - 1] : frame);
        }
    }

    public void applyNumpadButtons(Drawable normal, Drawable pressed, Drawable selected) {
        paint(normal, numpadEndColor, numpadFrameColor);
        paint(pressed, numpadPressedColor, numpadFrameColor);
        paint(selected, numpadSelectedColor, numpadFrameColor);
    }

    public void applyNumpadAdd(Drawable normal, Drawable pressed) {
        paint(normal, numpadEndColor, numpadFrameColor);
        paint(pressed, numpadPressedColor, numpadFrameColor);
    }

    public void applyDialedNumber(Drawable normal, Drawable pressed, Drawable selected) { applyNumpadButtons(normal, pressed, selected); }

    public void applyHeaderButtons(Drawable normal, Drawable pressed, Drawable selected) {
        paint(normal, headerBgColor, headerTopLineColor, headerLeftLineColor, headerRightLineColor, headerTopLineColor);
        paint(pressed, headerPressedColor, headerTopLineColor, headerLeftLineColor, headerRightLineColor, headerTopLineColor);
        paint(selected, headerPressedColor, headerTopLineColor, headerLeftLineColor, headerRightLineColor, headerTopLineColor);
    }

    public void applyBottomMenuButtons(Drawable normal, Drawable pressed, Drawable selected) {
        paint(normal, bottomBgColor, bottomTopLineColor, bottomLeftLineColor, bottomRightLineColor, bottomTopLineColor);
        paint(pressed, headerPressedColor, bottomTopLineColor, bottomLeftLineColor, bottomRightLineColor, bottomTopLineColor);
        paint(selected, headerPressedColor, bottomTopLineColor, bottomLeftLineColor, bottomRightLineColor, bottomTopLineColor);
    }

    public void setSegmentBackgrounds(Drawable left, Drawable middle, Drawable right) { applyHeaderButtons(left, middle, right); }
    public void applyStateDrawables(Drawable normal, Drawable pressed, Drawable selected) { applyHeaderButtons(normal, pressed, selected); }
    public void setButtonBackgrounds(Drawable normal, Drawable pressed, Drawable selected) {
        paint(normal, dialogBackgroundColor, dialogStrokeColor);
        paint(pressed, dialogListPressedColor, dialogStrokeColor);
        paint(selected, dialogListPressedColor, dialogStrokeColor);
    }

    public void setListItemBackgrounds(Drawable normal, Drawable pressed) {
        paint(normal, dialogBackgroundColor, dialogListDividerColor);
        paint(pressed, dialogListPressedColor, dialogListDividerColor);
    }

    public void applyHeaderIcons(Drawable normal, Drawable pressed) {
        paint(normal, Color.TRANSPARENT, headerTopLineColor);
        paint(pressed, headerPressedColor, headerTopLineColor);
    }

    public void applyHeadings(Drawable normal, Drawable pressed) { applyHeaderIcons(normal, pressed); }

    public void applyListDrawables(Drawable normal, Drawable pressed) {
        paint(normal, listBackgroundColor, listDividerColor);
        paint(pressed, listPressedColor, listDividerColor);
    }

    public void applyListIconDrawables(Drawable normal, Drawable pressed) {
        paint(normal, Color.TRANSPARENT, listDividerColor);
        paint(pressed, listPressedColor, listDividerColor);
    }

    // ---- icons ----

    public void refreshIcons() {
        for (IconDrawables icon : iconDrawables.values()) icon.reloadIcons();
    }

    public void refreshIconsDualsim() {
        if (simIconDrawables != null) simIconDrawables.reloadIcons();
    }

    public void refreshAllIcons() {
        for (IconDrawables icon : iconDrawables.values()) {
            icon.mainIcon = null;
            icon.reloadIcons();
        }
    }

    // ---- text ----

    public void applyTextStyle(TextView view, ViewStyle style, int color) {
        if (view == null) return;
        view.setTextColor(color);
        if (style == null) return;
        if (style.change_font) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.font_size);
            view.setTypeface(typeface(style.font_typeface));
        }
        if (style.change_forecolor) view.setTextColor(style.forecolor);
        view.setAllCaps(style.all_caps);
        if (style.maxlines > 0) view.setMaxLines(style.maxlines);
        if (style.change_shadow) view.setShadowLayer(style.shadow_radius, style.shadow_dx, style.shadow_dy, style.shadow_color);
        if (style.change_paddings) {
            view.setPadding((int) (style.padding_left * density + 0.5f), (int) (style.padding_top * density + 0.5f),
                    (int) (style.padding_right * density + 0.5f), (int) (style.padding_bottom * density + 0.5f));
        }
        if (style.change_gravity) view.setGravity(style.gravity);
        if (style.change_backgroundcolor) view.setBackgroundColor(style.backgroundcolor);
    }

    public void applyTextStyle(TextView view, ViewStyle style, int color, boolean singleLine, boolean ellipsize) {
        applyTextStyle(view, style, color);
        if (view == null) return;
        view.setSingleLine(singleLine && (style == null || !style.word_wrap));
        if (ellipsize) view.setEllipsize(TextUtils.TruncateAt.END);
    }

    public void applyTextStyle(TextView view, ViewStyle style, int color, boolean singleLine, boolean ellipsize, boolean bold, boolean italic, Typeface typeface, boolean applyColor) {
        if (view == null) return;
        applyTextStyle(view, style, applyColor ? color : view.getCurrentTextColor(), singleLine, ellipsize);
        int face = (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0);
        if (typeface != null || face != 0) view.setTypeface(typeface != null ? typeface : view.getTypeface(), face);
    }

    private void applySizedStyle(TextView view, ViewStyle style, int color, int size, boolean singleLine, boolean ellipsize) {
        applyTextStyle(view, style, color, singleLine, ellipsize);
        if (view != null && size > 0 && (style == null || !style.change_font)) view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void applyHeaderStyle(TextView view, ViewStyle style, int color, int size, boolean singleLine, boolean ellipsize) { applySizedStyle(view, style, color, size, singleLine, ellipsize); }
    public void applySectionTextStyle(TextView view, ViewStyle style, int color, int size, boolean singleLine, boolean ellipsize) { applySizedStyle(view, style, color, size, singleLine, ellipsize); }
    public void styleHeader(TextView view, ViewStyle style, int color, int size, boolean singleLine, boolean ellipsize) { applySizedStyle(view, style, color, size, singleLine, ellipsize); }
    public void styleHeaderText(TextView view, ViewStyle style, int color, int size, boolean singleLine, boolean ellipsize) { applySizedStyle(view, style, color, size, singleLine, ellipsize); }
    public void applyLabelStyle(TextView view, ViewStyle style, int color, int flags, boolean singleLine, boolean ellipsize) {
        applyTextStyle(view, style, color, singleLine, ellipsize);
        if (view != null && flags != 0) view.setPaintFlags(view.getPaintFlags() | flags);
    }

    public void applyNumberStyle(TextView view, ViewStyle style, int color) { applyTextStyle(view, style, color); }
    public void styleText(TextView view, ViewStyle style, int color) { applyTextStyle(view, style, color); }
    public void applyExpandableTextStyle(ExpandableTextView view, ViewStyle style, int color) {
        if (view != null) applyTextStyle((TextView) view.findViewById(R.id.expandable_text), style, color);
    }

    public int expandIndicatorColor(ViewStyle style, int color) { return style != null && style.change_forecolor ? style.forecolor : color; }
    public int getExpandIndicatorColor(int color, int fallback) { return color != 0 ? color : fallback; }
    public boolean isNoteExpanded(int noteSettings) { return noteSettings != 0; }
    public boolean getBooleanOption(String[] keys) { return keys != null && keys.length > 0 && prefs.getBoolean(keys[0], false); }

    public void applyHeaderTextStyle(TextView view) { applyTextStyle(view, sectionHeaderFont, sectionHeaderColor); }
    public void applyPinnedHeaderStyle(TextView view) { applyTextStyle(view, sectionHeaderFont, sectionHeaderColor); view.setBackgroundDrawable(getHeaderTextBackground()); }
    public void applyNameTextStyle(TextView view) { applyTextStyle(view, nameTextStyle, defaultNameColor); }
    public void applyDropDownStyle(TextView view) { applyTextStyle(view, primaryTextStyle, dialogTextColor); }
    public void styleLabel(boolean secondary, TextView view) { applyTextStyle(view, secondary ? secondaryTextStyle : primaryTextStyle, secondary ? dialogSecondaryColor : dialogPrimaryColor); }

    public void applyIconStyle(ImageView view, ViewStyle style) {
        if (view == null) return;
        view.setColorFilter(style != null && style.change_forecolor ? style.forecolor : iconColor, PorterDuff.Mode.SRC_IN);
    }

    /** Background of a panel of the main screen: 0 the header face, otherwise the list item face. */
    public void applyIconTint(ImageView view) { applyIconStyle(view, null); }

    public void applyBackgroundStyle(View view, int style) {
        if (view != null) view.setBackgroundDrawable(style == 0 ? getHeaderDrawable() : getListItemBackground());
    }

    public void applyButtonStyle(Button button) { styleButton(button); }
    public void styleDialogButton(Button button) { styleButton(button); }
    public void styleDropDownItem(TextView view) { applyDropDownStyle(view); }

    public void styleButton(Button button) {
        if (button == null) return;
        button.setTextColor(dialogTextColor);
        button.setBackgroundDrawable(getButtonBackground());
    }

    public void setButtonEnabled(boolean enabled, ImageButton button, Drawable icon) {
        if (button == null) return;
        button.setEnabled(enabled);
        tintDrawable(icon, enabled ? headerIconsColor : disabledIconColor);
        button.setImageDrawable(icon);
    }

    public void setActionButtonEnabled(boolean enabled, ImageButton button, Drawable icon) { setButtonEnabled(enabled, button, icon); }
    public void setImageButtonEnabled(boolean enabled, ImageButton button, Drawable icon) { setButtonEnabled(enabled, button, icon); }

    public void setButtonState(boolean enabled, ImageButton button, int color) {
        if (button == null) return;
        button.setEnabled(enabled);
        button.setColorFilter(enabled ? color : disabledIconColor, PorterDuff.Mode.SRC_IN);
    }

    public Drawable applySelector(View view, Drawable selector, boolean keepPadding) {
        if (view == null) return selector;
        int l = view.getPaddingLeft(), t = view.getPaddingTop(), r = view.getPaddingRight(), b = view.getPaddingBottom();
        view.setBackgroundDrawable(selector);
        if (keepPadding) view.setPadding(l, t, r, b);
        return selector;
    }

    public Drawable setButtonBackground(View view, Object background) {
        if (background instanceof Drawable) view.setBackgroundDrawable((Drawable) background);
        else if (background instanceof Integer) view.setBackgroundColor((Integer) background);
        return view.getBackground();
    }

    public Drawable applyBackground(View view, Drawable background) {
        if (view != null) view.setBackgroundDrawable(background);
        return background;
    }

    public Drawable applyBackground(View videoView, View mainView, BackgroundSettings settings, Object listener) { return applyVideoBackground(videoView, mainView, settings, listener); }
    public Drawable applyViewBackground(View view, Drawable background) { return applyBackground(view, background); }
    public Drawable setViewBackground(View view, Drawable background) { return applyBackground(view, background); }
    public Drawable setBackground(View view, Drawable background) { return applyBackground(view, background); }

    public void applyViewBackgroundOptional(View view, Drawable background, boolean clearWhenMissing) {
        if (view == null) return;
        if (background != null) view.setBackgroundDrawable(background);
        else if (clearWhenMissing) view.setBackgroundDrawable(null);
    }

    public Drawable applyVideoBackground(View videoView, View mainView, BackgroundSettings settings, Object listener) {
        // video backgrounds show their first frame (the thumbnail) behind the screen
        Drawable background = settings.getDisplayDrawable();
        mainView.setBackgroundDrawable(background);
        videoView.setVisibility(View.GONE);
        return background;
    }

    public void setupBackgroundVideo(View videoView, View mainView, BackgroundSettings settings, Object listener) {
        applyVideoBackground(videoView, mainView, settings, listener);
    }

    // ---- dialogs ----

    public void styleDialog(Dialog dialog) { styleDialog(dialog, false); }

    public void styleDialog(Dialog dialog, boolean buttons) {
        if (dialog == null || dialog.getWindow() == null) return;
        dialog.getWindow().setBackgroundDrawable(getDialogBackground());
        View title = dialog.findViewById(android.R.id.title);
        if (title instanceof TextView) ((TextView) title).setTextColor(dialogTitleColor);
        View message = dialog.findViewById(android.R.id.message);
        if (message instanceof TextView) ((TextView) message).setTextColor(dialogTextColor);
        if (dialog instanceof AlertDialog) {
            AlertDialog alert = (AlertDialog) dialog;
            if (alert.getListView() != null) applyListViewStyle(alert.getListView());
            if (buttons) {
                for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                    styleButton(alert.getButton(which));
                }
            }
        }
    }

    public void styleAlertDialog(AlertDialog dialog, boolean buttons) { styleDialog(dialog, buttons); }
    public void styleListDialog(AlertDialog dialog) { styleDialog(dialog, true); }

    /** A full-screen dialog: its window and its content view take the dialog background. */
    public void applyDialogStyle(Dialog dialog, int contentId) {
        styleDialog(dialog, false);
        View content = dialog.findViewById(contentId);
        if (content != null) content.setBackgroundColor(dialogBackgroundColor);
    }

    public void applyTheme(Dialog dialog, int contentId) { applyDialogStyle(dialog, contentId); }
    public void applyDialog(AlertDialog dialog, boolean buttons) { styleDialog(dialog, buttons); }
    public void applyDialogStyle(AlertDialog dialog, boolean buttons) { styleDialog(dialog, buttons); }
    public void applyDialogTheme(Dialog dialog) { styleDialog(dialog, true); }
    public void applyDialogTheme(Dialog dialog, boolean buttons) { styleDialog(dialog, buttons); }
    public void applyDialogTheme(Activity activity, Dialog dialog) { styleDialog(dialog, true); }
    public void applyTheme(AlertDialog dialog) { styleDialog(dialog, true); }
    public void applyTheme(AlertDialog dialog, boolean buttons) { styleDialog(dialog, buttons); }
    public void applyThemeToDialog(AlertDialog dialog, boolean buttons) { styleDialog(dialog, buttons); }
    public void applyToDialog(AlertDialog dialog) { styleDialog(dialog, true); }
    public void applyToDialog(AlertDialog dialog, boolean buttons) { styleDialog(dialog, buttons); }
    public void themeDialog(AlertDialog dialog, boolean buttons) { styleDialog(dialog, buttons); }
    public void themeDialogBase(Dialog dialog) { styleDialog(dialog, false); }
    public void updateDialogViews(AlertDialog dialog) { styleDialog(dialog, true); }
    public void styleProgressDialog(ProgressDialog dialog) { styleDialog(dialog, true); }
    public void showProgress(ProgressDialog dialog) { styleDialog(dialog, true); dialog.show(); }

    public void styleTransparentDialog(AlertDialog dialog) {
        styleDialog(dialog, true);
        if (dialog.getWindow() != null) dialog.getWindow().setDimAmount(0f);
    }

    public boolean applyListViewStyle(ListView list) {
        if (list == null) return false;
        list.setBackgroundColor(dialogBackgroundColor);
        list.setDivider(new ColorDrawable(dialogListDividerColor));
        list.setDividerHeight(listDividerHeight);
        list.setSelector(getListItemBackground());
        return true;
    }

    public boolean applyListViewTheme(ListView list) { return applyListViewStyle(list); }

    // ---- windows, system bars and insets ----

    public void applySystemBars(Activity activity) {
        Window window = activity.getWindow();
        if (window == null) return;
        if (hideStatusBar) window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (transparentStatusBar) window.setStatusBarColor(Color.TRANSPARENT);
        else window.setStatusBarColor(statusBarColor);
        window.setNavigationBarColor(transparentNavigationBar ? Color.TRANSPARENT : navigationBarColor);
    }

    public void applyStatusBarColor(Activity activity) { applySystemBars(activity); }
    public void applySystemBarColors(Activity activity) { applySystemBars(activity); }
    public void updateSystemBarColors(Activity activity) { applySystemBars(activity); }
    public void updateSystemBars(Activity activity) { applySystemBars(activity); }
    public void updateWindowFlags(Activity activity) { applySystemBars(activity); }
    public void updateInsets(Activity activity) { applySystemBars(activity); }
    public void applyWindowInsets(Activity activity) { applySystemBars(activity); }

    public void applyWindowColors(Activity activity) {
        applySystemBars(activity);
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(mainBackgroundColor));
    }

    public void updateHeaderLayout(Activity activity, boolean keyboardOpen) {
        View header = activity.findViewById(R.id.activity_header);
        if (header != null) header.setVisibility(keyboardOpen && fullscreenMode ? View.GONE : View.VISIBLE);
    }

    public int pxToDp(int px) { return (int) (px / density + 0.5f); }
    public int computeNavbarHeight(int px) { return pxToDp(px); }

    /** Default height (dp) of the dial pad buttons of a keyboard style: the compact style (1) has lower keys. */
    public int getDialpadButtonHeight(int keyboardStyle) {
        return keyboardStyle == 1 ? 48 : 56;
    }

    /** Re-reads the dial pad fonts after the keyboard style changed. */
    public void applyDialpadKeyboardStyle(int keyboardStyle) {
        for (String key : KEYPAD_FONTS) viewStyles.get(key).load(prefs);
        primaryKeyTextSize = prefs.getInt("font_keyb_port_dcdisplayname_font_size", primaryKeyTextSize);
        secondaryKeyTextSize = prefs.getInt("font_keyb_port_dccontactnumber_font_size", secondaryKeyTextSize);
    }

    public int computeButtonHeight(int columns) {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int height = (int) (metrics.heightPixels / metrics.density / 10); // dp: the keypad scales it by the density
        return columns > 4 ? height * 4 / columns : height;
    }

    /** Shows the margin under the content that the navigation bar needs (transparent bar) or the plain one. */
    public View selectBottomMargin(Activity activity, View transparentMargin, View opaqueMargin, boolean keyboardShown) {
        boolean transparent = (transparentNavBar || transparentNavigationBar) && !keyboardShown;
        if (transparentMargin != null) transparentMargin.setVisibility(transparent ? View.VISIBLE : View.GONE);
        if (opaqueMargin != null) opaqueMargin.setVisibility(transparent ? View.GONE : View.VISIBLE);
        return transparent ? transparentMargin : opaqueMargin;
    }

    public View applyBottomMargin(Activity activity, View transparentMargin, View opaqueMargin, boolean keyboardShown) { return selectBottomMargin(activity, transparentMargin, opaqueMargin, keyboardShown); }
    public void setNavBarMargins(Activity activity, View transparentMargin, View opaqueMargin, boolean keyboardShown) { selectBottomMargin(activity, transparentMargin, opaqueMargin, keyboardShown); }

    public void applyListInsets(Activity activity, ListView list) {
        if (list != null && (transparentNavBar || transparentNavigationBar)) {
            list.setClipToPadding(false);
            list.setPadding(list.getPaddingLeft(), list.getPaddingTop(), list.getPaddingRight(), navigationBarHeight(activity));
        }
    }

    public void applyListInsets(Activity activity, ListView first, ListView second) {
        applyListInsets(activity, first);
        applyListInsets(activity, second);
    }

    private int navigationBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public void adjustContentLayout(Activity activity, ListView list, LinearLayout layout) {
        applyListInsets(activity, list);
        if (layout != null && backgroundSettings.change_background) layout.setBackgroundDrawable(backgroundSettings.getViewBackgroundDrawable(layout));
    }

    public void adjustPreviewLayout(Activity activity, ListView list, LinearLayout layout) { adjustContentLayout(activity, list, layout); }
    public void applyPreviewLayout(Activity activity, ListView list, LinearLayout layout) { adjustContentLayout(activity, list, layout); }

    // ---- headers of the secondary screens ----

    private static View find(Object host, int id) {
        return host instanceof Activity ? ((Activity) host).findViewById(id) : ((View) host).findViewById(id);
    }

    /** Themes the header of a secondary screen or popup (title, background, back button) and returns its holder. */
    public ItemViewHolder createHeader(Object host, View.OnClickListener listener, int titleRes, boolean darkIcons, boolean showSubtitle,
                                       ViewStyle titleStyle, Object background, Object lifecycleListener) {
        ItemViewHolder holder = new ItemViewHolder();
        holder.view = find(host, R.id.activity_header);
        TextView title = (TextView) find(host, R.id.tv_activity_title);
        if (title != null) {
            title.setText(titleRes);
            applyTextStyle(title, titleStyle, titleColor);
        }
        View subtitle = find(host, R.id.tv_activity_subtitle);
        if (subtitle != null) subtitle.setVisibility(showSubtitle ? View.VISIBLE : View.GONE);
        if (holder.view != null) {
            if (background instanceof BackgroundSettings && ((BackgroundSettings) background).change_background) {
                holder.view.setBackgroundDrawable(((BackgroundSettings) background).getViewBackgroundDrawable(holder.view));
            } else if (background instanceof Integer) {
                holder.view.setBackgroundColor((Integer) background);
            } else {
                holder.view.setBackgroundDrawable(getHeaderDrawable());
            }
            holder.view.setOnClickListener(listener);
        }
        // The header's title, back, options and add buttons go to the screen's listener (its onClick tells them apart).
        for (int id : new int[] {R.id.headerTitleSubtitle, R.id.ib_Backward, R.id.ib_OptionsMenu, R.id.groups_action_add}) {
            View button = find(host, id);
            if (button != null) button.setOnClickListener(listener);
        }
        if (host instanceof Activity) applySystemBars((Activity) host);
        return holder;
    }

    public ItemViewHolder createHeader(Activity activity, View.OnClickListener listener, int titleRes, boolean darkIcons, Object lifecycleListener) {
        return createHeader(activity, listener, titleRes, darkIcons, false, headerStyle, headerBackground, lifecycleListener);
    }

    public ItemViewHolder initHeader(Activity activity, View.OnClickListener listener, int titleRes, boolean darkIcons, boolean showSubtitle, ViewStyle style, Object background, Object lifecycleListener) {
        return createHeader(activity, listener, titleRes, darkIcons, showSubtitle, style, background, lifecycleListener);
    }

    public ItemViewHolder createItemHolder(Activity activity, View.OnClickListener listener, int titleRes, boolean darkIcons, Object lifecycleListener) {
        return createHeader(activity, listener, titleRes, darkIcons, lifecycleListener);
    }

    public ItemViewHolder createThemeSelector(Activity activity, View.OnClickListener listener, int titleRes, boolean darkIcons, boolean showSubtitle, boolean longTap, boolean colorize, Object lifecycleListener) {
        return createHeader(activity, listener, titleRes, darkIcons, showSubtitle, headerStyle, headerBackground, lifecycleListener);
    }

    public ItemViewHolder createThemedBar(Activity activity, View.OnClickListener listener, int titleRes, boolean darkIcons, boolean showSubtitle, ThemeIcon backIcon, Drawable titleIcon, Object lifecycleListener) {
        ItemViewHolder holder = createHeader(activity, listener, titleRes, darkIcons, showSubtitle, headerStyle, headerBackground, lifecycleListener);
        TextView title = (TextView) activity.findViewById(R.id.tv_activity_title);
        if (title != null && titleIcon != null) title.setCompoundDrawablesWithIntrinsicBounds(titleIcon, null, null, null);
        return holder;
    }

    public ItemViewHolder showOptionsDialog(Object parent, Object host, Object header, View.OnClickListener listener, int titleRes, boolean darkIcons, boolean showSubtitle, int background, int textColor, Object lifecycleListener) {
        ItemViewHolder holder = createHeader(host, listener, titleRes, darkIcons, showSubtitle, headerStyle, background, lifecycleListener);
        TextView title = (TextView) find(host, R.id.tv_activity_title);
        if (title != null) title.setTextColor(textColor);
        return holder;
    }

    // ---- settings ----

    public void refreshSettings() {
        fixedLayout = prefs.getBoolean("contact_list_fixed_layout", fixedLayout);
        wideLayout = prefs.getBoolean("contact_list_wide_layout", wideLayout);
        navigationEnabled = prefs.getBoolean("navigation_bar_enabled", navigationEnabled);
        transparentNavEnabled = prefs.getBoolean("transparent_navigation_bar", transparentNavEnabled);
    }

    public void applyChanges() {
        applyTheme(prefs);
    }

    public void applyDefaultTheme() {
        NullSafeEditor editor = prefs.edit();
        for (ColorEntry entry : colorEntries) {
            editor.remove(entry.ID);
            entry.color = entry.themecolor;
        }
        editor.commit();
        readColors();
        buildIcons();
    }

    /** Re-reads the colours of the theme being customised from the given preferences. */
    public void applyTheme(NullSafePreferences preferences) {
        for (ColorEntry entry : colorEntries) entry.color = preferences.getInt(entry.ID, entry.themecolor);
        readColors();
        buildIcons();
    }

    public ButtonSpec callStyle() { return dialButton; }
    public ButtonSpec endCallStyle() { return holdButton; }

    public static void copySettings(NullSafePreferences preferences, String fromPrefix, String toPrefix) {
        copyButtonSetting(preferences, fromPrefix, toPrefix);
    }

}
