/*
 * Builds a gesture preference screen on its first open through owner.buildGestureScreen and, 100
 * ms later, reloads the owner's screen for the key via ScreenUpdateDelayedUiPost and
 * ScreenUpdateRefreshRunnable.
 */
package ru.lanlaren.acontactnext;

import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceScreen;

public class ScreenUpdateClickListener implements Preference.OnPreferenceClickListener {
	public final String key;
	public final Preferences owner;

	public ScreenUpdateClickListener(Preferences owner, String key) {
		this.owner = owner;
		this.key = key;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		PreferenceScreen prefScreen = (PreferenceScreen) preference;
		// Only an empty screen is built; returning true claims the click, while false leaves an
		// already filled screen to default handling.
		if (prefScreen.getRootAdapter().getCount() == 0) {
			owner.buildGestureScreen(prefScreen, key);
			Handler handler = new Handler();
			// Reload the screen on the UI thread after a short delay.
			final ScreenUpdateDelayedUiPost task = new ScreenUpdateDelayedUiPost(
					this);
			handler.postDelayed(task, 100);
			return true;
		} else {
			return false;
		}
	}

}
