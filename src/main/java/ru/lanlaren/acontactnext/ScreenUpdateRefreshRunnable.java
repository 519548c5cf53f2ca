/*
 * Reloads the owner's preference screen for the key held by the originating
 * ScreenUpdateClickListener.
 */
package ru.lanlaren.acontactnext;

public class ScreenUpdateRefreshRunnable implements Runnable {

	public final ScreenUpdateDelayedUiPost parent;

	public ScreenUpdateRefreshRunnable(ScreenUpdateDelayedUiPost parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		Preferences.reloadScreen(parent.parent.owner, parent.parent.key);
	}

}
