/*
 * Lets the user create, edit or delete one dial rule, made up of a name, a zone (all numbers, one
 * account or one contact), a priority, a digit mask, a rewrite rule, a SIM choice and a test
 * number. Intent extras pick an existing rule by id, or prefill a new one from a contact or a
 * phone number. The widget listeners write every change straight into the shared cdrRuleObject.
 * Once DBService is bound, the stored rule replaces that object and is pushed back into the
 * widgets. doTextChanged re-checks the mask and rule against the test number on every edit and
 * enables the save button only when they agree.
 */
package ru.lanlaren.acontactnext;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the activity that edits a single rule; the widget fields it uses are declared at the end
 * of the class and are all assigned in onCreate.
 */
public class DialRulesActivity extends Activity implements View.OnClickListener {
	/**
	 * Holds the distinct account names read from the raw contacts table; it is built in onCreate
	 * and shown in the zone spinner when the Account zone is chosen.
	 */
	private ArrayAdapter<String> adapterAccount = null;
	/**
	 * Stays null until the service connects, so picking the Contact zone before then leaves the
	 * spinner without a contact list.
	 */
	private ArrayAdapter<ClassContactListItem> adapterContacts = null;

	/**
	 * Holds the rule being edited and is shared by all listeners; it starts as a blank object and
	 * is replaced by the stored one in onServiceConnected, and because the listeners read the
	 * field, later edits go to the replacement.
	 */
	ClassDialRule cdrRuleObject;
	/**
	 * Holds the id of the rule to edit, or -1 when the extra is absent, which means a new rule;
	 * the delete button is shown only when this is 0 or more.
	 */
	long _DIALRULES_COLUMN_ID;
	/**
	 * Holds the contact to prefill a new rule for, or -1 when the extra is absent; when this is 0
	 * or more it takes priority over the number extra, both for the subtitle and for the defaults.
	 */
	long _DIALRULES_CONTACT_ID;
	String _DIALRULES_CONTACT_NAME;
	String _DIALRULES_NUMBER;
	/**
	 * Holds the user-set SIM titles from preferences, falling back to SIM1, SIM2 and SIM3; they
	 * label the SIM radio buttons.
	 */
	String textSIM1Name;
	String textSIM2Name;
	String textSIM3Name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies the app-wide theme chosen elsewhere before the layout is inflated.
		setTheme(myApplication.themeId);

		// Hides the system title; the layout supplies its own header with a back button.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dial_rules);
		textSIM1Name = PreferenceManager.getDefaultSharedPreferences(this).getString("dualsim_sim1_title", "SIM1");
		textSIM2Name = PreferenceManager.getDefaultSharedPreferences(this).getString("dualsim_sim2_title", "SIM2");
		textSIM3Name = PreferenceManager.getDefaultSharedPreferences(this).getString("dualsim_sim3_title", "SIM3");

		Intent i = getIntent();
		_DIALRULES_COLUMN_ID = i.getLongExtra("_DIALRULES_COLUMN_ID", -1);
		_DIALRULES_CONTACT_ID = i.getLongExtra("_DIALRULES_CONTACT_ID", -1);
		_DIALRULES_CONTACT_NAME = i.getStringExtra("_DIALRULES_CONTACT_NAME");
		// Turns missing string extras into empty strings so later length checks and string joins
		// never see null.
		if( _DIALRULES_CONTACT_NAME == null )
			_DIALRULES_CONTACT_NAME = "";
		_DIALRULES_NUMBER = i.getStringExtra("_DIALRULES_NUMBER");
		if( _DIALRULES_NUMBER == null )
			_DIALRULES_NUMBER = "";

		cdrRuleObject = new ClassDialRule();
		// Uses the contact name as the subtitle when a contact was passed, otherwise the number,
		// and hides the subtitle when neither was given.
		if( _DIALRULES_CONTACT_ID >= 0 )
			((TextView)findViewById(R.id.tv_activity_subtitle)).setText(_DIALRULES_CONTACT_NAME);
		else if( _DIALRULES_NUMBER.length() > 0 )
			((TextView)findViewById(R.id.tv_activity_subtitle)).setText(_DIALRULES_NUMBER);
		else
			findViewById(R.id.tv_activity_subtitle).setVisibility( View.GONE );

