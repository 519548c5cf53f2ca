package ru.lanlaren.acontactnext.incallui;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Maintains the list of active calls and notifies interested classes of changes to the call list
 * as they are received from the telephony stack. Primary listener of changes to this class is
 * InCallPresenter.
 */
public class CallList {

    private static final int DISCONNECTED_CALL_SHORT_TIMEOUT_MS = 200;

    private static CallList sInstance = new CallList();

    private final HashMap<String, Call> mCallById = new HashMap<>();
    private final HashMap<android.telecom.Call, Call> mCallByTelecomCall = new HashMap<>();
    /** Listeners are added from the UI thread, removed after a call disconnects. */
    private final Set<Listener> mListeners = new CopyOnWriteArraySet<>();
    private final HashMap<String, List<CallUpdateListener>> mCallUpdateListenerMap = new HashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static CallList getInstance() {
        return sInstance;
    }

    CallList() {
    }

    public void onCallAdded(android.telecom.Call telecomCall) {
        Call call = new Call(telecomCall);
        Log.d(this, "onCallAdded: callState=" + call.getState());
        mCallById.put(call.getId(), call);
        mCallByTelecomCall.put(telecomCall, call);
        if (call.getState() == Call.State.INCOMING || call.getState() == Call.State.CALL_WAITING) {
            onIncoming(call);
        } else {
            onUpdate(call);
        }
    }

    public void onCallRemoved(android.telecom.Call telecomCall) {
        Call call = mCallByTelecomCall.get(telecomCall);
        if (call != null) {
            call.setState(Call.State.DISCONNECTED);
            removeCall(call);
            notifyGenericListeners();
            for (Listener listener : mListeners) {
                listener.onDisconnect(call);
            }
        }
    }

