/*
 * Action 0 resets the theme to default using value; action 1 sets MainActivity.callInProgress and
 * finishes the owner; any other code does nothing.
 */
package ru.lanlaren.acontactnext;

public class ResultDialogTask implements Runnable {

	public final ResultDialogRunnable parent;

	public ResultDialogTask(ResultDialogRunnable parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		if (parent.action == 0) {
			parent.owner.resetThemeToDefault(parent.value, true);
		} else if (parent.action == 1) {
			MainActivity.callInProgress = true;
			parent.owner.finish();
		}
	}

}
