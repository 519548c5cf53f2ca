/*
 * Base broadcast receiver that logs the outcome of finished calls and signals it by vibration.
 * Call progress lives in static fields shared by all instances and read by the three notify
 * methods. Each notify method logs through PhoneNumbers.logCall only when an end date and the
 * static answer date are both set. It then picks a vibration from MainActivity settings and clears
 * the number and dates for the next call. getStatusText turns the numeric call types used here
 * into display text.
 */
package app.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;

import java.util.Date;

import app.files.PhoneNumbers;
import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnextdonateedition.R;

/**
 * Broadcast receiver for call notification (vibration, missed calls)
 */
public abstract class CallNotificationReceiver extends BroadcastReceiver {

    public static String phoneNumber;                 // phone number
    public static Date callBeginDate;
    /**
     * Start of the measured duration; every notify method logs only when this and the end date are
     * non-null.
     */
    public static Date callAnswerDate;
    public static boolean callAnswered = false;
    public static boolean callMissed = false; // missed or rejected
    public static boolean callDialed = false;
    public static boolean callCancelled = false; // cancelled
    public static boolean callRejected = false;
    /**
     * When callAnswered is also set, this keeps notifyCallEnded from logging the call.
     */
    public static boolean callNotified = false;

    public Vibrator vibrator;
    /**
     * Created with the receiver, so delayed vibrations run on the looper of the thread that
     * constructed it.
     */
    public Handler handler = new Handler();

    /**
     * Holds the same eleven call-type ids that getStatusText maps to text.
     */
    public static final int[] vibrationPatterns = {1, 3, 5, 6, 7, 2, 100, 101, 103, 102, 4};

    /**
     * Maps a call-type id to a string resource, for example 102 to outgoing_call_rejected; any
     * other id, such as -1, returns an empty string without reading resources.
     */
    public static String getStatusText(Context ctx, int id) {
        int res = -1;
        switch (id) {
            case 1:
                res = R.string.incoming_call_completed;
                break;
            case 2:
                res = R.string.outgoing_call_completed;
                break;
            case 5:
                res = R.string.incoming_call_rejected;
                break;
            case 4:
            	res = R.string.voice_mail;
                break;
            case 6:
            	res = R.string.incoming_call_blocked;
                break;
            case 7:
            	res = R.string.incoming_call_answer_externally;
                break;
            case 3:
                res = R.string.incoming_call_missed;
                break;
            case 100:
                res = R.string.outgoing_call_not_answered;
                break;
            case 101:
                res = R.string.outgoing_call_busy;
                break;
            case 103:
                res = R.string.outgoing_call_cancelled;
                break;
            case 102:
                res = R.string.outgoing_call_rejected;
                break;
            default:
                return "";
        }
        return ctx.getString(res);
    }
    
    /**
     * The phoneNumber and callBeginDate parameters shadow the static fields, but callAnswerDate
     * here is always the static field.
     */
    public void notifyCallEnded(Context context, String phoneNumber, Date callBeginDate, Date callEndDate) {
        int callType = -1;

        if (callEndDate != null && callAnswerDate != null) { // call was answered
            // Logging is skipped only when the call is both answered and already notified.
            if (!callAnswered || !callNotified) {
                // Answered gives 6, else rejected gives 5, else 3; getStatusText maps these to the
                // blocked, rejected and missed texts.
                callType = callAnswered ? 6 : 
                            callRejected ? 5 : 3;
                // Falls back to the answer time when no begin date was passed.
                long startTime = callBeginDate == null ? callAnswerDate.getTime() : callBeginDate.getTime();
                Date callendDate = callEndDate;
                Date callBgDate = callAnswerDate;
                // Duration runs from answer to end and is truncated to whole seconds, so a gap of
                // 65900 ms is logged as 65.
                long duration = java.util.concurrent.TimeUnit.MILLISECONDS.toSeconds(callendDate.getTime() - callBgDate.getTime());
                PhoneNumbers.logCall(context, phoneNumber, startTime, duration, callType);
            }
        }

        // Only one pattern plays; if an earlier branch's setting is off, a later branch can still
        // play, so an answered call may get the missed pattern.
        if (callAnswered && MainActivity.vibrateOnIncomingBlocked) {
            vibrate(context, MainActivity.incomingBlockedVibration);
        } else if (callRejected && MainActivity.vibrateOnIncomingRejected) {
            vibrate(context, MainActivity.incomingRejectedVibration);
        } else {
            if (MainActivity.vibrateOnIncomingMissed) {
                vibrate(context, MainActivity.incomingMissedVibration);
            }
        }

        // Class-qualified because the parameters shadow these names.
        CallNotificationReceiver.phoneNumber = null;
        CallNotificationReceiver.callBeginDate = null;
        CallNotificationReceiver.callAnswerDate = null;
    }