        ImageButton ib = (ImageButton)findViewById(R.id.ib_Backward);
        ib.setOnClickListener(this);

		textViewPriorityCommentLabel = (TextView) findViewById(R.id.textViewPriorityCommentLabel);
		textViewZoneCommentLabel = (TextView) findViewById(R.id.textViewZoneCommentLabel);
		textViewDualSIMCommentLabel = (TextView) findViewById(R.id.textViewDualSIMCommentLabel);
		textViewResultCommentLabel = (TextView) findViewById(R.id.textViewResultCommentLabel);

		((RadioButton)findViewById(R.id.radioButtonAll)).setButtonDrawable(myApplication.themeDrawables.getRadiobutton_drawable());
		((RadioButton)findViewById(R.id.radioButtonAll)).setText(R.string.dialrules_zone_all);
		((RadioButton)findViewById(R.id.radioButtonAccount)).setButtonDrawable(myApplication.themeDrawables.getRadiobutton_drawable());
		((RadioButton)findViewById(R.id.radioButtonAccount)).setText(R.string.dialrules_zone_account);
		((RadioButton)findViewById(R.id.radioButtonContact)).setButtonDrawable(myApplication.themeDrawables.getRadiobutton_drawable());
		((RadioButton)findViewById(R.id.radioButtonContact)).setText(R.string.dialrules_zone_contact);
		((RadioButton)findViewById(R.id.radioButtonDualSIMDefault)).setButtonDrawable(myApplication.themeDrawables.getRadiobutton_drawable());
		((RadioButton)findViewById(R.id.radioButtonDualSIMDefault)).setText(R.string.dialrules_notchange_title);
		((RadioButton)findViewById(R.id.radioButtonDualSIM1)).setButtonDrawable(myApplication.themeDrawables.getRadiobutton_drawable());
		((RadioButton)findViewById(R.id.radioButtonDualSIM1)).setText(textSIM1Name);
		((RadioButton)findViewById(R.id.radioButtonDualSIM2)).setButtonDrawable(myApplication.themeDrawables.getRadiobutton_drawable());
		((RadioButton)findViewById(R.id.radioButtonDualSIM2)).setText(textSIM2Name);
		((RadioButton)findViewById(R.id.radioButtonDualSIM3)).setButtonDrawable(myApplication.themeDrawables.getRadiobutton_drawable());
		((RadioButton)findViewById(R.id.radioButtonDualSIM3)).setText(textSIM3Name);
		((TextView)findViewById(R.id.tv_activity_title)).setText(R.string.dialrules_dialrule_title);
		((TextView)findViewById(R.id.textViewNameLabel)).setText(getString(R.string.dialrules_name_title) + ":");
		((TextView)findViewById(R.id.textViewNameCommentLabel)).setText(R.string.dialrules_name_comment);
		((TextView)findViewById(R.id.textViewZoneLabel)).setText(getString(R.string.dialrules_zone_title) + ":");
		((TextView)findViewById(R.id.textViewPriorityLabel)).setText(getString(R.string.dialrules_priority_title) + ":");
		((TextView)findViewById(R.id.textViewMaskLabel)).setText(getString(R.string.dialrules_mask_title) + ":");
		((TextView)findViewById(R.id.textViewMaskCommentLabel)).setText(R.string.dialrules_mask_comment);
		((TextView)findViewById(R.id.textViewRuleLabel)).setText(getString(R.string.dialrules_rule_title) + ":");
		((TextView)findViewById(R.id.textViewRuleCommentLabel)).setText(R.string.dialrules_rule_comment);
		((TextView)findViewById(R.id.textViewDualSIMLabel)).setText(getString(R.string.dialrules_dualsim_title) + ":");
		((TextView)findViewById(R.id.textViewTestLabel)).setText(getString(R.string.dialrules_test_title) + ":");
		((TextView)findViewById(R.id.textViewTestCommentLabel)).setText(R.string.dialrules_test_comment);
		((TextView)findViewById(R.id.textViewResultLabel)).setText(getString(R.string.dialrules_result_title) + ":");

