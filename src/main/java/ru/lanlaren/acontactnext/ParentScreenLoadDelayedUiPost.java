/*
 * Run by the delayed Handler post; forwards to the owner's UI thread a
 * ParentScreenLoadRefreshRunnable that reloads the screen.
 */
package ru.lanlaren.acontactnext;

public class ParentScreenLoadDelayedUiPost implements Runnable {

	public final ParentScreenLoadClickListener parent;

	public ParentScreenLoadDelayedUiPost(ParentScreenLoadClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		parent.owner.runOnUiThread(new ParentScreenLoadRefreshRunnable(this));
	}

}
