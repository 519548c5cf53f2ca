/*
 * Models one configured web service entry that is both a Simple XML object (attributes plus a
 * nested parser list element) and a record kept in a NullSafePreferences store. Every stored value
 * sits under a key built by makeStorePath from Prefix, a field name and ID, and LoadPreferences,
 * SavePreferences, DeleteItem and the position/checked setters share those field names. A store
 * must be attached, by the four-argument constructor or setSaveSharedPreferences, before
 * LoadPreferences, SavePreferences or DeleteItem do anything; without one they log an error and
 * return. DeleteItem dereferences responseParserList, so it expects LoadPreferences or XML reading
 * to have set that list first.
 */
package ru.lanlaren.acontactnext.webservices.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Comparator;
import java.util.Locale;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import app.model.NullSafeEditor;
import app.model.NullSafePreferences;

/**
 * Mapped to the XML element WSInternetServicesListItem; strict=false lets reading skip XML content
 * that has no matching field.
 */
@Root(name = "WSInternetServicesListItem", strict=false)
public class WSInternetServicesListItem implements Comparable<WSInternetServicesListItem>
{
	public final static String TAG = "WS_ServicesListItem";
	public final static boolean bDebugBuild = false;
	
    /**
     * Required XML element; it stays null after either constructor until XML reading or
     * LoadPreferences sets it.
     */
    @Element
    public WSObjectResponseParserList responseParserList;
    /**
     * Neither the store nor the context is annotated, so neither is written to or read from XML;
     * after XML reading they must be supplied through setSaveSharedPreferences.
     */
    public NullSafePreferences saveSharedPreferences;
    public Context context;


    /**
     * Leaves context and store null and ID at -1, so the persistence methods log and return until
     * setSaveSharedPreferences is called; servicesType is set directly to 0, matching what an
     * empty store name yields.
     */
    public WSInternetServicesListItem()
    {
    	Prefix = "services_items";
    	this.name = "";
    	this.Position = 0;
		this.requestMethod = 1;
    	this.ID = -1;
    	this.Checked = true;
    	this.url = "";
    	this.openUrl = "";
    	this.openUrlTitle = "";
    	this.responseParserList = null;
    	this.minNumberLength = 0;
    	this.dayLimit = 0;
    	this.monthLimit = 0;
    	this.maxNumberLength = 0;
    	this.jsonSettings = "";
		this.numberPrefix = "";
		this.countryCode = "";
		this.regionNames = "";
    	
    	this.openUrlForContact = false;
    	this.openUrlForUnknownNumber = true;

    	this.saveSharedPreferencesName = "";
    	this.servicesType = 0;
    }

    /**
     * Passing a null store opens one named saveSharedPreferencesName in MODE_PRIVATE; the supplied
     * ID becomes the numeric suffix of every key this item reads or writes.
     */
    public WSInternetServicesListItem(Context context, String saveSharedPreferencesName, NullSafePreferences saveSharedPreferences, int ID)
    {
    	this.context = context;
    	
    	// Must run before the open below, which reads this.saveSharedPreferencesName; it also
    	// derives servicesType from the name.
    	this.setSaveSharedPreferencesName(saveSharedPreferencesName);
    	
		if(saveSharedPreferences == null) {
			this.saveSharedPreferences = NullSafePreferences.open(context, this.saveSharedPreferencesName, Context.MODE_PRIVATE);
		} else {
			this.saveSharedPreferences = saveSharedPreferences;
		}
		
    	this.Prefix = "services_items";
    	this.name = "";
    	this.Position = 0;
		this.requestMethod = 1;
    	this.ID = ID;
    	this.Checked = true;
    	this.url = "";
    	this.openUrl = "";
    	this.openUrlTitle = "";
    	this.responseParserList = null;
    	this.minNumberLength = 0;
    	this.dayLimit = 0;
    	this.monthLimit = 0;
    	this.maxNumberLength = 0;
    	this.jsonSettings = "";
		this.numberPrefix = "";
		this.countryCode = "";
		this.regionNames = "";
    	
    	this.openUrlForContact = false;
    	this.openUrlForUnknownNumber = true;
    }
    
