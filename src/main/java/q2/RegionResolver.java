package q2;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The two-letter region that phone numbers without a country code belong to: the SIM's country,
 * else the network's, else the country of the locale.
 */
public class RegionResolver {
    public static String getRegionCode(Context context, Locale locale) {
        String region = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                region = tm.getSimCountryIso();
                if (TextUtils.isEmpty(region)) {
                    region = tm.getNetworkCountryIso();
                }
            }
        } catch (Exception e) {
            region = null;
        }
        if (TextUtils.isEmpty(region) && locale != null) {
            region = locale.getCountry();
        }
        return region == null ? "" : region.toUpperCase(Locale.ROOT);
    }

    public static String getDefaultRegion(Context context, Locale locale) {
        return getRegionCode(context, locale);
    }
}
