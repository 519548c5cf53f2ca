/*
 * Hops to the owner's UI thread when run, where ApplyPathLaterTask opens the preference whose key
 * is the stored path.
 */
package ru.lanlaren.acontactnext;

public class ApplyPathLaterRunnable implements Runnable {

	public final String path;
	public final Preferences owner;

	public ApplyPathLaterRunnable(Preferences owner, String path) {
		this.owner = owner;
		this.path = path;
	}

	@Override
	public void run() {
		owner.runOnUiThread(new ApplyPathLaterTask(this));
	}
}
