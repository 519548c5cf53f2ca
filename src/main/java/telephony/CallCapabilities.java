package telephony;

import android.content.Context;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import java.util.List;

/**
 * What the phone's calling accounts can do: bit 1 of getCapabilities is video calling.
 */
public final class CallCapabilities {

    /** 1 when a calling account supports video calls, else 0. */
    public static int getCapabilities(Context context) {
        for (PhoneAccount account : accounts(context)) {
            if (account.hasCapabilities(PhoneAccount.CAPABILITY_VIDEO_CALLING)) {
                return 1;
            }
        }
        return 0;
    }

    /** Whether a calling account can send a note with a call (a call subject). */
    public static boolean supportsCallWithNote(Context context) {
        for (PhoneAccount account : accounts(context)) {
            if (account.hasCapabilities(PhoneAccount.CAPABILITY_CALL_SUBJECT)) {
                return true;
            }
        }
        return false;
    }

    private static java.util.ArrayList<PhoneAccount> accounts(Context context) {
        java.util.ArrayList<PhoneAccount> result = new java.util.ArrayList<>();
        try {
            TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            List<PhoneAccountHandle> handles = telecom == null ? null : telecom.getCallCapablePhoneAccounts();
            if (handles != null) {
                for (PhoneAccountHandle handle : handles) {
                    PhoneAccount account = telecom.getPhoneAccount(handle);
                    if (account != null) {
                        result.add(account);
                    }
                }
            }
        } catch (SecurityException e) {
            // without the phone permission no account is known
        }
        return result;
    }
}
