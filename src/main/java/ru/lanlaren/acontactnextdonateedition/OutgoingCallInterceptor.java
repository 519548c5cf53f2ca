/*
 * Logs telephony broadcasts. For an outgoing call it turns every intent extra into a "key='value'
 * typ=Type; " string, with the dialed number and the original URI replaced by "xxx". It writes
 * that string to the log and, when MainActivity.debug_send_outgoind_calls is set, appends it to a
 * file through Utils.saveLog. For a phone state change it logs the state and, while ringing, the
 * incoming number.
 */
package ru.lanlaren.acontactnextdonateedition;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Iterator;

public class OutgoingCallInterceptor extends BroadcastReceiver {
	public OutgoingCallInterceptor() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			Bundle oBundle = intent.getExtras();
			String sAction = intent.getAction();

			if (Intent.ACTION_NEW_OUTGOING_CALL.equalsIgnoreCase(sAction))
			{
				if (oBundle != null) {
					StringBuilder sbOC = new StringBuilder();
					Iterator<String> iterator = oBundle.keySet().iterator();
					while (iterator.hasNext()) {
						String key = iterator.next();
						Object value = oBundle.get(key);
						// Both number-bearing extras are masked before they are appended, so these
						// two never reach the log or the file unmasked.
						if (Intent.EXTRA_PHONE_NUMBER.equals(key))
							value = "xxx";
						if ("android.phone.extra.ORIGINAL_URI".equals(key))
							value = "xxx";
						sbOC.append(key).append("='").append(value).append("'");
						// A null extra is written as key='null' with no type suffix, since
						// getClass cannot be called on it.
						if (value != null)
							sbOC.append(" typ=").append(value.getClass().getSimpleName());
						sbOC.append("; ");
					}

					Log.w("OutgoingCallInterceptor", "outgoing call: " + sbOC.toString());

					if (MainActivity.debug_send_outgoind_calls)
						Utils.saveLog("ru.lanlaren.acontactnext_phone.txt", sbOC.toString());

				}
			}
			else
				if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equalsIgnoreCase(sAction))
				{
				    if ( oBundle != null )
				    {
				        String state = oBundle.getString(TelephonyManager.EXTRA_STATE);
				        Log.w("OutgoingCallInterceptor", "Call state: " + state);

				        if (state.equals(TelephonyManager.EXTRA_STATE_RINGING))
				        {
				            String phoneNumber = oBundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
				            Log.w("OutgoingCallInterceptor", "Phone number: " + phoneNumber);
				        }
				    }
				}
		}
	}
}
