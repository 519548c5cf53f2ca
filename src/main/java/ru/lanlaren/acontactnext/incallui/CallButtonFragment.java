/*
 * Builds and drives the row of in-call control buttons (audio route, mute, dialpad, hold, swap,
 * video, add call, merge, recording and conference) and routes their clicks to a
 * CallButtonPresenter. onCreate works out which buttons each should be shown, using the active
 * call and the user's saved button list. onCreateView then sizes and reorders the views and
 * attaches a width listener. updateButtonStates fits as many wanted buttons as the row width
 * allows and moves the rest into an overflow PopupMenu. The presenter pushes state back through
 * the CallButtonUi setters, which update selection, content descriptions and the matching overflow
 * menu titles. Shared state lives in static fields of InCallActivity and myApplication: the saved
 * button list, the fullscreen photo flag and the theme.
 */
package ru.lanlaren.acontactnext.incallui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.telecom.CallAudioState;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import app.model.BackgroundSettings;
import app.model.SavedListItem;
import app.model.ViewStyle;
import theme.ThemeHolder.ThemeColors;
import unnamed.ContextChecks;

import java.util.Collections;

import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

/**
 * Acts as its own CallButtonUi, so the presenter's callbacks land on the setter methods below. It
 * also listens to button clicks and to popup menu item and dismiss events.
 */
