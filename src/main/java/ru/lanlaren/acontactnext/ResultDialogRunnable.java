/*
 * Carries an action code and a value to the owner's UI thread, where ResultDialogTask acts on
 * them.
 */
package ru.lanlaren.acontactnext;

public class ResultDialogRunnable implements Runnable {

	public final Preferences owner;
	public final int action;
	public final int value;

	public ResultDialogRunnable(Preferences owner, int action, int value) {
		this.owner = owner;
		this.action = action;
		this.value = value;
	}

	@Override
	public void run() {
		owner.runOnUiThread(new ResultDialogTask(this));
	}
}
