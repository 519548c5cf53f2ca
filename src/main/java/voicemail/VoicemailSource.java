/*
 * Abstract base that holds a Context plus enabled and ready flags, and declares per-account
 * voicemail queries for support, label, highlight color and number matching.
 */
package voicemail;

import android.content.Context;
import android.telecom.PhoneAccountHandle;

public abstract class VoicemailSource {

    public final Context context;

    public boolean enabled;
    public boolean ready;

    public VoicemailSource(Context context) {
        this.context = context;
    }

    /**
     * Subclasses that override reset call super so that both flags are still cleared.
     */
    public void reset() {
        enabled = false;
        ready = false;
    }

    public abstract boolean supportsVoicemail(PhoneAccountHandle phoneAccountHandle);

    public abstract String getLabel(PhoneAccountHandle phoneAccountHandle);

    public abstract int getHighlightColor(PhoneAccountHandle phoneAccountHandle);

    public abstract boolean matchesNumber(PhoneAccountHandle phoneAccountHandle, CharSequence number);
}
