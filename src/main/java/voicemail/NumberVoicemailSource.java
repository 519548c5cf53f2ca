/*
 * Answers only number matching and ignores the account handle; the other queries return a fixed
 * false, null and 0.
 */
package voicemail;

import android.content.Context;
import android.telecom.PhoneAccountHandle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

public class NumberVoicemailSource extends VoicemailSource {

    // Voicemail number remembered after the first successful match.
    public String voicemailNumber;

    public NumberVoicemailSource(Context context) {
        super(context);
    }

    @Override
    public boolean supportsVoicemail(PhoneAccountHandle phoneAccountHandle) {
        return false;
    }

    @Override
    public String getLabel(PhoneAccountHandle phoneAccountHandle) {
        return null;
    }

    @Override
    public int getHighlightColor(PhoneAccountHandle phoneAccountHandle) {
        return 0;
    }

    @Override
    public boolean matchesNumber(PhoneAccountHandle phoneAccountHandle, CharSequence numberCharSequence) {
        if (TextUtils.isEmpty(numberCharSequence)) {
            return false;
        }
        String number = numberCharSequence.toString();
        // Once a number is remembered, later calls only compare against it with
        // PhoneNumberUtils.compare and never check isVoiceMailNumber again; the inherited reset
        // does not clear it.
        if (!TextUtils.isEmpty(voicemailNumber)) {
            return PhoneNumberUtils.compare(number, voicemailNumber);
        } else if (PhoneNumberUtils.isVoiceMailNumber(number)) {
            // The recognized number is kept so that later calls can compare against it.
            voicemailNumber = number;
            return true;
        }
        return false;
    }
}
