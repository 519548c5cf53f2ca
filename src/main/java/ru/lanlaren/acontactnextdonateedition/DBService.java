/*
 * A bound service that builds the contact accessor when it is created. It reads the string-caching
 * preference, passes it to ContactAccessor.getInstance, then sets the alphabet and query strings
 * and loads all table data, in that order. Clients bind, receive a LocalBinder and call getService
 * to reach this instance and its public contactAccessor field. The other lifecycle callbacks only
 * log and defer to the superclass.
 */
package ru.lanlaren.acontactnextdonateedition;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

public class DBService extends Service {
    final String LOG_TAG = "DBService";
    public ContactAccessor contactAccessor;
    private final IBinder mBinder = new LocalBinder();
    /**
     * Holds false until readOnCreatePreferences runs in onCreate.
     */
    public boolean use_strings_chache = false;
    /**
     * Hands out the service object itself, so it is usable only by clients in the same process.
     */
    public class LocalBinder extends Binder {
         public DBService getService() {
            return DBService.this;
        }
    }



    public DBService() {
        super();

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOG_TAG, "MyService onCreate");
        // Must run before getInstance, so the accessor receives the stored caching setting rather
        // than the field's default.
        readOnCreatePreferences();
        contactAccessor = ContactAccessor.getInstance(
                this,
                this.getContentResolver(),
                use_strings_chache);
        contactAccessor.setAlphabet();
        contactAccessor.setQueryStrings();
        contactAccessor.getAllTablesData(false);


    }

    private void readOnCreatePreferences() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // An absent key yields false.
        use_strings_chache = settings.getBoolean("use_caching_strings", false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(LOG_TAG, "MyService onBind");

        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.d(LOG_TAG, "MyService onRebind");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(LOG_TAG, "MyService onUnbind");
        return super.onUnbind(intent);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(LOG_TAG, "MyService onDestroy");
    }
}
