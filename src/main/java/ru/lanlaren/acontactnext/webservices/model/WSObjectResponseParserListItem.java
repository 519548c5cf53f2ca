/*
 * Holds the settings for one block of a parsed web-service response (regular expressions,
 * surrounding text, default value, flags) and moves them between two stores. Simple XML fills the
 * @Attribute fields when an item is read from XML. SavePreferences, LoadPreferences and DeleteItem
 * copy the same fields to and from a NullSafePreferences under keys built by makeStorePath. Those
 * three methods need both saveSharedPreferences and Prefix set first, through the four-argument
 * constructor or the setters. Items sort by ID by default, or by Position with the nested
 * comparator.
 */
package ru.lanlaren.acontactnext.webservices.model;

import android.text.TextUtils;
import android.util.Log;

import java.util.Comparator;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

import app.model.NullSafeEditor;
import app.model.NullSafePreferences;

@Root (name = "WSObjectResponseParserListItem", strict = false)
public class WSObjectResponseParserListItem implements Comparable<WSObjectResponseParserListItem> {
	
	public static final boolean bDebugBuild = false;
	public static final String TAG="WS_ResponseParserListItem";
    // Orders items by ascending Position: Positions 2 and 5 give -3, so the first sorts earlier,
    // whereas compareTo orders by ID instead.
    static public class OrderedListItemPositionComparator implements Comparator<WSObjectResponseParserListItem> {
	    @Override
	    public int compare(WSObjectResponseParserListItem object1, WSObjectResponseParserListItem object2) {
	        return object1.Position - object2.Position;
	    }
    } 	
	
	
	@Attribute
    public int ID;
	@Attribute
	public int Position;
	// Prefix starts every key in makeStorePath and must be non-null before any save, load or
	// delete, since new StringBuilder with a null String throws NullPointerException.
	@Attribute
	private String Prefix=null;
	
	// Joins Prefix, signature and ID with underscores: Prefix "p", signature "regex" and ID 3 give
	// "p_regex_3".
	public String makeStorePath(String signature) {
		return new StringBuilder(Prefix).append('_').append(signature).append('_').append(ID).toString();
	}
	
    @Attribute(required = false)
    private int dataType = 0; //тип данных: 1 - данные целиком, 2 - данные по регулярным выражениям
    
    @Attribute
    private int dataItemId = 0;
    @Attribute
    private int processingMethodId = 0; //ID метода обработки результата

    // Not annotated, so XML reading leaves it null; the four-argument constructor or
    // setSaveSharedPreferences must supply it before the preference methods do anything.
    public NullSafePreferences saveSharedPreferences;
    @Attribute
    private String name="";  //название этого свойства
    @Attribute
    private String connector="";
    @Attribute
    private String defaultValue=null;
    @Attribute
    private boolean endParsingIfFound=true; //признак прекращения парсинга данных при нахождении текущего блока. По умолчанию - да.
    @Attribute
    private String regex="";  //регулярное выражение
    @Attribute
    private String emptyRegex=""; //регулярное выражение для пустого результата
    @Attribute 
    private String answerPrefix="";  //текст перед блоком
    @Attribute
    private String answerPartsSeparator=""; //текст, который расположен между частями этого блока
    @Attribute
    private String answerPostfix="";  //текст после блока    
    
    
    @Attribute
    private Boolean enableParser=true;
    
	// Leaves Position and ID at -1 and Prefix null, so setPrefix and setSaveSharedPreferences are
	// needed before this item can be persisted.
	public WSObjectResponseParserListItem () {
		Prefix=null;
		Position=-1;
	    this.ID = -1;
	    this.dataItemId = 0;
	    this.processingMethodId = 0;
	    this.name = "";
	    this.connector = "";
	    this.defaultValue = "";
	    this.endParsingIfFound = true; 
	    this.regex = "";
	    this.emptyRegex = "";
	    this.answerPrefix = "";
	    this.answerPartsSeparator = "";
	    this.answerPostfix = "";  
        this.enableParser=true;
        this.dataType=0;
	}
	
