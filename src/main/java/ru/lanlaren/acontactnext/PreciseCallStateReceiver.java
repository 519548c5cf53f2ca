/*
 * Follows one phone call at a time through broadcast intents whose extras carry ringing,
 * foreground, background and disconnect values, and turns their changes into vibrations, flags and
 * end-of-call notification calls. Static fields keep the tracked call type, the last seen values
 * and whether the call was answered between broadcasts. Each event is first checked against the
 * last seen values to drop repeats. It then branches on the tracked call type, which returns to 0
 * when the call ends. With debugging on, the raw values and a numeric outcome code are appended to
 * a log file before and after processing.
 */
package ru.lanlaren.acontactnext;

import android.content.Context;
import android.content.Intent;

import app.settings.CallNotificationReceiver;
import app.settings.ContactUtils;

import util.TextJoiner;

import java.util.Date;

/**
 * All tracking state is static, so it persists between onReceive calls even when each broadcast is
 * handled by a new receiver object.
 */
public class PreciseCallStateReceiver  extends CallNotificationReceiver
{
	// 0 when no call is tracked, 5 for an incoming call, 3 for an outgoing call
	public static int callType;
	/**
	 * These three hold the last processed values for the repeat check; they start at the Java
	 * default of 0, so a very first event carrying 0, 0, 0 counts as a repeat and is skipped.
	 */
	public static int lastRingingState;
	public static int lastForegroundState;
	public static int lastDisconnectCause;
	/**
	 * Set once the foreground value reaches 1 (active) during a tracked call; at the end it
	 * decides between the answered and unanswered paths.
	 */
	public static boolean callInProgress;