    /**
     * Removes the same per-field keys that SavePreferences writes, all in one commit, after the
     * nested parser list has removed its own entries.
     */
    public void DeleteItem()
    {
		if(this.saveSharedPreferences == null) {
			Log.e(WSInternetServicesListItem.TAG, "DeleteItem() error: saveSharedPreferences is null");
			return;
		}
		NullSafeEditor editor = this.saveSharedPreferences.edit();
		// The parser list commits its own removals through its own editor, so they are written
		// even if this item's commit below fails.
		this.responseParserList.deleteAllItems();
		editor.remove(makeStorePath("position"));
		editor.remove(makeStorePath("checked"));
		editor.remove(makeStorePath("title"));
		editor.remove(makeStorePath("url"));
		editor.remove(makeStorePath("openurl"));
		editor.remove(makeStorePath("openurltitle"));
		editor.remove(makeStorePath("minnumberlength"));
		editor.remove(makeStorePath("maxnumberlength"));
		editor.remove(makeStorePath("jsonsettings"));
		editor.remove(makeStorePath("number_prefix"));
		editor.remove(makeStorePath("country_code"));
		editor.remove(makeStorePath("region_names"));
		editor.remove(makeStorePath("openurl_contact"));
		editor.remove(makeStorePath("openurl_number"));
		editor.remove(makeStorePath("request_method"));
		editor.remove(makeStorePath("daylimit"));
		editor.remove(makeStorePath("monthlimit"));
		
		editor.commit();
    }

    @Attribute(required = false)
    private String saveSharedPreferencesName;

    @Attribute
    private String name;
    @Attribute
    public int Position;
    @Attribute(required = false)
    private int requestMethod;
    @Attribute
    public int ID;
    @Attribute
    public boolean Checked;
    @Attribute
	private String url;
    /**
     * Required in XML and the first part of every store key; both constructors set it to
     * "services_items".
     */
    @Attribute
    private String Prefix;
    @Attribute(required = false)
    private String openUrl;
    @Attribute(required = false)
    private String openUrlTitle;
    @Attribute
    public int minNumberLength;
    @Attribute(required = false)
    public int maxNumberLength;
    @Attribute(required = false)
    private String jsonSettings;
    @Attribute(required = false)
    private String numberPrefix;
    @Attribute(required = false)
    private String countryCode;
    @Attribute(required = false)
    private String regionNames;
    @Attribute(required = false)
	public int dayLimit;
    @Attribute(required = false)
	public int monthLimit;

    @Attribute(required = false)
	private boolean openUrlForContact;
    @Attribute(required = false)
	private boolean openUrlForUnknownNumber;

    // Gets
    public Context getContext()
    {
    	return this.context;
    }

    public String getName()
    {
        return this.name;
    }

	public int getRequestMethod() {
		return this.requestMethod;
	}
	
    public int getID()
    {
        return this.ID;
    }	

    public String getUrl()
    {
        return this.url;
    }
    
    public String getUrlForPrefKey()
    { //убираем все НЕ буквы из адреса сервиса и приводим к lowercase
    	StringBuilder newUrl = new StringBuilder();
    	char currChar;
    	for(int i = 0; i < this.url.length(); i++) {
    		currChar = this.url.charAt(i);
    		if(Character.isLetter(currChar)) {
    			newUrl.append(Character.toLowerCase(currChar));
    		}
    	}
    	return newUrl.toString();
    }

    public String getOpenUrl()
    {
        return this.openUrl;
    }

    public String getOpenUrlTitle() { return this.openUrlTitle; }

    public int getMinNumberLength()
    {
        return this.minNumberLength;
    }

    public int getMaxNumberLength()
    {
        return this.maxNumberLength;
    }

    public String getJsonSettings() {
    	return this.jsonSettings;
    }
    
    public String getNumberPrefix() { return this.numberPrefix; }
    public String getCountryCode() { return this.countryCode; }
    public String getRegionNames() { return this.regionNames; }

    public boolean isOpenUrlForContact() {
    	return this.openUrlForContact;
    }
    
    public boolean isOpenUrlForUnknownNumber() {
    	return this.openUrlForUnknownNumber;
    }
    
    public int getDayLimit() { return this.dayLimit; }
    public int getMonthLimit() { return this.monthLimit; }

    public String getSaveSharedPreferencesName() { return this.saveSharedPreferencesName; }
    public NullSafePreferences getSaveSharedPreferences() { return this.saveSharedPreferences; }
    public int getServicesType() { return this.servicesType; }
    
	public WSObjectResponseParserList getResponseParserList() {
		return responseParserList;
	}
	
	// Sets
	public void setName(String inName)
	{
		this.name = inName;
	}

	public void setRequestMethod(int inRequestMethod)
	{
		this.requestMethod = inRequestMethod;
	}
	
	public void setUrl(String inUrl)
	{
		this.url = inUrl;
	}

