/*
 * Reloads the owner's preference screen for the key held by the originating
 * ScreenLoadClickListener.
 */
package ru.lanlaren.acontactnext;

public class ScreenLoadRefreshRunnable implements Runnable {

	public final ScreenLoadDelayedUiPost parent;

	public ScreenLoadRefreshRunnable(ScreenLoadDelayedUiPost parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		Preferences.reloadScreen(parent.parent.owner, parent.parent.key);
	}

}
