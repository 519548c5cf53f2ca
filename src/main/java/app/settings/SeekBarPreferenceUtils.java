package app.settings;

import android.preference.PreferenceScreen;

import ru.lanlaren.acontactnext.preferencecontrols.SeekBarPreference;

/** Hosts helper methods for configuring seek-bar preferences. */
public final class SeekBarPreferenceUtils {

    /** Sets the summary and persistence flag of a {@link SeekBarPreference}
     * and adds a preference to the given screen.
     * @param seekBarPreference The preference to configure.
     * @param summary           The summary resource ID.
     * @param persistent        Whether the preference is persistent.
     * @param preferenceScreen  The target preference screen.
     * @param addedPreference   The preference added to the screen.
     * @return A new, empty {@link StringBuilder}.
     */
    public static StringBuilder configureSeekBar
    (final SeekBarPreference seekBarPreference,
            final int summary,
            final boolean persistent,
            final PreferenceScreen preferenceScreen,
            final SeekBarPreference addedPreference) {
        seekBarPreference.setSummary(summary);
        seekBarPreference.setPersistent(persistent);
        preferenceScreen.addPreference(addedPreference);
        return new StringBuilder();
    }

}
