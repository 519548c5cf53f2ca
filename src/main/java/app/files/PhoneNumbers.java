package app.files;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;

import java.util.List;
import java.util.Locale;

import app.model.TimedEvent;
import telecom.PhoneAccountLookup;

// Phone number helpers shared by the caller-id services, the lists and the dialer screens
public class PhoneNumbers {
    public static Context appContext;
    public static String regionCache;
    public static int simCount = -1;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
        refresh(context);
    }

    public static void refresh(Context context) {
        regionCache = null;
        simCount = -1;
    }

    public static void notifyChanged(Context context) {
        context.sendBroadcast(new Intent("ru.lanlaren.acontactnext.CALL_RECEIVER_UPDATE_BLOCKED_NUMBERS").setPackage(context.getPackageName()));
    }

    public static void notifyStatus(Context context, String ids) {
        Intent intent = new Intent("ru.lanlaren.acontactnextdonateedition.DB_SERVICE_RECEIVER_EVENT").setPackage(context.getPackageName());
        intent.putExtra("command", "updatestatus");
        intent.putExtra("ids", ids);
        context.sendBroadcast(intent);
    }

    // Region of the phone: the SIM country, then the network country, then the locale
    public static String defaultRegion(Context context, Locale locale) {
        if (regionCache != null)
            return regionCache;
        String region = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            region = tm.getSimCountryIso();
            if (TextUtils.isEmpty(region))
                region = tm.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(region) && locale != null)
            region = locale.getCountry();
        if (TextUtils.isEmpty(region))
            region = Locale.getDefault().getCountry();
        regionCache = region.toUpperCase(Locale.US);
        return regionCache;
    }

    public static Phonenumber.PhoneNumber parse(Context context, String number) {
        if (TextUtils.isEmpty(number))
            return null;
        try {
            return PhoneNumberUtil.getInstance().parse(number, defaultRegion(context, context.getResources().getConfiguration().locale));
        } catch (NumberParseException e) {
            return null;
        }
    }

    public static String normalizeNumber(Context context, String number) {
        Phonenumber.PhoneNumber pn = parse(context, number);
        return pn == null ? number : PhoneNumberUtil.getInstance().format(pn, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    public static String toE164(Context context, String number) {
        return normalizeNumber(context, number);
    }

    public static String normalize(Context context, String number) {
        return normalizeNumber(context, number);
    }

    // The number as %S stands for it in a service URL: digits only, without the plus
    public static String normalize(String number) {
        return number == null ? "" : withoutPlus(android.telephony.PhoneNumberUtils.stripSeparators(number));
    }

    public static String withoutPlus(String number) {
        return number != null && number.startsWith("+") ? number.substring(1) : number;
    }

    public static boolean isValidNumber(Context context, String number) {
        Phonenumber.PhoneNumber pn = parse(context, number);
        return pn != null && PhoneNumberUtil.getInstance().isValidNumber(pn);
    }

    // Two-letter region of the number (or of the phone when the number can't be read)
    public static String getCountryIso(Context context, String number) {
        Phonenumber.PhoneNumber pn = parse(context, number);
        String region = pn == null ? null : PhoneNumberUtil.getInstance().getRegionCodeForNumber(pn);
        return region != null ? region : defaultRegion(context, context.getResources().getConfiguration().locale);
    }

    public static String getCountryIso(Context context, Locale locale) {
        return defaultRegion(context, locale);
    }

    // Region (area) name of the number, as the offline geocoder gives it in the phone's language
    public static String getRegionCode(Context context, String number) {
        Phonenumber.PhoneNumber pn = parse(context, number);
        return pn == null ? null : PhoneNumberOfflineGeocoder.getInstance().getDescriptionForNumber(pn, context.getResources().getConfiguration().locale);
    }

    public static String regionOf(Context context, String number) {
        return getRegionCode(context, number);
    }

    // Two-letter country of the number
    public static String countryCodeOf(Context context, String number) {
        Phonenumber.PhoneNumber pn = parse(context, number);
        return pn == null ? null : PhoneNumberUtil.getInstance().getRegionCodeForNumber(pn);
    }

    // Valid numbers in the given format; short codes and other numbers stay as they are
    public static String formatNumber(Context context, String number, PhoneNumberUtil.PhoneNumberFormat format) {
        Phonenumber.PhoneNumber pn = parse(context, number);
        return pn == null || !PhoneNumberUtil.getInstance().isValidNumber(pn) ? number : PhoneNumberUtil.getInstance().format(pn, format);
    }

    public static String formatNumber(Context context, String number) {
        return formatNumber(context, number, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    public static String format(Context context, String number, PhoneNumberUtil.PhoneNumberFormat format) {
        return formatNumber(context, number, format);
    }

    public static String format(Context context, String number) {
        return formatNumber(context, number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
    }

    // Number in the form the copy template asks for: 0 as dialled, 1 national, 2 international, 3 E.164
    public static String formatForClipboard(int template, String number, boolean serviceBound, Context dbService) {
        if (!serviceBound || dbService == null || template == 0)
            return number;
        PhoneNumberUtil.PhoneNumberFormat format = template == 1 ? PhoneNumberUtil.PhoneNumberFormat.NATIONAL
                : template == 2 ? PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL : PhoneNumberUtil.PhoneNumberFormat.E164;
        return formatNumber(dbService, number, format);
    }

    // A web service may be limited to number prefixes ("+7,+375"), countries and regions. These
    // answer true when the service's list is set and the number is not in it, so the service is
    // skipped for that number; an empty list limits nothing.
    public static boolean startsWithPrefix(String prefixes, String number) {
        if (TextUtils.isEmpty(prefixes))
            return false;
        for (String prefix : prefixes.split("[,;\\s]+")) {
            if (!prefix.isEmpty() && number != null && number.startsWith(prefix))
                return false;
        }
        return true;
    }

    public static boolean matchesPrefix(String prefixes, String number) {
        return startsWithPrefix(prefixes, number);
    }

    public static boolean matchesCountry(String countries, String country) {
        return notListed(countries, country);
    }

    public static boolean countryMatches(String countries, String country) {
        return notListed(countries, country);
    }

    public static boolean matchesRegion(String regions, String region) {
        return notListed(regions, region);
    }

    public static boolean regionMatches(String regions, String region) {
        return notListed(regions, region);
    }

    public static boolean notListed(String list, String value) {
        if (TextUtils.isEmpty(list))
            return false;
        if (TextUtils.isEmpty(value))
            return true;
        for (String item : list.split("[,;]+")) {
            if (item.trim().replace("+", "").equalsIgnoreCase(value.replace("+", "")))
                return false;
        }
        return true;
    }

    // %s is the number with its plus encoded, %S the number without the plus
    public static String buildUrl(String url, String number) {
        if (TextUtils.isEmpty(url))
            return url;
        String n = number == null ? "" : number;
        return url.replace("%s", n.startsWith("+") ? "%2B" + n.substring(1) : n).replace("%S", withoutPlus(n));
    }

    public static String formatWithNumber(String url, String number) {
        return buildUrl(url, number);
    }

    public static boolean isServicesSupported(Context context) {
        return android.os.Build.VERSION.SDK_INT >= 21;
    }

    public static boolean useLocalServiceNumbers(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("use_local_service_numbers", true);
    }

    public static void recordLookup(Context context, String number) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("oci_last_lookup_time", System.currentTimeMillis()).apply();
    }

    public static void recordNumber(Context context, String number) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("oci_last_lookup_number", number).apply();
    }

    // The call as the phone-state receivers saw it goes to the store (ContactsDatabase.callProcessorReceiver), which
    // gives its status to the row the phone writes into the call log
    public static void logCall(Context context, String number, long startTime, long duration, int callType) {
        Intent intent = new Intent("ru.lanlaren.acontactnextdonateedition.CALLPROCESSOR").setPackage(context.getPackageName());
        intent.putExtra(TimedEvent.class.getCanonicalName(), new TimedEvent(startTime, number, callType, duration));
        context.sendBroadcast(intent);
    }

    public static Intent createCallIntent(Context context, String number, long contactId) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        intent.putExtra("contact_id", contactId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent createSettingsIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void callContact(Context context, String number, long contactId) {
        context.startActivity(createCallIntent(context, number, contactId));
    }

    // Codes typed as *#*#code#*#* go to the secret-code receivers instead of being dialled
    public static boolean handleSecretCode(Context context, String input) {
        int len = input.length();
        if (len > 8 && input.startsWith("*#*#") && input.endsWith("#*#*")) {
            Intent intent = new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://" + input.substring(4, len - 4)));
            context.sendBroadcast(intent);
            return true;
        }
        return false;
    }

    public static void initSubscriptions(Context context) {
        simCount = -1;
        getSimCount(context);
    }

    public static int getSimCount(Context context) {
        if (simCount == -1) {
            try {
                SubscriptionManager sm = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                simCount = sm == null ? 1 : Math.max(sm.getActiveSubscriptionInfoCount(), 1);
            } catch (SecurityException e) {
                simCount = 1;
            }
        }
        return simCount;
    }

    public static boolean isDualSimSupported(Context context) {
        return getSimCount(context) > 1 || PhoneAccountLookup.getAccounts(context).size() > 1;
    }

    public static Parcelable getPhoneAccountHandle(Context context, int simSlot) {
        List<PhoneAccountHandle> accounts = PhoneAccountLookup.getAccounts(context);
        return simSlot >= 0 && simSlot < accounts.size() ? accounts.get(simSlot) : null;
    }

    public static void putPhoneAccount(Context context, int simSlot, Bundle extras) {
        Parcelable handle = getPhoneAccountHandle(context, simSlot);
        if (handle != null)
            extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, handle);
        extras.putInt("com.android.phone.extra.slot", simSlot);
        extras.putInt("simSlot", simSlot);
    }
}
