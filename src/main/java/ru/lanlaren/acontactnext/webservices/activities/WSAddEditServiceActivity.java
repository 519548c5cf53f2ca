/*
 * Builds an add/edit screen for one configured internet service and its list of response parsers,
 * loading the item from the shared-preferences file and id passed in the launching intent. Each
 * validated field restarts its own Runnable on a shared Handler 500 ms after the last edit, and
 * that Runnable sets or clears the field error and re-enables the save menu item through
 * hasValidUrl. Saving copies every field back onto serviceItem, persists it, then makes each
 * parser view collect its editors and persist its own item. The menu also offers export of the
 * item as XML through the system document picker and deletion after a confirmation dialog.
 */
package ru.lanlaren.acontactnext.webservices.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

import settings.DeleteCancelListener;
import helpers.DeleteServiceConfirmListener;
import helpers.InputFieldUtils;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.callfilter.web.CommonUtils2;

import java.io.OutputStream;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import ru.lanlaren.acontactnext.ui.AGTextInputLayout;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesListItem;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesListItemConfig;
import ru.lanlaren.acontactnext.webservices.model.WSObjectResponseParserListItem;
import ru.lanlaren.acontactnext.webservices.model.WSRequestMethods;
import ru.lanlaren.acontactnext.webservices.model.WSResponceDataItem;
import ru.lanlaren.acontactnext.webservices.model.WSResponceParserMethods;
import ru.lanlaren.acontactnext.webservices.model.WSSpanDataItem;
import ru.lanlaren.acontactnext.webservices.ui.WSResponseParserView;
import ru.lanlaren.acontactnextdonateedition.R;

import app.ui.KeyboardVisibilityDetector;

import app.files.PhoneNumbers;

import app.model.NullSafePreferences;

public class WSAddEditServiceActivity extends AppCompatActivity {

	/**
	 * Last keyboard state reported by the detector; compared with each callback so the add button
	 * is only shown or hidden when the state actually changes.
	 */
	public boolean keyboardVisible = false;
	/**
	 * Created with the activity, so every delayed validator posted here runs on the main thread's
	 * looper; all field debouncing shares this one instance.
	 */
	public Handler handler = new Handler();

	public AGTextInputLayout nameInput;
	public AGTextInputLayout urlInput;
	public AGTextInputLayout minNumberLengthInput;
	public AGTextInputLayout dayLimitInput;
	public AGTextInputLayout monthLimitInput;
	public AGTextInputLayout maxNumberLengthInput;
	public AGTextInputLayout requestMethodInput;
	/**
	 * Position in the request-method dropdown adapter, not the stored method id; the id is looked
	 * up from this index when saving, and index 0 is treated specially by the URL validators.
	 */
	public int selectedRequestMethodIndex;
	public AGTextInputLayout jsonSettingsInput;
	public AGTextInputLayout numberPrefixInput;
	public AGTextInputLayout countryCodeInput;
	public AGTextInputLayout regionNamesInput;
	public AGTextInputLayout openUrlInput;
	public AGTextInputLayout openUrlTitleInput;
	public SwitchMaterial openUrlForContactSwitch;
	public SwitchMaterial openUrlForUnknownNumberSwitch;

	public LinearLayout responseParsersContainer;

	public ExtendedFloatingActionButton addServiceButton;
	public LayoutInflater inflater;

	public ArrayAdapter<WSSpanDataItem> requestMethodAdapter;

	/**
	 * Identifies the item being edited; all four come from intent extras in onCreate, and a
	 * missing name, id or position ends the activity there.
	 */
	public String sharedPrefsName;
	public int itemId;
	public int position;
	public boolean isNew;

	/**
	 * Captured in onPrepareOptionsMenu and null until the menu is first prepared, so every
	 * validator checks it for null before toggling it.
	 */
	public MenuItem saveMenuItem;

	public WSInternetServicesListItem serviceItem;
	public WSInternetServicesListItemConfig config;

	/**
	 * Each validator is one long-lived instance so that handler.removeCallbacks can find and
	 * cancel an already posted run of the same object.
	 */
	public RequestUrlValidator requestUrlValidatorTask = new RequestUrlValidator();
	public OpenUrlValidator openUrlValidatorTask = new OpenUrlValidator();
	public NameValidator nameValidatorTask = new NameValidator();
	public JsonSettingsValidator jsonSettingsValidatorTask = new JsonSettingsValidator();
	public MinNumberLengthValidator minNumberLengthValidatorTask = new MinNumberLengthValidator();
	public DayLimitValidator dayLimitValidatorTask = new DayLimitValidator();
	public MonthLimitValidator monthLimitValidatorTask = new MonthLimitValidator();
	public MaxNumberLengthValidator maxNumberLengthValidatorTask = new MaxNumberLengthValidator();

