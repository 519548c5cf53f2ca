/*
 * Hands the import to ConfigImportTask on the owner's UI thread; a null uri makes that task
 * restore the bundled default configuration instead.
 */
package ru.lanlaren.acontactnext;

import android.net.Uri;

public class ConfigImportRunnable implements Runnable {
	public final Preferences owner;
	public final Uri uri;

	public ConfigImportRunnable(Preferences owner, Uri uri) {
		this.owner = owner;
		this.uri = uri;
	}

	@Override
	public void run() {
		owner.runOnUiThread(new ConfigImportTask(this));
	}
}
