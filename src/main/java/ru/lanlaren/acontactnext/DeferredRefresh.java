/*
 * Runnable that, when run on any thread, wraps itself in a DeferredRefreshStep and hands it to
 * preferences.runOnUiThread, carrying first and second along.
 */
package ru.lanlaren.acontactnext;

public class DeferredRefresh implements Runnable
{
	public final Preferences preferences;
	public final String first;
	public final String second;

	public DeferredRefresh(Preferences preferences, String first, String second)
	{
		this.preferences = preferences;
		this.first = first;
		this.second = second;
	}

	@Override
	public void run()
	{
		preferences.runOnUiThread(new DeferredRefreshStep(this));
	}
}
