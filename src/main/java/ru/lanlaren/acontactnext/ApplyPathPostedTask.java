/*
 * On the UI thread, asks the owning Preferences to open the preference keyed by the parent's path.
 */
package ru.lanlaren.acontactnext;

public class ApplyPathPostedTask implements Runnable {

	public final ApplyPathPostedRunnable parent;

	public ApplyPathPostedTask(ApplyPathPostedRunnable parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		parent.owner.openPreferenceByKey(parent.path);
	}

}
