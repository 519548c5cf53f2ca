package app.ui;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import app.settings.AppSettings2;

import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.MainGridView;
import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

import app.model.ColorEntry;
import app.model.IconDrawables;
import app.model.NullSafePreferences;

public class ContactListFragment extends ZoomablePopupLayout {

    public static String accountType;

    public static String filterText2;

    public static int buttonWidth;

    public static boolean isDarkModeActive;

    public ImageButton backButton;

    public ImageButton deleteButton;

    public TextView titleLabel;

    public TextView subtitleLabel;

    public EditText fullTextSearchEdit;

    public ImageButton btnLeftKey;

    public ImageButton btnRightKey;

    public TextView counterText;

    public TextView countView;

    public TextView countLabel;

    public TextView counterLabel;

    public ImageView iconView;

    public ImageButton addButton;

    public ImageButton addContactButton;

    public ImageButton btnSpecialKey;

    // ── Нижние кнопки ─────────────────────────────────────────────────────────

    public Button favoritesButton;

    public Button historyButton;

    public Button contactsButton;

    public Button actionButtonFour;

    public TextView footerLabel;

    public ContactAdapter adapter;

    public MainGridView contactGrid;

    // ── Состояние текущей вкладки / экрана ────────────────────────────────────

    /** 0 — избранное, 1 — история, 2 — контакты. */
    public int currentTab = 2;

    public int groupMode = 0;

    public boolean roundedEdgeEnabled = AppSettings2.roundedEdgeDefault;

    // ── Состояние клавиатуры ──────────────────────────────────────────────────

    public boolean keyboardVisible = true;

    public final void applyItemBackgrounds() {
        for (View view : themedViews) {
            view.setBackgroundDrawable(myApplication.defaultTheme.getItemBackground());
        }
    }

