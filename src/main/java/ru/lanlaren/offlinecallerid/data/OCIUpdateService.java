package ru.lanlaren.offlinecallerid.data;

import android.app.IntentService;
import android.content.Intent;

import app.callerid.update.DatabaseUpdater;
import app.callerid.update.OciCache;

// Service form of the database update, started with the action "check_and_update"
public class OCIUpdateService extends IntentService {
    public OCIUpdateService() {
        super("OCIUpdateService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent == null || !"check_and_update".equals(intent.getAction()))
            return;
        DatabaseUpdater.running = true;
        try {
            DatabaseUpdater.getInstance(this).runUpdate(OciCache.getInstance(this), null, intent.getBooleanExtra("is_automatic", false));
        } finally {
            DatabaseUpdater.running = false;
        }
    }
}
