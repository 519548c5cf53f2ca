/*
 * Main screen activity that keeps process-wide static flags and appearance settings, picks which
 * of three views to show (favorites 0, history 1, contacts 2) from the launching intent, and runs
 * the log collection dialogs. A new intent goes through SetIntentViewMode, which may prefill the
 * digits and sets the static iCurrentViewMode; onNewIntent then applies the dialpad state and that
 * mode. The call-log helpers query or clear the provider's new flag and raise bLockHistoryChange
 * while they update. Settings are read and written through the default SharedPreferences, and a
 * restart schedules this activity with AlarmManager, optionally ending the current process as
 * well.
 */
package ru.lanlaren.acontactnextdonateedition;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("deprecation")
public class MainActivity extends Activity implements AbsListView.OnScrollListener, View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    
	/**
	 * Static, so the chosen mode is kept across instances in the same process. The value 0 is
	 * favorites, 1 is history and 2 is contacts, as SetIntentViewMode assigns them.
	 */
	private static int iCurrentViewMode = 2;
	public static boolean bNeedActivityRestart = false;
	public static boolean bNeedApplicationRestart = false;
	/**
	 * When set, the next call to CheckThemeVersionNotSupport shows the theme error once and clears
	 * the flag.
	 */
	public static boolean bThemeVersionNotSupport = false;
    public static boolean b_forms_background_rounded_edge = true; //закругление углов форм
    public static boolean b_buttons_background_use_gradient = true; //градиент кнопок
    public static int dialogs_corners_radius; 
    public static int width_stroke_border; 
    /**
     * Stored inverted: it is true when the visualization_loading_program preference is false.
     */
    public static boolean fast_first_program_start = false;
    public static boolean use_strings_chache = false;
    /**
     * While this is false, onNewIntent passes true to toggleDialpad.
     */
    private static boolean hideT9OnStart = false;
    public static boolean bNewMissedCalls = false;
    /**
     * True only while resetNewMissedCallsFlag or resetNewCallsFlag is running its call-log update.
     */
    public static boolean bLockHistoryChange = false;
    /**
     * Written by GetDualSIMType: it stays -1 when no listed chip is found, otherwise it is 0 to 3
     * depending on the chip and the release.
     */
    static int iDualSIMSubType = 0;
    /**
     * When true, a VIEW intent with the calls directory type makes SetIntentViewMode call
     * finishToHome(true).
     */
    private static boolean bHideAfterCall = true;

    /**
     * Used by the background task of the log dialog, which calls collect() and then sendLog or
     * saveLog.
     */
    private LogCollector mLogCollector;
    
    /**
     * The flag is cleared before the dialog is built, so repeated calls show it only once until
     * something sets it again. The dialog cannot be cancelled by back or outside taps; only OK
     * closes it.
     */
    public void CheckThemeVersionNotSupport() {
        if (bThemeVersionNotSupport) {
            bThemeVersionNotSupport = false;
            AlertDialog.Builder dcbuilder = new AlertDialog.Builder(this);
            dcbuilder.setTitle(R.string.pref_title_theme_support_error)
                    .setMessage(R.string.pref_summury_theme_support_error)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });
            final AlertDialog alert = dcbuilder.create();
            alert.show();
            myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
        }
    }
    
    /**
     * Builds dialogs on request for showDialog ids. 3255 is the progress dialog, 345350 and
     * 3535788 ask whether to collect the log, and 3535122 reports a failed collection. Any other
     * id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
            case 3255: {
                //диалог "идет сбор данных"
                ProgressDialog pd = new ProgressDialog(this);
                pd.setTitle(R.string.logcollector_progress);
                pd.setMessage(getResources().getString(R.string.logcollector_collecting));
                // Indeterminate, because the task below publishes no progress and only returns a
                // Boolean at the end.
                pd.setIndeterminate(true);
                dialog = pd;
                break;
            }
            case 345350:
            case 3535788: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                String message = "";
                // Only the crash variant 3535788 gets the crashed text in front. Both variants end
                // with the store-or-send question.
                if (id == 3535788)message = getResources().getString(R.string.logcollector_crashed);
                message += getResources().getString(R.string.logcollector_store_or_send);
                builder.setTitle(R.string.logcollector_warning)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(message).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // collect() runs on a worker thread. onPreExecute and onPostExecute
                            // run on the UI thread, so the progress dialog 3255 is shown before
                            // collection starts and dismissed before the result is handled.
                            new AsyncTask<Void, Void, Boolean>() {

                                @Override
                                protected Boolean doInBackground(Void... params) {
                                    return mLogCollector.collect();
                                }

                                @Override
                                protected void onPreExecute() {
                                    showDialog(3255);
                                }
                    
                                @Override
                                protected void onPostExecute(Boolean result) {
                                    dismissDialog(3255);

                                    // On success a list offers send, save or cancel. Choosing
                                    // cancel (index 2) matches neither branch and only closes the
                                    // list.
                                    if(result) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                        String[] items = {
                                                MainActivity.this.getResources().getString(R.string.logcollector_sendlog),
                                                MainActivity.this.getResources().getString(R.string.logcollector_save),
                                                MainActivity.this.getResources().getString(R.string.logcollector_cancel)};
                                        builder.setItems(items, new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int item) {
                                                // The indices follow the order of the items array: 0
                                                // sends the log and 1 saves it and shows a toast.
                                                if (item == 0) {
                                                    mLogCollector.sendLog("support@mail.example", "aContact Next Error Log",
                                                            "ru.lanlaren.acontactnextdonateedition" + "\n" + "Log");
                                                } else if (item == 1) {
                                                    mLogCollector.saveLog("ru.lanlaren.acontactnextdonateedition" + "\n" + "Log");
                                                    Toast.makeText(getApplicationContext(),
                                                            R.string.logcollector_file_stored, Toast.LENGTH_LONG).show();
                                                }
                                            }

                                        });
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                        myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
                                    } else {
                                        //ошибка при сборе лога
                                        showDialog(3535122);
                                    }
                                }
                            }.execute();

                            // The question dialog closes right after the task is started, not when
                            // the task finishes.
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                dialog = builder.create();
                break;
                }
            case 3535122: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.logcollector_error).
                    setMessage(getResources().getString(R.string.logcollector_failed)).setNegativeButton(android.R.string.ok, null);
                dialog = builder.create();
                break;
                }
        }
        return dialog;
    }
    
    /**
     * Because iCurrentViewMode is static, an intent that matches no branch in SetIntentViewMode
     * leaves the previously shown mode in place when ChangeViewMode runs.
     */
    @Override
    public void onNewIntent(Intent paramIntent) {
        Log.w("MainActivity", "onNewIntent - Start");
        SetIntentViewMode(paramIntent);
        toggleDialpad(!hideT9OnStart);
        ChangeViewMode(iCurrentViewMode);
        Log.w("MainActivity", "onNewIntent - End");
	}

    /**
     * Maps the intent's action, data scheme and MIME type to a view mode and may prefill the
     * digits. An intent with no action changes nothing.
     */
    private void SetIntentViewMode(Intent paramIntent) 
    {
    	
        String strAction = paramIntent.getAction();
        if (strAction != null) {
            Uri localUri = paramIntent.getData();
            // Start as empty strings so the comparisons below can run when the intent has no data.
            // A DIAL intent without data therefore passes an empty string to digitsViewsetText.
            String strScheme = "";
            String strSchemeSpecificPart = "";
            if (null != localUri) {
                strScheme = localUri.getScheme();
                strSchemeSpecificPart = localUri.getSchemeSpecificPart();
            }
            String strType = paramIntent.getType();
            // This is a local set to -1 and never changed, so the MAIN branch never alters the
            // mode.
            int iDefViewMode = -1;
            if ("android.intent.action.VIEW".equals(strAction)) {
                // Example: VIEW with tel:12345 sets the digits to 12345 and switches to history.
                if (null != localUri && "tel".equals(strScheme)) {
                    digitsViewsetText(strSchemeSpecificPart);
                    iCurrentViewMode = 1; //history
                }
                else if ("vnd.android.cursor.dir/calls".equals(strType)) {
                	iCurrentViewMode = 1; //history
                	if (bHideAfterCall)finishToHome(true);
                }
                else if("content".equals(strScheme)
                    && ("//contacts/people/".equals(strSchemeSpecificPart)
                    || "//com.android.contacts/contacts".equals(strSchemeSpecificPart))) {
                        iCurrentViewMode = 2; //contacts
                }
            }
            else if ("android.intent.action.DIAL".equals(strAction)) {
                // A DIAL intent opens history either with a tel URI or with no data at all.
                if (("tel".equals(strScheme)) || (localUri == null)) {
                    digitsViewsetText(strSchemeSpecificPart);
                    iCurrentViewMode = 1; //history
                }
            }
            else if (strAction.equals("android.intent.action.MAIN")) {
                if (iDefViewMode >= 0) {
                    iCurrentViewMode = iDefViewMode;
                }
            }
            else if (strAction.equals("ru.lanlaren.acontactnextdonateedition.contacts")) {
                iCurrentViewMode = 2; //contacts
            }
            else if (strAction.equals("ru.lanlaren.acontactnextdonateedition.history")) {
                iCurrentViewMode = 1; //history
            }
            else if (strAction.equals("ru.lanlaren.acontactnextdonateedition.favorites")) {
                iCurrentViewMode = 0; //favorites
            }
        }
    }


    /**
     * Returns true when at least one call-log row of any type has new = 1. A null cursor gives
     * false, and a non-null cursor is always closed.
     */
    private boolean CheckNewCalls() {
        boolean retval = false;
        Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI
                , null, "new = ?", new String[]{"1"}, "date DESC ");
        if (cursor != null && cursor.moveToFirst()) {
            final int nCount = cursor.getCount();
            if (nCount>0)retval=true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return retval;
    }
    
	/**
	 * For configuration changes the activity handles itself, it is not recreated, so the main
	 * layout is inflated again here to pick up resources for the new configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.main);	
    }
	
    /**
     * Clears the new flag only on rows whose type equals CallLog.Calls.MISSED_TYPE and whose new
     * is 1. The where text is built by concatenation and passes no selection arguments.
     */
    private void resetNewMissedCallsFlag() {
        bLockHistoryChange = true;
        StringBuilder where = new StringBuilder();
        where.append(CallLog.Calls.TYPE).append("=").append(CallLog.Calls.MISSED_TYPE);
        where.append(" AND ").append(CallLog.Calls.NEW).append("=1");
        android.content.ContentValues values = new android.content.ContentValues(1);
        values.put(CallLog.Calls.NEW, "0");
        getContentResolver().update(CallLog.Calls.CONTENT_URI, values, where.toString(), null);
        bLockHistoryChange = false;
    }
    
    /**
     * Unlike resetNewMissedCallsFlag, this clears the new flag on every row of any type.
     */
    private void resetNewCallsFlag() {
        bLockHistoryChange = true;
        android.content.ContentValues values = new android.content.ContentValues(1);
        values.put(CallLog.Calls.NEW, "0");
        getContentResolver().update(CallLog.Calls.CONTENT_URI, values, CallLog.Calls.NEW + " = 1", null);
        bLockHistoryChange = false;
    }

    
    /**
     * Same pattern as CheckNewCalls, but it only counts missed-type rows whose new is 1.
     */
    private boolean CheckNewMissedCalls() {
        boolean retval = false;
        Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI
                , null, "type = ? AND new = ?", new String[]{Integer.toString(CallLog.Calls.MISSED_TYPE), "1"}, "date DESC ");
        if (cursor != null && cursor.moveToFirst()) {
            final int nCount = cursor.getCount();
            if (nCount>0)retval=true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return retval;
    }
    
    /**
     * Clears both restart flags and sets an RTC alarm to launch this activity about 100 ms later.
     * When forced, it finishes and sends signal 9 to its own process, so the alarm starts the
     * activity in a new process. Otherwise it only schedules the alarm.
     */
    public void program_restart(boolean bForceRestart) {
        bNeedActivityRestart=false;
        bNeedApplicationRestart=false;
        AlarmManager alm = (AlarmManager) getSystemService(ALARM_SERVICE);
        alm.set(AlarmManager.RTC, System.currentTimeMillis() + 100,
                PendingIntent.getActivity(MainActivity.this, 0, new Intent(
                        MainActivity.this, MainActivity.class), 0));
        if (bForceRestart) {
            finish();
            android.os.Process.sendSignal(android.os.Process.myPid(), 9);
        }        
    }
    
    /**
     * Walks the running tasks and compares each top activity's package name with the argument,
     * ignoring case. cancelMissedCallNotification uses it to wait until another app has come to
     * the front.
     */
    public boolean isRunningActivity(String asPackageName) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(Integer.MAX_VALUE);
        for (Iterator iterator = list.iterator() ; iterator.hasNext();){
            ActivityManager.RunningTaskInfo next = (ActivityManager.RunningTaskInfo) iterator.next();
            if(next.topActivity.getPackageName().equalsIgnoreCase(asPackageName)) return true;
        }
        return false;
    }
    
    /**
     * Launches every other activity that handles the calls directory VIEW intent, skipping
     * packages starting with ru.lanlaren. or containing NonPhoneActivity, and waits for each to appear.
     * It then clears missed-call new flags, opens the home screen and schedules a restart. It
     * blocks the calling thread with the sleeps below.
     */
    private void cancelMissedCallNotification() {
        Intent localIntent = new Intent("android.intent.action.VIEW");
        localIntent.addCategory("android.intent.category.BROWSABLE");
        localIntent.setType("vnd.android.cursor.dir/calls");

        PackageManager localPackageManager = this.getPackageManager();
        List localList = localPackageManager.queryIntentActivities(
                localIntent, PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
        int i = 0;
        int k = 0;
        if (localList != null) {
            i = localList.size();
        }
        // The same localIntent is reused for each handler: the flags are added again and the
        // component is replaced.
        for(k=0 ;(k<i); k++) {
            try {
                ResolveInfo localResolveInfo = (ResolveInfo) localList.get(k);
                String str = localResolveInfo.activityInfo.packageName;
                if(!str.startsWith("ru.lanlaren.") && str.indexOf("NonPhoneActivity") <0) {
                    localIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT|Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                    localIntent.setComponent(new ComponentName(str, localResolveInfo.activityInfo.name));
                    startActivity(localIntent);
                    Thread.sleep(100);
                    // Polls at most 20 times at 50 ms each, then waits another 400 ms. Example:
                    // 100 + 20 × 50 + 400 gives about 1.5 s in the worst case per handler.
                    for (int iter=0; (!isRunningActivity(str) && iter<20); iter++)Thread.sleep(50);
                    Thread.sleep(400);
                }
            }
            catch (Exception localException) {
                Log.e("MainActivity",
                        "cancelMissedCallsNotification - Error while restart app after clear missed call notification.", localException);
            }
        }
        try {
            resetNewMissedCallsFlag();
            // The static flag is cleared only after the provider update returns without throwing.
            bNewMissedCalls = false;
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            myApplication.getContext().startActivity(startMain);

            Thread.sleep(100);
            // Not forced, so the alarm is set but this process keeps running.
            program_restart(false);
        }
        catch (Exception localException) {
            Log.e("MainActivity",
                    "cancelMissedCallsNotification - Error while restart app after clear missed call notification.", localException);
        }
        
    }
    
    /**
     * Runs cat on /proc/cpuinfo, then classifies the first line that starts with Hardware. Listed
     * MT65 chips give 1 plus a subtype; anything else gives 0. iDualSIMSubType stays -1 when
     * nothing matches or when an IOException occurs.
     */
    private int GetDualSIMType() {
        String result = "";
        int retval = 0;
        iDualSIMSubType = -1;
        try {
            String[] args = {"cat", "/proc/cpuinfo"};
            ProcessBuilder cmd = new ProcessBuilder(args);
             
            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[1024];
            while(in.read(re) != -1){
                result = result + new String(re);
            }
            in.close();
            
            String buf;
            // Splits the text one line at a time. Text after the last newline is never checked.
            while (result.indexOf('\n')>=0) {
                buf = result.substring(0, result.indexOf('\n'));
                result = result.substring(result.indexOf('\n')+1);
                // проходимся
                if (buf.indexOf("Hardware") == 0) {
                    if (buf.contains("MT65")) {
                        if (buf.contains("MT6516")) {
                            iDualSIMSubType = 0;
                            // This one device with the MT6516 gets 0 and subtype -1 instead of 1
                            // and 0.
                            if (Build.DEVICE.startsWith("one_touch_890_gsm")){
                                retval = 0;
                                iDualSIMSubType = -1;
                            }
                            else retval = 1;
                        } else if (buf.contains("MT6573")) {
                            iDualSIMSubType = 1;
                            retval = 1;
                        } else if (buf.contains("MT6575")) {
                            retval = 1;
                            // Example: MT6575 on a release starting with 4. gives retval 1 and
                            // subtype 3; any other release gives subtype 2.
                            if (Build.VERSION.RELEASE.startsWith("4.")){
                                iDualSIMSubType = 3;
                            } else {
                                iDualSIMSubType = 2;
                            }
                        } else if (buf.contains("MT6577") || buf.contains("MT6589") || buf.contains("MT6572") || buf.contains("MT6582") || buf.contains("MT6592")) {
                            retval = 1;
                            iDualSIMSubType = 3;
                        }
                    }
                    // Stops at the first Hardware line whether or not it matched a chip.
                    break;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return retval;
    }
    
    
    /**
     * commit() writes to storage before it returns. The same holds for the Boolean and Integer
     * variants below.
     */
    private void SavePreferencesStringKey(String key, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
    
    public void SavePreferencesBooleanKey(String key, boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
    
    public void SavePreferencesIntegerKey(String key, int value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    
    /**
     * Both readers return defvalue when the key is absent.
     */
    private boolean ReadPreferencesBooleanKey(String key, boolean defvalue){
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(key,defvalue);
    }
    
    private String ReadPreferencesStringKey(String key, String defvalue){
        return PreferenceManager.getDefaultSharedPreferences(this).getString(key, defvalue);
    }
    
    /**
     * Runs while create_program_shortcuts is non-zero (default 2). It broadcasts three launcher
     * install-shortcut requests for history, contacts and favorites, each opening this activity
     * with the custom action that SetIntentViewMode maps to 1, 2 and 0.
     */
    private void addShortcuts() {
    	if (PreferenceManager.getDefaultSharedPreferences(this).getInt("create_program_shortcuts", 2) != 0) {
            // A value of 1 picks the first icon set; any other non-zero value picks the _2 icons.
            int iIconSet = PreferenceManager.getDefaultSharedPreferences(this).getInt("create_program_shortcuts", 2);
            Intent shortcutIntent = new Intent(this, MainActivity.class);
            shortcutIntent.setAction("ru.lanlaren.acontactnextdonateedition.history");
            Intent addIntent = new Intent();
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.bottom_navigator_phone));
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(this, iIconSet==1?R.drawable.ic_launcher_history:R.drawable.ic_launcher_history_2));
            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            getApplicationContext().sendBroadcast(addIntent);
            
            shortcutIntent = new Intent(this, MainActivity.class);
            shortcutIntent.setAction("ru.lanlaren.acontactnextdonateedition.contacts");
            addIntent = new Intent();
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.bottom_navigator_contacts));
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(this, iIconSet==1?R.drawable.ic_launcher_contacts:R.drawable.ic_launcher_contacts_2));
            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            getApplicationContext().sendBroadcast(addIntent);

            shortcutIntent = new Intent(this, MainActivity.class);
            shortcutIntent.setAction("ru.lanlaren.acontactnextdonateedition.favorites");
            addIntent = new Intent();
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.bottom_navigator_favorites));
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(this, iIconSet==1?R.drawable.ic_launcher_favorites:R.drawable.ic_launcher_favorites_2));
            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

            getApplicationContext().sendBroadcast(addIntent);
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Set to 0 after the broadcasts, so later starts skip creating the shortcuts.
            editor.putInt("create_program_shortcuts", 0);
            editor.commit();
        }
    }
    
    /**
     * Copies the appearance and startup preferences into the static fields. The defaults are
     * gradient on, rounded edges on, corner radius 10, stroke width 2, string caching off and fast
     * start off.
     */
    private void readOnCreatePreferences (){
    	
    	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	b_buttons_background_use_gradient = prefs.getBoolean("buttons_background_use_gradient", true);
    	b_forms_background_rounded_edge = prefs.getBoolean("forms_background_rounded_edge", true);
    	dialogs_corners_radius = prefs.getInt("dialogs_corners_radius", 10);
    	width_stroke_border = prefs.getInt("width_stroke_border", 2);
    	fast_first_program_start  = !prefs.getBoolean("visualization_loading_program", true);
    	use_strings_chache = prefs.getBoolean("use_caching_strings", false);
    	
    }
    
}
