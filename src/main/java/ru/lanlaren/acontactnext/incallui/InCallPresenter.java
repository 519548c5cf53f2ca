package ru.lanlaren.acontactnext.incallui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telecom.VideoProfile;
import android.text.TextUtils;

import app.callfilter.web.WebRequestHelper;
import theme.ThemeHolder.ThemeColors;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Takes updates from the CallList and notifies the InCallActivity (UI) of the changes.
 * Responsible for starting the activity for a new call and finishing the activity when all calls
 * are disconnected. Also keeps the state of the call recording started from the call buttons.
 */
public class InCallPresenter implements CallList.Listener {

    public static final String ACTION_RECORDER_EVENT = "ru.lanlaren.acontactnextdonateedition.AS_SERVICE_RECEIVER_EVENT";

    private static InCallPresenter sInCallPresenter;

    private final Set<InCallStateListener> mListeners = new CopyOnWriteArraySet<>();
    private final Set<IncomingCallListener> mIncomingCallListeners = new CopyOnWriteArraySet<>();
    private final Set<CanAddCallListener> mCanAddCallListeners = new CopyOnWriteArraySet<>();

    private AudioModeProvider mAudioModeProvider;
    private StatusBarNotifier mStatusBarNotifier;
    private InCallActivity mInCallActivity;
    private InCallState mInCallState = InCallState.NO_CALLS;
    private CallList mCallList;
    private Context mContext;
    private boolean mServiceConnected = false;
    private boolean mIsActivityPreviouslyStarted = false;
    private TelecomManager mTelecomManager;
    private ThemeColors mThemeColors;

    private boolean mVoiceRecordingStarted;
    private int mVoiceRecordingEngine = 0;
    private String mVoiceRecordingNumber;

    public static synchronized InCallPresenter getInstance() {
        if (sInCallPresenter == null) {
            sInCallPresenter = new InCallPresenter();
        }
        return sInCallPresenter;
    }

