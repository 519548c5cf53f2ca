/*
 * Logs phone broadcasts for debugging, and only while MainActivity.debug_send_outgoind_calls is
 * set. For an outgoing call it writes every extra as key='value' typ=Type; to the log and to a
 * file through Utils.saveLog, with the dialed number and the original URI replaced by xxx. For a
 * phone state change it logs the state and, when ringing, the incoming number.
 */
package ru.lanlaren.acontactnext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Iterator;
import java.util.Set;

public class OutgoingCallInterceptor
    extends BroadcastReceiver
{
    
	@Override
    public void onReceive(Context context, Intent intent) {
		if (intent != null && MainActivity.debug_send_outgoind_calls) {
		    Bundle extras = intent.getExtras();

		    String sAction = intent.getAction();
		    // Actions are matched ignoring case.
		    if ("android.intent.action.NEW_OUTGOING_CALL".equalsIgnoreCase(sAction)) {
			if (extras != null) {
			    StringBuilder sbOC = new StringBuilder();
			    Set<String> keys = extras.keySet();
			    Iterator<String> iterator = keys.iterator(); 
			    while (iterator.hasNext()) { 
				String key = iterator.next(); 
				Object value = extras.get(key);

				// Masking happens before appending, so the dialed number never reaches the log
				// text or the saved file.
				if ("android.intent.extra.PHONE_NUMBER".equals(key))
				    value = "xxx";
				if ("android.phone.extra.ORIGINAL_URI".equals(key))
				    value = "xxx";
				sbOC.append(key).append("='").append(value).append("'");
				// A null value prints as 'null' with no type suffix.
				if (value != null)
				    sbOC.append(" typ=").append(value.getClass().getSimpleName());
				sbOC.append("; ");
			    }
			    Log.w("OutgoingCallInterceptor", "outgoing call: " + sbOC.toString());
			    Utils.saveLog("ru.lanlaren.acontactnextdonateedition_phone.txt", sbOC.toString());
			}
		    } else if ("android.intent.action.PHONE_STATE".equalsIgnoreCase(sAction)) {
			if(extras != null)  
			{  
			    String state = extras.getString(TelephonyManager.EXTRA_STATE);  
			    Log.w("OutgoingCallInterceptor", "Call state: "+ state);  

			    if(state.equals(TelephonyManager.EXTRA_STATE_RINGING))  
			    {  
				String phoneNumber = extras.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);  
				Log.w("OutgoingCallInterceptor", "Phone number: " + phoneNumber);  
			    }  
			}  
		    }
		}
    }
}
