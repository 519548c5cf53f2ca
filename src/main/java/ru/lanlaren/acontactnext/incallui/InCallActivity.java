package ru.lanlaren.acontactnext.incallui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import app.callerinfo.CallerInfo;
import app.model.NullSafePreferences;
import app.model.SavedListItem;
import contacts.ContactsPreferences;

import java.util.ArrayList;
import java.util.Collections;

import ru.lanlaren.acontactnextdonateedition.R;
import ru.lanlaren.acontactnext.myApplication;

/**
 * The own in-call screen: the caller's name and number, the call state, the answer control for an
 * incoming call and the call buttons and end button for a call in progress.
 */
public class InCallActivity extends Activity implements FragmentDisplayManager, View.OnClickListener {

    public static final String SHOW_DIALPAD_EXTRA = "InCallActivity.show_dialpad";
    public static final String NEW_OUTGOING_CALL_EXTRA = "InCallActivity.new_outgoing_call";

    private static final String TAG_ANSWER_FRAGMENT = "tag_answer_fragment";
    private static final String TAG_CALLBUTTON_FRAGMENT = "tag_callbutton_fragment";

    /** Order and visibility of the caller details on the screen (OrderedListActivity edits it). */
    public static ArrayList<SavedListItem> listIncallUIScreenItems;
    /** Order and visibility of the call buttons (OrderedListActivity edits it). */
    public static ArrayList<SavedListItem> listIncallUISwitchButtonsItems;
    public static boolean incallui_is_fullscreen_photo;
    public static boolean enable_visual_hints = true;
    public static boolean enable_visual_hints_on_incoming_call = true;
    /** The operator name is shown once more call-capable accounts than this exist. */
    public static int incallui_show_operator_name_for_devices_with_one_sim_card = 1;
    private static int sDisplayOrder = ContactsPreferences.DISPLAY_ORDER_PRIMARY;

    private TextView mNameView;
    private TextView mNumberView;
    private TextView mStateView;
    private View mEndCallButton;
    private GridLayout mDialpad;
    private ContactInfoCache mContactInfoCache;
    private boolean mIsVisible;

    /**
     * Reads the in-call screen settings: the caller-detail and call-button lists, the full screen
     * photo, hints, operator name and name order.
     */
    public static void setPreferences(Context context, boolean reload) {
        NullSafePreferences prefs = new NullSafePreferences(context);
        if (listIncallUIScreenItems == null || reload) {
            ArrayList<SavedListItem> items = new ArrayList<>();
            int[] ids = {R.id.incall_caller_name, R.id.incall_caller_number, R.id.incall_call_state};
            int[] titles = {R.string.incallui_screen_item_name, R.string.incallui_screen_item_number,
                    R.string.incallui_screen_item_state};
            for (int i = 0; i < ids.length; i++) {
                SavedListItem item = new SavedListItem("incallui_screen_items", context.getString(titles[i]), i, ids[i], true);
                item.load(prefs);
                items.add(item);
            }
            listIncallUIScreenItems = items;
        }
        if (listIncallUISwitchButtonsItems == null || reload) {
            ArrayList<SavedListItem> items = new ArrayList<>();
            // Positions follow CallButtonFragment.Buttons.
            int[] ids = {R.id.audioButton, R.id.muteButton, R.id.dialpadButton, R.id.holdButton,
                    R.id.swapButton, R.id.changeToVideoButton, R.id.switchCameraButton,
                    R.id.changeToVoiceButton, R.id.addButton, R.id.mergeButton, R.id.pauseVideoButton,
                    R.id.manageVideoCallConferenceButton, R.id.voicerecordButton};
            int[] titles = {R.string.audio_mode_speaker, R.string.onscreenMuteText_unselected,
                    R.string.onscreenShowDialpadText_unselected, R.string.onscreenHoldText_unselected,
                    R.string.incallui_button_swap, R.string.incallui_button_video,
                    R.string.incallui_button_switch_camera, R.string.incallui_button_voice,
                    R.string.incallui_button_add_call, R.string.incallui_button_merge,
                    R.string.onscreenTurnOffCameraText, R.string.incallui_button_manage_conference,
                    R.string.turn_on_dictaphone};
            for (int i = 0; i < ids.length; i++) {
                SavedListItem item = new SavedListItem("incallui_switch_buttons_items", context.getString(titles[i]), i, ids[i], true);
                item.load(prefs);
                items.add(item);
            }
            Collections.sort(items);
            listIncallUISwitchButtonsItems = items;
        }
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        incallui_is_fullscreen_photo = p.getBoolean("incallui_is_fullscreen_photo", false);
        enable_visual_hints = p.getBoolean("enable_visual_hints", true);
        enable_visual_hints_on_incoming_call = p.getBoolean("enable_visual_hints_on_incoming_call", true);
        incallui_show_operator_name_for_devices_with_one_sim_card =
                p.getBoolean("incallui_show_operator_name_for_devices_with_one_sim_card", false) ? 0 : 1;
        sDisplayOrder = new ContactsPreferences(context).getDisplayOrder();
    }

