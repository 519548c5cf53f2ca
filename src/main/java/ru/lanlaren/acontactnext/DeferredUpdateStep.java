/*
 * Run through runOnUiThread by DeferredUpdate, it calls openPreferencePath with the owner's
 * strings, exactly as DeferredRefreshStep does.
 */
package ru.lanlaren.acontactnext;

public class DeferredUpdateStep implements Runnable
{
	public final DeferredUpdate owner;

	public DeferredUpdateStep(DeferredUpdate owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		owner.preferences.openPreferencePath(owner.first, owner.second);
	}
}
