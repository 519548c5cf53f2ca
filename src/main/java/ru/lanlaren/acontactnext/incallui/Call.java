package ru.lanlaren.acontactnext.incallui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.telecom.GatewayInfo;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telecom.VideoProfile;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One call of the in-call screen: wraps the telecom framework's call and turns its state into the
 * screen's own states.
 */
public class Call {

    /* Defines different states of this call */
    public static class State {
        public static final int INVALID = 0;
        public static final int NEW = 1;            /* The call is new. */
        public static final int IDLE = 2;           /* The call is idle.  Nothing active */
        public static final int ACTIVE = 3;         /* There is an active call */
        public static final int INCOMING = 4;       /* A normal incoming phone call */
        public static final int CALL_WAITING = 5;   /* Incoming call while another is active */
        public static final int DIALING = 6;        /* An outgoing call during dial phase */
        public static final int REDIALING = 7;      /* Subsequent dialing attempt after a failure */
        public static final int ONHOLD = 8;         /* An active phone call placed on hold */
        public static final int DISCONNECTING = 9;  /* A call is being ended. */
        public static final int DISCONNECTED = 10;  /* State after a call disconnects */
        public static final int CONFERENCED = 11;   /* Call part of a conference call */
        public static final int SELECT_PHONE_ACCOUNT = 12; /* Waiting for account selection */
        public static final int CONNECTING = 13;    /* Waiting for Telecom broadcast to finish */

        public static boolean isConnectingOrConnected(int state) {
            switch (state) {
                case ACTIVE:
                case INCOMING:
                case CALL_WAITING:
                case CONNECTING:
                case DIALING:
                case REDIALING:
                case ONHOLD:
                case CONFERENCED:
                    return true;
                default:
            }
            return false;
        }

        public static boolean isDialing(int state) {
            return state == DIALING || state == REDIALING;
        }

        public static String toString(int state) {
            switch (state) {
                case INVALID: return "INVALID";
                case NEW: return "NEW";
                case IDLE: return "IDLE";
                case ACTIVE: return "ACTIVE";
                case INCOMING: return "INCOMING";
                case CALL_WAITING: return "CALL_WAITING";
                case DIALING: return "DIALING";
                case REDIALING: return "REDIALING";
                case ONHOLD: return "ONHOLD";
                case DISCONNECTING: return "DISCONNECTING";
                case DISCONNECTED: return "DISCONNECTED";
                case CONFERENCED: return "CONFERENCED";
                case SELECT_PHONE_ACCOUNT: return "SELECT_PHONE_ACCOUNT";
                case CONNECTING: return "CONNECTING";
                default: return "UNKNOWN";
            }
        }
    }

    /** Session modification states (video upgrade requests). */
    public static class SessionModificationState {
        public static final int NO_REQUEST = 0;
        public static final int WAITING_FOR_RESPONSE = 1;
        public static final int REQUEST_FAILED = 2;
        public static final int RECEIVED_UPGRADE_TO_VIDEO_REQUEST = 3;
    }

    /** What the call log records about this call. */
    public static class LogState {
        public int contactLookupResult = 1;
        public boolean isIncoming;
        public long duration;
    }

    private static int sIdCounter = 0;

    private final android.telecom.Call mTelecomCall;
    private final String mId;
    private int mState = State.INVALID;
    private int mSessionModificationState;
    private boolean mIsIgnored;
    private final LogState mLogState = new LogState();
    private final List<String> mChildCallIds = new ArrayList<>();
    public long mConnectTimeMillis;

    private final android.telecom.Call.Callback mTelecomCallCallback = new android.telecom.Call.Callback() {
        @Override
        public void onStateChanged(android.telecom.Call call, int newState) {
            Log.d(this, "TelecomCallCallback onStateChanged call=" + call + " newState=" + newState);
            update();
        }

        @Override
        public void onDetailsChanged(android.telecom.Call call, android.telecom.Call.Details details) {
            update();
        }

        @Override
        public void onCallDestroyed(android.telecom.Call call) {
            call.unregisterCallback(this);
        }
    };

