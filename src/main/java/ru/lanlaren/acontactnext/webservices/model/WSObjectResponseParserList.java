/*
 * Keeps an ordered collection of response parser items persisted in a NullSafePreferences store
 * under a shared Prefix. The loading constructor reads the stored ID string (Prefix +
 * "_items_ids", "|" when absent), loads each listed item and resequences positions; addNewItem and
 * deleteItem edit that string and save it back. mMaxID and mMaxPosition hold the largest ID and
 * position, so getNewID and getNewPosition hand out the next of each. setSaveSharedPreferences
 * pushes one store reference down to every item.
 */
package ru.lanlaren.acontactnext.webservices.model;

import app.settings.FileNameUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import app.callfilter.web.KeyBuilder;
import app.model.NullSafeEditor;
import app.model.NullSafePreferences;

import ru.lanlaren.acontactnext.StringUtils;

/**
 * strict=false lets XML reading skip content that has no matching field.
 */
@Root(name = "responseParserList", strict=false)
public class WSObjectResponseParserList
{
    @Attribute
    private String      Prefix;
	@Attribute
	private int mMaxID = -1;
	@Attribute
	private int mMaxPosition = -1;    
    public NullSafePreferences saveSharedPreferences;
    @Attribute
    private String      mItemsIds; //Формат строки (разделитель - "|"): "|itemId0|itemId1|itemId2|"
	@ElementList
    private ArrayList<WSObjectResponseParserListItem> mListItems;
	
	public WSObjectResponseParserList() {
		this.Prefix = null;
		this.saveSharedPreferences = null;
		this.mMaxID = -1;
		this.mMaxPosition = -1;
		this.mListItems = new ArrayList<WSObjectResponseParserListItem>();
	}

	public WSObjectResponseParserList(String Prefix, NullSafePreferences saveSharedPreferences)
	{
		this.Prefix = Prefix;
		this.saveSharedPreferences = saveSharedPreferences;
    	
    	this.mListItems = new ArrayList<WSObjectResponseParserListItem>();

    	// A missing key yields "|", which has length 1 and so loads nothing.
    	mItemsIds = this.saveSharedPreferences.getString(this.Prefix + "_items_ids", "|");
        if(mItemsIds.length() > 1) { //в строке mItemsIds присутствуют ID-шники элементов для загрузки
        	int tmpNumID = -1;
        	String tmpNumber = StringUtils.afterSeparator(mItemsIds, '|', 1);
        	// Each pass takes the text before the next '|' as an ID; an empty segment puts '|' at
        	// index 0, which ends the loop.
        	while(tmpNumber.indexOf('|') > 0) {
        		String tmpIdText = tmpNumber.substring(0, tmpNumber.indexOf('|'));
        		tmpNumber = StringUtils.afterSeparator(tmpNumber, '|', 1);
        		try 
        		{
        			tmpNumID =  Integer.parseInt(tmpIdText);
        		}
        		catch (NumberFormatException e) { tmpNumID = -1;}
        		if(tmpNumID >= 0) {
        			WSObjectResponseParserListItem tmpParseItem = new WSObjectResponseParserListItem(this.saveSharedPreferences, this.Prefix, tmpNumID, 0);
        			tmpParseItem = tmpParseItem.LoadPreferences();
        			// Items whose LoadPreferences returns null are left out of the list and out of
        			// the maxima.
        			if(tmpParseItem != null) {
        				this.mListItems.add(tmpParseItem);
            			if(tmpParseItem.ID > this.mMaxID) {
            				this.mMaxID = tmpParseItem.ID;
            			}
            			if(tmpParseItem.Position > this.mMaxPosition) {
            				this.mMaxPosition = tmpParseItem.Position;
            			}
        			}
        		}
        	}
        }
    	
        // Renumbers positions to 0..n-1 and recomputes both maxima from the loaded items.
        if(this.mListItems.size() > 0) {
        	this.correctOrderedList(this.mListItems, this.saveSharedPreferences, false);
        }
        
        
	}
	
	/**
	 * Sorts by Position, then renumbers in that order, writing only the positions that change; for
	 * example positions 0, 2, 5 become 0, 1, 2 with two writes in one commit and mMaxPosition 2;
	 * reSort then re-sorts by the items' natural order.
	 */
	private void correctOrderedList(ArrayList<WSObjectResponseParserListItem> holdersList, NullSafePreferences savePreferences, boolean reSort) {

		Collections.sort(holdersList, new WSObjectResponseParserListItem.OrderedListItemPositionComparator());

		int tmpCount = 0;
		this.mMaxPosition = -1;
		this.mMaxID = -1;
		//пересохраняем позиции в коллекции
		NullSafeEditor editor = null;
		
		for(WSObjectResponseParserListItem tmpItemParse : holdersList) {
			if(tmpItemParse.Position != tmpCount) {
				// The editor is created only on the first change, so an already sequential list
				// causes no store write.
				if(editor == null) {
					editor = savePreferences.edit();
				}
				tmpItemParse.setPosition(editor, tmpCount);
			}
			if(tmpItemParse.Position > this.mMaxPosition) {
				this.mMaxPosition = tmpItemParse.Position;
			}
			if(tmpItemParse.ID > this.mMaxID) {
				this.mMaxID = tmpItemParse.ID;
			} 
			tmpCount++;
		}
		if(editor != null) {
			editor.commit();
		}
		
		if(reSort) {
			Collections.sort(holdersList);
		}
	}
	