	// The dataItemID argument goes to ID, which keys storage, not to dataItemId, which stays 0
	// until LoadPreferences or setDataItemId changes it. Values set here become the fallbacks when
	// LoadPreferences finds no stored key.
	public WSObjectResponseParserListItem (NullSafePreferences preferences, String srcPrefix, int dataItemID, int srcPosition) {
		Prefix=srcPrefix;
		saveSharedPreferences=preferences;
		Position=srcPosition;
		this.ID = dataItemID;
	    this.dataItemId = 0;
	    this.processingMethodId = 0;
	    this.name = "";
	    this.connector = "";
	    this.defaultValue = "";
	    this.endParsingIfFound = true; 
	    this.regex = "";
	    this.emptyRegex = "";
	    this.answerPrefix = "";
	    this.answerPartsSeparator = "";
	    this.answerPostfix = "";  
        this.enableParser=true;
        this.dataType=0;		
	}

	// Writes Position and the thirteen other settings through one editor and commits once; ID and
	// Prefix are not stored because they are part of each key. The key list must match DeleteItem
	// and LoadPreferences, or a new setting would be saved but never read or removed.
	public void SavePreferences() {
		NullSafeEditor editor = null;
		// With no storage nothing is written and the error is only logged, so the caller gets no
		// failure signal.
		if (saveSharedPreferences==null) {
			Log.e(TAG,"SavePreferences() error: saveSharedPreferences is null");
			return;
		}
		editor = saveSharedPreferences.edit();

		editor.putInt(makeStorePath("position"), Position);
	    editor.putString(makeStorePath("name"), name);
	    editor.putString(makeStorePath("connector"), connector);
	    editor.putString(makeStorePath("defvalue"), defaultValue);
	    editor.putBoolean(makeStorePath("endparsing"), endParsingIfFound);
	    editor.putInt(makeStorePath("dataitemid"), dataItemId);
	    editor.putInt(makeStorePath("processingmethodid"), processingMethodId);
	    editor.putString(makeStorePath("regex"), regex);
	    editor.putString(makeStorePath("empty_regex"), emptyRegex);
	    editor.putString(makeStorePath("answer_prefix"), answerPrefix);
	    editor.putString(makeStorePath("answer_parts_separator"), answerPartsSeparator);
	    editor.putString(makeStorePath("answer_postfix"), answerPostfix);
	    editor.putBoolean(makeStorePath("enableparser"), enableParser);
	    editor.putInt(makeStorePath("datatype"), dataType);
	    
	    editor.commit();		
	}

	// Removes each key that SavePreferences writes for this Prefix and ID in one commit; the
	// in-memory fields keep their values.
	public void DeleteItem() {
		NullSafeEditor editor = null;
		if (saveSharedPreferences==null) {
			Log.e(TAG,"DeleteItem() error: saveSharedPreferences is null");
			return;
		}
		editor = saveSharedPreferences.edit();

		editor.remove(makeStorePath("position"));
	    editor.remove(makeStorePath("name"));
	    editor.remove(makeStorePath("connector"));
	    editor.remove(makeStorePath("defvalue"));
	    editor.remove(makeStorePath("endparsing"));
	    editor.remove(makeStorePath("dataitemid"));
	    editor.remove(makeStorePath("processingmethodid"));
	    editor.remove(makeStorePath("regex"));
	    editor.remove(makeStorePath("empty_regex"));
	    editor.remove(makeStorePath("answer_prefix"));
	    editor.remove(makeStorePath("answer_parts_separator"));
	    editor.remove(makeStorePath("answer_postfix"));
	    editor.remove(makeStorePath("enableparser"));
	    editor.remove(makeStorePath("datatype"));
	    
	    editor.commit();		
	}

	
	// Each current field value is the fallback for its missing key, so an item never saved keeps
	// its constructor or XML values. Returns this, or null when no storage is attached.
	public WSObjectResponseParserListItem LoadPreferences() {
		if (saveSharedPreferences==null) { 
			Log.e(TAG,"LoadPreferences() error: saveSharedPreferences is null");
		    return null;
		}

	    Position = saveSharedPreferences.getInt(makeStorePath("position"), Position);
	    name = saveSharedPreferences.getString(makeStorePath("name"), name);
	    connector = saveSharedPreferences.getString(makeStorePath("connector"), connector);
	    defaultValue = saveSharedPreferences.getString(makeStorePath("defvalue"), defaultValue);
	    endParsingIfFound = saveSharedPreferences.getBoolean(makeStorePath("endparsing"), endParsingIfFound);
	    dataItemId = saveSharedPreferences.getInt(makeStorePath("dataitemid"), dataItemId);
	    processingMethodId = saveSharedPreferences.getInt(makeStorePath("processingmethodid"), processingMethodId);
	    regex = saveSharedPreferences.getString(makeStorePath("regex"), regex);
	    emptyRegex = saveSharedPreferences.getString(makeStorePath("empty_regex"), emptyRegex);
	    answerPrefix = saveSharedPreferences.getString(makeStorePath("answer_prefix"), answerPrefix);
	    answerPartsSeparator = saveSharedPreferences.getString(makeStorePath("answer_parts_separator"), answerPartsSeparator);
	    answerPostfix = saveSharedPreferences.getString(makeStorePath("answer_postfix"), answerPostfix);
	    enableParser = saveSharedPreferences.getBoolean(makeStorePath("enableparser"), enableParser);
	    // Read after regex so the fallback uses the loaded regex: with no stored datatype, an
	    // empty regex gives 1 and a non-empty one gives 2, regardless of the current dataType.
	    dataType = saveSharedPreferences.getInt(makeStorePath("datatype"), (TextUtils.isEmpty(regex)?1:2));
	    
	    return this;
	}	
	
