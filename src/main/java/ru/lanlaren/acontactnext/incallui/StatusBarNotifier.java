/*
 * Keeps one status bar notification in step with the in-call state. Each InCallState change picks
 * the call to show, starts or stops the optional system ringtone, and asks ContactInfoCache for
 * caller data. Every lookup callback rebuilds the text, icons, channel and actions, but the
 * notification is only posted when checkForChangeAndSaveData sees a difference from the saved
 * fields. The notifier follows one call at a time through mCallId: it registers as that call's
 * update listener and drops the registration before switching calls or cancelling.
 * mCurrentNotification records which of the two IDs is posted, so the other ID can be cancelled
 * when the type changes.
 */
package ru.lanlaren.acontactnext.incallui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.StatusHints;
import android.telecom.TelecomManager;
import android.text.BidiFormatter;
import android.text.Html;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;

import util.BitmapUtils;

import app.callerid.update.OciCache;

import app.cis.CisDescription;

import contacts.ContactsPreferences;

import geo.GeoDescription;

import java.util.Objects;

import telecom.PhoneAccountLookup;

import mnp.MnpResponse;

import app.files.PreferenceHelper;

import ru.lanlaren.acontactnext.incallui.InCallPresenter.InCallState;
import ru.lanlaren.acontactnext.incallui.async.PausableExecutorImpl;
import ru.lanlaren.acontactnext.incallui.ringtone.DialerRingtoneManager;
import ru.lanlaren.acontactnext.incallui.ringtone.InCallTonePlayer;
import ru.lanlaren.acontactnext.incallui.ringtone.ToneGeneratorFactory;
import ru.lanlaren.acontactnextdonateedition.R;

import app.callfilter.web.WebRequestHelper;

/**
 * This class adds Notifications to the status bar for the in-call experience.
 */
public class StatusBarNotifier implements InCallPresenter.InCallStateListener, CallList.CallUpdateListener {

    public static final String TAG = "AGC_StatusBarNotifier";
    public static final boolean bDebugBuild = false;
    // Notification IDs; NOTIFICATION_NONE means that no notification is shown.
    private static final int NOTIFICATION_NONE = 0;
    /**
     * The two IDs used for posting. buildAndSendNotification cancels one before posting under the
     * other, and clearAllCallNotifications cancels both.
     */
    private static final int NOTIFICATION_IN_CALL = 1;
    private static final int NOTIFICATION_INCOMING_CALL = 2;

    private static final long[] VIBRATE_PATTERN = new long[]{0, 1000, 1000};

    private final Context mContext;
    private final ContactInfoCache mContactInfoCache;
    private final NotificationManager mNotificationManager;
    private final DialerRingtoneManager mDialerRingtoneManager;
    private ContactsPreferences mContactsPreferences;
    /**
     * Id of the one call whose updates this notifier listens to. It is set in showNotification and
     * cleared by cancelNotification.
     */
    private String mCallId;
    /*
     * The current notification ID.
     */
    private int mCurrentNotification = NOTIFICATION_NONE;
    // last in-call state, reused when the session modification state changes
    private InCallState mInCallState;
    /**
     * Snapshot of the values last posted. checkForChangeAndSaveData compares a new build against
     * these to skip identical reposts.
     */
    private int mCallState = 0;
    private int mSavedIcon = 0;
    private String mSavedContent = null;
    private String mSavedContentTitle = null;
    private Bitmap mSavedLargeIcon;
    private Uri mRingtone;
    /**
     * Non-null only when the incallui_play_system_ringtone preference was on at construction. In
     * that case updateInCallNotification plays the default ringtone through it during INCOMING and
     * stops it in every other state.
     */
    public MediaPlayer mMediaPlayer = null;

    /**
     * Initializes the object and starts listening for notification triggers.
     *
     * @param context      The context.
     * @param contactInfo  The contact information cache object. Used to get contact information when
     *                     building notifications.
     */
    public StatusBarNotifier(Context context, ContactInfoCache contactInfo) {
        // Fails at once on a null context rather than later, when a system service is requested.
        mContext = Objects.requireNonNull(context);
        mContactsPreferences = ContactsPreferencesFactory.newContactsPreferences(mContext);
        mContactInfoCache = contactInfo;
        mNotificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // In this class the ringtone manager is used only for the call-waiting tone, in
        // onCallChanged and buildAndSendNotification.
        mDialerRingtoneManager =
                new DialerRingtoneManager(
                        new InCallTonePlayer(new ToneGeneratorFactory(), new PausableExecutorImpl()),
                        CallList.getInstance());
        mCurrentNotification = NOTIFICATION_NONE;

        mMediaPlayer = null;
        SharedPreferences p = null;
        // Any failure reading preferences leaves p null. That reads the same as the preference
        // being off, so no MediaPlayer is created and ringtone playback is skipped for the life of
        // this object.
        try {
            p = PreferenceManager.getDefaultSharedPreferences(context);
        } catch (Exception e) {
            p = null;
        }
        boolean bUseMediaPlayerForPlayingRingtone = p != null &&
                p.getBoolean("incallui_play_system_ringtone", false);
        if (bUseMediaPlayerForPlayingRingtone) {
            mMediaPlayer = new MediaPlayer();
        }
    }

    /**
     * Only withdraws the posted notification. Unlike cancelNotification, it leaves mCallId and the
     * call update listener registered.
     */
    public void cancelCurrentNotification() {
        if (mCurrentNotification != NOTIFICATION_NONE) {
            mNotificationManager.cancel(mCurrentNotification);
        }
        mCurrentNotification = NOTIFICATION_NONE;
    }

