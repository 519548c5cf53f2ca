/*
 * Starts DBService for any broadcast this receiver gets, without checking the intent's action.
 */
package ru.lanlaren.acontactnextdonateedition;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnBootCompletedReceiver extends BroadcastReceiver
{

	public OnBootCompletedReceiver()
	{
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Intent startServiceIntent = new Intent(context, DBService.class);
		context.startService(startServiceIntent);
	}

}
