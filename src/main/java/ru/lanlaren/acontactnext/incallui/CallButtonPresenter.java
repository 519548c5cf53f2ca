package ru.lanlaren.acontactnext.incallui;

import android.content.Context;
import android.content.Intent;
import android.telecom.CallAudioState;
import android.telecom.VideoProfile;

import ru.lanlaren.acontactnext.incallui.AudioModeProvider.AudioModeListener;
import ru.lanlaren.acontactnext.incallui.InCallPresenter.InCallState;
import ru.lanlaren.acontactnext.incallui.InCallPresenter.InCallStateListener;

/**
 * Logic for call buttons.
 */
public class CallButtonPresenter extends Presenter<CallButtonPresenter.CallButtonUi>
        implements InCallStateListener, AudioModeListener, InCallPresenter.CanAddCallListener,
        CallList.CallUpdateListener {

    private Call mCall;
    private boolean mAutomaticallyMuted = false;
    private boolean mPreviousMuteState = false;

    public CallButtonPresenter() {
    }

    @Override
    public void onUiReady(CallButtonUi ui) {
        super.onUiReady(ui);

        AudioModeProvider.getInstance().addListener(this);

        // register for call state changes last
        final InCallPresenter inCallPresenter = InCallPresenter.getInstance();
        inCallPresenter.addListener(this);
        inCallPresenter.addCanAddCallListener(this);

        // Update the buttons state immediately for the current call
        onStateChange(InCallState.NO_CALLS, inCallPresenter.getInCallState(),
                CallList.getInstance());
    }

    @Override
    public void onUiUnready(CallButtonUi ui) {
        super.onUiUnready(ui);

        InCallPresenter.getInstance().removeListener(this);
        AudioModeProvider.getInstance().removeListener(this);
        InCallPresenter.getInstance().removeCanAddCallListener(this);
        if (mCall != null) {
            CallList.getInstance().removeCallUpdateListener(mCall.getId(), this);
        }
    }

    @Override
    public void onStateChange(InCallState oldState, InCallState newState, CallList callList) {
        CallButtonUi ui = getUi();
        Call previous = mCall;

        if (newState == InCallState.OUTGOING) {
            mCall = callList.getOutgoingCall();
        } else if (newState == InCallState.INCALL) {
            mCall = callList.getActiveOrBackgroundCall();

            // When connected to voice mail, automatically shows the dialpad.
            // (On previous releases we showed it when in-call shows up, before waiting for
            // OUTGOING.  We may want to do that once we start showing "Voice mail" label on
            // the dialpad too.)
            if (ui != null) {
                if (oldState == InCallState.OUTGOING && mCall != null) {
                    if (mCall.can(android.telecom.Call.Details.CAPABILITY_SUPPORTS_VT_LOCAL_BIDIRECTIONAL) == false
                            && android.telephony.PhoneNumberUtils.isVoiceMailNumber(mCall.getNumber())) {
                        ui.displayDialpad(true /* show */, true /* animate */);
                    }
                }
            }
        } else if (newState == InCallState.INCOMING) {
            if (ui != null) {
                ui.displayDialpad(false /* show */, true /* animate */);
            }
            mCall = null;
        } else {
            mCall = null;
        }
        if (previous != mCall) {
            if (previous != null) {
                CallList.getInstance().removeCallUpdateListener(previous.getId(), this);
            }
            if (mCall != null) {
                CallList.getInstance().addCallUpdateListener(mCall.getId(), this);
            }
        }
        updateUi(newState, mCall);
    }

    @Override
    public void onCallChanged(Call call) {
        updateUi(InCallPresenter.getInstance().getInCallState(), call);
    }

    @Override
    public void onSessionModificationStateChange(int sessionModificationState) {
    }

    @Override
    public void onLastForwardedNumberChange() {
    }

    @Override
    public void onChildNumberChange() {
    }

    @Override
    public void onCanAddCallChanged(boolean canAddCall) {
        if (getUi() != null && mCall != null) {
            updateUi(InCallPresenter.getInstance().getInCallState(), mCall);
        }
    }

    @Override
    public void onAudioMode(int mode) {
        if (getUi() != null) {
            getUi().setAudio(mode);
        }
    }

    @Override
    public void onSupportedAudioMode(int mask) {
        if (getUi() != null) {
            getUi().setSupportedAudio(mask);
        }
    }

    @Override
    public void onMute(boolean muted) {
        if (getUi() != null && !mAutomaticallyMuted) {
            getUi().setMute(muted);
        }
    }

    public int getAudioMode() {
        return AudioModeProvider.getInstance().getAudioMode();
    }

    public int getSupportedAudio() {
        return AudioModeProvider.getInstance().getSupportedModes();
    }

    public void setAudioMode(int mode) {
        Log.d(this, "Sending new Audio Mode: " + CallAudioState.audioRouteToString(mode));
        TelecomAdapter.getInstance().setAudioRoute(mode);
    }

    /**
     * Function assumes that bluetooth is not supported.
     */
    public void toggleSpeakerphone() {
        // this function should not be called if bluetooth is available
        if (0 != (CallAudioState.ROUTE_BLUETOOTH & getSupportedAudio())) {
            // It's clear the UI is wrong, so update the supported mode once again.
            Log.e(this, "toggling speakerphone not allowed when bluetooth supported.");
            getUi().setSupportedAudio(getSupportedAudio());
            return;
        }

        int newMode = CallAudioState.ROUTE_SPEAKER;

        // if speakerphone is already on, change to wired/earpiece
        if (getAudioMode() == CallAudioState.ROUTE_SPEAKER) {
            newMode = CallAudioState.ROUTE_WIRED_OR_EARPIECE;
        }

        setAudioMode(newMode);
    }

    public void muteClicked(boolean checked) {
        Log.d(this, "turning on mute: " + checked);
        TelecomAdapter.getInstance().mute(checked);
    }

    public void holdClicked(boolean checked) {
        if (mCall == null) {
            return;
        }
        if (checked) {
            Log.i(this, "Putting the call on hold: " + mCall);
            TelecomAdapter.getInstance().holdCall(mCall.getId());
        } else {
            Log.i(this, "Removing the call from hold: " + mCall);
            TelecomAdapter.getInstance().unholdCall(mCall.getId());
        }
    }

    public void swapClicked() {
        if (mCall == null) {
            return;
        }
        Log.i(this, "Swapping the call: " + mCall);
        TelecomAdapter.getInstance().swap(mCall.getId());
    }

    public void mergeClicked() {
        if (mCall == null) {
            return;
        }
        TelecomAdapter.getInstance().merge(mCall.getId());
    }

    public void addCallClicked() {
        // Automatically mute the current call
        mAutomaticallyMuted = true;
        mPreviousMuteState = AudioModeProvider.getInstance().getMute();
        // Simulate a click on the mute button
        muteClicked(true);
        Context context = getUi() == null ? null : getUi().getContext();
        if (context != null) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void changeToVoiceClicked() {
        if (mCall == null || mCall.getTelecomCall().getVideoCall() == null) {
            return;
        }
        VideoProfile videoProfile = new VideoProfile(VideoProfile.STATE_AUDIO_ONLY);
        mCall.getTelecomCall().getVideoCall().sendSessionModifyRequest(videoProfile);
    }

    public void showDialpadClicked(boolean checked) {
        Log.v(this, "Show dialpad " + String.valueOf(checked));
        getUi().displayDialpad(checked /* show */, true /* animate */);
    }

    public void changeToVideoClicked() {
        if (mCall == null || mCall.getTelecomCall().getVideoCall() == null) {
            return;
        }
        VideoProfile videoProfile = new VideoProfile(VideoProfile.STATE_BIDIRECTIONAL);
        mCall.getTelecomCall().getVideoCall().sendSessionModifyRequest(videoProfile);
        mCall.setSessionModificationState(Call.SessionModificationState.WAITING_FOR_RESPONSE);
    }

    public void switchCameraClicked(boolean useFrontFacingCamera) {
        if (getUi() != null) {
            getUi().setCameraSwitched(!useFrontFacingCamera);
        }
    }

    public void pauseVideoClicked(boolean pause) {
        if (mCall == null || mCall.getTelecomCall().getVideoCall() == null) {
            return;
        }
        if (pause) {
            mCall.getTelecomCall().getVideoCall().setCamera(null);
            mCall.getTelecomCall().getVideoCall().sendSessionModifyRequest(
                    new VideoProfile(mCall.getVideoState() | VideoProfile.STATE_PAUSED));
        } else {
            mCall.getTelecomCall().getVideoCall().sendSessionModifyRequest(
                    new VideoProfile(mCall.getVideoState() & ~VideoProfile.STATE_PAUSED));
        }
        getUi().setVideoPaused(pause);
    }

    /** Starts or stops recording the current call. */
    public void voiceRecordClicked(boolean start) {
        if (start) {
            InCallPresenter.getInstance().startVoiceRecording(mCall);
        } else {
            InCallPresenter.getInstance().stopVoiceRecording();
        }
    }

    public void refreshMuteState() {
        // Restore the previous mute state
        if (mAutomaticallyMuted &&
                AudioModeProvider.getInstance().getMute() != mPreviousMuteState) {
            if (getUi() == null) {
                return;
            }
            muteClicked(mPreviousMuteState);
        }
        mAutomaticallyMuted = false;
    }

    /**
     * Updates the buttons applicable for the UI.
     *
     * @param callState The current call state.
     * @param call The current call.
     */
    private void updateUi(InCallState callState, Call call) {
        Log.d(this, "Updating call UI for call: ", call);

        final CallButtonUi ui = getUi();
        if (ui == null) {
            return;
        }

        final boolean isEnabled =
                callState.isConnectingOrConnected() && !callState.isIncoming() && call != null;
        ui.setEnabled(isEnabled);

        if (call == null) {
            return;
        }

        final boolean isGeneric = call.getState() != Call.State.INCOMING;
        final boolean canVideoCall = call.can(android.telecom.Call.Details.CAPABILITY_SWAP_CONFERENCE);
        final boolean canHold = !canVideoCall && call.can(android.telecom.Call.Details.CAPABILITY_SUPPORT_HOLD)
                && call.can(android.telecom.Call.Details.CAPABILITY_HOLD) && isGeneric;
        final boolean canAddCall = TelecomAdapter.getInstance().canAddCall() && isGeneric;
        final boolean canMerge = call.can(android.telecom.Call.Details.CAPABILITY_MERGE_CONFERENCE);
        final boolean isVideo = VideoUtils.isVideoCall(call);
        final boolean canMute = call.can(android.telecom.Call.Details.CAPABILITY_MUTE) && isGeneric;
        final boolean canRecord = call.getNumber() != null && call.getNumber().length() > 0
                && InCallPresenter.getInstance().isManualVoiceRecordingEnabled();

        ui.showButton(CallButtonFragment.Buttons.BUTTON_AUDIO, isGeneric);
        ui.showButton(CallButtonFragment.Buttons.BUTTON_MUTE, canMute);
        ui.showButton(CallButtonFragment.Buttons.BUTTON_DIALPAD, isGeneric);
        ui.showButton(CallButtonFragment.Buttons.BUTTON_HOLD, canHold);
        ui.setHold(call.getState() == Call.State.ONHOLD);
        ui.showButton(CallButtonFragment.Buttons.BUTTON_SWAP, canVideoCall);
        ui.showButton(CallButtonFragment.Buttons.BUTTON_UPGRADE_TO_VIDEO, false);
        ui.showButton(CallButtonFragment.Buttons.BUTTON_SWITCH_CAMERA, isVideo);
        ui.showButton(CallButtonFragment.Buttons.BUTTON_DOWNGRADE_TO_AUDIO, isVideo);
        ui.showButton(CallButtonFragment.Buttons.BUTTON_ADD_CALL, canAddCall);
        ui.showButton(CallButtonFragment.Buttons.BUTTON_MERGE, canMerge);
        ui.showButton(CallButtonFragment.Buttons.BUTTON_PAUSE_VIDEO, isVideo);
        ui.showButton(CallButtonFragment.Buttons.BUTTON_MANAGE_VIDEO_CONFERENCE, isVideo && call.isConferenceCall());
        ui.showButton(CallButtonFragment.Buttons.BUTTON_VOICERECORD, canRecord);
        ui.setVoiceRecordingState(InCallPresenter.getInstance().isVoiceRecordingStarted());

        ui.updateButtonStates();
    }

    public interface CallButtonUi extends Ui {
        void showButton(int buttonId, boolean show);

        void setEnabled(boolean on);

        void setMute(boolean on);

        void setHold(boolean on);

        void setCameraSwitched(boolean isBackFacingCamera);

        void setVideoPaused(boolean isPaused);

        void setVoiceRecordingState(boolean state);

        void setAudio(int mode);

        void setSupportedAudio(int mask);

        void displayDialpad(boolean on, boolean animate);

        boolean isDialpadVisible();

        /**
         * Once showButton() has been called on each of the individual buttons in the UI, call
         * this to configure the overflow menu appropriately.
         */
        void updateButtonStates();

        Context getContext();
    }
}