    /**
     * Builds the notification body. For an incoming or waiting call whose number may be shown, a
     * child number or a supported call subject is returned alone. Otherwise a status string is
     * chosen by state and turned into its work variant when needed. The provider label, a
     * bracketed OCI part and the organization title follow it.
     */
    private String getContentString(
            NumberInfoCacheEntry contactInfo, Call call, long userType) {
        final int state = call.getState();
        // incoming or call waiting
        final boolean isCallIncoming = state == 4 || state == 5;

        // The early returns apply only when the number presentation is allowed. A restricted or
        // unknown number always falls through to the status text.
        if (isCallIncoming
                && (call.getNumberPresentation() == TelecomManager.PRESENTATION_ALLOWED)) {
            if (!TextUtils.isEmpty(call.getChildNumber())) {
                return mContext.getString(R.string.child_number, call.getChildNumber());
            } else if (!TextUtils.isEmpty(call.getCallSubject()) && call.isCallSubjectSupported()) {
                return call.getCallSubject();
            }
        }

        // This is the default for states not matched below, such as an active call. Wi-Fi calls
        // switch to the Wi-Fi variant.
        int id = R.string.notification_ongoing_call;
        if (call.hasProperty(android.telecom.Call.Details.PROPERTY_WIFI)) {
            id = R.string.notification_ongoing_call_wifi;
        }

        // The branches are checked in order: incoming, hold, dialing, then video request. For
        // example, a held call with a pending video request shows the hold text.
        if (isCallIncoming) {
            if (call.hasProperty(android.telecom.Call.Details.PROPERTY_WIFI)) {
                id = R.string.notification_incoming_call_wifi;
            } else {
                id = R.string.notification_incoming_call;
            }
        } else if (state == 8) {
            // on hold
            id = R.string.notification_on_hold;
        } else if (Call.State.isDialing(state)) {
            id = R.string.notification_dialing;
        } else if (call.getSessionModificationState() == 3) {
            id = R.string.notification_requesting_video_call;
        }

        // userType 1 or the enterprise property marks a work call. Only the four incoming and
        // ongoing ids have work variants, so hold, dialing and video texts stay unchanged.
        boolean isWorkCall = userType == 1
                || call.hasProperty(android.telecom.Call.Details.PROPERTY_ENTERPRISE_CALL);
        if (isWorkCall) {
            id = getWorkStringFromPersonalString(id);
        }
        // This is null when no label is found, and then nothing is appended after the status text.
        String providerText = getConnectionLabel(call);

        StringBuilder sb = new StringBuilder(mContext.getString(id));
        if (providerText != null && providerText.length() > 0) {
            sb.append(" ");
            sb.append(providerText);
        }

        // The bracketed part appears only for a known caller with a nonempty subtitle. When a
        // rating exists, only counts or a rating symbol go inside the brackets, not the subtitle.
        if (contactInfo.ociDescription != null &&
                !contactInfo.ociDescription.noDisplayData &&
                !TextUtils.isEmpty(contactInfo.ociDescription.subtitle)) {
            sb.append(" (");
            if (contactInfo.ociDescription.showRating) {
                // Prefer the per-vote counts; fall back to the single rating value.
                boolean useNewVersion = contactInfo.ociDescription.communityPositiveCount >= 0
                        || contactInfo.ociDescription.communityNeutralCount >= 0
                        || contactInfo.ociDescription.communityNegativeCount >= 0;
                // A count below zero is treated as missing and skipped. For example, counts 3, -1
                // and 1 append only the first and third symbol-and-count pairs.
                if (useNewVersion) {
                    if (contactInfo.ociDescription.communityPositiveCount >= 0) {
                        sb.append("\uD83D\uDC4D ");
                        sb.append(contactInfo.ociDescription.communityPositiveCount);
                    }
                    if (contactInfo.ociDescription.communityNeutralCount >= 0) {
                        sb.append(" \uD83D\uDD90 ");
                        sb.append(contactInfo.ociDescription.communityNeutralCount);
                    }
                    if (contactInfo.ociDescription.communityNegativeCount >= 0) {
                        sb.append(" \uD83D\uDC4E ");
                        sb.append(contactInfo.ociDescription.communityNegativeCount);
                    }
                } else if (contactInfo.ociDescription.communityRating >= 0) {
                    switch (contactInfo.ociDescription.communityRating) {
                        case 0:
                            sb.append("\uD83D\uDC4D");
                            break;
                        case 1:
                            sb.append("\uD83D\uDD90");
                            break;
                        case 2:
                            sb.append("\uD83D\uDC4E");
                            break;
                    }
                }
            } else {
                sb.append(contactInfo.ociDescription.subtitle);
            }
            sb.append(")");
        }
        // The organization title gets its own brackets after any OCI part, so both can appear
        // together.
        if (contactInfo.orgTitle != null && contactInfo.orgTitle.length() > 0) {
            sb.append(" (").append(contactInfo.orgTitle).append(")");
        }
        return sb.toString();
    }

    /**
     * Hold takes precedence over a pending video request. Every other state, including incoming
     * and dialing, uses the plain call icon.
     */
    private int getIconToDisplay(Call call) {
        int resId;

        if (call.getState() == 8) {
            // on hold
            resId = R.drawable.ic_phone_paused_white_24dp;
        } else if (call.getSessionModificationState() == 3) {
            resId = R.drawable.ic_videocam;
        } else {
            resId = R.drawable.ic_call_white_24dp;
        }

        return resId;
    }

