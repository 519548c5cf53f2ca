/*
 * Runs the configuration screen for a quick-call contact widget, editing one ContactWidgetSettings
 * object that is loaded for the widget id and written back when the user confirms. onCreate themes
 * the screen, wires every control so that each change writes into settings and restyles the live
 * preview, then calls updateViews to push the loaded values into the controls. Contact picking,
 * the preferences screen and photo choosing return through onActivityResult or through callbacks,
 * and each path updates settings before refreshing the preview. The add button saves settings,
 * refreshes the affected widgets and returns RESULT_OK with the widget id, while any other exit
 * leaves the RESULT_CANCELED set at startup.
 */
package ru.lanlaren.acontactnext;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlaren.android.filedialogs.FileDialogs;

import compat.ApiCheck;
import app.model.ContactWidgetSettings;
import app.picker.PickerCallback;
import app.files.PreferenceHelper;
import app.settings.ContactUtils;
import toast.ToastMaker;
import app.ui.FileChooserDialog;
import app.ui.KeyboardVisibilityDetector;
import app.ui.TextColorArrayAdapter;

import java.util.Locale;

import ru.lanlaren.acontactnextdonateedition.R;

public class WidgetContactConfigureActivity extends Activity {

	/**
	 * Index of the custom-style entry in the widget style spinner; positions 1 to 5 are numbered
	 * preset styles.
	 */
	public static final int NONE = 0;
	/**
	 * Stays INVALID_APPWIDGET_ID unless the launching intent carries a widget id, in which case
	 * onCreate finishes before building any UI.
	 */
	public int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * Single mutable settings object shared by all listeners; it is replaced wholesale when the
	 * preferences screen returns.
	 */
	public ContactWidgetSettings settings;
	public LinearLayout bottomButtonsLayout;
	public TabHost tabHost;
	
	public Button addButton;
	public Button settingsButton;
	public Spinner widgetStyleSpinner;
	public TextView displayNameView;
	public ImageView imageView;
	public LinearLayout backgroundLayout;
	public View backgroundView;
	public LinearLayout displayNameLayout;
	public EditText displayNameEdit;
	public EditText phoneEdit;
	public Spinner photoTypeSpinner;	
	public LinearLayout smsButtonLayout;
	public ImageButton smsButton;
	public LinearLayout configButtonLayout;
	public ImageButton configButton;
	public ImageButton selectContactButton;
	public ImageButton loadPhotoButton;
	public ImageButton clearContactButton;
	public CheckBox showDisplayNameCheck;
	public CheckBox showSmsCheck;
	public CheckBox showConfigCheck;

	
    /**
     * Builds and themes the dialog, binds the listeners, fills the controls from stored settings,
     * and opens the contact picker at once when nothing is configured yet.
     */
    @Override
    public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		if( ((myApplication)getApplication()).locale!=null ){
			Locale locale = ((myApplication)getApplication()).locale;
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.setLocale(locale);
			// Writes the application's chosen locale into the base resources before setContentView
			// so that the layout and the getString calls below use that language.
			createConfigurationContext(config);
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
		setTheme(myApplication.themeId);
		setTheme(R.style.MainTheme_Transparent);

		// Set before any early return, so backing out or finishing without confirming reports a
		// cancelled configuration to the widget host.
		setResult(RESULT_CANCELED);

		myApplication.setDensity(getResources().getDisplayMetrics().density);
		myApplication.loadTheme(this);
		
        setContentView(R.layout.widget_contact_configure);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
		   finish();
		   return;
		}
	
		// Settings must exist before any view listener is attached, because every listener below
		// reads or writes this object.
		settings = new ContactWidgetSettings(widgetId);
		settings.loadPrefs(this, true, false);
		
		bottomButtonsLayout = (LinearLayout)findViewById(R.id.bottom_buttons_layout);

		findViewById(R.id.widget_contact_edit_dialog_layout).setBackgroundDrawable(myApplication.defaultTheme.getDialogBackground());

		tabHost = (TabHost)findViewById(R.id.tabHost);

		tabHost.setup();
		TabHost.TabSpec tabSpec1;
		TabHost.TabSpec tabSpec2;