	/**
	 * Decides whether save is allowed: a name is required, plus either a request URL that matches
	 * Patterns.WEB_URL or, when the open-URL feature is enabled, an open URL that matches. It does
	 * not look for a %s placeholder; that check only sets field errors. Example: request URL
	 * empty, open URL enabled and well formed, name set gives true.
	 */
	public final boolean hasValidUrl() {
		// Rejects early when there is no usable URL at all: both fields empty, or the request URL
		// empty while the open-URL field is switched off by config.
		if (InputFieldUtils.isEmpty(urlInput) && InputFieldUtils.isEmpty(openUrlInput) || (InputFieldUtils.isEmpty(urlInput) && !config.isOpenUrlEnabled())) {
			return false;
		}

		if (InputFieldUtils.isEmpty(nameInput)) {
			return false;
		}

		// URL templates are checked with a sample number filled in
		if (!InputFieldUtils.isEmpty(urlInput) &&
			Patterns.WEB_URL.matcher(PhoneNumbers.formatWithNumber(urlInput.getEditText().getText().toString(), "1234567")).matches()) {
			return true;
		}

		// Only reached when the request URL is empty or fails the pattern, so a valid open URL
		// alone can still enable saving.
		if (config.isOpenUrlEnabled()) {
			if (!InputFieldUtils.isEmpty(openUrlInput) &&
				Patterns.WEB_URL.matcher(PhoneNumbers.formatWithNumber(openUrlInput.getEditText().getText().toString(), "1234567")).matches()) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wsactivity_add_service);

		// Enables the action bar's home affordance, which onOptionsItemSelected handles as
		// android.R.id.home by finishing.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		nameInput = findViewById(R.id.name);
		urlInput = findViewById(R.id.url);
		minNumberLengthInput = findViewById(R.id.minNumberLength);
		dayLimitInput = findViewById(R.id.dayLimit);
		monthLimitInput = findViewById(R.id.monthLimit);
		maxNumberLengthInput = findViewById(R.id.maxNumberLength);
		requestMethodInput = findViewById(R.id.requestMethodId);
		jsonSettingsInput = findViewById(R.id.jsonSettings);
		numberPrefixInput = findViewById(R.id.numberPrefix);
		countryCodeInput = findViewById(R.id.countryCode);
		regionNamesInput = findViewById(R.id.regionNames);
		openUrlInput = findViewById(R.id.openUrl);
		openUrlTitleInput = findViewById(R.id.openUrlTitle);
		openUrlForContactSwitch = findViewById(R.id.openUrlForContact);
		openUrlForUnknownNumberSwitch = findViewById(R.id.openUrlForUnknownNumber);
		responseParsersContainer = findViewById(R.id.responseParsers);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		addServiceButton = findViewById(R.id.floatingActionButton);

		// Asks the parser list for a new item; a view is added and focused only when addNewItem
		// returns a non-null item.
		addServiceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				WSObjectResponseParserListItem newParser = serviceItem.getResponseParserList().addNewItem();
				if (newParser != null) {
					WSResponseParserView view2 = createResponseParserView(newParser);
					responseParsersContainer.addView(view2);
					view2.getName().requestFocus();
				}
			}
		});

		// Debounce pattern used for every validated field: cancel any pending run, then post
		// again, so the check fires 500 ms after the last keystroke rather than on each one.
		urlInput.getEditText().addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				handler.removeCallbacks(requestUrlValidatorTask);
				handler.postDelayed(requestUrlValidatorTask, 500);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});

		// Tapping the end icon either clears the helper text or shows this field's hint string,
		// chosen by a flag on the layout; the same pattern repeats for the other fields below.
		urlInput.setEndIconOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View w) {
				urlInput.setHelperText(urlInput.isHelperTextEnabled() ?
					null : getString(R.string.cis_request_url_hint));
			}
		});

		openUrlInput.getEditText().addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				handler.removeCallbacks(openUrlValidatorTask);
				handler.postDelayed(openUrlValidatorTask, 500);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});

		openUrlInput.setEndIconOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View w) {
				openUrlInput.setHelperText(openUrlInput.isHelperTextEnabled() ?
					null : getString(R.string.cis_open_url_hint));
			}
		});

		openUrlTitleInput.setEndIconOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View w) {
				openUrlTitleInput.setHelperText(openUrlTitleInput.isHelperTextEnabled() ?
					null : getString(R.string.cis_open_urltitle_hint));
			}
		});

		nameInput.getEditText().addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				handler.removeCallbacks(nameValidatorTask);
				handler.postDelayed(nameValidatorTask, 500);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});

		nameInput.setEndIconOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View w) {
				nameInput.setHelperText(nameInput.isHelperTextEnabled() ?
					null : getString(R.string.cis_service_name_hint));
			}
		});

		jsonSettingsInput.getEditText().addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				handler.removeCallbacks(jsonSettingsValidatorTask);
				handler.postDelayed(jsonSettingsValidatorTask, 500);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});

		jsonSettingsInput.setEndIconOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View w) {
				jsonSettingsInput.setHelperText(jsonSettingsInput.isHelperTextEnabled() ?
					null : getString(R.string.cis_json_settings_hint));
			}
		});

		numberPrefixInput.setEndIconOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View w) {
				numberPrefixInput.setHelperText(numberPrefixInput.isHelperTextEnabled() ?
					null : getString(R.string.cis_number_prefix_hint));
			}
		});

		countryCodeInput.setEndIconOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View w) {
				countryCodeInput.setHelperText(countryCodeInput.isHelperTextEnabled() ?
					null : getString(R.string.cis_country_code_hint));
			}
		});

		regionNamesInput.setEndIconOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View w) {
				regionNamesInput.setHelperText(regionNamesInput.isHelperTextEnabled() ?
					null : getString(R.string.cis_region_names_hint));
			}
		});

		minNumberLengthInput.getEditText().addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				handler.removeCallbacks(minNumberLengthValidatorTask);
				handler.postDelayed(minNumberLengthValidatorTask, 500);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});

		minNumberLengthInput.setEndIconOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View w) {
				minNumberLengthInput.setHelperText(minNumberLengthInput.isHelperTextEnabled() ?
					null : getString(R.string.cis_minimum_phone_number_length_hint));
			}
		});

		dayLimitInput.getEditText().addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				handler.removeCallbacks(dayLimitValidatorTask);
				handler.postDelayed(dayLimitValidatorTask, 500);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});

		dayLimitInput.setEndIconOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View w) {
				dayLimitInput.setHelperText(dayLimitInput.isHelperTextEnabled() ?
					null : getString(R.string.maximum_requests_per_day));
			}
		});

		monthLimitInput.getEditText().addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				handler.removeCallbacks(monthLimitValidatorTask);
				handler.postDelayed(monthLimitValidatorTask, 500);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});

		monthLimitInput.setEndIconOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View w) {
				monthLimitInput.setHelperText(monthLimitInput.isHelperTextEnabled() ?
					null : getString(R.string.maximum_requests_per_month));
			}
		});

		maxNumberLengthInput.getEditText().addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				handler.removeCallbacks(maxNumberLengthValidatorTask);
				handler.postDelayed(maxNumberLengthValidatorTask, 500);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});

		maxNumberLengthInput.setEndIconOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View w) {
				maxNumberLengthInput.setHelperText(maxNumberLengthInput.isHelperTextEnabled() ?
					null : getString(R.string.cis_maximum_phone_number_length_hint));
			}
		});

		((AutoCompleteTextView)requestMethodInput.getEditText()).
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Changing the method re-runs the URL checks, because the request URL rule about a
				// missing %s placeholder depends on whether index 0 is selected.
				selectedRequestMethodIndex = position;

				handler.removeCallbacks(requestUrlValidatorTask);
				handler.postDelayed(requestUrlValidatorTask, 500);

				if (config.isOpenUrlEnabled()) {
					handler.removeCallbacks(openUrlValidatorTask);
					handler.postDelayed(openUrlValidatorTask, 500);
				}
			}
		});

		// Hides the floating add button while the soft keyboard is open and restores it when the
		// keyboard closes.
		KeyboardVisibilityDetector.attach(this, new KeyboardVisibilityDetector.KeyboardListener() {
			@Override
			public void onKeyboardVisibilityChanged(boolean keyboardVisible2, int keyboardHeight) {
				if (keyboardVisible != keyboardVisible2) {
					keyboardVisible = keyboardVisible2;

					if (keyboardVisible2) {
						addServiceButton.setVisibility(View.GONE);
					}
					else {
						addServiceButton.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// Dropdown items come from getRequestMethodsArray, while the index lookup below walks
		// getRequestMethods; both must list methods in the same order for the index to map back to
		// the right id.
		requestMethodAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
			WSRequestMethods.getInstance().getRequestMethodsArray());
		((AutoCompleteTextView)requestMethodInput.getEditText()).
		setAdapter(requestMethodAdapter);

		Intent inIntent = getIntent();
		sharedPrefsName = inIntent.getStringExtra("ws_shared_prefs_name");
		itemId = inIntent.getIntExtra("itemid", -1);
		position = inIntent.getIntExtra("position", -1);
		isNew = inIntent.getBooleanExtra("isnew", false);

		// Any missing extra ends the screen before serviceItem and config are created.
		if (TextUtils.isEmpty(sharedPrefsName) || itemId == -1 || (position == -1)) {
			finish();
			return;
		}

		NullSafePreferences sp = NullSafePreferences.open(WSAddEditServiceActivity.this, sharedPrefsName, Context.MODE_PRIVATE);

		// LoadPreferences returns the loaded item or null; a null result closes the screen.
		serviceItem = new WSInternetServicesListItem(WSAddEditServiceActivity.this,
													 sharedPrefsName, sp, itemId).LoadPreferences();

		if (serviceItem == null) {
			finish();
			return;
		}

		// Config is built from the item's own save-preferences name, and decides which open-URL
		// fields are shown, saved and validated.
		config = new WSInternetServicesListItemConfig(serviceItem.getSaveSharedPreferencesName());
		serviceItem.Position = position;

		nameInput.getEditText().setText(serviceItem.getName());
		urlInput.getEditText().setText(serviceItem.getUrl());

		// Maps the stored method id to an adapter position; if no entry has that id, index 0 is
		// used. Example: stored id matches the third entry, giving index 2.
		int requestMethodId = serviceItem.getRequestMethod();
		List<WSSpanDataItem> requestMethodItems = WSRequestMethods.getInstance().getRequestMethods();
		int requestMethodIndex = 0;
		int count2 = requestMethodItems.size() ;
		for (int n = 0; n < count2; n++) {
			WSSpanDataItem item2 = requestMethodItems.get(n);
			if (item2.getMethodId() == requestMethodId) {
				requestMethodIndex = n;
				break;
			}
		}
		// Passing false to setText stops the AutoCompleteTextView from filtering its list on this
		// programmatic text, so the full dropdown stays available.
		selectedRequestMethodIndex = requestMethodIndex;
		((AutoCompleteTextView)requestMethodInput.getEditText()).
			setText(((AutoCompleteTextView)requestMethodInput.getEditText()).
				getAdapter().getItem(selectedRequestMethodIndex).toString(), false);

		// A stored value of 0 or less is shown as an empty field; saving an empty field stores 0
		// again, so the round trip is stable.
		if (serviceItem.getMinNumberLength() > 0) {
			minNumberLengthInput.getEditText().setText(String.valueOf(serviceItem.getMinNumberLength()));
		} else {
			minNumberLengthInput.getEditText().setText("");
		}
		if (serviceItem.getDayLimit() > 0) {
			dayLimitInput.getEditText().setText(String.valueOf(serviceItem.getDayLimit()));
		} else {
			dayLimitInput.getEditText().setText("");
		}
		if (serviceItem.getMonthLimit() > 0) {
			monthLimitInput.getEditText().setText(String.valueOf(serviceItem.getMonthLimit()));
		} else {
			monthLimitInput.getEditText().setText("");
		}
		if (serviceItem.getMaxNumberLength() > 0) {
			maxNumberLengthInput.getEditText().setText(String.valueOf(serviceItem.getMaxNumberLength()));
		} else {
			maxNumberLengthInput.getEditText().setText("");
		}
		jsonSettingsInput.getEditText().setText(serviceItem.getJsonSettings());
		numberPrefixInput.getEditText().setText(serviceItem.getNumberPrefix());
		countryCodeInput.getEditText().setText(serviceItem.getCountryCode());
		regionNamesInput.getEditText().setText(serviceItem.getRegionNames());

		// Fields disabled by config are hidden rather than filled, and the save path skips them,
		// so their stored values stay untouched.
		if (config.isOpenUrlEnabled()) {
			openUrlInput.getEditText().setText(serviceItem.getOpenUrl());
		} else {
			openUrlInput.setVisibility(View.GONE);
		}

		if (config.isOpenUrlTitleEnabled()) {
			openUrlTitleInput.getEditText().setText(serviceItem.getOpenUrlTitle());
		} else {
			openUrlTitleInput.setVisibility(View.GONE);
		}

		if (config.isOpenUrlForContactEnabled()) {
			openUrlForContactSwitch.setChecked(serviceItem.isOpenUrlForContact());
		} else {
			openUrlForContactSwitch.setVisibility(View.GONE);
		}

		if (config.isOpenUrlForUnknownNumberEnabled()) {
			openUrlForUnknownNumberSwitch.setChecked(serviceItem.isOpenUrlForUnknownNumber());
		} else {
			openUrlForUnknownNumberSwitch.setVisibility(View.GONE);
		}

		// One parser view is inflated per stored parser, in list order; the save loop later walks
		// these children in the same order.
		if (serviceItem.getResponseParserList().getResponseParserListItems().size() > 0) {
			for (int i = 0; i < serviceItem.getResponseParserList().getResponseParserListItems().size(); i++) {
				WSObjectResponseParserListItem parser = (WSObjectResponseParserListItem)
						serviceItem.getResponseParserList().getResponseParserListItems().get(i);

				WSResponseParserView view = createResponseParserView(parser);

				responseParsersContainer.addView(view);
			}
		}
		
		if (isNew) {
			getSupportActionBar().setTitle(R.string.cis_add_service);
		} else {
			getSupportActionBar().setTitle(R.string.cis_edit_service);
		}

		// Only effective if the menu was already prepared; otherwise onPrepareOptionsMenu sets the
		// enabled state itself.
		if (saveMenuItem != null) {
			saveMenuItem.setEnabled(hasValidUrl());
		}

	}

	/**
	 * Inflates one parser editor and fills it from parserItem. With a non-null item it binds three
	 * dropdowns from WSResponceParserMethods for this service type, selects each stored id, loads
	 * the text fields and shows a delete icon; with null it only shows an add icon.
	 */
	public final WSResponseParserView createResponseParserView(WSObjectResponseParserListItem parserItem) {
		// Inflated with attachToRoot false so the parent supplies layout params while the caller
		// decides when to add the view to the container.
		WSResponseParserView parserView = (WSResponseParserView)inflater.inflate(R.layout.cisresponse_parser_view_layout,
		responseParsersContainer,false);

		// Selects which set of data items, processing methods and data types the dropdowns offer.
		int servicesType = serviceItem.getServicesType();

		// Stored on the view as its callback; it gives the view's delete action this activity.
		ResponseParserCallback listener = new ServiceResponseParserListener(this);

		parserView.responseParserListItem = parserItem;
		parserView.listener = listener;

		if (parserItem != null) {

			parserView.dataItemAdapter = new ArrayAdapter<>(parserView.getContext(), android.R.layout.simple_list_item_1,
					WSResponceParserMethods.getInstance(servicesType).getResponceDataItemsArray());
			((AutoCompleteTextView)parserView.dataItemIdLayout.getEditText()).
			setAdapter(parserView.dataItemAdapter);

			parserView.processingMethodAdapter = new ArrayAdapter<>(parserView.getContext(), android.R.layout.simple_list_item_1,
					WSResponceParserMethods.getInstance(servicesType).getResponceProcessingMethodsArray());
			((AutoCompleteTextView)parserView.processingMethodLayout.getEditText()).
			setAdapter(parserView.processingMethodAdapter);

			parserView.dataTypeAdapter = new ArrayAdapter<>(parserView.getContext(), android.R.layout.simple_list_item_1,
					WSResponceParserMethods.getInstance(servicesType).getDataTypesArray());
			((AutoCompleteTextView)parserView.dataTypeLayout.getEditText()).
			setAdapter(parserView.dataTypeAdapter);

			// Same id-to-position search as the request method: first entry whose method id equals
			// the stored value, or position 0 when none does.
			int dataItemId = parserItem.getDataItemId();
			List<WSResponceDataItem> dataItems = WSResponceParserMethods.getInstance(servicesType).getResponceDataItems();
			int i = 0;
			int count2 = dataItems.size();
			for (int n = 0; n < count2; n++) {
				WSResponceDataItem item2 = dataItems.get(n);
				if (item2.getMethodId() == dataItemId) {
					i = n;
					break;
				}
			}
			parserView.dataItemPosition = i;
			((AutoCompleteTextView)parserView.dataItemIdLayout.getEditText()).
				setText(((AutoCompleteTextView)parserView.dataItemIdLayout.getEditText()).
					getAdapter().getItem(parserView.dataItemPosition).toString(), false);

			int processingMethodId = parserItem.getProcessingMethodId();
			List<WSSpanDataItem> methodItems = WSResponceParserMethods.getInstance(servicesType).getProcessingMethods();
			i = 0;
			count2 = methodItems.size();
			for (int n = 0; n < count2; n++) {
				WSSpanDataItem item2 = methodItems.get(n);
				if (item2.getMethodId() == processingMethodId) {
					i = n;
					break;
				}
			}
			parserView.processingMethodPosition = i;
			((AutoCompleteTextView)parserView.processingMethodLayout.getEditText()).
				setText(((AutoCompleteTextView)parserView.processingMethodLayout.getEditText()).
					getAdapter().getItem(parserView.processingMethodPosition).toString(), false);

			int dataType = parserItem.getDataType();
			List<WSSpanDataItem> spanItems = WSResponceParserMethods.getInstance(servicesType).getDataTypes();
			i = 0;
			count2 = spanItems.size();
			for (int n = 0; n < count2; n++) {
				WSSpanDataItem item2 = spanItems.get(n);
				if (item2.getMethodId() == dataType) {
					i = n;
					break;
				}
			}
			parserView.dataTypePosition = i;
			((AutoCompleteTextView)parserView.dataTypeLayout.getEditText()).
				setText(((AutoCompleteTextView)parserView.dataTypeLayout.getEditText()).
					getAdapter().getItem(parserView.dataTypePosition).toString(), false);

			// These calls run after the values they follow are filled in (data type, name, enable
			// checkbox); keep that order when adding fields so they see the loaded values rather
			// than the inflated defaults.
			parserView.updateVisibilityByDataType();
			parserView.nameLayout.getEditText().setText(parserItem.getName());
			parserView.updateParserTitle();
			parserView.connectorLayout.getEditText().setText(parserItem.getConnector());
			parserView.defaultValueLayout.getEditText().setText(parserItem.getDefaultValue());
			parserView.endParsingSwitch.setChecked(parserItem.isEndParsingIfFound());
			parserView.enableParserCheckBox.setChecked(parserItem.isEnableParser());
			parserView.updateEditorsEnabled();
			parserView.regexLayout.getEditText().setText(parserItem.getRegex());
			parserView.emptyRegexLayout.getEditText().setText(parserItem.getEmptyRegex());
			parserView.answerPrefixLayout.getEditText().setText(parserItem.getAnswerPrefix());
			parserView.answerPartsSeparatorLayout.getEditText().setText(parserItem.getAnswerPartsSeparator());
			parserView.answerPostfixLayout.getEditText().setText(parserItem.getAnswerPostfix());

			parserView.sectionActionView.setImageResource(R.drawable.outline_delete_24);
		} else {
			parserView.sectionActionView.setImageResource(R.drawable.outline_add_circle_outline_24);
		}

		return parserView;
	}

	/**
	 * Inflates the add/edit menu; visibility and enabled state are set in onPrepareOptionsMenu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.ws_add_edit_service_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.menu_delete);
		// Delete is hidden for a new item.
		item.setVisible(!isNew);
		item = menu.findItem(R.id.menu_save);
		item.setEnabled(hasValidUrl());
		// Keeps a reference so validators can update the save item's enabled state later.
		saveMenuItem = item;
		item = menu.findItem(R.id.menu_export);
		// Export is shown only when the trimmed name is non-empty, since the name becomes the
		// suggested file title.
		item.setVisible(nameInput != null && nameInput.getEditText() != null &&
				nameInput.getEditText().getText() != null &&
				!TextUtils.isEmpty(nameInput.getEditText().getText().toString().trim()));

		return true;
	}

	/**
	 * Schedules every validator once on resume so errors and the save item reflect the loaded
	 * values without waiting for an edit; the open-URL check is skipped when that feature is
	 * disabled.
	 */
	@Override
	public void onResume() {
		super.onResume();

		handler.removeCallbacks(requestUrlValidatorTask);
		handler.postDelayed(requestUrlValidatorTask, 500);

		if (config.isOpenUrlEnabled()) {
			handler.removeCallbacks(openUrlValidatorTask);
			handler.postDelayed(openUrlValidatorTask, 500);
		}

		handler.removeCallbacks(nameValidatorTask);
		handler.postDelayed(nameValidatorTask, 500);

		handler.removeCallbacks(jsonSettingsValidatorTask);
		handler.postDelayed(jsonSettingsValidatorTask, 500);

		handler.removeCallbacks(minNumberLengthValidatorTask);
		handler.postDelayed(minNumberLengthValidatorTask, 500);

		handler.removeCallbacks(dayLimitValidatorTask);
		handler.postDelayed(dayLimitValidatorTask, 500);

		handler.removeCallbacks(monthLimitValidatorTask);
		handler.postDelayed(monthLimitValidatorTask, 500);

		handler.removeCallbacks(maxNumberLengthValidatorTask);
		handler.postDelayed(maxNumberLengthValidatorTask, 500);
	}

	/**
	 * Cancels pending validator runs so none fire while the activity is paused.
	 */
	@Override
	public void onPause() {
		super.onPause();

		handler.removeCallbacks(requestUrlValidatorTask);

		if (config.isOpenUrlEnabled()) {
			handler.removeCallbacks(openUrlValidatorTask);
		}

		handler.removeCallbacks(nameValidatorTask);

		handler.removeCallbacks(jsonSettingsValidatorTask);

		handler.removeCallbacks(minNumberLengthValidatorTask);

		handler.removeCallbacks(maxNumberLengthValidatorTask);

		handler.removeCallbacks(dayLimitValidatorTask);

		handler.removeCallbacks(monthLimitValidatorTask);
	}

	/**
	 * Handles home, export, save and delete; every path still falls through to the superclass call
	 * at the end.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();

		if (itemId == android.R.id.home) {
			finish();
		}
		else {
			if (itemId == R.id.menu_export) {
				// Lets the user pick a destination document; the result comes back to
				// onActivityResult under request code 103.
				Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("text/xml");
				intent.putExtra(Intent.EXTRA_TITLE, nameInput.getEditText().getText());
				startActivityForResult(intent, 103);
			}
			else if (itemId == R.id.menu_save) {
				// Save copies all visible fields into serviceItem before SavePreferences, so
				// nothing is persisted until this point.
				serviceItem.setName(nameInput.getEditText().getText().toString());
				serviceItem.setUrl(urlInput.getEditText().getText().toString());
				serviceItem.setJsonSettings(jsonSettingsInput.getEditText().getText().toString());
				serviceItem.setNumberPrefix(numberPrefixInput.getEditText().getText().toString());
				serviceItem.setCountryCode(countryCodeInput.getEditText().getText().toString());
				serviceItem.setRegionNames(regionNamesInput.getEditText().getText().toString());

				// Reads the method from the adapter at the selected index and stores its id,
				// falling back to method id 1 when the adapter returns null.
				WSSpanDataItem method = (WSSpanDataItem)(((AutoCompleteTextView)requestMethodInput.getEditText()).
						getAdapter().getItem(selectedRequestMethodIndex));
				if (method != null) {
					serviceItem.setRequestMethod(method.getMethodId());
				} else {
					serviceItem.setRequestMethod(1);
				}
				
				// Config-gated fields are written only when enabled, leaving the stored value
				// unchanged otherwise.
				if (config.isOpenUrlEnabled()) {
					serviceItem.setOpenUrl(openUrlInput.getEditText().getText().toString());
				}
				
				if (config.isOpenUrlTitleEnabled()) {
					serviceItem.setOpenUrlTitle(openUrlTitleInput.getEditText().getText().toString());
				}
				
				if (config.isOpenUrlForContactEnabled()) {
					serviceItem.setOpenUrlForContact(openUrlForContactSwitch.isChecked());
				}
				
				if (config.isOpenUrlForUnknownNumberEnabled()) {
					serviceItem.setOpenUrlForUnknownNumber(openUrlForUnknownNumberSwitch.isChecked());
				}

				// Empty text, a non-numeric string or a value beyond int range all store 0.
				// Example: "12" stores 12, "99999999999" throws and stores 0.
				if (minNumberLengthInput.getEditText().getText().length() > 0) {
					try {
						serviceItem.setMinNumberLength(Integer.valueOf(minNumberLengthInput.getEditText().getText().toString()));
					} catch(Exception e) {
						serviceItem.setMinNumberLength(0);										
					}
				} else {
					serviceItem.setMinNumberLength(0);					
				}
				if (dayLimitInput.getEditText().getText().length() > 0) {
					try {
						serviceItem.setDayLimit(Integer.valueOf(dayLimitInput.getEditText().getText().toString()));
					} catch(Exception e) {
						serviceItem.setDayLimit(0);										
					}
				} else {
					serviceItem.setDayLimit(0);					
				}
				if (monthLimitInput.getEditText().getText().length() > 0) {
					try {
						serviceItem.setMonthLimit(Integer.valueOf(monthLimitInput.getEditText().getText().toString()));
					} catch(Exception e) {
						serviceItem.setMonthLimit(0);										
					}
				} else {
					serviceItem.setMonthLimit(0);					
				}
				if (maxNumberLengthInput.getEditText().getText().length() > 0) {
					try {
						serviceItem.setMaxNumberLength(Integer.valueOf(maxNumberLengthInput.getEditText().getText().toString()));
					} catch(Exception e) {
						serviceItem.setMaxNumberLength(0);										
					}
				} else {
					serviceItem.setMaxNumberLength(0);					
				}
				// The service item is persisted before its parsers.
				serviceItem.SavePreferences();

				// Each parser view first pulls its editor values into its item, then the item
				// saves itself; a view without an item is skipped.
				for (int i = 0; i < responseParsersContainer.getChildCount(); i++) {
					WSResponseParserView view = (WSResponseParserView)responseParsersContainer.getChildAt(i);
					if (view != null) {
						view.getEditorsValues();

						WSObjectResponseParserListItem parserItem = view.getResponseParserListItem();
						if (parserItem != null) {
							parserItem.SavePreferences();
						}
					}
				}

				// RESULT_FIRST_USER is 1, so the caller receives 2 for a newly added item and 3
				// for an edited one.
				setResult(isNew ? RESULT_FIRST_USER + 1 : RESULT_FIRST_USER + 2);
				finish();
			}
			else if (itemId == R.id.menu_delete) {
				// The confirmation message adds the quoted name when present; both buttons
				// delegate to listener classes that receive this activity.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				String message = getString(R.string.cis_internet_service);
				if (!InputFieldUtils.isEmpty(nameInput))
					message += "\n\"" + nameInput.getEditText().getText().toString() + "\"";
				message += "\n\n" + getString(R.string.are_you_sure);
				builder.setTitle(R.string.menu_deleteContact)
					   .setMessage(message)
					   .setCancelable(false)
					   .setPositiveButton(android.R.string.yes, new DeleteServiceConfirmListener(this))
					   .setNegativeButton(android.R.string.no, new DeleteCancelListener(this));
				AlertDialog alert = builder.create();
				alert.show();
			}
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Completes the export started from the menu: only request code 103 with RESULT_OK and a
	 * non-null URI writes anything.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 103 && resultCode == RESULT_OK) {
			Uri fileUri = data.getData();
			if (fileUri != null) {
				try {
					ContentResolver resolver = getContentResolver();
					// Mode "wt" opens the document for writing and truncates existing content, so
					// a re-export does not leave trailing old data.
					OutputStream outStream = resolver.openOutputStream(fileUri, "wt");

					Serializer serializer = new Persister();

					// Simple XML's Persister serializes serviceItem straight into the stream; any
					// failure is only logged.
					serializer.write(serviceItem, outStream);

					outStream.flush();
					outStream.close();

					Log.i("WSAddEditServiceAct", "done");
				} catch(Exception e) {
					Log.e("WSAddEditServiceAct", "performExportToFile: ", e);
				}
			}
		}
	}

	/**
	 * Debounced check of the request URL. It refreshes the save item, then sets the request
	 * field's error: pattern mismatch, missing %s or %S placeholder while method index 0 is
	 * selected, or cleared. An empty request URL is an error only when there is no open URL to
	 * fall back on.
	 */
	public final class RequestUrlValidator implements Runnable {

		@Override
		public void run() {
			try {
				// Removing itself makes the run idempotent if it was posted again meanwhile.
				handler.removeCallbacks(requestUrlValidatorTask);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if (saveMenuItem != null) {
							saveMenuItem.setEnabled(hasValidUrl());
						}

						// Checks run in order and stop at the first failure. Example: "x" fails
						// the pattern; a well-formed URL without %s and index 0 gets the
						// placeholder error; the same URL with another method index is accepted.
						if (!InputFieldUtils.isEmpty(urlInput)) {

							String text1 = urlInput.getEditText().getText().toString();

							if (!Patterns.WEB_URL.matcher(PhoneNumbers.formatWithNumber(text1, "1234567")).matches()) {
								urlInput.setError(getString(R.string.cis_request_url_error2));
							} else if (text1.indexOf("%s") < 0 &&
									   text1.indexOf("%S") < 0 &&
									   selectedRequestMethodIndex == 0) {
								urlInput.setError(getString(R.string.cis_request_url_error1));
							} else {

								urlInput.setError(null);

								// When the request URL is valid and the open URL is empty, the
								// open URL's shared empty-fields error may be cleared, depending
								// on a flag on that layout.
								if (config.isOpenUrlEnabled()) {
									if (InputFieldUtils.isEmpty(openUrlInput)) {
										if (openUrlInput.isErrorEnabled()) {
											openUrlInput.setError(null);
										}
									}
								}
							}

						} else {
							// Empty request URL: with open URL enabled and empty, both fields get
							// the same error; with open URL filled, the request field is cleared;
							// with open URL disabled, the request URL is simply required.
							if (config.isOpenUrlEnabled()) {
								if (InputFieldUtils.isEmpty(openUrlInput)) {

									urlInput.setError(getString(R.string.cis_request_url_error3));
									openUrlInput.setError(getString(R.string.cis_request_url_error3));

								} else {
									urlInput.setError(null);
								}
							} else {
								urlInput.setError(getString(R.string.this_field_must_be_filled));
							}
						}

					}
				});
			} catch(Exception e) {}
		}
	}

	/**
	 * Debounced check of the open URL. Unlike the request URL, a %s or %S placeholder is always
	 * required here regardless of method. A valid open URL may clear the request field's error
	 * when the request URL is empty.
	 */
	public final class OpenUrlValidator implements Runnable {

		@Override
		public void run() {
			try {
				handler.removeCallbacks(openUrlValidatorTask);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if (saveMenuItem != null) {
							saveMenuItem.setEnabled(hasValidUrl());
						}

						if (!InputFieldUtils.isEmpty(openUrlInput)) {

							String text1 = openUrlInput.getEditText().getText().toString();

							if (!Patterns.WEB_URL.matcher(PhoneNumbers.formatWithNumber(text1, "1234567")).matches()) {
								openUrlInput.setError(getString(R.string.cis_request_url_error2));
							} else if (text1.indexOf("%s") < 0 &&
									   text1.indexOf("%S") < 0) {
								openUrlInput.setError(getString(R.string.cis_request_url_error1));
							} else {
								openUrlInput.setError(null);

								if (InputFieldUtils.isEmpty(urlInput)) {
									if (urlInput.isErrorEnabled()) {
										urlInput.setError(null);
									}
								}
							}

						} else {

							// An empty open URL is flagged, together with the request URL, only
							// when the request URL is also empty and method index 0 is selected;
							// otherwise the open URL error is cleared.
							if (InputFieldUtils.isEmpty(urlInput) && (selectedRequestMethodIndex == 0)) {
								urlInput.setError(getString(R.string.cis_request_url_error3));
								openUrlInput.setError(getString(R.string.cis_request_url_error3));
							} else {
								openUrlInput.setError(null);
							}

						}

					}
				});
			} catch(Exception e) {}
		}
	}

	/**
	 * Debounced required-field check for the name; it also refreshes the save item, since
	 * hasValidUrl requires a name.
	 */
	public final class NameValidator implements Runnable {

		@Override
		public void run() {
			try {
				handler.removeCallbacks(nameValidatorTask);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if (saveMenuItem != null) {
							saveMenuItem.setEnabled(hasValidUrl());
						}

						if (InputFieldUtils.isEmpty(nameInput)) {
							nameInput.setError(getString(R.string.this_field_must_be_filled));
						} else {
							nameInput.setError(null);
						}

					}
				});
			} catch(Exception e) {}
		}
	}

	/**
	 * Debounced check of the JSON settings text; empty is allowed, and a non-empty value is an
	 * error when CommonUtils2.parseJsonObject returns null for it.
	 */
	public final class JsonSettingsValidator implements Runnable {

		@SuppressLint("LongLogTag")
		@Override
		public void run() {
			try {
				handler.removeCallbacks(jsonSettingsValidatorTask);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if (!InputFieldUtils.isEmpty(jsonSettingsInput)) {
							if (CommonUtils2.parseJsonObject(
								jsonSettingsInput.getEditText().getText().toString()) == null) {

								jsonSettingsInput.setError(getString(R.string.cis_json_settings_error));
							} else {
								jsonSettingsInput.setError(null);
							}
						} else {
							jsonSettingsInput.setError(null);
						}

					}
				});
			} catch(Exception e) {}
		}
	}

	/**
	 * Debounced check of the minimum number length: a non-empty value must be a positive integer
	 * with no leading zero, then must not exceed the maximum.
	 */
	public final class MinNumberLengthValidator implements Runnable {

		@Override
		public void run() {
			try {
				handler.removeCallbacks(minNumberLengthValidatorTask);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if (!InputFieldUtils.isEmpty(minNumberLengthInput)) {

							String text1 = minNumberLengthInput.getEditText().getText().toString();
							boolean flag = false;

							// First character 1 to 9, the rest 0 to 9. Example: "0", "05" and "1a"
							// fail; "10" passes.
							if ((text1.charAt(0) < '1') || (text1.charAt(0) > '9')) {
								flag = true;
							} else {
								for (int i = 1; i < text1.length(); i++) {
									if ((text1.charAt(i) < '0') || (text1.charAt(i) > '9')) {
										flag = true;
										break;
									}
								}
							}

							if (flag) {
								minNumberLengthInput.setError(getString(R.string.cis_minimum_phone_number_length_error));
							} else {
								// Only this field's error is set here; the max field is re-checked
								// only when its own validator runs.
								if (isMinMaxLengthInvalid(WSAddEditServiceActivity.this)) {
									minNumberLengthInput.setError(getString(R.string.cis_minmax_phone_number_length_error));
								} else {
									minNumberLengthInput.setError(null);
								}
							}

						} else {
							minNumberLengthInput.setError(null);
						}

					}
				});
			} catch(Exception e) {}
		}
	}

	/**
	 * Debounced digit check for the daily request limit, using the same no-leading-zero rule as
	 * the length fields; there is no cross-check with the monthly limit.
	 */
	public final class DayLimitValidator implements Runnable {

		@Override
		public void run() {
			try {
				handler.removeCallbacks(dayLimitValidatorTask);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if (!InputFieldUtils.isEmpty(dayLimitInput)) {

							String text1 = dayLimitInput.getEditText().getText().toString();
							boolean flag = false;

							if ((text1.charAt(0) < '1') || (text1.charAt(0) > '9')) {
								flag = true;
							} else {
								for (int i = 1; i < text1.length(); i++) {
									if ((text1.charAt(i) < '0') || (text1.charAt(i) > '9')) {
										flag = true;
										break;
									}
								}
							}

							if (flag) {
								dayLimitInput.setError(getString(R.string.cis_limits_error));
							} else {
								dayLimitInput.setError(null);
							}

						} else {
							dayLimitInput.setError(null);
						}

					}
				});
			} catch(Exception e) {}
		}
	}

	/**
	 * Debounced digit check for the monthly request limit, same rule as the daily limit and with
	 * no cross-check.
	 */
	public final class MonthLimitValidator implements Runnable {

		@Override
		public void run() {
			try {
				handler.removeCallbacks(monthLimitValidatorTask);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if (!InputFieldUtils.isEmpty(monthLimitInput)) {

							String text1 = monthLimitInput.getEditText().getText().toString();
							boolean flag = false;

							if ((text1.charAt(0) < '1') || (text1.charAt(0) > '9')) {
								flag = true;
							} else {
								for (int i = 1; i < text1.length(); i++) {
									if ((text1.charAt(i) < '0') || (text1.charAt(i) > '9')) {
										flag = true;
										break;
									}
								}
							}

							if (flag) {
								monthLimitInput.setError(getString(R.string.cis_limits_error));
							} else {
								monthLimitInput.setError(null);
							}

						} else {
							monthLimitInput.setError(null);
						}

					}
				});
			} catch(Exception e) {}
		}
	}

	/**
	 * Mirror of the minimum validator for the maximum length: digit rule first, then the shared
	 * min/max comparison.
	 */
	public final class MaxNumberLengthValidator implements Runnable {

		@Override
		public void run() {
			try {
				handler.removeCallbacks(maxNumberLengthValidatorTask);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if (!InputFieldUtils.isEmpty(maxNumberLengthInput)) {

							String text1 = maxNumberLengthInput.getEditText().getText().toString();
							boolean flag = false;

							if ((text1.charAt(0) < '1') || (text1.charAt(0) > '9')) {
								flag = true;
							} else {
								for (int i = 1; i < text1.length(); i++) {
									if ((text1.charAt(i) < '0') || (text1.charAt(i) > '9')) {
										flag = true;
										break;
									}
								}
							}

							if (flag) {
								maxNumberLengthInput.setError(getString(R.string.cis_maximum_phone_number_length_error));
							} else {
								if (isMinMaxLengthInvalid(WSAddEditServiceActivity.this)) {
									maxNumberLengthInput.setError(getString(R.string.cis_minmax_phone_number_length_error));
								} else {
									maxNumberLengthInput.setError(null);
								}
							}

						} else {
							maxNumberLengthInput.setError(null);
						}

					}
				});
			} catch(Exception e) {}
		}
	}

	/**
	 * Parses both length fields the same way save does, with empty or unparsable text counted as
	 * 0, so 0 means no bound.
	 */
	public static boolean isMinMaxLengthInvalid(WSAddEditServiceActivity activity) {

		int minLength = 0, maxLength = 0;

		if (activity.minNumberLengthInput.getEditText().getText().length() > 0) {
			try {
				minLength = Integer.valueOf(activity.minNumberLengthInput.getEditText().getText().toString());
			} catch(Exception e) { minLength = 0; }
		} else {
			minLength = 0;
		}
				
		if (activity.maxNumberLengthInput.getEditText().getText().length() > 0) {
			try {
				maxLength = Integer.valueOf(activity.maxNumberLengthInput.getEditText().getText().toString());
			} catch(Exception e) { maxLength = 0; }
		} else {
			maxLength = 0;
		}

		// Invalid only when both bounds are set and max is below min. Example: min 10, max 7 is
		// invalid; min 10, max empty is valid; min 7, max 7 is valid.
		return (minLength > 0) && (maxLength > 0) && (maxLength < minLength);
	}

	/**
	 * Has no methods; createResponseParserView gives each parser view a ServiceResponseParserListener
	 * as its callback.
	 */
	public interface ResponseParserCallback {}

	public static class ServiceResponseParserListener implements ResponseParserCallback {
		public final WSAddEditServiceActivity activity;

		public ServiceResponseParserListener(WSAddEditServiceActivity activity) {
			this.activity = activity;
		}
	}
}
