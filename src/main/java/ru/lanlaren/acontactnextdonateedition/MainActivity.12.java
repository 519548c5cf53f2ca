/*
 * Runs the main screen, whose list shows one of three modes: 0 favorites, 1 history, 2 contacts.
 * Taps on row elements go through ClickAction, which uses the static iListItemsElementsActions
 * table to choose one of these: forward to ActionWork, build a filtered context menu, cycle the
 * mode, or dial with a SIM prefix. Mode switches always pass through ChangeViewMode. It updates
 * the hint sizing, missed-call state, bottom navigator and header, then calls recalculate. The
 * static mode fields are shared by all these methods. Dialling ends in doCall, which strips the
 * *0#, *1# and *2# prefixes and a "?" message before calling doCallProceed or asking for
 * confirmation.
 */
package ru.lanlaren.acontactnextdonateedition;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MainActivity extends Activity implements AbsListView.OnScrollListener,
		View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private ContactListAdapter myAdapter;
	private ListView myContactList;
	private ImageButton deleteButton;
	DBService mService;

	/**
	 * Row holder stored as each row view's tag; ClickAction reads number, contactid and cancall
	 * from it and skips most actions when the tag is null.
	 */
	static final class MainListItemCache {  
        public View header;  
        public TextView headerText;  
        public RoundedQuickContactBadge photoView;  
        public TextView nameView;  
        public TextView orgtitleView;
        public TextView calllogCount;
        public TextView calllogTime;
        public ImageView calllogType;
        public View calllogInfo;
        public ImageButton callButton;
        public View callView; 
        public TextView labelView;
        public TextView dataView;
        public TextView calllogDualSIMName;
        public View Divider;
        public int callog_array_idx;
        /**
         * Parsed with Long.valueOf by the context-menu filter, where a negative value is treated
         * as a number with no existing contact and a value of 0 or more as an existing contact.
         */
        public String contactid;
        public String id;
        public String number;
        public boolean cancall;
        public boolean bExpandedContent;
        public LinearLayout llExpandedContent;
    }

	// действия для элементов строки списка:
	// 	0..4 - передаются в ActionWork
	// 	5 - контекстное меню
	// 	6 - следующий режим
	// 	7 - предыдущий режим
	// 	8 - звонок с префиксом *1#
	// 	9 - звонок с префиксом *2#
	// 	10 - действие 14 в ActionWork
	private static int[] iListItemsElementsActions = new int[11];

	private static boolean noMatches = false;
	/**
	 * Actions 6 and 7 cycle this with wraparound: 2 goes to 0 going forward, and 0 goes to 2 going
	 * back.
	 */
	private static int iCurrentViewMode = 2; // первоначальный режим - контакты
	public static String sCurrentContactsGroup = ""; // название текущей группы
	private Button btnHistory, btnContacts, btnFavorites;
	private ImageButton btnLeftCompact, btnRightCompact, btnModeIndicator;
	public static boolean bottom_menu_classic_mode = false;
	public static boolean bottom_menu_compact_mode_lefthand = true;
	private boolean mBottomNavigation = false;
	private TextView tvHeaderMain, mBigHintText;
	private static String sHeaderMain; // основной хедер в списке
	public static boolean b_change_mode_animation = true;
	public static int iCurrentHistroryMode = 0;
	public static int iCurrentFavoritesMode = 0;
	private boolean bAutosaveChangesModes = false;
	public static boolean bNewMissedCalls = false;

	/**
	 * Resource ids placed in the compact navigator slots by setCompactBottomNavigator, recomputed
	 * on every mode change.
	 */
	private static int btnLeftCompact_ID;
	private static int btnMiddleCompact_ID;
	private static int btnRightCompact_ID;

	// останавливает прокрутку списка через скрытый метод AbsListView
	static class StopListFling {
		/**
		 * Both handles are found once, when the class loads; if any lookup throws, mFlingEndMethod
		 * stays null and stop becomes a no-op.
		 */
		private static Field mFlingEndField;
		private static Method mFlingEndMethod;
		static {
			mFlingEndField = null;
			mFlingEndMethod = null;
			try {
				mFlingEndField = AbsListView.class.getDeclaredField("mFlingRunnable");
				mFlingEndField.setAccessible(true);
				mFlingEndMethod = mFlingEndField.getType().getDeclaredMethod("endFling");
				mFlingEndMethod.setAccessible(true);
			} catch (Exception e) {
				// The field may already be set here, but stop checks only the method, so a
				// half-found pair is never used.
				mFlingEndMethod = null;
			}
		}
		public static void stop(ListView list) {
			if (mFlingEndMethod != null) {
				try {
					// Calls endFling on this list's fling runnable; any exception is swallowed,
					// including the NullPointerException from Method.invoke when the list has no
					// runnable.
					mFlingEndMethod.invoke(mFlingEndField.get(list));
				} catch (Exception e) { }
			}
		}
	}

	/**
	 * Extends the row's rectangle downward by the heights of the bars shown at the bottom, so that
	 * requestChildRectangleOnScreen scrolls the row clear of them instead of just onto the screen.
	 */
	private void ensureVisible(final ListView parent, final View view) {
		int iFooterHeight = 0;
		View v = findViewById(R.id.bottom_navigator_menu);
		if(v.isShown()) iFooterHeight += v.getHeight();
		if(isDialpadShown()) iFooterHeight += v.getHeight();
		v = findViewById(R.id.dial_digits_delete);
		if(v.isShown()) iFooterHeight += v.getHeight();
		// Added whether or not that view is currently shown.
		iFooterHeight += findViewById(R.id.keyboardUpDnView).getHeight();

		final Rect rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom() + iFooterHeight);
		final View mView = view;
		// Posted, so the scroll request runs on a later turn of the message loop rather than
		// inside the current callback.
		myContactList.post(new Runnable() {
			@Override
			public void run() {
				myContactList.requestChildRectangleOnScreen(mView, rect, false);
			}
		});
	}

	/**
	 * iElementAct indexes iListItemsElementsActions, which must hold 11 entries; the stored value
	 * picks the branch, and values outside 0..10 do nothing.
	 */
	public void ClickAction(View view, int iElementAct) {
		MainListItemCache lviCache= (MainListItemCache)view.getTag();
		// Values 0..4 are passed unchanged as ActionWork codes, but only for rows that carry a
		// cache tag.
		if( (iListItemsElementsActions[iElementAct] >= 0) && (iListItemsElementsActions[iElementAct] <= 4) ) {
			if(lviCache != null) ActionWork(view, iListItemsElementsActions[iElementAct]);
		} else if(iListItemsElementsActions[iElementAct] == 5) { // контекстное меню
			// The menu opens only for callable rows with a non-empty number; otherwise the tap is
			// ignored.
			if( (lviCache != null) && !TextUtils.isEmpty(lviCache.number) && lviCache.cancall ) {
				AlertDialog.Builder cmbuilder = new AlertDialog.Builder(this);
				final View vi = view; //  для фиксации
		        // Builds 13 candidate action codes, filters them for this row and mode, then
		        // compacts the survivors into exact-size arrays.
		        int iCMItemsCount = 0, iCMMaxItemsCount = 13; //для определения действительного количества элементов в контекстном меню
		        int[] iCMItemsActTmp = new int[iCMMaxItemsCount]; // сразу создаём с максимальным количеством пунктов, лишнее потом удаляем
					String[] itemsSrc = getResources().getStringArray(R.array.items_context_menu);
					// Position ii pairs each code with itemsSrc[ii], so items_context_menu needs
					// at least 13 strings in this same order.
					iCMItemsActTmp[0] = 1;
					iCMItemsActTmp[1] = 2;
					iCMItemsActTmp[2] = 14;
					iCMItemsActTmp[3] = 4;
					iCMItemsActTmp[4] = 5;
					iCMItemsActTmp[5] = 6;
					iCMItemsActTmp[6] = 7;
					iCMItemsActTmp[7] = 12;
					iCMItemsActTmp[8] = 8;
					iCMItemsActTmp[9] = 13;
					iCMItemsActTmp[10] = 9;
					iCMItemsActTmp[11] = 10;
					iCMItemsActTmp[12] = 11;
					// проверяем
					for(int ii = 0; ii < iCMMaxItemsCount; ii++) {
				          // Counts each candidate up front and takes it back on removal, so after
				          // the loop the count equals the number kept.
				          iCMItemsCount++;
				          boolean bRemove = false;
						  switch(iCMItemsActTmp[ii]) {
				          	case 1:
								break;
							case 5:
								// Code 5 stays only for an existing contact viewed in history.
								if( ( (Long.valueOf(lviCache.contactid) < 0) || (iCurrentViewMode != 1) ) ) bRemove = true; // только в истории
				          		break;
							case 6:
								if( (Long.valueOf(lviCache.contactid) < 0) ) bRemove = true;
								break;
							case 7:
								// Code 7 needs an existing contact and is dropped only in
								// favorites with favorites submode 0; for example, mode 0 with
								// submode 1 keeps it.
								if( !((Long.valueOf(lviCache.contactid) >= 0) && ((iCurrentViewMode != 0) || (iCurrentFavoritesMode != 0)) ) ) bRemove = true;
								break;
							case 8:
								if( (Long.valueOf(lviCache.contactid) >= 0) ) bRemove = true; // только для не существующего контакта
								break;
							case 9:
								if( (Long.valueOf(lviCache.contactid) < 0) ) bRemove = true;
								break;
							case 10:
								if( (iCurrentViewMode != 1) ) bRemove = true; // только в истории
								break;
				          	case 11:
				          		if( (Long.valueOf(lviCache.contactid) < 0) ) bRemove = true;
				          		break;
				          	case 12:
								if( (Long.valueOf(lviCache.contactid) >= 0) ) bRemove = true; // только для не существующего контакта
								break;
							case 14:
								// Code 14 stays only when MakeContactPhoneNumberList returns two
								// or more numbers, so this queries mService every time the menu
								// opens.
								String itemsNumbers[] = mService.contactAccessor.MakeContactPhoneNumberList(lviCache.contactid, lviCache.number, this);
								if(itemsNumbers.length < 2) bRemove = true;
								break;
						  }
						  if(bRemove) {
				          	  // 0 serves as the removed marker because no candidate code is 0.
				          	  iCMItemsActTmp[ii] = 0; // удаляем - ставим неопределённое значение
				          	  iCMItemsCount--; // считаем
				          }
					}
					// Example: in history, for an existing contact with one number, codes 14, 12
					// and 8 are dropped, leaving 10 items.
					final String[] items = new String[iCMItemsCount]; // действительное количество для создания массива
					final int[] iCMItemsAct = new int[iCMItemsCount];
		            iCMItemsCount = 0; // переиспользуем для заполнения созданных массивов
					for(int ii = 0; ii < iCMMaxItemsCount; ii++) {
						  if(iCMItemsActTmp[ii] != 0) {
							  iCMItemsAct[iCMItemsCount] = iCMItemsActTmp[ii];
							  items[iCMItemsCount] = itemsSrc[ii];
				              iCMItemsCount++; // считаем - для определения позиции в массивах
						  }
					}
		    cmbuilder.setItems(items, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int item) {
		        	// The dialog's position indexes the compacted array, which stays parallel to
		        	// items.
		        	ActionWork(vi, iCMItemsAct[item]); // выбранный пункт обрабатывается в ActionWork
		        }
		    });
		    AlertDialog cmalert = cmbuilder.create();
		    cmalert.show();
			myApplication.themeDrawables.RemoveAlertDialogDivider(cmalert);
			}
		} else if(iListItemsElementsActions[iElementAct] == 6) { // следующий режим
			// Forward cycle: 0 goes to 1, 1 to 2, and 2 wraps to 0.
			if(iCurrentViewMode < 2) iCurrentViewMode++; else iCurrentViewMode = 0;
			ChangeViewMode(iCurrentViewMode);
		} else if(iListItemsElementsActions[iElementAct] == 7) { // предыдущий режим
			if(iCurrentViewMode > 0) iCurrentViewMode--; else iCurrentViewMode = 2;
			ChangeViewMode(iCurrentViewMode);
		} else if( (iListItemsElementsActions[iElementAct] == 8) || (iListItemsElementsActions[iElementAct] == 9) ) { // звонок с префиксом *1# или *2#
			if( (lviCache != null) && !TextUtils.isEmpty(lviCache.number) && lviCache.cancall ) {
				String snum = lviCache.number;
				if( snum.length() > 0 ) {
					// A number that already has a SIM prefix keeps it; for example, "*2#100"
					// tapped with action 8 stays "*2#100".
					if(!snum.startsWith("*1#") &&  !snum.startsWith("*2#")) {
						if(iListItemsElementsActions[iElementAct] == 8) snum = "*1#" + snum; else snum = "*2#" + snum;
					}
					doCall(snum);
				}
			}
		} else if(iListItemsElementsActions[iElementAct] == 10) {
			// Table value 10 maps to ActionWork code 14, the same code the context menu offers.
			if(lviCache != null) ActionWork(view, 14);
		}
	}
	
	//make Sections String[] from the adapter sections
	private String[] MakeSectionsStrings() {
		// Each section object is turned into a string with toString, in adapter order.
		int nSectionAll = myAdapter.getSections().length;
        String[] strArray = new String[nSectionAll];
        for( int i = 0; i < nSectionAll; i++) strArray[i] =  myAdapter.getSections()[i].toString();
        return strArray;
	}

	//set visual change of view mode
	public void VisualChangeViewMode(int iDirection) {
		if(b_change_mode_animation) {
			// The direction is reduced to its sign: a positive value slides the list in from one
			// width to the right, while zero or a negative value slides it in from the left.
			iDirection = iDirection > 0 ? 1 : -1;
			//visual change
			TranslateAnimation translateAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 1f*iDirection,
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f);
		translateAnimation.setDuration(200);
		myContactList.startAnimation(translateAnimation);
		}
	}

	//set view mode
	//0-favs, 1-history, 2-contacts
	public void ChangeViewMode(int iMode) {
			iCurrentViewMode = iMode;
			// Saved as a string preference only while autosave is on.
			if(bAutosaveChangesModes) SavePreferencesStringKey("default_view_mode", String.valueOf(iCurrentViewMode));
		noMatches = false;
		mBottomNavigation = true;
		// Any running fling is stopped before the list is rebuilt for the new mode.
		StopListFling.stop(myContactList);
			removeBigHintWindow();
		if(iCurrentViewMode == 1) {
			mBigHintText.setTextSize(36);
			// Width is tied to the pixel text size: history uses the ratio 200/36 and the other
			// modes 70/53. For example, 36sp at density 2 gives 72px, so the width is 400px.
			mBigHintText.setMinWidth((int)(mBigHintText.getTextSize()*200/36));
			mBigHintText.setMaxWidth((int)(mBigHintText.getTextSize()*200/36));
		} else {
			mBigHintText.setTextSize(53);
			mBigHintText.setMinWidth((int)(mBigHintText.getTextSize()*70/53));
			mBigHintText.setMaxWidth((int)(mBigHintText.getTextSize()*70/53));
		}
		if (iCurrentViewMode == 1) { // при переключении на историю
			// Entering history clears the missed-call notification when the flag or the check
			// reports missed calls, then resets the new-calls flag if any are found.
			boolean bExistMissedCalls = CheckNewMissedCalls();
			if(bNewMissedCalls || bExistMissedCalls) cancelMissedCallNotification();
			if( CheckNewCalls() ) resetNewCallsFlag();
		}
		// The navigator and header are updated before recalculate runs.
		toggleBottomNavigator();
		recalculate();
	}

	/**
	 * Sets the 48dp icon for a navigator button id; any other id leaves the image unchanged.
	 */
	private void setCompactBottomNavigatorImageButton(ImageButton ib, int id) {
		switch (id) {
			case R.id.btnFavorites:
				ib.setImageDrawable(myApplication.themeDrawables.ic_grade_white_48dp);
				break;
			case R.id.btnHistory:
				ib.setImageDrawable(myApplication.themeDrawables.ic_history_white_48dp);
				break;
			case R.id.btnContacts:
				ib.setImageDrawable(myApplication.themeDrawables.ic_person_white_48dp);
				break;
		}
	}

	/**
	 * The current mode takes the middle slot and the other two are split left and right by the
	 * handedness flag; for example, in history with the left-hand flag set, contacts go left and
	 * favorites right.
	 */
	private void setCompactBottomNavigator() {
		int menuItem1, menuItem2, menuItem3;
						menuItem1 = R.id.btnContacts;
			menuItem2 = R.id.btnHistory;
			menuItem3 = R.id.btnFavorites;

		switch(iCurrentViewMode) {
			case 0:
				// Only the left and right images are set here; the middle id is just recorded.
				btnMiddleCompact_ID = menuItem3;
				btnLeftCompact_ID = bottom_menu_compact_mode_lefthand ? menuItem1 : menuItem2;
				btnRightCompact_ID = !bottom_menu_compact_mode_lefthand ? menuItem1 : menuItem2;
				break;
			case 1:
				btnMiddleCompact_ID = menuItem2;
				btnLeftCompact_ID = bottom_menu_compact_mode_lefthand ? menuItem1 : menuItem3;
				btnRightCompact_ID = !bottom_menu_compact_mode_lefthand ? menuItem1 : menuItem3;
				break;
			case 2:
				btnMiddleCompact_ID = menuItem1;
				btnLeftCompact_ID = bottom_menu_compact_mode_lefthand ? menuItem2 : menuItem3;
				btnRightCompact_ID = !bottom_menu_compact_mode_lefthand ? menuItem2 : menuItem3;
				break;
		}
		setCompactBottomNavigatorImageButton(btnLeftCompact, btnLeftCompact_ID);
		setCompactBottomNavigatorImageButton(btnRightCompact, btnRightCompact_ID);
	}

	/**
	 * In classic mode exactly one button is marked selected; the 24dp mode indicator is updated in
	 * every mode, and compact mode recomputes its slots before the header is rebuilt.
	 */
	private void toggleBottomNavigator() {
		switch(iCurrentViewMode) {
		case 0:
			//избранное
			if(bottom_menu_classic_mode) {
			btnHistory.setSelected(false);
			btnContacts.setSelected(false);
			btnFavorites.setSelected(true);
			}
			btnModeIndicator.setBackgroundDrawable(myApplication.themeDrawables.ic_grade_white_24dp);
			break;
		case 1:
			//история
			if(bottom_menu_classic_mode) {
			btnHistory.setSelected(true);
			btnContacts.setSelected(false);
			btnFavorites.setSelected(false);
			}
			btnModeIndicator.setBackgroundDrawable(myApplication.themeDrawables.ic_history_white_24dp);
			break;
		case 2:
			//контакты
			if(bottom_menu_classic_mode) {
			btnHistory.setSelected(false);
			btnContacts.setSelected(true);
			btnFavorites.setSelected(false);
			}
			btnModeIndicator.setBackgroundDrawable(myApplication.themeDrawables.ic_person_white_24dp);
			break;
		}
		if(!bottom_menu_classic_mode) setCompactBottomNavigator();
		SetMainHeader();
		ShowMainHeader();
	}

	/**
	 * The header reads "section / submode"; the submode index must be within its string array or
	 * the lookup throws.
	 */
	private void SetMainHeader() {
		switch(iCurrentViewMode) {
		case 0:
				sHeaderMain = getResources().getString(R.string.bottom_navigator_favorites) + " / " + getResources().getStringArray(R.array.favorites_modes)[iCurrentFavoritesMode];
				break;
		case 1:
				sHeaderMain = getResources().getString(R.string.bottom_navigator_history) + " / " + getResources().getStringArray(R.array.history_modes)[iCurrentHistroryMode];
				break;
		case 2:	sHeaderMain = getResources().getString(R.string.bottom_navigator_contacts) + " / ";
				// An empty group name shows the "all" string instead.
				if(sCurrentContactsGroup.length() > 0) sHeaderMain+= sCurrentContactsGroup; else sHeaderMain += getResources().getString(R.string.all);
			break;
		}
	}

	private void ShowMainHeader() {
	    tvHeaderMain.setText(sHeaderMain);
	}

	/**
	 * Parses prefixes in a fixed order: first *0# forces confirmation, then *1# or *2# picks SIM 1
	 * or 2, and text after "?" becomes the dialog message. For example, "*0#*2#100?Office" gives
	 * confirmation, SIM 2, number "100" and message "Office".
	 */
	private void doCall(String sItem) {
		removeAll(); // убираем всё ненужное с экрана
		// Clears any pressed state left on the delete button before dialling.
		deleteButton.setPressed(false); // reset pressed state
		String sBtnRec = sItem;
		if( !TextUtils.isEmpty(sBtnRec) ) { // если ничего не введено - ничего не делаем
			boolean bConfirmCall = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("confirm_before_call", false);
			// The length check means a bare "*0#" is not stripped and is passed on as the number
			// itself.
			if((sBtnRec.length() > 3) && sBtnRec.startsWith("*0#")) {bConfirmCall = true; sBtnRec = sBtnRec.substring(3);} // код подтверждения
			final int iSimID;
			if( sBtnRec.length() > 3 ) {// коды выбора SIM *1# и *2#
				if( sBtnRec.startsWith("*1#") ) { iSimID = 1; sBtnRec = sBtnRec.substring(3);}
				else if( sBtnRec.startsWith("*2#") ) { iSimID = 2; sBtnRec = sBtnRec.substring(3);}
				else iSimID = 0;
			} else iSimID = 0;
			String sNumber, sText;
			// indexOf must be greater than 0, so a "?" at the very start is kept as part of the
			// number.
			if(sBtnRec.indexOf("?") > 0) { // текст после "?" показывается в диалоге
				sNumber = sBtnRec.substring(0, sBtnRec.indexOf("?"));
				sText = sBtnRec.substring(sBtnRec.indexOf("?") + 1).trim();
			} else {
				sNumber = sBtnRec;
				sText = "";
			}
			if(sNumber.length() > 0) { // номер должен быть введён, иначе ничего не делаем
				if(!bConfirmCall) doCallProceed(sNumber, iSimID); else {
				    // Final copies let the anonymous listener capture the number and SIM id.
				    final String s = sNumber;
				    final int i = iSimID;
		        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        	builder.setTitle(getResources().getString(R.string.callto) + " " + sNumber);
		        	if(sText.length() > 0) builder.setMessage(sText);
		        	builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) {
		                    doCallProceed(s, i);
		                    dialog.cancel();
		                }
		        	}).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) {
		                     dialog.cancel();
		                }
		        	});
		        	AlertDialog alert = builder.create();
		        	alert.show();
					myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
				}
			}
		}
	}
}
