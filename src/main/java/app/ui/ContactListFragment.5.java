package app.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import app.settings.LayoutSettings;
import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.MainGridView;
import ru.lanlaren.acontactnext.RoundedQuickContactBadge;
import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

public class ContactListFragment extends ZoomablePopupLayout {
    public static int defaultPadding = 16;
    public static int defaultCode = 42;
    public static int columnWidth;
    public static boolean animateChanges = true;
    public MainActivity activity = null;
    public LayoutSettings displaySettings;

    public MainGridView contactGrid;
    public ContactCursorAdapter adapter;

    public ImageButton addButton;
    public ImageButton addContactButton;
    public TextView titleLabel;
    public TextView dialedLabel;
    public TextView footerLabel;
    public String tabTitle;

    public Button favoritesButton;
    public Button historyButton;
    public Button contactsButton;
    public Button actionButtonFour;

    public int currentTab = 2;
    public int filterMode = 0;
    public String contactName = "";
    public String dialedText = "";
    public int groupMode = 0;
    public String filterText = "";

    public ImageButton btnLeftKey;
    public ImageButton btnRightKey;
    public ImageButton btnSpecialKey;
    public ImageButton btnCallKey;
    public String lastFormatted;
    public int changedCount = 0;
    public int dividerHeight = 0;


    public boolean keyboardVisible = true;
    public int savedBottomInset = 0;

    public ContactListFragment(Context paramContext, int paramInt1, boolean paramBoolean, int paramInt2) {
        super(paramContext, paramInt1, "MainActivityPreview", paramBoolean, paramInt2);
    }

    public void selectTab(int paramInt) {
        this.currentTab = paramInt;

        setScreenBackgrounds(false);

        updateKeypadViews(-1, -1, null);

        switch (this.currentTab) {
            case 0:
                this.tabTitle = getResources().getString(R.string.bottom_navigator_favorites);
                break;
            case 1:
                this.tabTitle = getResources().getString(R.string.bottom_navigator_history);
                break;

            case 2:
                this.tabTitle = getResources().getString(R.string.bottom_navigator_contacts);

                break;
        }
        switch (this.currentTab) {
            case 0:
                this.filterMode = MainActivity.favoritesFilterMode;

                this.contactName = getResources().getStringArray(R.array.filtering_modes_favorites)[filterMode];
                this.groupMode = MainActivity.favoriteSortMode;
                this.filterText = getResources().getStringArray(R.array.grouping_modes_favorites)[groupMode];
                break;
            case 1:
                HistoryController historyController = MainActivity.historyController;
                this.filterMode = 0;

                this.contactName = getResources().getStringArray(R.array.filtering_modes_history)[filterMode];
                this.groupMode = MainActivity.alternateSortMode;
                int[] groupValues = getResources().getIntArray(R.array.grouping_modes_history_values);
                String[] groupNames = getResources().getStringArray(R.array.grouping_modes_history);
                // Position of the current grouping mode among the history values, 0 if absent
                int index = 0;
                for (int i = 0; i < groupValues.length; i++) {
                    if (groupValues[i] == this.groupMode) {
                        index = i;
                        break;
                    }
                }
                this.filterText = groupNames[index];
                break;
            case 2:
                this.filterMode = MainActivity.contactsFilterMode;
                if (this.filterMode == 2) {
                    this.contactName = ((this.activity == null) || (this.activity.autoFocus) ? "" : "!") + getResources().getStringArray(R.array.filtering_modes_contacts)[this.filterMode] + " (" + this.dialedText + ")";
                } else {
                    this.contactName = getResources().getStringArray(R.array.filtering_modes_contacts)[this.filterMode];
                }
                this.groupMode = MainActivity.contactsGroupMode;

                this.filterText = getResources().getStringArray(R.array.grouping_modes_contacts)[this.groupMode];
                break;
        }
        this.footerLabel.setText(this.tabTitle);
        refreshListState();

        reloadCursor();
    }

