/*
 * Fills a button preference screen on its first open and schedules a reload of the owner's screen
 * 100 ms later through ParentScreenLoadDelayedUiPost and ParentScreenLoadRefreshRunnable. A screen
 * that already has entries is left to the default click handling.
 */
package ru.lanlaren.acontactnext;

import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceScreen;

public class ParentScreenLoadClickListener implements Preference.OnPreferenceClickListener {
	public final String key;
	public final Preferences owner;
	public final PreferenceScreen parentScreen;

	public ParentScreenLoadClickListener(Preferences owner,
			PreferenceScreen parentScreen, String key) {
		this.owner = owner;
		this.parentScreen = parentScreen;
		this.key = key;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		PreferenceScreen prefScreen = (PreferenceScreen) preference;
		// An empty root adapter marks a screen not yet built; returning true claims the click,
		// while false leaves an already filled screen to the platform.
		if (prefScreen.getRootAdapter().getCount() == 0) {
			owner.populateButtonScreen(parentScreen, prefScreen, key);
			Handler handler = new Handler();
			// Reload the screen on the UI thread after a short delay.
			final ParentScreenLoadDelayedUiPost task = new ParentScreenLoadDelayedUiPost(
					this);
			handler.postDelayed(task, 100);
			return true;
		} else {
			return false;
		}
	}

}