    /** The name in the order the user chose (first name first, or last name first). */
    public static String getPreferredDisplayName(String namePrimary, String nameAlternative) {
        if (sDisplayOrder == ContactsPreferences.DISPLAY_ORDER_ALTERNATIVE
                && !TextUtils.isEmpty(nameAlternative)) {
            return nameAlternative;
        }
        return namePrimary;
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        myApplication.setDensity(getResources().getDisplayMetrics().density);
        myApplication.loadTheme(this);
        setPreferences(this, false);
        setContentView(R.layout.incall_screen);
        mNameView = (TextView) findViewById(R.id.incall_caller_name);
        mNumberView = (TextView) findViewById(R.id.incall_caller_number);
        mStateView = (TextView) findViewById(R.id.incall_call_state);
        mEndCallButton = findViewById(R.id.incall_end_call_button);
        mEndCallButton.setOnClickListener(this);
        mDialpad = (GridLayout) findViewById(R.id.incall_dialpad);
        for (int i = 0; i < mDialpad.getChildCount(); i++) {
            mDialpad.getChildAt(i).setOnClickListener(this);
        }
        mContactInfoCache = new ContactInfoCache(this);
        InCallPresenter.getInstance().setActivity(this);
        if (getIntent().getBooleanExtra(SHOW_DIALPAD_EXTRA, false)) {
            showDialpadFragment(true, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsVisible = true;
        updateCallCard(CallList.getInstance());
    }

    @Override
    protected void onPause() {
        mIsVisible = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        InCallPresenter.getInstance().unsetActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.getBooleanExtra(SHOW_DIALPAD_EXTRA, false)) {
            showDialpadFragment(true, false);
        }
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
        Log.d(this, "onFragmentAttached: " + fragment);
    }

    @Override
    public void onClick(View v) {
        if (v == mEndCallButton) {
            CallList callList = CallList.getInstance();
            Call call = callList.getIncomingCall();
            if (call != null) {
                TelecomAdapter.getInstance().rejectCall(call.getId(), false, null);
                return;
            }
            call = callList.getOutgoingCall();
            if (call == null) {
                call = callList.getActiveOrBackgroundCall();
            }
            if (call != null) {
                TelecomAdapter.getInstance().disconnectCall(call.getId());
            }
        } else if (v instanceof Button) {
            Call call = CallList.getInstance().getActiveCall();
            CharSequence digit = ((Button) v).getText();
            if (call != null && digit.length() > 0) {
                TelecomAdapter.getInstance().playDtmfTone(call.getId(), digit.charAt(0));
                TelecomAdapter.getInstance().stopDtmfTone(call.getId());
            }
        }
    }

    /**
     * Shows the call to present: the caller's name from the contacts (or the number), the state,
     * and the answer control or the call buttons.
     */
    public void updateCallCard(CallList callList) {
        if (mNameView == null) {
            return;
        }
        Call call = null;
        if (callList != null) {
            call = callList.getIncomingCall();
            if (call == null) call = callList.getOutgoingCall();
            if (call == null) call = callList.getActiveOrBackgroundCall();
            if (call == null) call = callList.getDisconnectingCall();
            if (call == null) call = callList.getDisconnectedCall();
        }
        if (call == null) {
            mStateView.setText(R.string.card_title_call_ended);
            return;
        }
        final Call shown = call;
        mContactInfoCache.findInfo(call, call.getState() == Call.State.INCOMING,
                new NumberInfoCacheEntryCallback() {
                    @Override
                    public void onContactInfoComplete(String callId, NumberInfoCacheEntry entry) {
                        showCaller(entry);
                    }

                    // The look-ups' answers show as the notification shows them (StatusBarNotifier)
                    @Override
                    public void onOCIServiceComplete(String callId, NumberInfoCacheEntry entry) {
                        if (CallList.getInstance().getCallById(callId) != null && StatusBarNotifier.takeOciDescription(entry)) {
                            showCaller(entry);
                        }
                    }

                    @Override
                    public void onMNPServiceComplete(String callId, NumberInfoCacheEntry entry) {
                        if (CallList.getInstance().getCallById(callId) != null && entry.mnpDescription != null && !entry.mnpDescription.isEmpty) {
                            showCaller(entry);
                        }
                    }

                    @Override
                    public void onGEOServiceComplete(String callId, NumberInfoCacheEntry entry) {
                        if (CallList.getInstance().getCallById(callId) != null && entry.geoDescription != null && !entry.geoDescription.isEmpty) {
                            showCaller(entry);
                        }
                    }

                    @Override
                    public void onCISServiceComplete(String callId, NumberInfoCacheEntry entry) {
                        if (CallList.getInstance().getCallById(callId) != null && StatusBarNotifier.takeCisDescription(InCallActivity.this, entry)) {
                            showCaller(entry);
                        }
                    }

                    @Override
                    public void onImageLoadComplete(String callId, NumberInfoCacheEntry entry) {
                    }

                    @Override
                    public void onContactInteractionsInfoComplete(String callId, NumberInfoCacheEntry entry) {
                    }
                });
        mStateView.setText(getStateText(shown.getState()));
        boolean incoming = shown.getState() == Call.State.INCOMING
                || shown.getState() == Call.State.CALL_WAITING;
        showFragment(TAG_ANSWER_FRAGMENT, incoming);
        showFragment(TAG_CALLBUTTON_FRAGMENT, !incoming);
    }

    /**
     * The caller as the notification's title names him (StatusBarNotifier.getContentTitle): the
     * name, nickname or offline caller-id title with its rating mark, then the number with its
     * label, region and operator.
     */
    private void showCaller(NumberInfoCacheEntry entry) {
        String name = getPreferredDisplayName(entry.namePrimary, entry.nameAlternative);
        CallerInfo oci = entry.ociDescription == null || entry.ociDescription.noDisplayData ? null : entry.ociDescription;
        if (TextUtils.isEmpty(name) && oci != null) {
            name = (oci.communityRating == 0 ? "\u2705 " : oci.communityRating == 2 ? "\uD83D\uDEAB " : "") + oci.title;
        }
        if (!TextUtils.isEmpty(entry.nickName)) {
            name = TextUtils.isEmpty(name) ? entry.nickName : entry.nickName + " - " + name;
        }
        String number = TextUtils.isEmpty(entry.label) ? entry.number : entry.label + " " + entry.number;
        String geoInfo = StatusBarNotifier.getGeoInfo(entry.geoDescription, entry.mnpDescription);
        if (TextUtils.isEmpty(name)) {
            mNameView.setText(entry.number);
            mNumberView.setText(geoInfo != null ? geoInfo : entry.location);
        } else {
            mNameView.setText(name);
            mNumberView.setText(geoInfo != null ? number + ", " + geoInfo : number);
        }
    }

    private int getStateText(int state) {
        switch (state) {
            case Call.State.INCOMING:
            case Call.State.CALL_WAITING:
                return R.string.notification_incoming_call;
            case Call.State.ONHOLD:
                return R.string.notification_on_hold;
            case Call.State.DIALING:
            case Call.State.REDIALING:
            case Call.State.CONNECTING:
                return R.string.notification_dialing;
            case Call.State.DISCONNECTING:
            case Call.State.DISCONNECTED:
                return R.string.card_title_call_ended;
            default:
                return R.string.notification_ongoing_call;
        }
    }

    private void showFragment(String tag, boolean show) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentByTag(tag);
        if (!show && fragment == null) {
            return;
        }
        FragmentTransaction transaction = fm.beginTransaction();
        if (show) {
            if (fragment == null) {
                fragment = TAG_ANSWER_FRAGMENT.equals(tag) ? new GlowPadAnswerFragment() : new CallButtonFragment();
                transaction.add(TAG_ANSWER_FRAGMENT.equals(tag) ? R.id.incall_answer_container
                        : R.id.incall_buttons_container, fragment, tag);
            } else {
                transaction.show(fragment);
            }
        } else {
            transaction.hide(fragment);
        }
        transaction.commitNowAllowingStateLoss();
    }

    public boolean isDialpadVisible() {
        return mDialpad != null && mDialpad.getVisibility() == View.VISIBLE;
    }

    /** Shows or hides the dialpad that sends tones into the active call. */
    public boolean showDialpadFragment(boolean show, boolean animate) {
        if (mDialpad == null || show == isDialpadVisible()) {
            return false;
        }
        mDialpad.setVisibility(show ? View.VISIBLE : View.GONE);
        return true;
    }

    public void showConferenceFragment(boolean show) {
        Log.d(this, "showConferenceFragment: " + show);
    }

    public void onVoiceRecordingStateChanged(boolean started) {
        Fragment fragment = getFragmentManager().findFragmentByTag(TAG_CALLBUTTON_FRAGMENT);
        if (fragment instanceof CallButtonFragment && fragment.getView() != null) {
            ((CallButtonFragment) fragment).setVoiceRecordingState(started);
        }
    }
}
