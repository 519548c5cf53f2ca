/*
 * Drives the main contact list screen. A SearchTask loads a filtered Cursor off the UI thread for
 * the current view mode, and updatecontactlist swaps that Cursor into the list adapter, adds the
 * row count to the header and reacts to view mode changes. View mode, remembered manual mode and
 * the no-match flag are static, so every instance of the activity shares them and they outlive it.
 * When a search returns nothing, the list can switch view mode by itself. Helpers style TextViews,
 * mark up a version description and turn a version string into a date.
 */
package ru.lanlaren.acontactnextdonateedition;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends Activity 
						implements AbsListView.OnScrollListener, View.OnClickListener, View.OnLongClickListener, 
							AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{

	private static String sHeaderMain;

	private ListView myContactList;
	
	private static int iCurrentViewMode = 2;
	
	private ContactListAdapter myAdapter;

	public static boolean bShowNavigationSections = false;
    public static boolean search_auto_change_view_mode = true;
    /**
     * Stays -1 until an empty search first forces a mode switch; the mode in use at that moment is
     * then kept here.
     */
    private static int iManualSetViewMode = -1;
    private static boolean noMatches = false;

    DBService mService;

	private ProgressBar pbWait;
    boolean programStartDone = false;
    private boolean mBottomNavigation = false;
    /**
     * Mode seen on the previous list update; -1 means no update has happened yet, so the first
     * load never counts as a mode change.
     */
    private int iPrevisionViewMode = -1;


    /**
     * Runs on the UI thread from SearchTask.onPostExecute. It takes each new Cursor and then
     * performs header, scroll, footer and view mode steps in order.
     */
    private void updatecontactlist(Cursor cur)
    {
        Log.w("MainActivity","updatecontactlist - Start");
        Log.w("MainActivity","updatecontactlist - cursor count:"+ Long.toString(cur.getCount()) );

        if (cur.getCount() == 0) {
            noMatches = true;
        } else {
            noMatches = false;
        }

        if (myAdapter == null)
        {
            Log.w("MainActivity","updatecontactlist - myAdapter == null");
            // The first Cursor creates the adapter and is handed to the activity to manage; later
            // Cursors go through changeCursor.
            startManagingCursor(cur);
            myAdapter = new ContactListAdapter(this, cur);
        } else {
            myAdapter.changeCursor(cur);
            Log.w("MainActivity","updatecontactlist - myAdapter.changeCursor(cur="+ Long.toString(cur.getCount()) +") - End");
        }

        myContactList.invalidate();
        myContactList.setSelection(0);
        mBottomNavigation = false;
        pbWait.setVisibility(View.GONE);
        SetMainHeader();

        // The count is appended after SetMainHeader, so a list of 12 rows ends the header with "
        // (12)".
        sHeaderMain += " (" + String.valueOf(cur.getCount()) + ")";

        ShowMainHeader();
        Log.w("MainActivity","updatecontactlist - End");

        // Posted so the footer is sized after the list has handled the new rows, not before.
        myContactList.post(new Runnable() {
            @Override
            public void run() {
                ContactsList_SetFooterHeight();
            }
        });

        // Detect Change View Mode
        boolean bNotCurrentChangeViewMode = true;
        if (iPrevisionViewMode >= 0 && iPrevisionViewMode != iCurrentViewMode) {
            bNotCurrentChangeViewMode = false;
            // Passes the signed step between modes: going from mode 2 to mode 1 passes -1.
            VisualChangeViewMode(iCurrentViewMode - iPrevisionViewMode);
        }

        iPrevisionViewMode = iCurrentViewMode;

        // Need Navigation Sections
        if (bShowNavigationSections) {
            bShowNavigationSections = false;
            ListViewGotoSection();
        }

        // Detect search success
        if (noMatches && bNotCurrentChangeViewMode && search_auto_change_view_mode) {
            if (iManualSetViewMode < 0) { // Remember manual set view mode
                iManualSetViewMode = iCurrentViewMode;
            }
            // Modes 1 and 2 swap with each other and mode 0 goes to 2. For example, an empty
            // search in mode 2 asks for mode 1.
            if (iCurrentViewMode == 1) {
                ChangeViewMode(2);
            } else if (iCurrentViewMode == 2) {
                ChangeViewMode(1);
            } else if (iCurrentViewMode == 0) {
                ChangeViewMode(2);
            }
        }

        if (!programStartDone) {
        }
    }

    //---------------------------------------------------------------------------

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long rowid)
	{
		boolean isSwipe = CheckLVSwipe(view);
		// A long press always returns true, so it is consumed whether or not it was a swipe.
		if (isSwipe) {
			ClickAction(view, 2);
		}
		return true;
	}

    public void setTextViewFontAttributes(TextView tv,
										  boolean change,
										  int fontsize,
										  int typeface,
										  boolean wordwrap)
	{
		// The font size goes through setTextSize without a unit, which means scaled pixels. A
		// typeface code outside 0 to 3 leaves the current typeface as it is.
		if (tv != null && change) {
			tv.setTextSize(fontsize);
			tv.setSingleLine(!wordwrap);
			switch (typeface) {
				case 0:
					tv.setTypeface(null, Typeface.NORMAL);
					break;
				case 1:
					tv.setTypeface(null, Typeface.BOLD);
					break;
				case 2:
					tv.setTypeface(null, Typeface.ITALIC);
					break;
				case 3:
					tv.setTypeface(null, Typeface.BOLD_ITALIC);
					break;
				default:
					break;
			}
		}
	}

	private void VersionDescriptionSpannable(Spannable spannable, String text)
	{
		// Underlines and bolds the first line, up to the first newline.
		spannable.setSpan(new UnderlineSpan(),0,text.indexOf('\n'),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new StyleSpan(Typeface.BOLD),0,text.indexOf('\n'),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		int idx=0;//Quoted text
		int v_length = text.length();
		// Pairs quote marks and makes the text between each pair bold italic. For example, in x
		// "ab" the span covers ab. A quote with no partner ends the scan.
		while (0 < (idx = text.indexOf('"', idx))) {
			int idx1 = text.indexOf('"',idx+1);
			if (0 >= idx1) break;
			spannable.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), idx + 1, idx1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (idx1+1 < v_length) {
				idx = idx1 + 1;
			} else {
				break;
			}
		}

		idx=0; //Italic text
		// Text between one "..." and the next becomes italic. The span starts after the first
		// three dots and stops where the second set begins.
		while (0 < (idx = text.indexOf("...", idx))) {
			int idx1 = text.indexOf("...", idx + 1);
			if (0 >= idx1) break;
			spannable.setSpan(new StyleSpan(Typeface.ITALIC), idx+3, idx1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (idx1+1 < v_length) {
				idx = idx1 + 1;
			} else {
				break;
			}
		}

		idx=0; //Tags text
		// Each "->" is made bold italic. Stepping one character forward lets the next search find
		// the next arrow.
		while (0 < (idx = text.indexOf("->", idx))) {
			spannable.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), idx, idx+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (idx+1 < v_length) {
				idx++;
			} else {
				break;
			}
		}

		idx=0; //Little text
		while (0 < (idx = text.indexOf("\n \n", idx))) {
			// Each blank-line sequence is shrunk to 0.3 of normal size to give a small gap.
			spannable.setSpan(new RelativeSizeSpan((float) .3),idx,idx+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (idx+1 < v_length) {
				idx++;
			} else {
				break;
			}
		}
	}

	private String VersionToDate(String sVersion)
	{
		// After the second dot, one year digit, two month digits and two day digits are read. For
		// example, 1.2.30115 gives 3, 01 and 15, and Date(113, 0, 15) is 15 January 2013, since
		// Date counts years from 1900.
		String sDateString = sVersion.substring(sVersion.indexOf('.')+1);
		sDateString = sDateString.substring(sDateString.indexOf('.')+1);
		String yyyy = sDateString.substring(0,1);
		String mm = sDateString.substring(1,3);
		String dd = sDateString.substring(3,5);
		Date date = new Date(Integer.valueOf(yyyy)+110, Integer.valueOf(mm)-1, Integer.valueOf(dd));
		DateFormat formatter = DateFormat.getDateInstance(DateFormat.LONG,Locale.getDefault());
		return formatter.format(date);
	}

	class SearchTask extends AsyncTask<String, Integer, Cursor> {

		@Override
		protected Cursor doInBackground(String... filter) {
		  Cursor result = null;

		  if (isCancelled()) {
			  pbWait.setVisibility(View.GONE);
		  } else {
			  Log.w("MainActivity","SearchTask.doInBackground - Filter:"+filter[0]);
			  // The query runs off the UI thread with the view mode read at that moment.
			  result = mService.contactAccessor.ReloadListItems(filter[0], iCurrentViewMode, false, true);
		  }
		 	
		  return result;
		}

		@Override
		protected void onPreExecute()
        {
			pbWait.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onProgressUpdate(Integer... progress)
		{

		}
	
		@Override
		protected void onPostExecute(Cursor result) 
		{
			// A cancelled task never touches the list. It only hides the progress bar.
			if (isCancelled()) {
				pbWait.setVisibility(View.GONE);
			} else {
				updatecontactlist(result);
			}
		}
		
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			Log.w("MainActivity","SearchTask.doInBackground - Cancelled");
		}
	}
	
}
