/*
 * On the UI thread, first resets the theme to its default, then applies the theme read from the
 * parent's Uri, in that order.
 */
package ru.lanlaren.acontactnext;

public class ApplyUriResetTask implements Runnable {

	public final ApplyUriOnUiRunnable parent;

	public ApplyUriResetTask(ApplyUriOnUiRunnable parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		parent.owner.resetThemeToDefault(-1, false);
		parent.owner.applyThemeFromUri(parent.uri, false, true,
				-1, true);
	}

}
