package ru.lanlaren.acontactnext.incallui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telecom.VideoProfile;

/**
 * Accepts broadcast Intents which will be prepared by {@link StatusBarNotifier} and thus sent from
 * the notification manager, plus the events of the app's own services (accessibility service
 * connected, caller id of another app processed).
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_DECLINE_INCOMING_CALL =
            "ru.lanlaren.acontactnext.incallui.ACTION_DECLINE_INCOMING_CALL";
    public static final String ACTION_IGNORE_INCOMING_CALL =
            "ru.lanlaren.acontactnext.incallui.ACTION_IGNORE_INCOMING_CALL";
    public static final String ACTION_HANG_UP_ONGOING_CALL =
            "ru.lanlaren.acontactnext.incallui.ACTION_HANG_UP_ONGOING_CALL";
    public static final String ACTION_ANSWER_VIDEO_INCOMING_CALL =
            "ru.lanlaren.acontactnext.incallui.ACTION_ANSWER_VIDEO_INCOMING_CALL";
    public static final String ACTION_ANSWER_VOICE_INCOMING_CALL =
            "ru.lanlaren.acontactnext.incallui.ACTION_ANSWER_VOICE_INCOMING_CALL";
    public static final String ACTION_ACCEPT_VIDEO_UPGRADE_REQUEST =
            "ru.lanlaren.acontactnext.incallui.ACTION_ACCEPT_VIDEO_UPGRADE_REQUEST";
    public static final String ACTION_DECLINE_VIDEO_UPGRADE_REQUEST =
            "ru.lanlaren.acontactnext.incallui.ACTION_DECLINE_VIDEO_UPGRADE_REQUEST";
    public static final String ACTION_ACCESSIBILITY_SERVICE_CONNECTED =
            "ru.lanlaren.acontactnext.ACCESSIBLITY_SERVICE_CONNECTED";
    public static final String ACTION_CALLERID_PROCESSED =
            "ru.lanlaren.acontactnext.YANDEX_CALLERID_PROCESSED";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Log.i(this, "Broadcast from Notification: " + action);
        if (action == null) {
            return;
        }
        InCallPresenter presenter = InCallPresenter.getInstance();

        // TODO: Commands of this nature should exist in the CallList.
        if (action.equals(ACTION_ANSWER_VIDEO_INCOMING_CALL)) {
            presenter.answerIncomingCall(context, VideoProfile.STATE_BIDIRECTIONAL);
        } else if (action.equals(ACTION_ANSWER_VOICE_INCOMING_CALL)) {
            presenter.answerIncomingCall(context, VideoProfile.STATE_AUDIO_ONLY);
        } else if (action.equals(ACTION_DECLINE_INCOMING_CALL)) {
            presenter.declineIncomingCall(context);
        } else if (action.equals(ACTION_IGNORE_INCOMING_CALL)) {
            presenter.ignoreIncomingCall(context);
        } else if (action.equals(ACTION_HANG_UP_ONGOING_CALL)) {
            presenter.hangUpOngoingCall(context);
        } else if (action.equals(ACTION_ACCEPT_VIDEO_UPGRADE_REQUEST)) {
            presenter.acceptUpgradeRequest(VideoProfile.STATE_BIDIRECTIONAL, context);
        } else if (action.equals(ACTION_DECLINE_VIDEO_UPGRADE_REQUEST)) {
            presenter.declineUpgradeRequest(context);
        } else if (action.equals(ACTION_ACCESSIBILITY_SERVICE_CONNECTED)) {
            // The recorder has come up during a call: start recording if the user asked for it.
            CallList callList = presenter.getCallList();
            Call active = callList == null ? null : callList.getActiveCall();
            if (active != null && !presenter.isVoiceRecordingStarted()
                    && PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("incallui_turn_on_dictaphone_when_talking", false)) {
                presenter.startVoiceRecording(active);
            }
        } else if (action.equals(ACTION_CALLERID_PROCESSED)) {
            // Another app's caller id arrived: rebuild the caller details shown for the calls.
            presenter.onCallListChange(presenter.getCallList());
        }
    }
}
