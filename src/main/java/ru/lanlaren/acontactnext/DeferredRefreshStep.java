/*
 * Second half of DeferredRefresh: run through runOnUiThread, it passes the owner's two strings to
 * openPreferencePath.
 */
package ru.lanlaren.acontactnext;

public class DeferredRefreshStep implements Runnable
{
	public final DeferredRefresh owner;

	public DeferredRefreshStep(DeferredRefresh owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		owner.preferences.openPreferencePath(owner.first, owner.second);
	}
}
