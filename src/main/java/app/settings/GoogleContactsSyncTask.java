/*
 * Runnable that asks for an immediate, manually flagged contacts sync of each account of type
 * com.google whose contacts authority is marked syncable.
 */
package app.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

/**
 * Запуск синхронизации контактов Google вручную 
 */
public class GoogleContactsSyncTask implements Runnable {

    public final Context context;
    
    public GoogleContactsSyncTask(Context context) {
        this.context = context;
        
    }
    
    @Override
    public void run() {
        AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccounts();
        
        ContentResolver.getMasterSyncAutomatically();
        for (Account account : accounts) {
            if ("com.google".equals(account.type)){
                int isSyncable = ContentResolver.getIsSyncable(account, "com.android.contacts");
                boolean syncAutomatically = ContentResolver.getSyncAutomatically(account, "com.android.contacts");
                // getIsSyncable returns a positive value when syncing is on, 0 when it is off, and
                // a negative value when it is unknown; only the positive case is synced.
                if(isSyncable > 0) {
                    Bundle tickleParams = new Bundle();
                    // SYNC_EXTRAS_MANUAL marks the request as user-initiated, which lets it run
                    // even when automatic sync is turned off.
                    tickleParams.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                    ContentResolver.requestSync(account, "com.android.contacts", tickleParams);
                }
            }
        }
    }
    
}
