/*
 * Drives a list screen of favorites, history or contacts that is filtered by text typed on a dial
 * pad or taken from voice input. Key presses and voice results change the text in digitsView, then
 * updateFilter and recalculate rebuild the list, either on the calling thread or through a fresh
 * SearchTask that replaces one still running. While the list is flung, onScroll shows the current
 * section letter in a large overlay and keeps re-posting mBigHintRemoveWindow one second ahead,
 * and removeBigHintWindow hides it again. onClick routes every button of the screen, running most
 * actions only when CheckDialpadSwipe allows them and calling toggleDrawable afterwards.
 */
package ru.lanlaren.acontactnextdonateedition;

import android.app.Activity;
import android.database.Cursor;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends Activity
	implements AbsListView.OnScrollListener, View.OnClickListener,
	View.OnLongClickListener,
	AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Used only to delay and cancel mBigHintRemoveWindow; onScroll removes it before each post, so
	 * at most one run is pending.
	 */
	private Handler mHandler = new Handler();
	/**
	 * True only while the list is in the fling state, set in onScrollStateChanged; onScroll does
	 * nothing while it is false.
	 */
	private boolean mBigHintReady;
	private boolean mBigHintShowing;
	/**
	 * Letter seen by the previous onScroll call; the overlay is made visible only when two
	 * successive calls report the same letter.
	 */
	private String mBigHintPrevLetter = "";
	private TextView mBigHintText;
	private BigHintRemoveWindow mBigHintRemoveWindow = new BigHintRemoveWindow();
	DBService mService;

	/**
	 * 0 is favorites, 1 history and 2 contacts, as the mode buttons in onClick map them; being
	 * static, the mode outlives a single activity instance.
	 */
	private static int iCurrentViewMode = 2;
	public static boolean show_voice_recognize_button = true;
	public static boolean bKeyboardExpandCallButton = false;
	public static boolean bottom_menu_classic_mode = false;
	public static boolean bottom_menu_compact_mode_dual = true;
	public static boolean bSearchAlternativeMethodShow = false;
	public static boolean bNeedRecalcList = false;
	/**
	 * When this is 1 and compact dual mode is on, the middle compact buttons add a "*1#" or "*2#"
	 * prefix to the dialed number.
	 */
	static int iDualSIMType = 0;
	private boolean voice_recognize_enabled;
	private static boolean hideDialpadOnScroll;
	private static boolean showBigGroupHint = false;
	/**
	 * Holds the R.id of a mode button; onClick maps it to view mode 0, 1 or 2 when the left or
	 * right compact button is pressed.
	 */
	private static int btnLeftCompact_ID;
	private static int btnRightCompact_ID;
	private ContactListAdapter myAdapter;
	private TextView digitsView;
	private ProgressBar pbWait;
	private boolean mBottomNavigation = false;
	private boolean mShowT9Keyboard;

	/**
	 * Replaced by a new task on each asynchronous recalculate, because an AsyncTask instance can
	 * be executed only once.
	 */
	private SearchTask mSearchTask = new SearchTask();

	/**
	 * Strips spaces and punctuation from recognized speech, so "Anna-Maria K." becomes
	 * "AnnaMariaK", and turns it into filter text through ContactAccessor.StringToKey_AnyPos; if
	 * nothing is left after stripping, the list is not touched.
	 */
	private void startVoiceRecognitionResult(String searchtext) {
		if (!TextUtils.isEmpty(searchtext)) {
			Toast.makeText(this, searchtext, Toast.LENGTH_SHORT).show();
			String sTmpValue = searchtext;
			String sValue = "";
			for (int i = 0; i < sTmpValue.length(); i++) {
				char ch = sTmpValue.charAt(i);
				if (" !?,.^@$&()-_=;':\"/\\%{}[]".indexOf(ch) < 0) sValue += ch;
			}
			if (sValue.length() > 0) {
				// Text is replaced only while the service and its accessor exist, but the drawable
				// and filter are refreshed either way.
				if (mService != null && mService.contactAccessor != null)
					digitsViewsetText(ContactAccessor.StringToKey_AnyPos(sValue));
				toggleDrawable();
				updateFilter(true);
			}
		}
	}

	/**
	 * Rebuilds the list for the trimmed text in digitsView and the current view mode; with no
	 * service or accessor it does nothing but log the start.
	 */
	private void recalculate() {
		Log.w("MainActivity", "recalculate - Start");
		if (bNeedRecalcList) bNeedRecalcList = false;
		if (mService != null && mService.contactAccessor != null) {
			String sfilter = digitsView.getText().toString().trim();
			if (sfilter.length() == 0) {
				// With an empty filter, a true result from CheckAndRefreshAllData ends the method
				// here with no list reload.
				if (mService.contactAccessor.CheckAndRefreshAllData()) return;
				// Load the list of the current view mode if it is still empty
				if ((iCurrentViewMode == 0) && (ContactAccessor.alFavorites.size() == 0))
					mService.contactAccessor.LoadFavoritesList(false);
				else if ((iCurrentViewMode == 1) && (ContactAccessor.alHistory.size() == 0))
					mService.contactAccessor.LoadHistoryList(false);
				else if ((iCurrentViewMode == 2) && (ContactAccessor.alContacts.size() == 0))
					mService.contactAccessor.LoadContactsList(false);
			}
			// Alternative path: shows pbWait and loads the cursor on the calling thread, handing
			// it straight to updatecontactlist.
			if (bSearchAlternativeMethodShow) {
				pbWait.setVisibility(View.VISIBLE);
				if (mService != null && mService.contactAccessor != null) {
					Cursor c = mService.contactAccessor.ReloadListItems(sfilter, iCurrentViewMode, false, false);
					updatecontactlist(c);
				}
			} else {
				// An unfinished earlier search is cancelled with interruption so its result does
				// not compete with the new filter.
				if ((mSearchTask != null) && (mSearchTask.getStatus() != AsyncTask.Status.FINISHED))
					mSearchTask.cancel(true);
				mSearchTask = new SearchTask();
				mSearchTask.execute(sfilter);
			}

			Log.w("MainActivity", "recalculate - End");
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (!mBigHintReady) return;
		if (mBottomNavigation) return;
		if (mShowT9Keyboard) return;
		if (!showBigGroupHint) return;
		//The adapter can be empty so in this case the Sections array is zero length.
		if (myAdapter.getSections().length <= 0) return;
		// Maps the first visible row to its section index and takes that section's label, so a
		// list whose sections are letters gives the letter at the top.
		String firstLetter = myAdapter.getSections()[myAdapter.getSectionForPosition(firstVisibleItem)].toString();
		if (!mBigHintShowing) {
			// Example: a call with "A" after "B" leaves the overlay hidden and stores "A"; the
			// next call that also reports "A" shows it.
			if (firstLetter.compareTo(mBigHintPrevLetter) == 0) {
				mBigHintShowing = true;
				mBigHintText.setVisibility(View.VISIBLE);
			}
		}
		// The text is updated even while the overlay is hidden, so it is already right when shown.
		mBigHintText.setText(firstLetter);

		// Restarting the delay means the removal runs one second after the last scroll callback,
		// not the first.
		mHandler.removeCallbacks(mBigHintRemoveWindow);
		mHandler.postDelayed(mBigHintRemoveWindow, 1000);
		mBigHintPrevLetter = firstLetter;
	}

	/**
	 * Clearing mBigHintShowing means the next onScroll must again see two matching letters before
	 * showing the overlay.
	 */
	private void removeBigHintWindow() {
		if (mBigHintShowing) {
			mBigHintShowing = false;
			mBigHintText.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A fling pauses every image load queue and may close the dial pad; any other state
		// resumes loading.
		if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
			myAdapter.imageLoader.stopProcessingQueueAll();
			if (hideDialpadOnScroll) {
				if (isDialpadShown()) toggleDialpad(false);
			}
			mBigHintReady = true;
		} else {
			myAdapter.imageLoader.startProcessingQueueAll();
			//The big letter hint is only shown while the list is flinging.
			mBigHintReady = false;
		}
	}

	@Override
	public void onClick(View view) {
		int iviewID = view.getId();
		switch (iviewID) {
			// Pressing the button of the mode already shown calls ListViewGotoSection instead of
			// switching modes.
			case R.id.btnFavorites:
				if (CheckDialpadSwipe(iviewID)) {
					if (iCurrentViewMode == 0) ListViewGotoSection();
					else ChangeViewMode(0);
				}
				return;
			case R.id.btnHistory:
				if (CheckDialpadSwipe(iviewID)) {
					if (iCurrentViewMode == 1) ListViewGotoSection();
					else ChangeViewMode(1);
				}
				return;
			case R.id.btnContacts:
				if (CheckDialpadSwipe(iviewID)) {
					if (iCurrentViewMode == 2) ListViewGotoSection();
					else ChangeViewMode(2);
				}
				return;
			case R.id.btnDialpad:
				if (CheckDialpadSwipe(iviewID)) toggleDialpad(!isDialpadShown());
				toggleDrawable();
				return;
			case R.id.btnLeftCompact:
			case R.id.btnRightCompact:
				if (CheckDialpadSwipe(iviewID)) {
					// Left uses btnLeftCompact_ID and right uses btnRightCompact_ID; a stored ID
					// that is not one of the three mode buttons does nothing.
					int iID = iviewID == R.id.btnLeftCompact ? btnLeftCompact_ID : iviewID == R.id.btnRightCompact ? btnRightCompact_ID : 0;
					switch (iID) {
						case R.id.btnFavorites:
							ChangeViewMode(0);
							break;
						case R.id.btnHistory:
							ChangeViewMode(1);
							break;
						case R.id.btnContacts:
							ChangeViewMode(2);
							break;
					}
				}
				return;
			case R.id.btnMiddle0Compact:
			case R.id.btnMiddle1Compact:
				if (CheckDialpadSwipe(iviewID)) {
					// With text and the dial pad shown, the number is dialed; with text and the
					// pad hidden, the pad opens; with no text, the pad toggles.
					if (digitsView.getText().toString().trim().length() > 0) {
						if (isDialpadShown()) {
							String str = digitsView.getText().toString().trim();
							// Example: "12345" pressed on btnMiddle1Compact becomes "*2#12345";
							// text already starting with "*1#" or "*2#" is dialed unchanged.
							if (bottom_menu_compact_mode_dual && iDualSIMType == 1)
								if (!str.startsWith("*1#") && !str.startsWith("*2#"))
									str = (iviewID == R.id.btnMiddle0Compact ? "*1#" : "*2#") + str;
							doCall(str);
						} else toggleDialpad(true);
					} else toggleDialpad(!isDialpadShown());
				}
				toggleDrawable();
				return;
			case R.id.dialButton:
				if (CheckDialpadSwipe(iviewID)) {
					// Classic mode dials the typed text, or with none starts voice input if
					// enabled and shown, else toggles the pad; other modes only start voice input.
					if (bottom_menu_classic_mode) {
						if (digitsView.getText().toString().trim().length() > 0) {
							final String str = digitsView.getText().toString().trim();
							doCall(str);
						}
						else
							if (voice_recognize_enabled && show_voice_recognize_button)
								startVoiceRecognitionActivity();
							else
								toggleDialpad(!isDialpadShown());
					} else {
						if (voice_recognize_enabled) startVoiceRecognitionActivity();
					}
				}
				toggleDrawable();
				return;
			case R.id.digitsText:
				if (CheckDialpadSwipe(iviewID)) {
					// Dials straight from the text field only when the pad is shown, text exists
					// and bKeyboardExpandCallButton is set; otherwise a tap toggles the pad.
					if (isDialpadShown() && (digitsView.getText().toString().trim().length() > 0) && bKeyboardExpandCallButton)
						doCall(digitsView.getText().toString().trim());
					else
						toggleDialpad(!isDialpadShown());
				}
				toggleDrawable();
				return;
			case R.id.deleteButton:
				if (CheckDialpadSwipe(iviewID)) {
					keyPressed(KeyEvent.KEYCODE_DEL);
					// Deletion passes false to updateFilter, while every digit key below passes
					// true.
					updateFilter(false);
				}
				toggleDrawable();
				return;
			// Each dial key plays its DTMF tone, appends its key code through keyPressed, then
			// refreshes the filter.
			case R.id.button1:
				if (CheckDialpadSwipe(iviewID)) {
					playTone(ToneGenerator.TONE_DTMF_1);
					keyPressed(KeyEvent.KEYCODE_1);
					updateFilter(true);
				}
				toggleDrawable();
				return;
			case R.id.button2:
				if (CheckDialpadSwipe(iviewID)) {
					playTone(ToneGenerator.TONE_DTMF_2);
					keyPressed(KeyEvent.KEYCODE_2);
					updateFilter(true);
				}
				toggleDrawable();
				return;
			case R.id.button3:
				if (CheckDialpadSwipe(iviewID)) {
					playTone(ToneGenerator.TONE_DTMF_3);
					keyPressed(KeyEvent.KEYCODE_3);
					updateFilter(true);
				}
				toggleDrawable();
				return;
			case R.id.button4:
				if (CheckDialpadSwipe(iviewID)) {
					playTone(ToneGenerator.TONE_DTMF_4);
					keyPressed(KeyEvent.KEYCODE_4);
					updateFilter(true);
				}
				toggleDrawable();
				return;
			case R.id.button5:
				if (CheckDialpadSwipe(iviewID)) {
					playTone(ToneGenerator.TONE_DTMF_5);
					keyPressed(KeyEvent.KEYCODE_5);
					updateFilter(true);
				}
				toggleDrawable();
				return;
			case R.id.button6:
				if (CheckDialpadSwipe(iviewID)) {
					playTone(ToneGenerator.TONE_DTMF_6);
					keyPressed(KeyEvent.KEYCODE_6);
					updateFilter(true);
				}
				toggleDrawable();
				return;
			case R.id.button7:
				if (CheckDialpadSwipe(iviewID)) {
					playTone(ToneGenerator.TONE_DTMF_7);
					keyPressed(KeyEvent.KEYCODE_7);
					updateFilter(true);
				}
				toggleDrawable();
				return;
			case R.id.button8:
				if (CheckDialpadSwipe(iviewID)) {
					playTone(ToneGenerator.TONE_DTMF_8);
					keyPressed(KeyEvent.KEYCODE_8);
					updateFilter(true);
				}
				toggleDrawable();
				return;
			case R.id.button9:
				if (CheckDialpadSwipe(iviewID)) {
					playTone(ToneGenerator.TONE_DTMF_9);
					keyPressed(KeyEvent.KEYCODE_9);
					updateFilter(true);
				}
				toggleDrawable();
				return;
			case R.id.buttonstar:
				if (CheckDialpadSwipe(iviewID)) {
					playTone(ToneGenerator.TONE_DTMF_S);
					keyPressed(KeyEvent.KEYCODE_STAR);
					updateFilter(true);
				}
				toggleDrawable();
				return;
			case R.id.button0:
				if (CheckDialpadSwipe(iviewID)) {
					playTone(ToneGenerator.TONE_DTMF_0);
					keyPressed(KeyEvent.KEYCODE_0);
					updateFilter(true);
				}
				toggleDrawable();
				return;
			case R.id.buttonpound:
				if (CheckDialpadSwipe(iviewID)) {
					playTone(ToneGenerator.TONE_DTMF_P);
					keyPressed(KeyEvent.KEYCODE_POUND);
					updateFilter(true);
				}
				toggleDrawable();
				return;
			// Header taps pass the button ID of the current mode to ChangeViewSubMode, then break
			// rather than return, so they reach the list click handling at the end.
			case R.id.top_main_header_layout:
			case R.id.ib_mainModeIndicator:
				switch (iCurrentViewMode) {
					case 0:
						ChangeViewSubMode(R.id.btnFavorites);
						break;
					case 1:
						ChangeViewSubMode(R.id.btnHistory);
						break;
					case 2:
						ChangeViewSubMode(R.id.btnContacts);
						break;
				}
				break;
			case R.id.ib_mainOptionsMenu:
				openOptionsMenu();
				toggleDrawable();
				return;
			case R.id.keyboardUpDnView:
				if (CheckDialpadSwipe(iviewID)) toggleDialpad(!isDialpadShown());
				toggleDrawable();
				return;
			case R.id.call_button:
				break;
			// Views not listed here only refresh the drawable; call_button and the header cases
			// are the only ones that fall through.
			default:
				toggleDrawable();
				return;
		}
		// Reached only by the header, mode indicator and call_button cases; ClickAction runs with
		// 3 when CheckLVSwipe allows it.
		if (CheckLVSwipe(view)) ClickAction(view, 3);
	}
}
