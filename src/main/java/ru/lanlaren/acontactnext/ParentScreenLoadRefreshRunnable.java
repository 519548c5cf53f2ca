/*
 * Reloads the owner's preference screen for the key held by the originating click listener,
 * reached through two parent links.
 */
package ru.lanlaren.acontactnext;

public class ParentScreenLoadRefreshRunnable implements Runnable {

	public final ParentScreenLoadDelayedUiPost parent;

	public ParentScreenLoadRefreshRunnable(ParentScreenLoadDelayedUiPost parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		Preferences.reloadScreen(parent.parent.owner, parent.parent.key);
	}

}
