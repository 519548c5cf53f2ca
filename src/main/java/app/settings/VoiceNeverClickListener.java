/*
 * Dialog button handler that turns voice recording off: it saves both recording flags as false and
 * sets the recorder engine preference to "0". It also clears the static MainActivity flag, so the
 * running process sees the change at once, and then cancels the dialog.
 */
package app.settings;

import android.content.DialogInterface;

import ru.lanlaren.acontactnext.MainActivity;

public class VoiceNeverClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public VoiceNeverClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.putBooleanPreference("check_voice_recording_enabled", false);
        this.activity.putBooleanPreference("incallui_turn_on_dictaphone_when_talking", false);
        this.activity.saveStringPreference("voice_recorder_engine", "0");
        MainActivity.checkVoiceRecordingEnabled = false;

        dialog.cancel();
    }
}
