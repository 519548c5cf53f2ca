/*
 * Hosts the dialer's main screen, which combines a keypad, a digits field and a list that switches
 * between favorites, call log and contacts. The screen's life cycle drives most of the flow.
 * onStart binds DBService and onStop unbinds it. onResume registers the broadcast receivers,
 * creates the tone generator and acts on static restart and recalc flags that other screens set,
 * and onPause undoes each of these in turn. Menu choices go through onPrepareOptionsMenu into a
 * custom item dialog, and then onOptionsItemSelected, which changes the view mode or starts other
 * activities for a result.
 */
package ru.lanlaren.acontactnextdonateedition;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.provider.CallLog;
import android.provider.Contacts;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;

public class MainActivity extends Activity implements AbsListView.OnScrollListener,
                                                    View.OnClickListener, View.OnLongClickListener,
													AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
    /**
     * Pixel width and unscaled height of a keypad key; setupButtonsHeight multiplies only the
     * height by metricsDensity.
     */
    public static int keypad_button_height;
    public static int keypad_button_width;

    // 0 - favorites, 1 - call log, 2 - contacts
    private static int iCurrentViewMode=2;
    private static boolean bOnPauseStatic = false;
    /**
     * Static flags are set from outside this instance and read in onResume, so a change made on
     * another screen takes effect when this one comes back.
     */
    public static boolean bNeedActivityRestart=false;
    public static boolean bNeedApplicationRestart=false;
    public static boolean bNeedActivitySendLogs=false;
    public ProgressDialog dialogLoading;
    private MenuItem mAddToContacts;
    private MenuItem mClearCallog;
    private MenuItem mChangeSubMode;
    private MenuItem mEditGroups;
    private TextView digitsView;
    private Button btnContacts;
    private Button btnFavorites;
    private Button btnHistory;
    private boolean bOnPause;
    private boolean mBigHintReady;
    private boolean bFinishOnPause = false;
    DBService mService;
    boolean mBound = false;
    /**
     * Stays 0 until it is assigned, and while it is 0 every height and padding scaled by it also
     * comes out as 0.
     */
    public static float metricsDensity=0;
    public static int font_keyb_port_numbers_padding_left = 5;
    public static int font_keyb_land_numbers_padding_left = 5;

    BroadcastReceiver onACTION_DEFAULT_SUBSCRIPTION_CHANGED = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            // Falls back to subscription 0 when the broadcast carries no "subscription" extra.
            int subscription = intent.getIntExtra("subscription", 0);
            LG_DEFAULT_SUBSCRIPTION = subscription;
        }
    };

    BroadcastReceiver onShowDismisssDialog = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            // dialogLoading may never have been created, so it is only dismissed if it exists.
            if (dialogLoading != null)
                dialogLoading.dismiss();
        }
    };

    BroadcastReceiver onReloadListEvent = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            // A non-null intent is enough to trigger a full recalculate; the intent's content is
            // not read.
            if (intent != null)
                recalculate();
        }
    };

    /**
     * Each keypad key gets its own SwipeDetector instance, so no two keys share a touch listener
     * object.
     */
    private final SwipeDetector onTouchListener1 = new SwipeDetector(true);
    private final SwipeDetector onTouchListener2 = new SwipeDetector(true);
    private final SwipeDetector onTouchListener3 = new SwipeDetector(true);
    private final SwipeDetector onTouchListener4 = new SwipeDetector(true);
    private final SwipeDetector onTouchListener5 = new SwipeDetector(true);
    private final SwipeDetector onTouchListener6 = new SwipeDetector(true);
    private final SwipeDetector onTouchListener7 = new SwipeDetector(true);
    private final SwipeDetector onTouchListener8 = new SwipeDetector(true);
    private final SwipeDetector onTouchListener9 = new SwipeDetector(true);
    private final SwipeDetector onTouchListenerStar = new SwipeDetector(true);
    private final SwipeDetector onTouchListener0 = new SwipeDetector(true);
    private final SwipeDetector onTouchListenerPound = new SwipeDetector(true);

    private void setupButtonsHeight(int id)
    {
        RelativeLayout btn =(RelativeLayout) findViewById(id);
		// The width is applied as is, while the height is scaled by density; with height 60 and
		// density 1.5 the key becomes 90 px tall.
		LinearLayout.LayoutParams btnparams=new LinearLayout.LayoutParams(MainActivity.keypad_button_width,(int)(MainActivity.keypad_button_height*MainActivity.metricsDensity));
		btn.setLayoutParams(btnparams);
	}
	String sTWLblN;
	String sTWLblT;
	float fFST;
	float fFSN;
	float fTWLblW;
	Typeface tfAlphabet;
	Typeface tfAlphabet1;
	Typeface tfAlphabet2;
	Typeface tfNumber;
	private float fBottomInterfaceScaleLabels =1.0f;
	
	/**
	 * Applies the same horizontal text scale to the three labels of one key (digit plus two letter
	 * rows).
	 */
	private void setupButtonLabelsScaleX(int id1, int id2, int id3)
	{
		TextView btn = (TextView)findViewById(id1);
		btn.setTextScaleX(fBottomInterfaceScaleLabels);

        btn = (TextView)findViewById(id2);
        btn.setTextScaleX(fBottomInterfaceScaleLabels);

		btn = (TextView)findViewById(id3);
		btn.setTextScaleX(fBottomInterfaceScaleLabels);
	}
	
	private String getButtonLabelsString(char cBtn,SharedPreferences prefs,String[] sLanguageBtnsLbls)
	{
		// Indexes the default labels by the key character minus '2' (char 50), so '2' maps to
		// index 0; a key below '2' or past the end of the array throws.
		String retval=prefs.getString("button_labels_"+String.valueOf(cBtn), sLanguageBtnsLbls[cBtn-50]);
		// A stored but empty preference also falls back to the default label.
		if(((String)retval).length()==0)
			retval=sLanguageBtnsLbls[cBtn-50];
    		// Makes sure the label holds a '#', which the next line then turns into '^'.
    		if(retval.indexOf('#') < 0)
        		retval=retval+"#";
    		// Example: key '2' with the stored label "ABC" becomes "ABC#", then "abc#", then
    		// "2abc^%". Any '*' in the label turns into '|' as well.
    		return String.valueOf(cBtn)+retval.toLowerCase().replace('*','|').replace('#','^')+"%";
	}
	
	/**
	 * Sets the digit and two letter labels of one key and measures each with its own typeface. It
	 * lays out the first letter row and records the widest key seen so far in the shared fields.
	 */
	private void setupButtonLabels(int id1, int id2, int id3, String btnLbl1, String btnLbl2, String btnLbl3, boolean bCapLetters)
	{
		float fTWN,fTWL1,fTWL2,fFST1,fFST2;
		// A standalone Paint is used only to measure text at each TextView's current size and the
		// matching typeface, without drawing anything.
		Paint mPaint = new Paint();
		TextView btn = (TextView)findViewById(id1);
		btn.setText(btnLbl1);
		fFSN = btn.getTextSize();
		mPaint.setTextSize(fFSN);
		mPaint.setTypeface(tfNumber);
		fTWN = mPaint.measureText(btnLbl1, 0, btnLbl1.length());
		TextView btnl1 = (TextView)findViewById(id2);
		btnl1.setText(btnLbl2);
		fFST1 = btnl1.getTextSize();
		mPaint.setTextSize(fFST1);
		mPaint.setTypeface(tfAlphabet1);
		fTWL1 = mPaint.measureText(btnLbl2, 0, btnLbl2.length());
		// With no second letter row, the first row is centred vertically in the key; otherwise it
		// moves to the top so both rows fit. A value of 0 removes a rule and 0xFFFFFFFF (-1,
		// RelativeLayout.TRUE) sets it.
		if(btnLbl3.length()==0)
		{
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)btnl1.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0xFFFFFFFF);
	        btnl1.setLayoutParams(layoutParams);
		}
		else
		{
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)btnl1.getLayoutParams();
	        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0xFFFFFFFF);
	        btnl1.setLayoutParams(layoutParams);
		}
		btnl1 = (TextView)findViewById(id3);
		btnl1.setText(btnLbl3);
		fFST2 = btnl1.getTextSize();
		mPaint.setTextSize(fFST2);
		mPaint.setTypeface(tfAlphabet2);
		fTWL2 = mPaint.measureText(btnLbl3,0,btnLbl3.length());
		// Remember the widest label seen so far
		if(fTWLblW<(fTWN+(fTWL1<fTWL2?fTWL2:fTWL1)))
		{
			sTWLblN=btnLbl1;
			fFST=(fTWL1<fTWL2?fFST2:fFST1);
			fTWLblW=(fTWN+(fTWL1<fTWL2?fTWL2:fTWL1));
			sTWLblT=(fTWL1<fTWL2?btnLbl3:btnLbl2);
			tfAlphabet=(fTWL1<fTWL2?tfAlphabet2:tfAlphabet1);
		}
	}
	
	public static boolean bNeedRecalcList=false;
	/**
	 * Gives the key the themed background and a left padding scaled by density for the current
	 * orientation; with density 2.0 and padding 5, that is 10 px.
	 */
	private void setupButtonPaddings(int id, boolean bPort)
	{
        RelativeLayout btn =(RelativeLayout) findViewById(id);
        btn.setBackgroundDrawable(myApplication.themeDrawables.getButtonsBackground());
		btn.setPadding((int)(metricsDensity*(bPort?font_keyb_port_numbers_padding_left:font_keyb_land_numbers_padding_left)), 0, 0, 0);
	}

	/**
	 * Every key gets a click listener. Only the twelve known key ids get a touch listener, and the
	 * long-click listener is added only on request.
	 */
	private void setupButton(int id, boolean bLongClickHandler)
	{
        RelativeLayout btn =(RelativeLayout) findViewById(id);
        btn.setOnClickListener(this);
        switch(id)
        {
            case R.id.button1:
                btn.setOnTouchListener(onTouchListener1);
                break;
            case R.id.button2:
                btn.setOnTouchListener(onTouchListener2);
                break;
            case R.id.button3:
                btn.setOnTouchListener(onTouchListener3);
                break;
            case R.id.button4:
                btn.setOnTouchListener(onTouchListener4);
                break;
            case R.id.button5:
                btn.setOnTouchListener(onTouchListener5);
                break;
            case R.id.button6:
                btn.setOnTouchListener(onTouchListener6);
                break;
            case R.id.button7:
                btn.setOnTouchListener(onTouchListener7);
                break;
            case R.id.button8:
                btn.setOnTouchListener(onTouchListener8);
                break;
            case R.id.button9:
                btn.setOnTouchListener(onTouchListener9);
                break;
            case R.id.buttonstar:
                btn.setOnTouchListener(onTouchListenerStar);
                break;
            case R.id.button0:
                btn.setOnTouchListener(onTouchListener0);
                break;
            case R.id.buttonpound:
                btn.setOnTouchListener(onTouchListenerPound);
                break;
        }
        if(bLongClickHandler)
            btn.setOnLongClickListener(this);
	}
	
	public static boolean bFinishWhenCall=false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
	{
    	// Item ids chosen here are the cases handled in onOptionsItemSelected. References are kept
    	// for the four items whose title or visibility onPrepareOptionsMenu changes.
    	super.onCreateOptionsMenu(menu);

    	menu.add(0, 7, 0, R.string.menu_goto);
        menu.add(0, 3, 0, R.string.menu_favs);
        menu.add(0, 1, 0, R.string.menu_call_log);
        menu.add(0, 2, 0, R.string.menu_contacts);

        mChangeSubMode = menu.add(0, 8, 0, R.string.menu_view_mode_calllog);

        menu.add(0, 6, 0, R.string.menu_new_contacts);
        mAddToContacts = menu.add(0, 0, 0, R.string.menu_add_contacts);
        mClearCallog = menu.add(0, 5, 0, R.string.menu_clear_calllog);
        mEditGroups = menu.add(0, 9, 0, R.string.menu_edit_groups);

        menu.add(0, 4, 0, R.string.menu_settings);

        return true;
    }

    /**
     * Builds a dialog of visible items only. Both lists are filled in the same loop, so the
     * dialog's item index maps straight to the matching MenuItem.
     */
    public void mainOptionsMenu(Menu menu) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        ArrayList<MenuItem> alMenuItems = new ArrayList<MenuItem>();
        ArrayList<String> alStrings = new ArrayList<String>();
        for(int i=0; i<menu.size(); i++) {
            MenuItem mi = menu.getItem(i);
            if(mi.isVisible()) {
                alMenuItems.add(mi);
                alStrings.add(mi.getTitle().toString());
            }
        }
        final MenuItem[] items = alMenuItems.toArray(new MenuItem[0]);
        final String[] itemsString = alStrings.toArray(new String[0]);

        builder.setItems(itemsString, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
                // Sends the chosen item through the normal menu handler, so the dialog and a
                // regular menu run the same code.
                onOptionsItemSelected(items[item]);
            }
        });

        android.app.AlertDialog alert = builder.create();
        alert.show();
        myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Hide the add-to-contacts item when no number is entered
        if (digitsView.getText().toString().trim().length() == 0) {
            // Adding to contacts needs a number, so the item is hidden while the digits field is
            // blank or only whitespace.
            mAddToContacts.setVisible(false);
        } else {
            mAddToContacts.setVisible(true);
        }

        // The sub-mode title and the mode-only items follow the current list mode, and this must
        // happen before the dialog is built so it only lists the visible items.
        switch (iCurrentViewMode)
        {
            case 2: // contacts
                mChangeSubMode.setTitle(R.string.menu_view_mode_contacts);
                mClearCallog.setVisible(false);
                mEditGroups.setVisible(true);
                break;
            case 1: // call log
                mChangeSubMode.setTitle(R.string.menu_view_mode_calllog);
                mClearCallog.setVisible(true);
                mEditGroups.setVisible(false);
                break;
            case 0: // favorites
                mChangeSubMode.setTitle(R.string.menu_view_mode_favorites);
                mClearCallog.setVisible(false);
                mEditGroups.setVisible(false);
                break;
        }

        // Options are shown in a dialog instead of the system menu
        mainOptionsMenu(menu); 

        // Returning false stops the system menu from showing, so only the dialog built above
        // appears.
        return false;
    }
	
	private ToneGenerator mToneGenerator;
    /**
     * Guards creating and releasing mToneGenerator, which happen in onResume and onPause.
     */
    private Object mToneGeneratorLock = new Object();
    
    private void refreshLocaleSettings()
    {
        // The static flag is cleared before the new instance starts, so its onResume does not
        // restart it again.
        bNeedActivityRestart=false;
		Intent intent = new Intent(MainActivity.this, MainActivity.class);
		finish();
		startActivity(intent);
		return;
    }
	
    @Override
    protected void onResume()
	{
        bOnPause = false;
        bOnPauseStatic=false;
        super.onResume();
        
        // Each receiver registered here is unregistered in onPause. Both lists must stay paired,
        // since unregistering a receiver that is not registered throws.
        registerReceiver(onReloadListEvent, new IntentFilter("ru.lanlaren.acontactnextdonateedition.RELOADLIST"));
		registerReceiver(onShowLoadingDialog,new IntentFilter("ru.lanlaren.acontactnextdonateedition.SHOWLOADING_DIALOG"));
		registerReceiver(onShowDismisssDialog,new IntentFilter("ru.lanlaren.acontactnextdonateedition.DISMISS_DIALOG"));
		registerReceiver(onACTION_DEFAULT_SUBSCRIPTION_CHANGED,new IntentFilter("qualcomm.intent.action.ACTION_DEFAULT_SUBSCRIPTION_CHANGED"));
		mBigHintReady=false;
		Log.w("MainActivity", "Activity - onResume start");
        synchronized(mToneGeneratorLock)
		{
            if(mToneGenerator == null)
			{
                try
				{
                    // Creation can fail with a RuntimeException. The generator is then left null,
                    // so any code that plays tones has to check for null.
                    mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC,80);
                    setVolumeControlStream(AudioManager.STREAM_MUSIC);
                }
				catch (RuntimeException e)
				{
                    Log.w("MainActivity", "Exception caught while creating local tone generator: " + e);
                    mToneGenerator = null;
                }
            }
        }
        if(bNeedRecalcList)
        {
            recalculate();
        }
		if(bNeedActivityRestart)
		{
			addShortcuts();
            program_restart(true);
		}
        if(bNeedApplicationRestart)
        {
            program_restart(true);
        }
		
		// The flag is cleared before the dialog is shown, so the dialog appears once per request.
		if(bNeedActivitySendLogs==true)
		{
			bNeedActivitySendLogs=false;
			showDialog(345350);
		}

            Log.w("MainActivity", "OnResume - Check Show Progress Dialog");

		// Both flags must be set to send the task to the back. bFinishOnPause is cleared so it
		// happens only once.
		if(bFinishWhenCall&&bFinishOnPause)
		{
			bFinishOnPause=false;
			moveTaskToBack(true);
		}
    }

    @Override
    protected void onDestroy()
    {
    	android.util.Log.e("MainActivity", "MainActivity onDestroy !!!");
	mBigHintReady=false;
	super.onDestroy();
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        Intent intent = new Intent(this, DBService.class);
        // BIND_AUTO_CREATE starts DBService if it is not running. mService and mBound are only
        // usable after the connection callback.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        // Unbinding only when bound, and then clearing mBound, prevents a second unbind.
        if (mBound) {
             unbindService(mConnection);
             mBound = false;
           }
    }
    
    @Override
    protected void onPause()
	{
    	bOnPause = true;
    	bOnPauseStatic=true;
    	super.onPause();

    	// The maps are saved only when the service is bound and its accessor exists. Otherwise the
    	// step is skipped.
    	if (mBound && mService!=null && mService.contactAccessor!=null)
		{
            mService.contactAccessor.saveMaps();
		}
    	
    	// A visible loading dialog is closed before the receiver that could dismiss it is
    	// unregistered.
    	if(dialogLoading!=null && dialogLoading.isShowing())
    		dialogLoading.dismiss();
    	
    	unregisterReceiver(onReloadListEvent);
    	unregisterReceiver(onShowDismisssDialog);
		unregisterReceiver(onShowLoadingDialog);
		unregisterReceiver(onACTION_DEFAULT_SUBSCRIPTION_CHANGED);
		removeBigHintWindow();
		mBigHintReady=false;
		Log.w("MainActivity", "Activity - onPause start");
        synchronized(mToneGeneratorLock)
        {
            // Releasing the generator and setting it to null lets onResume create a fresh one next
            // time.
            if(mToneGenerator != null)
            {
                mToneGenerator.release();
                mToneGenerator = null;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Add to Contacts
            case 0:
                // The edit screen opens only with a non-empty trimmed number; with a blank number
                // this item does nothing.
                String number = digitsView.getText().toString().trim();
                if (number.length() > 0) {
                    Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                    intent.putExtra(Contacts.Intents.Insert.PHONE, digitsView.getText().toString().trim());
                    intent.setType(Contacts.People.CONTENT_ITEM_TYPE);
                    startActivity(intent);
                }
                break;
            // New contact
            case 6:
                // A new contact opens empty when no digits are entered, and otherwise with the
                // trimmed digits as its phone number.
                if(digitsView.getText().toString().trim().length() == 0) {
                	Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
  		   	        startActivity(intent);
                } else {
                	Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
 				    intent.putExtra(Contacts.Intents.Insert.PHONE, digitsView.getText().toString().trim());
  		   	        startActivity(intent);
                }
		        break;
            // Call log
            case 1:
                ChangeViewMode(1);
                break;
            // Contacts
            case 2:
                ChangeViewMode(2);
                break;
            // Favorites
            case 3:
                ChangeViewMode(0);
                break;
            // Change sub mode
            case 8:
                // Maps the list mode to the switch button of the same section: 0 to favorites, 2
                // to contacts and 1 to history.
                switch(iCurrentViewMode)
                {
                    case 0:
                        ChangeViewSubMode(R.id.btnFavorites);
                        break;
                    case 2:
                        ChangeViewSubMode(R.id.btnContacts);
                        break;
                    case 1:
                        ChangeViewSubMode(R.id.btnHistory);
                        break;
                }
                break;
            // Clear call log
            case 5:
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setTitle(R.string.menu_clear_calllog)
					.setMessage(R.string.alertdialog_clear_calllog)
					.setCancelable(false)
					
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
								// A null selection removes every call log row, and switching back
								// to call log mode shows the emptied list.
								getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
								ChangeViewMode(1);
								}
						})
					
					.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								}
						});
     
                android.app.AlertDialog alert = builder.create();
	            alert.show();
	            myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
                break;
                
            // Settings
            case 4:
		        Intent launchPreferencesIntent = new Intent().setClass(this, Preferences.class);
		        // Request codes 101 (settings), 104 (groups) and 102 (section navigator) let the
		        // result handler tell these launches apart.
		        startActivityForResult(launchPreferencesIntent, 101);
		        break;
            // Edit groups
            case 9:
                Intent editGroupsIntent = new Intent().setClass(this, groupsDetails.class);
                startActivityForResult(editGroupsIntent, 104);
                break;
            // Go to section
            case 7:
                ListViewGotoSection();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    

    private void ListViewGotoSection()
    {
    	// Hides the dialpad before leaving, then passes the section strings and the current list
    	// mode to the section navigator.
    	toggleDialpad(false);
		Intent i = new Intent(this, LVFastSectionNavigator.class);
	    i.putExtra("sectionsarray",MakeSectionsStrings());
	    i.putExtra("viewmode",iCurrentViewMode);
	    startActivityForResult(i,102);
    }
}
