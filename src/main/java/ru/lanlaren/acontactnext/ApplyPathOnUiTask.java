/*
 * On the UI thread, asks the owning Preferences to open the preference keyed by the parent's path.
 */
package ru.lanlaren.acontactnext;

public class ApplyPathOnUiTask implements Runnable {

	public final ApplyPathOnUiRunnable parent;

	public ApplyPathOnUiTask(ApplyPathOnUiRunnable parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		parent.owner.openPreferenceByKey(parent.path);
	}

}