    /**
     * Writes only the ID string; each item's own fields are written by that item.
     */
    public void SavePreferences() 
    {
		NullSafeEditor editor = this.saveSharedPreferences.edit();
		editor.putString(KeyBuilder.build(new StringBuilder(), this.Prefix, "_items_ids"), mItemsIds);
		editor.commit();
    }

	/**
	 * Gives the new item ID mMaxID + 1 and position mMaxPosition + 1; with maxima 4 and 2 it gets
	 * ID 5 and position 3. The counters advance even if LoadPreferences returns null, and the ID
	 * string changes only when it does not.
	 */
	public WSObjectResponseParserListItem addNewItem() {
		this.mMaxID = this.getNewID();
		this.mMaxPosition = this.getNewPosition();
		WSObjectResponseParserListItem newItemParser = new WSObjectResponseParserListItem(this.saveSharedPreferences, this.Prefix, this.mMaxID, this.mMaxPosition);
		newItemParser = newItemParser.LoadPreferences();
		if(newItemParser != null) {
			this.mListItems.add(newItemParser);
			this.mItemsIds = FileNameUtils.appendId(newItemParser.ID, new StringBuilder().append(this.mItemsIds), "|");

			this.SavePreferences();
			
		}
		return newItemParser;
	}

	/**
	 * Each item deletes its own keys first; then the counters reset to -1 and the ID string key is
	 * removed, so a later load sees "|".
	 */
	public void deleteAllItems() {
		for(int i = 0; i < this.mListItems.size(); i++) {
			this.mListItems.get(i).DeleteItem();
		}
		this.mListItems.clear();
		this.mMaxID = -1;
		this.mMaxPosition = -1;
		this.mItemsIds = "|";
		NullSafeEditor editor = this.saveSharedPreferences.edit();
		editor.remove(this.Prefix + "_items_ids");
		editor.commit();
	}
	
	/**
	 * Deletes only the first item with a matching ID; an unknown ID changes nothing and writes
	 * nothing.
	 */
	public void deleteItem(int ItemID) {
		WSObjectResponseParserListItem tmpItem = null;
		int tmpListItemIndex = -1;
		for(int i=0; i < this.mListItems.size();i++) 	{
			tmpItem = this.mListItems.get(i);
			if(tmpItem.ID == ItemID) {               
				tmpItem.DeleteItem();
				tmpListItemIndex = i;
    			break;
			}
		}
		if(tmpListItemIndex >= 0) { //было удаление
			this.mListItems.remove(tmpListItemIndex);

			if(this.mListItems.size() > 0) {
	        	// The maxima are recomputed from the remaining items, so deleting the item with
	        	// the highest ID lets addNewItem hand that ID out again.
	        	this.correctOrderedList(this.mListItems, this.saveSharedPreferences, false);
	        } else {
	        	this.mMaxID = -1;
	        	this.mMaxPosition = -1;
	        }
        
			// Replaces the "|ID|" segment with "|", for example "|4|7|9|" with ID 7 becomes
			// "|4|9|".
			this.mItemsIds = this.mItemsIds.replace((new StringBuilder("|")).append(String.valueOf(ItemID)).append("|").toString(), "|");
			this.SavePreferences();
		}
	}

	public int getMaxID() {
		return mMaxID;
	}

	public int getMaxPosition() {
		return mMaxPosition;
	}
	
	public int getNewID() { return (this.mMaxID + 1); }
	
	public int getNewPosition() { return (this.mMaxPosition + 1); }

	public String getPrefix() {
		return Prefix;
	}

	/**
	 * Returns the internal list itself, so changes made by a caller also change this object's
	 * items.
	 */
	public ArrayList<WSObjectResponseParserListItem> getResponseParserListItems()
	{
		return mListItems;
	}
	
    public void setPrefix(final String inPrefix) {
    	this.Prefix = inPrefix;
    }
    
	public void setSaveSharedPreferences(NullSafePreferences saveSharedPreferences) {
		this.saveSharedPreferences = saveSharedPreferences;
		if(this.mListItems != null) {
			for(WSObjectResponseParserListItem item : this.mListItems) {
				if(item != null) {
					item.setSaveSharedPreferences(saveSharedPreferences);
				}
			}
		}
	}

	/**
	 * Reloads one item's fields from the store by ID; an unknown ID is ignored, and the result of
	 * LoadPreferences is not checked.
	 */
	public void updateItem(int inID) {
		WSObjectResponseParserListItem tmpItem = null;
		for(int i=0; i < this.mListItems.size();i++) 	{
			tmpItem = this.mListItems.get(i);
			if(tmpItem.ID == inID) {               
				tmpItem.LoadPreferences();
				break;
			}
		}
	}


}
