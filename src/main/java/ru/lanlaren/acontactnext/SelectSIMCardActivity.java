/*
 * Turns command intents into phone actions and then closes: a call or recall request becomes an
 * outgoing call, a message request opens an SMS compose screen, and a mark-as-viewed request
 * resets missed-call state. A call flows from handleIntent through startCallFromInput, which
 * handles star-code sequences, prefixes and comments and applies dial rules from the bound
 * DBService. It then goes to placeCallOnSim, which may show a SIM chooser, then selectSIMCard,
 * which may offer to store the choice as a dial rule, and finally placeCallDirect. Dial rules need
 * the bound service, so a request that arrives before binding is parked in the pending fields and
 * replayed in onServiceConnected. Fields such as lastNumber, choiceMade and dialogConfirmed carry
 * state from one dialog and its listeners to the next step.
 */
package ru.lanlaren.acontactnext;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nabinbhandari.android.permissions.AppPermissions;

import app.settings.AppSettings2;
import app.settings.ContactUtils;
import common.NumberedKey;
import common.NumberedText;
import app.dialog.EventsLoader;
import badge.ComponentToggler;
import app.model.DialRule;
import app.model.IconDrawables;
import app.model.IdHolder;
import app.callfilter.web.PhoneNumberUtils2;
import strings.ConcatBuilder;
import text.TextBuilder;
import toast.ToastMaker;
import unnamed.TextConcat;
import app.files.PhoneNumbers;
import app.files.PreferenceHelper;

import java.io.File;
import java.util.Locale;

import ru.lanlaren.acontactnextdonateedition.R;

public class SelectSIMCardActivity extends Activity
{
    /**
     * Set in onCreate to 1 only when disableDualSim (default true) is set and PhoneNumbers reports
     * dual SIM support, otherwise 0; with 0, placeCallOnSim skips every SIM dialog and calls
     * directly.
     */
    public int simMode = 0;
    public boolean disableDualSim;
    /**
     * When true, placeCallDirect swaps SIM indexes 0 and 1 before picking the phone account; index
     * 2 is left as is.
     */
    public boolean sendCallInverted;
    /**
     * Read from the dial_mode string preference, default "3". In placeCallOnSim, 0 bypasses SIM
     * selection, 3 shows the chooser when no SIM was given, 2 picks the second SIM and any other
     * value the first; selectSIMCard offers to save a rule only in mode 3.
     */
    public int dialMode;
    /**
     * 2 never stores the SIM choice, 1 stores it silently, and any other value shows the save
     * dialog; the dialog's Always and Never boxes can change it to 1 or 2.
     */
    public int autoCreateRuleMode;
    /**
     * When true, TelecomManager.placeCall is skipped and calls go through the emergency or
     * ACTION_CALL branches.
     */
    public boolean oldSendCallMethod;
    /**
     * Milliseconds the thread sleeps after handing work to another app and before finish;
     * preference default 700.
     */
    public int finishDelay = 700;
    /**
     * Passed as the first value to EventsLoader; runBackgroundTask does nothing when it is 2 or
     * more.
     */
    public int todayEventsOnCall;
    /**
     * Read by the cancel listeners of the SIM chooser and of the save dialog: true means the
     * dialog closed because of a choice and the call goes on, false means the activity finishes.
     */
    public boolean choiceMade;
    /**
     * Set by the confirm dialog's positive button before it cancels the dialog, so the shared
     * cancel listener can tell confirmation from dismissal.
     */
    public boolean dialogConfirmed;
    public boolean twoSimsOnly;	//по умолчанию, экран с выбором симок появляется только для двух сим
    public boolean showCustomIcons;	//показ кастомных иконок "Выбор SIM"
    public boolean transparentBackground;
    /**
     * Indexes into AppSettings2.callButtonBackgrounds, parsed from string preferences each time
     * the chooser is built.
     */
    public int sim1BackgroundColor, sim2BackgroundColor, sim3BackgroundColor;
    public String sim1Title, sim2Title, sim3Title;
    /**
     * 0 skips the launcher component refresh in clearMissedCallsState, 1 refreshes
     * LaunchHistoryActivity and any other value refreshes MainActivity.
     */
    public int missedCallsCounterIcon;
    /**
     * One slot per SIM, shared by all instances because it is static; placeCallOnSim resets each
     * slot to null and fills it only when that SIM's custom icon file exists.
     */
    public static IconDrawables customIcons[] = new IconDrawables[3];

    /**
     * Valid only while serviceBound is true; each database use also checks dbService.callDatabase
     * for null.
     */
    public DBService dbService;
    public boolean serviceBound = false;
    /**
     * Binding is asynchronous, so handleIntent may run before this is connected;
     * onServiceConnected then replays the call request that handleIntent parked.
     */
    public ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            DBService.ServiceBinder binder = (DBService.ServiceBinder)service;	//получили службу через ее связыватель
            dbService = binder.getService();	//получили экземпляр службы для работы
            serviceBound = true;	//теперь к ней можно обращаться

