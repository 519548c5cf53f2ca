/*
 * Hosts the main contact list screen and reacts to list scrolls, clicks and long clicks. Two
 * content observers and a phone state listener share the static MyPhoneStateListenerEvent flag:
 * ringing or off-hook sets it, a call log change clears it, and a raw contacts change refreshes
 * the adapter's image cache only while it is clear. Background tasks check for a recorded force
 * close, apply dual SIM settings for devices matched by their build strings, and show a changelog
 * dialog that steps between version sections. A row view holder and a reflective helper that ends
 * a list fling round it out.
 */
package ru.lanlaren.acontactnextdonateedition;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MainActivity extends Activity
        implements AbsListView.OnScrollListener, View.OnClickListener, View.OnLongClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Read by MyPhoneStateListener, which vibrates for 50 on off-hook and again on the idle report
     * that follows a flagged call.
     */
    private static boolean bVibrateWhenCall;
    /**
     * Starts at 1; a device match in TaskSetModelSpecificSettingsDualSIMMode overwrites it and
     * saves it as text under "unknown_dualsim_test_modes".
     */
    public static int iManuaDualSIMMode = 1;
    /**
     * Checked on both ringing and off-hook reports.
     */
    public static boolean bFinishWhenCall = false; //close activity on incoming/outgoing call



    /**
     * Set to 1 whenever the device-specific lookup finds a match.
     */
    static int iDualSIMType = 0;


    /**
     * Compared with the installed versionName in WhatsNewTask and replaced by it when the dialog
     * is built; saved under "VERSION_NAME" once the new version's changes have been shown.
     */
    private String VERSION_NAME;
    /**
     * Its imageLoader is asked to recheck the image cache when raw contacts change.
     */
    private ContactListAdapter myAdapter;


    /**
     * Queried off the UI thread by CheckForceCloseTask.
     */
    private LogCollector mLogCollector;




    /**
     * A call log change clears the call flag, so later raw contact changes refresh the image cache
     * again.
     */
    private class MyCalllogContentObserver extends ContentObserver {

        public MyCalllogContentObserver() {
            // With no Handler, onChange is not posted to a looper and runs on whichever thread
            // delivers the change, not necessarily the UI thread.
            super(null);
        }

        /**
         * Returning true means changes made by this app's own writes also reach onChange.
         */
        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.w("MainActivity", "MyContentObserverCalllog - Event");
            MyPhoneStateListenerEvent = false;
        }
    }



    /**
     * Refreshes photo caching when raw contacts change, unless a call has been flagged since the
     * last call log change.
     */
    private class MyRawContactsContentObserver extends ContentObserver {

        public MyRawContactsContentObserver() {
            super(null);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.w("MainActivity", "MyRawContactsContentObserver - Event");
            // While a call is flagged and no call log change has cleared it since, contact changes
            // do not trigger the image cache check.
            if (!MyPhoneStateListenerEvent) {
                myAdapter.imageLoader.ForceCheckAndUpdateImagesCache();
            }
        }

    }

    /**
     * Static, so it is shared by every observer and listener instance: set true on ringing or
     * off-hook, false on a call log change, and read on raw contact changes.
     */
    private static boolean MyPhoneStateListenerEvent = false;

    private class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE://0
                    // An idle report with no call seen since the flag was last cleared does not
                    // vibrate; for ringing, off-hook, idle the device vibrates at off-hook and
                    // again at idle.
                    if (MyPhoneStateListenerEvent) {
                        if (bVibrateWhenCall) vibrate(50);
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK://2
                    MyPhoneStateListenerEvent = true;
                    if (bVibrateWhenCall) vibrate(50);
                    if (bFinishWhenCall) activityFinish();
                    break;
                // Ringing only flags the call and may close the screen; it never vibrates.
                case TelephonyManager.CALL_STATE_RINGING://1
                    MyPhoneStateListenerEvent = true;
                    if (bFinishWhenCall) activityFinish();
                    break;
            }
        }
    }


    /**
     * Runs the force close check in the background; onPostExecute runs on the UI thread and asks
     * the activity's managed dialog mechanism for the dialog with this id.
     */
    class CheckForceCloseTask extends AsyncTask<Void, Void, Boolean> {

        protected Boolean doInBackground(Void... params) {
            return mLogCollector.hasForceCloseHappened();
        }

        protected void onPostExecute(Boolean result) {

            if (result) {
                showDialog(3535788);
            }
        }
    }

    /**
     * Wraps removeBigHintWindow as a Runnable so it can be handed to code that takes Runnables.
     */
    private final class BigHintRemoveWindow
            implements Runnable {

        public void run() {
            removeBigHintWindow();
        }

    }


    /**
     * Matches the device against a fixed table of brand, model and product strings; a hit sets the
     * dual SIM mode, sets the type to 1, saves the mode and returns true, and a miss changes
     * nothing.
     */
    class TaskSetModelSpecificSettingsDualSIMMode extends AsyncTask<Void, Void, Boolean> {

        protected Boolean doInBackground(Void... params) {
            boolean retval = false;
            // The build values are trimmed and lowercased, and each literal is lowercased too, so
            // a model reported as "X-100 " matches the literal "X-100".
            String BuildBRAND = Build.BRAND.trim().toLowerCase();
            String BuildMODEL = Build.MODEL.trim().toLowerCase();
            String BuildPRODUCT = Build.PRODUCT.trim().toLowerCase();
            // The brand selects a branch first; inside it both model and product must match,
            // otherwise retval stays false.
            if (BuildBRAND.equals("lge")) {
                if (BuildMODEL.equals("LG-D325".toLowerCase()) && BuildPRODUCT.equals("w5ds_global_com".toLowerCase())) {
                    iManuaDualSIMMode = 5;
                    iDualSIMType = 1;
                    SavePreferencesStringKey("unknown_dualsim_test_modes", String.valueOf(iManuaDualSIMMode));
                    retval = true;
                }
                else if (BuildMODEL.equals("LG-D410".toLowerCase()) && BuildPRODUCT.equals("w7ds_global_com".toLowerCase())) {
                    iManuaDualSIMMode = 5;
                    iDualSIMType = 1;
                    SavePreferencesStringKey("unknown_dualsim_test_modes", String.valueOf(iManuaDualSIMMode));
                    retval = true;
                }
            } else if (BuildBRAND.equals("samsung")) {
                if (BuildMODEL.equals("GT-I9192".toLowerCase()) && BuildPRODUCT.equals("serranodsxx".toLowerCase())) {
                    iManuaDualSIMMode = 3;
                    iDualSIMType = 1;
                    SavePreferencesStringKey("unknown_dualsim_test_modes", String.valueOf(iManuaDualSIMMode));
                    retval = true;
                }
                else if (BuildMODEL.equals("GT-S7272".toLowerCase()) && BuildPRODUCT.equals("logandsxx".toLowerCase())) {
                    iManuaDualSIMMode = 3;
                    iDualSIMType = 1;
                    SavePreferencesStringKey("unknown_dualsim_test_modes", String.valueOf(iManuaDualSIMMode));
                    retval = true;
                }
                else if (BuildMODEL.equals("SM-G900FD".toLowerCase()) && BuildPRODUCT.equals("klteduosxx".toLowerCase())) {
                    iManuaDualSIMMode = 3;
                    iDualSIMType = 1;
                    SavePreferencesStringKey("unknown_dualsim_test_modes", String.valueOf(iManuaDualSIMMode));
                    retval = true;
                }
            } else if (BuildBRAND.equals("boost")) {
                if (BuildMODEL.equals("Boost".toLowerCase()) && BuildPRODUCT.equals("msm8625_d9".toLowerCase())) {
                    iManuaDualSIMMode = 3;
                    iDualSIMType = 1;
                    SavePreferencesStringKey("unknown_dualsim_test_modes", String.valueOf(iManuaDualSIMMode));
                    retval = true;
                }
            } else if (BuildBRAND.equals("sony")) {
                if (BuildMODEL.equals("C1605".toLowerCase()) && BuildPRODUCT.equals("C1605_1269-0354".toLowerCase())) {
                    iManuaDualSIMMode = 4;
                    iDualSIMType = 1;
                    SavePreferencesStringKey("unknown_dualsim_test_modes", String.valueOf(iManuaDualSIMMode));
                    retval = true;
                }
            } else if (BuildBRAND.equals("nubia")) {
                    if (BuildMODEL.equals("NX507J".toLowerCase()) && BuildPRODUCT.equals("NX507J".toLowerCase())) {
                        iManuaDualSIMMode = 4;
                        iDualSIMType = 1;
                        SavePreferencesStringKey("unknown_dualsim_test_modes", String.valueOf(iManuaDualSIMMode));
                        retval = true;
                       }
            } else if (BuildBRAND.equals("asus")) {
                if (BuildMODEL.equals("ASUS_T00J".toLowerCase()) && BuildPRODUCT.equals("WW_a501cg".toLowerCase())) {
                    iManuaDualSIMMode = 6;
                    iDualSIMType = 1;
                    SavePreferencesStringKey("unknown_dualsim_test_modes", String.valueOf(iManuaDualSIMMode));
                    retval = true;
                }
                else if (BuildMODEL.equals("PadFone T00C".toLowerCase()) && BuildPRODUCT.equals("WW_PadFone".toLowerCase())) {
                    iManuaDualSIMMode = 6;
                    iDualSIMType = 1;
                    SavePreferencesStringKey("unknown_dualsim_test_modes", String.valueOf(iManuaDualSIMMode));
                    retval = true;
                }
            } else if (BuildBRAND.equals("htc")) {
                if (BuildMODEL.equals("HTC Desire 600 dual sim".toLowerCase()) && BuildPRODUCT.equals("htc_europe".toLowerCase())) {
                    iManuaDualSIMMode = 4;
                    iDualSIMType = 1;
                    SavePreferencesStringKey("unknown_dualsim_test_modes", String.valueOf(iManuaDualSIMMode));
                    retval = true;
                }
            }


            return retval;
        }


        /**
         * On a match the boolean preference "set_model_specific_settings_for_DualSIM_mode" is set
         * to false before the notice is shown; onPostExecute already runs on the UI thread, so
         * runOnUiThread runs the block at once.
         */
        protected void onPostExecute(Boolean result) {
            if (result) {
                SavePreferencesBooleanKey("set_model_specific_settings_for_DualSIM_mode", false);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        AlertDialog.Builder dcbuilder = new AlertDialog.Builder(MainActivity.this);
                        dcbuilder.setTitle(getString(R.string.device_specific_settings_for_dualsim_mode_title))
                                .setMessage(getString(R.string.device_specific_settings_for_dualsim_mode_summary))
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                        AlertDialog alert = dcbuilder.create();
                        alert.show();
                        // Applied after show(), when the dialog's window content has been built.
                        myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
                    }

                });

            }
        }
    }


    // An empty parameter checks whether the installed version changed ("1" then shows its changes),
    // otherwise the parameter names the version whose changes are shown.
    class WhatsNewTask extends AsyncTask<String, Void, String> {

        /**
         * params[0] must not be null; an empty string means compare versions, anything else is
         * passed through as the header to show.
         */
        protected String doInBackground(String... params) {
            String s;
            if (params[0].length() == 0) {
                String ver = "";
                try {
                    ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    ver = "";
                }
                // Saved "2.1" with installed "2.2" gives "1", equal names give "" and no dialog; a
                // failed lookup leaves ver empty, so any non-empty saved name also gives "1".
                s = (!VERSION_NAME.equalsIgnoreCase(ver)) ? "1" : "";
            }
            else s = params[0];
            return s;
        }

        protected void onPostExecute(String result) {
            // An empty result shows nothing.
            if (result.length() > 0) {
                final String iResult = result;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                           String ver = "";
                           try {
                               ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                           } catch (PackageManager.NameNotFoundException e) {
                               ver = "";
                           }
                           // Refreshed here so the title and the saved preference use the
                           // installed version name.
                           VERSION_NAME = ver;

                        AlertDialog.Builder dcbuilder = new AlertDialog.Builder(MainActivity.this);
                        // Lines of the raw text resource; lines starting with "v2." are section
                        // headers, and lines before the first header form the top section.
                        String[] str = readRawTextFile(MainActivity.this, "whatsnew_text");
                        String changelog = "";
                        if ((iResult.equals("1")))
                            changelog = "v" + VERSION_NAME + "\n\n";
                        // bAdd means collecting lines, sStart is first the header sought and later
                        // the next header for ">>", sPrev is the header for "<<" and sCurrent is
                        // the header being shown.
                        boolean bAdd = false;
                        String sStart = "!!!";
                        String sPrev = "";
                        String sCurrent = "";
                        // Mode "1" collects the top section from the first line; otherwise sPrev
                        // "1" lets "<<" return to the top section from the first header.
                        if ((iResult.equals("1"))) {
                            bAdd = true;
                        } else {
                            sPrev = "1";
                            sStart = iResult;
                        }
                        // Trace with lines "a", "v2.3", "b", "v2.2", "c": mode "1" shows "a" with
                        // ">>" to "v2.3"; "v2.3" shows "b" with "<<" to "1" and ">>" to "v2.2";
                        // "v2.2" shows "c" with "<<" to "v2.3" and no ">>".
                        for (String string : str) {
                            if (bAdd) {
                                if (string.startsWith("v2.")) {
                                    sStart = string;
                                    bAdd = false;
                                    // Only '\n' characters are stripped, so a trailing "\n \n"
                                    // loses just its final newline.
                                    while (changelog.endsWith("\n")) {
                                        changelog = changelog.substring(0, changelog.length() - 1);
                                    }
                                    break;
                                } else if (string.length() > 0) changelog = changelog + string + "\n \n";
                            } else {
                                if (string.startsWith("v2.")) {
                                    if (string.equals(sStart)) {
                                        sCurrent = sStart;
                                        changelog = changelog + sCurrent + "\n\n";
                                        bAdd = true;
                                    } else {
                                        sPrev = string;
                                    }
                                }
                            }
                        }
                        // Reaching the end of the lines while still collecting means the shown
                        // section is the last one, so no ">>" button is offered.
                        if (bAdd) sStart = "";
                        // If the requested header never appears, nothing was collected and no
                        // dialog opens; mode "1" always has text because it starts with the
                        // version line.
                        if (changelog.length() > 0) {
                            // Only mode "1" records the version as seen, so the automatic dialog
                            // appears once after each version change.
                            if (iResult.equals("1")) SavePreferencesStringKey("VERSION_NAME", VERSION_NAME);
                            Spannable messageText = new SpannableString(changelog);
                            VersionDescriptionSpannable(messageText, changelog);
                            dcbuilder.setTitle((iResult.equals("1"))
                                    ? getResources().getString(R.string.app_name) + "\n" + VersionToDate(VERSION_NAME)
                                    : getResources().getString(R.string.about_program_change_log_title)
                                    + "\n" + VersionToDate(sCurrent))
                                    .setMessage(messageText)
                                    .setCancelable(false)
                                    .setPositiveButton(android.R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });
                            // "<<" with sPrev "1" returns to the top section as if the version had
                            // just changed.
                            if (sPrev.length() > 0) {
                                final String sPrevision = sPrev;
                                dcbuilder.setNeutralButton("<<",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                // A new task instance is needed for each click
                                                // because an AsyncTask can be executed only once.
                                                new WhatsNewTask().execute(sPrevision);
                                            }
                                        });
                            }
                            if (sStart.length() > 0) {
                                final String sNext = sStart;
                                dcbuilder.setNegativeButton(">>",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                new WhatsNewTask().execute(sNext);
                                            }
                                        });
                            }
                            final AlertDialog alert = dcbuilder.create();
                            alert.show();
                            myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
                            // Full screen sizing is also applied after show().
                            myApplication.themeDrawables.AlertDialogFullScreen(MainActivity.this, alert);
                        }
                    }

                });

            }
        }
    }


    /**
     * Holds one list row's views and row data in public fields so they are looked up once per row
     * view and then read and set directly.
     */
    static final class MainListItemCache {
        public TextView labelView;
        public TextView nameView;

        public TextView orgtitleView;

        public RoundedQuickContactBadge photoView;
        public View header;
        public View Divider;
        public ImageButton callButton;
        public View callView;
        public View calllogInfo;
        public TextView headerText;
        public TextView dataView;
        public ImageView calllogType;
        public TextView calllogTime;
        public int callog_array_idx;
        public TextView calllogDualSIMName;
        public TextView calllogCount;
        public boolean cancall;
        public String id;
        public String number;
        public boolean bExpandedContent;
        public LinearLayout llExpandedContent;
        public String contactid;
    }

    // Stops a running list fling through the hidden endFling method, when it is available.
    static class StopListFling {
        /**
         * Filled once by the static initializer when the class is first used, and shared by all
         * lists.
         */
        private static Field mFlingEndField = null;
        private static Method mFlingEndMethod = null;

        static {
            // Finds the private mFlingRunnable field of AbsListView, then the endFling method on
            // that field's declared type.
            try {
                mFlingEndField = AbsListView.class.getDeclaredField("mFlingRunnable");
                mFlingEndField.setAccessible(true);

                mFlingEndMethod = mFlingEndField.getType().getDeclaredMethod("endFling");
                mFlingEndMethod.setAccessible(true);
            }
            catch (Exception e) {
                // Any lookup failure leaves the method null, and stop() then does nothing even if
                // the field was found.
                mFlingEndMethod = null;
            }
        }

        public static void stop(ListView list) {
            if (mFlingEndMethod != null) {
                try {
                    // Reads this list's fling runnable and calls endFling on it; exceptions, such
                    // as a null runnable when no fling has run, are ignored.
                    mFlingEndMethod.invoke(mFlingEndField.get(list));
                } catch (Exception e) {
                }
            }
        }
    }

}
