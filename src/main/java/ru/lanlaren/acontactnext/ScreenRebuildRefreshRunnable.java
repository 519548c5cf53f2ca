/*
 * Reloads the owner's preference screen for the key held by the originating
 * ScreenRebuildClickListener.
 */
package ru.lanlaren.acontactnext;

public class ScreenRebuildRefreshRunnable implements Runnable {

	public final ScreenRebuildDelayedUiPost parent;

	public ScreenRebuildRefreshRunnable(ScreenRebuildDelayedUiPost parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		Preferences.reloadScreen(parent.parent.owner, parent.parent.key);
	}

}