		tabSpec1 = tabHost.newTabSpec("tag1");
		tabSpec1.setContent(R.id.llTab1);
		tabSpec1.setIndicator(getString(R.string.parameters));
		tabHost.addTab(tabSpec1);
		tabSpec2 = tabHost.newTabSpec("tag2");
		tabSpec2.setContent(R.id.llTab2);
		tabSpec2.setIndicator(getString(R.string.action_settings));
		tabHost.addTab(tabSpec2);

		tabHost.setCurrentTab(0);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				hideKeyboard();
			}
		});
		// Tab height of 36dp converted to pixels
		final int height1 = (int) ((36*myApplication.density)+0.5);
		// Worked example: at a density of 2.0, height1 is (int)(72 + 0.5) = 72 px; every tab
		// indicator gets that height and the theme title colour.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) 
		{
			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			tv.setTextColor(myApplication.defaultTheme.titleTextColor);
			tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = height1;
		}
				
		// Hide the bottom buttons while the soft keyboard is open
		KeyboardVisibilityDetector.attach(this, new KeyboardVisibilityDetector.KeyboardListener() {
			@Override
			public void onKeyboardVisibilityChanged(boolean keyboardOpen, int keyboardHeight) {
				// Guards a callback that arrives before the layout field is bound.
				if( bottomButtonsLayout==null )
					return;
				bottomButtonsLayout.setVisibility(keyboardOpen ? View.GONE : View.VISIBLE);
			}
		});
		
		{
			final TextView title = (TextView)findViewById(R.id.alertTitle);
			title.setTextColor(myApplication.defaultTheme.titleTextColor);
			title.setText(R.string.quick_call);
		}

		findViewById(R.id.titleDivider).setBackgroundColor(myApplication.defaultTheme.dividerColor);
		
		{
			final TextView tw1 = (TextView)findViewById(R.id.appwidget_category_basic_settings);
			tw1.setTextColor(myApplication.defaultTheme.titleTextColor);
			tw1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			findViewById(R.id.appwidget_category_basic_settings_divider).setBackgroundColor(myApplication.defaultTheme.dividerColor);
		}
		
		{
			final TextView tw2 = (TextView)findViewById(R.id.appwidget_category_widget_style);
			tw2.setTextColor(myApplication.defaultTheme.titleTextColor);
			tw2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			findViewById(R.id.appwidget_category_widget_style_divider).setBackgroundColor(myApplication.defaultTheme.dividerColor);
		}
		
		{
			final TextView tw3 = (TextView)findViewById(R.id.appwidget_category_advanced_settings);
			tw3.setTextColor(myApplication.defaultTheme.titleTextColor);
			tw3.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			findViewById(R.id.appwidget_category_advanced_settings_divider).setBackgroundColor(myApplication.defaultTheme.dividerColor);
		}
					
		((TextView)findViewById(R.id.appwidget_textview_phototype_title)).setTextColor(myApplication.defaultTheme.textColor);
		((TextView)findViewById(R.id.appwidget_textview_category_advanced_settings_title)).setTextColor(myApplication.defaultTheme.textColor);
		
		// Which TextView shows the name depends on settings.textStyle, so this lookup is repeated
		// whenever the style can change.
		displayNameView = (TextView)findViewById(ContactUtils.selectTextView(settings.textStyle,this));
		displayNameLayout = (LinearLayout)findViewById(R.id.appwidget_displayname_layout);
		showDisplayNameCheck = (CheckBox)findViewById(R.id.appwidget_edit_show_displayname);
		showDisplayNameCheck.setTextColor(myApplication.defaultTheme.textColor);
		showDisplayNameCheck.setButtonDrawable(myApplication.defaultTheme.getCheckBoxDrawable());
		// Each checkbox listener writes its flag into settings and shows or hides the matching
		// preview part, restyling it only while it is visible.
		showDisplayNameCheck.setOnCheckedChangeListener(
			new CheckBox.OnCheckedChangeListener(){
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					settings.showDisplayName=isChecked;
					if( settings.showDisplayName )
					{
						displayNameLayout.setVisibility(View.VISIBLE);
						ContactUtils.applyTextStyle(WidgetContactConfigureActivity.this,displayNameLayout, displayNameView,settings.displayName,settings.textStyle);
					} else {
						displayNameLayout.setVisibility(View.GONE);
					}
				}
			}
		);
	
		backgroundLayout = (LinearLayout)findViewById(R.id.appwidget_background_layout);
		backgroundView = (View)findViewById(R.id.appwidget_background);
				
		smsButtonLayout = (LinearLayout)findViewById(R.id.appwidget_button_sms_layout);
		smsButton = (ImageButton)findViewById(R.id.appwidget_button_sms);
		configButtonLayout = (LinearLayout)findViewById(R.id.appwidget_button_config_layout);
		configButton = (ImageButton)findViewById(R.id.appwidget_button_config);

		showSmsCheck = (CheckBox)findViewById(R.id.appwidget_edit_show_smsbutton);
		showSmsCheck.setTextColor(myApplication.defaultTheme.textColor);
		showSmsCheck.setButtonDrawable(myApplication.defaultTheme.getCheckBoxDrawable());
		showSmsCheck.setOnCheckedChangeListener(
			new CheckBox.OnCheckedChangeListener(){
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					settings.showSendSmsButton=isChecked;
					if( settings.showSendSmsButton )
					{
						smsButtonLayout.setVisibility(View.VISIBLE);
						// The last argument is the drawable passed to applyViewStyle for the SMS
						// button, as it is for the config button below.
						ContactUtils.applyViewStyle(WidgetContactConfigureActivity.this,smsButton, smsButtonLayout, settings.sendSmsButton,R.drawable.round_textsms_36);
					} else {
						smsButtonLayout.setVisibility(View.GONE);
					}
				}
			}
		);
		
		showConfigCheck = (CheckBox)findViewById(R.id.appwidget_edit_show_configbutton);
		showConfigCheck.setTextColor(myApplication.defaultTheme.textColor);
		showConfigCheck.setButtonDrawable(myApplication.defaultTheme.getCheckBoxDrawable());
		showConfigCheck.setOnCheckedChangeListener(
			new CheckBox.OnCheckedChangeListener(){
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					settings.showConfigButton=isChecked;
					if( settings.showConfigButton )
					{
						configButtonLayout.setVisibility(View.VISIBLE);
						ContactUtils.applyViewStyle(WidgetContactConfigureActivity.this,configButton, configButtonLayout, settings.configButton, R.drawable.ic_settings_white_48dp);
					} else {
						configButtonLayout.setVisibility(View.GONE);
					}
				}
			}
		);
		
		imageView = (ImageView)findViewById(R.id.appwidget_image);

		displayNameEdit = (EditText)findViewById(R.id.appwidget_edit_displayname);
		displayNameEdit.setTextColor(myApplication.defaultTheme.textColor);
		displayNameEdit.setHint(R.string.pref_subscreen_set_font_first_last_name);

		phoneEdit = (EditText)findViewById(R.id.appwidget_edit_phonenumber);
		phoneEdit.setTextColor(myApplication.defaultTheme.textColor);
		phoneEdit.setHint(R.string.pref_subscreen_set_font_phonenumber_name);

		photoTypeSpinner = (Spinner)findViewById(R.id.appwidget_spinner_phototype);
		widgetStyleSpinner = (Spinner)findViewById(R.id.appwidget_spinner_widget_style);

		selectContactButton = (ImageButton)findViewById(R.id.button_select_contact);
		selectContactButton.setBackgroundDrawable(myApplication.defaultTheme.getImageButtonBackground());
		selectContactButton.setImageDrawable(myApplication.defaultTheme.selectContactIcon.getDrawable());
		
		loadPhotoButton = (ImageButton)findViewById(R.id.button_load_photo);
		loadPhotoButton.setBackgroundDrawable(myApplication.defaultTheme.getImageButtonBackground());
		loadPhotoButton.setImageDrawable(myApplication.defaultTheme.loadPhotoIcon.getDrawable());

		clearContactButton = (ImageButton)findViewById(R.id.button_clear_contact);
		clearContactButton.setBackgroundDrawable(myApplication.defaultTheme.getImageButtonBackground());
		clearContactButton.setImageDrawable(myApplication.defaultTheme.clearIcon.getDrawable());

		addButton = (Button)findViewById(R.id.add_button);
		myApplication.defaultTheme.styleButton(addButton);
		addButton.setOnClickListener(addClickListener);
		settingsButton = (Button)findViewById(R.id.settings_button);		
		settingsButton.setTextColor(myApplication.defaultTheme.textColor);
		// Takes a fresh copy from the drawable's constant state, so the settings button gets its
		// own instance of the shared background.
		settingsButton.setBackgroundDrawable(myApplication.defaultTheme.buttonBackground==null ? null : (StateListDrawable) myApplication.defaultTheme.buttonBackground.getConstantState().newDrawable());
		settingsButton.setOnClickListener(settingsClickListener);

		((TextView)findViewById(R.id.appwidget_textview_widget_style_title)).setTextColor(myApplication.defaultTheme.textColor);
		// Builds the six style labels: for example, index 0 is the custom label and index 3 reads
		// as the style string followed by " 3".
		String widgetStyleValues[] = new String[6];
		widgetStyleValues[NONE]=getString(R.string.custom_style);
		for( int i=1;i<6;i++)
			widgetStyleValues[i]=getString(R.string.style)+" "+String.valueOf(i);
		
		widgetStyleSpinner.setAdapter(new TextColorArrayAdapter(this,android.R.layout.simple_list_item_1,
			widgetStyleValues,myApplication.defaultTheme.textColor,myApplication.defaultTheme.listBackgroundColor));
		widgetStyleSpinner.setBackgroundDrawable(myApplication.defaultTheme.getSpinnerBackground());
        widgetStyleSpinner.setPopupBackgroundDrawable(null);
		widgetStyleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// Choosing a preset (1 to 5) calls loadPrefs again with both flags false and rebinds
			// displayNameView, because the text style may change; the custom position 0 keeps the
			// current values. updateViews then redraws everything.
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Positions outside the six built entries are ignored.
				if (position < 0 || position > 5)
					return;

				settings.widgetStyle = position;
				if( position>0 ) {
					settings.loadPrefs(WidgetContactConfigureActivity.this,false, false);
					displayNameView = (TextView)findViewById(ContactUtils.selectTextView(settings.textStyle,WidgetContactConfigureActivity.this));
				}
				updateViews();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		photoTypeSpinner.setAdapter(new TextColorArrayAdapter(this,android.R.layout.simple_list_item_1,
			getResources().getStringArray(R.array.photo_drawtype_entries),myApplication.defaultTheme.textColor,myApplication.defaultTheme.listBackgroundColor));
		photoTypeSpinner.setBackgroundDrawable(myApplication.defaultTheme.getSpinnerBackground());
        photoTypeSpinner.setPopupBackgroundDrawable(null);
		photoTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// Converts the spinner position into the stored photo type and reloads the preview
			// photo with the load flag false, the same value updateViews uses.
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				if (position < 0 || position > 16)
					return;
				
				settings.photoType = mapPhotoType(position);
				imageView.setImageDrawable(new BitmapDrawable(ContactUtils.loadContactPhoto(widgetId,WidgetContactConfigureActivity.this,settings.contactId,settings.photoType,settings.contactPicture,false,settings.contactImageUri)));
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		imageView.setOnClickListener(pickClickListener);
		selectContactButton.setOnClickListener(pickClickListener);
		clearContactButton.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					// For the internal ids -4..-1 the clear button also drops the chosen contact
					// and empties both text fields; for other ids it removes only the custom
					// picture.
					if( widgetId>=-4 && widgetId<=-1 ) {
						settings.contactId=-1;
						settings.displayName="";
						settings.phoneNumber="";
						displayNameEdit.setText("");
						phoneEdit.setText(settings.phoneNumber);
					}
					// Both photo sources are emptied so loadContactPhoto falls back to the
					// contact's own photo, and the clear button's enabled state follows hasPhoto.
					settings.contactPicture="";
					settings.contactImageUri=null;
					imageView.setImageDrawable(new BitmapDrawable(ContactUtils.loadContactPhoto(widgetId,WidgetContactConfigureActivity.this,settings.contactId,settings.photoType,settings.contactPicture,true,settings.contactImageUri)));
					myApplication.defaultTheme.setImageButtonEnabled(hasPhoto(),clearContactButton, myApplication.defaultTheme.clearIcon.getDrawable());
				}
			}
		);
		loadPhotoButton.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					// Legacy storage picks a .png by file path; otherwise the system picker
					// returns a Uri. Each branch clears the other source, so at most one of
					// contactPicture and contactImageUri is set.
					if( ApiCheck.isLegacyStorage())
					{
						FileChooserDialog dlg = new FileChooserDialog(WidgetContactConfigureActivity.this,"FileOpen",
							new FileChooserDialog.FileSelectListener()
							{
								public void onFileSelected(String chosenFile) {
									settings.contactPicture = chosenFile;
									settings.contactImageUri = null;
									imageView.setImageDrawable(new BitmapDrawable(ContactUtils.loadContactPhoto(widgetId,WidgetContactConfigureActivity.this,settings.contactId,settings.photoType, settings.contactPicture, true,settings.contactImageUri)));
									myApplication.defaultTheme.setImageButtonEnabled(hasPhoto(),clearContactButton, myApplication.defaultTheme.clearIcon.getDrawable());
								}
							},
							
							new FileChooserDialog.CheckboxSyncListener()
							{
								public void onSync() {
								}
							},
							myApplication.defaultTheme,
							2,
							72
						);
						
						dlg.extension=".png";
						dlg.defaultName = "";
						dlg.show(true);
					}
					else
					{
						FileDialogs.launch( WidgetContactConfigureActivity.this,
							0,
							new String[]{".png"},
							"",
							null,
							new PickerCallback(2)
								{
									@Override
									public void onUriPicked(Uri pathToFile){
										settings.contactPicture = "";
										settings.contactImageUri = pathToFile;
										imageView.setImageDrawable(new BitmapDrawable(ContactUtils.loadContactPhoto(widgetId,WidgetContactConfigureActivity.this,settings.contactId,settings.photoType, settings.contactPicture, true,settings.contactImageUri)));
										myApplication.defaultTheme.setImageButtonEnabled(hasPhoto(),clearContactButton, myApplication.defaultTheme.clearIcon.getDrawable());
									}
								}
							);	
					}
				}
			}
		);
		
		// Live preview of the name; this watcher also fires when updateViews or a contact pick
		// sets the text, writing the same value back.
		displayNameEdit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				settings.displayName = s.toString();
				ContactUtils.applyTextStyle(WidgetContactConfigureActivity.this, displayNameLayout,displayNameView,settings.displayName,settings.textStyle);
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});
		
		// Keeps settings.phoneNumber in step with the field; the add button reads the field again
		// in any case.
		phoneEdit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				settings.phoneNumber = s.toString();
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});
		
		// Must run after every control and listener above is bound, because it reads settings into
		// each of them.
		updateViews();
		
		// An empty configuration sends the user straight to contact selection; an existing one
		// turns the add button into an apply-changes button.
		if( settings.isEmpty())
			openContactPicker();
		else
			addButton.setText(R.string.apply_changes);
    }
	
	/**
	 * Confirms the configuration: takes the final text and photo type from the controls, saves,
	 * refreshes widgets, and returns RESULT_OK with EXTRA_APPWIDGET_ID, which the widget host
	 * expects from a configure activity.
	 */
	public View.OnClickListener addClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			settings.displayName=displayNameEdit.getText().toString();
			settings.phoneNumber=phoneEdit.getText().toString();
			// Goes through mapPhotoType so the spinner position is stored in the settings' own
			// order.
			settings.photoType=mapPhotoType(photoTypeSpinner.getSelectedItemPosition());
			settings.save(WidgetContactConfigureActivity.this);
			
			// Ids -4..-1 are internal widgets: only refresh the missed calls counter
			if( widgetId>=-4 && widgetId<=-1 )
			{
				// Sends the stored missed-calls count to the app's receiver; any exception from
				// the broadcast is swallowed so the save still finishes.
				final int counter = PreferenceHelper.getInt(WidgetContactConfigureActivity.this,"missed_calls_count",0);
				try {
					Intent intent = new Intent("ru.lanlaren.acontactnextdonateedition.DB_SERVICE_RECEIVER_EVENT");
					intent.putExtra("command", "missedcallscounter");
					intent.putExtra("counter",counter);
					WidgetContactConfigureActivity.this.sendBroadcast(intent);	
				} catch (Exception e1) {	}					
			}
			else
			{	
				ToastMaker.makeText(WidgetContactConfigureActivity.this, getResources().getText(R.string.use_double_tap_on_widget), Toast.LENGTH_LONG).toast.show();			

				Context context = WidgetContactConfigureActivity.this;
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				
				// Refreshes this widget first, then every placed instance of the five provider
				// classes, so any widget showing the saved values redraws.
				WidgetContact.resetAndUpdate(context,appWidgetManager,widgetId);
				@SuppressWarnings("rawtypes")
				Class[] classes = new Class[] {
					WidgetContact.class,
					WidgetContact_2_1.class,
					WidgetContact_2_2.class,
					WidgetContact_3_2.class,
					WidgetContact_3_3.class
					};
				for( int i=0;i<classes.length;i++ )
				{
					int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, classes[i]));
					for( int j=0;j<appWidgetIds.length;j++ )
						WidgetContact.resetAndUpdate(context,appWidgetManager,appWidgetIds[j]);
				}
			}
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			setResult(RESULT_OK, resultValue);
			finish();
		}
	};
	
	/**
	 * Saves first so the preferences screen starts from the current edits; request code 102
	 * matches SHOW_PREFERENCES, and its return reloads settings.
	 */
	public View.OnClickListener settingsClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			settings.save(WidgetContactConfigureActivity.this);
			Intent intent = new Intent(WidgetContactConfigureActivity.this,WidgetContactPreferences.class);
			intent.putExtra("appWidgetId", widgetId);
			startActivityForResult(intent, 102);
		}
	};
	
	/**
	 * Shared by the preview image and the select-contact button.
	 */
	public View.OnClickListener pickClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			openContactPicker();
		}
	};
	
	// Spinner positions 1 and 2 are swapped relative to the stored photo type
	public final int mapPhotoType(int p){
		if( p < 0 || p > 16 )
			return 0;
		if( p==1 )
			return 2;
		if( p==2 )
			return 1;
		return p;
	}
    /**
     * Does nothing when no view has focus, since hiding needs a window token; called on tab
     * changes and on resume.
     */
    public void hideKeyboard() {
        if(getCurrentFocus()!=null) {
           ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE))
                   .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

	/**
	 * For the internal ids -4..-1, clearing is allowed whenever a contact is set; for other ids
	 * only when a custom picture path or image Uri exists. The result drives the clear button's
	 * enabled state.
	 */
	public final boolean hasPhoto(){
		if( widgetId>=-4 && widgetId<=-1 )
			return !settings.isEmpty();
		else
			return ( settings.contactPicture.length()>0 || settings.contactImageUri!=null );
	}
	
	/**
	 * Pushes every settings field into the preview and the controls. Setting the edit texts and
	 * spinners fires their listeners, which write the same values back into settings.
	 */
	public final void updateViews()
	{
		ContactUtils.applyViewStyle(WidgetContactConfigureActivity.this,backgroundView, backgroundLayout, settings.backgroundButton,-1);
		imageView.setImageDrawable(new BitmapDrawable(ContactUtils.loadContactPhoto(widgetId,WidgetContactConfigureActivity.this,settings.contactId,settings.photoType, settings.contactPicture, false,settings.contactImageUri)));
		ContactUtils.applyViewStyle(WidgetContactConfigureActivity.this,imageView, backgroundView,settings.contactPictureButton,-1);
		// widgetStyle is used as a spinner position directly, within 0 to 5.
		widgetStyleSpinner.setSelection(settings.widgetStyle);
		displayNameEdit.setText(settings.displayName);
		phoneEdit.setText(settings.phoneNumber);
		// Converts the stored type back into a spinner position.
		photoTypeSpinner.setSelection(mapPhotoType(settings.photoType));
		showDisplayNameCheck.setChecked(settings.showDisplayName);
		showSmsCheck.setChecked(settings.showSendSmsButton);
		showConfigCheck.setChecked(settings.showConfigButton);
		if( settings.showDisplayName )
		{
			displayNameLayout.setVisibility(View.VISIBLE);
			ContactUtils.applyTextStyle(WidgetContactConfigureActivity.this,displayNameLayout, displayNameView,settings.displayName,settings.textStyle);
		} else {
			displayNameLayout.setVisibility(View.GONE);
		}
		if( settings.showSendSmsButton )
		{
			smsButtonLayout.setVisibility(View.VISIBLE);
			ContactUtils.applyViewStyle(WidgetContactConfigureActivity.this,smsButton, smsButtonLayout, settings.sendSmsButton,R.drawable.round_textsms_36);
		}
		else
			smsButtonLayout.setVisibility(View.GONE);

		if( settings.showConfigButton )
		{
			configButtonLayout.setVisibility(View.VISIBLE);
			ContactUtils.applyViewStyle(WidgetContactConfigureActivity.this,configButton, configButtonLayout, settings.configButton, R.drawable.ic_settings_white_48dp);
		}
		else
			configButtonLayout.setVisibility(View.GONE);

		// Re-evaluated last, after every field above has been applied.
		myApplication.defaultTheme.setImageButtonEnabled(hasPhoto(),clearContactButton, myApplication.defaultTheme.clearIcon.getDrawable());
	}
    
    private static final int PICK_CONTACT = 101;
    private static final int SHOW_PREFERENCES = 102;

    /**
     * Mode 1 is passed to SelectContactActivity; the chosen contact comes back through
     * onActivityResult under PICK_CONTACT.
     */
    public final void openContactPicker(){
		Intent i = new Intent().setClass(this, SelectContactActivity.class);
		i.putExtra("MODE", 1);
		startActivityForResult(i,PICK_CONTACT);	
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
	        // A cancelled pick or missing data changes nothing. Missing extras fall back to id -1
	        // and empty strings, and any custom picture is dropped so the contact's own photo is
	        // loaded into the preview.
	        case PICK_CONTACT:
	            if (resultCode == RESULT_OK && data!=null) {
					String phone = data.getStringExtra( "PHONE_NUMBER" );
					String displayName = data.getStringExtra( "CONTACT_NAME" );
					long contactID = data.getLongExtra( "CONTACT_ID", -1 );
					settings.contactId = contactID;
					settings.displayName = displayName!=null ? displayName : "";
					settings.phoneNumber = phone!=null ? phone : "";
					settings.contactPicture = "";
					settings.contactImageUri = null;
					imageView.setImageDrawable(new BitmapDrawable(ContactUtils.loadContactPhoto(widgetId, WidgetContactConfigureActivity.this, settings.contactId, settings.photoType, settings.contactPicture, true,settings.contactImageUri)));
					displayNameEdit.setText(settings.displayName);
					phoneEdit.setText(settings.phoneNumber);	
					myApplication.defaultTheme.setImageButtonEnabled(hasPhoto(),clearContactButton, myApplication.defaultTheme.clearIcon.getDrawable());
				}
	            break;
	            
	        // Runs whatever the result code: settings are rebuilt from storage with both loadPrefs
	        // flags true, the name view is looked up again for the possibly new text style, and
	        // every control is refreshed.
	        case SHOW_PREFERENCES:
	        	settings = new ContactWidgetSettings(widgetId);
	    		settings.loadPrefs(WidgetContactConfigureActivity.this, true, true);
				displayNameView = (TextView)findViewById(ContactUtils.selectTextView(settings.textStyle,this));
	    		updateViews();
				break;
		}
	}
    
	@Override
	public void onResume() {
		// Hides a keyboard that may still be open on return from the picker or the preferences
		// screen.
		super.onResume();
    	hideKeyboard();
	}

    @Override
    public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// Discards the saved view state, so a recreated activity rebuilds every control from the
		// stored settings in onCreate instead.
		outState.clear();
	}
  
	/**
	 * Focus is requested first so the input method has a focused view to attach to.
	 */
	public void showSoftKeyboard(View view) {
	    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	    view.requestFocus();
	    imm.showSoftInput(view, 0);
	}

}
