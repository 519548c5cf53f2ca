/*
 * Hops to the owner's UI thread when run, where ApplyPathOnUiTask opens the preference whose key
 * is the stored path.
 */
package ru.lanlaren.acontactnext;

public class ApplyPathOnUiRunnable implements Runnable {

	public final String path;
	public final Preferences owner;

	public ApplyPathOnUiRunnable(Preferences owner, String path) {
		this.owner = owner;
		this.path = path;
	}

	@Override
	public void run() {
		owner.runOnUiThread(new ApplyPathOnUiTask(this));
	}
}
