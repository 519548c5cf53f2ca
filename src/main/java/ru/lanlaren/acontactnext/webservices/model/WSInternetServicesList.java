package ru.lanlaren.acontactnext.webservices.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.model.NullSafeEditor;
import app.model.NullSafePreferences;
import ru.lanlaren.acontactnext.StringUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "WSInternetServicesList", strict = false)
public class WSInternetServicesList {
	public static final boolean bDebugBuild = false;
	public static final String TAG = "WS_ServicesList";
	
	@ElementList
	private ArrayList<WSInternetServicesListItem> mServicesListItems;   // Used for read/write service items <service><service\>. (simplexml)
	
	@Attribute
	private int maxID = -1;
	@Attribute
	private int maxPosition = -1;
	@Attribute
	private String servicesItemsIds;   // service IDs separated by '|', e.g. |1|3|
	
	public static final int INTERNET_SERVICES_UNKNOWN = 0;
	public static final int INTERNET_SERVICES_MNP = 0;
	public static final int INTERNET_SERVICES_CIS = 1;
	
	public int servicesType;
	
	@Attribute(required = false)

	public String saveSharedPreferencesName;      // Preferences file name
	public NullSafePreferences saveSharedPreferences;
	
	public Context context;
	
	public void setSaveSharedPreferencesName(String preferencesFileName) {
		saveSharedPreferencesName = preferencesFileName;
		if (!TextUtils.isEmpty(preferencesFileName)) {
			switch (preferencesFileName) {
			case "mnp":
				servicesType = INTERNET_SERVICES_MNP;
				break;
			case "cis":
				servicesType = INTERNET_SERVICES_CIS;
				break;
			default:
				servicesType = INTERNET_SERVICES_UNKNOWN;
				break;
			}
		}
		else servicesType = INTERNET_SERVICES_UNKNOWN;
	}
	
	public ArrayList<WSInternetServicesListItem> getServicesListItems() {
		return mServicesListItems;
	}

	public void setSaveSharedPreferences(final Context context, final String fileName, NullSafePreferences Prefs) {
	 	this.context = context;
		setSaveSharedPreferencesName(fileName);
		if (Prefs == null) 
			saveSharedPreferences = NullSafePreferences.open(context, saveSharedPreferencesName, Context.MODE_PRIVATE);
		else 
			saveSharedPreferences = Prefs;
		if (mServicesListItems != null) {
			for (WSInternetServicesListItem item : mServicesListItems) {
				if (item != null)
					item.setSaveSharedPreferences(context, fileName, Prefs);
			}
		}
	}

	public NullSafePreferences getSaveSharedPreferences() {
		return saveSharedPreferences;
	}

	public String getSaveSharedPreferencesName() {
		return saveSharedPreferencesName;
	}

	public WSInternetServicesList(Context context, String fileName) {
		this(context, fileName, null);
	}
	
	/***
	 * Checks whether the preferences file with the given name lists at least one service ID.
	 * 
	 * @param context
	 * @param fileName
	 * @return true - some service ID found, false - none found
	 */
	public static boolean hasCISObjectServices(Context context, String fileName) {
		NullSafePreferences Prefs = NullSafePreferences.open(context, fileName, Context.MODE_PRIVATE);
		String line = "|";
		int logicalID;
		if (Prefs.prefs != null)
			line = Prefs.prefs.getString("services_items_ids", "|");    // get line with IDs |1|3| - numbers = Service_ID
		
		if (line.length() > 1) {
			String tok;  
			line = StringUtils.substringAfterChar(line, '|', 1); // get after first |

			while (line.indexOf('|') > 0) {  // read all ids from line
				tok = line.substring(0, line.indexOf('|'));  // get to next |
				line = StringUtils.substringAfterChar(line, '|', 1); 
				logicalID = -1;
				try {
					logicalID = Integer.parseInt(tok);
				} catch (NumberFormatException nfe) {
				}
				if (logicalID >= 0) {
					return true;
				}
			} 
		}
		return false;
	}	
	
