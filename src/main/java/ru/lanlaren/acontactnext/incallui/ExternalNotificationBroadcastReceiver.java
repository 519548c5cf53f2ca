package ru.lanlaren.acontactnext.incallui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the state of the call recorder (the app's accessibility service or an external
 * recorder) and hands it to the in-call screen.
 */
public class ExternalNotificationBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_VOICE_RECORDER_STATUS_CHANGED =
            "ru.lanlaren.acontactnext.VOICE_RECORDER_STATUS_CHANGED";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_VOICE_RECORDER_STATUS_CHANGED.equals(intent.getAction())) {
            return;
        }
        boolean started = intent.getBooleanExtra("is_record_started", false);
        Log.i(this, "Voice recorder " + intent.getIntExtra("recorder_type", 0) + " started: " + started);
        InCallPresenter.getInstance().onVoiceRecordingStateChanged(started);
    }
}
