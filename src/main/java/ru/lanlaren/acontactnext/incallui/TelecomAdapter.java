package ru.lanlaren.acontactnext.incallui;

import android.telecom.InCallService;
import android.telecom.VideoProfile;

/**
 * Hands the in-call screen's commands to the telecom framework through the bound in-call service.
 */
final class TelecomAdapter implements InCallServiceListener {

    private static TelecomAdapter sInstance;
    private InCallService mInCallService;

    static TelecomAdapter getInstance() {
        if (sInstance == null) {
            sInstance = new TelecomAdapter();
        }
        return sInstance;
    }

    private TelecomAdapter() {
    }

    @Override
    public void setInCallService(InCallService inCallService) {
        mInCallService = inCallService;
    }

    @Override
    public void clearInCallService() {
        mInCallService = null;
    }

    private android.telecom.Call getTelecomCallById(String callId) {
        Call call = CallList.getInstance().getCallById(callId);
        return call == null ? null : call.getTelecomCall();
    }

    void answerCall(String callId, int videoState) {
        android.telecom.Call call = getTelecomCallById(callId);
        if (call != null) {
            call.answer(videoState);
        } else {
            Log.e(this, "error answerCall, call not in call list: " + callId);
        }
    }

    void rejectCall(String callId, boolean rejectWithMessage, String message) {
        android.telecom.Call call = getTelecomCallById(callId);
        if (call != null) {
            call.reject(rejectWithMessage, message);
        } else {
            Log.e(this, "error rejectCall, call not in call list: " + callId);
        }
    }

    void disconnectCall(String callId) {
        android.telecom.Call call = getTelecomCallById(callId);
        if (call != null) {
            call.disconnect();
        } else {
            Log.e(this, "error disconnectCall, call not in call list " + callId);
        }
    }

    void holdCall(String callId) {
        android.telecom.Call call = getTelecomCallById(callId);
        if (call != null) {
            call.hold();
        } else {
            Log.e(this, "error holdCall, call not in call list " + callId);
        }
    }

    void unholdCall(String callId) {
        android.telecom.Call call = getTelecomCallById(callId);
        if (call != null) {
            call.unhold();
        } else {
            Log.e(this, "error unholdCall, call not in call list " + callId);
        }
    }

    void mute(boolean shouldMute) {
        if (mInCallService != null) {
            mInCallService.setMuted(shouldMute);
        } else {
            Log.e(this, "error mute, mInCallService is null");
        }
    }

    void setAudioRoute(int route) {
        if (mInCallService != null) {
            mInCallService.setAudioRoute(route);
        } else {
            Log.e(this, "error setAudioRoute, mInCallService is null");
        }
    }

    void merge(String callId) {
        android.telecom.Call call = getTelecomCallById(callId);
        if (call != null) {
            java.util.List<android.telecom.Call> conferenceable = call.getConferenceableCalls();
            if (!conferenceable.isEmpty()) {
                call.conference(conferenceable.get(0));
            } else if (call.getDetails().can(android.telecom.Call.Details.CAPABILITY_MERGE_CONFERENCE)) {
                call.mergeConference();
            }
        } else {
            Log.e(this, "error merge, call not in call list " + callId);
        }
    }

    void swap(String callId) {
        android.telecom.Call call = getTelecomCallById(callId);
        if (call != null) {
            if (call.getDetails().can(android.telecom.Call.Details.CAPABILITY_SWAP_CONFERENCE)) {
                call.swapConference();
            }
        } else {
            Log.e(this, "error swap, call not in call list " + callId);
        }
    }

    void playDtmfTone(String callId, char digit) {
        android.telecom.Call call = getTelecomCallById(callId);
        if (call != null) {
            call.playDtmfTone(digit);
        }
    }

    void stopDtmfTone(String callId) {
        android.telecom.Call call = getTelecomCallById(callId);
        if (call != null) {
            call.stopDtmfTone();
        }
    }

    boolean canAddCall() {
        return mInCallService != null && mInCallService.canAddCall();
    }

    static int videoStateAudioOnly() {
        return VideoProfile.STATE_AUDIO_ONLY;
    }
}
