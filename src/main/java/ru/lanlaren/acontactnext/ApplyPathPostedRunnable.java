/*
 * Hops to the owner's UI thread when run, where ApplyPathPostedTask opens the preference whose key
 * is the stored path.
 */
package ru.lanlaren.acontactnext;

public class ApplyPathPostedRunnable implements Runnable {

	public final String path;
	public final Preferences owner;

	public ApplyPathPostedRunnable(Preferences owner, String path) {
		this.owner = owner;
		this.path = path;
	}

	@Override
	public void run() {
		owner.runOnUiThread(new ApplyPathPostedTask(this));
	}
}
