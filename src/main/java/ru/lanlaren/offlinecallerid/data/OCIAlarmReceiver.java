package ru.lanlaren.offlinecallerid.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.callerid.update.DatabaseUpdater;

/** The hourly alarm of the number and region database: starts an automatic update check. */
public class OCIAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (DatabaseUpdater.running) return;
        context.startService(new Intent(context, OCIUpdateService.class)
                .setAction("check_and_update").putExtra("is_automatic", true));
    }
}
