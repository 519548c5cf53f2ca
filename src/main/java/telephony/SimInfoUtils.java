package telephony;

import android.content.Context;
import android.telephony.SubscriptionManager;

/** How many SIM cards are active; -1 when that can't be read. */
public class SimInfoUtils {
    public static int getSimCardCount(Context context) {
        try {
            SubscriptionManager sm = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            if (sm == null) {
                return -1;
            }
            return sm.getActiveSubscriptionInfoCount();
        } catch (Exception e) {
            return -1;
        }
    }
}
