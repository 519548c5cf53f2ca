/*
 * Turns the telecom show-missed-calls broadcast into an app-internal DB_SERVICE_RECEIVER_EVENT
 * broadcast that carries the missed-call count under the missedcallscounter command.
 */
package ru.lanlaren.acontactnext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MissedCallNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"android.telecom.action.SHOW_MISSED_CALLS_NOTIFICATION".equals(intent.getAction())) {
            return;
        }

        // A missing count extra yields 0, which is still forwarded; the phone number is only
        // logged and is not sent on.
        int count = intent.getIntExtra("android.telecom.extra.NOTIFICATION_COUNT", 0);
        String number = intent.getStringExtra("android.telecom.extra.NOTIFICATION_PHONE_NUMBER");

        Log.e("MissedCallNotification", "android.telecom.action.SHOW_MISSED_CALLS_NOTIFICATION: count=" + count + ", number=" + number);

        try {
            Intent d_intent = new Intent("ru.lanlaren.acontactnextdonateedition.DB_SERVICE_RECEIVER_EVENT");
            d_intent.putExtra("command", "missedcallscounter");
            d_intent.putExtra("counter", count);
            context.sendBroadcast(d_intent);
        } catch(Exception e) {
        }
    }
}
