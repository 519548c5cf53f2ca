package x7;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Turns a number as another app shows it ("+7 (912) 345-67-89") into the app's form: E.164 when
 * the country is known, else the dialable digits.
 */
public final class PhoneNumberResolver {

    private PhoneNumberResolver() {
    }

    public static String resolve(Context context, String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String normalized = PhoneNumberUtils.normalizeNumber(text);
        if (TextUtils.isEmpty(normalized)) {
            return null;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm == null ? null : tm.getNetworkCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        String e164 = TextUtils.isEmpty(country) ? null
                : PhoneNumberUtils.formatNumberToE164(normalized, country.toUpperCase(Locale.US));
        return e164 != null ? e164 : normalized;
    }
}