    /**
     * Whether the own in-call screen is in charge of calls: the user enabled it and the app is the
     * default dialer.
     */
    public static boolean isACPEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs.getBoolean("incallui_enable_own_incallui", true)) {
            return false;
        }
        TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        return tm != null && context.getPackageName().equals(tm.getDefaultDialerPackage());
    }

    public InCallState getInCallState() {
        return mInCallState;
    }

    public CallList getCallList() {
        return mCallList;
    }

    public void setUp(Context context, CallList callList, AudioModeProvider audioModeProvider,
            StatusBarNotifier statusBarNotifier) {
        if (mServiceConnected) {
            Log.i(this, "New service connection replacing existing one.");
            // retain the current resources, no need to create new ones.
            return;
        }
        mContext = context;
        mCallList = callList;
        mAudioModeProvider = audioModeProvider;
        mStatusBarNotifier = statusBarNotifier;
        addListener(mStatusBarNotifier);

        // This only gets called by the service so this is okay.
        mServiceConnected = true;

        // The final thing we do in this set up is add ourselves as a listener to CallList.  This
        // will kick off an update and the whole process can start.
        mCallList.addListener(this);
        Log.d(this, "Finished InCallPresenter.setUp");
    }

    /**
     * Called when the telephony service has disconnected from us.  This will happen when there are
     * no more active calls.
     */
    public void tearDown() {
        Log.d(this, "tearDown");
        if (mCallList != null) {
            mCallList.clearOnDisconnect();
            mCallList.removeListener(this);
        }
        mServiceConnected = false;
        attemptCleanup();
    }

    private void attemptCleanup() {
        boolean shouldCleanup = mInCallActivity == null && !mServiceConnected
                && mInCallState == InCallState.NO_CALLS;
        if (shouldCleanup) {
            mIsActivityPreviouslyStarted = false;
            if (mStatusBarNotifier != null) {
                removeListener(mStatusBarNotifier);
                mStatusBarNotifier.silenceRingerStatusBar();
            }
            mStatusBarNotifier = null;
            mCallList = null;
            mContext = null;
            mInCallActivity = null;
            mListeners.clear();
            mIncomingCallListeners.clear();
            mVoiceRecordingStarted = false;
            Log.d(this, "Finished InCallPresenter.CleanUp");
        }
    }

    public void onServiceBind() {
        mServiceConnected = true;
    }

    public void onServiceUnbind() {
        mServiceConnected = false;
    }

    public void maybeStartRevealAnimation(Intent intent) {
    }

    public void onCallAdded(android.telecom.Call call) {
    }

    public void onCallRemoved(android.telecom.Call call) {
    }

    public void onCanAddCallChanged(boolean canAddCall) {
        for (CanAddCallListener listener : mCanAddCallListeners) {
            listener.onCanAddCallChanged(canAddCall);
        }
    }

    /**
     * Called when the UI begins, from InCallActivity.onCreate.
     */
    public void setActivity(InCallActivity inCallActivity) {
        if (inCallActivity == null) {
            throw new IllegalArgumentException("registerActivity cannot be called with null");
        }
        mInCallActivity = inCallActivity;
        mIsActivityPreviouslyStarted = true;
        // By the time the UI finally comes up, the call may already be disconnected.
        if (mInCallState == InCallState.NO_CALLS) {
            Log.i(this, "UI Initialized, but no calls left.  shut down.");
            attemptFinishActivity();
            return;
        }
        onCallListChange(mCallList);
    }

    /**
     * Called when the UI ends, from InCallActivity.onDestroy.
     */
    public void unsetActivity(InCallActivity inCallActivity) {
        if (inCallActivity != null && inCallActivity == mInCallActivity) {
            mInCallActivity = null;
            attemptCleanup();
        }
    }

    public InCallActivity getActivity() {
        return mInCallActivity;
    }

    @Override
    public void onCallListChange(CallList callList) {
        if (callList == null) {
            return;
        }
        InCallState newState = getPotentialStateFromCallList(callList);
        InCallState oldState = mInCallState;
        Log.d(this, "onCallListChange oldState= " + oldState + " newState=" + newState);
        newState = startOrFinishUi(newState);
        mInCallState = newState;

        for (InCallStateListener listener : mListeners) {
            listener.onStateChange(oldState, mInCallState, callList);
        }
        if (mInCallActivity != null) {
            mInCallActivity.updateCallCard(callList);
        }
    }

    @Override
    public void onIncomingCall(Call call) {
        InCallState newState = startOrFinishUi(InCallState.INCOMING);
        InCallState oldState = mInCallState;

        Log.i(this, "Phone switching state: " + oldState + " -> " + newState);
        mInCallState = newState;

        for (IncomingCallListener listener : mIncomingCallListeners) {
            listener.onIncomingCall(oldState, mInCallState, call);
        }
        for (InCallStateListener listener : mListeners) {
            listener.onStateChange(oldState, mInCallState, mCallList);
        }
        if (mInCallActivity != null) {
            mInCallActivity.updateCallCard(mCallList);
        }
    }

    @Override
    public void onUpgradeToVideo(Call call) {
    }

    @Override
    public void onDisconnect(Call call) {
        if (mVoiceRecordingStarted && mCallList != null && !mCallList.hasLiveCall()) {
            stopVoiceRecording();
        }
        if (mInCallActivity != null) {
            mInCallActivity.updateCallCard(mCallList);
        }
    }

    /**
     * Given the call list, return the state in which the in-call screen should be.
     */
    public InCallState getPotentialStateFromCallList(CallList callList) {
        InCallState newState = InCallState.NO_CALLS;
        if (callList == null) {
            return newState;
        }
        if (callList.getIncomingCall() != null) {
            newState = InCallState.INCOMING;
        } else if (callList.getWaitingForAccountCall() != null) {
            newState = InCallState.WAITING_FOR_ACCOUNT;
        } else if (callList.getOutgoingCall() != null) {
            newState = InCallState.OUTGOING;
        } else if (callList.getActiveCall() != null
                || callList.getBackgroundCall() != null
                || callList.getDisconnectedCall() != null
                || callList.getDisconnectingCall() != null) {
            newState = InCallState.INCALL;
        }
        return newState;
    }

    public void addIncomingCallListener(IncomingCallListener listener) {
        mIncomingCallListeners.add(listener);
    }

    public void removeIncomingCallListener(IncomingCallListener listener) {
        mIncomingCallListeners.remove(listener);
    }

    public void addListener(InCallStateListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(InCallStateListener listener) {
        mListeners.remove(listener);
    }

    public void addCanAddCallListener(CanAddCallListener listener) {
        mCanAddCallListeners.add(listener);
    }

    public void removeCanAddCallListener(CanAddCallListener listener) {
        mCanAddCallListeners.remove(listener);
    }

    public AudioModeProvider getAudioModeProvider() {
        return mAudioModeProvider;
    }

    /** Answers the incoming call (from the notification or the answer control). */
    public void answerIncomingCall(Context context, int videoState) {
        if (mCallList == null) {
            StatusBarNotifier.clearAllCallNotifications(context);
            return;
        }
        Call call = mCallList.getIncomingCall();
        if (call != null) {
            TelecomAdapter.getInstance().answerCall(call.getId(), videoState);
            showInCall(false, false);
        }
    }

    /** Declines the incoming call. */
    public void declineIncomingCall(Context context) {
        if (mCallList == null) {
            StatusBarNotifier.clearAllCallNotifications(context);
            return;
        }
        Call call = mCallList.getIncomingCall();
        if (call != null) {
            TelecomAdapter.getInstance().rejectCall(call.getId(), false, null);
        }
    }

    /** Lets the incoming call ring on silently without the notification prompting for it. */
    public void ignoreIncomingCall(Context context) {
        if (mCallList == null) {
            StatusBarNotifier.clearAllCallNotifications(context);
            return;
        }
        Call call = mCallList.getIncomingCall();
        if (call != null) {
            call.setIgnored(true);
            if (mStatusBarNotifier != null) {
                mStatusBarNotifier.silenceRingerStatusBar();
                mStatusBarNotifier.showNotification(call, false);
            }
        }
    }

    public void acceptUpgradeRequest(int videoState, Context context) {
        if (mCallList == null) {
            StatusBarNotifier.clearAllCallNotifications(context);
            return;
        }
        Call call = mCallList.getVideoUpgradeRequestCall();
        if (call != null) {
            call.getTelecomCall().getVideoCall().sendSessionModifyResponse(new VideoProfile(videoState));
            call.setSessionModificationState(Call.SessionModificationState.NO_REQUEST);
        }
    }

    public void declineUpgradeRequest(Context context) {
        if (mCallList == null) {
            StatusBarNotifier.clearAllCallNotifications(context);
            return;
        }
        Call call = mCallList.getVideoUpgradeRequestCall();
        if (call != null) {
            call.getTelecomCall().getVideoCall().sendSessionModifyResponse(
                    new VideoProfile(call.getVideoState()));
            call.setSessionModificationState(Call.SessionModificationState.NO_REQUEST);
        }
    }

    /** Hangs up the ongoing call (from the notification's end-call action). */
    public void hangUpOngoingCall(Context context) {
        if (mCallList == null) {
            StatusBarNotifier.clearAllCallNotifications(context);
            return;
        }
        Call call = mCallList.getOutgoingCall();
        if (call == null) {
            call = mCallList.getActiveOrBackgroundCall();
        }
        if (call != null) {
            TelecomAdapter.getInstance().disconnectCall(call.getId());
        }
    }

    public boolean isShowingInCallUi() {
        return mInCallActivity != null && mInCallActivity.isVisible();
    }

    public void onBringToForeground(boolean showDialpad) {
        Log.i(this, "Bringing UI to foreground.");
        bringToForeground(showDialpad);
    }

    public void bringToForeground(boolean showDialpad) {
        if (!isShowingInCallUi() && mInCallState != InCallState.NO_CALLS) {
            showInCall(showDialpad, false);
        }
    }

    private InCallState startOrFinishUi(InCallState newState) {
        if (newState == mInCallState) {
            return newState;
        }
        // An outgoing or active call brings up the UI at once; an incoming call is shown through
        // the notification's full screen intent.
        final boolean showCallUi = (InCallState.OUTGOING == newState || InCallState.PENDING_OUTGOING == newState
                || (InCallState.INCALL == newState && mInCallState == InCallState.INCOMING
                        && mInCallActivity == null));
        if (showCallUi && !isShowingInCallUi() && mContext != null) {
            showInCall(false, false);
        } else if (newState == InCallState.NO_CALLS) {
            attemptFinishActivity();
            attemptCleanup();
        }
        return newState;
    }

    private void attemptFinishActivity() {
        if (mInCallActivity != null && !mInCallActivity.isFinishing()) {
            mInCallActivity.finish();
        }
    }

    public void showInCall(final boolean showDialpad, final boolean newOutgoingCall) {
        if (mContext == null) {
            return;
        }
        Log.i(this, "Showing InCallActivity");
        mContext.startActivity(getInCallIntent(showDialpad, newOutgoingCall));
    }

    public Intent getInCallIntent(boolean showDialpad, boolean newOutgoingCall) {
        final Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(mContext, InCallActivity.class);
        if (showDialpad) {
            intent.putExtra(InCallActivity.SHOW_DIALPAD_EXTRA, true);
        }
        intent.putExtra(InCallActivity.NEW_OUTGOING_CALL_EXTRA, newOutgoingCall);
        return intent;
    }

    public TelecomManager getTelecomManager() {
        if (mTelecomManager == null && mContext != null) {
            mTelecomManager = (TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE);
        }
        return mTelecomManager;
    }

    public PhoneAccountHandle getAccountHandle(Call call) {
        return call == null ? null : call.getAccountHandle();
    }

    /** Colors of the in-call screen, taken from the theme's primary and secondary colors. */
    public ThemeColors getThemeColors() {
        if (mThemeColors == null) {
            mThemeColors = new ThemeColors(0xff0288d1, 0xff01579b);
        }
        return mThemeColors;
    }

    public void showConferenceCallManager(boolean show) {
        if (mInCallActivity != null) {
            mInCallActivity.showConferenceFragment(show);
        }
    }

    // Call recording: the call buttons start and stop it through the accessibility service.

    private SharedPreferences getPreferences() {
        Context ctx = mContext != null ? mContext : (mInCallActivity != null ? mInCallActivity : null);
        return ctx == null ? null : PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public boolean isManualVoiceRecordingEnabled() {
        SharedPreferences prefs = getPreferences();
        return prefs != null && prefs.getBoolean("dictaphone", true);
    }

    public boolean isShowAllVoiceRecorders() {
        SharedPreferences prefs = getPreferences();
        return prefs != null && prefs.getBoolean("dictaphone_show_all_recorders", false);
    }

    public boolean isVoiceRecordingStarted() {
        return mVoiceRecordingStarted;
    }

    /** Engine chosen from the recorder menu: 1 internal recorder, 2 mp3, 3 amr. */
    public void setVoiceRecordingEngine(int engine) {
        mVoiceRecordingEngine = engine;
    }

    /** Called by ExternalNotificationBroadcastReceiver when the recorder reports its state. */
    public void onVoiceRecordingStateChanged(boolean started) {
        mVoiceRecordingStarted = started;
        if (mInCallActivity != null) {
            mInCallActivity.onVoiceRecordingStateChanged(started);
        }
    }

    public void startVoiceRecording(Call call) {
        Context ctx = mContext != null ? mContext : mInCallActivity;
        if (ctx == null || call == null || TextUtils.isEmpty(call.getNumber())) {
            return;
        }
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(ctx);
        int engine = mVoiceRecordingEngine != 0 ? mVoiceRecordingEngine : p.getInt("dictaphone_recorder", 2);
        mVoiceRecordingNumber = call.getNumber();
        Intent intent = WebRequestHelper.buildRecordingIntent(0, mVoiceRecordingNumber, engine,
                p.getString("dictaphone_recorder_internal_file_ext", ".m4a"),
                p.getInt("dictaphone_recorder_internal_output_format", 2),
                p.getInt("dictaphone_recorder_internal_audio_encoder", 4),
                p.getInt("dictaphone_recorder_internal_bit_rate", -1),
                p.getInt("dictaphone_recorder_internal_sampling_rate", -1),
                p.getInt("dictaphone_recorder_internal_audio_channels", -1),
                p.getInt("dictaphone_recorder_lame_in_sampling_rate", 22050),
                p.getInt("dictaphone_recorder_lame_out_sampling_rate", 22050),
                p.getInt("dictaphone_recorder_lame_out_channels", 1),
                p.getInt("dictaphone_recorder_lame_out_bitrate", 48),
                p.getFloat("dictaphone_recorder_lame_scale_input", 1.0f),
                p.getInt("dictaphone_recorder_lame_quality", 5),
                p.getInt("dictaphone_recorder_lame_mode", 3),
                p.getInt("dictaphone_recorder_lame_vbr_mode", 1),
                p.getInt("dictaphone_recorder_lame_vbr_quality", 5),
                p.getInt("dictaphone_recorder_lame_abr_mean_bitrate", 128),
                p.getInt("dictaphone_recorder_lame_lowpass_freq", 0),
                p.getInt("dictaphone_recorder_lame_highpass_freq", 0));
        ctx.sendBroadcast(intent);
    }

    public void stopVoiceRecording() {
        Context ctx = mContext != null ? mContext : mInCallActivity;
        if (ctx == null) {
            return;
        }
        Intent intent = new Intent(ACTION_RECORDER_EVENT);
        intent.putExtra("command", "stoprecording");
        ctx.sendBroadcast(intent);
    }

    /**
     * All the main states of InCallActivity.
     */
    public enum InCallState {
        // InCall Screen is off and there are no calls
        NO_CALLS,

        // Incoming-call screen is up
        INCOMING,

        // In-call experience is showing
        INCALL,

        // Waiting for user input before placing outgoing call
        WAITING_FOR_ACCOUNT,

        // UI is starting up but no call has been initiated yet.
        // The UI is waiting for Telecom to respond.
        PENDING_OUTGOING,

        // User is dialing out
        OUTGOING;

        public boolean isIncoming() {
            return (this == INCOMING);
        }

        public boolean isConnectingOrConnected() {
            return (this == InCallState.INCOMING ||
                    this == InCallState.OUTGOING ||
                    this == InCallState.INCALL);
        }
    }

    /**
     * Interface implemented by classes that need to know about the InCall State.
     */
    public interface InCallStateListener {
        // TODO: Enhance state to contain the call objects instead of passing CallList
        void onStateChange(InCallState oldState, InCallState newState, CallList callList);
    }

    public interface IncomingCallListener {
        void onIncomingCall(InCallState oldState, InCallState newState, Call call);
    }

    public interface CanAddCallListener {
        void onCanAddCallChanged(boolean canAddCall);
    }
}
