/*
 * Run by the delayed Handler post; forwards a ScreenUpdateRefreshRunnable to the owner's UI
 * thread.
 */
package ru.lanlaren.acontactnext;

public class ScreenUpdateDelayedUiPost implements Runnable {

	public final ScreenUpdateClickListener parent;

	public ScreenUpdateDelayedUiPost(ScreenUpdateClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		parent.owner.runOnUiThread(new ScreenUpdateRefreshRunnable(this));
	}

}
