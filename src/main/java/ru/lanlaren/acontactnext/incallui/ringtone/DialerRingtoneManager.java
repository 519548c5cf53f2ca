package ru.lanlaren.acontactnext.incallui.ringtone;

import java.util.Objects;

import ru.lanlaren.acontactnext.incallui.Call.State;
import ru.lanlaren.acontactnext.incallui.CallList;

/**
 * Class that determines when ringtones should be played and can play the call waiting tone when
 * necessary.
 */
public class DialerRingtoneManager {

    private final InCallTonePlayer mInCallTonePlayer;
    private final CallList mCallList;

    public DialerRingtoneManager(InCallTonePlayer inCallTonePlayer, CallList callList) {
        mInCallTonePlayer = Objects.requireNonNull(inCallTonePlayer);
        mCallList = Objects.requireNonNull(callList);
    }

    /**
     * Determines if a call waiting tone should be played for the the given call state
     * (see {@link State}).
     */
    public boolean shouldPlayCallWaitingTone(int callState) {
        return callState == State.CALL_WAITING
                && !mInCallTonePlayer.isPlayingTone()
                && mCallList.getActiveCall() != null;
    }

    /**
     * Plays the call waiting tone.
     */
    public void playCallWaitingTone() {
        mInCallTonePlayer.play(InCallTonePlayer.TONE_CALL_WAITING);
    }

    /**
     * Stops playing the call waiting tone.
     */
    public void stopCallWaitingTone() {
        mInCallTonePlayer.stop();
    }
}
