package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import app.model.ButtonConfig;
import app.settings.AppSettings2;
import java.util.HashSet;

import ru.lanlaren.acontactnext.DBService;
import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.RoundedQuickContactBadge;
import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

public class ContactListFragment extends ZoomablePopupLayout {

    public MainActivity activity = null;

    public static HashSet<Integer> clickableViewIds;
    public static int buttonWidth;
    public static boolean showActionIcons = true;
    public static boolean animateChanges = true;
    public static boolean fitTextEnabled;
    public DBService dbService;
    public TextView titleLabel;
    public TextView counterLabel;
    public ImageView iconView;
    public ImageButton btnLeftKey;
    public Button contactsButton;

    public static int pendingCount;
    public int currentTab = 2;
    public int filterMode = 0;
    public String dialedText = "";
    public static boolean fullTextSearchShown;
    public String searchQuery;
    public int changedCount = 0;
    public boolean keyboardVisible = true;
    public static int columnWidth;

    public final void updateKeypadViews(int firstKeyCode, int lastKeyCode, View parentView) {
        boolean visible = parentView != null;
        boolean forceUpdates = visible || keyboardVisible;
        final boolean[] dirtyFlags = {false, false, false, false};
        int layoutIndex = -1;
        boolean labelChanged = false;

        for (ButtonConfig config : MainActivity.buttonConfigs.values()) {

            if (visible) {
                if (config.sizeA != 5) {
                    continue;
                }

                layoutIndex = 0;
            } else {
                if (config.sizeA == 5) continue;
                if (config.sizeA == 0) {
                    layoutIndex = 1;
                } else if (config.sizeA == 1) {
                    layoutIndex = 2;
                } else if (config.sizeA == 2) {
                    layoutIndex = 3;
                }
            }

            int clickAction = config.onClickActions[currentTab];
            int longTapAction = config.onLongTapActions[currentTab];
            boolean isBadge = false;
            boolean actionAvailabilityChanged = false;
            if (config.sizeA == 2) {
                if (config.sizeC == 2) {
                    if (config.sizeB == R.id.iv_VM_icon || config.sizeB == R.id.iv_FTS_icon
                            || config.sizeB == R.id.iv_VS_icon) {
                        if (showActionIcons) {
                            actionAvailabilityChanged = true;
                            clickAction = config.onClickUnavailable[currentTab];
                            longTapAction = config.onLongTapUnavailable[currentTab];
                        }
                    } else if (config.sizeB != R.id.iv_SB_icon && animateChanges) {
                        actionAvailabilityChanged = true;
                        isBadge = true;
                        clickAction = config.onClickUnavailable[currentTab];
                        longTapAction = config.onLongTapUnavailable[currentTab];
                    }
                }
            }
            if ((firstKeyCode < 0 || clickAction >= firstKeyCode && clickAction <= lastKeyCode
                    || config.onClickUnavailable[currentTab] == 40) && (visible
                    || (config.sizeB != -1 && !config.hideButton && !config.invisibleButton))) {

                View targetView = null;
                Object tag = null;
                if (visible) {
                    if (config.sizeB != -1) {
                        targetView = parentView.findViewById(config.sizeB);
                        tag = parentView.getTag();
                    }
                } else {
                    targetView = findViewById(config.sizeB);
                }
                if (visible && (config.hideButton || config.invisibleButton)) {
                    for (int valueId : config.extraValues) {
                        if (valueId != config.sizeB) {
                            View targetView2 = parentView.findViewById(valueId);
                            if (targetView2 != null) {
                                targetView2.setVisibility(config.hideButton ? View.GONE : View.INVISIBLE);
                                dirtyFlags[layoutIndex] = true;
                            }

                        }
                    }
                } else if (targetView != null) {
                    if (isBadge)
                        ((RoundedQuickContactBadge) targetView).setNoMask(clickAction < 32 || clickAction > 39);

                    // 52 hides the button, 56 makes it invisible
                    if (!(clickAction == 52 || clickAction == 56)) {

                        if ((longTapAction == 52 || longTapAction == 56)
                                && ((clickAction >= 43 && clickAction <= 100) ||
                                (clickAction >= 1000 && clickAction < 2000))) {
                            int textResId = getButtonLabelRes(clickAction, longTapAction, config.sizeA,
                                    currentTab, forceUpdates, tag);
                            if (textResId == R.string.hide_button) {
                                if (targetView.getVisibility() != View.GONE) {
                                    targetView.setVisibility(View.GONE);
                                    dirtyFlags[layoutIndex] = true;
                                }
                                continue;
                            } else if (textResId == R.string.invisible_button) {
                                if (targetView.getVisibility() != View.INVISIBLE) {
                                    targetView.setVisibility(View.INVISIBLE);
                                    dirtyFlags[layoutIndex] = true;
                                }
                                continue;
                            } else if (targetView.getVisibility() != View.VISIBLE) {
                                targetView.setVisibility(View.VISIBLE);
                                dirtyFlags[layoutIndex] = true;
                            }

                        } else if (targetView.getVisibility() != View.VISIBLE) {
                            if ((this.containsKeyCode(config.onClickActions) || containsKeyCode(config.onLongTapActions))
                                    && config.enabled[currentTab]) {
                                targetView.setVisibility(View.VISIBLE);
                                dirtyFlags[layoutIndex] = true;
                            } else {
                                if (!actionAvailabilityChanged || clickAction == 17)
                                    continue;

                                if (config.showAction && clickAction >= 32 && clickAction <= 39) {
                                    MainActivity mainActivity = activity;
                                    if (mainActivity != null) {
                                        boolean[] expandedFlags = mainActivity.expandedFlags;
                                        if (expandedFlags != null && !expandedFlags[clickAction - 32])
                                            continue;
                                    }
                                }

                                targetView.setVisibility(View.VISIBLE);
                                dirtyFlags[layoutIndex] = true;
                            }
                        }

                        if (config.sizeC == 0) {
                            boolean useDefaultIcon;

                            if (config.showAction && clickAction >= 32 && clickAction <= 39) {
                                int slot = clickAction - 32;
                                MainActivity mainActivity = activity;
                                if (mainActivity != null) {
                                    boolean[] expandedFlags = mainActivity.expandedFlags;
                                    if (expandedFlags == null) {
                                        useDefaultIcon = true;
                                    } else if (!expandedFlags[slot]) {
                                        ImageView slotView = (ImageView) targetView;
                                        AppSettings2 theme = myApplication.defaultTheme;
                                        slotView.setImageDrawable(theme.getPlaceholderDrawable(theme.emptySlotIcon, config.sizeA));
                                        useDefaultIcon = false;
                                    } else {
                                        long[] contactIds = mainActivity.contactIds;
                                        if (contactIds == null || contactIds[slot] < 0L) {
                                            useDefaultIcon = true;
                                        } else {
                                            dbService.contactPhotoLoader.loadRoundedPhoto(contactIds[slot], targetView, 24.0F, 4.0F,
                                                    this.activity.iconDrawables, slot);
                                            useDefaultIcon = false;
                                        }
                                    }
                                } else {
                                    useDefaultIcon = false;
                                }
                            } else {
                                useDefaultIcon = true;
                            }

                            if (useDefaultIcon) {
                                ImageButton btnLeft = (ImageButton) targetView;
                                AppSettings2 settings2 = myApplication.defaultTheme;
                                btnLeft.setImageDrawable(settings2.getButtonDrawable(this.anchor, this.context, config.sizeA,
                                        this.currentTab, !config.showAction,
                                        config.showAction ? clickAction : config.staticIcons[this.currentTab],
                                        config.showAction ? longTapAction : config.staticIcons[this.currentTab],
                                        forceUpdates, tag));
                            }

                        } else if (config.sizeC == 1) {
                            if (fitTextEnabled) {
                                Button btnLeft = (Button) targetView;
                                boolean useDefaultIcon;

                                if (config.showAction && clickAction >= 32 && clickAction <= 39) {
                                    int slot = clickAction - 32;
                                    MainActivity mainActivity = activity;
                                    if (mainActivity != null) {
                                        boolean[] expandedFlags = mainActivity.expandedFlags;
                                        if (expandedFlags == null) {
                                            useDefaultIcon = true;
                                        } else if (!expandedFlags[slot]) {
                                            AppSettings2 theme = myApplication.defaultTheme;
                                            btnLeft.setCompoundDrawablesWithIntrinsicBounds(null,
                                                    theme.getPlaceholderDrawable(theme.emptySlotIcon, config.sizeA), null, null);
                                            useDefaultIcon = false;
                                        } else {
                                            long[] contactIds = mainActivity.contactIds;
                                            if (contactIds == null || contactIds[slot] < 0L) {
                                                useDefaultIcon = true;
                                            } else {
                                                dbService.contactPhotoLoader.loadRoundedPhoto(contactIds[slot], targetView, 24.0F, 4.0F,
                                                        this.activity.iconDrawables, slot);
                                                useDefaultIcon = false;
                                            }
                                        }
                                    } else {
                                        useDefaultIcon = false;
                                    }
                                } else {
                                    useDefaultIcon = true;
                                }

                                if (useDefaultIcon) {
                                    btnLeft.setCompoundDrawablesWithIntrinsicBounds(null,
                                            myApplication.defaultTheme.getButtonDrawable(this.anchor, this.context, config.sizeA,
                                                    this.currentTab,
                                                    !config.showAction,
                                                    config.showAction ? clickAction : config.staticIcons[this.currentTab],
                                                    config.showAction ? longTapAction : config.staticIcons[this.currentTab],
                                                    forceUpdates, tag),
                                            null, null);
                                }

                                String oldText = btnLeft.getText().toString();
                                AppSettings2 settings = myApplication.defaultTheme;
                                String newText = this.context.getString(settings.getButtonTextRes(this.anchor, this.context, config.sizeA,
                                        this.currentTab,
                                        !config.showAction,
                                        config.showAction ? clickAction : config.staticIcons[this.currentTab],
                                        config.showAction ? longTapAction : config.staticIcons[this.currentTab],
                                        forceUpdates, tag));

                                newText = config.buttonLabel ? (!config.showAction && config.buttonName.length() > 0 ? config.buttonName : newText) : "";
                                if (!oldText.equals(newText)) {
                                    btnLeft.setText(newText);
                                    labelChanged = true;
                                }
                            }

                        } else if (config.sizeC == 2) {
                            if ((config.flags & 2) == 2 || (config.flags & 8) == 8) {
                                boolean useDefaultIcon;

                                if (config.showAction) {
                                    int unavailableAction = config.onClickUnavailable[currentTab];
                                    if (unavailableAction >= 32 && unavailableAction <= 39) {
                                        int slot = unavailableAction - 32;
                                        MainActivity mainActivity = activity;
                                        if (mainActivity != null) {
                                            boolean[] expandedFlags = mainActivity.expandedFlags;
                                            if (expandedFlags == null) {
                                                useDefaultIcon = true;
                                            } else if (!expandedFlags[slot]) {
                                                ImageView slotView = (ImageView) targetView;
                                                AppSettings2 theme = myApplication.defaultTheme;
                                                slotView.setImageDrawable(theme.getPlaceholderDrawable(theme.hiddenSlotIcon, config.sizeA));
                                                targetView.setVisibility(View.INVISIBLE);
                                                useDefaultIcon = false;
                                            } else {
                                                long[] contactIds = mainActivity.contactIds;
                                                if (contactIds == null || contactIds[slot] < 0L) {
                                                    useDefaultIcon = true;
                                                } else {
                                                    dbService.contactPhotoLoader.loadPhoto(contactIds[slot], targetView);

                                                    if (targetView.getVisibility() != View.VISIBLE)
                                                        targetView.setVisibility(View.VISIBLE);

                                                    useDefaultIcon = false;
                                                }
                                            }
                                        } else {
                                            useDefaultIcon = false;
                                        }
                                    } else {
                                        useDefaultIcon = true;
                                    }
                                } else {
                                    useDefaultIcon = true;
                                }
                                if (useDefaultIcon) {
                                    ImageView slotView = (ImageView) targetView;
                                    AppSettings2 settings = myApplication.defaultTheme;
                                    slotView.setImageDrawable(settings.getButtonDrawable(this.anchor, this.context, config.sizeA,
                                            this.currentTab, !config.showAction,
                                            config.showAction ? config.onClickUnavailable[currentTab] : config.staticIcons[this.currentTab],
                                            config.showAction ? config.onLongTapUnavailable[currentTab] : config.staticIcons[this.currentTab],
                                            forceUpdates, tag));
                                }
                            } else {
                                ImageView slotView = (ImageView) targetView;
                                slotView.setImageDrawable(myApplication.defaultTheme.getButtonDrawable(this.anchor, this.context, config.sizeA,
                                        currentTab, !config.showAction,
                                        config.showAction ? clickAction : config.staticIcons[currentTab],
                                        config.showAction ? longTapAction : config.staticIcons[currentTab],
                                        forceUpdates, tag));
                            }
                        }

                        if ((config.flags & 1) == 1) {
                            if (config.showSelected) {
                                int index;
                                if (config.showAction) {
                                    index = clickAction;
                                } else {
                                    index = config.staticIcons[currentTab];
                                }

                                targetView.setSelected(index == currentTab);
                            } else if (targetView.isSelected()) {
                                targetView.setSelected(false);
                            }
                        }
                    } else {
                        if (visible) {
                            for (int valueId : config.extraValues) {
                                if (valueId != config.sizeB) {
                                    View targetView2 = parentView.findViewById(valueId);
                                    if (targetView2 != null) {
                                        targetView2.setVisibility(clickAction == 52 ? View.GONE : View.INVISIBLE);
                                        dirtyFlags[layoutIndex] = true;
                                    }

                                }
                            }
                        } else {
                            if (clickAction == 52) {
                                if (targetView.getVisibility() != View.GONE) {
                                    targetView.setVisibility(View.GONE);
                                    dirtyFlags[layoutIndex] = true;
                                }
                            } else if (targetView.getVisibility() != View.INVISIBLE) {
                                targetView.setVisibility(View.INVISIBLE);
                                dirtyFlags[layoutIndex] = true;
                            }
                        }
                    }
                }
            }

        }
        if (dirtyFlags[1]) {
            invalidateVisibleChildren(MainActivity.bottomMenuCompact ? R.id.bottom_navigator_menu_main :
                    R.id.bottom_navigator_menu_compact);
        }
        if (dirtyFlags[2]) {
            invalidateVisibleChildren(
                    MainActivity.navigatorMode == 0  ?  R.id.top_main_header_layout:
                            MainActivity.navigatorMode == 1  ? R.id.top_navigator_menu_main:
                                    R.id.top_navigator_menu_compact);
        }
        if (dirtyFlags[3]) {
            View keypadView = findViewById(R.id.keypad);

            if (keypadView.getVisibility() == View.VISIBLE) {

                View keyboardView = findViewById(R.id.bottom_interface3);

                ViewGroup.LayoutParams params = keyboardView.getLayoutParams();
                params.height = this.clampByTheme(getKeyboardDimensions().fullHeight);
                keyboardView.requestLayout();

            }
        }
        if (labelChanged)
            fitBottomNavText();
    }