    /**
     * The photo is checked after the conference image, so a BitmapDrawable photo replaces it. A
     * Drawable of another type is ignored, leaving the conference image or null.
     */
    private Bitmap getLargeIconToDisplay(NumberInfoCacheEntry contactInfo, Call call) {
        Bitmap largeIcon = null;
        if (call.isConferenceCall()
                && !call.hasProperty(android.telecom.Call.Details.PROPERTY_GENERIC_CONFERENCE)) {
            largeIcon =
                    BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_conference);
        }
        final Drawable photoDrawable = contactInfo.photo;
        if (photoDrawable != null && photoDrawable instanceof BitmapDrawable) {
            largeIcon = ((BitmapDrawable) photoDrawable).getBitmap();
        }
        return largeIcon;
    }

    /**
     * Sources are tried in this order: the call's StatusHints label, then for a dialing gateway
     * call the gateway app's label, and finally the phone account label. A gateway package that
     * cannot be found is logged and yields null, without trying the account label.
     */
    private String getConnectionLabel(Call call) {
        StatusHints statusHints = call.getTelecomCall().getDetails().getStatusHints();
        if (statusHints != null && !TextUtils.isEmpty(statusHints.getLabel())) {
            return statusHints.getLabel().toString();
        }
        if (hasOutgoingGatewayCall(call)) {
            final PackageManager pm = mContext.getPackageManager();
            try {
                ApplicationInfo info =
                        pm.getApplicationInfo(call.getGatewayInfo().getGatewayProviderPackageName(), 0);
                return pm.getApplicationLabel(info).toString();
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(this, "Gateway Application Not Found.", e);
                return null;
            }
        } else {
            return getCallProviderLabel(call);
        }
    }

    /**
     * The account label is returned only when the count of call-capable accounts exceeds the
     * InCallActivity threshold. For example, if the threshold were 1, a device with two accounts
     * would show the label and a device with one would not.
     */
    private String getCallProviderLabel(Call call) {
        PhoneAccount account = getAccountForCall(call);
        TelecomManager telecomManager = InCallPresenter.getInstance().getTelecomManager();

        if (!(account == null || TextUtils.isEmpty(account.getLabel())) &&
                PhoneAccountLookup.getAccounts(mContext).size() >
                        InCallActivity.incallui_show_operator_name_for_devices_with_one_sim_card) {
            return account.getLabel().toString();
        } else {
            return null;
        }
    }

    /**
     * True only for a call that is dialing and has non-empty gateway info. A null call gives
     * false.
     */
    private boolean hasOutgoingGatewayCall(Call call) {
        return call != null
                && Call.State.isDialing(call.getState())
                && call.getGatewayInfo() != null
                && !call.getGatewayInfo().isEmpty();
    }

    /**
     * Returns null when the call has no account handle. Otherwise the account is resolved through
     * WebRequestHelper with the shared TelecomManager.
     */
    private PhoneAccount getAccountForCall(Call call) {
        PhoneAccountHandle accountHandle = call.getAccountHandle();
        if (accountHandle == null) {
            return null;
        }
        TelecomManager telecomManager = InCallPresenter.getInstance().getTelecomManager();
        return WebRequestHelper.getPhoneAccount(telecomManager, accountHandle);
    }

    /**
     * Plays or stops the optional system ringtone and updates the phone app's status bar
     * notification based on the current telephony state.
     */
    private void updateInCallNotification(
            final InCallState callState, final CallList callList) {

        // The call is chosen before the ringtone branch, but the ringtone depends only on
        // callState, not on which call was found.
        Call currentCall = getCallToShow(callList);

        // The ringtone starts only on INCOMING, only when nothing is already playing, and never in
        // silent or vibrate mode.
        if (callState == InCallState.INCOMING) {
            if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                int ringerMode = audioManager.getRingerMode();
                if (ringerMode != AudioManager.RINGER_MODE_SILENT && ringerMode != AudioManager.RINGER_MODE_VIBRATE) {
                    // Any failure while setting the source or preparing is swallowed, so the
                    // notification below is still updated.
                    try {
                        Uri mNotification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                        // The player may still hold a data source from an earlier call.
                        mMediaPlayer.reset();
                        mMediaPlayer.setDataSource(mContext, mNotification);
                        // With the ring volume at zero, the source is set but the player is never
                        // prepared or started. The next incoming call resets it again.
                        if (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
                            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                            mMediaPlayer.setLooping(true);
                            mMediaPlayer.prepare();
                            mMediaPlayer.start();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        } else {
            // Any other state stops playback. The player is kept for reuse, not released.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
        }

        // With no call to show, both the notification and the listener registration are dropped.
        if (currentCall != null) {
            showNotification(currentCall, true);
        } else {
            cancelNotification();
        }
    }

    /**
     * Runs for updates of the call registered in showNotification. Once no incoming call remains,
     * the call-waiting tone is stopped.
     */
    @Override
    public void onCallChanged(Call call) {
        if (CallList.getInstance().getIncomingCall() == null) {
            mDialerRingtoneManager.stopCallWaitingTone();
        }
    }

    @Override
    public void onLastForwardedNumberChange() {
    }

    @Override
    public void onChildNumberChange() {
    }

    /**
     * When the state returns to 0, the notification is rebuilt from mInCallState, the state saved
     * by onStateChange. The listener is removed first, and showNotification registers again for
     * whichever call it then shows.
     */
    @Override
    public void onSessionModificationStateChange(int sessionModificationState) {
        if (sessionModificationState == 0) {
            if (mCallId != null) {
                CallList.getInstance().removeCallUpdateListener(mCallId, this);
            }
            updateNotification(mInCallState, CallList.getInstance());
        }
    }

    /**
     * Unregistering here matters: a stale listener would keep reporting a call this notifier no
     * longer shows.
     */
    private void cancelNotification() {
        // see if we need to unregister any listeners
        if (!TextUtils.isEmpty(mCallId)) {
            CallList.getInstance().removeCallUpdateListener(mCallId, this);
            mCallId = null;
        }

        if (mCurrentNotification != NOTIFICATION_NONE) {
            Log.d(this, "cancelInCall()...");
            mNotificationManager.cancel(mCurrentNotification);
        }
        mCurrentNotification = NOTIFICATION_NONE;
    }

    /**
     * Static, so it works without an instance. It cancels both IDs unconditionally and does not
     * reset any instance's mCurrentNotification.
     */
    public static void clearAllCallNotifications(Context context) {
        Log.i("StatusBarNotifier", "Something terrible happened. Clear all InCall notifications");
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_IN_CALL);
        notificationManager.cancel(NOTIFICATION_INCOMING_CALL);
    }

    /**
     * Opens the in-call screen without the dialpad. With request code 0 and no flags, equal
     * intents resolve to the same PendingIntent.
     */
    private PendingIntent createLaunchPendingIntent() {

        final Intent intent = InCallPresenter.getInstance().getInCallIntent(false /* showDialpad */,
                false /* newOutgoingCall */);

        PendingIntent inCallPendingIntent =
                PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        return inCallPendingIntent;
    }

    /**
     * Create a pending intent that sends the given action to NotificationBroadcastReceiver.
     */
    private static PendingIntent createNotificationPendingIntent(Context context, String action) {
        Intent intent = new Intent(action,
                null, context, NotificationBroadcastReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    private void addDismissAction(Notification.Builder builder) {
        Log.d(this, "Will show \"dismiss\" action in the incoming call Notification");

        PendingIntent declinePendingIntent =
                createNotificationPendingIntent(mContext, "ru.lanlaren.acontactnext.incallui.ACTION_DECLINE_INCOMING_CALL");
        // The label is wrapped in an HTML font tag, so Html.fromHtml yields colored text. Red is
        // used here for decline.
        builder.addAction(R.drawable.ic_close_dk, Html.fromHtml("<font color=\"#D32F2F\">" + mContext.getText(R.string.notification_action_dismiss) + "</font>"), declinePendingIntent);
    }

    private void addDismissUpgradeRequestAction(Notification.Builder builder) {
        Log.i(this, "Will show \"dismiss upgrade\" action in the incoming call Notification");
        PendingIntent declineVideoPendingIntent =
                createNotificationPendingIntent(mContext, "ru.lanlaren.acontactnext.incallui.ACTION_DECLINE_VIDEO_UPGRADE_REQUEST");
        // Icon id 0 gives this action no icon, unlike the call actions.
        builder.addAction(0, Html.fromHtml("<font color=\"#D32F2F\">" + mContext.getText(R.string.notification_action_dismiss) + "</font>"), declineVideoPendingIntent);
    }

    private void addAcceptUpgradeRequestAction(Notification.Builder builder) {
        Log.i(this, "Will show \"accept upgrade\" action in the incoming call Notification");
        PendingIntent acceptVideoPendingIntent =
                createNotificationPendingIntent(mContext, "ru.lanlaren.acontactnext.incallui.ACTION_ACCEPT_VIDEO_UPGRADE_REQUEST");
        builder.addAction(0, Html.fromHtml("<font color=\"#388E3C\">" + mContext.getText(R.string.notification_action_accept) + "</font>"), acceptVideoPendingIntent);
    }

    private void addVoiceAction(Notification.Builder builder) {
        Log.d(this, "Will show \"voice\" action in the incoming call Notification");
        PendingIntent answerVoicePendingIntent =
                createNotificationPendingIntent(mContext, "ru.lanlaren.acontactnext.incallui.ACTION_ANSWER_VOICE_INCOMING_CALL");
        builder.addAction(R.drawable.ic_call_white_24dp, Html.fromHtml("<font color=\"#388E3C\">" + mContext.getText(R.string.notification_action_answer_voice) + "</font>"), answerVoicePendingIntent);
    }

    private void addVideoCallAction(Notification.Builder builder) {
        Log.i(this, "Will show \"video\" action in the incoming call Notification");
        PendingIntent answerVideoPendingIntent = createNotificationPendingIntent(mContext,
                "ru.lanlaren.acontactnext.incallui.ACTION_ANSWER_VIDEO_INCOMING_CALL");
        builder.addAction(R.drawable.ic_videocam, Html.fromHtml("<font color=\"#0288D1\">" + mContext.getText(R.string.notification_action_answer_video) + "</font>"), answerVideoPendingIntent);
    }

    /**
     * Sends the same action string as addVoiceAction. Only the label differs, so both answer as
     * voice.
     */
    private void addAnswerAction(Notification.Builder builder) {
        Log.d(this, "Will show \"answer\" action in the incoming call Notification");
        PendingIntent answerPendingIntent =
                createNotificationPendingIntent(mContext, "ru.lanlaren.acontactnext.incallui.ACTION_ANSWER_VOICE_INCOMING_CALL");
        builder.addAction(R.drawable.ic_call_white_24dp, Html.fromHtml("<font color=\"#388E3C\">" + mContext.getText(R.string.notification_action_answer) + "</font>"), answerPendingIntent);
    }

    /**
     * Uses its own ignore action string, distinct from the decline action added by
     * addDismissAction.
     */
    private void addIgnoreAction(Notification.Builder builder) {
        Log.d(this, "Will show \"ignore\" action in the incoming call Notification");
        PendingIntent declinePendingIntent =
                createNotificationPendingIntent(mContext, "ru.lanlaren.acontactnext.incallui.ACTION_IGNORE_INCOMING_CALL");
        builder.addAction(R.drawable.ic_phone_missed_white_24dp, Html.fromHtml("<font color=\"#F57C00\">" + mContext.getText(R.string.notification_action_ignore) + "</font>"), declinePendingIntent);
    }

    /**
     * Added for active, held and dialing calls by createIncomingCallNotification.
     */
    private void addHangupAction(Notification.Builder builder) {
        Log.d(this, "Will show \"hang-up\" action in the ongoing active call Notification");
        PendingIntent hangupPendingIntent =
                createNotificationPendingIntent(mContext, "ru.lanlaren.acontactnext.incallui.ACTION_HANG_UP_ONGOING_CALL");
        builder.addAction(R.drawable.ic_call_end_white_24dp, Html.fromHtml("<font color=\"#D32F2F\">" + mContext.getText(R.string.notification_action_end_call) + "</font>"), hangupPendingIntent);
    }

    /**
     * The new state is saved so onSessionModificationStateChange can replay it later.
     */
    @Override
    public void onStateChange(InCallState state, InCallState newState, CallList callList) {
        mInCallState = newState;
        updateNotification(newState, callList);
    }

    /**
     * Public entry point that also serves the replay in onSessionModificationStateChange.
     */
    public void updateNotification(final InCallState state, final CallList callList) {
        updateInCallNotification(state, callList);
    }

    /**
     * Finds a call to show notifications for: the incoming call first, then the outgoing call,
     * then a call with a video upgrade request, then the active or background call.
     */
    private Call getCallToShow(CallList callList) {
        // A null list yields no call, which leads updateInCallNotification to cancel the
        // notification.
        if (callList == null) {
            return null;
        }
        Call call = callList.getIncomingCall();
        if (call == null) {
            call = callList.getOutgoingCall();
        }
        if (call == null) {
            call = callList.getVideoUpgradeRequestCall();
        }
        if (call == null) {
            call = callList.getActiveOrBackgroundCall();
        }
        return call;
    }

    /**
     * Both null gives null. One present gives that one's text. Both present are merged by the MNP
     * side.
     */
    static String getGeoInfo(GeoDescription gd, MnpResponse mnp) {
        String result = null;
        if (gd != null && mnp == null) {
            result = gd.getText();
        } else if (mnp != null && gd == null) {
            result = mnp.getText();
        } else if (mnp != null && gd != null) {
            result = mnp.combineWith(gd);
        }
        return result;
    }

    /**
     * Ids without a work variant pass through unchanged, such as the hold, dialing and video
     * request strings.
     */
    private static int getWorkStringFromPersonalString(int id) {
        if (id == R.string.notification_ongoing_call) {
            return R.string.notification_ongoing_work_call;
        }
        if (id == R.string.notification_ongoing_call_wifi) {
            return R.string.notification_ongoing_work_call_wifi;
        }
        if (id == R.string.notification_incoming_call_wifi) {
            return R.string.notification_incoming_work_call_wifi;
        }
        if (id == R.string.notification_incoming_call) {
            return R.string.notification_incoming_work_call;
        }
        return id;
    }

    public String getContentTitle(NumberInfoCacheEntry contactInfo, Call call) {
        // A real conference, not a generic one, always shows the conference title, ignoring all
        // caller data.
        if (call.isConferenceCall()
                && !call.hasProperty(android.telecom.Call.Details.PROPERTY_GENERIC_CONFERENCE)) {
            return mContext.getResources().getString(R.string.card_title_conf_call);
        }

        String geoInfo = getGeoInfo(contactInfo.geoDescription, contactInfo.mnpDescription);
        String preferredDisplayName =
                InCallActivity.getPreferredDisplayName(contactInfo.namePrimary, contactInfo.nameAlternative);

        // With no display name, the title is the number with an optional rating prefix, then the
        // OCI name and geo info. With no number either, control falls to the final null.
        if (TextUtils.isEmpty(preferredDisplayName)) {

            if (!TextUtils.isEmpty(contactInfo.number)) {
                StringBuilder sb = new StringBuilder();
                String unknownCallerPrefix = "";
                // Only rating 0 and rating 2 get a prefix. Rating 1, or any other value, gets
                // none.
                if (contactInfo.ociDescription == null ||
                        contactInfo.ociDescription.noDisplayData) {
                    unknownCallerPrefix = "";
                } else if (contactInfo.ociDescription.communityRating == 0) {
                    unknownCallerPrefix = "✅ ";
                } else if (contactInfo.ociDescription.communityRating == 2) {
                    unknownCallerPrefix = "\uD83D\uDEAB ";
                }

                // The number is wrapped as left-to-right so its digits stay in order inside
                // right-to-left text.
                sb.append(unknownCallerPrefix).append(BidiFormatter.getInstance().unicodeWrap(contactInfo.number, TextDirectionHeuristics.LTR));

                sb.append(contactInfo.ociDescription == null || contactInfo.ociDescription.noDisplayData ?
                        "" : ", " + contactInfo.ociDescription.title);

                sb.append(geoInfo != null ? (", " + geoInfo) : "");

                return sb.toString();
            }
        } else if (!TextUtils.isEmpty(contactInfo.nickName)) {
            return new StringBuilder().append(contactInfo.nickName)
                    .append(!TextUtils.isEmpty(contactInfo.number) ? (", " + BidiFormatter.getInstance().unicodeWrap(contactInfo.number, TextDirectionHeuristics.LTR)) : "")
                    .append(" - ")
                    .append(preferredDisplayName)
                    .toString();
        } else if (contactInfo.ociDescription == null ||
                contactInfo.ociDescription.noDisplayData) {
            StringBuilder sb = new StringBuilder();
            sb.append(preferredDisplayName);
            sb.append(!TextUtils.isEmpty(contactInfo.number) ?
                    (", " + BidiFormatter.getInstance().unicodeWrap(contactInfo.number, TextDirectionHeuristics.LTR) + (geoInfo != null ? (", " + geoInfo) : "")) : "");
            return sb.toString();
        } else if (!TextUtils.isEmpty(contactInfo.number)) {

            StringBuilder sb = new StringBuilder();
            String unknownCallerPrefix = "";
            if (contactInfo.ociDescription == null ||
                    contactInfo.ociDescription.noDisplayData) {
                unknownCallerPrefix = "";
            } else if (contactInfo.ociDescription.communityRating == 0) {
                unknownCallerPrefix = "✅ ";
            } else if (contactInfo.ociDescription.communityRating == 2) {
                unknownCallerPrefix = "\uD83D\uDEAB ";
            }

            sb.append(unknownCallerPrefix).append(BidiFormatter.getInstance().unicodeWrap(contactInfo.number, TextDirectionHeuristics.LTR));

            sb.append(contactInfo.ociDescription == null || contactInfo.ociDescription.noDisplayData ?
                    "" : ", " + contactInfo.ociDescription.title);

            sb.append(geoInfo != null ? (", " + geoInfo) : "");
            return sb.toString();
        }
        // No number to show.
        return null;
    }

    /**
     * Returns a rounded copy of the bitmap, sized for the notification's large icon.
     */
    private Bitmap getRoundedIcon(Bitmap inputBitmap) {

        if (inputBitmap == null) {
            return null;
        }

        // Sizes come from the platform's large icon dimensions, truncated to whole pixels.
        final int height =
                (int)
                        mContext.getResources().getDimension(android.R.dimen.notification_large_icon_height);
        final int width =
                (int) mContext.getResources().getDimension(android.R.dimen.notification_large_icon_width);
        return BitmapUtils.getRoundedBitmap(inputBitmap, width, height);
    }

    /**
     * Registers for updates of the call and looks up its caller information; the notification is
     * built and sent whenever a lookup completes.
     *
     * @param call The call to present in the notification.
     * @param promptAccept Whether the notification may be shown with high priority.
     */
    public void showNotification(final Call call, boolean promptAccept) {
        // An ignored call is reported to PhoneAccountLookup and never gets high priority, whatever
        // promptAccept says.
        final boolean isNotIgnored = call.isNotIgnored();
        if (!isNotIgnored) {
            PhoneAccountLookup.onCallIgnored(mContext);
        }
        final boolean highPriority = promptAccept && isNotIgnored;
        // incoming or call waiting
        final boolean isIncoming = call.getState() == 4 || call.getState() == 5;

        // Only one call's updates are followed, so the previous registration is removed before the
        // new one is added.
        if (!TextUtils.isEmpty(mCallId)) {
            CallList.getInstance().removeCallUpdateListener(mCallId, this);
        }
        mCallId = call.getId();
        CallList.getInstance().addCallUpdateListener(call.getId(), this);

        // Each callback may fire as its lookup finishes, in any order. Each one looks the call up
        // again by id, drops the result if the call is gone, and otherwise rebuilds through
        // buildAndSendNotification.
        mContactInfoCache.findInfo(call, isIncoming, new NumberInfoCacheEntryCallback() {
            @Override
            public void onCISServiceComplete(String callId, NumberInfoCacheEntry contactInfo) {
                Call callToNotify = CallList.getInstance().getCallById(callId);
                if (callToNotify == null) {
                    // the call is not active anymore.
                    return;
                }

                // Missing or empty CIS data sends nothing, leaving whatever an earlier callback
                // posted.
                if (!takeCisDescription(mContext, contactInfo)) {
                    return;
                }
                buildAndSendNotification(callToNotify, contactInfo, highPriority);
            }

            @Override
            public void onContactInteractionsInfoComplete(String callId, NumberInfoCacheEntry contactInfo) {
            }

            @Override
            public void onContactInfoComplete(String callId, NumberInfoCacheEntry entry) {
                Call callToNotify = CallList.getInstance().getCallById(callId);
                if (callToNotify == null) {
                    // the call is not active anymore.
                    return;
                }
                // The lookup result is recorded on the call's log state before the notification is
                // built, even if the build later decides not to post.
                callToNotify.getLogState().contactLookupResult = entry.contactLookupResult;
                buildAndSendNotification(callToNotify, entry, highPriority);
            }

            @Override
            public void onOCIServiceComplete(String callId, NumberInfoCacheEntry contactInfo) {
                Call callToNotify = CallList.getInstance().getCallById(callId);
                if (callToNotify == null) {
                    // the call is not active anymore.
                    return;
                }
                // Null data or an unknown caller sends nothing for this callback.
                if (takeOciDescription(contactInfo)) {
                    buildAndSendNotification(callToNotify, contactInfo, highPriority);
                }
            }

            @Override
            public void onGEOServiceComplete(String callId, NumberInfoCacheEntry contactInfo) {

                Call callToNotify = CallList.getInstance().getCallById(callId);
                if (callToNotify == null) {
                    // the call is not active anymore.
                    return;
                }
                // An empty geo result is dropped, and a null description also posts nothing.
                if (contactInfo != null && contactInfo.geoDescription != null) {
                    if (contactInfo.geoDescription.isEmpty)
                        return;
                    buildAndSendNotification(callToNotify, contactInfo, highPriority);
                }
            }

            @Override
            public void onMNPServiceComplete(String callId, NumberInfoCacheEntry contactInfo) {
                Call callToNotify = CallList.getInstance().getCallById(callId);
                if (callToNotify == null) {
                    // the call is not active anymore.
                    return;
                }
                // As with geo data, empty or null MNP results post nothing.
                if (contactInfo != null && contactInfo.mnpDescription != null) {
                    if (contactInfo.mnpDescription.isEmpty)
                        return;
                    buildAndSendNotification(callToNotify, contactInfo, highPriority);
                }
            }

            @Override
            public void onImageLoadComplete(String callId, NumberInfoCacheEntry contactInfo) {
                Call callToNotify = CallList.getInstance().getCallById(callId);
                if (callToNotify == null) {
                    // the call is not active anymore.
                    return;
                }
                // Image results always rebuild, since the photo can change the large icon.
                buildAndSendNotification(callToNotify, contactInfo, highPriority);
            }
        });
    }

    /**
     * Takes the caller-id service's answer into the entry (the notification and the in-call screen
     * show it); false when the answer holds nothing.
     */
    static boolean takeCisDescription(Context context, NumberInfoCacheEntry contactInfo) {
        if (contactInfo == null ||
                contactInfo.cisDescription == null ||
                contactInfo.cisDescription.isEmpty) {
            return false;
        }

        // CIS data is forced over OCI data when it is not user review data and its request
        // time is older than the OCI timestamp, or older than the OCI cache version when
        // no timestamp exists. For example, requestTime 1000 against timestamp 2000 forces
        // the override.
        boolean forceOverrideData = false;
        if (!contactInfo.cisDescription.isUserReviewData()) {
            if (contactInfo.ociDescription != null && !contactInfo.ociDescription.noDisplayData) {
                // A value of -1 means no reference time is known, and then nothing is
                // forced.
                long versionIsCurrentMillis = -1;
                if (contactInfo.ociDescription.hasTimestamp())
                    versionIsCurrentMillis = contactInfo.ociDescription.communityTimestamp;
                else if (OciCache.hasValidVersion())
                    versionIsCurrentMillis = OciCache.versionTimeMillis;
                if (versionIsCurrentMillis != -1 && contactInfo.cisDescription.requestTime < versionIsCurrentMillis) {
                    forceOverrideData = true;
                }
            }
        }

        contactInfo.modifyEntryByCISDescription(context, forceOverrideData);
        return true;
    }

    /**
     * Takes the offline caller-id database's answer into the entry; false when it knows nothing of
     * the caller or the caller-id service's answer is newer.
     */
    static boolean takeOciDescription(NumberInfoCacheEntry contactInfo) {
        if (contactInfo != null && contactInfo.ociDescription != null) {
            if (!contactInfo.ociDescription.noDisplayData) {
                // if cisDescription is available - comparing timestamp of local records (if available)
                if (contactInfo.cisDescription != null &&
                        !contactInfo.cisDescription.isEmpty) {
                    long versionIsCurrentMillis = -1;
                    if (contactInfo.ociDescription.hasTimestamp())
                        versionIsCurrentMillis = contactInfo.ociDescription.communityTimestamp;
                    else if (OciCache.hasValidVersion())
                        versionIsCurrentMillis = OciCache.versionTimeMillis;
                    // CIS data strictly newer than the OCI reference wins: the OCI result
                    // is neither applied nor posted. Equal times still apply OCI.
                    if (versionIsCurrentMillis != -1 && contactInfo.cisDescription.requestTime > versionIsCurrentMillis) {
                        return false;
                    }
                }
                // The entry is modified in place before posting, so later callbacks see
                // the OCI-adjusted fields.
                contactInfo.modifyEntryByOCIDescription();
                return true;
            }
        }
        return false;
    }

    /**
     * Drops a result for a call that getCallToShow would no longer pick. For example, a late
     * lookup for an active call is dropped after a new incoming call arrives.
     */
    private void buildAndSendNotification(
            Call originalCall, NumberInfoCacheEntry contactInfo, boolean promptAccept) {
        final Call call = getCallToShow(CallList.getInstance());
        if (call == null || !call.getId().equals(originalCall.getId())) {
            return;
        }

        final int callState = call.getState();
        final int iconResId = getIconToDisplay(call);
        final Bitmap largeIcon = getLargeIconToDisplay(contactInfo, call);
        final String content = getContentString(contactInfo, call, contactInfo.userType);
        final String contentTitle = getContentTitle(contactInfo, call);
        final boolean isVideoUpgradeRequest = call.getSessionModificationState() == 3;
        final int notificationType;
        // Incoming calls, waiting calls and video upgrade requests share the incoming ID.
        // Everything else uses the in-call ID.
        if (callState == 4 || callState == 5 || isVideoUpgradeRequest) {
            notificationType = NOTIFICATION_INCOMING_CALL;
        } else {
            notificationType = NOTIFICATION_IN_CALL;
        }
        // When nothing changed, the build stops here: nothing is reposted and no call-waiting tone
        // is started.
        if (!checkForChangeAndSaveData(iconResId, content, largeIcon, contentTitle,
                callState, notificationType, contactInfo.contactRingtoneUri)) {
            return;
        }
        // Rounds the photo.
        final Bitmap roundedIcon = getRoundedIcon(largeIcon);

        // A full screen intent is considered only for the incoming type while the in-call UI is
        // not showing.
        final boolean showFullScreen =
                notificationType == NOTIFICATION_INCOMING_CALL
                        && !InCallPresenter.getInstance().isShowingInCallUi();
        final PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        final boolean isScreenOn = powerManager.isInteractive();
        final boolean bFullScreenNotification = PreferenceHelper.getBoolean(mContext, "incallui_always_full_screen_on_incoming_calls", false);
        // With the screen on and the always-full-screen preference set, the launch intent is sent
        // directly after posting instead of attaching a full screen intent.
        final boolean showFullScreenImmediately = isScreenOn && bFullScreenNotification;

        // The public version, used where private content is hidden, takes the status text as its
        // title with userType 0 and has no large icon or caller title.
        final Notification.Builder basicNotification1 = createNotificationBuilder(true);
        basicNotification1.setSmallIcon(iconResId)
                .setColor(mContext.getResources().getColor(R.color.dialer_theme_color))
                .setContentTitle(getContentString(contactInfo, call, 0));
        setNotificationWhen(call, callState, basicNotification1);
        // The high importance channel is used only for an incoming notification when promptAccept
        // holds and no direct launch is planned.
        final Notification.Builder builder =
                createNotificationBuilder(
                        !showFullScreenImmediately
                                && notificationType == NOTIFICATION_INCOMING_CALL
                                && promptAccept);
        builder.setOngoing(true);

        builder.setPublicVersion(basicNotification1.build());

        PendingIntent launchIntent = createLaunchPendingIntent();
        builder.setContentIntent(launchIntent);

        // configureFullScreenIntent may also cancel the in-call notification so a waiting call
        // alerts again.
        if (showFullScreen && !showFullScreenImmediately && promptAccept) {
            configureFullScreenIntent(builder, launchIntent, call);
            builder.setCategory(Notification.CATEGORY_CALL);
        }

        // Set the content
        builder.setContentText(content);
        // Icon, title and color are set again here because the builder is separate from the public
        // version built above.
        builder.setSmallIcon(iconResId);
        builder.setContentTitle(contentTitle);
        builder.setLargeIcon(roundedIcon);
        builder.setColor(mContext.getResources().getColor(R.color.dialer_theme_color));

        // A video request gets only accept and dismiss actions, with no chronometer. Other calls
        // get state-based actions from createIncomingCallNotification.
        if (isVideoUpgradeRequest) {
            builder.setUsesChronometer(false);
            addDismissUpgradeRequestAction(builder);
            addAcceptUpgradeRequestAction(builder);
        } else {
            // The ignore action is offered only with the screen on, promptAccept set and the
            // full-screen preference off.
            createIncomingCallNotification(call, callState, builder,
                    isScreenOn && promptAccept && !bFullScreenNotification);
        }

        addPersonReference(builder, contactInfo, call);

        Notification notification = builder.build();

        // The tone check runs only after a real change, so repeated identical builds do not
        // restart it.
        if (mDialerRingtoneManager.shouldPlayCallWaitingTone(callState)) {
            Log.v(this, "Playing call waiting tone");
            mDialerRingtoneManager.playCallWaitingTone();
        }
        // Switching type cancels the old ID first, so this instance never leaves both IDs posted.
        if (mCurrentNotification != notificationType && mCurrentNotification != NOTIFICATION_NONE) {
            mNotificationManager.cancel(mCurrentNotification);
        }

        Log.i(this, "Displaying notification for " + notificationType);
        // mCurrentNotification is updated only after notify, so a failure in notify leaves the old
        // ID recorded.
        mNotificationManager.notify(notificationType, notification);
        mCurrentNotification = notificationType;

        // A failure to send, such as a cancelled PendingIntent, is ignored after the notification
        // is already posted.
        if (showFullScreenImmediately) {
            try {
                launchIntent.send();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Only the active state, 3, shows a running chronometer. All other states switch it off.
     */
    private void setNotificationWhen(Call call, int callState, Notification.Builder builder) {
        if (callState == 3) {
            // Active call: show the duration since the connect time.
            builder.setUsesChronometer(true);
            // A connect time one minute ago gives a duration of 60000, so the getter's value is
            // used. A connect time of 0 gives a duration of decades, so the field's value is used
            // instead.
            long duration = System.currentTimeMillis() - call.getConnectTimeMillis();
            // Outside of 0..60 hours the connect time field is used instead of the getter.
            builder.setWhen(duration >= 0 && duration <= 216000000L
                    ? call.getConnectTimeMillis() : call.mConnectTimeMillis);
        } else {
            builder.setUsesChronometer(false);
        }
    }

    /**
     * A work contact, userType 1, never exposes its lookup URI; a tel URI built from the number is
     * used instead. With no number, no person is added.
     */
    private void addPersonReference(
            Notification.Builder builder, NumberInfoCacheEntry contactInfo, Call call) {
        String uri;

        // If there's a URI for the contact, use it. Otherwise, create a temporary one using the
        // phone number.
        if (contactInfo.lookupUri != null && contactInfo.userType != 1) {
            uri = contactInfo.lookupUri.toString();
        } else if (!TextUtils.isEmpty(call.getNumber())) {
            uri = Uri.fromParts(PhoneAccount.SCHEME_TEL, call.getNumber(), null).toString();
        } else {
            return;
        }
        builder.addPerson(uri);
    }

    /**
     * Stops only the MediaPlayer ringtone. The notification and the call-waiting tone are left as
     * they are.
     */
    public void silenceRingerStatusBar() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) mMediaPlayer.stop();
    }

    /**
     * The saved fields are overwritten on every call, even when it returns false, so the next
     * build compares against these values.
     */
    private boolean checkForChangeAndSaveData(
            int icon,
            String content,
            Bitmap largeIcon,
            String contentTitle,
            int callState,
            int notificationType,
            Uri ringtone) {

        boolean retval = false;
        // if any of the data is different from the previous, then we need to update
        // the notification
        boolean contentTitleBool =
                (contentTitle != null && !contentTitle.equals(mSavedContentTitle))
                        || (contentTitle == null && mSavedContentTitle != null);
        // Large icons are compared by reference, so a new Bitmap with identical pixels still
        // counts as a change.
        if (mSavedIcon != icon
                || !Objects.equals(mSavedContent, content)
                || mCallState != callState
                || mSavedLargeIcon != largeIcon
                || contentTitleBool
                || !Objects.equals(mRingtone, ringtone)) {
            retval = true;
        }

        // the notification type changed
        if (mCurrentNotification != notificationType) {
            if (mCurrentNotification == NOTIFICATION_NONE) {
                Log.d(this, "Showing notification for first time.");
            }
            // A type change alone forces a repost. For example, an incoming call turning active
            // switches ID even when its title and text stay the same.
            retval = true;
        }

        // save the data that we saw
        mSavedIcon = icon;
        mSavedContent = content;
        mCallState = callState;
        mSavedLargeIcon = largeIcon;
        mSavedContentTitle = contentTitle;
        mRingtone = ringtone;

        if (retval) {
            Log.d(this, "Data changed.  Showing notification");
        }
        return retval;
    }

    /**
     * Sets the given intent as the full screen intent of this notification builder and, for a
     * waiting call, cancels the in-call notification.
     */
    private void configureFullScreenIntent(
            Notification.Builder builder, PendingIntent launchIntent, Call call) {
        // The second argument marks the intent as high priority, letting it launch while the user
        // is using the device.
        Log.d(this, "- Setting fullScreenIntent: " + launchIntent);
        builder.setFullScreenIntent(launchIntent, true);

        // State 5, or state 4 while a background call exists, is treated as call waiting.
        if (call.getState() == 5
                || (call.getState() == 4
                && CallList.getInstance().getBackgroundCall() != null)) {
            Log.i(this, "updateInCallNotification: call-waiting! force relaunch...");
            // Cancel the existing notification so ringing will be triggered again
            mNotificationManager.cancel(NOTIFICATION_IN_CALL);
        }
    }


    /*
     * Sets the chronometer and adds the actions that fit the call state: hang-up for active,
     * held and dialing calls; dismiss and answer (or voice and video) for incoming calls.
     *
     * @param allowFullScreenIntent Whether the ignore action is added for an incoming voice call.
     */
    private void createIncomingCallNotification(
            Call call, int callState,
            Notification.Builder builder,
            boolean allowFullScreenIntent) {

        // The chronometer is set for every state here, so incoming calls explicitly turn it off.
        setNotificationWhen(call, callState, builder);

        // Active, held and dialing calls get only hang-up. States other than these and incoming
        // get no actions.
        if (callState == 3
                || callState == 8
                || Call.State.isDialing(callState)) {
            addHangupAction(builder);
        } else if (callState == 4 || callState == 5) {

            // Always show decline action just in case user wants to decline the call even without heads
            // up.
            addDismissAction(builder);

            // Video calls get separate voice and video answer actions and never the ignore action.
            if (call.isVideoCall(mContext)) {
                addVoiceAction(builder);
                addVideoCallAction(builder);
            } else {
                if (allowFullScreenIntent) {
                    addIgnoreAction(builder);
                }
                addAnswerAction(builder);
            }
        }
    }

    private Notification.Builder createNotificationBuilder(boolean incomingCall) {
        // High importance channel with a silent sound for incoming calls, a silent channel
        // with default importance otherwise; before Android O the priority is set instead.
        Uri silenceSoundUri =
                Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + mContext.getPackageName() +
                        "/" + R.raw.silence);
        // These attributes go with the silent sound on both the channel path and the pre-O high
        // priority path.
        AudioAttributes audioAttrs = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_ALARM)
                .build();
        Notification.Builder notificationBuilder;
        // From Android O, sound and importance live on the channel. Before O, they are set on the
        // builder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mNotificationManager != null) {
                // The older channel ids are deleted on every build, so they cannot linger in the
                // app's channel list.
                if (mNotificationManager.getNotificationChannel("incallui") != null) {
                    mNotificationManager.deleteNotificationChannel("incallui");
                }
                if (mNotificationManager.getNotificationChannel("incallui_incoming") != null) {
                    mNotificationManager.deleteNotificationChannel("incallui_incoming");
                }
            }
            // A channel is created only when absent. Later builds reuse it, so edits below do not
            // reach a channel that already exists on the device.
            if (mNotificationManager != null && mNotificationManager.getNotificationChannel(getNotificationChannelID(incomingCall)) == null) {
                NotificationChannel notificationChannel;
                if (incomingCall) {
                    notificationChannel = new NotificationChannel("incallui_incoming_new",
                            mContext.getString(R.string.incallui_notifications_channel_high_importance_title), NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.setDescription(mContext.getString(R.string.incallui_notifications_channel_summary));
                    notificationChannel.enableVibration(true);
                    notificationChannel.enableLights(true);
                    notificationChannel.setShowBadge(false);
                    // The sound is the bundled silence resource, so the channel's own alert makes
                    // no audible sound.
                    notificationChannel.setSound(silenceSoundUri, audioAttrs);
                } else {
                    notificationChannel = new NotificationChannel("incallui_outgoing",
                            mContext.getString(R.string.incallui_notifications_channel_low_importance_title), NotificationManager.IMPORTANCE_DEFAULT);

                    notificationChannel.setDescription(mContext.getString(R.string.incallui_notifications_channel_summary));
                    notificationChannel.enableVibration(false);
                    notificationChannel.enableLights(false);
                    notificationChannel.setShowBadge(false);
                    notificationChannel.setSound(null, null);
                }
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
            notificationBuilder = new Notification.Builder(mContext, getNotificationChannelID(incomingCall));
        } else {
            // Pre-O builders have no channel. Priority and sound set here take the place of
            // channel importance.
            notificationBuilder = new Notification.Builder(mContext);
            if (incomingCall) {
                notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
                notificationBuilder.setSound(silenceSoundUri, audioAttrs);
            } else
                notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        }
        return notificationBuilder;
    }

    /**
     * These ids must match the ones used when creating the channels above, or the builder would
     * point at a channel that does not exist.
     */
    private String getNotificationChannelID(boolean createHighImportanceChannel) {
        String channelID = createHighImportanceChannel ? "incallui_incoming_new" : "incallui_outgoing";
        return channelID;
    }

}
