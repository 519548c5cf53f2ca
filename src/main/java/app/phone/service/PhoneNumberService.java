/*
 * Runs each queued intent off the main thread: reads the long extra phone_number_data_id, or -1
 * when it is missing, and passes it with this service to a phonedata handler.
 */
package app.phone.service;

import android.app.IntentService;
import android.content.Intent;

public class PhoneNumberService extends IntentService {
    public static final int DEFAULT_FLAGS = 0;

    public PhoneNumberService() {
        super(PhoneNumberService.class.getSimpleName());
        setIntentRedelivery(true);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        long data = intent.getLongExtra("phone_number_data_id", -1L);
        phonedata.PhoneNumberDataHandler.handle(this, data);
    }
}
