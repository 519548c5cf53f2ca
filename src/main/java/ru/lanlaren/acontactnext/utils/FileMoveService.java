package ru.lanlaren.acontactnext.utils;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;

import app.files.FileUtils;

/**
 * Finishes the move of the app's folders to the storage Android 11 allows (action
 * "move_directories"): records whether the files were moved and leaves the migration marker, so
 * the next start does not move them again.
 */
public class FileMoveService extends IntentService {
    public FileMoveService() {
        super("FileMoveService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !"move_directories".equals(intent.getAction())) return;
        boolean moved = intent.getBooleanExtra("is_android11_files_moved", false);
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("android11_files_moved", moved).commit();
        if (moved) FileUtils.createMigrationMarker(this);
    }
}