public class CallButtonFragment extends BaseFragment<CallButtonPresenter, CallButtonPresenter.CallButtonUi>
        implements CallButtonPresenter.CallButtonUi, PopupMenu.OnMenuItemClickListener, PopupMenu.OnDismissListener,
        View.OnClickListener{

    /**
     * Alpha values for drawable layers: 0 makes a layer invisible and 255 makes it fully opaque.
     */
    private static final int HIDDEN = 0;
    private static final int VISIBLE = 255;

    //包含按钮的布局
    private LinearLayout llBottomButtonsLinearLayout;

    private CompoundButton mAudioButton;
    private CompoundButton mMuteButton;
    private CompoundButton mVoiceRecordButton;
    private CompoundButton mShowDialpadButton;
    private CompoundButton mHoldButton;
    private ImageButton mSwapButton;
    private ImageButton mChangeToVideoButton;
    private ImageButton mChangeToVoiceButton;
    private CompoundButton mSwitchCameraButton;
    private ImageButton mAddCallButton;
    private ImageButton mMergeButton;
    private CompoundButton mPauseVideoButton;
    private ImageButton mOverflowButton;
    private ImageButton mManageVideoCallConferenceButton;

    // 选项:
    // 1 - 可见
    // 2 - 隐藏
    // 3 - 在菜单中
    private SparseIntArray mButtonVisibilityMap = new SparseIntArray(Buttons.BUTTON_COUNT);
    /**
     * Maps a display slot in the row to a Buttons id. onCreateView fills it from each saved item's
     * position and originalPosition, and updateButtonStates walks it in slot order.
     */
    private int[] buttonOrder = new int[Buttons.BUTTON_COUNT];
    /**
     * Indexed by Buttons id. It is true when the user's saved list enables that button; showButton
     * ANDs it with the call's capability, so a button the user switched off stays hidden whatever
     * the call supports.
     */
    private boolean[] buttonCanVisibleByInternalOrder = new boolean[Buttons.BUTTON_COUNT];

    //按钮可以显示的最大数量，直到它们在溢出菜单中
    private int mButtonMaxVisible;
    /**
     * Values stored in mButtonVisibilityMap. BUTTON_MENU is set by addToOverflowMenu, and such a
     * button still counts as wanted when the row is refitted.
     */
    private static final int BUTTON_VISIBLE = 1;
    private static final int BUTTON_HIDDEN = 2;
    private static final int BUTTON_MENU = 3;

    //按钮的宽度在像素包括左右边距
    private int mButtonWidth;

    //用于音频模式选择弹出菜单
    private PopupMenu mAudioModePopup;
    /**
     * Set when the audio popup is shown and cleared in onDismiss, because PopupMenu offers no way
     * to ask whether it is showing.
     */
    private boolean mAudioModePopupVisible;
    /**
     * Last mode passed to setAudio. The content description is rebuilt only when a new mode
     * differs from it.
     */
    private int mPrevAudioMode = 0;

    //溢出菜单
    private PopupMenu mOverflowPopup;

    //当前 ui 配置
    private boolean mIsLandscape;
    /**
     * Orientation and fullscreen photo flag that the current button sizes were computed for.
     * updateButtonsMarginsAndPadding compares them with the current values to decide whether to
     * resize.
     */
    private boolean mIsLandscapePrev;
    private boolean mPrev_incallui_is_fullscreen_photo;

    /**
     * Theme colors last applied by updateColors. When a later call brings equal colors, rebuilding
     * the backgrounds is skipped.
     */
    private ThemeColors mCurrentThemeColors;

    /**
     * Last row width used to compute mButtonMaxVisible, so repeated layout passes at the same
     * width do no work.
     */
    private int llBottomButtonsLinearLayoutWidthPrev = 0;
    /**
     * Whether the presenter has enabled the buttons. updateAudioButtons ANDs it with route
     * support, so a route change cannot re-enable a disabled audio button.
     */
    private boolean mIsEnabled;

    private boolean overflowMenuShowed = false;

    /**
     * Creates the presenter that BaseFragment pairs with this fragment's UI.
     */
    @Override
    public CallButtonPresenter createPresenter() {
        return new CallButtonPresenter();
    }

    /**
     * These ids serve as indexes into buttonCanVisibleByInternalOrder, keys of
     * mButtonVisibilityMap, values in buttonOrder and item ids of the overflow menu. They must
     * therefore stay dense from 0 to BUTTON_COUNT - 1.
     */
    public interface Buttons {
        int BUTTON_AUDIO = 0;
        int BUTTON_MUTE = 1;
        int BUTTON_DIALPAD = 2;
        int BUTTON_HOLD = 3;
        int BUTTON_SWAP = 4;
        int BUTTON_UPGRADE_TO_VIDEO = 5;
        int BUTTON_SWITCH_CAMERA = 6;
        int BUTTON_DOWNGRADE_TO_AUDIO = 7;
        int BUTTON_ADD_CALL = 8;
        int BUTTON_MERGE = 9;
        int BUTTON_PAUSE_VIDEO = 10;
        int BUTTON_MANAGE_VIDEO_CONFERENCE = 11;
        int BUTTON_VOICERECORD = 12;

        /**
         * Size of every per-button array. In onCreateView the overflow view is also stored at this
         * index, one past the last button.
         */
        int BUTTON_COUNT = 13;
    }

    public final float metricsDensity = myApplication.density;
    public final float radius = metricsDensity * 10;
    public final float[] cornerRadius = new float[]{radius, radius, 0, 0, radius, radius, 0, 0};

    /**
     * Dispatches a click by view id to the presenter or to a local handler. Overflow menu items
     * reach here too, because they call performClick on the hidden button. Toggle buttons pass the
     * negation of their current selection as the requested state. Haptic feedback fires only for
     * recognised ids, since the unexpected branch returns first.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        Log.d(this, "onClick(View " + view + ", id " + id + ")...");

        if (id == R.id.audioButton) {
            onAudioButtonClicked();
        } else if (id == R.id.addButton) {
            getPresenter().addCallClicked();
        } else if (id == R.id.muteButton) {
            getPresenter().muteClicked(!mMuteButton.isSelected());
        } else if (id == R.id.voicerecordButton) {
            onVoiceRecordClicked();
        } else if (id == R.id.mergeButton) {
            getPresenter().mergeClicked();
            // Disabled right after the request, so a second tap cannot send another merge until
            // setEnabled turns the buttons back on.
            mMergeButton.setEnabled(false);
        } else if (id == R.id.holdButton) {
            getPresenter().holdClicked(!mHoldButton.isSelected());
        } else if (id == R.id.swapButton) {
            getPresenter().swapClicked();
        } else if (id == R.id.dialpadButton) {
            getPresenter().showDialpadClicked(!mShowDialpadButton.isSelected());
        } else if (id == R.id.changeToVideoButton) {
            getPresenter().changeToVideoClicked();
        } else if (id == R.id.changeToVoiceButton) {
            getPresenter().changeToVoiceClicked();
        } else if (id == R.id.switchCameraButton) {
            getPresenter().switchCameraClicked(mSwitchCameraButton.isSelected());
        } else if (id == R.id.pauseVideoButton) {
            getPresenter().pauseVideoClicked(!mPauseVideoButton.isSelected() /* pause */);
        } else if (id == R.id.overflowButton) {
            // The overflow popup exists only after updateButtonStates has had to move at least one
            // button into it.
            if (null != mOverflowPopup) {
                mOverflowPopup.show();
            }
        } else if (id == R.id.manageVideoCallConferenceButton) {
            onManageVideoCallConferenceClicked();
        } else {
            Log.wtf(this, "onClick: unexpected");
            return;
        }

        // FLAG_IGNORE_GLOBAL_SETTING makes the feedback happen even when the system haptic setting
        // is off.
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
    }

    // 音频模式
    private boolean isAudio(int mode) {
        // True only when the presenter's current route equals mode exactly.
        return mode == getPresenter().getAudioMode();
    }

    // 音频模式支持
    private boolean isSupported(int mode) {
        // True when every bit of mode is set in the presenter's supported-route mask. For example,
        // a mask with the bluetooth and speaker bits passes for ROUTE_SPEAKER but not for
        // ROUTE_WIRED_HEADSET.
        return mode == (getPresenter().getSupportedAudio() & mode);
    }

    /**
     * Clears the tracking flag and redraws the audio button once the route popup closes, whether
     * by a selection or by a tap outside it.
     */
    @Override
    public void onDismiss(PopupMenu menu) {
        Log.d(this, "- onDismiss: " + menu);
        mAudioModePopupVisible = false;
        updateAudioButtons();
    }

    // PopupMenu 点击
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Log.d(this, "- onMenuItemClick: " + item);
        Log.d(this, "  id: " + item.getItemId());
        Log.d(this, "  title: '" + item.getTitle() + "'");

        // Maps the chosen item to a route, and earpiece and wired headset share
        // ROUTE_WIRED_OR_EARPIECE. An unknown item logs an error but still falls back to that
        // route, so setAudioMode is always called.
        int mode = CallAudioState.ROUTE_WIRED_OR_EARPIECE;
        if (item.getItemId() == R.id.audio_mode_speaker) {
            mode = CallAudioState.ROUTE_SPEAKER;
        } else if (item.getItemId() == R.id.audio_mode_earpiece
                || item.getItemId() == R.id.audio_mode_wired_headset) {
            mode = CallAudioState.ROUTE_WIRED_OR_EARPIECE;
        } else if (item.getItemId() == R.id.audio_mode_bluetooth) {
            mode = CallAudioState.ROUTE_BLUETOOTH;
        } else {
            Log.e(this, "onMenuItemClick:  unexpected View ID " + item.getItemId()
                    + " (MenuItem = '" + item + "')");
        }

        getPresenter().setAudioMode(mode);

        // Returning true marks the click as handled.
        return true;
    }

    /**
     * Refreshes mute state only when the presenter already exists. It then reapplies theme colors,
     * and button sizes too if orientation or the fullscreen photo flag changed while the fragment
     * was paused.
     */
    @Override
    public void onResume() {
        if(getPresenter() != null) {
            getPresenter().refreshMuteState();
        }
        super.onResume();
        updateColors();
        updateButtonsMarginsAndPadding();
    }

    /**
     * Runs before onCreateView, so it only fills mButtonVisibilityMap and the enable flags; the
     * views get their visibility later in updateButtonStates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        InCallPresenter inCallPresenter = InCallPresenter.getInstance();
        CallList callList = null;
        Call call = null;
        // Each lookup is guarded, so a missing presenter, call list or active call leads to the
        // default branch below.
        if(inCallPresenter!=null){
            callList = inCallPresenter.getCallList();
            if(callList != null){
                call = callList.getActiveCall();
            }
        }

        if (null != call) {
            boolean isVideo = VideoUtils.isVideoCall(call);
            // isGeneric gates audio, mute, dialpad, hold and add call. The other buttons depend
            // only on their own capability checks.
            final boolean isGeneric = call.getState() != 4;
            final boolean canVideoCall = call.can(8);
            final boolean canHold = !canVideoCall && call.can(2) &&
                    call.can(1) && isGeneric;
            final boolean canAddCall = TelecomAdapter.getInstance().canAddCall() &&
                    ContextChecks.isAvailable(getContext()) && isGeneric;
            final boolean canMerge = call.can(4);
            final boolean canVideoCallUpgradeable = !isVideo &&
                    call.can(512) &&
                    call.can(1024);
            final boolean canDowngrade = isVideo && !call.can(4194304);

            final boolean canMute = call.can(64) && isGeneric;
            // Recording is offered only when the call has a number and manual recording is enabled
            // in InCallPresenter.
            final boolean canRecord = !TextUtils.isEmpty(call.getNumber()) &&
                    inCallPresenter.isManualVoiceRecordingEnabled();

            // Copies the user's per-button enable flag, keyed by originalPosition, before
            // showButton reads it. onCreateView later writes the same values again.
            for (SavedListItem item : InCallActivity.listIncallUISwitchButtonsItems){
                buttonCanVisibleByInternalOrder[item.originalPosition] = item.checked;
            }

            // Show or hide the various buttons.

            showButton(Buttons.BUTTON_AUDIO, isGeneric);
            // Each call only records VISIBLE or HIDDEN. A button the user has switched off ends up
            // HIDDEN even when the call allows it.
            showButton(Buttons.BUTTON_MUTE, canMute && isGeneric);
            showButton(Buttons.BUTTON_DIALPAD, isGeneric);
            showButton(Buttons.BUTTON_HOLD, canHold && isGeneric);
            showButton(Buttons.BUTTON_SWAP, canVideoCall);
            showButton(Buttons.BUTTON_UPGRADE_TO_VIDEO, canVideoCallUpgradeable);
            showButton(Buttons.BUTTON_SWITCH_CAMERA, isVideo);
            showButton(Buttons.BUTTON_ADD_CALL, canAddCall);
            showButton(Buttons.BUTTON_MERGE, canMerge);
            showButton(Buttons.BUTTON_PAUSE_VIDEO, isVideo);

            showButton(Buttons.BUTTON_DOWNGRADE_TO_AUDIO, canDowngrade);
            showButton(Buttons.BUTTON_MANAGE_VIDEO_CONFERENCE, isVideo);
            showButton(Buttons.BUTTON_VOICERECORD, canRecord);
        } else {
            // Show only the audio, mute and dialpad buttons until we have information regarding the current call capabilities.
            for (int i = 0; i < Buttons.BUTTON_COUNT; i++) {
                // Ids 0 to 2 (audio, mute and dialpad) are shown, and everything from hold onward
                // is hidden. This branch writes the map directly, so the user's enable flags are
                // not applied here.
                if(i<Buttons.BUTTON_HOLD){
                    mButtonVisibilityMap.put(i, BUTTON_VISIBLE);
                } else
                    mButtonVisibilityMap.put(i, BUTTON_HIDDEN);
            }
        }

        // Ui initialization
        mButtonMaxVisible = getResources().getInteger(R.integer.call_card_max_buttons);
    }

    // 底部按钮
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        // Inflates the row, then sizes and reorders its children to match the saved list. It also
        // attaches the width listener, binds every button to onClick and tints their icon layers
        // with the theme's state colors.
        final View view = inflater.inflate(R.layout.call_button_fragment, parent, false);

        llBottomButtonsLinearLayout = (LinearLayout) view.findViewById(R.id.bottomButtonsLinearLayout);
        if(null != llBottomButtonsLinearLayout) {

            // Records the configuration these sizes are computed for, so
            // updateButtonsMarginsAndPadding later resizes only on a change.
            mIsLandscape = getResources().getBoolean(R.bool.is_layout_landscape);
            mIsLandscapePrev = mIsLandscape;
            mPrev_incallui_is_fullscreen_photo = InCallActivity.incallui_is_fullscreen_photo;

            ViewStyle ms = getMarginsAndPaddingClass();

            // Each dimension comes from the style's custom value when its change flag is set, else
            // from its original value. It is converted from dp to pixels and rounded to nearest:
            // for example, 4 dp at density 2.625 is 10.5, plus 0.5 gives 11 px.
            int button_width = (int) ((ms.change_width ? ms.width : ms.original.width) * myApplication.density + 0.5f);
            int button_height = (int) ((ms.change_height ? ms.height : ms.original.height) * myApplication.density + 0.5f);

            int button_margin_top = (int) ((ms.change_margins ? ms.margin_top : ms.original.margin_top) * myApplication.density + 0.5f);
            int button_margin_bottom = (int) ((ms.change_margins ? ms.margin_bottom : ms.original.margin_bottom) * myApplication.density + 0.5f);
            int button_margin_left = (int) ((ms.change_margins ? ms.margin_left : ms.original.margin_left) * myApplication.density + 0.5f);
            int button_margin_right = (int) ((ms.change_margins ? ms.margin_right : ms.original.margin_right) * myApplication.density + 0.5f);

            // Elevation is 4 dp in pixels and is set only here; updateButtonsMarginsAndPadding
            // does not touch it.
            float button_elevation = 4 * myApplication.density;

            // Full horizontal footprint of one button; the row width divided by this gives how
            // many buttons fit.
            mButtonWidth = button_width + button_margin_left + button_margin_right;

            // Sorts the shared saved list with PositionComparator before matching it against the
            // children. The natural-order sort below puts the list back afterwards, since
            // InCallActivity holds it statically.
            Collections.sort(InCallActivity.listIncallUISwitchButtonsItems, new SavedListItem.PositionComparator());

            int children_count = llBottomButtonsLinearLayout.getChildCount();
            // Slots are indexed by each item's position, with the overflow button at index
            // BUTTON_COUNT. The row is therefore expected to hold exactly one child per saved item
            // plus the overflow button.
            View[] view_childs = new View[children_count];

            for (int i = 0; i < children_count; i++) {
                View ll_child = llBottomButtonsLinearLayout.getChildAt(i);
                LinearLayout.LayoutParams parameter = (LinearLayout.LayoutParams) ll_child.getLayoutParams();

                parameter.width = button_width;
                parameter.height = button_height;

                parameter.leftMargin = button_margin_left;
                parameter.rightMargin = button_margin_right;

                parameter.topMargin = button_margin_top;
                parameter.bottomMargin = button_margin_bottom;

                ll_child.setLayoutParams(parameter);
                ll_child.setElevation(button_elevation);

                // Children are matched to saved items by view id. A match sets the child's slot,
                // records which Buttons id sits in that slot and refreshes its enable flag.
                int cid = ll_child.getId();
                if(cid != R.id.overflowButton)
                {
                    for (SavedListItem item : InCallActivity.listIncallUISwitchButtonsItems) {
                        if (item.id==cid)
                        {
                            view_childs[item.position]=ll_child;
                            buttonOrder[item.position] = item.originalPosition;
                            buttonCanVisibleByInternalOrder[item.originalPosition] = item.checked;
                            break;
                        }
                    }
                }else
                {
                    view_childs[Buttons.BUTTON_COUNT]=ll_child;
                }
            }

            // Re-adding the children in slot order makes the on-screen order follow the user's
            // saved positions, the same order updateButtonStates walks through buttonOrder.
            llBottomButtonsLinearLayout.removeAllViews();
            for (int i = 0; i < children_count; i++) {
                llBottomButtonsLinearLayout.addView(view_childs[i]);
            }

            Collections.sort(InCallActivity.listIncallUISwitchButtonsItems);

            // The listener runs on every layout pass and is never removed. It is what recomputes
            // the fit when the row first gets a width and whenever that width changes.
            ViewTreeObserver vto = llBottomButtonsLinearLayout.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    if(null != llBottomButtonsLinearLayout) {
                        int width = llBottomButtonsLinearLayout.getWidth();

                        // Width 0 means the row is not measured yet, and an unchanged width has
                        // already been handled.
                        if ((width <= 0) || (width == llBottomButtonsLinearLayoutWidthPrev )) return;
                        llBottomButtonsLinearLayoutWidthPrev = width;

                        int prevButtonMaxVisible = mButtonMaxVisible;
                        // Integer division counts whole buttons only. For example, a 1080 px row
                        // with 192 px buttons fits 5, and the leftover 120 px stays empty.
                        mButtonMaxVisible = width / mButtonWidth;

                        // Buttons are refitted only when the count changes, so a resize that fits
                        // the same number of buttons does not rebuild the overflow menu.
                        if (prevButtonMaxVisible != mButtonMaxVisible) {
                            updateButtonStates();
                            invalidateVisibleLayoutItems(llBottomButtonsLinearLayout);
                        }
                    }
                }
            });
        }
        // From here on every button is looked up and wired to onClick. The casts assume the layout
        // uses these widget types for these ids.
        mAudioButton = (CompoundButton) view.findViewById(R.id.audioButton);
        mAudioButton.setOnClickListener(this);

        mMuteButton = (CompoundButton) view.findViewById(R.id.muteButton);
        mMuteButton.setOnClickListener(this);

        mVoiceRecordButton = (CompoundButton) view.findViewById(R.id.voicerecordButton);
        mVoiceRecordButton.setOnClickListener(this);

        mShowDialpadButton = (CompoundButton) view.findViewById(R.id.dialpadButton);
        mShowDialpadButton.setOnClickListener(this);

        mHoldButton = (CompoundButton) view.findViewById(R.id.holdButton);
        mHoldButton.setOnClickListener(this);

        mSwapButton = (ImageButton) view.findViewById(R.id.swapButton);
        mSwapButton.setOnClickListener(this);

        mChangeToVideoButton = (ImageButton) view.findViewById(R.id.changeToVideoButton);
        mChangeToVideoButton.setOnClickListener(this);

        mChangeToVoiceButton = (ImageButton) view.findViewById(R.id.changeToVoiceButton);
        mChangeToVoiceButton.setOnClickListener(this);

        mSwitchCameraButton = (CompoundButton) view.findViewById(R.id.switchCameraButton);
        mSwitchCameraButton.setOnClickListener(this);

        mAddCallButton = (ImageButton) view.findViewById(R.id.addButton);
        mAddCallButton.setOnClickListener(this);

        mMergeButton = (ImageButton) view.findViewById(R.id.mergeButton);
        mMergeButton.setOnClickListener(this);

        mPauseVideoButton = (CompoundButton) view.findViewById(R.id.pauseVideoButton);
        mPauseVideoButton.setOnClickListener(this);

        mOverflowButton = (ImageButton) view.findViewById(R.id.overflowButton);
        mOverflowButton.setOnClickListener(this);

        mManageVideoCallConferenceButton =
                (ImageButton) view.findViewById(R.id.manageVideoCallConferenceButton);
        mManageVideoCallConferenceButton.setOnClickListener(this);

        ColorStateList buttonListTint;
        // State order matters because ColorStateList picks the first matching set. Disabled wins
        // over selected, selected wins over pressed, and the empty set is the fallback.
        int[][] states = {{-android.R.attr.state_enabled}, {android.R.attr.state_selected}, {android.R.attr.state_pressed}, {}};
        int[] colors = {
                myApplication.defaultTheme.disabledTint,
                myApplication.defaultTheme.selectedTint,
                myApplication.defaultTheme.pressedTint,
                myApplication.defaultTheme.normalTint
        };
        buttonListTint = new ColorStateList(states,  colors);

        // The audio button's background has separate icon layers for the more indicator,
        // bluetooth, handset and speaker, all tinted alike. updateAudioButtons later shows the
        // right ones through alpha.
        LayerDrawable layeredDrawable = (LayerDrawable) mAudioButton.getBackground();
        ((Drawable) layeredDrawable.findDrawableByLayerId(R.id.moreIndicatorItem)).setTintList(buttonListTint);
        layeredDrawable.findDrawableByLayerId(R.id.bluetoothItem).setTintList(buttonListTint);
        layeredDrawable.findDrawableByLayerId(R.id.handsetItem).setTintList(buttonListTint);
        layeredDrawable.findDrawableByLayerId(R.id.speakerphoneItem).setTintList(buttonListTint);

        layeredDrawable = (LayerDrawable) mMuteButton.getBackground();
        // Layer index 1 holds the icon for these buttons, so the tint goes there rather than onto
        // the whole background.
        layeredDrawable.getDrawable(1).setTintList(buttonListTint);

        layeredDrawable = (LayerDrawable) mShowDialpadButton.getBackground();
        layeredDrawable.getDrawable(1).setTintList(buttonListTint);

        layeredDrawable = (LayerDrawable) mHoldButton.getBackground();
        layeredDrawable.getDrawable(1).setTintList(buttonListTint);

        layeredDrawable = (LayerDrawable) mSwapButton.getBackground();
        layeredDrawable.getDrawable(1).setTintList(buttonListTint);

        layeredDrawable = (LayerDrawable) mChangeToVideoButton.getBackground();
        layeredDrawable.getDrawable(1).setTintList(buttonListTint);

        layeredDrawable = (LayerDrawable) mChangeToVoiceButton.getBackground();
        layeredDrawable.getDrawable(1).setTintList(buttonListTint);

        layeredDrawable = (LayerDrawable) mSwitchCameraButton.getBackground();
        layeredDrawable.getDrawable(1).setTintList(buttonListTint);

        layeredDrawable = (LayerDrawable) mAddCallButton.getBackground();
        layeredDrawable.getDrawable(1).setTintList(buttonListTint);

        layeredDrawable = (LayerDrawable) mMergeButton.getBackground();
        layeredDrawable.getDrawable(1).setTintList(buttonListTint);

        layeredDrawable = (LayerDrawable) mPauseVideoButton.getBackground();
        layeredDrawable.getDrawable(1).setTintList(buttonListTint);

        layeredDrawable = (LayerDrawable) mOverflowButton.getBackground();
        layeredDrawable.getDrawable(1).setTintList(buttonListTint);

        // Like the audio button, the recording button has several icon layers, which
        // updateVoiceRecordsButtons switches between by alpha.
        layeredDrawable = (LayerDrawable) mVoiceRecordButton.getBackground();
        layeredDrawable.findDrawableByLayerId(R.id.moreIndicatorItem).setTintList(buttonListTint);
        layeredDrawable.findDrawableByLayerId(R.id.startRecordingItem).setTintList(buttonListTint);
        layeredDrawable.findDrawableByLayerId(R.id.stopRecordingItem).setTintList(buttonListTint);

        // This button gets a plain normal tint on its whole background instead of the state list,
        // and updateColors does not rebuild it.
        mManageVideoCallConferenceButton.getBackground().setTint(myApplication.defaultTheme.normalTint);

        return view;
    }

    // 音频状态
    @Override
    public void setAudio(int mode) {
        // Update the buttons state to make sure the audio mode is
        // taken into account.
        updateAudioButtons();
        // Redraws the audio button and, if the route popup is open, rebuilds it. The content
        // description is rewritten only when the mode differs from the last one seen.
        refreshAudioModePopup();
        if(mPrevAudioMode != mode){
            updateAudioButtonContentDescription(mode);
            mPrevAudioMode = mode;
        }
    }

    @Override
    public void setSupportedAudio(int mask) {
        // Update the buttons state to make sure the audio mode is
        // taken into account.
        updateAudioButtons();
        // A new supported-route mask can switch the button between popup, toggle and disabled
        // modes, and can change which popup items are enabled.
        refreshAudioModePopup();
    }

    @Override
    public void setCameraSwitched(boolean isBackFacingCamera) {
        // Selected means the back camera is in use; onClick passes this value straight to
        // switchCameraClicked.
        mSwitchCameraButton.setSelected(isBackFacingCamera);
    }

    @Override
    public void setVideoPaused(boolean isPaused) {
        // Each setter of this kind changes selection only when it differs and rewrites the content
        // description. It then copies that description to the overflow menu title in case this
        // button currently lives there.
        if (mPauseVideoButton.isSelected() != isPaused) {
            mPauseVideoButton.setSelected(isPaused);
        }

        mPauseVideoButton.setContentDescription(getContext().getText(
                isPaused ? R.string.onscreenTurnOnCameraText : R.string.onscreenTurnOffCameraText));

        updateOverflowMenu(Buttons.BUTTON_PAUSE_VIDEO, mPauseVideoButton);
    }

    @Override
    public void setVoiceRecordingState(boolean state) {
        if (mVoiceRecordButton.isSelected() != state) {
            mVoiceRecordButton.setSelected(state);
        }

        // The icon layers follow InCallPresenter's recording flag rather than the state argument.
        updateVoiceRecordsButtons();

        mVoiceRecordButton.setContentDescription(getContext().getString(
                state ? R.string.turn_off_dictaphone : R.string.turn_on_dictaphone));

        updateOverflowMenu(Buttons.BUTTON_VOICERECORD, mVoiceRecordButton);
    }

    @Override
    public void setHold(boolean value) {
        if (mHoldButton.isSelected() != value) {
            mHoldButton.setSelected(value);
        }

        mHoldButton.setContentDescription(getContext().getString(
                 value ? R.string.onscreenHoldText_selected : R.string.onscreenHoldText_unselected));

        updateOverflowMenu(Buttons.BUTTON_HOLD, mHoldButton);
    }

    @Override
    public void setMute(boolean value) {
        if (mMuteButton.isSelected() != value) {
            mMuteButton.setSelected(value);
        }

        mMuteButton.setContentDescription(getContext().getString(
                value ? R.string.onscreenMuteText_selected : R.string.onscreenMuteText_unselected));

        updateOverflowMenu(Buttons.BUTTON_MUTE, mMuteButton);
    }

    @Override
    public void setEnabled(boolean value) {
        // Kept so updateAudioButtons can combine it with route support. The audio button is
        // enabled here unconditionally and corrected on its next update.
        mIsEnabled = value;
        mAudioButton.setEnabled(value);
        mMuteButton.setEnabled(value);
        mShowDialpadButton.setEnabled(value);
        mHoldButton.setEnabled(value);
        mSwapButton.setEnabled(value);
        mVoiceRecordButton.setEnabled(value);
        mChangeToVideoButton.setEnabled(value);
        mChangeToVoiceButton.setEnabled(value);
        mSwitchCameraButton.setEnabled(value);
        mAddCallButton.setEnabled(value);
        mMergeButton.setEnabled(value);
        mPauseVideoButton.setEnabled(value);
        mOverflowButton.setEnabled(value);
        mManageVideoCallConferenceButton.setEnabled(value);
    }

    @Override
    public void showButton(int buttonId, boolean show) {
        // Only records the wanted state; nothing changes on screen until updateButtonStates runs.
        // buttonId must be between 0 and BUTTON_COUNT - 1 because it indexes the enable array.
        mButtonVisibilityMap.put(buttonId, buttonCanVisibleByInternalOrder[buttonId] && show ? BUTTON_VISIBLE : BUTTON_HIDDEN);
    }

    @Override
    public boolean isDialpadVisible() {
        // Reports false when the fragment is detached or hosted by another activity.
        if( (getActivity()!=null) && (getActivity() instanceof InCallActivity)) {
            return ((InCallActivity) getActivity()).isDialpadVisible();
        }
        return false;
    }

    @Override
    public Context getContext() {
        // Returns the hosting activity, which is null while detached, so callers in this class
        // must run while the fragment is attached.
        return getActivity();
    }

    /**
     * Lays out the buttons in saved order. The first mButtonMaxVisible wanted buttons stay in the
     * row; once one more is wanted, the last shown button is moved out too so the overflow button
     * can take its place. For example, with room for 5 and 7 wanted buttons, the row shows 4 plus
     * the overflow button, and the menu lists buttons 5, 6 and 7. A fresh PopupMenu is built on
     * each call.
     */
    @Override
    public void updateButtonStates() {
        PopupMenu overflowPopup = null;
        View lastVisibleView = null;
        int lastVisibleId = -1;
        int numVisible = 0;

        for(int i=0;i<buttonOrder.length;i++) {
            int id = buttonOrder[i];

            // SparseIntArray returns 0 for a missing id, which matches none of the three states,
            // so such a view is left as it is.
            int visibility = mButtonVisibilityMap.get(id);
            View actionView = getButtonById(id);
            if (visibility == BUTTON_VISIBLE || visibility == BUTTON_MENU) {
                numVisible++;
                if (numVisible <= mButtonMaxVisible) {
                    actionView.setVisibility(View.VISIBLE);
                    // A button that was in the menu on the last pass returns to the row when there
                    // is room again.
                    if (visibility == BUTTON_MENU) {
                        mButtonVisibilityMap.put(id, BUTTON_VISIBLE);
                    }
                    lastVisibleView = actionView;
                    lastVisibleId = id;
                } else {
                    if (overflowPopup == null) {
                        overflowPopup = getPopupMenu();
                    }
                    // Only the single last shown button is moved; clearing lastVisibleView makes
                    // later overflowing buttons skip this step.
                    if (lastVisibleView != null) {
                        addToOverflowMenu(lastVisibleId, lastVisibleView, overflowPopup);
                        lastVisibleView = null;
                        lastVisibleId = -1;
                    }
                    addToOverflowMenu(id, actionView, overflowPopup);
                }
            } else if(visibility == BUTTON_HIDDEN) {
                actionView.setVisibility(View.GONE);
            }
        }

        // When no button overflowed, the previous mOverflowPopup is kept but its button is hidden,
        // so the menu cannot be opened.
        mOverflowButton.setVisibility(overflowPopup != null ? View.VISIBLE: View.GONE);

        if (overflowPopup != null) {
            mOverflowPopup = overflowPopup;
            // Menu item ids are Buttons ids, so a tap clicks the hidden button and runs the same
            // onClick path as a tap in the row.
            mOverflowPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    int id = menuItem.getItemId();
                    View overflowItem = getButtonById(id);
                    overflowItem.performClick();
                    return true;
                }
            });
        }
    }

    /**
     * Chooses one of four theme styles from the fullscreen photo flag and the recorded
     * orientation, so mIsLandscape must be set before calling.
     */
    private ViewStyle getMarginsAndPaddingClass(){

        if(InCallActivity.incallui_is_fullscreen_photo) {
            if(mIsLandscape)
                return myApplication.defaultTheme.fullscreenLandscapeStyle;
            else
                return myApplication.defaultTheme.fullscreenPortraitStyle;
        }else{
            if(mIsLandscape)
                return myApplication.defaultTheme.landscapeStyle;
            else
                return myApplication.defaultTheme.portraitStyle;
        }
    }

    /**
     * Does nothing unless v is a visible LinearLayout. Otherwise it asks each visible child to
     * redraw and lay out again after buttons have moved between the row and the menu.
     */
    private void invalidateVisibleLayoutItems(View v){
        if(null == v) return;
        if(v.getVisibility() != View.VISIBLE) return;
        if(v instanceof LinearLayout){
            LinearLayout ll = (LinearLayout) v;
            int children_count = ll.getChildCount();
            for (int i = 0; i < children_count; i++) {
                View child = ll.getChildAt(i);
                if(null != child && child.getVisibility() == View.VISIBLE){
                    child.invalidate();
                    child.requestLayout();
                }
            }
        }
    }

    /**
     * Recomputes button sizes only when orientation or the fullscreen photo flag changed since
     * they were last applied, using the same dp-to-pixel rules as onCreateView. The fit is
     * recomputed here with the row's current width, and the layout listener refits it once the
     * width changes.
     */
    private void updateButtonsMarginsAndPadding(){
        boolean is_landscape = getResources().getBoolean(R.bool.is_layout_landscape);
        mIsLandscape = is_landscape;
        if(((mIsLandscapePrev != is_landscape) || (mPrev_incallui_is_fullscreen_photo != InCallActivity.incallui_is_fullscreen_photo))
                && (null != llBottomButtonsLinearLayout)) {
            mIsLandscapePrev = is_landscape;
            mPrev_incallui_is_fullscreen_photo = InCallActivity.incallui_is_fullscreen_photo;

            ViewStyle ms = getMarginsAndPaddingClass();

            int button_width = (int) ((ms.change_width ? ms.width : ms.original.width) * myApplication.density + 0.5f);
            int button_height = (int) ((ms.change_height ? ms.height : ms.original.height) * myApplication.density + 0.5f);

            int button_margin_top = (int) ((ms.change_margins ? ms.margin_top : ms.original.margin_top) * myApplication.density + 0.5f);
            int button_margin_bottom = (int) ((ms.change_margins ? ms.margin_bottom : ms.original.margin_bottom) * myApplication.density + 0.5f);
            int button_margin_left = (int) ((ms.change_margins ? ms.margin_left : ms.original.margin_left) * myApplication.density + 0.5f);
            int button_margin_right = (int) ((ms.change_margins ? ms.margin_right : ms.original.margin_right) * myApplication.density + 0.5f);

            mButtonWidth = button_width + button_margin_left + button_margin_right;

            int children_count = llBottomButtonsLinearLayout.getChildCount();

            for (int i = 0; i < children_count; i++) {
                View ll_child = llBottomButtonsLinearLayout.getChildAt(i);
                LinearLayout.LayoutParams parameter = (LinearLayout.LayoutParams) ll_child.getLayoutParams();

                parameter.width = button_width;
                parameter.height = button_height;

                parameter.leftMargin = button_margin_left;
                parameter.rightMargin = button_margin_right;

                parameter.topMargin = button_margin_top;
                parameter.bottomMargin = button_margin_bottom;

                ll_child.setLayoutParams(parameter);
            }

            // The width read here may still be the old one before the next layout pass. The fit
            // is recomputed now for the new button size, and the layout listener refits again if
            // the width later changes.
            int width = llBottomButtonsLinearLayout.getWidth();

            if (width <= 0) return;
            llBottomButtonsLinearLayoutWidthPrev = width;

            int prevButtonMaxVisible = mButtonMaxVisible;
            mButtonMaxVisible = width / mButtonWidth;

            if (prevButtonMaxVisible != mButtonMaxVisible){
                updateButtonStates();
                invalidateVisibleLayoutItems(llBottomButtonsLinearLayout);
            }
        }
    }

    // 刷新音频弹出窗口
    public void refreshAudioModePopup() {

        // Dismissing and showing again rebuilds the popup so its items match the current supported
        // routes. Nothing happens while the popup is closed.
        if (mAudioModePopup != null && mAudioModePopupVisible) {
            mAudioModePopup.dismiss();  // safe to call even if already dismissed
            showAudioModePopup();  // update contents per new conditions
        }
    }

    // 设置音频
    private void updateAudioButtons() {

        // There are three modes. With bluetooth the button opens a route popup and its icon shows
        // the active route; with only speaker it toggles speakerphone; with neither it is disabled
        // and shows the speaker icon.
        final boolean bluetoothSupported = isSupported(CallAudioState.ROUTE_BLUETOOTH);
        final boolean speakerSupported = isSupported(CallAudioState.ROUTE_SPEAKER);
        boolean showMoreIndicator = false;
        boolean showBluetoothIcon = false;
        boolean showSpeakerphoneIcon = false;
        boolean showHandsetIcon = false;
        boolean audioButtonEnabled = false;
        boolean audioButtonChecked = false;

        if (bluetoothSupported) {
            Log.d(this, "updateAudioButtons - popup menu mode");

            audioButtonEnabled = true;
            showMoreIndicator = true;
            // In popup mode the button is always checked and never selected, so only the icon
            // layer changes with the route.
            audioButtonChecked = true;

            if (isAudio(CallAudioState.ROUTE_BLUETOOTH)) {
                showBluetoothIcon = true;
            } else if (isAudio(CallAudioState.ROUTE_SPEAKER)) {
                showSpeakerphoneIcon = true;
            } else {
                showHandsetIcon = true;
            }

            mAudioButton.setSelected(false);
        }
            // 扬声器单触发模式 --------------------------------------------
        else if(speakerSupported)
        {
            Log.d(this, "updateAudioButtons - speaker toggle mode");

            audioButtonEnabled = true;
            audioButtonChecked = isAudio(CallAudioState.ROUTE_SPEAKER);
            mAudioButton.setSelected(audioButtonChecked);
            showSpeakerphoneIcon = true;
        }

        else {
            Log.d(this, "updateAudioButtons - disabled...");
            // The audio button is disabled, and unchecked.
            audioButtonChecked = false;
            audioButtonEnabled = false;
            showSpeakerphoneIcon = true;
            mAudioButton.setSelected(false);
        }

        Log.v(this, "audioButtonEnabled: " + audioButtonEnabled);
        Log.v(this, "audioButtonChecked: " + audioButtonChecked);
        Log.v(this, "showMoreIndicator: " + showMoreIndicator);
        Log.v(this, "showBluetoothIcon: " + showBluetoothIcon);
        Log.v(this, "showSpeakerphoneIcon: " + showSpeakerphoneIcon);
        Log.v(this, "showHandsetIcon: " + showHandsetIcon);

        // Bitwise & on two booleans gives the same result as &&, but evaluates both sides.
        mAudioButton.setEnabled(audioButtonEnabled & mIsEnabled);
        mAudioButton.setChecked(audioButtonChecked);
        LayerDrawable stateListDrawable = (LayerDrawable) mAudioButton.getBackground();
        Log.d(this, "'layers' drawable: " + stateListDrawable);
        // Layers are shown or hidden through alpha rather than removed. Exactly one route icon is
        // opaque, the background layer is always fully visible, and the more indicator appears
        // only in popup mode.
        stateListDrawable.findDrawableByLayerId(R.id.compoundBackgroundItem).setAlpha(VISIBLE);
        stateListDrawable.findDrawableByLayerId(R.id.moreIndicatorItem).setAlpha(
                showMoreIndicator ? VISIBLE : HIDDEN);
        stateListDrawable.findDrawableByLayerId(R.id.bluetoothItem).setAlpha(
                showBluetoothIcon ? VISIBLE : HIDDEN);
        stateListDrawable.findDrawableByLayerId(R.id.handsetItem).setAlpha(
                showHandsetIcon ? VISIBLE : HIDDEN);
        stateListDrawable.findDrawableByLayerId(R.id.speakerphoneItem).setAlpha(
                showSpeakerphoneIcon ? VISIBLE : HIDDEN);
    }

    // 音频
    private void showAudioModePopup() {
        Log.d(this, "showAudioPopup()...");
        // A new popup is built on each show, anchored to the audio button, with this fragment
        // handling item clicks and dismissal.
        mAudioModePopup = new PopupMenu(getContext(), mAudioButton);
        mAudioModePopup.getMenuInflater().inflate(R.menu.incall_audio_mode_menu,
                mAudioModePopup.getMenu());
        mAudioModePopup.setOnMenuItemClickListener(this);
        mAudioModePopup.setOnDismissListener(this);

        final Menu menu = mAudioModePopup.getMenu();

        MenuItem speakerItem = menu.findItem(R.id.audio_mode_speaker);
        speakerItem.setEnabled(isSupported(CallAudioState.ROUTE_SPEAKER));

        MenuItem earpieceItem = menu.findItem(R.id.audio_mode_earpiece);
        MenuItem wiredItem = menu.findItem(R.id.audio_mode_wired_headset);
        // Earpiece and wired headset are mutually exclusive: when a wired headset is supported
        // only its item is shown, otherwise only the earpiece item.
        boolean wiredHeadsetSupported = isSupported(CallAudioState.ROUTE_WIRED_HEADSET);
        earpieceItem.setVisible(!wiredHeadsetSupported);
        earpieceItem.setEnabled(!wiredHeadsetSupported);
        wiredItem.setVisible(wiredHeadsetSupported);
        wiredItem.setEnabled(wiredHeadsetSupported);

        MenuItem bluetoothItem = menu.findItem(R.id.audio_mode_bluetooth);
        bluetoothItem.setEnabled(isSupported(CallAudioState.ROUTE_BLUETOOTH));

        mAudioModePopup.show();

        // PopupMenu has no OnShowListener, so the popup menu's
        // visibility is tracked manually.
        mAudioModePopupVisible = true;
    }

    /**
     * Lets the user pick a recording engine and then starts recording; each item passes its own
     * engine code to InCallPresenter. An unrecognised item closes the menu without starting
     * anything.
     */
    private void showSelectVoiceRecorderPopup() {
        Log.d(this, "showAudioPopup()...");
        PopupMenu popup = new PopupMenu(getContext(), mVoiceRecordButton);
        popup.getMenuInflater().inflate(R.menu.incall_select_recorder_menu,
                popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.voice_recorder_stock_phone) {
                    InCallPresenter.getInstance().setVoiceRecordingEngine(2);
                } else if (item.getItemId() == R.id.voice_recorder_ebedded_dictaphone) {
                    InCallPresenter.getInstance().setVoiceRecordingEngine(1);
                } else if (item.getItemId() == R.id.voice_recorder_srs) {
                    InCallPresenter.getInstance().setVoiceRecordingEngine(3);
                } else {
                    return true;
                }
                // Toggles from the button's current selection, as a direct tap without the popup
                // would.
                getPresenter().voiceRecordClicked(!mVoiceRecordButton.isSelected());
                return true;
            }
        });

        popup.show();
    }

    private PopupMenu getPopupMenu() {
        // Anchored to the overflow button so the menu drops from it.
        return new PopupMenu(getContext(), mOverflowButton);
    }

    // 回调函数
    @Override
    public void displayDialpad(boolean showDialpad, boolean animate) {

        // The button is updated only when the activity accepts the change. A detached fragment or
        // a refused change leaves the button as it was.
        if( (getActivity()!=null) && (getActivity() instanceof InCallActivity)
                && (((InCallActivity) getActivity()).showDialpadFragment(showDialpad, animate)) ) {

            mShowDialpadButton.setSelected(showDialpad);
            mShowDialpadButton.setContentDescription(getContext().getString(
                    showDialpad ? R.string.onscreenShowDialpadText_unselected
                            : R.string.onscreenShowDialpadText_selected));
            updateOverflowMenu(Buttons.BUTTON_DIALPAD, mShowDialpadButton);
        }
    }

    /**
     * While recording, only the stop icon shows. Otherwise the start icon and its red circle show,
     * plus the more indicator when several recorders are offered, which is when
     * onVoiceRecordClicked opens the engine popup.
     */
    private void updateVoiceRecordsButtons(){
        LayerDrawable layeredDrawable = (LayerDrawable) mVoiceRecordButton.getBackground();
        layeredDrawable.findDrawableByLayerId(R.id.compoundBackgroundItem).setAlpha(255);
        if(InCallPresenter.getInstance().isVoiceRecordingStarted()) {
            layeredDrawable.findDrawableByLayerId(R.id.moreIndicatorItem).setAlpha(0);
            layeredDrawable.findDrawableByLayerId(R.id.startRecordingItem).setAlpha(0);
            layeredDrawable.findDrawableByLayerId(R.id.startRecordingRedCycleItem).setAlpha(0);
            layeredDrawable.findDrawableByLayerId(R.id.stopRecordingItem).setAlpha(255);
        }else {
            layeredDrawable.findDrawableByLayerId(R.id.startRecordingItem).setAlpha(255);
            layeredDrawable.findDrawableByLayerId(R.id.startRecordingRedCycleItem).setAlpha(255);
            layeredDrawable.findDrawableByLayerId(R.id.stopRecordingItem).setAlpha(0);
            if (InCallPresenter.getInstance().isShowAllVoiceRecorders())
                layeredDrawable.findDrawableByLayerId(R.id.moreIndicatorItem).setAlpha(255);
            else
                layeredDrawable.findDrawableByLayerId(R.id.moreIndicatorItem).setAlpha(0);
        }
    }

    /**
     * Maps a Buttons id to its view, and returns null with a warning for anything else, including
     * the overflow button. updateButtonStates and the overflow item listener call methods on the
     * result, so they must pass only valid ids.
     */
    private View getButtonById(int id) {
        if (id == Buttons.BUTTON_AUDIO)
            return mAudioButton;
        if (id == Buttons.BUTTON_MUTE)
            return mMuteButton;
        if (id == Buttons.BUTTON_DIALPAD)
            return mShowDialpadButton;
        if (id == Buttons.BUTTON_HOLD)
            return mHoldButton;
        if (id == Buttons.BUTTON_SWAP)
            return mSwapButton;
        if(id == Buttons.BUTTON_VOICERECORD)
            return mVoiceRecordButton;
        if (id == Buttons.BUTTON_UPGRADE_TO_VIDEO)
            return mChangeToVideoButton;
        if (id == Buttons.BUTTON_DOWNGRADE_TO_AUDIO)
            return mChangeToVoiceButton;
        if (id == Buttons.BUTTON_SWITCH_CAMERA)
            return mSwitchCameraButton;
        if (id == Buttons.BUTTON_ADD_CALL)
            return mAddCallButton;
        if (id == Buttons.BUTTON_MERGE)
            return mMergeButton;
        if (id == Buttons.BUTTON_PAUSE_VIDEO)
            return mPauseVideoButton;
        if (id == Buttons.BUTTON_MANAGE_VIDEO_CONFERENCE)
            return mManageVideoCallConferenceButton;

        Log.w(this, "Invalid button id");
        return null;
    }

    /**
     * Adds a pressed state only when the theme has a custom pressed background. Otherwise press
     * feedback comes from the ripple, whose color is made transparent exactly when this state
     * exists.
     */
    private void addPressed(Resources res, StateListDrawable states) {
        BackgroundSettings selectedBg = myApplication.defaultTheme.pressedBackground;
        if (selectedBg.change_background) {
            states.addState(new int[]{android.R.attr.state_pressed},
                    selectedBg.getBackgroundDrawable());
        }
    }

    /**
     * Focused uses the unselected background, or else an oval in the unselected color with a 4 px
     * outline in the stroke color.
     */
    private void addFocused(Resources res, StateListDrawable states) {
        BackgroundSettings selectedBg = myApplication.defaultTheme.unselectedBackground;
        states.addState(new int[] { android.R.attr.state_focused},
                selectedBg.change_background ? selectedBg.getBackgroundDrawable() : makeDefaultBackgroundDrawable(
                        myApplication.defaultTheme.unselectedColor, 4, myApplication.defaultTheme.strokeColor));
    }

    /**
     * Selected uses the theme's selected background, or else a plain oval in the selected color.
     */
    private void addSelected(Resources res, StateListDrawable states, ThemeColors tc) {
        BackgroundSettings selectedBg = myApplication.defaultTheme.selectedBackground;
        states.addState(new int[] { android.R.attr.state_selected },
                selectedBg.change_background ? selectedBg.getBackgroundDrawable() : makeDefaultBackgroundDrawable(myApplication.defaultTheme.selectedColor));
    }

    /**
     * Registered before the single-state entries because StateListDrawable uses the first matching
     * entry. Otherwise a selected, focused view would match plain focused first.
     */
    private void addSelectedAndFocused(Resources res, StateListDrawable states) {
        BackgroundSettings selectedBg = myApplication.defaultTheme.selectedBackground;
        states.addState(new int[] { android.R.attr.state_selected, android.R.attr.state_focused },
                selectedBg.change_background ? selectedBg.getBackgroundDrawable() : makeDefaultBackgroundDrawable(
                        myApplication.defaultTheme.selectedColor, 4, myApplication.defaultTheme.strokeColor));
    }

    /**
     * The empty state set matches every view state, so this entry must be added last or it would
     * shadow the others.
     */
    private void addUnselected(Resources res, StateListDrawable states, ThemeColors tc) {

        BackgroundSettings unselectedBg = myApplication.defaultTheme.unselectedBackground;
        states.addState(new int[0],
                unselectedBg.change_background ? unselectedBg.getBackgroundDrawable() : makeDefaultBackgroundDrawable(myApplication.defaultTheme.unselectedColor));
    }

    private Drawable makeDefaultBackgroundDrawable(int color) {
        return makeDefaultBackgroundDrawable(color, 0, 0);
    }

    /**
     * Builds an oval fill. stroke is a width in pixels, and 0 draws no outline.
     */
    private Drawable makeDefaultBackgroundDrawable(int color, int stroke, int strokeColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setColor(color);
        if(stroke > 0) {
            gradientDrawable.setStroke(stroke, strokeColor);
        }
        return gradientDrawable;
    }

    /**
     * Background for plain buttons: focused, then pressed, then default, wrapped in a ripple. The
     * null mask bounds the ripple by the state drawable's own shape.
     */
    private RippleDrawable backgroundDrawable(ThemeColors tc) {
        final Resources res = getResources();

        ColorStateList rippleColorList = ColorStateList.valueOf(myApplication.defaultTheme.pressedBackground.change_background ? Color.TRANSPARENT : myApplication.defaultTheme.rippleColor);
        StateListDrawable states = new StateListDrawable();

        addFocused(res, states);
        addPressed(res, states);
        addUnselected(res, states, tc);

        return new RippleDrawable(rippleColorList, states, null);
    }

    /**
     * Background for toggle buttons, which adds the selected states. Entries go from most to least
     * specific because the first match wins.
     */
    private RippleDrawable compoundBackgroundDrawable(ThemeColors tc) {
        final Resources res = getResources();

        ColorStateList rippleColorList = ColorStateList.valueOf(myApplication.defaultTheme.pressedBackground.change_background ? Color.TRANSPARENT : myApplication.defaultTheme.rippleColor);
        StateListDrawable states = new StateListDrawable();

        addSelectedAndFocused(res, states);
        addFocused(res, states);
        addSelected(res, states, tc);
        addPressed(res, states);
        addUnselected(res, states, tc);

        return new RippleDrawable(rippleColorList, states, null);
    }

    /**
     * Rebuilds the themed background layer of every button, with selected states for the toggles
     * and without them for the plain ones. It skips the work when the presenter's colors equal
     * those already applied.
     */
    public void updateColors() {

        ThemeColors tc = InCallPresenter.getInstance().getThemeColors();

        if (mCurrentThemeColors != null && mCurrentThemeColors.equals(tc)) {
            return;
        }

        View[] compoundButtons = new View[] {
                mAudioButton,
                mMuteButton,
                mShowDialpadButton,
                mHoldButton,
                mSwitchCameraButton,
                mPauseVideoButton,
                mVoiceRecordButton
        };

        for (View v : compoundButtons) {
            final LayerDrawable backgroundDrawable = (LayerDrawable) v.getBackground();
            // Replaces only the layer with this id, so the icon layers and the tints set in
            // onCreateView stay in place.
            backgroundDrawable.setDrawableByLayerId(R.id.compoundBackgroundItem, compoundBackgroundDrawable(tc));
        }

        ImageButton[] regularButtons = new ImageButton[] {
                mSwapButton,
                mChangeToVideoButton,
                mChangeToVoiceButton,
                mAddCallButton,
                mMergeButton,
                mOverflowButton
        };

        for (ImageButton b : regularButtons) {
            final LayerDrawable backgroundDrawable = (LayerDrawable) b.getBackground();
            backgroundDrawable.setDrawableByLayerId(R.id.backgroundItem, backgroundDrawable(tc));
        }

        // Stored only after all buttons are updated, so the equality check above skips work only
        // for colors that were fully applied.
        mCurrentThemeColors = tc;
    }

    // OTHER
    @Override
    public CallButtonPresenter.CallButtonUi getUi() {
        // The fragment itself is the UI the presenter talks to.
        return this;
    }

    /**
     * With bluetooth available there are more than two routes, so a popup is shown; otherwise a
     * tap simply toggles speakerphone.
     */
    private void onAudioButtonClicked() {
        Log.d(this, "onAudioButtonClicked: " + CallAudioState.audioRouteToString(getPresenter().getSupportedAudio()));
        if (isSupported(CallAudioState.ROUTE_BLUETOOTH)) {
            showAudioModePopup();
        } else {
            getPresenter().toggleSpeakerphone();
        }
    }

    private void onVoiceRecordClicked() {
        Log.d(this, "onVoiceRecordClicked: " + InCallPresenter.getInstance().isShowAllVoiceRecorders());
        // The engine popup appears only when starting a recording while several recorders are
        // offered; stopping always goes straight to the presenter.
        if(InCallPresenter.getInstance().isShowAllVoiceRecorders() && !InCallPresenter.getInstance().isVoiceRecordingStarted()){
            showSelectVoiceRecorderPopup();
        }else {
            getPresenter().voiceRecordClicked(!mVoiceRecordButton.isSelected());
        }
    }

    /**
     * Asks InCallPresenter directly to show the conference manager, bypassing this fragment's
     * presenter.
     */
    private void onManageVideoCallConferenceClicked() {
        Log.d(this, "onManageVideoCallConferenceClicked");

        // Show the conference call manager.
        InCallPresenter.getInstance().showConferenceCallManager(true);
    }

    /**
     * In popup mode the description names the active route. A mode not covered by the switch
     * leaves stringId at 0, so nothing is changed. In toggle or disabled mode the description
     * always names the speaker.
     */
    private void updateAudioButtonContentDescription(int mode) {

        if (isSupported(CallAudioState.ROUTE_BLUETOOTH)) {
            int stringId = 0;
            switch (mode) {
                case CallAudioState.ROUTE_BLUETOOTH:
                    stringId = R.string.audio_mode_bluetooth;
                    break;
                case CallAudioState.ROUTE_SPEAKER:
                    stringId = R.string.audio_mode_speaker;
                    break;
                case CallAudioState.ROUTE_EARPIECE:
                    stringId = R.string.audio_mode_earpiece;
                    break;
                case CallAudioState.ROUTE_WIRED_HEADSET:
                    stringId = R.string.audio_mode_wired_headset;
                    break;
            }
            if (0 != stringId) {
                mAudioButton.setContentDescription(getResources().getString(stringId));
                updateOverflowMenu(Buttons.BUTTON_AUDIO, mAudioButton);
            }
        } else {
            mAudioButton.setContentDescription(getResources().getString(R.string.audio_mode_speaker));
            updateOverflowMenu(Buttons.BUTTON_AUDIO, mAudioButton);
        }
    }

    /**
     * Hides the view and adds a menu item whose id is the Buttons id and whose title is the
     * current content description. It marks the button BUTTON_MENU so the next refit still counts
     * it as wanted.
     */
    private void addToOverflowMenu(int id, View view, PopupMenu menu) {
        view.setVisibility(View.GONE);

        menu.getMenu().add(Menu.NONE, id,
                Menu.NONE, view.getContentDescription());

        mButtonVisibilityMap.put(id, BUTTON_MENU);
    }

    /**
     * Keeps the overflow item's title in step with the button's content description. It does
     * nothing when there is no overflow popup or the button is not in it.
     */
    private void updateOverflowMenu(int id, View view) {
        if(mOverflowPopup!=null) {
            Menu omenu = mOverflowPopup.getMenu();
            if(omenu!=null) {
                MenuItem item = omenu.findItem(id);
                if (item != null) {
                    item.setTitle(view.getContentDescription());
                }
            }
        }
    }
}