	@Override
	public void onReceive(Context context, Intent intent)
    {
		// One timestamp serves the log lines and every call date recorded for this event.
		Date eventDate = new Date();
		String debugLogFile = "ru.lanlaren.acontactnextdonateedition_precise.txt";

		// precise call states: 0 idle, 1 active, 3 dialing, 4 alerting, 5 incoming, 7 disconnected, 8 disconnecting; -2 when missing
		int ringingState = intent.getIntExtra("ringing_state", -2);
		int foregroundState = intent.getIntExtra("foreground_state", -2);
		int backgroundState = intent.getIntExtra("background_state", -2);
		int disconnectCause = intent.getIntExtra("disconnect_cause", -2);
		int preciseDisconnectCause = intent.getIntExtra("precise_disconnect_cause", -2);

		if (MainActivity.debugPreciseCallState)
		{
			StringBuilder message = new StringBuilder();
			message.append(eventDate.toString()).append("\n").append("New event").append("\n").append("\n");
			message.append("eventDate=").append(eventDate.getTime()).append("\n");
			message.append(describeState("isIncomingOutgoing before", callType)).append("\n");
			message.append(describeState("RINGING", ringingState)).append("\n");
			message.append(describeState("FOREGROUND", foregroundState)).append("\n");
			message.append(describeState("BACKGROUND", backgroundState)).append("\n");
			message.append(describeState("DISCONNECT", disconnectCause)).append("\n");
			message.append(describeState("PRECISE_DISCONNECT", preciseDisconnectCause)).append("\n");
			message.append("\n");
			if (MainActivity.debugPreciseCallState)
				ContactUtils.appendToLogFile(debugLogFile, null, message.toString(), false);
		}

		int state;
		// Background state and precise disconnect cause are not compared, so an event that differs
		// only in them gets outcome -1, and the last-seen fields stay as they were.
		if ((lastRingingState == ringingState) && (lastForegroundState == foregroundState) && (lastDisconnectCause == disconnectCause))
		{
			state = -1;
		}
		else
		{
			if (callType == 0)
			{
				callInProgress = false;
				// When both apply, ringing 5 wins over foreground 3, so the call is tracked as
				// incoming.
				if (ringingState == 5)
				{
					callType = 5;
					// Begin and answer dates both start at ring time.
					callBeginDate = eventDate;
					callAnswerDate = eventDate;
					callRejected = false;
					state = 1;
				}
				else if (foregroundState == 3)
				{
					callType = 3;
					if (MainActivity.vibrateOnOutgoingDial)
						vibrate(context, MainActivity.outgoingDialVibration);
					// An outgoing dial sets only the answer date; the begin date is left as it
					// was.
					callAnswerDate = eventDate;
					state = 2;
				}
				else state = 0;
			}
			else if (callType == 5)
			{
				if ((ringingState == 0) && ((foregroundState == 0) || (foregroundState == 7)))
				{
					// Answered incoming call: the number and begin date are cleared (outcome 3).
					// Unanswered: notifyCallEnded gets the begin and end dates (outcome 4, logged
					// as missed).
					if (callInProgress)
					{
						if (MainActivity.vibrateOnIncomingEnd)
							vibrate(context, MainActivity.incomingEndVibration);
						phoneNumber = null;
						callBeginDate = null;
						state = 3;
					}
					else
					{
						notifyCallEnded(context, phoneNumber, callBeginDate, eventDate);
						state = 4;
					}
					callInProgress = false;
					callType = 0;
				}
				else if ((ringingState == 8) && (foregroundState == 0) && (backgroundState == 0) && (disconnectCause == 16))
				{
					if (!callInProgress)
					{
						callRejected = true;
						state = 12;
					}
					else state = 0;
				}
				else if ((ringingState == 0) && (foregroundState == 1))
				{
					callInProgress = true;
					// Disconnect causes 3 and 2 give outcome 5 with no vibration; any other cause
					// gives outcome 6 with the answer vibration. Either way the call counts as in
					// progress.
					if ((disconnectCause != 3) && (disconnectCause != 2))
					{
						if (MainActivity.vibrateOnIncomingAnswer)
							vibrate(context, MainActivity.incomingAnswerVibration);
						state = 6;
					}
					else state = 5;
				}
				else state = 0;
			}
			else if (callType == 3)
			{
				if ((ringingState == 0) && ((foregroundState == 0) || (foregroundState == 7)))
				{
					// The trailing false argument is the same for both outgoing end calls; only
					// the answered flag chooses which one runs.
					if (callInProgress)
					{
						notifyCallFinished(context, phoneNumber, callBeginDate, eventDate, false);
						state = 7;
					}
					else
					{
						notifyOutgoingEnded(context, phoneNumber, callBeginDate, eventDate, false);
						state = 8;
					}
					callInProgress = false;
					callType = 0;
				}
				else if ((ringingState == 0) && (foregroundState == 3) && (backgroundState == 0) && (disconnectCause == 3) && (preciseDisconnectCause == 0))
				{
					callCancelled = true;
					state = 14;
				}
				else if ((ringingState == 0) && (foregroundState == 3) && (backgroundState == 0) && (disconnectCause == 4) && (preciseDisconnectCause == 17))
				{
					callDialed = true;
					state = 15;
				}
				else if ((ringingState == 0) && (foregroundState == 4) && (backgroundState == 0) && (disconnectCause == 4) && (preciseDisconnectCause == 17))
				{
					callRejected = true;
					state = 13;
				}
				else if ((ringingState == 0) && (foregroundState == 4) && (disconnectCause == -1))
				{
					callMissed = true;
					callAnswerDate = eventDate;
					if (MainActivity.vibrateOnOutgoingAlert)
						vibrate(context, MainActivity.outgoingAlertVibration);
					state = 11;
				}
				else if ((ringingState == 0) && (foregroundState == 1))
				{
					callInProgress = true;
					if ((disconnectCause != 3) && (disconnectCause != 2))
					{
						if (MainActivity.vibrateOnOutgoingAnswer)
							vibrate(context, MainActivity.outgoingAnswerVibration);
						state = 10;
					}
					else state = 9;
				}
				else 
				{
					state = 0;
				}
			}
			else state = 0;
			// Updated for every non-repeated event, including those reported as outcome 0.
			lastRingingState = ringingState;
			lastForegroundState = foregroundState;
			lastDisconnectCause = disconnectCause;
		}

		if (MainActivity.debugPreciseCallState)
		{
			StringBuilder message = new StringBuilder();
			message.append(eventDate.toString()).append("\n");
			// Outcome codes map to labels; an unlisted code adds no label.
			switch (state)
			{
				case -1: message.append("No change, debounce extras"); break;
				case 0: message.append("Not processed"); break;
				case 1: message.append("Incoming Call - Ringing"); break;
				case 2: message.append("Outgoing Call - Dialing"); break;
				case 3: message.append("Incoming Call - Ended"); break;
				case 4: message.append("Incoming Call - Missed"); break;
				case 5: message.append("Incoming Call - End of conversation"); break;
				case 6: message.append("Incoming Call - Answered"); break;
				case 7: message.append("Outgoing Call - Ended"); break;
				case 8: message.append("Outgoing Call - Not answered"); break;
				case 9: message.append("Outgoing Call - End of conversation"); break;
				case 10: message.append("Outgoing Call - Answered"); break;
				case 11: message.append("Outgoing Call - Alerting"); break;
				case 12: message.append("Incoming Call - Rejected"); break;
				case 13: message.append("Outgoing Call - Rejected"); break;
				case 14: message.append("Outgoing Call - Cancelled"); break;
				case 15: message.append("Outgoing Call - Busy"); break;
				default: break;
			}
			message.append("\n").append("\n");
			message.append("eventDate=").append(eventDate.getTime()).append("\n");
			// Logs callType after processing, e.g. 0 once a call has ended.
			message.append(describeState("isIncomingOutgoing after", callType)).append("\n");
			if (MainActivity.debugPreciseCallState)
				ContactUtils.appendToLogFile(debugLogFile, null, message.toString(), false);
		}	
	}

    /**
     * Maps a state number to its name and joins it with the tag through TextJoiner, with ": "
     * passed as the separator argument. It is also used for callType, so 5 shows as INCOMING and 3
     * as DIALING. Numbers outside -2..8 keep their value, e.g. 16 gives "Unknown: 16".
     */
    public final String describeState(String tag, int state)
    {
    	String result;
    	switch (state)
    	{
    		case -2: result = "UNAVAIBLE"; break;
    		case -1: result = "NOT_VALID"; break;
        	case 0: result = "IDLE"; break;
        	case 1: result = "ACTIVE"; break;
           	case 2: result = "HOLDING"; break;
           	case 3: result = "DIALING"; break;
           	case 4: result = "ALERTING"; break;
           	case 5: result = "INCOMING"; break;
           	case 6: result = "WAITING"; break;
           	case 7: result = "DISCONNECTED"; break;
           	case 8: result = "DISCONNECTING"; break;
    		default: result = "Unknown: " + state;
    	}
    	return TextJoiner.builderOf(tag, ": ").append(result).toString();
    }
}