	/***
	 * This helper method checks for presence of checked services with an URL, a non-empty
	 * response parser list and the browser request method (3).
	 * 
	 * @param context
	 * @param fileName
	 * @return true - found some such services, false - not found any
	 *                 
	 */
	public static boolean hasServicesWithRequestMethodBrowser(Context context, String fileName) {
		WSInternetServicesList servicesList = new WSInternetServicesList(context, fileName);
		ArrayList<WSInternetServicesListItem> mServicesListItems = servicesList.getServicesListItems();
		if (mServicesListItems != null && mServicesListItems.size() > 0) {
			for (int i = 0; i < mServicesListItems.size(); i++) {
				WSInternetServicesListItem item = mServicesListItems.get(i);
				if (item != null)
					if (item.Checked && !TextUtils.isEmpty(item.getUrl())) {
						if (item.getResponseParserList() != null) {
							if (item.getResponseParserList().getResponseParserListItems() != null) {
								if (item.getResponseParserList().getResponseParserListItems().size() == 0) {
									continue;
								}
							} else {
								continue;
							} 
						} else {
							continue;
						}
						if (item.getRequestMethod() == 3) {
							return true;
						} 
					}
			}
		}
		return false;
	}
		
	/***
	 * Reads the list of service IDs from the preferences file 'saveSharedPreferencesName'
	 * and loads every listed service item.
	 * 
	 * @param context
	 * @param saveSharedPreferencesName - preferences file name
	 * @param Prefs - preferences to use; if null, they are opened by name
	 */
	public WSInternetServicesList(Context context , String saveSharedPreferencesName, NullSafePreferences Prefs) {
		this.context = context;
		setSaveSharedPreferencesName(saveSharedPreferencesName);
		if (Prefs == null) 
			saveSharedPreferences = NullSafePreferences.open(context, this.saveSharedPreferencesName, Context.MODE_PRIVATE);
		else 
			saveSharedPreferences = Prefs;
		
		mServicesListItems = new ArrayList<WSInternetServicesListItem>();
		String line = "|"; 
		if (saveSharedPreferences.prefs != null)
			line = saveSharedPreferences.prefs.getString("services_items_ids", "|");    // get line with IDs |1|3| - numbers = Service_ID
		int curLogicalID;
		servicesItemsIds = line;
		
		// read all service IDs until the end of the line
		// parse line and read prefs for this service
		if (line.length() > 1) {
			String tok;     
			line = StringUtils.substringAfterChar(line, '|', 1); 																		// get after first |
			while(line.indexOf('|') > 0) {
				tok = line.substring(0, line.indexOf('|')); // get to next |
				line = StringUtils.substringAfterChar(line, '|', 1); 
				curLogicalID = -1;
				
				try{
					curLogicalID = Integer.parseInt(tok);
				} catch( NumberFormatException nfe) {}
				 if (curLogicalID >= 0) {
					 WSInternetServicesListItem curServiceItem = new WSInternetServicesListItem(getContext(), getSaveSharedPreferencesName(), getSaveSharedPreferences(), curLogicalID);
					 curServiceItem = curServiceItem.LoadPreferences();
					 
					 if (curServiceItem != null) {
						mServicesListItems.add(curServiceItem);
				        if (curServiceItem.ID > maxID) {
				        	maxID = curServiceItem.ID;
				        }
				        if (curServiceItem.Position > maxPosition) {
				        	maxPosition = curServiceItem.Position;
				        }
					 }
				 }
			}
		}
		if (mServicesListItems.size() > 0) {
			correctOrderedList(mServicesListItems, saveSharedPreferences, false);
		}
	}
	
	public WSInternetServicesList() {
		mServicesListItems = new ArrayList<WSInternetServicesListItem>();
		maxID = -1;
		maxPosition = -1;
		servicesItemsIds = "|";
		saveSharedPreferencesName = "";
		servicesType = INTERNET_SERVICES_UNKNOWN;
		saveSharedPreferences = null;
	}


