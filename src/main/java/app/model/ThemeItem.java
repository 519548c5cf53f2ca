package app.model;

import app.settings.ThemeManager;

/**
 * One built-in theme style read from res/xml/standard_themes.xml: its style, type, name and the
 * colours its preview shows; {@link #theme} is the theme built from it for a preview mode.
 */
public class ThemeItem {

    public int styleId;
    public String styleName;
    public String name;
    public String displayName;
    public int styleType;

    public int textColorPrimary;
    public int textColorPrimaryDisabled;
    public int textColorSecondary;
    public int textColorSecondaryDisabled;

    public int applicationBackgroundColor;
    public int dividerColor;
    public int dividerDarkColor;
    public int lightButtonsBackgroundColor;
    public int lightButtonsBackgroundStartColor;
    public int lightButtonsPressedColor;
    public int lightButtonsForegroundColor;
    public int darkButtonsBackgroundColor;
    public int darkButtonsForegroundColor;
    public int darkButtonsBackgroundStartColor;
    public int darkButtonsBackgroundTopLineColor;
    public int darkButtonsBackgroundLeftLineColor;
    public int darkButtonsBackgroundRightLineColor;
    public int middleButtonsBackgroundEndColor;
    public int middleButtonsBackgroundStartColor;
    public int dialogTitleBackgroundColor;
    public int dialogTitleStrokeColor;
    public int dialogIconDisabledColor;
    public int navigatorButtonsColor;
    public int dialerButtonNumberColor;
    public int dialerButtonPrimaryColor;
    public int dialerButtonSecondaryColor;
    public int digitsTextColor;
    public int listViewBackgroundColor;
    public int listHeaderForegroundColor;
    public int listSectionForegroundColor;
    public int listViewDualSimTextColor;
    public int listViewItemLine1Color;
    public int listViewItemLine2Color;
    public int listViewItemLine3Color;
    public int listViewItemSmallColor;
    public int listViewItemHighlightColor;

    /** The theme built from this style for previews; made on first need. */
    public ThemeManager theme;

    /** Builds the preview theme for the given preview mode. */
    public void createPreviewDrawables(int mode) {
        theme = new ThemeManager(this, mode, false, false);
    }
}
