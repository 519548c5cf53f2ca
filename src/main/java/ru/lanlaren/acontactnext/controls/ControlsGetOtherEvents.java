/*
 * Shows the trial or purchase notice at most once per day while iabPeriod is below 2, and on every
 * run from 2 upward. doInBackground reads iabPeriod and daysToDisable from the parameters and
 * compares the saved show date with today. onPostExecute then saves today's date, builds the
 * message and opens an info dialog whose button starts a purchase.
 */
package ru.lanlaren.acontactnext.controls;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.R;
import ru.lanlaren.acontactnext.Utils;
import ru.lanlaren.acontactnext.ui.ToastFactory;

/**
 * Parameters: the first element is iabPeriod and the second daysToDisable; missing elements keep
 * 0.
 */
public class ControlsGetOtherEvents extends AsyncTask<Long, Void, Boolean> {
    
    private Activity mActivity;

    SharedPreferences sharedPreferences;

    /**
     * Today's date with a 1-based month, set in doInBackground and saved in onPostExecute.
     */
    int curYear, curMonth, curDay;

    long iabPeriod, daysToDisable;

    public ControlsGetOtherEvents(Activity _mActivity){
        super();
        mActivity = _mActivity;
        iabPeriod = 0;
        daysToDisable = 0;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
    }

    protected Boolean doInBackground(Long... params) {
        Calendar dateCurrent = Calendar.getInstance();
        dateCurrent.setTime(new Date());
        curYear = dateCurrent.get(Calendar.YEAR);
        curMonth = dateCurrent.get(Calendar.MONTH)+1;
        curDay = dateCurrent.get(Calendar.DAY_OF_MONTH);

        int nParams = params.length;
        if (nParams > 0)
            iabPeriod = params[0];
        if (nParams > 1)
            daysToDisable = params[1];

        int storedYear = ReadPreferencesIntegerKey("otherevent_notification_show_year", -1);
        int storedMonth = ReadPreferencesIntegerKey("otherevent_notification_show_month", -1);
        int storedDay = ReadPreferencesIntegerKey("otherevent_notification_show_day", -1);

        // Returning false suppresses the dialog: with iabPeriod 1 and today already saved it
        // returns false, while iabPeriod 2 returns true even on the same day.
        if (storedYear == curYear && storedDay == curDay && storedMonth == curMonth && iabPeriod < 2)
            return false;
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result){
            if (MainActivity.mActivityToast != null){
                if (MainActivity.mActivityToast.isShowing())
                    MainActivity.mActivityToast.cancel();
            }
            SavePreferencesIntegerKey("otherevent_notification_show_year", curYear);
            SavePreferencesIntegerKey("otherevent_notification_show_month", curMonth);
            SavePreferencesIntegerKey("otherevent_notification_show_day", curDay);
            String message = mActivity.getString(R.string.trial_period_expired);

            // Below 2 the expired text is replaced by the remaining-days text, whose plural form
            // is picked from day_days split on '-'.
            if (iabPeriod < 2)
                message = mActivity.getString(R.string.trial_expires_on)+" "+String.valueOf(daysToDisable)+" "+
                        Utils.getPlurals((int) MainActivity.daysToDisable, mActivity.getString(R.string.day_days).split("-"))
                        +".";
            message += "\n\n" + mActivity.getString(R.string.buy_later);
            // The button label gets the price on a new line only when iabSkuDetails is available.
            MainActivity.mActivityToast = ToastFactory.makeInfoDialog(mActivity,
                    6000,
                    (message),
                    (mActivity.getString(R.string.buy_now) +
                            ((MainActivity.iabSkuDetails != null)? "\n("+MainActivity.iabSkuDetails.priceText+")" : "")),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A purchase can only start from MainActivity; in other activities the
                            // button does nothing.
                            if (mActivity instanceof MainActivity)
                                ((MainActivity)mActivity).startPurchase();
                        }
                    }
            );
            MainActivity.mActivityToast.show();
        }
    }

    private int ReadPreferencesIntegerKey(String s, int i) {
        return sharedPreferences.getInt(s, i);
    }

    /**
     * commit() writes synchronously, so the saved date is stored before the dialog opens.
     */
    public void SavePreferencesIntegerKey(String s, int v) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(s, v);
        editor.commit();
    }
}
