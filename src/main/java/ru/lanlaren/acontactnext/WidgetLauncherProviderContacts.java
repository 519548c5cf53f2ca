/*
 * A home-screen widget provider whose single image opens MainActivity with its contacts action.
 * onUpdate gives every widget instance a click that broadcasts a custom action back to this
 * provider, and onReceive turns that broadcast into the activity launch.
 */
package ru.lanlaren.acontactnext;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import ru.lanlaren.acontactnextdonateedition.R;

public class WidgetLauncherProviderContacts
		extends  AppWidgetProvider
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Intent intent2check;
		Intent intent2run;
		// Must match the action set on the click intent in onUpdate.
		final String ACTION_WIDGET_RECEIVER =
				"ActionReceiverWidgetLauncherContacts";

		intent2check = intent;
		if (
				ACTION_WIDGET_RECEIVER.equals(
						intent2check.getAction()
				)
		)
		{
			intent2run = new Intent(
					context, MainActivity.class
			);
			intent2run.setAction("ru.lanlaren.acontactnextdonateedition.contacts");
			// NEW_TASK is required to start an activity from a receiver context; CLEAR_TOP drops
			// any activities above an existing MainActivity.
			intent2run.addFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TOP
			);
			context.startActivity(
					intent2run
			);
		}

		// Still delegated, so standard widget broadcasts reach onUpdate.
		super.onReceive(context, intent);
	}
  

	@Override
	public void onUpdate(
			Context context,
			AppWidgetManager appWidgetManager,
			int[] appWidgetIds
	)
	{
		RemoteViews layoutView;
		Intent configIntent;
		PendingIntent pendingIntent;
		final String ACTION_WIDGET_RECEIVER =
				"ActionReceiverWidgetLauncherContacts";

		layoutView = new RemoteViews(
				context.getPackageName(),
				R.layout.widget_launcher_contacts
		);
		configIntent = new Intent(
				context,
				WidgetLauncherProviderContacts.class
		);
		configIntent.setAction(ACTION_WIDGET_RECEIVER);
		// Request code 0 and the same intent give all widget instances one shared immutable
		// broadcast.
		pendingIntent = PendingIntent.getBroadcast(
				context,
				0,
				configIntent,
				PendingIntent.FLAG_IMMUTABLE
		);
		layoutView.setOnClickPendingIntent(
				R.id.imageViewWidgetLauncherContacts,
				pendingIntent
		);
		appWidgetManager.updateAppWidget(
				appWidgetIds,
				layoutView
		);
	}
}
