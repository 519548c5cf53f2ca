/*
 * When run, cancels the finished notification through OciNotifications for the activity. That is
 * its only step.
 */
package app.settings;

import app.fenvivex.OciNotifications;
import ru.lanlaren.acontactnext.MainActivity;

public class RefreshRunnable implements Runnable {

	public final MainActivity activity;

	public RefreshRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		OciNotifications.cancelFinishedNotification(activity);
	}

}
