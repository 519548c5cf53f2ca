/*
 * Run by the delayed Handler post; forwards a ScreenRebuildRefreshRunnable to the owner's UI
 * thread.
 */
package ru.lanlaren.acontactnext;

public class ScreenRebuildDelayedUiPost implements Runnable {

	public final ScreenRebuildClickListener parent;

	public ScreenRebuildDelayedUiPost(ScreenRebuildClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		parent.owner.runOnUiThread(new ScreenRebuildRefreshRunnable(this));
	}

}