            // The pending fields are cleared after use, so a later reconnect does not place the
            // same call again; an empty number or a false result from startCallFromInput ends the
            // activity.
            if(hasPendingCall)
            {
                hasPendingCall = false;
                if(TextUtils.isEmpty(pendingNumber) || !startCallFromInput(pendingNumber, pendingContactId))
                    finish();
                pendingNumber = "";
                pendingContactId = -1L;
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            serviceBound = false;
        }
    };
    /**
     * Number and contact id stored by handleIntent while the service is not ready; -1 means no
     * known contact.
     */
    public String pendingNumber = "";
    public long pendingContactId = -1L;
    public boolean hasPendingCall = false;
    /**
     * The number after prefix stripping and dial rules, set by placeCallOnSim; selectSIMCard and
     * its dialog, and placeCallDirect, read it, so they must run after placeCallOnSim.
     */
    public String lastNumber = "";

    /**
     * Returns false and shows a long toast naming the intent's action when no activity can handle
     * it; only ActivityNotFoundException is caught, so other exceptions from startActivity still
     * propagate.
     */
    public boolean startActivitySafely(Intent intent)
    {
        boolean result = true;
        try
        {
            startActivity(intent);
        }
        catch(ActivityNotFoundException e)
        {
            ToastMaker.makeText(myApplication.appContext, getString(R.string.no_app_can_perform_this_action)+"\n\n"+intent.getAction(), Toast.LENGTH_LONG).toast.show();
            result = false;
        }
        return result;
    }

    /** Called when the activity is first created. */
    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The application's locale is applied before the theme and before any string is loaded, so
        // resources resolve in that locale.
        if(((myApplication)getApplication()).locale!=null)
        {
            Locale locale = ((myApplication)getApplication()).locale;
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.setLocale(locale);
            createConfigurationContext(config);
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }

        // Theme_QuickContact is applied after the app theme and loadTheme runs last with this
        // activity.
        this.setTheme(myApplication.themeId);
        this.setTheme(R.style.Theme_QuickContact);
        myApplication.loadTheme(this);

        //Override status bar color
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        // The window draws its own bar backgrounds, so both bars can be made transparent over the
        // activity.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        this.getWindow().setStatusBarColor(Color.TRANSPARENT);
        this.getWindow().setNavigationBarColor(Color.TRANSPARENT);

        // Each preference read below falls back to its default when the preferences can't be
        // opened; Integer.parseInt throws NumberFormatException if a stored string is not a
        // number.
        SharedPreferences prefs = null;
        try{prefs = PreferenceManager.getDefaultSharedPreferences(this);}catch(Exception ex){}
        sendCallInverted = (prefs!=null) ?prefs.getBoolean("send_call_inverted", false) :false;
        oldSendCallMethod = (prefs!=null) ?prefs.getBoolean("old_send_call_method_51", false) :false;
        dialMode = Integer.parseInt((prefs!=null) ?prefs.getString("dial_mode", "3") :"3");
        autoCreateRuleMode = Integer.parseInt((prefs!=null) ?prefs.getString("autocreate_dial_rule_when_call", "0") :"0");
        finishDelay = (prefs!=null) ?prefs.getInt("delay_to_finish_when_call", 700) :700;
        todayEventsOnCall = Integer.parseInt((prefs!=null) ?prefs.getString("today_events_on_call", "0") :"0");
        disableDualSim = (prefs!=null) ?prefs.getBoolean("disable_dualsim_support", true) :true;
        missedCallsCounterIcon = Integer.parseInt((prefs!=null) ?prefs.getString("missed_calls_counter_icon", "1") :"1");

        // simMode stays 0 unless the device reports dual SIM support and disableDualSim is true.
        simMode = 0;
        if(disableDualSim)
            simMode = PhoneNumbers.isDualSimSupported(this) ?1 :0;

        // BIND_AUTO_CREATE starts DBService if needed; the result arrives later in
        // serviceConnection.
        bindService(new Intent(this, DBService.class), serviceConnection, BIND_AUTO_CREATE);

        // The launch intent is handled here and later intents in onNewIntent, both through
        // handleIntent.
        handleIntent(getIntent());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Animations run only while this activity is in the foreground and are stopped again in
        // onPause.
        myApplication.startAnimations();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        myApplication.stopAnimations();
    }

    @Override
    public void onDestroy()
    {
        // Unbinds the connection made in onCreate and marks the service unusable before the
        // activity is destroyed.
        if(serviceConnection != null)
        {
            if (serviceConnection != null)
                unbindService(serviceConnection);
            serviceBound = false;
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Clearing the bundle after super stores nothing, so a recreated activity restores no view
        // or dialog state and works only from the intent.
        outState.clear();
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A running instance handles a new command the same way as the launch intent.
        handleIntent(intent);
    }

    //сбрасываем пропущенные вызовы в журнале, уведомление и счетчик
    public final void clearMissedCallsState(long delay)
    {
        // Without call-log write permission the log is left untouched, but the notification,
        // counter and icon are still reset below.
        if(AppPermissions.canWriteCallLog(this))
        {
            ContentValues values = new ContentValues();
            values.put("new", 0);
            values.put("is_read", 1);
            try
            {
                // Only missed calls still marked new=1 are changed: they get new=0 and is_read=1;
                // the provider's IllegalArgumentException is logged instead of thrown.
                getContentResolver().update(CallLog.Calls.CONTENT_URI, values, "new = 1 AND type = ?", new String[]{Integer.toString(CallLog.Calls.MISSED_TYPE)});
            }
            catch(IllegalArgumentException e)
            {
                Log.w("AGC_SelectSIMCard", "ContactsProvider update command failed", e);
            }
        }
        // Any exception from the telecom service, such as a missing permission, is ignored so the
        // remaining steps still run.
        try{((TelecomManager)getSystemService(Context.TELECOM_SERVICE)).cancelMissedCallsNotification();}catch(Exception ex){}
        // The stored missed-call counter and the broadcast below both reset to 0, so listeners of
        // the service event see the same value.
        PreferenceHelper.putInt(this, "missed_calls_count", 0);
        try
        {
            Intent intent = new Intent("ru.lanlaren.acontactnextdonateedition.DB_SERVICE_RECEIVER_EVENT");
            intent.putExtra("command", "missedcallscounter");
            intent.putExtra("counter", 0);
            sendBroadcast(intent);
        }
        catch(Exception ex){}
        // Refreshes the launcher component chosen by missedCallsCounterIcon so its badge shows the
        // reset counter.
        if(missedCallsCounterIcon>0)
        {
            try
            {
                ComponentToggler.refresh(this, new ComponentName("ru.lanlaren.acontactnextdonateedition", (missedCallsCounterIcon==1 ? LaunchHistoryActivity.class : MainActivity.class).getName()));
            }
            catch(Exception ex){}
        }
        // The delay blocks the calling thread, which is the UI thread when called from
        // handleIntent; a delay of 0 or less skips the sleep.
        if(delay>0)
        {
            try {Thread.sleep(delay);}catch(Exception ex){}
        }
    }

    public final void handleIntent(Intent intent)
    {
        // An intent or action that is null ends the activity at once, since there is no command to
        // run.
        if(intent==null||intent.getAction()==null)
        {
            finish();
            return;
        }
        String action = intent.getAction();
        if(
            action.equals("ru.lanlaren.acontactnextdonateedition.call_contact")
            ||
            action.equals("ru.lanlaren.acontactnextdonateedition.recall_contact")
        )
        {
            // A recall also clears missed-call state first, with a 500 ms pause, before the call
            // is processed.
            if(action.equals("ru.lanlaren.acontactnextdonateedition.recall_contact"))
            {
                clearMissedCallsState(500);
            }
            // Each new call request replaces any earlier parked one.
            hasPendingCall = false;
            String phoneNumber = intent.getStringExtra("phoneNumber");
            long contactID = intent.getLongExtra("contactID", -1L);
            // Without a ready call database the number and contact are parked and the method
            // returns without finishing, so the activity stays alive until onServiceConnected
            // replays them.
            if(!serviceBound||dbService==null||dbService.callDatabase==null)
            {
                pendingNumber = phoneNumber;
                pendingContactId = contactID;
                hasPendingCall = true;
                return;
            }

            // startCallFromInput returns false when nothing was started, so the activity closes.
            if(!startCallFromInput(phoneNumber, contactID))
                finish();
        }
        else
        if(action.equals("ru.lanlaren.acontactnextdonateedition.message_contact"))
        {
            clearMissedCallsState(500);
            String phoneNumber = intent.getStringExtra("phoneNumber");
            // The number has its prefix code removed by PhoneNumberUtils2 before it is used as the
            // sms URI.
            phoneNumber = PhoneNumberUtils2.stripPrefixCode(phoneNumber);
            boolean intentSent = false;
            if(!TextUtils.isEmpty(phoneNumber))
            {
                Intent messageIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", phoneNumber, null));
                // FLAG_IMMUTABLE is used because the intent is only started, never filled in by a
                // receiver.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, messageIntent, PendingIntent.FLAG_IMMUTABLE);
                if(pendingIntent != null)
                {
                    try
                    {
                        pendingIntent.send();
                    }
                    catch(Exception e)
                    {
                        //если отправить сразу не удалось, откладываем через AlarmManager
                        android.app.AlarmManager alarmManager = (android.app.AlarmManager)getSystemService(Context.ALARM_SERVICE);
                        // If sending fails, the same PendingIntent is scheduled 100 ms later by
                        // wall-clock time, or started directly when there is no AlarmManager.
                        if(alarmManager != null) alarmManager.set(android.app.AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
                        else startActivitySafely(messageIntent);
                    }
                }
                else startActivitySafely(messageIntent);
                // Marked as sent once any of the attempts above ran, even if startActivitySafely
                // reported no handler; the delay then gives the other app time to open.
                intentSent = true;
            }
            if(intentSent)
            {
                try {Thread.sleep(finishDelay);}catch(Exception ex){}
            }
            finish();
        }
        else
        if(action.equals("ru.lanlaren.acontactnextdonateedition.markasviewed"))
        {
            android.util.Log.e("AGC_SelectSIMCard", "LAUNCH_MARK_AS_VIEWED_ACTION");
            // Here finishDelay is used as the pause inside clearMissedCallsState before finishing.
            clearMissedCallsState(finishDelay);
            finish();
        }
        else				//если неизвестная команда, то просто закрываем
            finish();
    }

    public final boolean startCallFromInput(String phoneNumber, long contactID)
    {
        // Returns true only once a call is underway or its confirm dialog is shown; returns false
        // for an empty number, for a handled code sequence, or when processing leaves no number,
        // and the caller then finishes.
        int inLength = TextUtils.isEmpty(phoneNumber) ? 0 : phoneNumber.length();
        if(!TextUtils.isEmpty(phoneNumber))
        {
            boolean tryCall = true;
            // Only input starting with '*', longer than 4 characters and ending in "#" or "#*" is
            // checked as a code sequence.
            if(
                phoneNumber.charAt(0)=='*'
                &&
                inLength>4
                &&
                (
                   phoneNumber.endsWith("#")
                   ||
                   phoneNumber.endsWith("#*")
                )
            )
            {
                //проверяем последовательность вида *N#*N#*...
                int pos = 1;
                // Each pass accepts a group of digit, '#', '*' and moves 3 characters on; a digit
                // followed by '#' and then anything other than '*' sets pos to -1 and the input is
                // dialled normally. Example: "*2#*#1234#" skips "*2#" to pos 4, and since
                // charAt(4) is '#', pos becomes 3 and "*#1234#" is passed on.
                while(pos>0)
                {
                    // The pos+2<inLength bound keeps every charAt in range, so short input just
                    // breaks out.
                    if(pos+2<inLength&&Character.isDigit(phoneNumber.charAt(pos))&&phoneNumber.charAt(pos+1)=='#')
                    {
                        //если за цифрой идет диез, а потом звездочка, то это допустимая конструкция
                        if(phoneNumber.charAt(pos+2)=='*') pos +=3;
                        else
                        {
                            pos = -1;
                            break;
                        }
                    }
                    else break;
                }
                //последней должна быть решетка
                if(pos>0&&pos<inLength&&phoneNumber.charAt(pos)=='#')
                {
                    // Moves back to the '*' before the final '#' so the substring starts with
                    // "*#".
                    pos--;	//на один символ раньше решетки
                    // When PhoneNumbers.handleSecretCode returns true it has dealt with the code,
                    // and no call is placed.
                    if(PhoneNumbers.handleSecretCode(this, phoneNumber.substring(pos)))
                    {
                        tryCall = false;
                    }
                    else
                        if(phoneNumber.substring(pos).equals("*#*#73884647#*#*"))
                        {
                            // This fixed code opens MainActivity with the call_contact action,
                            // carrying the full original number and contact id, instead of
                            // dialling.
                            tryCall = false;

                                boolean result = false;
                                try
                                {
                                    // The first attempt brings an existing MainActivity to the
                                    // front; if it throws, the second attempt starts it with
                                    // CLEAR_TOP and NEW_TASK.
                                    Intent restart = new Intent(this, MainActivity.class);
                                    restart.setAction("ru.lanlaren.acontactnextdonateedition.call_contact");
                                    restart.putExtra("phoneNumber", phoneNumber);
                                    restart.putExtra("contactID", contactID);
                                    restart.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    startActivity(restart);
                                    result = true;
                                }
                                catch(Exception ex)
                                {
                                    ContactUtils.logError("AGC_SelectSIMCard", ex);
                                }
                                if(result == false)
                                {
                                    try
                                    {
                                        Intent restart = new Intent(this, MainActivity.class);
                                        restart.setAction("ru.lanlaren.acontactnextdonateedition.call_contact");
                                        restart.putExtra("phoneNumber", phoneNumber);
                                        restart.putExtra("contactID", contactID);
                                        // The two flags are distinct bits, so adding them gives
                                        // the same value as OR-ing them.
                                        restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP +Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(restart);
                                        result = true;
                                    }
                                    catch(Exception ex)
                                    {
                                        ContactUtils.logError("AGC_SelectSIMCard", ex);
                                    }
                                }
                                // The pause gives MainActivity time to appear before this method
                                // returns false and the caller finishes.
                                if(result)
                                {
                                    try {Thread.sleep(finishDelay);}catch(Exception ex){}
                                }
                        }
                }
            }

            //обычный набор номера
            if(tryCall)
            {
                SharedPreferences prefs = null;
                try{prefs = PreferenceManager.getDefaultSharedPreferences(this);}catch(Exception ex){}
                // The confirm_before_call preference is read fresh on each call; a *0# prefix
                // below can force confirmation even when it is off.
                boolean confirm = (prefs!=null) ?prefs.getBoolean("confirm_before_call", false) :false;
                String input = phoneNumber;

                //префикс *0# - подтвердить звонок, *1#, *2#, *3# - выбрать SIM
                int defaultSim = 3;
                // Example: "*0#*2#5551234" sets confirm, leaves "*2#5551234", then the check below
                // sets defaultSim to 2 and leaves "5551234".
                if(inLength>3&&input.startsWith("*0#"))
                {
                    confirm = true;
                    input = input.substring(3);
                }

                //теперь анализируем следующий код
                if(input.length()>3)
                {
                    if (input.startsWith("*1#"))
                    {
                        defaultSim = 1;
                        input = input.substring(3);
                    }
                    else
                    if(input.startsWith("*2#"))
                    {
                        defaultSim = 2;
                        input = input.substring(3);
                    }
                    else
                    if(input.startsWith("*3#"))
                    {
                        defaultSim = 3;
                        input = input.substring(3);
                    }
                    else
                        defaultSim = 0;
                }
                else defaultSim = 0;

                //контейнер для возврата полезных параметров
                IdHolder idHolder = new IdHolder(0);

                String testnumber;

                //выделяем комментарий, чтоб новый номер правильно определился
                String comment;
                // Text after the first '?' becomes the comment and is cut from the number, but
                // only when '?' is not the first character: "5551234?work" gives number "5551234"
                // and comment "work".
                if((testnumber = input).indexOf("?")>0)
                {
                    comment = testnumber.substring(testnumber.indexOf("?")+1).trim();
                    testnumber = testnumber.substring(0, testnumber.indexOf("?"));
                }
                else
                    comment = "";

                int ruleId;
                // ruleId -1 marks that dial rules were skipped; selectSIMCard then never offers to
                // save a rule.
                if(!PhoneNumberUtils2.isStarCode(testnumber) && PhoneNumberUtils2.isInvalidPauseOrder(testnumber) && !PhoneNumberUtils2.isFeatureCode(testnumber))
                    ruleId = -1;	//правила набора не применяем
                else
                {
                    // If the service is not ready the number is left unchanged and ruleId keeps
                    // the holder's initial 0.
                    if(serviceBound&&dbService!=null&&dbService.callDatabase!=null)
                        testnumber = dbService.callDatabase.applyDialRules(testnumber, contactID, idHolder);
                    ruleId = idHolder.id;
                    // The holder's id is used as a SIM number: it fills defaultSim when no prefix
                    // chose one, and selectSIMCard compares it with the SIM picked.
                    if(defaultSim==0)
                        defaultSim = ruleId;
                }
                // Dial rules may reduce the number to an empty string, and then nothing is dialled
                // and the method returns false.
                if(testnumber.length()>0)
                {
                    if(confirm)
                    {
                        dialogConfirmed = false;
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        alertDialog.setTitle(R.string.callto);
                        // The question mark is added only if the joined number and comment don't
                        // already end with one.
                        String msg = TextConcat.join(testnumber, comment);
                        if(!msg.endsWith("?"))
                            msg = TextConcat.join(msg, "?");
                        if(msg.length()>0)
                            alertDialog.setMessage(msg);
                        String positiveText;
                        // The positive button shows the stored title of the preset SIM, or a plain
                        // yes when no SIM is preset.
                        if(defaultSim==0)
                            positiveText = getString(android.R.string.yes);
                        else
                        {
                            SharedPreferences simPrefs = null;
                            try{simPrefs = PreferenceManager.getDefaultSharedPreferences(this);}catch(Exception ex){}
                            String titleKey = NumberedKey.build(defaultSim, TextBuilder.of("dualsim_sim"), "_title");
                            String defaultTitle = NumberedText.build(defaultSim, TextBuilder.of("SIM"));
                            positiveText = (simPrefs!=null) ?simPrefs.getString(titleKey, defaultTitle) :defaultTitle;
                        }
                        // The dialog's click handler runs later, so the values it needs are copied
                        // into final locals here.
                        final String numberToCall = testnumber;
                        final int simIndex = defaultSim;
                        final int foundRuleId = ruleId;
                        alertDialog.setPositiveButton(
                          positiveText,
                          new DialogInterface.OnClickListener()
                          {
                              @Override
                              public void onClick(DialogInterface dialog, int which)
                              {
                                  // dialogConfirmed must be set before cancel(), because cancel()
                                  // runs the cancel listener below, which would otherwise finish
                                  // the activity.
                                  dialogConfirmed = true;
                                  dialog.cancel();
                                  placeCallOnSim(numberToCall, simIndex, contactID, foundRuleId);
                              }
                          }
                        );
                        alertDialog.setNegativeButton(
                          R.string.Cancel,
                          new DialogInterface.OnClickListener()
                          {
                              @Override
                              public void onClick(DialogInterface dialog, int which){dialog.cancel();}
                          }
                        );
                        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                            {
                                @Override
                                public void onCancel(DialogInterface dialog)
                                {
                                    // Cancel, back and touching outside all end here without
                                    // dialogConfirmed and close the activity.
                                    if(!dialogConfirmed)
                                        finish();
                                }
                            }
                                                              );
                        AlertDialog dlg = alertDialog.create();
                        dlg.show();
                        // Styled after show() because the dialog's views and window exist only
                        // once it is shown.
                        myApplication.defaultTheme.styleDialog(dlg);
                    }
                    else placeCallOnSim(testnumber, defaultSim, contactID, ruleId);
                    // True means the call was started or is waiting for confirmation; the activity
                    // stays open in both cases.
                    return true;
                }
            }
        }
        return false;
    }

    public void placeCallOnSim(String phoneNumber, int simChoice, final long proposedContactId, final int ruleId)
    {
        // Returns without finishing; startCallFromInput calls this only with a non-empty number.
        if(phoneNumber.length()<=0)
        {
            return;
        }
        lastNumber = phoneNumber;
        // With one SIM or dialMode 0 the call is placed here with no SIM selection, and the
        // activity always finishes afterwards.
        if(simMode==0||dialMode==0)
        {
            runBackgroundTask(proposedContactId);
            // Star, pause and feature codes are kept off TelecomManager.placeCall and go to the
            // ACTION_CALL branch unless they are emergency numbers and this app is the default
            // dialer.
            boolean isStarCode = PhoneNumberUtils2.isStarCode(phoneNumber) || PhoneNumberUtils2.isInvalidPauseOrder(phoneNumber) || PhoneNumberUtils2.isFeatureCode(phoneNumber);
            if(!oldSendCallMethod && !isStarCode && AppPermissions.checkPermission(this, "android.permission.CALL_PHONE", false))
            {
                TelecomManager telecomManager = (TelecomManager)getApplicationContext().getSystemService(Context.TELECOM_SERVICE);
                Uri uri = Uri.fromParts("tel", phoneNumber, null);
                Bundle intentExtras = new Bundle();
                try{telecomManager.placeCall(uri, intentExtras);}
                catch(Exception ex){android.util.Log.e("AGC_SelectSIMCard", ex.toString());}
            }
            else if(PhoneNumberUtils.isEmergencyNumber(phoneNumber) && AppPermissions.isDefaultDialer(this))
            {
                TelecomManager telecomManager = (TelecomManager)getApplicationContext().getSystemService(Context.TELECOM_SERVICE);
                Uri uri = Uri.fromParts("tel", phoneNumber, null);
                Bundle intentExtras = new Bundle();
                try{telecomManager.placeCall(uri, intentExtras);}
                catch(Exception ex){android.util.Log.e("AGC_SelectSIMCard", ex.toString());}
            }
            else
            {
                // A literal '#' in a URI would start a fragment, so each '#' is replaced with its
                // percent-encoded form before building "tel:" by string concatenation.
                String callNumber = phoneNumber;
                if(phoneNumber.indexOf('#')>=0)
                    callNumber = phoneNumber.replaceAll("#", Uri.encode("#"));
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:"+callNumber));
                startActivitySafely(intent);
                try {Thread.sleep(finishDelay);}catch(Exception ex){}
            }
            finish();
            return;
        }
        if(simMode!=1)
        {
            finish();
            return;
        }
        // simChoice 0 means neither a prefix nor a dial rule chose a SIM.
        if(simChoice==0)
        {
            if(dialMode==3)
            {
                // Reset so that closing the chooser without tapping a SIM finishes the activity.
                choiceMade = false;
                SharedPreferences prefs = null;
                try{prefs = PreferenceManager.getDefaultSharedPreferences(this);}catch(Exception ex){}
                // All chooser settings are re-read each time the chooser is shown, so changed
                // preferences apply without restarting the activity.
                twoSimsOnly = !(prefs!=null ?prefs.getBoolean("three_sim_cards", false) :false);	//Три или две карты
                showCustomIcons = (prefs!=null ?prefs.getBoolean("dualsim_callbtn_show_custom_icons", false) :false);	//показ кастомных иконок
                transparentBackground = (prefs!=null ?prefs.getBoolean("dualsim_callbtn_use_transparent_background", false) :false);	//прозрачный или цветной фон
                sim1BackgroundColor = Integer.parseInt((prefs!=null ?prefs.getString("dualsim_sim1_background_color", "0") :"0"));
                sim2BackgroundColor = Integer.parseInt((prefs!=null ?prefs.getString("dualsim_sim2_background_color", "1") :"1"));
                sim3BackgroundColor = Integer.parseInt((prefs!=null ?prefs.getString("dualsim_sim3_background_color", "2") :"2"));
                sim1Title = (prefs!=null ?prefs.getString("dualsim_sim1_title", "SIM1") :"SIM1");	//названия сим-карт
                sim2Title = (prefs!=null ?prefs.getString("dualsim_sim2_title", "SIM2") :"SIM2");
                sim3Title = (prefs!=null ?prefs.getString("dualsim_sim3_title", "SIM3") :"SIM3");
                autoCreateRuleMode = Integer.parseInt((prefs!=null ?prefs.getString("autocreate_dial_rule_when_call", "0") :"0"));
                String androidDataDirectory = ContactUtils.getDataDir();
                for(int simN = 0; simN<3; simN++)
                {
                    customIcons[simN] = null;
                    //подготовим кастомные иконки, если есть файлы
                    String SIMname = NumberedText.build(simN+1, TextBuilder.of("dualsim_sim"));
                    // A SIM gets a custom icon only when the matching "_customicon.png" file
                    // exists in the data directory; otherwise its slot stays null and the theme
                    // icon is used.
                    if((new File(ConcatBuilder.join(androidDataDirectory, "/", SIMname, "_customicon.png")).exists()))
                        customIcons[simN] = new IconDrawables(
                            myApplication.defaultTheme,
                            5,
                            R.string.custom_icon,
                            R.drawable.round_call_36,
                            TextConcat.join(SIMname, "_customicon"),
                            new boolean[]{true, true, true},
                            null,
                            false,
                            new boolean[]{true, true}
                        );
                }
                final Dialog dlg = new Dialog(this);
                dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dlg.setContentView(R.layout.select_sim_to_call);
                Display display = this.getWindowManager().getDefaultDisplay();
                final int dispWidth = display.getWidth(), dispHeight = display.getHeight();
                final boolean orientationLandscape = dispWidth>dispHeight;
                final float mDensity = getResources().getDisplayMetrics().density;
                // Width is the shorter screen side minus 40 dp, so it matches in both
                // orientations; for example 1080 px wide at density 2.75 gives 1080-110 = 970 px.
                dlg.getWindow().setLayout((orientationLandscape?dispHeight:dispWidth)-(int)(40*mDensity), ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView textHeader = (TextView)dlg.findViewById(R.id.textHeader);
                textHeader.setText(getResources().getString(R.string.callto)+" "+phoneNumber);
                TextView textSIM1Name = (TextView)dlg.findViewById(R.id.textSIM1Name);
                textSIM1Name.setText(sim1Title);
                TextView textSIM2Name = (TextView)dlg.findViewById(R.id.textSIM2Name);
                textSIM2Name.setText(sim2Title);
                TextView textSIM3Name = (TextView)dlg.findViewById(R.id.textSIM3Name);
                textSIM3Name.setText(sim3Title);
                if(myApplication.defaultTheme.useThemeColors())
                {
                    final View vDlgBg = dlg.findViewById(R.id.ll_select_sim_to_call);
                    vDlgBg.setBackgroundColor(Color.TRANSPARENT);
                    final View divHeaderLine = dlg.findViewById(R.id.divHeaderLine);
                    divHeaderLine.setBackgroundColor(myApplication.defaultTheme.headerDividerColor);
                    textHeader.setTextColor(myApplication.defaultTheme.titleTextColor);
                    textSIM1Name.setTextColor(myApplication.defaultTheme.textColor);
                    textSIM2Name.setTextColor(myApplication.defaultTheme.textColor);
                    textSIM3Name.setTextColor(myApplication.defaultTheme.textColor);
                }

                // Each SIM row and each SIM icon button sets choiceMade before cancel(), so the
                // cancel listener does not finish, and passes the 0-based SIM index to
                // selectSIMCard.
                dlg.findViewById(R.id.sim1select).setOnClickListener(
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            choiceMade = true;
                            selectSIMCard(0, proposedContactId, ruleId);
                            dlg.cancel();
                        }
                    }
                );
                dlg.findViewById(R.id.sim2select).setOnClickListener(
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            choiceMade = true;
                            selectSIMCard(1, proposedContactId, ruleId);
                            dlg.cancel();
                        }
                    }
                );
                View sim3select = dlg.findViewById(R.id.sim3select);
                // With only two SIMs the third row is hidden and gets no click listener.
                if(twoSimsOnly) sim3select.setVisibility(View.GONE);
                else sim3select.setOnClickListener(
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            choiceMade = true;
                            selectSIMCard(2, proposedContactId, ruleId);
                            dlg.cancel();
                        }
                    }
                );

                dlg.setOnCancelListener(
                    new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            // Cancelling without a choice (back, outside touch) ends the activity
                            // with no call.
                            if(!choiceMade)
                                finish();
                        }
                    }
                );

                LinearLayout sim1select = (LinearLayout)dlg.findViewById(R.id.sim1select);
                sim1select.setBackgroundDrawable(myApplication.defaultTheme.getSelectorDrawable());
                LinearLayout sim2select = (LinearLayout)dlg.findViewById(R.id.sim2select);
                sim2select.setBackgroundDrawable(myApplication.defaultTheme.getSelectorDrawable());
                // The third row is styled only when it is shown.
                if(!twoSimsOnly) {((LinearLayout)dlg.findViewById(R.id.sim3select)).setBackgroundDrawable(myApplication.defaultTheme.getSelectorDrawable());}

                ImageButton sim1background = (ImageButton)dlg.findViewById(R.id.sim1background);
                // The theme's SIM icon stands in when there is no custom icon, so styleSimButton
                // always receives an IconDrawables.
                styleSimButton(sim1background, customIcons[0]==null?myApplication.defaultTheme.sim1Icon:customIcons[0], sim1BackgroundColor);
                sim1background.setOnClickListener(
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            choiceMade = true;
                            selectSIMCard(0, proposedContactId, ruleId);
                            dlg.cancel();
                        }
                    }
                );

                ImageButton sim2background = (ImageButton)dlg.findViewById(R.id.sim2background);
                styleSimButton(sim2background, customIcons[1]==null?myApplication.defaultTheme.sim2Icon:customIcons[1], sim2BackgroundColor);
                sim2background.setOnClickListener(
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            choiceMade = true;
                            selectSIMCard(1, proposedContactId, ruleId);
                            dlg.cancel();
                        }
                    }
                );

                if(!twoSimsOnly)
                {
                    ImageButton sim3background = (ImageButton)dlg.findViewById(R.id.sim3background);
                    // The third SIM falls back to the theme's call icon, as the theme supplies SIM
                    // icons only for the first two.
                    styleSimButton(sim3background, customIcons[2]==null?myApplication.defaultTheme.callIcon:customIcons[2], sim3BackgroundColor);
                    sim3background.setOnClickListener(
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                choiceMade = true;
                                selectSIMCard(2, proposedContactId, ruleId);
                                dlg.cancel();
                            }
                        }
                    );
                }

                //делаем радужное разделение
                View simdivider = dlg.findViewById(R.id.simdivider);
                // The divider is a three-stop horizontal gradient with the centre colour between
                // two edge colours.
                GradientDrawable gd  = new GradientDrawable(
                    GradientDrawable.Orientation.RIGHT_LEFT,
                    new int[]{
                        myApplication.defaultTheme.dividerEdgeColor,
                        myApplication.defaultTheme.dividerCenterColor,
                        myApplication.defaultTheme.dividerEdgeColor});
                simdivider.setBackgroundDrawable(gd);
                simdivider = dlg.findViewById(R.id.sim2divider);
                // The second divider separates the third SIM row, so it is hidden together with
                // that row.
                if(twoSimsOnly)
                    simdivider.setVisibility(View.GONE);
                else
                {
                    gd = new GradientDrawable(
                        GradientDrawable.Orientation.RIGHT_LEFT,
                        new int[]{
                            myApplication.defaultTheme.dividerEdgeColor,
                            myApplication.defaultTheme.dividerCenterColor,
                            myApplication.defaultTheme.dividerEdgeColor});
                    simdivider.setBackgroundDrawable(gd);
                }

                dlg.show();
                // The themed window background and decor padding are set after show(), when the
                // window is set up.
                dlg.getWindow().setBackgroundDrawable(myApplication.defaultTheme.getDialogBackground());
                if(myApplication.defaultTheme.dialogFrame.change_background)
                {
                    // The padding is 10 dp plus the frame's own padding on each side, rounded to
                    // pixels: at density 2 with padding_left 4 that is 20+8 = 28 px.
                    final int onePad = (int)(10*mDensity+0.5);
                    dlg.getWindow().getDecorView().setPadding(
                        onePad +(int)(myApplication.defaultTheme.dialogFrame.padding_left*mDensity+0.5),
                        onePad +(int)(myApplication.defaultTheme.dialogFrame.padding_top*mDensity+0.5),
                        onePad +(int)(myApplication.defaultTheme.dialogFrame.padding_right*mDensity+0.5),
                        onePad +(int)(myApplication.defaultTheme.dialogFrame.padding_bottom*mDensity+0.5));
                }
            }
            else
            {
                // Without the chooser, dialMode 2 selects the second SIM and any other mode the
                // first.
                selectSIMCard((dialMode==2)?1:0, proposedContactId, ruleId);
            }
        }
        else
        {
            //когда simChoice 1..3, выбираем SIM с этим номером
            selectSIMCard(simChoice-1, proposedContactId, ruleId);
        }
    }

    /**
     * simChoice is a 0-based SIM index; without a ready call database the activity finishes with
     * no call.
     */
    public final void selectSIMCard(int simChoice, final long proposedContactId, final int ruleId)
    {
        if(serviceBound
           &&dbService!=null
           &&dbService.callDatabase!=null)
        {
            final int simChoiceConst = simChoice;
            DialRule dr = new DialRule();
            boolean isDbWriteNeeded = false;
            // Saving the choice as a rule is offered only in chooser mode 3.
            if(dialMode==3)
            {
                // ruleId 0 means no rule chose a SIM: an existing rule found by mask for
                // lastNumber is left alone, and only a missing rule (id -1) triggers the save
                // step.
                if(ruleId==0)
                {
                    dr = dbService.callDatabase.getDialRuleByMask(lastNumber, false);
                    if(dr._DIALRULES_COLUMN_ID==-1L)
                        isDbWriteNeeded = true;
                }
                else
                {
                    // A rule that set a different SIM is offered for update: with ruleId 2 and the
                    // first SIM tapped, 0+1 is 1, not 2, so the stored rule would be changed.
                    if(ruleId!=-1
                       &&
                       simChoice+1!=ruleId)
                    {
                        dr = dbService.callDatabase.getDialRuleByMask(lastNumber, false);
                        isDbWriteNeeded = true;
                    }
                }
            }
            if(isDbWriteNeeded)
            {
                // Mode 2 never saves; mode 1 saves silently and skips the dialog; other modes keep
                // isDbWriteNeeded and show the dialog below.
                if(autoCreateRuleMode==2)
                    isDbWriteNeeded = false;
                else if(autoCreateRuleMode==1)
                {
                    // A new rule gets zone 0 and priority 250, a mask and a rule built from
                    // lastNumber, and lastNumber as test number and name.
                    if(dr._DIALRULES_COLUMN_ID==-1L)
                    {
                        dr._DIALRULES_COLUMN_ZONEID = 0;
                        dr._DIALRULES_COLUMN_PRIORITY = 250;
                        dr._DIALRULES_COLUMN_MASK = PhoneNumberUtils2.formatNumberForDial(lastNumber);
                        dr._DIALRULES_COLUMN_RULE = PhoneNumberUtils2.insertWaitSeparators(lastNumber);
                        dr._DIALRULES_COLUMN_TESTNUMBER = dr._DIALRULES_COLUMN_NAME = lastNumber;
                    }
                    // The rule stores the SIM number from 1, so it matches the ids that
                    // applyDialRules hands back.
                    dr._DIALRULES_COLUMN_DUALSIMID = simChoice+1;
                    dbService.callDatabase.saveDialRule(dr);
                    // Rules are reloaded so the next call sees the saved rule.
                    dbService.callDatabase.loadDialRules();
                    isDbWriteNeeded = false;
                }
            }
            if(isDbWriteNeeded)
            {
                // Set before the dialog so that Save, Later and Never go on to the call; only the
                // title's cancel button clears it.
                choiceMade = true;
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                final float mDensity = getResources().getDisplayMetrics().density;
                View view = layoutInflater.inflate(R.layout.dialog_save_your_choice_of_sim_card, null);
                view.setPadding(((int)(10*mDensity)), 0, ((int)(10*mDensity)), 0);
                final TextView tvRule = (TextView)view.findViewById(R.id.msgRule);
                tvRule.setTextColor(myApplication.defaultTheme.textColor);
                TextView msgText = (TextView)view.findViewById(R.id.msgText);
                msgText.setTextColor(myApplication.defaultTheme.textColor);
                final CheckedTextView alwaysBox = (CheckedTextView)view.findViewById(R.id.ctvAlways);
                final CheckedTextView neverBox = (CheckedTextView)view.findViewById(R.id.ctvNever);

                //делаем радужное разделение
                View simdivider;
                simdivider = view.findViewById(R.id.simdivider);
                GradientDrawable gd = new GradientDrawable(
                    GradientDrawable.Orientation.RIGHT_LEFT,
                    new int[]{
                        myApplication.defaultTheme.dividerEdgeColor,
                        myApplication.defaultTheme.dividerCenterColor,
                        myApplication.defaultTheme.dividerEdgeColor});
                simdivider.setBackgroundDrawable(gd);
                simdivider = view.findViewById(R.id.simdivider2);
                gd = new GradientDrawable(
                    GradientDrawable.Orientation.RIGHT_LEFT,
                    new int[]{
                        myApplication.defaultTheme.dividerEdgeColor,
                        myApplication.defaultTheme.dividerCenterColor,
                        myApplication.defaultTheme.dividerEdgeColor});
                simdivider.setBackgroundDrawable(gd);
                simdivider = view.findViewById(R.id.simdivider1);
                gd = new GradientDrawable(
                    GradientDrawable.Orientation.RIGHT_LEFT,
                    new int[]{
                        myApplication.defaultTheme.dividerEdgeColor,
                        myApplication.defaultTheme.dividerCenterColor,
                        myApplication.defaultTheme.dividerEdgeColor});
                simdivider.setBackgroundDrawable(gd);

                // The check drawable replaces the check mark and sits on the left of the Always
                // box.
                alwaysBox.setText(R.string.always_store_my_choice_of_SIM_cards);
                alwaysBox.setTextColor(myApplication.defaultTheme.textColor);
                alwaysBox.setSingleLine(false);
                alwaysBox.setCheckMarkDrawable(null);
                alwaysBox.setCompoundDrawablesWithIntrinsicBounds(myApplication.defaultTheme.getCheckDrawable(), null, null, null);
                alwaysBox.setCompoundDrawablePadding((int)(8*mDensity));
                alwaysBox.setBackgroundDrawable(myApplication.defaultTheme.getSelectorDrawable());
                alwaysBox.setOnClickListener(
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View p1)
                        {
                            alwaysBox.toggle();
                            // The dialog reaches this handler through the view tag set after
                            // create(), so the handler depends on the tags set at the end of this
                            // method.
                            final android.app.AlertDialog tmpDialog = (android.app.AlertDialog)alwaysBox.getTag(); 
                            final Button neBt = tmpDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            final Button bufferBt = tmpDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                            final Button neBt2 = tmpDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                            // Checking Always unchecks Never and leaves only Save visible;
                            // INVISIBLE keeps the other buttons' space so the row doesn't shift.
                            // Unchecking shows all three again.
                            if(alwaysBox.isChecked())
                            {
                                neverBox.setChecked(false);
                                if(neBt != null) neBt.setVisibility(View.VISIBLE);
                                if(bufferBt != null) bufferBt.setVisibility(View.INVISIBLE);
                                if(neBt2 != null) neBt2.setVisibility(View.INVISIBLE);
                            }
                            else
                            {
                                if(neBt != null) neBt.setVisibility(View.VISIBLE);
                                if(bufferBt != null) bufferBt.setVisibility(View.VISIBLE);
                                if(neBt2 != null) neBt2.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                );

                neverBox.setText(R.string.never_store_my_choice_of_SIM_cards);
                neverBox.setTextColor(myApplication.defaultTheme.textColor);
                neverBox.setSingleLine(false);
                neverBox.setCheckMarkDrawable(null);
                // The Never box puts its check drawable on the right, mirroring the Always box.
                neverBox.setCompoundDrawablesWithIntrinsicBounds(null, null, myApplication.defaultTheme.getCheckDrawable(), null);
                neverBox.setCompoundDrawablePadding((int)(8*mDensity));
                neverBox.setBackgroundDrawable(myApplication.defaultTheme.getSelectorDrawable());
                neverBox.setOnClickListener(
                    new View.OnClickListener(){
                        @Override
                        public void onClick(View p1)
                        {
                            neverBox.toggle();
                            final android.app.AlertDialog tmpDialog = (android.app.AlertDialog)neverBox.getTag(); 
                            final Button neBt = tmpDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            final Button bufferBt = tmpDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                            final Button neBt2 = tmpDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                            // Checking Never unchecks Always and leaves only the Never button
                            // visible; unchecking restores all three.
                            if(neverBox.isChecked())
                            {
                                alwaysBox.setChecked(false);
                                if(neBt2 != null) neBt2.setVisibility(View.VISIBLE);
                                if(bufferBt != null) bufferBt.setVisibility(View.INVISIBLE);
                                if(neBt != null) neBt.setVisibility(View.INVISIBLE);
                            }
                            else
                            {
                                if(neBt != null) neBt.setVisibility(View.VISIBLE);
                                if(bufferBt != null) bufferBt.setVisibility(View.VISIBLE);
                                if(neBt2 != null) neBt2.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                );
                msgText.setText(R.string.save_your_choice_of_SIM_card);
                SharedPreferences prefs = null;
                try{prefs = PreferenceManager.getDefaultSharedPreferences(this);}catch(Exception ex){}
                String titleKey = NumberedKey.build(simChoice+1, TextBuilder.of("dualsim_sim"), "_title");
                String defaultTitle = NumberedText.build(simChoice+1, TextBuilder.of("SIM"));
                // Shows which pair would be stored, as the number, " <-> " and the title of the
                // chosen SIM.
                tvRule.setText(
                  lastNumber
                  +
                  " <-> "
                  +
                  (
                     (prefs!=null) ?prefs.getString(titleKey, defaultTitle) :defaultTitle
                  )
                );
				// A custom title holds the heading and a cancel button, because the dialog itself
				// can't be cancelled with back.
				final LinearLayout titlehost = new LinearLayout(this);
				titlehost.setOrientation(LinearLayout.HORIZONTAL);
				if(myApplication.defaultTheme.dialogFrame.change_background)
				{
					// With a themed frame each side gets the frame padding, 10 dp and the corner
					// radius horizontally or the frame width vertically.
					titlehost
					  .setPadding(
					  (int)(myApplication.defaultTheme.dialogFrame.padding_left*mDensity+0.5)+(int)(10*mDensity+0.5)+(int)(myApplication.defaultTheme.dialogFrame.radius_corners*mDensity+0.5),
					  (int)(myApplication.defaultTheme.dialogFrame.padding_top*mDensity+0.5)+(int)(10*mDensity+0.5)+(int)(myApplication.defaultTheme.dialogFrame.frame_width*mDensity+0.5),
					  (int)(myApplication.defaultTheme.dialogFrame.padding_right*mDensity+0.5)+(int)(10*mDensity+0.5)+(int)(myApplication.defaultTheme.dialogFrame.radius_corners*mDensity+0.5),
					  (int)(myApplication.defaultTheme.dialogFrame.padding_bottom*mDensity+0.5)+(int)(10*mDensity+0.5)+(int)(myApplication.defaultTheme.dialogFrame.frame_width*mDensity+0.5)
					);
				}
				else
				{
					// Without a frame the horizontal padding is raised to at least 10 dp: with 4
					// dp at density 2 that is 8 px plus 12 px for the missing 6 dp, giving 20 px.
					titlehost
					  .setPadding(
					  (int)(myApplication.defaultTheme.dialogPaddingHorizontal*mDensity+0.5)+((myApplication.defaultTheme.dialogPaddingHorizontal < 10)?(int)((10-myApplication.defaultTheme.dialogPaddingHorizontal)*mDensity+0.5):0),
					  (int)(myApplication.defaultTheme.dialogPaddingVertical*mDensity+0.5)+(int)(10*mDensity+0.5),
					  (int)(myApplication.defaultTheme.dialogPaddingHorizontal*mDensity+0.5)+((myApplication.defaultTheme.dialogPaddingHorizontal < 10)?(int)((10-myApplication.defaultTheme.dialogPaddingHorizontal)*mDensity+0.5):0),
					  (int)(myApplication.defaultTheme.dialogPaddingVertical*mDensity+0.5)+(int)(10*mDensity+0.5)
					);
				}
				TextView title = new TextView(this);
				title.setTextColor(myApplication.defaultTheme.titleTextColor);
				title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				title.setTypeface(Typeface.DEFAULT_BOLD);
				title.setText(R.string.dial_rules_title);
				title.setSingleLine(true);
				LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				localLayoutParams.weight = 1.0f;
				titlehost.addView(title, localLayoutParams);
				Button cancelBt = new Button(this);
				cancelBt.setText(R.string.cancel);
				myApplication.defaultTheme.styleButton(cancelBt);
				cancelBt.setPadding((int)(5*mDensity+0.5), (int)(2*mDensity+0.5), (int)(5*mDensity+0.5), (int)(2*mDensity+0.5));
				cancelBt.setIncludeFontPadding(false);
				cancelBt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				cancelBt.setOnClickListener(
					new View.OnClickListener()
					{
						@Override
						public void onClick(final View v)
						{
							// Clearing choiceMade before cancel() makes the cancel listener finish
							// instead of placing the call.
							choiceMade = false;
							((android.app.AlertDialog)v.getTag()).cancel();
						}
					}
				);
				titlehost.addView(cancelBt, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)(32*mDensity+0.5)));

				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
				final DialRule finalRule = dr;
				dialogBuilder
					.setCustomTitle(titlehost)
					.setView(view)
					.setCancelable(false)
					.setPositiveButton(
					R.string.save,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Always stores mode 1 in both the preference and MainActivity's
							// static field, so later calls save without asking.
							if(alwaysBox.isChecked())
							{
								autoCreateRuleMode = 1;	//сохраняем выбор
								PreferenceHelper.putString(SelectSIMCardActivity.this, "autocreate_dial_rule_when_call", String.valueOf(1));
                        try{MainActivity.autoCreateDialRule = autoCreateRuleMode;}
                        catch(Exception ex){}
							}
							// An id of -1 means no rule was found for this number, so a new rule
							// is filled in as in the silent save path.
							if(finalRule._DIALRULES_COLUMN_ID==-1L)
							{
								finalRule._DIALRULES_COLUMN_ZONEID = 0;
								finalRule._DIALRULES_COLUMN_PRIORITY = 250;
								finalRule._DIALRULES_COLUMN_MASK = PhoneNumberUtils2.formatNumberForDial(lastNumber);
								finalRule._DIALRULES_COLUMN_RULE = PhoneNumberUtils2.insertWaitSeparators(lastNumber);
							finalRule._DIALRULES_COLUMN_TESTNUMBER = finalRule._DIALRULES_COLUMN_NAME = lastNumber;
						}
						finalRule._DIALRULES_COLUMN_DUALSIMID = simChoiceConst+1;
							dbService.callDatabase.saveDialRule(finalRule);
							dbService.callDatabase.loadDialRules();
							choiceMade = true;
							dialog.cancel();
						}
					}
				).setNeutralButton(
					R.string.later,
					new DialogInterface.OnClickListener()
					{
						// Later stores nothing and goes on with the call.
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							choiceMade = true;
							dialog.cancel();
						}
					}
				).setNegativeButton(
					R.string.never,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// With Never checked, mode 2 is stored and no rule is written;
							// otherwise the rule is saved with SIM 0, which the existing comment
							// below describes as never remembering the SIM.
							if(neverBox.isChecked())
							{
								autoCreateRuleMode = 2;	//сохраняем выбор
								PreferenceHelper.putString(SelectSIMCardActivity.this, "autocreate_dial_rule_when_call", String.valueOf(2));
                        try{MainActivity.autoCreateDialRule = autoCreateRuleMode;}
                        catch(Exception ex){}
							}
							else
							{
								if(finalRule._DIALRULES_COLUMN_ID==-1L)
								{
									finalRule._DIALRULES_COLUMN_ZONEID = 0;
									finalRule._DIALRULES_COLUMN_PRIORITY = 250;
									finalRule._DIALRULES_COLUMN_MASK = PhoneNumberUtils2.formatNumberForDial(lastNumber);
									finalRule._DIALRULES_COLUMN_RULE = PhoneNumberUtils2.insertWaitSeparators(lastNumber);
								finalRule._DIALRULES_COLUMN_TESTNUMBER = finalRule._DIALRULES_COLUMN_NAME = lastNumber;
							}
							finalRule._DIALRULES_COLUMN_DUALSIMID = 0;	//никогда не помнить выбранную SIM-кару
								dbService.callDatabase.saveDialRule(finalRule);
								dbService.callDatabase.loadDialRules();
							}
							choiceMade = true;
							dialog.cancel();
						}
					}
				);
		
				dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface p1)
						{
							// Save, Later and Never all leave choiceMade true and lead here to the
							// call; only the title's cancel button makes it finish.
							if(choiceMade)
							{
								placeCallDirect(simChoiceConst, proposedContactId);
							}
							else
							{
								finish();
							}
						}
					});
				AlertDialog dialog = dialogBuilder.create();
				dialog.show();
				// Styled after show(), as the dialog's buttons exist only once it is shown.
				myApplication.defaultTheme.styleDialog(dialog);
				// Tags are set after create() and before any click can occur, so the handlers
				// above always find the dialog.
				cancelBt.setTag(dialog);
				alwaysBox.setTag(dialog);
				neverBox.setTag(dialog);
			}
			else
			{
				placeCallDirect(simChoiceConst, proposedContactId);
			}
			return;
		}
		finish();
	}

	public final void placeCallDirect(int simChoice, long proposedContactId)
	{
		// A call is placed here only on a dual-SIM setup; the activity finishes in every case.
		if(simMode==1)
		{
			if(sendCallInverted)
			{
				if(simChoice==0) simChoice = 1;
				else if(simChoice==1) simChoice = 0;
			}
			String phoneNumber = lastNumber;
			runBackgroundTask(proposedContactId);
			// The encoded copy is used for the "tel:" string URI, while Uri.fromParts encodes
			// lastNumber itself for placeCall.
			if(phoneNumber.indexOf('#')>=0)
				phoneNumber = phoneNumber.replaceAll("#", Uri.encode("#"));
			if(phoneNumber.length()>0)
			{
				boolean isStarCode = PhoneNumberUtils2.isStarCode(lastNumber) || PhoneNumberUtils2.isInvalidPauseOrder(lastNumber) || PhoneNumberUtils2.isFeatureCode(lastNumber);
				if(!oldSendCallMethod && !isStarCode && AppPermissions.checkPermission(this, "android.permission.CALL_PHONE", false))
				{
					TelecomManager telecomManager = (TelecomManager)getApplicationContext().getSystemService(Context.TELECOM_SERVICE);
					Uri uri = Uri.fromParts("tel", lastNumber, null);
					Bundle intentExtras = new Bundle();
					// PhoneNumbers adds the phone account for the 0-based SIM index to the extras
					// used by placeCall.
					PhoneNumbers.putPhoneAccount(this, simChoice, intentExtras);
					try{telecomManager.placeCall(uri, intentExtras);}
					catch(Exception ex){android.util.Log.e("AGC_SelectSIMCard", ex.toString());}
				}
				else if(PhoneNumberUtils.isEmergencyNumber(phoneNumber) && AppPermissions.isDefaultDialer(this))
				{
					TelecomManager telecomManager = (TelecomManager)getApplicationContext().getSystemService(Context.TELECOM_SERVICE);
					Uri uri = Uri.fromParts("tel", phoneNumber, null);
					Bundle intentExtras = new Bundle();
					PhoneNumbers.putPhoneAccount(this, simChoice, intentExtras);
					try{telecomManager.placeCall(uri, intentExtras);}
					catch(Exception ex){android.util.Log.e("AGC_SelectSIMCard", ex.toString());}
				}
				else
				{
					Intent intent = new Intent(Intent.ACTION_CALL);
					// NEW_TASK lets the dialer start in its own task, as this activity finishes
					// right after the pause.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setData(Uri.parse("tel:"+phoneNumber));
					Parcelable intentParcelableSimCardInfo = PhoneNumbers.getPhoneAccountHandle(this, simChoice);
					// The extra is only added when a handle was found, and the dialer then uses
					// its own default SIM.
					if(intentParcelableSimCardInfo != null){intent.putExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE", intentParcelableSimCardInfo);}
					startActivitySafely(intent);
					try {Thread.sleep(finishDelay);}catch(Exception ex){}
				}
			}
		}
		finish();
	}

	public final void runBackgroundTask(long proposedContactId)
	{
		//если контакт не известен или в настройках запрет
		if(proposedContactId < 0 || todayEventsOnCall >= 2) return;

		EventsLoader announcer = new EventsLoader(this);
		// EventsLoader receives the mode, the contact id and a constant 1 as its three Long
		// parameters.
		announcer.execute(new Long[]{(long)todayEventsOnCall, proposedContactId, 1L});
	}
	
	/**
	 * customIcon must be non-null when showCustomIcons is set; both callers pass the theme's icon
	 * when there is no custom file.
	 */
	public final void styleSimButton(ImageButton button, IconDrawables customIcon, int colorIndex)
	{
		// Transparent mode drops background and padding, so the icon fills the button.
		if(transparentBackground)
		{
			//кнопка прозрачная, без фона и отступов
			button.setBackgroundColor(Color.TRANSPARENT);
			button.setPadding(0, 0, 0, 0);
			button.setImageDrawable(
					(!showCustomIcons) ? myApplication.defaultTheme.callIcon.transparentDrawable() : customIcon.getMainIcon()
			);
		}
		else
		{
			//добавляем кнопке фон выбранного цвета
			button.setBackgroundDrawable(AppSettings2.callButtonBackgrounds[colorIndex].getConstantState().newDrawable());
			button.setImageDrawable(
					(showCustomIcons) ?
							customIcon.getMainIcon() :
							myApplication.defaultTheme.callIcon.coloredDrawable()
			);
		}
	}
}