    public Call(android.telecom.Call telecomCall) {
        mTelecomCall = telecomCall;
        mId = "Call_" + sIdCounter++;
        updateFromTelecomCall();
        mTelecomCall.registerCallback(mTelecomCallCallback);
        mLogState.isIncoming = mState == State.INCOMING || mState == State.CALL_WAITING;
    }

    private void update() {
        int oldState = getState();
        updateFromTelecomCall();
        if (oldState != getState() && getState() == State.DISCONNECTED) {
            CallList.getInstance().onDisconnect(this);
        } else {
            CallList.getInstance().onUpdate(this);
        }
    }

    private void updateFromTelecomCall() {
        setState(translateState(mTelecomCall.getState()));
        if (mTelecomCall.getDetails() != null) {
            long connectTime = mTelecomCall.getDetails().getConnectTimeMillis();
            if (connectTime > 0) {
                mConnectTimeMillis = connectTime;
            } else if (mState == State.ACTIVE && mConnectTimeMillis == 0) {
                mConnectTimeMillis = System.currentTimeMillis();
            }
        }
    }

    private static int translateState(int state) {
        switch (state) {
            case android.telecom.Call.STATE_NEW:
            case android.telecom.Call.STATE_CONNECTING:
                return State.CONNECTING;
            case android.telecom.Call.STATE_SELECT_PHONE_ACCOUNT:
                return State.SELECT_PHONE_ACCOUNT;
            case android.telecom.Call.STATE_DIALING:
                return State.DIALING;
            case android.telecom.Call.STATE_RINGING:
                return State.INCOMING;
            case android.telecom.Call.STATE_ACTIVE:
                return State.ACTIVE;
            case android.telecom.Call.STATE_HOLDING:
                return State.ONHOLD;
            case android.telecom.Call.STATE_DISCONNECTED:
                return State.DISCONNECTED;
            case android.telecom.Call.STATE_DISCONNECTING:
                return State.DISCONNECTING;
            default:
                return State.INVALID;
        }
    }

    public android.telecom.Call getTelecomCall() {
        return mTelecomCall;
    }

    public String getId() {
        return mId;
    }

    public String getNumber() {
        if (mTelecomCall.getDetails() == null) {
            return null;
        }
        if (mTelecomCall.getDetails().getGatewayInfo() != null) {
            return mTelecomCall.getDetails().getGatewayInfo().getOriginalAddress().getSchemeSpecificPart();
        }
        Uri handle = getHandle();
        return handle == null ? null : handle.getSchemeSpecificPart();
    }

    public Uri getHandle() {
        return mTelecomCall.getDetails() == null ? null : mTelecomCall.getDetails().getHandle();
    }

    public int getState() {
        if (mTelecomCall.getParent() != null) {
            return State.CONFERENCED;
        }
        return mState;
    }

    public void setState(int state) {
        mState = state;
        if (mState == State.INCOMING) {
            mLogState.isIncoming = true;
        }
    }

    public int getNumberPresentation() {
        return mTelecomCall.getDetails() == null ? TelecomManager.PRESENTATION_ALLOWED
                : mTelecomCall.getDetails().getHandlePresentation();
    }

    public int getCnapNamePresentation() {
        return mTelecomCall.getDetails().getCallerDisplayNamePresentation();
    }

    public String getCnapName() {
        return mTelecomCall.getDetails() == null ? null : mTelecomCall.getDetails().getCallerDisplayName();
    }

    public Bundle getIntentExtras() {
        return mTelecomCall.getDetails().getIntentExtras();
    }

    public Bundle getExtras() {
        return mTelecomCall.getDetails() == null ? null : mTelecomCall.getDetails().getExtras();
    }

