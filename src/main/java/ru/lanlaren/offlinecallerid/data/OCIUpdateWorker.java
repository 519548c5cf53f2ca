package ru.lanlaren.offlinecallerid.data;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.callerid.update.DatabaseUpdater;
import app.callerid.update.OciCache;

// Background job that checks the offline caller-id database for a new version and installs it
public class OCIUpdateWorker extends Worker {
    public OCIUpdateWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        if (!"check_and_update".equals(getInputData().getString("action")))
            return Result.failure();
        boolean isAutomatic = getInputData().getBoolean("is_automatic", false);
        Context context = getApplicationContext();
        DatabaseUpdater.running = true;
        try {
            DatabaseUpdater.getInstance(context).runUpdate(OciCache.getInstance(context), this, isAutomatic);
        } finally {
            DatabaseUpdater.running = false;
        }
        return Result.success();
    }
}