	public void setOpenUrl(String inOpenUrl)
	{
		this.openUrl = inOpenUrl;
	}

	public void setOpenUrlTitle(String inOpenUrlTitle) { this.openUrlTitle = inOpenUrlTitle; }

	public void setMinNumberLength(int inMinNumberLength)
	{
		this.minNumberLength = inMinNumberLength;
	}

	public void setMaxNumberLength(int inMaxNumberLength)
	{
		this.maxNumberLength = inMaxNumberLength;
	}

	public void setJsonSettings(String inJsonSettings) {
		this.jsonSettings = inJsonSettings;
	}
	
	public void setNumberPrefix(String inNumberPrefix) { this.numberPrefix = inNumberPrefix; }
	/**
	 * Upper-casing with Locale.ROOT keeps the result independent of the device locale; "ru"
	 * becomes "RU".
	 */
	public void setCountryCode(String inCountryCode) { this.countryCode = inCountryCode.toUpperCase(Locale.ROOT); }
	public void setRegionNames(String inRegionNames) { this.regionNames = inRegionNames; }
	
	public void setOpenUrlForContact(boolean val) {
		this.openUrlForContact = val;
	}
	
	public void setOpenUrlForUnknownNumber(boolean val) {
		this.openUrlForUnknownNumber = val;
	}
	
	public void setDayLimit(int val) {
		this.dayLimit = val;
	}
	public void setMonthLimit(int val) {
		this.monthLimit = val;
	}
	
	/**
	 * Reattaches storage after XML reading and pushes the same store reference down to the parser
	 * list, which passes it on to each of its items.
	 */
	public void setSaveSharedPreferences(Context context, String saveSharedPreferencesName, NullSafePreferences saveSharedPreferences)
	{
		this.context = context;
		
		this.setSaveSharedPreferencesName(saveSharedPreferencesName);
		
		if(saveSharedPreferences == null) {
			this.saveSharedPreferences = NullSafePreferences.open(this.context, this.saveSharedPreferencesName, Context.MODE_PRIVATE);
		} else {
			this.saveSharedPreferences = saveSharedPreferences;
		}
		
		if(this.responseParserList != null) {
			this.responseParserList.setSaveSharedPreferences(this.saveSharedPreferences);
		}
	}
	
	/**
	 * Derives servicesType from the name: "cis" gives 1, while any other name, an empty string or
	 * null gives 0.
	 */
	public void setSaveSharedPreferencesName(String saveSharedPreferencesName) {
		this.saveSharedPreferencesName = saveSharedPreferencesName;
		
		if(!TextUtils.isEmpty(this.saveSharedPreferencesName)) {
			String tmpRegionName = this.saveSharedPreferencesName;
			switch (tmpRegionName) {
				case "cis":
					this.servicesType = 1;
					break;
				case "mnp":
					this.servicesType = 0;
					break;
				default:
					this.servicesType = 0;
					break;
			}
		} else {
			this.servicesType = 0;
		}
		
	}
	
    /**
     * Each read passes the current field value as its default, so keys missing from the store keep
     * the values from the constructor or XML; returns this, or null when no store is attached.
     */
    public WSInternetServicesListItem LoadPreferences()
    {
    	if(this.saveSharedPreferences == null) {
    		Log.e(WSInternetServicesListItem.TAG, "LoadPreferences() error: saveSharedPreferences is null");
    		return null;
    	}
		this.Position = this.saveSharedPreferences.getInt(makeStorePath("position"), this.Position);
		this.Checked = this.saveSharedPreferences.getBoolean(makeStorePath("checked"), this.Checked);
		this.name = this.saveSharedPreferences.getString(makeStorePath("title"), this.name);
		this.url = this.saveSharedPreferences.getString(makeStorePath("url"), this.url);
		this.openUrl = this.saveSharedPreferences.getString(makeStorePath("openurl"), this.openUrl);
		this.openUrlTitle = this.saveSharedPreferences.getString(makeStorePath("openurltitle"), this.openUrlTitle);
		this.minNumberLength = this.saveSharedPreferences.getInt(makeStorePath("minnumberlength"), this.minNumberLength);
		this.maxNumberLength = this.saveSharedPreferences.getInt(makeStorePath("maxnumberlength"), this.maxNumberLength);
		this.jsonSettings = this.saveSharedPreferences.getString(makeStorePath("jsonsettings"), this.jsonSettings);
		this.numberPrefix = this.saveSharedPreferences.getString(makeStorePath("number_prefix"), this.numberPrefix);
		this.countryCode = this.saveSharedPreferences.getString(makeStorePath("country_code"), this.countryCode);
		this.regionNames = this.saveSharedPreferences.getString(makeStorePath("region_names"), this.regionNames);
		
		this.openUrlForContact = this.saveSharedPreferences.getBoolean(makeStorePath("openurl_contact"), this.openUrlForContact);
		this.openUrlForUnknownNumber = this.saveSharedPreferences.getBoolean(makeStorePath("openurl_number"), this.openUrlForUnknownNumber);
		this.requestMethod = this.saveSharedPreferences.getInt(makeStorePath("request_method"), this.requestMethod);
		this.dayLimit = this.saveSharedPreferences.getInt(makeStorePath("daylimit"), this.dayLimit );
		this.monthLimit = this.saveSharedPreferences.getInt(makeStorePath("monthlimit"), this.monthLimit);

		// Replaces any list read from XML with one built from the store; with ID 3 its prefix is
		// "services_items_parser_3".
		this.responseParserList = new WSObjectResponseParserList(makeStorePath("parser"), this.saveSharedPreferences);

		return this;
    }

