/*
 * Posts ApplyUriResetTask to the owner's UI thread, carrying the Uri whose theme should be applied
 * after a reset.
 */
package ru.lanlaren.acontactnext;

import android.net.Uri;

public class ApplyUriOnUiRunnable implements Runnable {

	public final Uri uri;
	public final Preferences owner;

	public ApplyUriOnUiRunnable(Preferences owner, Uri uri) {
		this.owner = owner;
		this.uri = uri;
	}

	@Override
	public void run() {
		owner.runOnUiThread(new ApplyUriResetTask(this));
	}
}