    public final void collectViews(int viewType, boolean clearExisting) {

        if (clearExisting) views.clear();
        int visibleItems = Math.max(8, this.adapter.getCount());

        for (int i = 0; i < visibleItems; i++) {
            View rootView = this.contactGrid.getChildAt(i);
            if (rootView == null) continue;

            if (viewType == 0) {
                views.add(rootView);
            } else {
                ContactInfoHolder holder = (ContactInfoHolder) rootView.getTag();

                if (holder != null) {
                    View target = null;

                    switch (viewType) {
                        case 3:
                            target = holder.divider;
                            break;
                        case 2:
                            target = holder.bottomDivider;
                            break;
                        case 1:
                            target = holder.menuButton;
                            break;
                        case 4:
                            target = holder.badgeView;
                            break;
                        case 5:
                            target = holder.nameView;
                            break;
                        case 6:
                            target = holder.firstLineView;
                            break;
                        case 7:
                            target = holder.nicknameView;
                            break;
                        case 8:
                            target = holder.jobView;
                            break;
                        case 9:
                            target = holder.noteView;
                            break;
                        case 10:
                            target = holder.departmentView;
                            break;
                        case 11:
                            target = holder.phoneticView;
                            break;
                        case 12:
                            target = holder.sipView;
                            break;
                        case 13:
                            target = holder.titleView;
                            break;
                        case 14:
                            target = holder.subtitleView;
                            break;
                    }
                    if (target != null) {
                        views.add(target);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View paramView) {
        if (this.persistent) {
            return;
        }

        int viewId = paramView.getId();

        if (viewId == R.id.btnFavorites) {
            selectTab(0);
        } else if (viewId == R.id.btnHistory) {
            selectTab(1);
        } else if (viewId == R.id.btnContacts) {
            selectTab(2);
        } else if ((viewId == R.id.btnLeftCompact) || (viewId == R.id.btnRightCompact)) {
            // Compact side buttons have no action here
            return;
        } else if (
                (viewId == R.id.btnDialpad) ||
                        (viewId == R.id.keyboardUpDnView) ||
                        (viewId == R.id.tvDialedNumberLabel) ||
                        (viewId == R.id.tvSearchQuery)) {
            setKeyboardVisibility(!this.keyboardVisible, true);
            updateKeyboardState();
        } else {
            updateKeyboardState();
        }
    }


    public final void collectLabelViews() {
        collectViews(5, true);
        views.add(this.dialedLabel);
    }

    public final void applyBadgeSizes() {
        for (Object obj : views) {
            if (obj instanceof RoundedQuickContactBadge) {
                RoundedQuickContactBadge badge = (RoundedQuickContactBadge) obj;

                if (displaySettings.showPhoto) {
                    badge.setDrawParams(MainActivity.iconSize, MainActivity.scrollPosition, MainActivity.selectedPosition, MainActivity.backgroundColor);

                    int width = badge.getWidth();
                    int height = badge.getHeight();

                    badge.onSizeChanged(10, 10, width, height);
                    badge.onSizeChanged(width, height, 10, 10);

                    badge.invalidate();
                }
            }
        }
    }

    public final void collectBottomViews() {
        views.clear();
        views.add(this.actionButtonFour);
        views.add(this.favoritesButton);
        views.add(this.historyButton);
        views.add(this.contactsButton);
        views.add(this.btnLeftKey);
        views.add(this.btnCallKey);
        views.add(this.btnRightKey);
        views.add(this.btnSpecialKey);
    }

    public final void collectTopViews() {
        views.clear();
        views.add(findViewById(R.id.btnTopFavorites));
        views.add(findViewById(R.id.btnTopHistory));
        views.add(findViewById(R.id.btnTopContacts));
        views.add(findViewById(R.id.btnTopDialpad));
        views.add(findViewById(R.id.btnTopLeftCompact));
        views.add(findViewById(R.id.btnTopMiddle0Compact));
        views.add(findViewById(R.id.btnTopMiddle1Compact));
        views.add(findViewById(R.id.btnTopRightCompact));
    }

    public final void collectModeIndicatorViews() {
        views.clear();
        views.add(findViewById(R.id.ll_mainModeIndicator));
        views.add(findViewById(R.id.ll_main_header_title_subtitle));
    }

    public final void collectOptionViews() {
        views.clear();
        views.add(addContactButton);
        views.add(addButton);
        views.add(findViewById(R.id.ib_mainOptionsMenu));
        views.add(findViewById(R.id.ib_mainFilteringMode));
        views.add(findViewById(R.id.ib_mainGroupingMode));
        views.add(findViewById(R.id.ib_mainVisibilityMode));
    }

    public final void setKeyboardVisibility(boolean visible, boolean animate) {
        boolean wasVisible = keyboardVisible;
        int savedInset = 0, savedOffset = 0;
        if (displaySettings != null && !displaySettings.directOrder && portrait && !visible && animate) {
            int lastVisible = contactGrid.getLastVisiblePosition();
            if (lastVisible > 0 && lastVisible == contactGrid.getCount() - 1) {
                int firstVisible = contactGrid.getFirstVisiblePosition();
                View lastItem = contactGrid.getChildAt(lastVisible - firstVisible);
                if (lastItem != null) {
                    savedInset = contactGrid.getPaddingBottom();
                    int top = lastItem.getBottom();
                    int gridHeight = contactGrid.getHeight();
                    if (top > 0 && top < gridHeight) {
                        savedOffset = gridHeight - top;
                    }
                }
            }
        }

        View keypad = findViewById(R.id.keypad);
        View modeIndicator = findViewById(R.id.dial_digits_delete);
        View keyboardUpDown = findViewById(R.id.keyboardUpDnView);
        this.keyboardVisible = visible;

        View bottomInterface = findViewById(R.id.bottom_interface3);
        KeyboardDimensions dims = getKeyboardDimensions();
        int newHeight;
        if (this.keyboardVisible) {
            newHeight = clampByTheme(dims.fullHeight);
        } else {
            newHeight = dims.minHeight;
            if (dividerHeight == 0) {
                newHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }

        if (bottomInterface.getLayoutParams().height != newHeight) {
            bottomInterface.getLayoutParams().height = newHeight;
        }

        if (visible) {
            myApplication.defaultTheme.setButtonBackground(keyboardUpDown,
                    myApplication.defaultTheme.keyboardBackgroundShown.change_background ?
                            myApplication.defaultTheme.keyboardBackgroundShown.getViewBackgroundDrawable(keyboardUpDown) :
                            myApplication.defaultTheme.keyboardShownColor);
            modeIndicator.setVisibility(View.VISIBLE);
            keypad.setVisibility(View.VISIBLE);
            keyboardUpDown.setClickable(true);
        } else {
            keypad.setVisibility(View.GONE);
            if (!MainActivity.badgesVisible) {
                modeIndicator.setVisibility(View.GONE);
            } else {
                modeIndicator.setVisibility(View.VISIBLE);
            }
            myApplication.defaultTheme.setButtonBackground(keyboardUpDown,
                    myApplication.defaultTheme.keyboardBackgroundHidden.change_background ?
                            myApplication.defaultTheme.keyboardBackgroundHidden.getViewBackgroundDrawable(keyboardUpDown) :
                            myApplication.defaultTheme.keyboardHiddenColor);
            boolean isEmpty = titleLabel.getInputType() == InputType.TYPE_NULL;
            if (!isEmpty) {
                titleLabel.setRawInputType(InputType.TYPE_NULL);
                titleLabel.clearFocus();
            }
        }

        updateKeyboardState();
        updateKeypadViews(9, 9, null);

        if (displaySettings != null && !displaySettings.directOrder) {
            contactGrid.setPadding(0, 0, 0, computeBottomInset(true));

            if (portrait && (!wasVisible && visible || !visible && wasVisible) && animate) {

                contactGrid.getPaddingBottom();

                int compensator = !visible && savedOffset > 0 && savedOffset <= savedInset
                        ? savedInset - savedOffset
                        : savedBottomInset;
                contactGrid.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (visible) {
                            contactGrid.smoothScrollBy(savedBottomInset, 200);
                        } else {
                            contactGrid.smoothScrollBy(-compensator, 50);
                        }
                    }
                }, 50L);
            }
        }
    }

    public void updateKeyboardState() {
        boolean interactiveMode = isNotSearchActive();

        if (MainActivity.dialingMode == 1 &&
                interactiveMode &&
                (this.keyboardVisible || MainActivity.badgesVisible) &&
                MainActivity.badgesVisible) {
            boolean applyDialingRules = MainActivity.applyDialingRulesForSendCalls;
        }

        updateKeypadViews(43, 100, null);

        if (interactiveMode) {
            titleLabel.setSelected(true);
        } else {
            titleLabel.setSelected(false);
        }
    }

    public final void collectKeypadViews() {
        views.clear();
        views.add(findViewById(R.id.button0));
        views.add(findViewById(R.id.button1));
        views.add(findViewById(R.id.button2));
        views.add(findViewById(R.id.button3));
        views.add(findViewById(R.id.button4));
        views.add(findViewById(R.id.button5));
        views.add(findViewById(R.id.button6));
        views.add(findViewById(R.id.button7));
        views.add(findViewById(R.id.button8));
        views.add(findViewById(R.id.button9));
        views.add(findViewById(R.id.buttonstar));
        views.add(findViewById(R.id.buttonpound));
    }

    public final void collectInputViews() {
        views.clear();
        views.add(this.titleLabel);
    }

    public final void applyButtonTheme() {
        GradientDrawable normalTop = (GradientDrawable) myApplication.defaultTheme.normalButtons.findDrawableByLayerId(R.id.button_dark_normal_topline);
        normalTop.setColor(myApplication.defaultTheme.buttonTopLineColor);

        GradientDrawable normalLeft = (GradientDrawable) myApplication.defaultTheme.normalButtons.findDrawableByLayerId(R.id.button_dark_normal_leftline);
        myApplication.defaultTheme.setGradientColors(normalLeft, myApplication.defaultTheme.normalEdgeColor, myApplication.defaultTheme.normalSideColor);

        GradientDrawable normalRight = (GradientDrawable) myApplication.defaultTheme.normalButtons.findDrawableByLayerId(R.id.button_dark_normal_rightline);
        myApplication.defaultTheme.setGradientColors(normalRight, myApplication.defaultTheme.normalOuterColor, myApplication.defaultTheme.normalFaceColor);

        GradientDrawable normalBg = (GradientDrawable) myApplication.defaultTheme.normalButtons.findDrawableByLayerId(R.id.button_dark_normal_background);
        myApplication.defaultTheme.setGradientColors(normalBg, myApplication.defaultTheme.normalFaceColor, myApplication.defaultTheme.normalEdgeColor);

        GradientDrawable pressedTop = (GradientDrawable) myApplication.defaultTheme.pressedButtons.findDrawableByLayerId(R.id.button_dark_pressed_topline);
        pressedTop.setColor(myApplication.defaultTheme.buttonTopLineColor);

        GradientDrawable pressedLeft = (GradientDrawable) myApplication.defaultTheme.pressedButtons.findDrawableByLayerId(R.id.button_dark_pressed_leftline);
        myApplication.defaultTheme.setGradientColors(pressedLeft, myApplication.defaultTheme.normalSideColor, myApplication.defaultTheme.normalEdgeColor);

        GradientDrawable pressedRight = (GradientDrawable) myApplication.defaultTheme.pressedButtons.findDrawableByLayerId(R.id.button_dark_pressed_rightline);
        myApplication.defaultTheme.setGradientColors(pressedRight, myApplication.defaultTheme.normalOuterColor, myApplication.defaultTheme.normalFaceColor);

        GradientDrawable pressedBg = (GradientDrawable) myApplication.defaultTheme.pressedButtons.findDrawableByLayerId(R.id.button_dark_pressed_background);
        myApplication.defaultTheme.setGradientColors(pressedBg, myApplication.defaultTheme.normalEdgeColor, myApplication.defaultTheme.normalFaceColor);

        GradientDrawable selectedTop = (GradientDrawable) myApplication.defaultTheme.selectedButtons.findDrawableByLayerId(R.id.button_dark_selected_topline);
        selectedTop.setColor(myApplication.defaultTheme.buttonTopLineColor);

        GradientDrawable selectedLeft = (GradientDrawable) myApplication.defaultTheme.selectedButtons.findDrawableByLayerId(R.id.button_dark_selected_leftline);
        myApplication.defaultTheme.setGradientColors(selectedLeft, myApplication.defaultTheme.normalSideColor, myApplication.defaultTheme.normalEdgeColor);

        GradientDrawable selectedRight = (GradientDrawable) myApplication.defaultTheme.selectedButtons.findDrawableByLayerId(R.id.button_dark_selected_rightline);
        myApplication.defaultTheme.setGradientColors(selectedRight, myApplication.defaultTheme.normalFaceColor, myApplication.defaultTheme.normalOuterColor);

        GradientDrawable btnGradient = (GradientDrawable) myApplication.defaultTheme.selectedButtons.findDrawableByLayerId(R.id.button_dark_selected_background);
        myApplication.defaultTheme.setGradientColors(btnGradient, myApplication.defaultTheme.normalEdgeColor, myApplication.defaultTheme.normalFaceColor);

        myApplication.defaultTheme.setSegmentBackgrounds(
                myApplication.defaultTheme.leftSegmentBackground.change_background ? myApplication.defaultTheme.leftSegmentBackground.getBackgroundDrawable() : myApplication.defaultTheme.normalButtons,
                myApplication.defaultTheme.middleSegmentBackground.change_background ? myApplication.defaultTheme.middleSegmentBackground.getBackgroundDrawable() : myApplication.defaultTheme.pressedButtons,
                myApplication.defaultTheme.rightSegmentBackground.change_background ? myApplication.defaultTheme.rightSegmentBackground.getBackgroundDrawable() : myApplication.defaultTheme.selectedButtons
        );
    }

    // Pixel heights of the bottom keyboard area, collapsed and expanded
    private KeyboardDimensions getKeyboardDimensions() {
        KeyboardDimensions dims = new KeyboardDimensions();
        dims.baseSize = defaultPadding;
        if (findViewById(R.id.keyboardUpDnView).getVisibility() == View.GONE) {
            dims.baseSize = 0;
        }
        int baseSize = dims.baseSize;
        float collapsed = (MainActivity.badgesVisible ? defaultCode : 0) + baseSize;
        float scale = ZoomablePopupLayout.density;
        dims.minHeight = (int) (collapsed * scale);
        dims.fullHeight = (int) ((columnWidth * 4 + baseSize + defaultCode) * scale);
        return dims;
    }

    public static final class Placeholder {
    }

    public class KeyboardDimensions {
        public int fullHeight;
        public int minHeight;
        public int baseSize;
    }
}