    /**
     * Writes the same keys that LoadPreferences reads; the parser list is not written here,
     * because it saves its ID string itself when items are added or deleted.
     */
    public void SavePreferences()
    {
    	if(this.saveSharedPreferences == null) {
    		Log.e(WSInternetServicesListItem.TAG, "SavePreferences() error: saveSharedPreferences is null");
    		return;
    	}
		NullSafeEditor editor = this.saveSharedPreferences.edit();
		editor.putInt(makeStorePath("position"), this.Position);
		editor.putBoolean(makeStorePath("checked"), this.Checked);
		editor.putString(makeStorePath("title"), this.name);
		editor.putString(makeStorePath("url"), this.url);
		editor.putString(makeStorePath("openurl"), this.openUrl);
		editor.putString(makeStorePath("openurltitle"), this.openUrlTitle);
		editor.putInt(makeStorePath("minnumberlength"), this.minNumberLength);
		editor.putInt(makeStorePath("maxnumberlength"), this.maxNumberLength);
		editor.putString(makeStorePath("jsonsettings"), this.jsonSettings);
		editor.putString(makeStorePath("number_prefix"), this.numberPrefix);
		editor.putString(makeStorePath("country_code"), this.countryCode);
		editor.putString(makeStorePath("region_names"), this.regionNames);

		editor.putBoolean(makeStorePath("openurl_contact"), this.openUrlForContact);
		editor.putBoolean(makeStorePath("openurl_number"), this.openUrlForUnknownNumber);
		editor.putInt(makeStorePath("request_method"), this.requestMethod);
		editor.putInt(makeStorePath("daylimit"), this.dayLimit);
		editor.putInt(makeStorePath("monthlimit"), this.monthLimit);
		
		editor.commit();
    }
    
    /**
     * Only stages the change in the caller's editor without committing, so a caller can batch
     * several positions into one commit.
     */
    public void setPosition(NullSafeEditor editor, int inPosition)
    {
    	this.Position = inPosition;
		editor.putInt(makeStorePath("position"), this.Position);
    }
    
    /**
     * Unlike setPosition, this commits at once, which also commits anything else already staged in
     * the caller's editor.
     */
    public void setChecked(NullSafeEditor editor, boolean inChecked)
    {
    	this.Checked = inChecked;
		editor.putBoolean(makeStorePath("checked"), this.Checked);
		editor.commit();
    }

	//тип сервиса: 1 для "cis", иначе 0
	@Attribute(required = false)
	private int servicesType;
	
    /**
     * Builds Prefix_field_ID; for example Prefix "services_items", field "url" and ID 5 give
     * "services_items_url_5", and an item left at ID -1 gives "services_items_url_-1".
     */
    public String makeStorePath(String inFieldName)
    {
    	return (new StringBuilder(this.Prefix)).append('_').append(inFieldName).append('_').append(this.ID).toString();
    }

	//сортировка по позиции
	public static class OrderedListItemPositionComparator implements Comparator<WSInternetServicesListItem>
	{
	    @Override
	    public int compare(WSInternetServicesListItem valLeft, WSInternetServicesListItem valRight) {
	    	// Ascending by Position; positions 2 and 5 compare as -3, so the first item sorts
	    	// earlier.
	    	return valLeft.Position - valRight.Position;
	    }
	}
	//сортировка по ID
	@Override
	public int compareTo(WSInternetServicesListItem other) {
		// Ascending by ID, the natural order used when no comparator is given.
		return this.ID - other.ID;
	}
}