    /** The number the call was forwarded from by a child line, if the network gave one. */
    public String getChildNumber() {
        Bundle extras = getExtras();
        return extras == null ? null : extras.getString("android.telecom.extra.CHILD_ADDRESS");
    }

    public String getCallSubject() {
        Bundle extras = getExtras();
        return extras == null ? null : extras.getString(TelecomManager.EXTRA_CALL_SUBJECT);
    }

    /** Whether the account the call came in on shows call subjects. */
    public boolean isCallSubjectSupported() {
        PhoneAccountHandle handle = getAccountHandle();
        if (handle == null) {
            return false;
        }
        TelecomManager tm = InCallPresenter.getInstance().getTelecomManager();
        PhoneAccount account = tm == null ? null : tm.getPhoneAccount(handle);
        return account != null && account.hasCapabilities(PhoneAccount.CAPABILITY_CALL_SUBJECT);
    }

    public android.telecom.DisconnectCause getDisconnectCause() {
        return mTelecomCall.getDetails() == null ? null : mTelecomCall.getDetails().getDisconnectCause();
    }

    public List<String> getChildCallIds() {
        return mChildCallIds;
    }

    public boolean isConferenceCall() {
        return hasProperty(android.telecom.Call.Details.PROPERTY_CONFERENCE);
    }

    public GatewayInfo getGatewayInfo() {
        return mTelecomCall.getDetails() == null ? null : mTelecomCall.getDetails().getGatewayInfo();
    }

    public PhoneAccountHandle getAccountHandle() {
        return mTelecomCall.getDetails() == null ? null : mTelecomCall.getDetails().getAccountHandle();
    }

    /** Whether the call has the given capability (android.telecom.Call.Details.CAPABILITY_*). */
    public boolean can(int capabilities) {
        if (mTelecomCall.getDetails() == null) {
            return false;
        }
        int supportedCapabilities = mTelecomCall.getDetails().getCallCapabilities();
        if ((capabilities & android.telecom.Call.Details.CAPABILITY_MERGE_CONFERENCE) != 0) {
            // We allow you to merge if the capabilities allow it or if it is a call with
            // conferenceable calls.
            if (mTelecomCall.getConferenceableCalls().isEmpty()
                    && ((android.telecom.Call.Details.CAPABILITY_MERGE_CONFERENCE & supportedCapabilities) == 0)) {
                return false;
            }
            capabilities &= ~android.telecom.Call.Details.CAPABILITY_MERGE_CONFERENCE;
        }
        return (capabilities == (capabilities & supportedCapabilities));
    }

    public boolean hasProperty(int property) {
        return mTelecomCall.getDetails() != null && mTelecomCall.getDetails().hasProperty(property);
    }

    public long getConnectTimeMillis() {
        long t = mTelecomCall.getDetails() == null ? 0 : mTelecomCall.getDetails().getConnectTimeMillis();
        return t > 0 ? t : mConnectTimeMillis;
    }

    public int getVideoState() {
        return mTelecomCall.getDetails() == null ? VideoProfile.STATE_AUDIO_ONLY
                : mTelecomCall.getDetails().getVideoState();
    }

    public boolean isVideoCall(Context context) {
        return VideoProfile.isVideo(getVideoState());
    }

    public int getSessionModificationState() {
        return mSessionModificationState;
    }

    public void setSessionModificationState(int state) {
        boolean changed = mSessionModificationState != state;
        mSessionModificationState = state;
        if (changed) {
            CallList.getInstance().onSessionModificationStateChange(this, state);
        }
    }

    public LogState getLogState() {
        return mLogState;
    }

    /** False once the user chose to ignore the incoming call (it rings on silently). */
    public boolean isNotIgnored() {
        return !mIsIgnored;
    }

    public void setIgnored(boolean ignored) {
        mIsIgnored = ignored;
    }

    @Override
    public String toString() {
        return "[" + mId + ", " + State.toString(getState()) + ", "
                + (TextUtils.isEmpty(getNumber()) ? "" : "number") + "]";
    }
}
