/*
 * Run by the delayed Handler post; forwards a ScreenLoadRefreshRunnable to the owner's UI thread.
 */
package ru.lanlaren.acontactnext;

public class ScreenLoadDelayedUiPost implements Runnable {

	public final ScreenLoadClickListener parent;

	public ScreenLoadDelayedUiPost(ScreenLoadClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		parent.owner.runOnUiThread(new ScreenLoadRefreshRunnable(this));
	}

}