    /** Called when a call's state moved to DISCONNECTED; it leaves the list shortly after. */
    public void onDisconnect(final Call call) {
        Log.d(this, "onDisconnect: " + call);
        notifyCallUpdateListeners(call);
        for (Listener listener : mListeners) {
            listener.onDisconnect(call);
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                removeCall(call);
                notifyGenericListeners();
            }
        }, DISCONNECTED_CALL_SHORT_TIMEOUT_MS);
        notifyGenericListeners();
    }

    public void onIncoming(Call call) {
        for (Listener listener : mListeners) {
            listener.onIncomingCall(call);
        }
        notifyCallUpdateListeners(call);
    }

    /** Called when a single call has changed. */
    public void onUpdate(Call call) {
        notifyCallUpdateListeners(call);
        notifyGenericListeners();
    }

    public void onSessionModificationStateChange(Call call, int sessionModificationState) {
        final List<CallUpdateListener> listeners = mCallUpdateListenerMap.get(call.getId());
        if (listeners != null) {
            for (CallUpdateListener listener : new ArrayList<>(listeners)) {
                listener.onSessionModificationStateChange(sessionModificationState);
            }
        }
        if (sessionModificationState == Call.SessionModificationState.RECEIVED_UPGRADE_TO_VIDEO_REQUEST) {
            for (Listener listener : mListeners) {
                listener.onUpgradeToVideo(call);
            }
        }
    }

    public void notifyCallUpdateListeners(Call call) {
        final List<CallUpdateListener> listeners = mCallUpdateListenerMap.get(call.getId());
        if (listeners != null) {
            for (CallUpdateListener listener : new ArrayList<>(listeners)) {
                listener.onCallChanged(call);
            }
        }
    }

    public void addCallUpdateListener(String callId, CallUpdateListener listener) {
        List<CallUpdateListener> listeners = mCallUpdateListenerMap.get(callId);
        if (listeners == null) {
            listeners = new ArrayList<>();
            mCallUpdateListenerMap.put(callId, listeners);
        }
        listeners.add(listener);
    }

    public void removeCallUpdateListener(String callId, CallUpdateListener listener) {
        List<CallUpdateListener> listeners = mCallUpdateListenerMap.get(callId);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void addListener(Listener listener) {
        if (listener != null) {
            mListeners.add(listener);
            // Let the listener know about the existing calls
            listener.onCallListChange(this);
        }
    }

    public void removeListener(Listener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    public Call getOutgoingCall() {
        Call call = getFirstCallWithState(Call.State.DIALING);
        if (call == null) {
            call = getFirstCallWithState(Call.State.REDIALING);
        }
        if (call == null) {
            call = getFirstCallWithState(Call.State.CONNECTING);
        }
        return call;
    }

    public Call getWaitingForAccountCall() {
        return getFirstCallWithState(Call.State.SELECT_PHONE_ACCOUNT);
    }

    public Call getActiveCall() {
        return getFirstCallWithState(Call.State.ACTIVE);
    }

    public Call getBackgroundCall() {
        return getFirstCallWithState(Call.State.ONHOLD);
    }

    public Call getDisconnectedCall() {
        return getFirstCallWithState(Call.State.DISCONNECTED);
    }

    public Call getDisconnectingCall() {
        return getFirstCallWithState(Call.State.DISCONNECTING);
    }

    public Call getSecondBackgroundCall() {
        return getCallWithState(Call.State.ONHOLD, 1);
    }

    public Call getActiveOrBackgroundCall() {
        Call call = getActiveCall();
        if (call == null) {
            call = getBackgroundCall();
        }
        return call;
    }

    public Call getIncomingCall() {
        Call call = getFirstCallWithState(Call.State.INCOMING);
        if (call == null) {
            call = getFirstCallWithState(Call.State.CALL_WAITING);
        }
        return call;
    }

    public Call getFirstCall() {
        Call result = getIncomingCall();
        if (result == null) {
            result = getOutgoingCall();
        }
        if (result == null) {
            result = getFirstCallWithState(Call.State.ACTIVE);
        }
        if (result == null) {
            result = getDisconnectingCall();
        }
        if (result == null) {
            result = getDisconnectedCall();
        }
        return result;
    }

    public boolean hasLiveCall() {
        Call call = getFirstCall();
        return call != null && call != getDisconnectingCall() && call != getDisconnectedCall();
    }

    /** The first call with a pending request to upgrade to video. */
    public Call getVideoUpgradeRequestCall() {
        for (Call call : mCallById.values()) {
            if (call.getSessionModificationState()
                    == Call.SessionModificationState.RECEIVED_UPGRADE_TO_VIDEO_REQUEST) {
                return call;
            }
        }
        return null;
    }

    public Call getCallById(String callId) {
        return mCallById.get(callId);
    }

    public Call getCallByTelecomCall(android.telecom.Call telecomCall) {
        return mCallByTelecomCall.get(telecomCall);
    }

    public Call getFirstCallWithState(int state) {
        return getCallWithState(state, 0);
    }

    /** Returns the [position]th call found in the call map with the specified state. */
    public Call getCallWithState(int state, int positionToFind) {
        Call retval = null;
        int position = 0;
        for (Call call : mCallById.values()) {
            if (call.getState() == state) {
                if (position >= positionToFind) {
                    retval = call;
                    break;
                } else {
                    position++;
                }
            }
        }
        return retval;
    }

    public int getCallCount() {
        return mCallById.size();
    }

    /** Drops every call, e.g. when the in-call service is unbound. */
    public void clearOnDisconnect() {
        for (Call call : new ArrayList<>(mCallById.values())) {
            int state = call.getState();
            if (state != Call.State.IDLE && state != Call.State.INVALID && state != Call.State.DISCONNECTED) {
                call.setState(Call.State.DISCONNECTED);
            }
            removeCall(call);
        }
        notifyGenericListeners();
    }

    private void removeCall(Call call) {
        mCallById.remove(call.getId());
        mCallByTelecomCall.remove(call.getTelecomCall());
        mCallUpdateListenerMap.remove(call.getId());
    }

    private void notifyGenericListeners() {
        for (Listener listener : mListeners) {
            listener.onCallListChange(this);
        }
    }

    /**
     * Listener interface for any class that wants to be notified of changes to the call list.
     */
    public interface Listener {
        void onIncomingCall(Call call);

        void onUpgradeToVideo(Call call);

        void onCallListChange(CallList callList);

        void onDisconnect(Call call);
    }

    public interface CallUpdateListener {
        void onCallChanged(Call call);

        void onSessionModificationStateChange(int sessionModificationState);

        void onLastForwardedNumberChange();

        void onChildNumberChange();
    }
}