    // sort by position, renumber positions (committing changed ones to prefs) and recompute maxID/maxPosition
	private void correctOrderedList(ArrayList<WSInternetServicesListItem> servicesListItems, NullSafePreferences prefs, boolean needSort) {
   	    int curPosition = 0;   
   	    NullSafeEditor editor = null;
   	    Collections.sort(servicesListItems, new WSInternetServicesListItem.OrderedListItemPositionComparator());
   	    // correct Position
		 maxPosition = -1; // should reset maxPosition
		 maxID = -1;
		 for (WSInternetServicesListItem orderedItem : servicesListItems) {
			 if (orderedItem.Position != curPosition) {
				 if (editor == null) editor = prefs.edit();
				 orderedItem.setPosition(editor, curPosition);
			 }
			 if (orderedItem.Position > maxPosition) {
				 maxPosition = orderedItem.Position;
			 }
			 if (orderedItem.ID > maxID) {
				 maxID = orderedItem.ID;
			 }
			 
			curPosition ++;
		 }
 
		 if (editor != null) 
			 editor.commit();
    	 
    	if (needSort) {
    	    Collections.sort(servicesListItems);
    	}
    }

	public Context getContext() {
		return context;
	}

	public int getMaxPosition() {
		return maxPosition;
	}

	
	public int getNewID() {
		return (maxID + 1);
	}
	
	public int getNewPosition() {
		return (maxPosition + 1);
	}

	public int getMaxID() {
		return maxID;
	}

	public int getServicesType() {
		return servicesType;
	}

	
	public void updateItem(int id) {
		for (int i = 0; i < mServicesListItems.size(); i++) {
			WSInternetServicesListItem curServiceItem = mServicesListItems.get(i);
			if (curServiceItem.ID == id) {
				curServiceItem.LoadPreferences();
				return;
			}
		}
	}

	public void addNewItem(int ID) {
		 WSInternetServicesListItem curServiceItem = new WSInternetServicesListItem(getContext(), saveSharedPreferencesName, getSaveSharedPreferences(), ID);
		 curServiceItem = curServiceItem.LoadPreferences();
		 if (curServiceItem != null) {
			mServicesListItems.add(curServiceItem);
			servicesItemsIds += curServiceItem.ID + "|";
	        maxID ++;
	        maxPosition ++;
	        NullSafeEditor editor = saveSharedPreferences.edit();
	        SharedPreferences.Editor prefsEditor = editor.editor;
	        if (prefsEditor != null)
	        	prefsEditor.putString("services_items_ids",  servicesItemsIds);
	        editor.commit();
		 }
	}
	
    public void deleteItem(int id) {
    	int deletedItemIndex = 0;
    	for (deletedItemIndex = 0; deletedItemIndex < mServicesListItems.size(); deletedItemIndex++){
    		if (mServicesListItems.get(deletedItemIndex).ID == id) break;
    	}
    	if (deletedItemIndex < mServicesListItems.size()) {
    		mServicesListItems.remove(deletedItemIndex); // remove from memory											
    	} else 	return;
       	if (mServicesListItems.size() > 0) {
       		correctOrderedList(mServicesListItems, saveSharedPreferences, false);
       	}
       	else {
       		maxID = -1;
       		maxPosition = -1;
       	}
       	
		// remove the ID from servicesItemsIds and write it to preferences
		String removedTag = "|" + String.valueOf(id) + "|"; // convert logical ID of the removed service to removeTag
		servicesItemsIds = (servicesItemsIds.replace(removedTag,"|"));
		NullSafeEditor ed = saveSharedPreferences.edit();
		SharedPreferences.Editor prefsEditor = ed.editor;
		if (prefsEditor != null)
			prefsEditor.putString("services_items_ids",  servicesItemsIds);
		ed.commit();
    }	
}
