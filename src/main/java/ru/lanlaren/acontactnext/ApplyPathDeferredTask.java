/*
 * On the UI thread, asks the owning Preferences to open the preference keyed by the parent's
 * stored path.
 */
package ru.lanlaren.acontactnext;

public class ApplyPathDeferredTask implements Runnable {

	public final ApplyPathDeferredRunnable parent;

	public ApplyPathDeferredTask(ApplyPathDeferredRunnable parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		parent.owner.openPreferenceByKey(parent.path);
	}

}