		// Uses a layered drawable so setProgressBarColor can tint its progress layer.
		seekBarPriority = (SeekBar)findViewById(R.id.seekBarPriority);
		seekBarPriority.setProgressDrawable(getResources().getDrawable(R.drawable.seek_bar_drawable));
		seekBarPriority.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				String strLevelName;
				if( progress >= 0 && progress < 200 ) {
					setProgressBarColor(seekBar, Color.GRAY);
					strLevelName = getString(R.string.dialrules_priority_ultralow);
				} else if ( progress >= 200 && progress < 400 ) {
					setProgressBarColor(seekBar, Color.BLUE);
					strLevelName = getString(R.string.dialrules_priority_low);
				} else if ( progress >= 400 && progress < 600 ) {
					setProgressBarColor(seekBar, Color.GREEN);
					strLevelName = getString(R.string.dialrules_priority_medium);
				} else if ( progress >= 600 && progress < 800 ) {
					setProgressBarColor(seekBar, Color.YELLOW);
					strLevelName = getString(R.string.dialrules_priority_high);
				} else {
					setProgressBarColor(seekBar, Color.RED);
					strLevelName = getString(R.string.dialrules_priority_ultrahigh);
				}
				cdrRuleObject._DIALRULES_COLUMN_PRIORITY = progress;
				textViewPriorityCommentLabel.setText( strLevelName + " (" + Integer.toString(progress) + ")" );
			}
			// Multiplies the color into the progress layer only, leaving the track untouched; the
			// casts require seek_bar_drawable to be a layer list whose progress layer is a
			// ClipDrawable.
			public void setProgressBarColor( SeekBar seekBar, int newColor ) {
				LayerDrawable layer = (LayerDrawable) seekBar.getProgressDrawable();
				ClipDrawable d1 = (ClipDrawable) layer.findDrawableByLayerId(android.R.id.progress);
			    d1.setColorFilter(newColor, PorterDuff.Mode.MULTIPLY);
			}
		});
		
		radioGroupDualSIM = (RadioGroup)findViewById(R.id.radioGroupDualSIM);
		radioGroupDualSIM.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			// Stores 0 for "don't change" and 1 to 3 for the chosen SIM, then echoes the button's
			// label into the comment line.
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId) {
				case R.id.radioButtonDualSIMDefault:
					cdrRuleObject._DIALRULES_COLUMN_DUALSIMID = 0;
					break;
				case R.id.radioButtonDualSIM1:
					cdrRuleObject._DIALRULES_COLUMN_DUALSIMID = 1;
					break;
				case R.id.radioButtonDualSIM2:
					cdrRuleObject._DIALRULES_COLUMN_DUALSIMID = 2;
					break;
				case R.id.radioButtonDualSIM3:
					cdrRuleObject._DIALRULES_COLUMN_DUALSIMID = 3;
					break;
				}
				textViewDualSIMCommentLabel.setText( ((RadioButton)findViewById(checkedId)).getText() );
			}
		});
		
		radioGroupZone = (RadioGroup)findViewById(R.id.radioGroupZone);
		spinnerZone = (Spinner)findViewById(R.id.spinnerZone);

		ArrayList<String> arrayAccounts = new ArrayList<String>();
		// Reads every raw contact only to gather the distinct account names; the account type
		// column is read but its value is not kept.
		Cursor cur = getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
						new String[] { ContactsContract.RawContacts.ACCOUNT_NAME,
								ContactsContract.RawContacts.ACCOUNT_TYPE }, null, null, null);
		if (cur.moveToFirst()) {
			do {
				String accountName = cur.getString(0);
				cur.getString(1);
				// Skips duplicates with a linear contains check, so each account name appears
				// once, in the order it is first met.
				if (!arrayAccounts.contains(accountName))
					arrayAccounts.add(accountName);
			} while (cur.moveToNext());
		}
		if (cur != null)
			cur.close();
		adapterAccount = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arrayAccounts.toArray(new String[arrayAccounts.size()]));

		radioGroupZone.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			// Zone ids are 0 for all numbers, 1 for an account and 2 for a contact; the spinner is
			// hidden for "all", and the value chosen in the spinner is written by onItemSelected.
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId) {
				case R.id.radioButtonAll:
					cdrRuleObject._DIALRULES_COLUMN_ZONEID = 0;
					spinnerZone.setVisibility(View.GONE);
					break;
				case R.id.radioButtonAccount:
					cdrRuleObject._DIALRULES_COLUMN_ZONEID = 1;
					if( adapterAccount != null)
						spinnerZone.setAdapter( adapterAccount );
					spinnerZone.setVisibility(View.VISIBLE);
					break;
				case R.id.radioButtonContact:
					cdrRuleObject._DIALRULES_COLUMN_ZONEID = 2;
					// When the activity was opened for a specific contact, switching to the
					// Contact zone resets the zone value to that contact as "id|name" and selects
					// its row.
					if( adapterContacts != null) {
						spinnerZone.setAdapter( adapterContacts );
						if( _DIALRULES_CONTACT_ID >= 0 ) {
							cdrRuleObject._DIALRULES_COLUMN_ZONEVALUE = _DIALRULES_CONTACT_ID + "|" + _DIALRULES_CONTACT_NAME ;
							String scontactID = cdrRuleObject._DIALRULES_COLUMN_ZONEVALUE;
							if( scontactID.length() > 0 ) {
								int contactPos = 0;
								// The contact id is the text before the first '|'; a name
								// containing '|' is harmless because only the first one is used.
								int dp = scontactID.indexOf('|');
								if( dp > 0 ) {
									long contactID = Long.valueOf(scontactID.substring(0, dp));
									int nCount = adapterContacts.getCount();
									// Searches the list for the matching contact id; if none is
									// found, contactPos stays 0 and the first contact is selected.
									for( int pos = 0; pos < nCount; pos ++ ) {
										ClassContactListItem item = adapterContacts.getItem(pos);
										if( item._CONTACTS_COLUMN_ID == contactID ) {
											contactPos = pos; break;
										}
									}
								}
								spinnerZone.setSelection(contactPos);
							} else if( ((ArrayAdapter<?>)spinnerZone.getAdapter()).getCount() > 0 ) {
								spinnerZone.setSelection(0);
							}
						}
					}
					spinnerZone.setVisibility(View.VISIBLE);
					break;
				}
				textViewZoneCommentLabel.setText( ((RadioButton)findViewById(checkedId)).getText() );
			}
		});
		spinnerZone.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
				if( radioGroupZone.getCheckedRadioButtonId() == R.id.radioButtonContact ) {
					// Stores contacts as "id|displayname", the same form that the selection code
					// above and in onServiceConnected parses, while account zones store the plain
					// account name.
					ClassContactListItem ccli = ((ArrayAdapter<ClassContactListItem>)spinnerZone.getAdapter()).getItem(selectedItemPosition);
					cdrRuleObject._DIALRULES_COLUMN_ZONEVALUE = ccli._CONTACTS_COLUMN_ID + "|" +  ccli._CONTACTS_COLUMN_DISPLAYNAME;
				} else
					cdrRuleObject._DIALRULES_COLUMN_ZONEVALUE = ((ArrayAdapter<?>)spinnerZone.getAdapter()).getItem(selectedItemPosition).toString();
				// Shows the zone label followed by the selected item's text in brackets.
				textViewZoneCommentLabel.setText( 
						((RadioButton)findViewById(radioGroupZone.getCheckedRadioButtonId())).getText() +
								" (" + ((ArrayAdapter<?>)spinnerZone.getAdapter()).getItem(selectedItemPosition) + ")" );
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
	    buttonAdd = (ImageButton)findViewById(R.id.buttonAdd);
	    buttonAdd.setOnClickListener(this);
	    // The save button starts disabled; only doTextChanged can enable it, and only after the
	    // mask, rule and test number pass every check.
	    ThemeDrawables.setImageButtonEnabled(this, false, buttonAdd, R.drawable.ic_done_white_48dp);
	    buttonDelete = (ImageButton)findViewById(R.id.buttonDelete);
	    buttonDelete.setOnClickListener(this);
	    // The delete button appears only when an existing rule id was passed in.
	    if( _DIALRULES_COLUMN_ID >= 0 )
	    	buttonDelete.setVisibility( View.VISIBLE );
	    else
	    	buttonDelete.setVisibility( View.GONE );

	    View v;
	    v = findViewById(R.id.activity_header);
	    v.setBackgroundDrawable(myApplication.themeDrawables.getButtonsDarkBackground());
	    v.setOnClickListener(this);

		editTextMask = (EditText)findViewById(R.id.editTextMask);
		editTextRule = (EditText)findViewById(R.id.editTextRule);
		editTextTest = (EditText)findViewById(R.id.editTextTest);
		editTextName = (EditText)findViewById(R.id.editTextName);

		// The name has no bearing on validation, so unlike the other three fields it does not call
		// doTextChanged.
		editTextName.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				cdrRuleObject._DIALRULES_COLUMN_NAME = s.toString();
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
	
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		editTextMask.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				cdrRuleObject._DIALRULES_COLUMN_MASK = s.toString();
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
	
			// Runs the check from onTextChanged, which reads the widgets directly; the rule object
			// itself is updated afterwards in afterTextChanged.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				doTextChanged();
			}
		});

		editTextRule.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				cdrRuleObject._DIALRULES_COLUMN_RULE = s.toString();
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
	
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				doTextChanged();
			}
		});

		editTextTest.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				cdrRuleObject._DIALRULES_COLUMN_TESTNUMBER = s.toString();
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
	
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				doTextChanged();
			}
		});
	    /************************************************************************/
	    /****							Double SIM Support						*****/
	    /************************************************************************/
		if( MainActivity.enable_dualsim_support == false ) {
			findViewById(R.id.textViewDualSIMLabel).setVisibility(View.GONE);
			textViewDualSIMCommentLabel.setVisibility(View.GONE);
			findViewById(R.id.textViewDualSIMLayout).setVisibility(View.GONE);
		} else if( ! PreferenceManager.getDefaultSharedPreferences(this).getBoolean("three_sim_cards", false) ) {
			findViewById(R.id.radioButtonDualSIM3).setVisibility(View.GONE);
		}
	    /************************************************************************/
	    /******	Service Connect														*/
	    /************************************************************************/
		Intent intentDBService = new Intent(this, DBService.class);
		// The rule is loaded only after this binding completes, in mConnection; until then the
		// widgets show their layout defaults.
		bindService(intentDBService, mConnection, Context.BIND_AUTO_CREATE);
	}

	// Validates mask/rule against the test number and shows the converted result
	private void doTextChanged() {
	    String strResult, editTextMaskText, editTextRuleText, editTextTestText;
	    boolean bError = false;
	    
	    strResult = "";
	    editTextMaskText = editTextMask.getText().toString();
	    editTextRuleText = editTextRule.getText().toString();
	    editTextTestText = editTextTest.getText().toString();
	    // The test number is passed through GetUnformattedPhoneNumberWithPlus before matching, so
	    // it is the stored mask syntax that must fit the result, not the typed formatting.
	    editTextTestText = StringUtils.GetUnformattedPhoneNumberWithPlus(editTextTestText);
	    Matcher matcher = null;
	    
	    // Errors are appended to strResult, and bError stops later stages so that each run reports
	    // only the first failing check.
	    if( editTextMaskText.length() == 0 || editTextRuleText.length() == 0 ) {
	    	strResult += getString(R.string.dialrules_error_mask_or_rule_empty);
	    	bError = true;
	    }

	    if( ! bError ) {
	    	// Escapes '+' before '#' and '*' are expanded; otherwise the "\+" inside the '*' group
	    	// would be escaped a second time. Any other regex metacharacter in the mask passes
	    	// through unchanged, and a malformed one is caught below as a compile error.
	    	String mask = "^" + editTextMaskText + "$";
	    	mask = mask.replace("+", "\\+");
	    	// '#' captures exactly one digit, and '*' captures any run of digits and plus signs,
	    	// including an empty run.
	    	mask = mask.replace("#", "(\\d)");
	    	String s = mask.replace("*", "([\\d\\+]*)");
	    	try {
				Pattern pattern = Pattern.compile(s);
				matcher = pattern.matcher(editTextTestText);
	    	} catch(Exception e) {
	    		bError = true;
	    		strResult += getString(R.string.dialrules_error_mask_compile);
	    	}
	    	// Uses matches(), so the whole test number must fit the mask; the added ^ and $
	    	// anchors say the same thing.
	    	if( !bError && matcher.matches() != true ) {
	    		bError = true;
	    		strResult += getString(R.string.dialrules_error_mask_failed);
	    	}
	    }
	    
	    if( !bError ) {
	    	int counter = 0;
	    	int counter2 = 0;
	    	// Counts the wildcards, which are the capture groups, and the N placeholders in the
	    	// rule; for example, mask "8*" against rule "+7NN" gives 1 and 2 and is rejected.
	    	for( int i = 0; i < editTextMaskText.length(); i ++ ) {
	    		char ch = editTextMaskText.charAt(i);
		    	switch(ch) {
			    case '#':
				case '*':
					counter ++;
					break;
				}
	    	}
	    	for( int i = 0; i < editTextRuleText.length(); i ++ ) {
	    		char ch = editTextRuleText.charAt(i);
		    	switch(ch) {
			    case 'N':
					counter2 ++;
					break;
				}
	    	}
	    	if( counter != counter2 ) {
	    		bError = true;
	    		strResult += getString(R.string.dialrules_error_rule_count_failed);
	    	}
	    }
	    
	    // Relies on matcher.matches() having succeeded above, which is what makes start and end
	    // valid for each group.
	    if( !bError ) {
	    	strResult += getString(R.string.dialrules_error_mask_success);
	    	
	    	int gc = matcher.groupCount();
	    	// Fills each N in the rule from left to right with the text of capture group i, so the
	    	// groups are consumed in mask order.
	    	for( int i = 1 ; i <= gc ; i ++ ) {
	    		matcher.group(i);
	    		int startIdx = matcher.start(i);
	    		int endIdx = matcher.end(i);
	    		String patternMatch = editTextTestText.substring(startIdx, endIdx);
	    		if( editTextRuleText.indexOf('N') >= 0 ) {
	    			// replaceFirst treats its replacement as a regex replacement string, which
	    			// works here because the captured text contains only digits and '+'.
	    			editTextRuleText = editTextRuleText.replaceFirst("N", patternMatch);
	    		}
	    	}
	    	
	    	strResult += getString(R.string.dialrules_result_title) + ": " + editTextRuleText;
	    }
	    
    	textViewResultCommentLabel.setText( strResult );
	    // Enables the save button exactly when no check failed, so a rule can only be saved while
	    // it converts the test number.
	    ThemeDrawables.setImageButtonEnabled(this, ! bError, buttonAdd, R.drawable.ic_done_white_48dp);
	}
	
	@Override
	protected void onDestroy() {
		// Unbinds the service bound in onCreate; after this, mService must not be used.
		unbindService(mConnection);
		mBound = false;
	    
		super.onDestroy();
	}

    /****************************************************************************/
    /*********						Service Connection							*/
    /****************************************************************************/
	DBService mService;
	/**
	 * Becomes true once the service connects and false on disconnect or destroy.
	 */
	boolean mBound = false;
    /**
     * Loads the contacts list and the rule, fills in defaults for a new rule, then pushes the
     * values into the widgets, whose listeners write them back into cdrRuleObject.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
    	
        public void onServiceConnected(ComponentName className, IBinder service) {
            DBService.LocalBinder binder = (DBService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;

            // Holds the contacts in the same order as adapterContacts, so a position found in
            // arrayContacts is also a valid spinner position.
            ArrayList<ClassContactListItem> arrayContacts = mService.dbContacts.getAllContactsNames();
            adapterContacts = new ArrayAdapter<ClassContactListItem>(DialRulesActivity.this, android.R.layout.simple_list_item_1,
        				arrayContacts.toArray(new ClassContactListItem[arrayContacts.size()]));
            
            // A returned rule id of -1 is treated as a new rule that may be prefilled from the
            // intent extras.
            cdrRuleObject = mService.dbContacts.getDialRuleObject(_DIALRULES_COLUMN_ID);
            if( cdrRuleObject._DIALRULES_COLUMN_ID == -1 && _DIALRULES_CONTACT_ID >= 0 ) {
            	cdrRuleObject._DIALRULES_COLUMN_NAME = _DIALRULES_CONTACT_NAME;
            	cdrRuleObject._DIALRULES_COLUMN_ZONEID = 2;
            	// A new contact rule starts at priority 750, in the high band, with the zone set
            	// to that contact.
            	cdrRuleObject._DIALRULES_COLUMN_PRIORITY = 750;
            	cdrRuleObject._DIALRULES_COLUMN_ZONEVALUE = _DIALRULES_CONTACT_ID + "|" + _DIALRULES_CONTACT_NAME ;
            } else if( cdrRuleObject._DIALRULES_COLUMN_ID == -1 && _DIALRULES_NUMBER.length() > 0 ) {
            	cdrRuleObject._DIALRULES_COLUMN_ZONEID = 0;
            	// A new number rule starts at priority 250, in the low band, for all zones; its
            	// mask is the unformatted number, so the number maps to itself until it is edited.
            	cdrRuleObject._DIALRULES_COLUMN_PRIORITY = 250;
            	cdrRuleObject._DIALRULES_COLUMN_MASK = StringUtils.GetUnformattedPhoneNumberWithPlus(_DIALRULES_NUMBER);
            	cdrRuleObject._DIALRULES_COLUMN_RULE = _DIALRULES_NUMBER;
            	cdrRuleObject._DIALRULES_COLUMN_TESTNUMBER = _DIALRULES_NUMBER;
            	cdrRuleObject._DIALRULES_COLUMN_NAME = _DIALRULES_NUMBER;
            }
            seekBarPriority.setProgress(cdrRuleObject._DIALRULES_COLUMN_PRIORITY);
            // Any zone id other than 0 or 1 selects the Contact button, and any SIM id above 2
            // selects SIM3. Checking a button runs its listener, which switches the spinner
            // adapter before the selection code below.
            radioGroupZone.check(cdrRuleObject._DIALRULES_COLUMN_ZONEID == 0 ? R.id.radioButtonAll :
            					(cdrRuleObject._DIALRULES_COLUMN_ZONEID == 1 ? R.id.radioButtonAccount : R.id.radioButtonContact));
            radioGroupDualSIM.check(cdrRuleObject._DIALRULES_COLUMN_DUALSIMID == 0 ? R.id.radioButtonDualSIMDefault :
				(cdrRuleObject._DIALRULES_COLUMN_DUALSIMID == 1 ? R.id.radioButtonDualSIM1 :
						(cdrRuleObject._DIALRULES_COLUMN_DUALSIMID == 2 ? R.id.radioButtonDualSIM2 : R.id.radioButtonDualSIM3 ) ) );
            // Each setText runs its watcher, so the rule fields are re-stored and doTextChanged
            // refreshes the result line and the save button. The test number is set last, so the
            // final check sees all four values.
            editTextName.setText(cdrRuleObject._DIALRULES_COLUMN_NAME);
            editTextRule.setText(cdrRuleObject._DIALRULES_COLUMN_RULE);
            editTextMask.setText(cdrRuleObject._DIALRULES_COLUMN_MASK);
            editTextTest.setText(cdrRuleObject._DIALRULES_COLUMN_TESTNUMBER);
            // Selects the stored account by name, falls back to the first account when it is not
            // listed, and leaves the selection alone when there are no accounts.
            if( radioGroupZone.getCheckedRadioButtonId() == R.id.radioButtonAccount ) {
            	String accountName = cdrRuleObject._DIALRULES_COLUMN_ZONEVALUE;
                if( ((ArrayAdapter<String>)spinnerZone.getAdapter()).getPosition(accountName) >= 0) {
                	spinnerZone.setSelection(((ArrayAdapter<String>)spinnerZone.getAdapter()).getPosition(accountName));
                } else if( ((ArrayAdapter<?>)spinnerZone.getAdapter()).getCount() > 0 ) {
                	spinnerZone.setSelection(0);
                }
            } else if( radioGroupZone.getCheckedRadioButtonId() == R.id.radioButtonContact ) {
    			// Sets the contact adapter again here, because when the zone radio listener ran,
    			// adapterContacts had only just been created.
    			spinnerZone.setAdapter( adapterContacts );
            	String scontactID = cdrRuleObject._DIALRULES_COLUMN_ZONEVALUE;
            	if( scontactID.length() > 0 ) {
            		int contactPos = 0;
            		int dp = scontactID.indexOf('|');
            		// Parses the id from "id|name" in the same way as the zone listener, falling
            		// back to the first contact when the id is not found.
            		if( dp > 0 ) {
            			long contactID = Long.valueOf(scontactID.substring(0, dp));
            			int nCount = arrayContacts.size();
            			for( int pos = 0; pos < nCount; pos ++ ) {
            				ClassContactListItem item = arrayContacts.get(pos);
            				if( item._CONTACTS_COLUMN_ID == contactID ) {
            					contactPos = pos; break;
            				}
            			}
            		}
                	spinnerZone.setSelection(contactPos);
            	} else if( ((ArrayAdapter<?>)spinnerZone.getAdapter()).getCount() > 0 ) {
                	spinnerZone.setSelection(0);
                }
            }
        }
        public void onServiceDisconnected(ComponentName className) {
            // Clears only the flag; mService keeps its last reference.
            mBound = false;
        }
    };
    
    @Override
    public void onClick(View v) {
    	int iviewID = v.getId(); 
	    switch( iviewID ) {
        // Tapping the header acts like the back button.
        case R.id.activity_header:
        case R.id.ib_Backward:
	    	setResult(2);
			finish();
            break;
	    case R.id.buttonDelete:
	    	// Copies the rule id into a final local so the dialog callback can read it.
	    	final long lItemID = _DIALRULES_COLUMN_ID;
            AlertDialog.Builder dcbuilder = new AlertDialog.Builder(this);
            dcbuilder.setTitle(R.string.dial_rules_delete_title)
                    .setMessage(R.string.dial_rules_delete_text)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                    		        // Deletes the rule through the bound service and then closes
                    		        // the screen with result 1.
                    		        mService.dbContacts.deleteDialRule(lItemID);
        					        Intent resultData = new Intent();
        					        resultData.putExtra("_DIALRULES_COLUMN_ID", -1 );
        					        setResult(1); // for signal that the changes applied
        					        finish();
                                }
                            })
                    .setNegativeButton(android.R.string.no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                }
                            });
            final AlertDialog alert = dcbuilder.create();
            alert.show();
            // Adjusts the dialog's look after show(), since its views exist only once it is
            // displayed.
            myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
            break;
	    case R.id.buttonAdd:
			// Saves the current cdrRuleObject as it stands; by this point the enabled button means
			// the last check passed.
			mService.dbContacts.putDialRule(cdrRuleObject);
	        Intent resultData = new Intent();
	        resultData.putExtra("_DIALRULES_COLUMN_ID", cdrRuleObject._DIALRULES_COLUMN_ID );
	        setResult(1); // for signal that the changes applied
	        finish();
            break;
    	}
    }

	/**
	 * Holds the widgets found in onCreate; the listeners and the service callback read and write
	 * them.
	 */
	private RadioGroup radioGroupZone;
	private RadioGroup radioGroupDualSIM;
	private SeekBar seekBarPriority;
	private Spinner spinnerZone;
	private TextView textViewPriorityCommentLabel;
	private TextView textViewZoneCommentLabel;
	private TextView textViewDualSIMCommentLabel;
	private ImageButton buttonAdd;
	private ImageButton buttonDelete;
	private EditText editTextName;
	private EditText editTextMask;
	private EditText editTextRule;
	private EditText editTextTest;
	private TextView textViewResultCommentLabel;
}
