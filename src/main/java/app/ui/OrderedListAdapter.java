/*
 * Adapter for a drag-to-reorder list of SavedListItem rows. The order array maps each display
 * position to an index in items and is built from each item's saved position. The position-based
 * overrides go through it. The drag callbacks onDragStart, onHover and onDrop set the expanded and
 * pinned positions that getView reads to show the dragged row as its handle and to open a gap of
 * the dragged height at the hover row. A drop shifts order and saves every item's new position to
 * shared preferences, and checkable rows save their checked state there too.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.StateListDrawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import app.model.NullSafeEditor;
import app.model.SavedListItem;

import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnext.ui.OrderedListView;
import ru.lanlaren.acontactnext.ui.ToastItemsAdapter;

public class OrderedListAdapter extends ArrayAdapter implements ToastItemsAdapter {

	public List<SavedListItem> items;
	public LayoutInflater inflater;
	/**
	 * Display position of the row being dragged, or -1 when no drag is running; getView shows the
	 * plain row layout whenever it is negative.
	 */
	public int expandedPosition;
	public int expandedHeight;
	/**
	 * Display position where the gap opens during a drag; expandedBelow picks whether the gap uses
	 * the upper layout or the row layout.
	 */
	public int pinnedPosition;
	public boolean expandedBelow;
	public int rowLayoutId;
	public int upperLayoutId;
	public int lowerLayoutId;
	public int handleLayoutId;
	public int itemLayoutId;
	public int textViewId;
	public int dragHandleId;
	public NullSafeEditor prefs;
	public int itemCount;
	/**
	 * order[p] is the index in items shown at display position p.
	 */
	public int order[];
	
	public OrderedListAdapter(Context context, List<SavedListItem> items, int itemLayoutId, int dragHandleId,
		int textViewId, int rowLayoutId, int upperLayoutId, int handleLayoutId, int lowerLayoutId, boolean checkable) {
		super(context, itemLayoutId, items);
		   
		this.checkable = checkable;
		expandedPosition = -1;
		pinnedPosition = -1;
		expandedBelow = false;
		this.rowLayoutId = rowLayoutId;
		this.upperLayoutId = upperLayoutId;
		this.handleLayoutId = handleLayoutId;
		this.lowerLayoutId = lowerLayoutId;
		this.itemLayoutId = itemLayoutId;
		this.textViewId = textViewId;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // A failed preference lookup is ignored and NullSafeEditor receives null.
	    SharedPreferences prefs = null;
		try {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		} catch (Exception e) {
		}
		this.prefs = new NullSafeEditor(prefs);
		this.dragHandleId = dragHandleId;
		this.items = items;
		this.itemCount = items.size();
		rebuildOrder();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		CheckedTextView text = null;
		
		if (convertView == null) {
			// create a new view
			view = inflater.inflate(itemLayoutId, null);
		} else {
			// recycle an existing view
			view = convertView;
		}
		
		// position is a display position, so the item is found through order, not taken straight
		// from items.
		SavedListItem item = items.get(order[position]);
		
		LinearLayout layout = (LinearLayout)view.findViewById(rowLayoutId);
		LinearLayout layoutUp = (LinearLayout)view.findViewById(upperLayoutId);
		LinearLayout layoutHandle = (LinearLayout)view.findViewById(handleLayoutId);
		LinearLayout layoutDown = (LinearLayout)view.findViewById(lowerLayoutId);
		
		layout.setBackgroundColor(myApplication.currentTheme.listBackgroundColor);
		layoutHandle.setBackgroundColor(myApplication.currentTheme.listBackgroundColor);
		layoutUp.setBackgroundColor(myApplication.currentTheme.listBackgroundColor);
		layoutDown.setBackgroundDrawable(myApplication.currentTheme.getListItemBackground());
		
		ImageView check = (ImageView)view.findViewById(dragHandleId);
		check.setImageDrawable(myApplication.defaultTheme.dragHandleDrawable);
		
	    // set the item name on the TextView
	    text = (CheckedTextView)view.findViewById(this.textViewId);

	    text.setText(item.title);
	    text.setTextColor(myApplication.currentTheme.listTextColor);
        // The display position is kept as the tag so the click listener can find which item was
        // toggled.
        text.setTag(position);
        text.setChecked(item.checked);
        text.setCheckMarkDrawable(null);
        
        if (checkable)
        {
        	// A new drawable from the theme drawable's constant state gives this row its own
        	// instance.
        	StateListDrawable src = myApplication.defaultTheme.checkMarkDrawable;
        	StateListDrawable drawable = 
        		(src == null)?null:(StateListDrawable)src.getConstantState().newDrawable();
        	
        	text.setCompoundDrawablesWithIntrinsicBounds(
        		null,
        		null,
        		drawable,
        		null);
	        
        	text.setOnClickListener(new View.OnClickListener()
	        {
	     	   @Override
	     	   public void onClick(View v)
	     	   {
	     		  ((CheckedTextView)v).toggle();
	     		  int data = (Integer)v.getTag();
	     		  
	     		  SavedListItem item = items.get(order[data]);
	     		  NullSafeEditor editor = prefs;
	     		  
	     		  // Both checked and originalChecked take the new state, which is saved under
	     		  // prefix_checked_id.
	     		  item.originalChecked = item.checked = ((CheckedTextView)v).isChecked();	
	     		  
	     		  editor.putBoolean(item.prefix + "_checked_" + item.id, 
	     				  item.checked);
	     		  editor.commit();
	     	   }
	        });
        }
        
        if (expandedPosition >= 0) {
        	// a pinned row was set, adjust accordingly
        	if (position == expandedPosition) {
        		layoutHandle.setVisibility(View.VISIBLE);
        		layoutDown.setVisibility(View.GONE);
        		layout.setVisibility(View.GONE);
        	} else if (position == pinnedPosition) {
        		int height = expandedHeight;
        		layoutDown.setVisibility(View.VISIBLE);
        		layoutHandle.setVisibility(View.GONE);
        		// When expandedBelow is set, the upper layout takes the gap height, and the early
        		// return keeps the final line from hiding it again.
        		if (expandedBelow) {
        			// use the upper portal to show the row
        			layoutUp.setLayoutParams(new LinearLayout.LayoutParams(
	    					LinearLayout.LayoutParams.FILL_PARENT,
	    					height));
        			layout.setVisibility(View.GONE);
        			layoutUp.setVisibility(View.VISIBLE);
        			return view;
        		} else {
        			// use the lower portal to show the row
        			layout.setLayoutParams(new LinearLayout.LayoutParams(
        					LinearLayout.LayoutParams.FILL_PARENT,
        					height));
        			layout.setVisibility(View.VISIBLE);
        		}
        	} else {
        		layoutDown.setVisibility(View.VISIBLE);
        		layoutHandle.setVisibility(View.GONE);
        		layout.setVisibility(View.GONE);
        	}
        } else {
        	layoutDown.setVisibility(View.VISIBLE);
    		layoutHandle.setVisibility(View.GONE);
    		layout.setVisibility(View.GONE);
        }
        layoutUp.setVisibility(View.GONE);
		return view;
	}
	
	/**
	 * This and the other position-based overrides below map the display position through order
	 * before asking ArrayAdapter.
	 */
	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(order[position]);
	}
	
	public boolean checkable;
	
	@Override
	public void onDrop(OrderedListView parent, View view,
			 int fromPosition, int toPosition, boolean aboveTarget, long startTime) 
	{
		
		// Every drop ends the drag layout, including one with toPosition -1 and one onto the
		// starting row, which both leave order unchanged.
		expandedPosition = -1;
		
		if (toPosition == -1)
			return;
		
		if (fromPosition == toPosition)
		{
			return;
		}
		
		int value = order[fromPosition];
		
		if (toPosition < 0)
			toPosition = 0;
		if (toPosition > (getCount()-1))
			toPosition = getCount() - 1;
		
		// Moving down with order [a,b,c,d] from 0 to 2: aboveTarget true shifts entries 1 and 2
		// left, giving [b,c,a,d]. With aboveTarget false the target first drops to 1, giving
		// [b,a,c,d].
		if (fromPosition < toPosition) {
			if (!aboveTarget) {
				toPosition--;
			}
			while (fromPosition < toPosition) {
				// shift elements left
				order[fromPosition] = order[fromPosition + 1];
				fromPosition++;
			}
		} else if (toPosition < fromPosition) {
			// Moving up from 3 to 1: aboveTarget true raises the target to 2, giving [a,b,d,c].
			// With aboveTarget false the target stays at 1, giving [a,d,b,c].
			if (aboveTarget) {
				toPosition++;
			}
			while (fromPosition > toPosition) {
				// shift elements right
				order[fromPosition] = order[fromPosition - 1];
				fromPosition--;
			}
		}
		order[toPosition] = value;
		
		// store the new positions
		for (int i = 0; i < itemCount; i++) {
			SavedListItem item = items.get(order[i]);
			item.position = i;
			prefs.putInt(
				item.prefix + "_position_" + item.id,
  				item.position);
		}

		
		prefs.commit();
	}

	@Override
	public void onDragStart(OrderedListView parent, View view, int position, int firstPosition, int height, boolean aboveTarget, long id) {
		expandedPosition = position;
		pinnedPosition = position;
		expandedBelow = aboveTarget;
		// The gap is the dragged row's height plus 12 dp scaled by the theme density.
		expandedHeight = (int)(12.0f * myApplication.defaultTheme.density) + height;
	}

	@Override
	public void onHover(OrderedListView parent, int position, boolean aboveTarget) {
		pinnedPosition = position;
		expandedBelow = aboveTarget;
	}

	@Override
	public int getItemCount() {
		return dragHandleId;
	}

	
	/**
	 * Inverts the saved positions: item i with position p sets order[p] = i. For example,
	 * positions [2,0,1] give order [1,2,0]. Positions must be distinct and within 0 to size-1. A
	 * position outside that range throws, and a duplicate leaves a slot at its default 0.
	 */
	public final void rebuildOrder() {
		itemCount = items.size();
		order = new int[itemCount];
		for (int i =0; i < itemCount; i++) {
			SavedListItem item = items.get(i);
			order[item.position] = i;
		}
		
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Rebuilding before the superclass notifies keeps order in step with items when the list
		// redraws.
		rebuildOrder();
		super.notifyDataSetChanged();
	}
	@Override
	public Object getItem(int position) {
		return super.getItem(order[position]);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(order[position]);
	}
	
	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(order[position]);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return super.getDropDownView(order[position], convertView, parent);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
}