    /**
     * Logs an ended outgoing call with type 100 whenever the end date and static answer date are
     * set.
     */
    public void notifyCallFinished(Context context, String phoneNumber, Date callBeginDate, Date callEndDate, boolean contactExists) {
        int callType = 100;

        if (callEndDate != null && callAnswerDate != null) { // call was made
            long dur = java.util.concurrent.TimeUnit.MILLISECONDS.toSeconds(callEndDate.getTime() - callAnswerDate.getTime());
            // With an existing contact, 6 seconds are subtracted and the result is clamped at
            // zero: 20 s logs as 14, 4 s as 0.
            if (contactExists) {
                dur -= 6;
                if (dur < 0) {
                    dur = 0;
                }
            }
            long startTime = callBeginDate == null ? callAnswerDate.getTime() : callBeginDate.getTime();
            PhoneNumbers.logCall(context, phoneNumber, startTime, dur, callType);
        }

        // Vibrates if enabled, unless the contact exists and skipAdjustedOutgoingVibration is on.
        if ((!contactExists || !MainActivity.skipAdjustedOutgoingVibration) && MainActivity.vibrateOnOutgoingEnded) {
            vibrate(context, MainActivity.outgoingEndedVibration);
        }

        CallNotificationReceiver.phoneNumber = null;
        CallNotificationReceiver.callBeginDate = null;
        CallNotificationReceiver.callAnswerDate = null;
        // Unlike notifyCallEnded, this also clears callMissed.
        callMissed = false;
    }

    /**
     * Classifies an ended outgoing call from the static flags; without an end or answer date,
     * callType stays -1 and nothing is logged.
     */
    public void notifyOutgoingEnded(Context context, String phoneNumber, Date callBeginDate, Date callEndDate, boolean noSimCard) {
        int callType = -1;

        if (callEndDate != null && callAnswerDate != null) { // call was made
            long dur = java.util.concurrent.TimeUnit.MILLISECONDS.toSeconds(callEndDate.getTime() - callAnswerDate.getTime());
            // Without a SIM card the call is logged with zero duration.
            if (noSimCard) {
                dur = 0;
            }
            // Missed takes precedence: missed and rejected gives 102, missed alone 100, then
            // cancelled 103, dialed 101, and 100 when no flag is set.
            callType =  callMissed? (callRejected? 102 : 100) : 
                        callCancelled? 103 :
                        callDialed? 101 : 100;
            long startTime = callBeginDate == null ? callAnswerDate.getTime() : callBeginDate.getTime();
            PhoneNumbers.logCall(context, phoneNumber, startTime, dur, callType);
        }

        // Types 102, 103 and 101 each check their own setting; type 100 and the unlogged case both
        // use the not-answered pattern when MainActivity.isSelectionLocked is set.
        if (callType >= 0) {
            if (callType == 102) {
                if (MainActivity.vibrateOnOutgoingRejected) {
                    vibrate(context, MainActivity.outgoingRejectedVibration);
                }
            } else if (callType == 103) {
                if (MainActivity.vibrateOnOutgoingCancelled) {
                    vibrate(context, MainActivity.outgoingCancelledVibration);
                }
            } else if (callType == 101) {
                if (MainActivity.vibrateOnOutgoingBusy) {
                    vibrate(context, MainActivity.outgoingBusyVibration);
                }
            } else if (callType == 100) {
                if (MainActivity.isSelectionLocked) {
                    vibrate(context, MainActivity.outgoingNotAnsweredVibration);
                }
            }
            
        } else {
            if (MainActivity.isSelectionLocked) {
                vibrate(context, MainActivity.outgoingNotAnsweredVibration);
            }
        }

        CallNotificationReceiver.phoneNumber = null;
        CallNotificationReceiver.callBeginDate = null;
        CallNotificationReceiver.callAnswerDate = null;
        callMissed = false;
    }

    /**
     * Synchronized so that concurrent callers share one lazily fetched Vibrator. A null or empty
     * pattern gives a single 100 ms pulse; otherwise the pattern plays once, with repeat index -1,
     * 50 ms later through the handler.
     */
    public synchronized void vibrate(final Context context, final long[] pattern) {
        if (vibrator == null) {
            vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (vibrator == null) {
            return;
        }
        if (pattern == null || pattern.length <= 0) {
            vibrator.vibrate(100);
            return;
        }
        if (handler != null) {
            // The runnable reads the vibrator field when it runs.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    vibrator.vibrate(pattern, -1);
                }
            }, 50);
        } else {
            vibrator.vibrate(pattern, -1);
        }
    }
}
