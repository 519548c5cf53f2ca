/*
 * A home-screen widget showing one contact's photo, with an optional name, SMS button and settings
 * button, built as RemoteViews from per-widget preferences named contact_appwidget_<id>. A tap on
 * the photo broadcasts back to this provider. onReceive counts taps in the shared "widget"
 * preferences and flashes the photo grey through three timed redraws. About 350 ms later it calls
 * the contact on a single tap, or opens the configuration activity if another tap came in between,
 * then resets the counter. onUpdate and size changes go through resetAndUpdate, which also
 * refreshes the stored contact id by phone lookup, and onDeleted removes each widget's preference
 * file and cached image.
 */
package ru.lanlaren.acontactnext;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import app.callfilter.web.PhoneNumberUtils2;
import app.files.PhoneNumbers;
import app.model.ContactWidgetSettings;
import app.model.NullSafeEditor;
import app.model.NullSafePreferences;
import app.model.WidgetStyle;
import app.settings.ContactUtils;

import java.io.File;

import ru.lanlaren.acontactnextdonateedition.R;

public class WidgetContact extends AppWidgetProvider {
    
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        ContactWidgetSettings prefs;
        
	int appWidgetId;
	int size = appWidgetIds.length;
	for(int index = 0; index < size; index++) {
	    appWidgetId = appWidgetIds[index];
	    prefs = new ContactWidgetSettings(appWidgetId);
	    // Clears and commits this widget's own preferences before deleting the backing file, so no
	    // stale values remain in memory for this name.
	    NullSafeEditor preferences = NullSafePreferences.open(context, new StringBuilder("contact_appwidget_").append(String.valueOf(prefs.appWidgetId)).toString(), 0).edit();
	    preferences.clear();
	    preferences.commit();
	    // Builds <parent of cache dir>/shared_prefs/contact_appwidget_<id>.xml; clearing alone
	    // would leave the empty file on disk.
	    String sharedPreferencePath = new StringBuilder().append(context.getCacheDir().getParent()).append("/shared_prefs/").append("contact_appwidget_").append(prefs.appWidgetId).append(".xml").toString();
	    File sharedPreferenceFile = new File(sharedPreferencePath);
	    if (sharedPreferenceFile.exists()) {
	        try {
	            sharedPreferenceFile.delete();
		} catch (Exception e) {
		}
	    }
	    // Also removes the per-widget PNG cached under the data directory.
	    String imagePath = new StringBuilder().append(ContactUtils.getDataDir()).append("/widget_widget_").append(prefs.appWidgetId).append(".png").toString();
			File imageFile = new File(imagePath);
			if (imageFile.exists()) {
	     		try {
    		 		imageFile.delete();
     			} catch (Exception e) {
     		     	}
		}
	}
    }

    @Override
    public void onReceive(Context context, Intent intent) {
	// Only the widget's own tap action is handled here; every broadcast still reaches super at the
	// end, which dispatches the standard update, delete and options callbacks.
	if ("ActionReceiverWidgetContactLauncher".equals(intent.getAction())) {
	    final String phoneNumber = intent.getStringExtra("phoneNumber");
	    // Missing extras fall back to -1.
	    final long contactID = intent.getLongExtra("contactID", -1);
	    final int appWidgetId = intent.getIntExtra("appWidgetId", -1);
     
            int clickNumber = 0;
            // The tap counter lives under one key in the shared "widget" file, so all widgets of
            // this provider share it.
            SharedPreferences settings = NullSafePreferences.open(context, "widget", 0).prefs;
            if (settings!= null) {
	    	clickNumber = settings.getInt("clicks", 0);
	    }
            NullSafeEditor editor = NullSafePreferences.open(context, "widget", 0).edit();
            // For example, a first tap reads 0 and stores 1, which schedules the flash and the
            // decision. A second tap before the decision stores 2 and schedules nothing, so the
            // pending decision opens the configuration.
            ++clickNumber;
            SharedPreferences.Editor rawEditor = editor.editor;
            if (rawEditor != null) {
                rawEditor.putInt("clicks", clickNumber);
            }
            editor.commit();
        
	    // Created on the receiver's thread, so the decision below runs there after the background
	    // wait posts to it.
	    final Handler handler = new Handler() {
	        @Override
	        public void handleMessage(Message message) {
		    int clickNumber = 0;
		    SharedPreferences settings = NullSafePreferences.open(context, "widget", 0).prefs;
		    if (settings!= null) {
	    		clickNumber = settings.getInt("clicks", 0);
		    }
		    // A count above 1 means at least one more tap arrived during the wait.
		    if (clickNumber > 1) {
		        final Intent intent = new Intent(context, WidgetContactConfigureActivity.class);
 			intent.putExtra("appWidgetId", appWidgetId);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
			            Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		    } else { 
		        PhoneNumbers.callContact(context, phoneNumber, contactID);
		    }
                    // The counter is reset in both branches, so the next tap starts a new
                    // sequence.
                    NullSafeEditor editor = NullSafePreferences.open(context, "widget", 0).edit();
                    SharedPreferences.Editor rawEditor = editor.editor;
                    if (rawEditor != null) {
                        rawEditor.putInt("clicks", 0);
                    }
                    editor.commit();
	        }
	    };
	    
	    // Only the first tap of a sequence schedules the flash and the decision.
	    if (clickNumber == 1) {
	    		// Timeline: immediately, a grey photo with extra padding; at 100 ms, a full-size
	    		// grey photo; at 500 ms, the normal coloured photo. The decision at 350 ms falls
	    		// inside the grey period.
	    		updateWidget(context, AppWidgetManager.getInstance(context), appWidgetId, true, false, false);
	    		final Handler handler_2 = new Handler();
    	    	handler_2.postDelayed(new Runnable() {
	        		@Override
	                	public void run() {
	          	      updateWidget(context, AppWidgetManager.getInstance(context), appWidgetId, true, true, false);
	      		}
    	    	}, 100);

    	    	final Handler handler_1 = new Handler();
    	    	handler_1.postDelayed(new Runnable() {
		    @Override
		    public void run() {
			updateWidget(context, AppWidgetManager.getInstance(context), appWidgetId, false, false, false);
	      		}
    	    	}, 500);
         
	    	// Waits 350 ms on the thread's own monitor, which is why the wait sits inside
	    	// synchronized; if the thread is interrupted, no message is sent and no decision is
	    	// made.
	    	Thread t = new Thread() {
		    @Override
		    public void run() {
                      	try {
           		    	synchronized(this) {
                                        wait(350);
             		       	}
                      		handler.sendEmptyMessage(0);
                	} catch(InterruptedException ex) {
                    	}
        		}
    	    	};
    	    	
    	    	t.start();  
            }
        }
    	super.onReceive(context, intent);
    }

    @SuppressWarnings("deprecation")
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, 
    	int appWidgetId, boolean appear, boolean fullAppear, boolean updateContactID) {
    	
    	// Stores the density globally, because the padding code below reads it from myApplication.
    	myApplication.setDensity(context.getResources().getDisplayMetrics().density);
 
    	Bundle bundle =  appWidgetManager.getAppWidgetOptions(appWidgetId);
    	// getInt returns 0 when the options lack these keys, which the padding code treats as
    	// "size unknown".
    	int maxWidth = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
    	int maxHeight = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
    
    	ContactWidgetSettings prefs = new ContactWidgetSettings(appWidgetId);
    	prefs.loadPrefs(context, true, false);
    	
	String phoneNumber = prefs.phoneNumber;
	long contactID = prefs.contactId;
	// The re-lookup runs only when asked, via resetAndUpdate, and only when there is a number and
	// a stored contact.
	if (updateContactID && !TextUtils.isEmpty(phoneNumber) && contactID != -1) {
	    long newContactID = -1;
	    String phoneDetail = Uri.encode(phoneNumber);
	    Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
	            	phoneDetail), new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID }, null, null, null);
     	    if (cursor != null) {
     		if (cursor.moveToFirst()) {
                    newContactID = -1;
                    // Prefers a row whose id equals the stored one, otherwise keeps the first row.
                    // For example, with stored 42, rows 17 and 42 give 42, and rows 17 and 30 give
                    // 17. With no rows the result stays -1 and the stored id is kept.
                    do {
                	long cid = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
	                if (cid == contactID) {
		            newContactID = cid;
		            break;
		        } else if (newContactID == -1) {
     		       	    newContactID = cid;
     		        }
       		    } while (cursor.moveToNext());
       		}
       		cursor.close();
       		if (newContactID != -1) {
		    contactID = newContactID;
		}
    	    }
		
	    // Writes back only on change, under contact_appwidget_contactID in this widget's own
	    // preference file.
	    if (contactID != prefs.contactId) {
	    	prefs.contactId = contactID;
	        NullSafeEditor editor = NullSafePreferences.open(context, new StringBuilder("contact_appwidget_").append(String.valueOf(prefs.appWidgetId)).toString(), 0).edit();
	        SharedPreferences.Editor rawEditor = editor.editor;
	        if (rawEditor != null) {
	            rawEditor.putLong("contact_appwidget_contactID", prefs.contactId);
	        }
	        editor.commit();
	    }
    	}
	
    	RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_contact);
    	// ARGB colour with alpha 0x30 (48 of 255, about 19%) black, which dims the widget while
    	// tapped; 0 is fully transparent.
    	int backgroundColor = (appear) ? 0x30000000 : 0;
    	views.setInt(R.id.appwidget_background_layout, "setBackgroundColor", backgroundColor);
    	ContactUtils.applyRemoteViewStyle(context, views, 
    		R.id.appwidget_background, R.id.appwidget_background_layout, prefs.backgroundButton, -1);
   	
    	if (prefs.showDisplayName) {
    	    views.setViewVisibility(R.id.appwidget_displayname_layout, View.VISIBLE);
    	    
    	    int[] size = ContactUtils.measureText(context, prefs.displayName, 
    	    	prefs.textStyle, maxWidth, maxHeight);
    	    
            int viewId = ContactUtils.selectRemoteTextView(prefs.textStyle, views);
            ContactUtils.applyRemoteTextStyle(views, viewId, R.id.appwidget_displayname_layout, 
            	prefs.displayName, prefs.textStyle);
    	    
	} else {
    	    views.setViewVisibility(R.id.appwidget_displayname_layout, View.GONE);
	}
  	    
        Bitmap bitmap = ContactUtils.loadContactPhoto(appWidgetId, 
        			context, prefs.contactId, prefs.photoType, 
        			prefs.contactPicture, false, prefs.contactImageUri);
      	
        // Makes a greyscale copy by drawing the photo through a zero-saturation colour matrix into
        // a new ARGB_8888 bitmap of the same size.
        if (appear) {
    	    int height = bitmap.getHeight();
    	    int width = bitmap.getWidth();
    	    Bitmap grayScale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    	    Canvas canvas = new Canvas(grayScale);
    	    Paint paint = new Paint();
    	    ColorMatrix colorMatrix = new ColorMatrix();
    	    colorMatrix.setSaturation(0);
    	    ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
    	    paint.setColorFilter(colorFilter);
    	    canvas.drawBitmap(bitmap, 0, 0, paint);
    	    bitmap = grayScale;
    	}
        
   	views.setImageViewBitmap(R.id.appwidget_image, bitmap);
   	ContactUtils.applyRemoteViewStyle(context, views, 
   		R.id.appwidget_image, R.id.appwidget_background, prefs.contactPictureButton, -1);
   	
   	// Only the first flash frame gets extra padding: one twentieth of the smaller side, or 4 dp
   	// when sizes are unknown. For example, 200 by 120 gives 120 / 20 = 6, added to each side's
   	// style padding.
   	if (appear && !fullAppear) {
           	int minSize = Math.min(maxWidth, maxHeight);
           	int padding = 0;
           	if (minSize == 0) {
               		padding = (int)(4.0f * myApplication.density);
           	} else {
               		padding = minSize / 20;
           	}
    		WidgetStyle widgetStyle = prefs.contactPictureButton;
    		float density = myApplication.density;			
   		// Uses this style's paddings when change_paddings is set, otherwise those of its copy.
   		WidgetStyle paddingStyle = widgetStyle.change_paddings ? widgetStyle : widgetStyle.copy;
       		// Adding 0.5 before the int cast rounds each non-negative density-scaled padding to
       		// the nearest pixel.
       		views.setViewPadding(R.id.appwidget_image, (int)(density * paddingStyle.padding_left + 0.5) + padding, (int)(density * paddingStyle.padding_top + 0.5) + padding, (int)(density * paddingStyle.padding_right + 0.5) + padding, (int)(density * paddingStyle.padding_bottom + 0.5) + padding);
       	}
        	   	
	final Intent intent = new Intent(context, WidgetContact.class);
	intent.setAction("ActionReceiverWidgetContactLauncher");
	intent.putExtra("phoneNumber", prefs.phoneNumber);
    	intent.putExtra("contactID", prefs.contactId);
	intent.putExtra("appWidgetId", appWidgetId);
	// Setting the intent's own URI as its data makes intents for different widgets unequal, so the
	// PendingIntents, which all use request code 0, are not merged across widgets.
	intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
	PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
	views.setOnClickPendingIntent(R.id.appwidget_image, pendingIntent);
	
	// Opens an SMS composer addressed to the number after stripPrefixCode.
	final Intent intent2 = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", PhoneNumberUtils2.stripPrefixCode(prefs.phoneNumber), null));
	PendingIntent pendingIntent2 = PendingIntent.getActivity(context, 0, intent2, PendingIntent.FLAG_IMMUTABLE);
	
	final Intent intent3 = new Intent(context, WidgetContactConfigureActivity.class);
	intent3.putExtra("appWidgetId", appWidgetId);
	// Same data trick as the tap intent, so each widget's configure PendingIntent carries its own
	// id.
	intent3.setData(Uri.parse(intent3.toUri(Intent.URI_INTENT_SCHEME)));
	PendingIntent pendingIntent3 = PendingIntent.getActivity(context, 0, intent3, PendingIntent.FLAG_IMMUTABLE);

	if (prefs.showSendSmsButton) {
    	    views.setViewVisibility(R.id.appwidget_button_sms_layout, View.VISIBLE);
    	    ContactUtils.applyRemoteViewStyle(context, views, 
    	    	R.id.appwidget_button_sms, R.id.appwidget_button_sms_layout, prefs.sendSmsButton, R.drawable.round_textsms_36);
	    views.setOnClickPendingIntent(R.id.appwidget_button_sms, pendingIntent2);
	} else {
    	    views.setViewVisibility(R.id.appwidget_button_sms_layout, View.GONE);
	}
	
	if (prefs.showConfigButton) {
    	    views.setViewVisibility(R.id.appwidget_button_config_layout, View.VISIBLE);
    	    ContactUtils.applyRemoteViewStyle(context, views, 
    	    	R.id.appwidget_button_config, R.id.appwidget_button_config_layout, 
    	    	prefs.configButton, R.drawable.ic_settings_white_48dp);
	    views.setOnClickPendingIntent(R.id.appwidget_button_config, pendingIntent3);
	} else {
    	    views.setViewVisibility(R.id.appwidget_button_config_layout, View.GONE);
	}

        // Pushes the complete view set, replacing the widget's previous views.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Redraws in the normal state with the contact re-lookup enabled, then clears the shared tap
     * counter so the next tap starts a fresh sequence.
     */
    public static void resetAndUpdate(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
    	updateWidget(context, appWidgetManager, appWidgetId, false, false, true);
    	NullSafeEditor editor = NullSafePreferences.open(context, "widget", 0).edit();
    	SharedPreferences.Editor rawEditor = editor.editor;
    	if (rawEditor != null) {
    	    rawEditor.putInt("clicks", 0);
    	}
 	editor.commit();
   }
    
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    	// Each widget id is redrawn and has the counter cleared independently.
    	for (int appWidgetId : appWidgetIds) {
    	    resetAndUpdate(context, appWidgetManager, appWidgetId);
    	}
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
           int appWidgetId, Bundle newOptions) {
    	int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int maxWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        
        int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

     	// updateWidget reads the sizes again from getAppWidgetOptions, so the redraw picks up the
     	// new bounds.
     	resetAndUpdate(context, appWidgetManager, appWidgetId);
    }
}