    @Override
    public void setGravityByName(String sizeType) {
        super.setGravityByName(sizeType);
        MainActivity.callDialogShown = true;
        NullSafePreferences prefs = NullSafePreferences.forDefault(getContext());
        switch (sizeType) {
            case "cbs_application_main_screen":
                myApplication.defaultTheme.mainScreenBg.readPreferences(prefs);
                setMainScreenBackground(true);
                break;
            case "cbs_application_main_contacts":
                myApplication.defaultTheme.mainContactsBg.readPreferences(prefs);
                setMainScreenBackground(true);
                if (currentTab == 2) break;
                selectTab(2);
                break;
            case "cbs_application_main_history":
                myApplication.defaultTheme.mainHistoryBg.readPreferences(prefs);
                setMainScreenBackground(true);
                if (currentTab == 1) break;
                selectTab(1);
                break;
            case "cbs_application_main_favorites":
                myApplication.defaultTheme.mainFavoritesBg.readPreferences(prefs);
                setMainScreenBackground(true);
                if (currentTab == 0) break;
                selectTab(0);
                break;
            case "cbs_headerfooter_main_screen":
                myApplication.defaultTheme.headerMainScreenBg.readPreferences(prefs);
                setTopMenuBackground(true);
                break;
            case "cbs_headerfooter_main_contacts":
                myApplication.defaultTheme.headerMainContactsBg.readPreferences(prefs);
                setTopMenuBackground(true);
                if (currentTab == 2) break;
                selectTab(2);
                break;
            case "cbs_headerfooter_main_history":
                myApplication.defaultTheme.headerMainHistoryBg.readPreferences(prefs);
                setTopMenuBackground(true);
                if (currentTab == 1) break;
                selectTab(1);
                break;
            case "cbs_headerfooter_main_favorites":
                myApplication.defaultTheme.headerMainFavoritesBg.readPreferences(prefs);
                setTopMenuBackground(true);
                if (currentTab == 0) break;
                selectTab(0);
                break;
            case "cbs_headerfooter_frame_main":
                myApplication.defaultTheme.headerFrameBg.readPreferences(prefs);
                setTopMenuFrameBackground(true);
                break;
            case "cbs_headerfooter_buttons_normal": {
                myApplication.defaultTheme.headerButtonsNormalBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.headerButtonsNormalBg.change_background ?
                        myApplication.defaultTheme.headerButtonsNormalBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.headerButtonsDefault1;
                Drawable layerDrawable1s = myApplication.defaultTheme.headerButtonsPressedBg.change_background ?
                        myApplication.defaultTheme.headerButtonsPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.headerButtonsDefault2;
                Drawable layerDrawable1sel = myApplication.defaultTheme.headerButtonsSelectedBg.change_background ?
                        myApplication.defaultTheme.headerButtonsSelectedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.headerButtonsDefault3;
                myApplication.defaultTheme.applyHeaderButtons(layerDrawable1, layerDrawable1s, layerDrawable1sel);
                applyHeaderButtonBackgrounds();
            }
            break;
            case "cbs_headerfooter_buttons_pressed": {
                myApplication.defaultTheme.headerButtonsPressedBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.headerButtonsNormalBg.change_background ?
                        myApplication.defaultTheme.headerButtonsNormalBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.headerButtonsDefault1;
                Drawable layerDrawable1s = myApplication.defaultTheme.headerButtonsPressedBg.change_background ?
                        myApplication.defaultTheme.headerButtonsPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.headerButtonsDefault2;
                Drawable layerDrawable1sel = myApplication.defaultTheme.headerButtonsSelectedBg.change_background ?
                        myApplication.defaultTheme.headerButtonsSelectedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.headerButtonsDefault3;
                myApplication.defaultTheme.applyHeaderButtons(layerDrawable1, layerDrawable1s, layerDrawable1sel);
                applyHeaderButtonBackgrounds();
            }
            break;
            case "cbs_headerfooter_buttons_selected": {
                myApplication.defaultTheme.headerButtonsSelectedBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.headerButtonsNormalBg.change_background ?
                        myApplication.defaultTheme.headerButtonsNormalBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.headerButtonsDefault1;
                Drawable layerDrawable1s = myApplication.defaultTheme.headerButtonsPressedBg.change_background ?
                        myApplication.defaultTheme.headerButtonsPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.headerButtonsDefault2;
                Drawable layerDrawable1sel = myApplication.defaultTheme.headerButtonsSelectedBg.change_background ?
                        myApplication.defaultTheme.headerButtonsSelectedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.headerButtonsDefault3;
                myApplication.defaultTheme.applyHeaderButtons(layerDrawable1, layerDrawable1s, layerDrawable1sel);
                applyHeaderButtonBackgrounds();
            }
            break;
            case "cbs_headerfooter_iconsbuttons_normal": {
                myApplication.defaultTheme.headerIconsNormalBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.headerIconsNormalBg.change_background ?
                        myApplication.defaultTheme.headerIconsNormalBg.getBackgroundDrawable() :
                        new ColorDrawable(0x00000000);
                Drawable layerDrawable1s = myApplication.defaultTheme.headerIconsPressedBg.change_background ?
                        myApplication.defaultTheme.headerIconsPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.headerIconsDefault;
                myApplication.defaultTheme.applyHeaderIcons(layerDrawable1, layerDrawable1s);
                applyHeaderIconBackgrounds();
            }
            break;
            case "cbs_headerfooter_iconsbuttons_pressed": {
                myApplication.defaultTheme.headerIconsPressedBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.headerIconsNormalBg.change_background ?
                        myApplication.defaultTheme.headerIconsNormalBg.getBackgroundDrawable() :
                        new ColorDrawable(0x00000000);
                Drawable layerDrawable1s = myApplication.defaultTheme.headerIconsPressedBg.change_background ?
                        myApplication.defaultTheme.headerIconsPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.headerIconsDefault;
                myApplication.defaultTheme.applyHeaderIcons(layerDrawable1, layerDrawable1s);
                applyHeaderIconBackgrounds();
            }
            break;
            case "cbs_headerfooter_headingslike_normal": {
                myApplication.defaultTheme.headingsNormalBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.headingsNormalBg.change_background ?
                        myApplication.defaultTheme.headingsNormalBg.getBackgroundDrawable() :
                        new ColorDrawable(0x00000000);
                Drawable layerDrawable1s = myApplication.defaultTheme.headingsPressedBg.change_background ?
                        myApplication.defaultTheme.headingsPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.headingsDefault;
                myApplication.defaultTheme.applyHeadings(layerDrawable1, layerDrawable1s);
                applyHeadingBackgrounds();
            }
            break;
            case "cbs_headerfooter_headingslike_pressed": {
                myApplication.defaultTheme.headingsPressedBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.headingsNormalBg.change_background ?
                        myApplication.defaultTheme.headingsNormalBg.getBackgroundDrawable() :
                        new ColorDrawable(0x00000000);
                Drawable layerDrawable1s = myApplication.defaultTheme.headingsPressedBg.change_background ?
                        myApplication.defaultTheme.headingsPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.headingsDefault;
                myApplication.defaultTheme.applyHeadings(layerDrawable1, layerDrawable1s);
                applyHeadingBackgrounds();
            }
            break;
            case "cbs_bottommenu_main_screen":
                myApplication.defaultTheme.bottomMenuMainScreenBg.readPreferences(prefs);
                setBottomMenuBackground(true);
                break;
            case "cbs_bottommenu_main_contacts":
                myApplication.defaultTheme.bottomMenuMainContactsBg.readPreferences(prefs);
                setBottomMenuBackground(true);
                if (currentTab == 2) break;
                selectTab(2);
                break;
            case "cbs_bottommenu_main_history":
                myApplication.defaultTheme.headerMainHistoryBg.readPreferences(prefs);
                setBottomMenuBackground(true);
                if (currentTab == 1) break;
                selectTab(1);
                break;
            case "cbs_bottommenu_main_favorites":
                myApplication.defaultTheme.headerMainFavoritesBg.readPreferences(prefs);
                setBottomMenuBackground(true);
                if (currentTab == 0) break;
                selectTab(0);
                break;
            case "cbs_listview_main_screen":
                myApplication.defaultTheme.listMainScreenBg.readPreferences(prefs);
                setListViewBackground(true);
                break;
            case "cbs_listview_main_contacts":
                myApplication.defaultTheme.listContactsBg.readPreferences(prefs);
                setListViewBackground(true);
                if (currentTab == 2) break;
                selectTab(2);
                break;
            case "cbs_listview_main_history":
                myApplication.defaultTheme.listHistoryBg.readPreferences(prefs);
                setListViewBackground(true);
                if (currentTab == 1) break;
                selectTab(1);
                break;
            case "cbs_listview_main_favorites":
                myApplication.defaultTheme.listFavoritesBg.readPreferences(prefs);
                setListViewBackground(true);
                if (currentTab == 0) break;
                selectTab(0);
                break;
            case "cbs_numpad_main_screen":
                myApplication.defaultTheme.numpadMainScreenBg.readPreferences(prefs);
                setNumPadBackground(true);
                applyKeyboardSliderBackground(keyboardVisible);
                break;
            case "cbs_numpad_main_contacts":
                myApplication.defaultTheme.numpadMainContactsBg.readPreferences(prefs);
                setNumPadBackground(true);
                if (currentTab != 2) {
                    selectTab(2);
                }
                applyKeyboardSliderBackground(keyboardVisible);
                break;
            case "cbs_numpad_main_history":
                myApplication.defaultTheme.numpadMainHistoryBg.readPreferences(prefs);
                setNumPadBackground(true);
                if (currentTab != 1) {
                    selectTab(1);
                }
                applyKeyboardSliderBackground(keyboardVisible);
                break;
            case "cbs_numpad_main_favorites":
                myApplication.defaultTheme.numpadMainFavoritesBg.readPreferences(prefs);
                setNumPadBackground(true);
                if (currentTab != 0) {
                    selectTab(0);
                }
                applyKeyboardSliderBackground(keyboardVisible);
                break;
            case "cbs_numpad_kbdslider_expanded":
                myApplication.defaultTheme.keyboardSliderExpandedBg.readPreferences(prefs);
                setNumPadBackground(true);
                applyKeyboardSliderBackground(keyboardVisible);
                break;
            case "cbs_numpad_kbdslider_collapsed":
                myApplication.defaultTheme.keyboardSliderCollapsedBg.readPreferences(prefs);
                setNumPadBackground(true);
                applyKeyboardSliderBackground(keyboardVisible);
                break;
            case "cbs_numpad_buttons_normal": {
                myApplication.defaultTheme.numpadButtonsNormalBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.numpadButtonsNormalBg.change_background ?
                        myApplication.defaultTheme.numpadButtonsNormalBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.numpadButtonsDefault1;
                Drawable layerDrawable1s = myApplication.defaultTheme.numpadButtonsPressedBg.change_background ?
                        myApplication.defaultTheme.numpadButtonsPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.numpadButtonsDefault2;
                Drawable layerDrawable1sel = myApplication.defaultTheme.numpadButtonsSelectedBg.change_background ?
                        myApplication.defaultTheme.numpadButtonsSelectedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.numpadButtonsDefault3;
                myApplication.defaultTheme.applyNumpadButtons(layerDrawable1, layerDrawable1s, layerDrawable1sel);
                applyNumpadButtonBackgrounds();
            }
            break;
            case "cbs_numpad_buttons_pressed": {
                myApplication.defaultTheme.numpadButtonsPressedBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.numpadButtonsNormalBg.change_background ?
                        myApplication.defaultTheme.numpadButtonsNormalBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.numpadButtonsDefault1;
                Drawable layerDrawable1s = myApplication.defaultTheme.numpadButtonsPressedBg.change_background ?
                        myApplication.defaultTheme.numpadButtonsPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.numpadButtonsDefault2;
                Drawable layerDrawable1sel = myApplication.defaultTheme.numpadButtonsSelectedBg.change_background ?
                        myApplication.defaultTheme.numpadButtonsSelectedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.numpadButtonsDefault3;
                myApplication.defaultTheme.applyNumpadButtons(layerDrawable1, layerDrawable1s, layerDrawable1sel);
                applyNumpadButtonBackgrounds();
            }
            break;
            case "cbs_numpad_buttons_selected": {
                myApplication.defaultTheme.numpadButtonsSelectedBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.numpadButtonsNormalBg.change_background ?
                        myApplication.defaultTheme.numpadButtonsNormalBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.numpadButtonsDefault1;
                Drawable layerDrawable1s = myApplication.defaultTheme.numpadButtonsPressedBg.change_background ?
                        myApplication.defaultTheme.numpadButtonsPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.numpadButtonsDefault2;
                Drawable layerDrawable1sel = myApplication.defaultTheme.numpadButtonsSelectedBg.change_background ?
                        myApplication.defaultTheme.numpadButtonsSelectedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.numpadButtonsDefault3;
                myApplication.defaultTheme.applyNumpadButtons(layerDrawable1, layerDrawable1s, layerDrawable1sel);
                applyNumpadButtonBackgrounds();
            }
            break;
            case "cbs_numpad_addbuttons_normal": {
                myApplication.defaultTheme.numpadAddNormalBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.numpadAddNormalBg.change_background ?
                        myApplication.defaultTheme.numpadAddNormalBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.numpadAddDefault1;
                Drawable layerDrawable1s = myApplication.defaultTheme.numpadAddPressedBg.change_background ?
                        myApplication.defaultTheme.numpadAddPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.numpadAddDefault2;
                myApplication.defaultTheme.applyNumpadAdd(layerDrawable1, layerDrawable1s);
                applyNumpadAddButtonBackgrounds();
            }
            break;
            case "cbs_numpad_addbuttons_pressed": {
                myApplication.defaultTheme.numpadAddPressedBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.numpadAddNormalBg.change_background ?
                        myApplication.defaultTheme.numpadAddNormalBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.numpadAddDefault1;
                Drawable layerDrawable1s = myApplication.defaultTheme.numpadAddPressedBg.change_background ?
                        myApplication.defaultTheme.numpadAddPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.numpadAddDefault2;
                myApplication.defaultTheme.applyNumpadAdd(layerDrawable1, layerDrawable1s);
                applyNumpadAddButtonBackgrounds();
            }
            break;
            case "cbs_numpad_dialednumber_normal": {
                myApplication.defaultTheme.dialedNormalBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.dialedNormalBg.change_background ?
                        myApplication.defaultTheme.dialedNormalBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.dialedDefault1;
                Drawable layerDrawable1s = myApplication.defaultTheme.dialedPressedBg.change_background ?
                        myApplication.defaultTheme.dialedPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.dialedDefault2;
                Drawable layerDrawable1sel = myApplication.defaultTheme.dialedSelectedBg.change_background ?
                        myApplication.defaultTheme.dialedSelectedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.dialedDefault3;
                myApplication.defaultTheme.applyDialedNumber(layerDrawable1, layerDrawable1s, layerDrawable1sel);
                applyDialedNumberBackgrounds();
            }
            break;
            case "cbs_numpad_dialednumber_pressed": {
                myApplication.defaultTheme.dialedPressedBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.dialedNormalBg.change_background ?
                        myApplication.defaultTheme.dialedNormalBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.dialedDefault1;
                Drawable layerDrawable1s = myApplication.defaultTheme.dialedPressedBg.change_background ?
                        myApplication.defaultTheme.dialedPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.dialedDefault2;
                Drawable layerDrawable1sel = myApplication.defaultTheme.dialedSelectedBg.change_background ?
                        myApplication.defaultTheme.dialedSelectedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.dialedDefault3;
                myApplication.defaultTheme.applyDialedNumber(layerDrawable1, layerDrawable1s, layerDrawable1sel);
                applyDialedNumberBackgrounds();
            }
            break;
            case "cbs_numpad_dialednumber_selected": {
                myApplication.defaultTheme.dialedSelectedBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.dialedNormalBg.change_background ?
                        myApplication.defaultTheme.dialedNormalBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.dialedDefault1;
                Drawable layerDrawable1s = myApplication.defaultTheme.dialedPressedBg.change_background ?
                        myApplication.defaultTheme.dialedPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.dialedDefault2;
                Drawable layerDrawable1sel = myApplication.defaultTheme.dialedSelectedBg.change_background ?
                        myApplication.defaultTheme.dialedSelectedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.dialedDefault3;
                myApplication.defaultTheme.applyDialedNumber(layerDrawable1, layerDrawable1s, layerDrawable1sel);
                applyDialedNumberBackgrounds();
            }
            break;
            case "cbs_bottommenu_buttons_normal": {
                myApplication.defaultTheme.bottomButtonsNormalBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.bottomButtonsNormalBg.change_background ?
                        myApplication.defaultTheme.bottomButtonsNormalBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.bottomDefault1;
                Drawable layerDrawable1s = myApplication.defaultTheme.bottomButtonsPressedBg.change_background ?
                        myApplication.defaultTheme.bottomButtonsPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.bottomDefault2;
                Drawable layerDrawable1sel = myApplication.defaultTheme.bottomButtonsSelectedBg.change_background ?
                        myApplication.defaultTheme.bottomButtonsSelectedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.bottomDefault3;
                myApplication.defaultTheme.applyBottomMenuButtons(layerDrawable1, layerDrawable1s, layerDrawable1sel);
                applyBottomMenuButtonBackgrounds();
            }
            break;
            case "cbs_bottommenu_buttons_pressed": {
                myApplication.defaultTheme.bottomButtonsPressedBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.bottomButtonsNormalBg.change_background ?
                        myApplication.defaultTheme.bottomButtonsNormalBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.bottomDefault1;
                Drawable layerDrawable1s = myApplication.defaultTheme.bottomButtonsPressedBg.change_background ?
                        myApplication.defaultTheme.bottomButtonsPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.bottomDefault2;
                Drawable layerDrawable1sel = myApplication.defaultTheme.bottomButtonsSelectedBg.change_background ?
                        myApplication.defaultTheme.bottomButtonsSelectedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.bottomDefault3;
                myApplication.defaultTheme.applyBottomMenuButtons(layerDrawable1, layerDrawable1s, layerDrawable1sel);
                applyBottomMenuButtonBackgrounds();
            }
            break;
            case "cbs_bottommenu_buttons_selected": {
                myApplication.defaultTheme.bottomButtonsSelectedBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.bottomButtonsNormalBg.change_background ?
                        myApplication.defaultTheme.bottomButtonsNormalBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.bottomDefault1;
                Drawable layerDrawable1s = myApplication.defaultTheme.bottomButtonsPressedBg.change_background ?
                        myApplication.defaultTheme.bottomButtonsPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.bottomDefault2;
                Drawable layerDrawable1sel = myApplication.defaultTheme.bottomButtonsSelectedBg.change_background ?
                        myApplication.defaultTheme.bottomButtonsSelectedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.bottomDefault3;
                myApplication.defaultTheme.applyBottomMenuButtons(layerDrawable1, layerDrawable1s, layerDrawable1sel);
                applyBottomMenuButtonBackgrounds();
            }
            break;
            case "cbs_listview_normal": {
                myApplication.defaultTheme.listNormalBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.listNormalBg.change_background ?
                        myApplication.defaultTheme.listNormalBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.listDefault1;
                Drawable layerDrawable1s = myApplication.defaultTheme.listPressedBg.change_background ?
                        myApplication.defaultTheme.listPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.listDefault2;
                myApplication.defaultTheme.applyListDrawables(layerDrawable1, layerDrawable1s);
            }
            applyListBackgrounds();
            break;
            case "cbs_listview_pressed": {
                myApplication.defaultTheme.listPressedBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.listNormalBg.change_background ?
                        myApplication.defaultTheme.listNormalBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.listDefault1;
                Drawable layerDrawable1s = myApplication.defaultTheme.listPressedBg.change_background ?
                        myApplication.defaultTheme.listPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.listDefault2;
                myApplication.defaultTheme.applyListDrawables(layerDrawable1, layerDrawable1s);
            }
            applyListBackgrounds();
            break;
            case "cbs_listview_section_normal":
                myApplication.defaultTheme.listSectionBg.readPreferences(prefs);
                updateSectionDividers();
                applySectionBackgrounds();
                updateSections();
                set_clr_theme_color_listview_item_TextView(5);
                break;
            case "cbs_listview_iconsbuttons_normal": {
                myApplication.defaultTheme.listIconsNormalBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.listIconsNormalBg.change_background ?
                        myApplication.defaultTheme.listIconsNormalBg.getBackgroundDrawable() :
                        new ColorDrawable(0x00000000);
                Drawable layerDrawable1s = myApplication.defaultTheme.listIconsPressedBg.change_background ?
                        myApplication.defaultTheme.listIconsPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.listDefault2;
                myApplication.defaultTheme.applyListIconDrawables(layerDrawable1, layerDrawable1s);
                applyItemBackgrounds();
                break;
            }
            case "cbs_listview_iconsbuttons_pressed": {
                myApplication.defaultTheme.listIconsPressedBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.listIconsNormalBg.change_background ?
                        myApplication.defaultTheme.listIconsNormalBg.getBackgroundDrawable() :
                        new ColorDrawable(0x00000000);
                Drawable layerDrawable1s = myApplication.defaultTheme.listIconsPressedBg.change_background ?
                        myApplication.defaultTheme.listIconsPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.listDefault2;
                myApplication.defaultTheme.applyListIconDrawables(layerDrawable1, layerDrawable1s);
                applyItemBackgrounds();
                break;
            }
            case "clr_theme_color_listview_backgroud_color": {
                ColorEntry colorEntry = myApplication.defaultTheme.colorEntries.get(sizeType);
                colorEntry.color = prefs.getInt(colorEntry.ID, colorEntry.themecolor);
                myApplication.defaultTheme.listBackgroundColor = colorEntry.color;
                myApplication.defaultTheme.tintShape(
                        (GradientDrawable) myApplication.defaultTheme.listDefault1.findDrawableByLayerId(R.id.listview_item_background_normal_background),
                        myApplication.defaultTheme.listBackgroundColor);
                Drawable layerDrawable1 = myApplication.defaultTheme.listIconsNormalBg.change_background ?
                        myApplication.defaultTheme.listIconsNormalBg.getBackgroundDrawable() :
                        new ColorDrawable(0x00000000);
                Drawable layerDrawable1s = myApplication.defaultTheme.listIconsPressedBg.change_background ?
                        myApplication.defaultTheme.listIconsPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.listDefault2;
                myApplication.defaultTheme.applyListIconDrawables(layerDrawable1, layerDrawable1s);
                updateLayout(0);
                applyListBackgrounds();
                break;
            }
            case "clr_theme_color_activity_backgroud": {
                ColorEntry colorEntry = myApplication.defaultTheme.colorEntries.get(sizeType);
                colorEntry.color = prefs.getInt(colorEntry.ID, colorEntry.themecolor);
                myApplication.defaultTheme.activityBackgroundColor = colorEntry.color;
                setMainScreenBackground(true);
                break;
            }
            case "clr_theme_color_listview_item_pressed": {
                ColorEntry colorEntry = myApplication.defaultTheme.colorEntries.get(sizeType);
                colorEntry.color = prefs.getInt(colorEntry.ID, colorEntry.themecolor);
                myApplication.defaultTheme.listPressedColor = colorEntry.color;
                myApplication.defaultTheme.tintShape(
                        (GradientDrawable) myApplication.defaultTheme.listDefault2.findDrawableByLayerId(R.id.menu_pressed_background),
                        myApplication.defaultTheme.listPressedColor);
                Drawable layerDrawable1 = myApplication.defaultTheme.listIconsNormalBg.change_background ?
                        myApplication.defaultTheme.listIconsNormalBg.getBackgroundDrawable() :
                        new ColorDrawable(0x00000000);
                Drawable layerDrawable1s = myApplication.defaultTheme.listIconsPressedBg.change_background ?
                        myApplication.defaultTheme.listIconsPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.listDefault2;
                myApplication.defaultTheme.applyListIconDrawables(layerDrawable1, layerDrawable1s);
                updateLayout(0);
                applyListBackgrounds();
                break;
            }
            case "clr_theme_color_listview_icons": {
                ColorEntry colorEntry = myApplication.defaultTheme.colorEntries.get(sizeType);
                colorEntry.color = prefs.getInt(colorEntry.ID, colorEntry.themecolor);
                myApplication.defaultTheme.listIconsColor = colorEntry.color;
                for (IconDrawables drawables : myApplication.defaultTheme.iconDrawables.values()) {
                    drawables.tintStatusIcon();
                }
                if (MainActivity.animateScroll) {
                    myApplication.defaultTheme.refreshIcons();
                }
                updateLayout(1);
                applyListIcons();
                contactGrid.invalidate();
                break;
            }
            case "select_png_icon_file_contact_list_picture":
                contactGrid.setAdapter(adapter);
                break;
            case "clr_theme_color_listview_list_divider": {
                ColorEntry colorEntry2 = myApplication.defaultTheme.colorEntries.get(sizeType);
                colorEntry2.color = prefs.getInt(colorEntry2.ID, colorEntry2.themecolor);
                myApplication.defaultTheme.listDividerColor = colorEntry2.color;
                myApplication.defaultTheme.listDividerDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{
                        0x00000000, myApplication.defaultTheme.listDividerColor, 0x00000000});
                if (myApplication.defaultTheme.listRefreshEnabled) {
                    updateSectionDividers();
                }
                updateLayout(2);
                applyListDivider();
                if (!myApplication.defaultTheme.listRefreshEnabled) break;
                updateSections();
                applySectionBackgrounds();
            }
            break;
            case "clr_theme_color_listview_section_title": {
                ColorEntry colorEntry3 = myApplication.defaultTheme.colorEntries.get(sizeType);
                colorEntry3.color = prefs.getInt(colorEntry3.ID, colorEntry3.themecolor);
                myApplication.defaultTheme.listSectionTitleColor = colorEntry3.color;
                updateSections();
                set_clr_theme_color_listview_item_TextView(5);
                break;
            }
            case "clr_theme_color_listview_section_background_endcolor": {
                ColorEntry colorEntry3 = myApplication.defaultTheme.colorEntries.get(sizeType);
                colorEntry3.color = prefs.getInt(colorEntry3.ID, colorEntry3.themecolor);
                myApplication.defaultTheme.sectionBackgroundEndColor = colorEntry3.color;
                updateSectionDividers();
                updateSections();
                applySectionBackgrounds();
                break;
            }
            case "clr_theme_color_listview_section_background_startcolor": {
                ColorEntry colorEntry3 = myApplication.defaultTheme.colorEntries.get(sizeType);
                colorEntry3.color = prefs.getInt(colorEntry3.ID, colorEntry3.themecolor);
                myApplication.defaultTheme.sectionBackgroundStartColor = colorEntry3.color;
                updateSectionDividers();
                updateSections();
                applySectionBackgrounds();
                break;
            }
            case "forms_background_rounded_edge":
                if (roundedEdgeEnabled = prefs.getBoolean("forms_background_rounded_edge", false)) {
                    findViewById(R.id.iv_mainRoundedEdge).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.iv_mainRoundedEdge).setVisibility(View.GONE);
                }
                refreshFormsBackground();
                break;
            case "listview_section_new_style":
                myApplication.defaultTheme.listSectionNewStyle = prefs.getBoolean("listview_section_new_style", true);
                updateSectionDividers();
                updateSections();
                applySectionBackgrounds();
                updateSections();
                set_clr_theme_color_listview_item_TextView(5);
                break;
            case "listview_section_divider_height":
                myApplication.defaultTheme.listSectionDividerHeight = prefs.getInt("listview_section_divider_height", (int) (ZoomablePopupLayout.density + 0.5));
                updateSectionDividers();
                updateSections();
                applySectionBackgrounds();
                updateSections();
                set_clr_theme_color_listview_item_TextView(5);
                break;
            case "buttons_background_use_gradient":
                myApplication.defaultTheme.buttonsGradient = prefs.getBoolean("buttons_background_use_gradient", false);
                updateSectionDividers();
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.numpadButtonsDefault1.findDrawableByLayerId(R.id.button_normal_background),
                        myApplication.defaultTheme.numpadStartColor, myApplication.defaultTheme.numpadEndColor);
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.numpadAddDefault1.findDrawableByLayerId(R.id.button_normal_background),
                        myApplication.defaultTheme.numpadStartColor, myApplication.defaultTheme.numpadEndColor);
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.dialedDefault1.findDrawableByLayerId(R.id.button_normal_background),
                        myApplication.defaultTheme.numpadStartColor, myApplication.defaultTheme.numpadEndColor);
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.headerLayers.findDrawableByLayerId(R.id.button_normal_background),
                        myApplication.defaultTheme.headerLayersStartColor, myApplication.defaultTheme.headerLayersEndColor);
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.headerButtonsDefault1.findDrawableByLayerId(R.id.button_dark_normal_leftline),
                        myApplication.defaultTheme.headerBgColor, myApplication.defaultTheme.headerLeftLineColor);
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.headerButtonsDefault1.findDrawableByLayerId(R.id.button_dark_normal_rightline),
                        myApplication.defaultTheme.headerRightLineColor, myApplication.defaultTheme.headerStartColor);
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.headerButtonsDefault1.findDrawableByLayerId(R.id.button_dark_normal_background),
                        myApplication.defaultTheme.headerStartColor, myApplication.defaultTheme.headerBgColor);
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.headerButtonsDefault2.findDrawableByLayerId(R.id.button_dark_pressed_leftline),
                        myApplication.defaultTheme.headerLeftLineColor, myApplication.defaultTheme.headerBgColor);
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.headerButtonsDefault2.findDrawableByLayerId(R.id.button_dark_pressed_rightline),
                        myApplication.defaultTheme.headerRightLineColor, myApplication.defaultTheme.headerStartColor);
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.headerButtonsDefault2.findDrawableByLayerId(R.id.button_dark_pressed_background),
                        myApplication.defaultTheme.headerBgColor, myApplication.defaultTheme.headerStartColor);
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.headerButtonsDefault3.findDrawableByLayerId(R.id.button_dark_selected_leftline),
                        myApplication.defaultTheme.headerLeftLineColor, myApplication.defaultTheme.headerBgColor);
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.headerButtonsDefault3.findDrawableByLayerId(R.id.button_dark_selected_rightline),
                        myApplication.defaultTheme.headerStartColor, myApplication.defaultTheme.headerRightLineColor);
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.headerButtonsDefault3.findDrawableByLayerId(R.id.button_dark_selected_background),
                        myApplication.defaultTheme.headerBgColor, myApplication.defaultTheme.headerStartColor);
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.bottomDefault1.findDrawableByLayerId(R.id.button_dark_normal_leftline),
                        myApplication.defaultTheme.bottomBgColor, myApplication.defaultTheme.bottomLeftLineColor);
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.bottomDefault1.findDrawableByLayerId(R.id.button_dark_normal_rightline),
                        myApplication.defaultTheme.bottomRightLineColor, myApplication.defaultTheme.bottomStartColor);
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.bottomDefault1.findDrawableByLayerId(R.id.button_dark_normal_background),
                        myApplication.defaultTheme.bottomStartColor, myApplication.defaultTheme.bottomBgColor);
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.bottomDefault2.findDrawableByLayerId(R.id.button_dark_pressed_leftline),
                        myApplication.defaultTheme.bottomLeftLineColor, myApplication.defaultTheme.bottomBgColor);
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.bottomDefault2.findDrawableByLayerId(R.id.button_dark_pressed_rightline),
                        myApplication.defaultTheme.bottomRightLineColor, myApplication.defaultTheme.bottomStartColor);
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.bottomDefault2.findDrawableByLayerId(R.id.button_dark_pressed_background),
                        myApplication.defaultTheme.bottomBgColor, myApplication.defaultTheme.bottomStartColor);
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.bottomDefault3.findDrawableByLayerId(R.id.button_dark_selected_leftline),
                        myApplication.defaultTheme.bottomLeftLineColor, myApplication.defaultTheme.bottomBgColor);
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.bottomDefault3.findDrawableByLayerId(R.id.button_dark_selected_rightline),
                        myApplication.defaultTheme.bottomStartColor, myApplication.defaultTheme.bottomRightLineColor);
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.bottomDefault3.findDrawableByLayerId(R.id.button_dark_selected_background),
                        myApplication.defaultTheme.bottomBgColor, myApplication.defaultTheme.bottomStartColor);
                updateNumpadButtons();
                applyNumpadButtonBackgrounds();
                updateNumpadAddButtons();
                applyNumpadAddButtonBackgrounds();
                updateDialedNumber();
                applyDialedNumberBackgrounds();
                updateSections();
                applySectionBackgrounds();
                updateHeaderButtons();
                applyHeaderButtonBackgrounds();
                updateBottomMenuButtons();
                applyBottomMenuButtonBackgrounds();
                refreshFormsBackground();
                break;
            default:
                // Параметры отрисовки фотографий контактов
                if (gravity == 890252560) {
                    MainActivity.iconSize = Integer.parseInt(prefs.getString("photo_drawtype", "2"));
                    updateLayout(4);
                    applyPhotoStyle();
                } else if (gravity == 326726606) {
                    MainActivity.scrollPosition = prefs.getInt("photo_drawtype_stroke_width", 0);
                    updateLayout(4);
                    applyPhotoStyle();
                } else if (gravity == 1306845067) {
                    MainActivity.selectedPosition = prefs.getInt("photo_drawtype_stroke_offset", 0);
                    updateLayout(4);
                    applyPhotoStyle();
                } else if (gravity == 308442475) {
                    MainActivity.backgroundColor = prefs.getInt("photo_drawtype_stroke_color", -2143141310);
                    updateLayout(4);
                    applyPhotoStyle();
                } else if (sizeType.equals("bottom_menu_mode")) {
                    MainActivity.bottomMenuCompact = Integer.parseInt(prefs.getString("bottom_menu_mode", "1")) == 0;
                    refreshMenuLayout();
                    selectTab(currentTab);
                    refreshFormsBackground();
                } else if (sizeType.equals("top_menu_mode")) {
                    MainActivity.navigatorMode = Integer.parseInt(prefs.getString("top_menu_mode", "0"));
                    refreshMenuLayout();
                    selectTab(currentTab);
                    refreshFormsBackground();
                } else if (sizeType.equals("show_mode_header")) {
                    MainActivity.flagN4 = prefs.getBoolean("show_mode_header", true);
                    refreshMenuLayout();
                    selectTab(currentTab);
                    refreshFormsBackground();
                } else {
                    if (sizeType.equals("override_base_colors_of_theme") || sizeType.equals("bottom_menu_style_as_dialpad") || sizeType.equals("top_menu_style_as_dialpad") || sizeType.equals("theme_colors_greyscaled") || sizeType.equals("show_grid_on_dialpad")) {
                        myApplication.defaultTheme.refreshAllIcons();
                        if (MainActivity.colorizeDualsimCallButtonsMenu) {
                            myApplication.defaultTheme.refreshIconsDualsim();
                        }
                        if (MainActivity.animateScroll) {
                            myApplication.defaultTheme.refreshIcons();
                        }
                        applyTheme(true, false);
                        selectTab(currentTab);
                        applyKeyboardSliderBackground(!isKeyboardExpanded());
                        applyKeyboardSliderBackground(!isKeyboardExpanded());
                        refreshNumberLabels();
                        applyPrimaryButtonStyles();
                        applySecondaryButtonStyles();
                        updateNumpadButtons();
                        applyNumpadButtonBackgrounds();
                        updateNumpadAddButtons();
                        applyNumpadAddButtonBackgrounds();
                        updateDialedNumber();
                        applyDialedNumberBackgrounds();
                        updateSections();
                        applySectionBackgrounds();
                        set_clr_theme_color_listview_item_TextView(5);
                        updateHeaderButtons();
                        applyHeaderButtonBackgrounds();
                        updateBottomMenuButtons();
                        applyBottomMenuButtonBackgrounds();
                        updateLayout(2);
                        applyListDivider();
                        updateHeaderIconButtons();
                        applyHeaderIconBackgrounds();
                        updateHeadings();
                        applyHeadingBackgrounds();
                        updateLayout(1);
                        applyItemBackgrounds();
                        updateLayout(0);
                        applyListBackgrounds();
                        updateLayout(1);
                        applyListIcons();
                        updateLayout(3);
                        applyButtonsDivider();
                        updateLayout(6);
                        set_clr_theme_color_listview_item_TextView(6);
                        updateLayout(7);
                        set_clr_theme_color_listview_item_TextView(7);
                        updateLayout(8);
                        set_clr_theme_color_listview_item_TextView(8);
                        updateLayout(9);
                        set_clr_theme_color_listview_item_TextView(9);
                        updateLayout(10);
                        set_clr_theme_color_listview_item_TextView(10);
                        updateLayout(11);
                        set_clr_theme_color_listview_item_TextView(11);
                        refreshFormsBackground();
                    } else if (sizeType.equals("clr_theme_color_listview_buttons_divider")) {
                        ColorEntry colorEntry4 = myApplication.defaultTheme.colorEntries.get(sizeType);
                        colorEntry4.color = prefs.getInt(colorEntry4.ID, colorEntry4.themecolor);
                        myApplication.defaultTheme.buttonsDividerColor = colorEntry4.color;
                        updateLayout(3);
                        applyButtonsDivider();
                    } else if (sizeType.equals("clr_theme_color_listview_item_line1_color")) {
                        ColorEntry colorEntry5 = myApplication.defaultTheme.colorEntries.get(sizeType);
                        colorEntry5.color = prefs.getInt(colorEntry5.ID, colorEntry5.themecolor);
                        myApplication.defaultTheme.line1Color = colorEntry5.color;
                        updateLayout(6);
                        set_clr_theme_color_listview_item_TextView(6);
                    } else if (sizeType.equals("clr_theme_color_listview_item_line2_color")) {
                        ColorEntry colorEntry6 = myApplication.defaultTheme.colorEntries.get(sizeType);
                        colorEntry6.color = prefs.getInt(colorEntry6.ID, colorEntry6.themecolor);
                        myApplication.defaultTheme.line2Color = colorEntry6.color;
                        updateLayout(7);
                        set_clr_theme_color_listview_item_TextView(7);
                        updateLayout(8);
                        set_clr_theme_color_listview_item_TextView(8);
                        collectViews(7, false);
                    } else if (sizeType.equals("clr_theme_color_listview_item_line3_color")) {
                        ColorEntry colorEntry7 = myApplication.defaultTheme.colorEntries.get(sizeType);
                        colorEntry7.color = prefs.getInt(colorEntry7.ID, colorEntry7.themecolor);
                        myApplication.defaultTheme.line3Color = colorEntry7.color;
                        updateLayout(9);
                        set_clr_theme_color_listview_item_TextView(9);
                        updateLayout(10);
                        set_clr_theme_color_listview_item_TextView(10);
                        updateLayout(11);
                        set_clr_theme_color_listview_item_TextView(11);
                        collectViews(10, false);
                        collectViews(9, false);
                    } else if (sizeType.equals("clr_theme_color_listview_item_small_color")) {
                        if (currentTab != 1) {
                            selectTab(1);
                        }
                        ColorEntry colorEntry8 = myApplication.defaultTheme.colorEntries.get(sizeType);
                        colorEntry8.color = prefs.getInt(colorEntry8.ID, colorEntry8.themecolor);
                        myApplication.defaultTheme.smallColor = colorEntry8.color;
                        updateLayout(12);
                        set_clr_theme_color_listview_item_TextView(12);
                        updateLayout(14);
                        set_clr_theme_color_listview_item_TextView(14);
                        collectViews(12, false);
                    } else if (sizeType.equals("clr_theme_color_listview_item_dualsim_color")) {
                        if (currentTab != 1) {
                            selectTab(1);
                        }
                        ColorEntry colorEntry9 = myApplication.defaultTheme.colorEntries.get(sizeType);
                        colorEntry9.color = prefs.getInt(colorEntry9.ID, colorEntry9.themecolor);
                        myApplication.defaultTheme.dualsimColor = colorEntry9.color;
                        updateLayout(13);
                        set_clr_theme_color_listview_item_TextView(13);
                    } else if (sizeType.equals("clr_theme_color_headerfooter_background")) {
                        ColorEntry colorEntry10 = myApplication.defaultTheme.colorEntries.get(sizeType);
                        colorEntry10.color = prefs.getInt(colorEntry10.ID, colorEntry10.themecolor);
                        myApplication.defaultTheme.headerBgColor = colorEntry10.color;
                        updateHeaderDrawables();
                        updateHeaderButtons();
                        applyHeaderButtonBackgrounds();
                        setTopMenuBackground(true);
                        themedViews.add(findViewById(R.id.keyboardUpDnView));
                    } else if (sizeType.equals("clr_theme_color_headerfooter_background_startcolor") || sizeType.equals("clr_theme_color_headerfooter_background_topline") || sizeType.equals("clr_theme_color_headerfooter_background_leftline") || sizeType.equals("clr_theme_color_headerfooter_background_rightline")) {
                        ColorEntry colorEntry11 = myApplication.defaultTheme.colorEntries.get(sizeType);
                        colorEntry11.color = prefs.getInt(colorEntry11.ID, colorEntry11.themecolor);
                        if (sizeType.endsWith("_startcolor")) {
                            myApplication.defaultTheme.headerStartColor = colorEntry11.color;
                        } else if (sizeType.endsWith("_topline")) {
                            myApplication.defaultTheme.headerTopLineColor = colorEntry11.color;
                        } else if (sizeType.endsWith("_leftline")) {
                            myApplication.defaultTheme.headerLeftLineColor = colorEntry11.color;
                        } else if (sizeType.endsWith("_rightline")) {
                            myApplication.defaultTheme.headerRightLineColor = colorEntry11.color;
                        }
                        updateHeaderDrawables();
                        updateHeaderButtons();
                        applyHeaderButtonBackgrounds();
                    } else if (sizeType.equals("clr_theme_color_bottommenu_background")) {
                        ColorEntry colorEntry12 = myApplication.defaultTheme.colorEntries.get(sizeType);
                        colorEntry12.color = prefs.getInt(colorEntry12.ID, colorEntry12.themecolor);
                        myApplication.defaultTheme.bottomBgColor = colorEntry12.color;
                        updateBottomMenuDrawables();
                        myApplication.defaultTheme.numpadDisplayDrawable = context.getDrawable(R.drawable.bg_num_key_down_display).getConstantState().newDrawable();
                        myApplication.defaultTheme.applyDisplayGradient(myApplication.defaultTheme.numpadDisplayDrawable, myApplication.defaultTheme.bottomBgColor, myApplication.defaultTheme.bottomIconsColor);
                        if (!isKeyboardExpanded()) {
                            findViewById(R.id.keyboardUpDnView).setBackgroundDrawable(myApplication.defaultTheme.numpadDisplayDrawable);
                        } else {
                            applyKeyboardSliderBackground(false);
                        }
                        updateBottomMenuButtons();
                        applyBottomMenuButtonBackgrounds();
                        themedViews.add(findViewById(R.id.keyboardUpDnView));
                    } else if (sizeType.equals("clr_theme_color_bottommenu_background_startcolor") || sizeType.equals("clr_theme_color_bottommenu_background_topline") || sizeType.equals("clr_theme_color_bottommenu_background_leftline") || sizeType.equals("clr_theme_color_bottommenu_background_rightline")) {
                        ColorEntry colorEntry13 = myApplication.defaultTheme.colorEntries.get(sizeType);
                        colorEntry13.color = prefs.getInt(colorEntry13.ID, colorEntry13.themecolor);
                        if (sizeType.endsWith("_startcolor")) {
                            myApplication.defaultTheme.bottomStartColor = colorEntry13.color;
                        } else if (sizeType.endsWith("_topline")) {
                            myApplication.defaultTheme.bottomTopLineColor = colorEntry13.color;
                        } else if (sizeType.endsWith("_leftline")) {
                            myApplication.defaultTheme.bottomLeftLineColor = colorEntry13.color;
                        } else if (sizeType.endsWith("_rightline")) {
                            myApplication.defaultTheme.bottomRightLineColor = colorEntry13.color;
                        }
                        updateBottomMenuDrawables();
                        updateBottomMenuButtons();
                        applyBottomMenuButtonBackgrounds();
                    } else if (sizeType.equals("clr_theme_color_headerfooter_pressed")) {
                        ColorEntry colorEntry14 = myApplication.defaultTheme.colorEntries.get(sizeType);
                        colorEntry14.color = prefs.getInt(colorEntry14.ID, colorEntry14.themecolor);
                        myApplication.defaultTheme.headerPressedColor = colorEntry14.color;
                        myApplication.defaultTheme.tintShape(
                                (GradientDrawable) myApplication.defaultTheme.headerIconsDefault.findDrawableByLayerId(R.id.menu_pressed_background),
                                myApplication.defaultTheme.headerPressedColor);
                        myApplication.defaultTheme.tintShape(
                                (GradientDrawable) myApplication.defaultTheme.headingsDefault.findDrawableByLayerId(R.id.menu_pressed_background),
                                myApplication.defaultTheme.headerPressedColor);
                        myApplication.defaultTheme.applyHeaderIcons(myApplication.defaultTheme.headerIconsNormalBg.change_background ?
                                        myApplication.defaultTheme.headerIconsNormalBg.getBackgroundDrawable() :
                                        new ColorDrawable(0x00000000),
                                myApplication.defaultTheme.headerIconsPressedBg.change_background ?
                                        myApplication.defaultTheme.headerIconsPressedBg.getBackgroundDrawable() :
                                        myApplication.defaultTheme.headerIconsDefault);
                        myApplication.defaultTheme.applyHeadings(myApplication.defaultTheme.headingsNormalBg.change_background ?
                                        myApplication.defaultTheme.headingsNormalBg.getBackgroundDrawable() :
                                        new ColorDrawable(0x00000000),
                                myApplication.defaultTheme.headingsPressedBg.change_background ?
                                        myApplication.defaultTheme.headingsPressedBg.getBackgroundDrawable() :
                                        myApplication.defaultTheme.headingsDefault);
                        updateHeaderIconButtons();
                        applyHeaderIconBackgrounds();
                    } else if (sizeType.equals("clr_theme_color_headerfooter_header")) {
                        ColorEntry colorEntry15 = myApplication.defaultTheme.colorEntries.get(sizeType);
                        colorEntry15.color = prefs.getInt(colorEntry15.ID, colorEntry15.themecolor);
                        myApplication.defaultTheme.headerColor = colorEntry15.color;
                        footerLabel.setTextColor(myApplication.defaultTheme.headerColor);
                        themedViews.clear();
                        themedViews.add(footerLabel);
                    } else if (sizeType.equals("clr_theme_color_headerfooter_subheader")) {
                        ColorEntry colorEntry16 = myApplication.defaultTheme.colorEntries.get(sizeType);
                        colorEntry16.color = prefs.getInt(colorEntry16.ID, colorEntry16.themecolor);
                        myApplication.defaultTheme.subheaderColor = colorEntry16.color;
                        titleLabel.setTextColor(myApplication.defaultTheme.subheaderColor);
                        subtitleLabel.setTextColor(myApplication.defaultTheme.subheaderColor);
                        themedViews.clear();
                        themedViews.add(titleLabel);
                        themedViews.add(subtitleLabel);
                    } else if (sizeType.equals("clr_theme_color_headerfooter_text")) {
                        ColorEntry colorEntry17 = myApplication.defaultTheme.colorEntries.get(sizeType);
                        colorEntry17.color = prefs.getInt(colorEntry17.ID, colorEntry17.themecolor);
                        myApplication.defaultTheme.textColor = colorEntry17.color;
                        fullTextSearchEdit.setTextColor(myApplication.defaultTheme.textColor);
                        themedViews.clear();
                        themedViews.add(fullTextSearchEdit);
                    } else if (sizeType.equals("clr_theme_color_headerfooter_icons")) {
                        ColorEntry colorEntry18 = myApplication.defaultTheme.colorEntries.get(sizeType);
                        colorEntry18.color = prefs.getInt(colorEntry18.ID, colorEntry18.themecolor);
                        myApplication.defaultTheme.headerIconsColor = colorEntry18.color;
                        for (IconDrawables dr : myApplication.defaultTheme.iconDrawables.values()) {
                            dr.tintFocusedIcon();
                        }
                        ((ImageButton) findViewById(R.id.ib_mainOptionsMenu)).setImageDrawable(myApplication.defaultTheme.optionsMenuIcon.getFocusedIcon());
                        ((ImageButton) findViewById(R.id.ib_mainFilteringMode)).setImageDrawable(myApplication.defaultTheme.filteringIcon.getFocusedIcon());
                        ((ImageButton) findViewById(R.id.ib_mainGroupingMode)).setImageDrawable(myApplication.defaultTheme.groupingIcon.getFocusedIcon());
                        ((ImageButton) findViewById(R.id.ib_mainVisibilityMode)).setImageDrawable(myApplication.defaultTheme.visibilityIcon.getFocusedIcon());
                        btnLeftKey.setImageDrawable(myApplication.defaultTheme.headerIcon1.getFocusedIcon());
                        btnRightKey.setImageDrawable(myApplication.defaultTheme.headerIcon2.getFocusedIcon());
                        selectTab(currentTab);
                        updateHeaderButtons();
                    } else if (sizeType.equals("clr_theme_color_bottommenu_text")) {
                        ColorEntry colorEntry21 = myApplication.defaultTheme.colorEntries.get(sizeType);
                        colorEntry21.color = prefs.getInt(colorEntry21.ID, colorEntry21.themecolor);
                        myApplication.defaultTheme.bottomTextColor = colorEntry21.color;
                        favoritesButton.setTextColor(myApplication.defaultTheme.bottomTextColor);
                        historyButton.setTextColor(myApplication.defaultTheme.bottomTextColor);
                        contactsButton.setTextColor(myApplication.defaultTheme.bottomTextColor);
                        actionButtonFour.setTextColor(myApplication.defaultTheme.bottomTextColor);
                        themedViews.clear();
                        themedViews.add(favoritesButton);
                        themedViews.add(historyButton);
                        themedViews.add(contactsButton);
                        themedViews.add(actionButtonFour);
                    } else if (sizeType.equals("clr_theme_color_bottommenu_icons")) {
                        ColorEntry entry3 = myApplication.defaultTheme.colorEntries.get(sizeType);
                        entry3.color = prefs.getInt(entry3.ID, entry3.themecolor);
                        myApplication.defaultTheme.bottomIconsColor = entry3.color;
                        for (IconDrawables dr : myApplication.defaultTheme.iconDrawables.values()) {
                            dr.tintPressedIcon();
                        }
                        if (MainActivity.colorizeDualsimCallButtonsMenu) {
                            myApplication.defaultTheme.refreshIconsDualsim();
                        }
                        actionButtonFour.setCompoundDrawablesWithIntrinsicBounds(null, myApplication.defaultTheme.bottomIcon1.getPressedIcon(), null, null);
                        favoritesButton.setCompoundDrawablesWithIntrinsicBounds(null, myApplication.defaultTheme.bottomIcon2.getPressedIcon(), null, null);
                        historyButton.setCompoundDrawablesWithIntrinsicBounds(null, myApplication.defaultTheme.bottomIcon3.getPressedIcon(), null, null);
                        contactsButton.setCompoundDrawablesWithIntrinsicBounds(null, myApplication.defaultTheme.bottomIcon4.getPressedIcon(), null, null);
                        myApplication.defaultTheme.numpadDisplayDrawable = context.getDrawable(R.drawable.bg_num_key_down_display).getConstantState().newDrawable();
                        myApplication.defaultTheme.applyDisplayGradient(myApplication.defaultTheme.numpadDisplayDrawable, myApplication.defaultTheme.bottomBgColor, myApplication.defaultTheme.bottomIconsColor);
                        if (!isKeyboardExpanded()) {
                            findViewById(R.id.keyboardUpDnView).setBackgroundDrawable(myApplication.defaultTheme.numpadDisplayDrawable);
                        } else {
                            applyKeyboardSliderBackground(false);
                        }
                        selectTab(currentTab);
                        updateBottomMenuButtons();
                    } else if (sizeType.startsWith("clr_theme_color_numpad_buttons_")) {
                        ColorEntry entry = myApplication.defaultTheme.colorEntries.get(sizeType);
                        entry.color = prefs.getInt(entry.ID, entry.themecolor);
                        boolean numpadDisplayChanged = false;
                        if (sizeType.endsWith("_endcolor")) {
                            myApplication.defaultTheme.numpadEndColor = entry.color;
                            numpadDisplayChanged = true;
                        } else if (sizeType.endsWith("_startcolor")) {
                            myApplication.defaultTheme.numpadStartColor = entry.color;
                        } else if (sizeType.endsWith("_frame_lines")) {
                            myApplication.defaultTheme.numpadFrameColor = entry.color;
                        } else if (sizeType.endsWith("_pressed")) {
                            myApplication.defaultTheme.numpadPressedColor = entry.color;
                        } else if (sizeType.endsWith("_selected")) {
                            myApplication.defaultTheme.numpadSelectedColor = entry.color;
                        }
                        myApplication.defaultTheme.tintShape(
                                (GradientDrawable) myApplication.defaultTheme.numpadButtonsDefault1.findDrawableByLayerId(R.id.button_normal_frame),
                                myApplication.defaultTheme.numpadFrameColor);
                        myApplication.defaultTheme.applyGradient(
                                (GradientDrawable) myApplication.defaultTheme.numpadButtonsDefault1.findDrawableByLayerId(R.id.button_normal_background),
                                myApplication.defaultTheme.numpadStartColor, myApplication.defaultTheme.numpadEndColor);
                        myApplication.defaultTheme.tintShape(
                                (GradientDrawable) myApplication.defaultTheme.numpadButtonsDefault2.findDrawableByLayerId(R.id.button_pressed_frame),
                                myApplication.defaultTheme.numpadEndColor);
                        myApplication.defaultTheme.tintShape(
                                (GradientDrawable) myApplication.defaultTheme.numpadButtonsDefault2.findDrawableByLayerId(R.id.button_pressed_background),
                                myApplication.defaultTheme.numpadPressedColor);
                        myApplication.defaultTheme.tintShape(
                                (GradientDrawable) myApplication.defaultTheme.numpadButtonsDefault3.findDrawableByLayerId(R.id.button_selected_background),
                                myApplication.defaultTheme.numpadSelectedColor);
                        myApplication.defaultTheme.tintShape(
                                (GradientDrawable) myApplication.defaultTheme.numpadAddDefault1.findDrawableByLayerId(R.id.button_normal_frame),
                                myApplication.defaultTheme.numpadFrameColor);
                        myApplication.defaultTheme.applyGradient(
                                (GradientDrawable) myApplication.defaultTheme.numpadAddDefault1.findDrawableByLayerId(R.id.button_normal_background),
                                myApplication.defaultTheme.numpadStartColor, myApplication.defaultTheme.numpadEndColor);
                        myApplication.defaultTheme.tintShape(
                                (GradientDrawable) myApplication.defaultTheme.numpadAddDefault2.findDrawableByLayerId(R.id.button_pressed_frame),
                                myApplication.defaultTheme.numpadEndColor);
                        myApplication.defaultTheme.tintShape(
                                (GradientDrawable) myApplication.defaultTheme.numpadAddDefault2.findDrawableByLayerId(R.id.button_pressed_background),
                                myApplication.defaultTheme.numpadPressedColor);
                        myApplication.defaultTheme.tintShape(
                                (GradientDrawable) myApplication.defaultTheme.dialedDefault1.findDrawableByLayerId(R.id.button_normal_frame),
                                myApplication.defaultTheme.numpadFrameColor);
                        myApplication.defaultTheme.applyGradient(
                                (GradientDrawable) myApplication.defaultTheme.dialedDefault1.findDrawableByLayerId(R.id.button_normal_background),
                                myApplication.defaultTheme.numpadStartColor, myApplication.defaultTheme.numpadEndColor);
                        myApplication.defaultTheme.tintShape(
                                (GradientDrawable) myApplication.defaultTheme.dialedDefault2.findDrawableByLayerId(R.id.button_pressed_frame),
                                myApplication.defaultTheme.numpadEndColor);
                        myApplication.defaultTheme.tintShape(
                                (GradientDrawable) myApplication.defaultTheme.dialedDefault2.findDrawableByLayerId(R.id.button_pressed_background),
                                myApplication.defaultTheme.numpadPressedColor);
                        myApplication.defaultTheme.tintShape(
                                (GradientDrawable) myApplication.defaultTheme.dialedDefault3.findDrawableByLayerId(R.id.button_selected_background),
                                myApplication.defaultTheme.numpadSelectedColor);
                        myApplication.defaultTheme.applyNumpadButtons(myApplication.defaultTheme.numpadButtonsNormalBg.change_background ?
                                        myApplication.defaultTheme.numpadButtonsNormalBg.getBackgroundDrawable() :
                                        myApplication.defaultTheme.numpadButtonsDefault1,
                                myApplication.defaultTheme.numpadButtonsPressedBg.change_background ?
                                        myApplication.defaultTheme.numpadButtonsPressedBg.getBackgroundDrawable() :
                                        myApplication.defaultTheme.numpadButtonsDefault2,
                                myApplication.defaultTheme.numpadButtonsSelectedBg.change_background ?
                                        myApplication.defaultTheme.numpadButtonsSelectedBg.getBackgroundDrawable() :
                                        myApplication.defaultTheme.numpadButtonsDefault3);
                        myApplication.defaultTheme.applyNumpadAdd(myApplication.defaultTheme.numpadAddNormalBg.change_background ?
                                        myApplication.defaultTheme.numpadAddNormalBg.getBackgroundDrawable() :
                                        myApplication.defaultTheme.numpadAddDefault1,
                                myApplication.defaultTheme.numpadAddPressedBg.change_background ?
                                        myApplication.defaultTheme.numpadAddPressedBg.getBackgroundDrawable() :
                                        myApplication.defaultTheme.numpadAddDefault2);
                        myApplication.defaultTheme.applyDialedNumber(myApplication.defaultTheme.dialedNormalBg.change_background ?
                                        myApplication.defaultTheme.dialedNormalBg.getBackgroundDrawable() :
                                        myApplication.defaultTheme.dialedDefault1,
                                myApplication.defaultTheme.dialedPressedBg.change_background ?
                                        myApplication.defaultTheme.dialedPressedBg.getBackgroundDrawable() :
                                        myApplication.defaultTheme.dialedDefault2,
                                myApplication.defaultTheme.dialedSelectedBg.change_background ?
                                        myApplication.defaultTheme.dialedSelectedBg.getBackgroundDrawable() :
                                        myApplication.defaultTheme.dialedDefault3);
                        if (numpadDisplayChanged) {
                            myApplication.defaultTheme.numpadDisplayPressed = context.getDrawable(R.drawable.bg_num_key_display).getConstantState().newDrawable();
                            myApplication.defaultTheme.applyDisplayGradient(myApplication.defaultTheme.numpadDisplayPressed, myApplication.defaultTheme.numpadEndColor, myApplication.defaultTheme.numpadIconsColor);
                            if (isKeyboardExpanded()) {
                                findViewById(R.id.keyboardUpDnView).setBackgroundDrawable(myApplication.defaultTheme.numpadDisplayPressed);
                            } else {
                                applyKeyboardSliderBackground(true);
                            }
                        }
                        updateNumpadButtons();
                        applyNumpadButtonBackgrounds();
                        updateNumpadAddButtons();
                        applyNumpadAddButtonBackgrounds();
                        updateDialedNumber();
                        applyDialedNumberBackgrounds();
                    } else if (sizeType.equals("clr_theme_color_numpad_icons")) {
                        ColorEntry entry = myApplication.defaultTheme.colorEntries.get(sizeType);
                        entry.color = prefs.getInt(entry.ID, entry.themecolor);
                        myApplication.defaultTheme.numpadIconsColor = entry.color;
                        for (IconDrawables dr : myApplication.defaultTheme.iconDrawables.values()) {
                            dr.tintSelectedIcon();
                        }
                        myApplication.defaultTheme.numpadDisplayPressed = context.getDrawable(R.drawable.bg_num_key_display).getConstantState().newDrawable();
                        myApplication.defaultTheme.applyDisplayGradient(myApplication.defaultTheme.numpadDisplayPressed, myApplication.defaultTheme.numpadEndColor, myApplication.defaultTheme.numpadIconsColor);

                        ((ImageView) findViewById(R.id.iv_FTS_icon)).setImageDrawable(null);
                        ((ImageView) findViewById(R.id.iv_VS_icon)).setImageDrawable(null);
                        ((ImageView) findViewById(R.id.iv_SB_icon)).setImageDrawable(null);
                        backButton.setImageDrawable(null);
                        deleteButton.setImageDrawable(null);
                        ((ImageView) findViewById(R.id.iv_FTS_icon)).setImageDrawable(myApplication.defaultTheme.ftsIcon.getSelectedIcon());
                        ((ImageView) findViewById(R.id.iv_VS_icon)).setImageDrawable(myApplication.defaultTheme.voiceSearchIcon.getSelectedIcon());
                        ((ImageView) findViewById(R.id.iv_SB_icon)).setImageDrawable(myApplication.defaultTheme.sbIcon.getSelectedIcon());
                        deleteButton.setImageDrawable(myApplication.defaultTheme.deleteIconPrimary.getSelectedIcon());
                        if (MainActivity.bottomMenuCompact) {
                            if (backButton.getVisibility() != View.VISIBLE) {
                                backButton.setVisibility(View.VISIBLE);
                            }
                            backButton.setImageDrawable((MainActivity.isStarredEnabled && isDarkModeActive ? myApplication.defaultTheme.voiceSearchIcon : myApplication.defaultTheme.callIconSecondary).getSelectedIcon());
                        } else if (MainActivity.isStarredEnabled && isDarkModeActive) {
                            if (backButton.getVisibility() != View.VISIBLE) {
                                backButton.setVisibility(View.VISIBLE);
                            }
                            backButton.setImageDrawable(myApplication.defaultTheme.voiceSearchIcon.getSelectedIcon());
                        } else if (backButton.getVisibility() == View.VISIBLE) {
                            backButton.setVisibility(View.GONE);
                        }
                        updateNumpadIcons();
                        if (isKeyboardExpanded()) {
                            findViewById(R.id.keyboardUpDnView).setBackgroundDrawable(myApplication.defaultTheme.numpadDisplayPressed);
                        } else {
                            applyKeyboardSliderBackground(true);
                        }
                        updateNumpadButtons();
                        applyNumpadIcons(false);
                    } else if (sizeType.equals("clr_theme_color_numpad_digit_symbol")) {
                        ColorEntry entry = myApplication.defaultTheme.colorEntries.get(sizeType);
                        entry.color = prefs.getInt(entry.ID, entry.themecolor);
                        myApplication.defaultTheme.digitSymbolColor = entry.color;
                        refreshNumberLabels();
                        if (!isKeyboardExpanded()) {
                            applyKeyboardSliderBackground(true);
                        }
                        updateNumpadButtons();
                    } else if (sizeType.equals("clr_theme_color_numpad_primary_text")) {
                        ColorEntry entry = myApplication.defaultTheme.colorEntries.get(sizeType);
                        entry.color = prefs.getInt(entry.ID, entry.themecolor);
                        myApplication.defaultTheme.primaryTextColor = entry.color;
                        applyPrimaryButtonStyles();
                        if (!isKeyboardExpanded()) {
                            applyKeyboardSliderBackground(true);
                        }
                        updateNumpadButtons();
                    } else if (sizeType.equals("clr_theme_color_numpad_secondary_text")) {
                        ColorEntry entry = myApplication.defaultTheme.colorEntries.get(sizeType);
                        entry.color = prefs.getInt(entry.ID, entry.themecolor);
                        myApplication.defaultTheme.secondaryTextColor = entry.color;
                        applySecondaryButtonStyles();
                        if (!isKeyboardExpanded()) {
                            applyKeyboardSliderBackground(true);
                        }
                        updateNumpadButtons();
                    } else if (sizeType.equals("clr_theme_color_numpad_phone_number")) {
                        ColorEntry entry = myApplication.defaultTheme.colorEntries.get(sizeType);
                        entry.color = prefs.getInt(entry.ID, entry.themecolor);
                        myApplication.defaultTheme.phoneNumberColor = entry.color;
                        counterText.setTextColor(myApplication.defaultTheme.phoneNumberColor);
                        countView.setTextColor(myApplication.defaultTheme.phoneNumberColor);
                        countLabel.setTextColor(myApplication.defaultTheme.phoneNumberColor);
                        counterLabel.setTextColor(myApplication.defaultTheme.phoneNumberColor);
                        if (!isKeyboardExpanded()) {
                            applyKeyboardSliderBackground(true);
                        }
                        updateDialedNumber();
                    }
                }
        }
    }
}
