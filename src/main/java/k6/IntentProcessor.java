package k6;

import android.content.Context;
import android.content.Intent;

import app.callerid.db.CisDbHelper;

/**
 * Caller-id results as intents ("ru.lanlaren.cisservice"): reads the stored result of a number
 * into an intent, and stores and announces a new one.
 */
public final class IntentProcessor {

    private static IntentProcessor sInstance;
    private final Context mContext;

    private IntentProcessor(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized IntentProcessor getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new IntentProcessor(context);
        }
        return sInstance;
    }

    /** Fills the intent with the stored result for the number; false when there is none. */
    public boolean fillIntent(String number, Intent intent) {
        return CisDbHelper.getInstance(mContext).fillIntentFromRecord(number, intent);
    }

    /** Stores the result and sends it to the app's listeners. */
    public void process(Intent intent) {
        CisDbHelper.getInstance(mContext).saveIntentRecord(intent);
        mContext.sendBroadcast(intent);
    }
}