    @Override
    public void clearViews(String propertyName) {
        titleLabel.setText("1234567");
        titleLabel.setSelected(true);
        themedViews.clear();
        switch (propertyName) {
            case "cbs_numpad_buttons_normal":
            case "cbs_numpad_buttons_pressed":
            case "cbs_numpad_buttons_selected":
                this.collectKeypadViews();
                break;
            case "cbs_numpad_addbuttons_normal":
            case "cbs_numpad_addbuttons_pressed":
                setViews(true);
                break;
            case "cbs_numpad_dialednumber_normal":
            case "cbs_numpad_dialednumber_pressed":
            case "cbs_numpad_dialednumber_selected":
                this.collectDialedNumberViews();
                break;
            case "cbs_headerfooter_buttons_normal":
            case "cbs_headerfooter_buttons_pressed":
            case "cbs_headerfooter_buttons_selected":
                this.collectTopViews();
                break;
            case "cbs_bottommenu_buttons_normal":
            case "cbs_bottommenu_buttons_pressed":
            case "cbs_bottommenu_buttons_selected":
                this.collectBottomViews();
                break;
            case "cbs_headerfooter_iconsbuttons_normal":
            case "cbs_headerfooter_iconsbuttons_pressed":
                this.collectOptionViews();
                break;
            case "cbs_headerfooter_headingslike_normal":
            case "cbs_headerfooter_headingslike_pressed":

                this.collectModeIndicatorViews();
                break;
            case "cbs_listview_normal":
            case "cbs_listview_pressed":
                collectViews(0, true);
                break;
            case "cbs_listview_section_normal":
                collectLabelViews();
                break;
            case "cbs_listview_iconsbuttons_normal":
            case "cbs_listview_iconsbuttons_pressed":
                collectViews(1, true);
                break;
            default:
                if (!propertyName.startsWith("clr_")) {
                    if (propertyName.startsWith("theme_customize_main_settings_screen")) {
                        this.resetMainFrame();
                    }

                    return;
                }

                String colorGroup;
                if (propertyName.startsWith("clr_theme_color_activity")) {
                    colorGroup = "clr_theme_color_activity";
                } else if (propertyName.startsWith("clr_theme_color_headerfooter")) {
                    colorGroup = "clr_theme_color_headerfooter";
                } else if (propertyName.startsWith("clr_theme_color_bottommenu")) {
                    colorGroup = "clr_theme_color_bottommenu";
                } else if (propertyName.startsWith("clr_theme_color_listview")) {
                    colorGroup = "clr_theme_color_listview";
                } else if (propertyName.startsWith("clr_theme_color_numpad")) {
                    colorGroup = "clr_theme_color_numpad";
                } else if (propertyName.startsWith("clr_theme_color_dialog")) {
                    colorGroup = "clr_theme_color_dialog";
                } else {
                    colorGroup = "";
                }

                if (colorGroup.equals("clr_theme_color_listview")) {
                    this.collectViews(0, true);
                } else if (colorGroup.equals("clr_theme_color_headerfooter")) {
                    this.collectTopViews();
                } else if (colorGroup.equals("clr_theme_color_bottommenu")) {
                    this.collectBottomViews();
                } else if (colorGroup.equals("clr_theme_color_numpad")) {
                    this.collectKeypadViews();
                    this.setViews(false);
                    this.themedViews.add(titleLabel);
                }

        }

    }

    @Override
    public void show(String propertyName) {
        super.show(propertyName);
        applyKeyboardMode(keyboardVisible, true);

    }
}
