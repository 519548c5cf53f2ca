/*
 * Wraps VoicemailSource with per-account memo tables: each query first checks its HashMap and
 * otherwise asks Telecom, PhoneAccountUtils or VoicemailMatcher, then stores the answer, including
 * false, 0 or null results. Entries persist until reset clears all four maps along with the base
 * flags, so account changes are seen only after a reset.
 */
package voicemail;

import android.content.Context;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.text.TextUtils;
import android.util.Pair;

import util.PhoneAccountUtils;
import util.TelecomCompat;

import java.util.HashMap;
import java.util.Map;

import phone.VoicemailMatcher;

public class CachedVoicemailSource extends VoicemailSource {

    /**
     * Keyed by account and number; Pair equality relies on the CharSequence's equals, so String
     * numbers match by content while other CharSequence types may match only the same instance.
     */
    public final Map<Pair<PhoneAccountHandle, CharSequence>, Boolean> matchCache = new HashMap<>();
    public final Map<PhoneAccountHandle, String> labelCache = new HashMap<>();
    public final Map<PhoneAccountHandle, Integer> colorCache = new HashMap<>();
    public final Map<PhoneAccountHandle, Boolean> enabledCache = new HashMap<>();

    public CachedVoicemailSource(Context context) {
        super(context);
    }

    /**
     * Calls super so that enabled and ready are cleared along with the caches.
     */
    @Override
    public void reset() {
        super.reset();
        matchCache.clear();
        labelCache.clear();
        colorCache.clear();
        enabledCache.clear();
    }

    @Override
    public boolean supportsVoicemail(PhoneAccountHandle phoneAccountHandle) {
        if (enabledCache.containsKey(phoneAccountHandle)) {
            return enabledCache.get(phoneAccountHandle);
        }

        // A missing PhoneAccount counts as unsupported, and that false is cached.
        PhoneAccount phoneAccount = TelecomCompat.getPhoneAccount((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE), phoneAccountHandle);
        boolean supported = false;
        if (phoneAccount != null) {
            supported = phoneAccount.supportsUriScheme(PhoneAccount.SCHEME_VOICEMAIL);
        }
        enabledCache.put(phoneAccountHandle, supported);
        return supported;
    }

    @Override
    public String getLabel(PhoneAccountHandle phoneAccountHandle) {
        // containsKey is used because a null label is stored too and must still count as cached.
        if (labelCache.containsKey(phoneAccountHandle)) {
            return labelCache.get(phoneAccountHandle);
        }
        String label = PhoneAccountUtils.getPhoneAccountLabel(context, phoneAccountHandle);
        labelCache.put(phoneAccountHandle, label);
        return label;
    }

    @Override
    public int getHighlightColor(PhoneAccountHandle phoneAccountHandle) {
        if (colorCache.containsKey(phoneAccountHandle)) {
            return colorCache.get(phoneAccountHandle);
        }

        PhoneAccount phoneAccount = TelecomCompat.getPhoneAccount((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE), phoneAccountHandle);
        // 0 is cached as the color when the account cannot be found.
        int color = 0;
        if (phoneAccount != null) {
            color = phoneAccount.getHighlightColor();
        }
        colorCache.put(phoneAccountHandle, color);
        return color;
    }

    @Override
    public boolean matchesNumber(PhoneAccountHandle phoneAccountHandle, CharSequence numberCharSequence) {
        // Null or empty numbers return false before any cache entry is made.
        if (TextUtils.isEmpty(numberCharSequence)) {
            return false;
        }
        Pair<PhoneAccountHandle, CharSequence> cacheKey = new Pair<>(phoneAccountHandle, numberCharSequence);
        boolean matched;
        if (matchCache.containsKey(cacheKey)) {
            matched = matchCache.get(cacheKey);
        } else {
            String number = numberCharSequence.toString();
            matched = VoicemailMatcher.matches(context, phoneAccountHandle, number);
            matchCache.put(cacheKey, matched);
        }
        return matched;
    }
}