    public int getDataItemId() {
		return dataItemId;
	}

	public int getProcessingMethodId() {
		return processingMethodId;
	}

	public String getName() {
		return name;
	}

	public String getConnector() {
		return connector;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public String getRegex() {
		return regex;
	}

	public String getEmptyRegex() {
		return emptyRegex;
	}

	public String getAnswerPrefix() {
		return answerPrefix;
	}

	public String getAnswerPartsSeparator() {
		return answerPartsSeparator;
	}

	public String getAnswerPostfix() {
		return answerPostfix;
	}

	public boolean isEndParsingIfFound() {
		return endParsingIfFound;
	}
	
	public void setDataItemId(int dataItemId) {
		this.dataItemId = dataItemId;
	}
	
	public void setProcessingMethodId(int processingMethodId) {
		this.processingMethodId = processingMethodId;
	}	

	public void setName(String name) {
		this.name = name;
	}

	public void setConnector(String connector) {
		this.connector = connector;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setEndParsingIfFound(boolean endParsingIfFound) {
		this.endParsingIfFound = endParsingIfFound;
	}

	public void setRegex(String regex) {
		this.regex = regex;
	}

	
	public void setEmptyRegex(String emptyRegex) {
		this.emptyRegex = emptyRegex;
	}
	
	public void setAnswerPrefix(String answerPrefix) {
		this.answerPrefix = answerPrefix;
	}

	public void setAnswerPartsSeparator(String answerPartsSeparator) {
		this.answerPartsSeparator = answerPartsSeparator;
	}	
	
	public void setAnswerPostfix(String answerPostfix) {
		this.answerPostfix = answerPostfix;
	}

    // Natural order is by ID, so sorting without a comparator ignores Position; equal IDs compare
    // as 0.
    @Override
    public int compareTo(WSObjectResponseParserListItem compareItem) {
        return this.ID - compareItem.ID;
    }
    
    public Boolean isEnableParser() {
		return enableParser;
	}

	public void setEnableParser(Boolean enableParser) {
		this.enableParser = enableParser;
	}
	

	public int getDataType() {
		return dataType;
	}	
	
	public void setDataType(int newdataType) {
		dataType = newdataType;
	}	
	
	// Updates Position and queues its key on the caller's editor without committing, letting
	// several items be reordered and committed together.
	public void setPosition(NullSafeEditor editor, int Position) {
		this.Position = Position;
		editor.putInt(makeStorePath("position"), this.Position);
	}	
	
	public void setPrefix(String Prefix) {
		this.Prefix = Prefix;
	}	
	
	// Checks only the eight string settings, treating null and "" alike; ID, Position, the numeric
	// ids, dataType and the flags do not affect the result.
	public boolean isEmpty() {
		if (!TextUtils.isEmpty(name)) return false;
		if (!TextUtils.isEmpty(connector)) return false;
		if (!TextUtils.isEmpty(defaultValue)) return false;
		if (!TextUtils.isEmpty(regex)) return false;
		if (!TextUtils.isEmpty(emptyRegex)) return false;
		if (!TextUtils.isEmpty(answerPrefix)) return false;
		if (!TextUtils.isEmpty(answerPartsSeparator)) return false;
		if (!TextUtils.isEmpty(answerPostfix)) return false;
		
		return true;
	}

	public void setSaveSharedPreferences(
			NullSafePreferences saveSharedPreferences) {
		this.saveSharedPreferences = saveSharedPreferences;
	}	
    
    
}
