package telecom;

import android.content.Context;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import java.util.ArrayList;
import java.util.List;

// The phone accounts (SIM cards) that can place calls, and the ringer of an ignored call
public class PhoneAccountLookup {
    public static List<PhoneAccountHandle> getAccounts(Context context) {
        TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        try {
            return tm == null ? new ArrayList<PhoneAccountHandle>() : tm.getCallCapablePhoneAccounts();
        } catch (SecurityException e) {
            return new ArrayList<>();
        }
    }

    // An ignored incoming call rings no more
    public static void onCallIgnored(Context context) {
        TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        try {
            if (tm != null)
                tm.silenceRinger();
        } catch (SecurityException e) {
        }
    }
}
