/*
 * Shows a searchable contact list in a dialog-styled window and returns the phone number the user
 * picks to the caller as an activity result. The activity binds DBService; once it connects,
 * loader 0 starts, and each ContactsLoader run turns the static search query into highlight
 * regexes under a class-wide lock and then fetches a cursor off the UI thread. ContactAdapter
 * takes that cursor in swapCursor, rebuilds the alphabet sections and binds each row, marking
 * matched text with the regexes or the digit matchers. Tapping a contact lists its numbers inline
 * or in a popup, and tapping a number sets RESULT_OK with PHONE_NUMBER, CONTACT_NAME and
 * CONTACT_ID and finishes.
 */
package ru.lanlaren.acontactnext;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Display;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ResourceCursorAdapter;
import android.widget.ScrollView;
import android.widget.SectionIndexer;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ms.square.android.expandabletextview.ExpandableTextView;

import app.settings.AlphabetIndexer;
import app.settings.ContactFilterListener;
import app.settings.ContactGroupingListener;
import app.settings.ContactUtils;
import app.settings.LayoutSettings;
import app.settings.ShowKeyboardRunnable;

import app.files.PreferenceHelper;
import app.model.BackgroundSettings;
import toast.ToastMaker;
import app.callfilter.web.PhoneNumberUtils2;
import app.ui.KeyboardVisibilityDetector;
import app.ui.RepeatClickListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.lanlaren.acontactnext.ui.AGLinearLayout;
import ru.lanlaren.acontactnext.ui.CallbackClickSpan;
import ru.lanlaren.acontactnextdonateedition.R;

/**
 * Query text, modes and highlight options live in static fields so that the static ContactsLoader
 * and the adapter read the same values. Static values outlive an instance, which is why onCreate
 * resets the query strings first.
 */
public class SelectContactActivity extends Activity implements
		LoaderManager.LoaderCallbacks, AbsListView.OnScrollListener,
		View.OnClickListener, View.OnLongClickListener,
		android.widget.AdapterView.OnItemClickListener {
	
	/**
	 * Static loader that reads its inputs only through the activity's static fields. Each run
	 * rebuilds searchPatterns, records in queryChanged whether the query or the modes differ from
	 * the previous run, and then asks the database for a cursor.
	 */
	public static class ContactsLoader extends CursorLoader {

		@Override
		public Cursor loadInBackground() {		
			System.currentTimeMillis();
			synchronized (SelectContactActivity.class) {
			// A '*' or '#' anywhere in the query switches to wildcard search, where spaces carry
			// meaning, so the query is trimmed only for plain searches.
			digitSearch = searchQuery.contains("*") || searchQuery.contains("#");
			if (!digitSearch) {
				searchQuery = searchQuery.trim();
			}
			lowerQuery = searchQuery.toLowerCase();
			// normalizedQuery drops every '+', so the digit highlighters compare only the bare
			// digits of the query with the digits in stored numbers.
			normalizedQuery = PhoneNumberUtils2.removeChar(
					searchQuery, '+');
			String patternQuery = lowerQuery;
			digitSearch = patternQuery.contains("*") || patternQuery.contains("#");
			// The list is replaced rather than cleared while the class lock is held.
			// highlightMatches copies it under the same lock, so a row bound during a load sees
			// the whole old set or the whole new set.
			searchPatterns = new ArrayList<Pattern>();
			patternCount = 0;
			if (patternQuery.length() != 0) {
				if (!digitSearch)
					patternQuery = patternQuery.trim();
				
				// Collapsing runs of spaces keeps split(" ") below from producing empty words,
				// which would otherwise become empty groups in the permuted patterns.
				while (patternQuery.contains("  ")) {
					patternQuery = patternQuery.replace("  ", " ");
				}
				// Only '+' is escaped here. Other regex characters in the words reach
				// Pattern.compile as typed, and a pattern that fails to compile is skipped by the
				// catch in addPermutedPatterns.
				patternQuery = patternQuery.replace("+", "\\+");
				if (!digitSearch) 
				{						
					// In a plain search every ordering of the words becomes regexes. For example,
					// 'sm john' still highlights 'john smith', through the ordering 'john', 'sm'.
					String[] nums2 = patternQuery.trim().split(" ");
					addPermutedPatterns(nums2, 0);
				} 
				else if (patternCount <= 240) {
					StringBuffer sb = new StringBuffer();
					// flag records a leading '*', which lets the match start anywhere. Without it,
					// the regex must begin at the start of the text or right after a space.
					boolean flag = patternQuery.charAt(0) == '*';
					char last = patternQuery
							.charAt(patternQuery.length() - 1);
					boolean inword = false; 
					// Literal runs become capture groups, '*' becomes a lazy any-run and '#' one
					// optional character. For '12*3#' the loop yields '(12).*?(3).?', and the
					// capture groups are the parts highlightMatches colours.
					for (char c : patternQuery.toCharArray()) 
					{
						if (c == '*' || c == '#') 
						{
							if (inword) {
								sb.append(")");
							}
							inword = false;
							if (c == '*') {									
								sb.append(".*?");								
							} else if (c == '#') {
								sb.append(".?");
							}								
						} 
						else 
						{
							if (!inword) {
								sb.append("(");
							}
							// Dots and question marks inside a literal run are escaped so that
							// they match themselves instead of acting as regex syntax.
							if (c == '.') {
								sb.append("\\.");
							} else if (c == '?') {
								sb.append("\\?");
							} else {
								sb.append(c);
							}
							inword = true;
						}								
					}
					if (inword) {
						sb.append(")");
					}
					// A space typed in a wildcard query matches whitespace or a word boundary. The
					// replacement adds a capture group, and highlightMatches visits that group as
					// well.
					String regex = sb.toString().replace(" ", "(\\s|\\b)");
					try {								
						if (flag) {
							searchPatterns.add(Pattern.compile(regex));
							patternCount++;										
						} 
						else 
						{									
							// Without a leading '*', two regexes are added: one anchored at the
							// start of the text and one that needs a space before the match, which
							// also catches the start of a later word.
							searchPatterns.add(Pattern.compile("^" + regex));
							searchPatterns.add(Pattern.compile(".*? " + regex));
							patternCount++;
							patternCount++;
						}									
					} 
					catch (Exception e) {}							
				}						
			}

			}

			// A run counts as changed when the query text differs, when this loader has not
			// finished a run before (lastLoadState starts at -1), or when the filter or grouping
			// mode differs. onLoadFinished then scrolls back to the top.
			queryChanged = !lastQuery.equals(searchQuery)
					|| lastLoadState != 2;
			queryChanged = queryChanged || lastFilterMode != filterMode;
			queryChanged = queryChanged || lastGroupingMode != groupingMode;
			lastQuery = searchQuery;

			lastLoadState = 2;
		
			lastFilterMode = filterMode;
			lastGroupingMode = groupingMode;


			Cursor cursor;
			// The lowered query goes to the database together with the modes, the view settings
			// and digitSearch. An exception from the query is swallowed and yields a null cursor,
			// which swapCursor turns into a count of 0 and an empty list.
			try {
				cursor = mContactsAdapter.queryContacts(lowerQuery, 2,
						filterMode, groupingMode, true, viewSettings,
						digitSearch, null, null);
			} catch (Exception e) {
				cursor = null;
			}
			return cursor;		
		}
		

		public ContactsLoader(Context context, ContactsDatabase db) {
			super(context);
			mContactsAdapter = db;
		}

		/**
		 * Whatever lastQuery starts as, the -1 in lastLoadState already makes the first run count
		 * as changed.
		 */
		public String lastQuery = "abc";
		public int lastLoadState = -1;
		public int lastFilterMode = -1;
		public int lastGroupingMode = -1;
		public ContactsDatabase mContactsAdapter;
	}

	/**
	 * Binds grid rows from the loader cursor by fixed column index and serves as the grid's
	 * SectionIndexer through sectionIndexer. Row views are recycled, so bindView resets the
	 * expansion and section views before filling the fields.
	 */
	public class ContactAdapter extends ResourceCursorAdapter implements SectionIndexer {

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Nothing is bound before the first cursor arrives (loadState -1). In state 1 the
			// cursor must have exactly 19 columns, because bindColumn then reads column 18.
			if (loadState < 0)
				return;
			else
			if (loadState == 1 && cursor.getColumnCount() != 19)
				return;
			
			final ContactViewHolder holder = (ContactViewHolder) view.getTag();
			
			// A recycled view may still show another contact's expanded phone list or section
			// header, so both are hidden first. getView shows the header again when the row starts
			// a section.
			holder.expanded = false;
			holder.expandedContent.setVisibility(View.GONE);
			
			holder.sectionName.setVisibility(View.GONE);
			holder.sectionDivider.setVisibility(View.GONE);
						
					
			holder.contactId = cursor.getLong(0);
			// A null column 1 gives dataId -1. That selects the no-photo placeholder below and
			// makes getPhoneEntries return only the row's own number.
			holder.dataId = cursor.isNull(1) ? -1 : cursor.getLong(1);
			holder.hasPhone = true;				
			holder.noteView.setTag(view);
			
			String number = cursor.getString(6);		
		
			bindColumn(R.id.tvDisplayName, holder.displayName, cursor);		
			bindColumn(R.id.tvNickname, holder.nickname, cursor);
			bindColumn(R.id.tvNote, holder.noteView, cursor);		
			bindColumn(R.id.tvOrgtitle, holder.orgTitle, cursor);		
			bindColumn(R.id.tvAllphonenumbers,  holder.allPhones, cursor);
			
			// The number kept for selection comes from column 16 after
			// PhoneNumberUtils2.truncateAtLetter. An empty result marks the row as having no
			// phone, and onItemClick then ignores taps on it.
			number = PhoneNumberUtils2.truncateAtLetter(cursor.getString(16));
			holder.phoneNumber = number;
			holder.rawNumber = number;
			if (TextUtils.isEmpty(number))
				holder.hasPhone = false;
			
			bindColumn(R.id.tvContactedSummury, holder.contactedSummary, cursor);		
						
			if (viewSettings.showPhoto) {			
				
				
				// Only a positive photo id sends the badge to the service's photo loader, keyed by
				// dataId. Otherwise the theme placeholder is chosen by whether the row has a data
				// id.
				long photo_id = cursor.isNull(7) ? -1 : cursor.getLong(7);
				if (photo_id > 0)
				{
					dbService.contactPhotoLoader.loadPhoto(holder.dataId, holder.photoBadge);
				}
				else
				{						
					if (holder.dataId != -1)
						holder.photoBadge.setImageDrawable(myApplication.defaultTheme.contactPhotoPlaceholder.getMainIcon());
					else
						holder.photoBadge.setImageDrawable(myApplication.defaultTheme.noContactPhotoPlaceholder.getMainIcon());
				}			
			}	
			
			// Recreates an inline expansion that onItemClick deferred until the keyboard closed.
			// expandPending is not cleared here, so the same contact expands again on every rebind
			// until another item click or a scroll state change resets it.
			if (expandPending && expandPendingId == holder.contactId && keyboardVisible == false)
			{
				String[] phones = getPhoneEntries(String.valueOf(holder.dataId), holder.rawNumber);			
				
				holder.expandedContent.removeAllViews();
				addPhoneRows(holder.displayName.getText().toString(), holder.expandedContent, phones, holder.phoneNumber, null, holder.dataId, view);
				
				holder.expanded = true;
				holder.expandedContent.setVisibility(View.VISIBLE);
			}				
		}

		/**
		 * Applies the styles chosen in preferences to every capture group of the first match of
		 * each search pattern. input should be the lowercased text, because the patterns come from
		 * the lowered query; the offsets are applied to the spannable holding the original text.
		 * Example: for the query 'jo sm' on 'john smith', the pattern '^(jo).*? (sm)' marks [0,2)
		 * and [5,7). Spans from several matching patterns stack.
		 */
		public final void highlightMatches(Spannable spannable, String input) {

			ArrayList<Pattern> patterns;
			synchronized (SelectContactActivity.class) {
				// The copy is taken under the class lock because the loader replaces
				// searchPatterns on its background thread.
				patterns = new ArrayList<Pattern>(searchPatterns);
			}
			for (Pattern pattern : patterns) {
				Matcher matcher = pattern.matcher(input);
				if (matcher.find()) {
					for (int i = 1; i <= matcher.groupCount(); i++) {
						int start = matcher.start(i);
						int end = matcher.end(i);
						// Groups that took no part in the match report -1 and are skipped.
						if (start >= 0 && end >= 0) {
							if (matchItalics) {
								spannable.setSpan(
										new StyleSpan(Typeface.ITALIC), start,
										end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
							if (matchBold) {
								spannable.setSpan(
										new StyleSpan(Typeface.BOLD), start,
										end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
							if (matchColour) {
								spannable.setSpan(new ForegroundColorSpan(
										matchTextColor), start, end,
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
							if (matchHighlight) {
								spannable.setSpan(new BackgroundColorSpan(
										highlightColor), start, end,
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
						}
					}
				}
			}
		}
			
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			
			if (position < 0)
				return convertView;
			View view = super.getView(position, convertView, parent);
			if (viewSettings.showSections) {
				if (view != null)
				{
					ContactViewHolder holder = (ContactViewHolder) view.getTag();
					if (holder != null && holder.sectionName != null)
					{
						boolean hide = true;
						
						// A header shows only on the first row of its section. For example, if
						// section 2 starts at position 14, row 14 shows the title and divider,
						// while rows 15 onward only clear the text (bindView already hid both
						// views).
						int section = sectionIndexer.getSectionForPosition(position);
			            if (getPositionForSection(section) == position) {
			                holder.sectionName.setVisibility(View.VISIBLE);
			                holder.sectionName.setText(section >= 0 && section < sectionIndexer.sections.size()
			                		? sectionIndexer.sections.get(section).title : "");
			                
			                holder.sectionDivider.setVisibility(View.VISIBLE);
			                
			                hide = false;
			            } 
			            else 
			            	if (hide)					            	
			            			holder.sectionName.setText("");				            
					}
				}
			}	
			
			// Minimum height and padding are zeroed after super.getView, overriding whatever the
			// inflated or recycled row carried.
			view.setMinimumHeight(0);
			view.setPadding(0, 0, 0, 0);
			return view;
		}

		/**
		 * Runs once for each new row view. It themes the view, stores every child in a
		 * ContactViewHolder kept as the tag, hides the call-log and statistics blocks this screen
		 * never fills, and sizes the photo and the divider. Settings read here affect only views
		 * created afterwards, so the settings handlers call gridView.setAdapter after a change.
		 */
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			View view = super.newView(context, cursor, parent);	
			
			final ContactViewHolder holder = new ContactViewHolder();
			
			view.setBackgroundDrawable(myApplication.defaultTheme.getItemBackground());
			
			
			View v = view.findViewById(R.id.mainListViewRowHighligh);			
			v.setBackgroundDrawable(myApplication.defaultTheme.getItemBackground());
			
			
			holder.sectionName = (TextView) view.findViewById(R.id.tvSectionName);
			
			holder.sectionDivider = view.findViewById(R.id.sectionDivider);
			holder.sectionDivider.setBackgroundColor(myApplication.defaultTheme.dividerColor);			
			
			holder.photoBadge = (RoundedQuickContactBadge) view
					.findViewById(R.id.roundedQuickContactBadgePhoto);
			holder.displayName = (TextView) view
					.findViewById(R.id.tvDisplayName);
			
			holder.nickname = (TextView) view.findViewById(R.id.tvNickname);
			holder.noteView = (ExpandableTextView) view.findViewById(R.id.tvNote);
			holder.orgTitle = (TextView) view.findViewById(R.id.tvOrgtitle);
			holder.allPhones = (TextView) view.findViewById(R.id.tvAllphonenumbers);
			holder.contactedSummary = (TextView) view
					.findViewById(R.id.tvContactedSummury);
			
			view.findViewById(R.id.llCallogInfo).setVisibility(View.GONE);
			view.findViewById(R.id.llCallogInfoHor).setVisibility(View.GONE);
			view.findViewById(R.id.llCallogInfoHor2).setVisibility(View.GONE);
			view.findViewById(R.id.llCallogInfoHorAdditional).setVisibility(View.GONE);
			view.findViewById(R.id.llStatisticInfoHor).setVisibility(View.GONE);
			view.findViewById(R.id.llStatisticInfoHor2).setVisibility(View.GONE);
			view.findViewById(R.id.llStatisticInfoHorAdditional).setVisibility(View.GONE);
			
			
			holder.rightButtonDivider = view.findViewById(R.id.viewRightButtonDivider);
				
			holder.rightButton = (ImageButton) view
					.findViewById(R.id.ibRightButton);
			holder.rightButton.setBackgroundDrawable(myApplication.defaultTheme.getItemBackground());
			holder.sectionName.setBackgroundDrawable(myApplication.defaultTheme.getItemBackground());
			
			holder.sectionName.setTextColor(myApplication.defaultTheme.titleTextColor);
			holder.displayName.setTextColor(myApplication.defaultTheme.primaryTextColor);
			holder.nickname.setTextColor(myApplication.defaultTheme.secondaryTextColor);
			((TextView) holder.noteView.findViewById(R.id.expandable_text)).setTextColor(myApplication.defaultTheme.secondaryTextColor);
			((ImageButton) holder.noteView.findViewById(R.id.expand_collapse)).setColorFilter(
					myApplication.defaultTheme.getExpandIndicatorColor(
							myApplication.defaultTheme.noteSettings,
							myApplication.defaultTheme.accentColor));
			holder.orgTitle.setTextColor(myApplication.defaultTheme.secondaryTextColor);
			holder.allPhones.setTextColor(myApplication.defaultTheme.secondaryTextColor);			
			holder.contactedSummary.setTextColor(myApplication.defaultTheme.secondaryTextColor);	
			

			if (myApplication.defaultTheme.hasCustomDividerColor())
			{
				holder.rightButtonDivider.setBackgroundColor(myApplication.defaultTheme.dividerColor);
			}
				
			holder.rightButtonDivider.setVisibility(View.GONE);
			holder.rightButton.setVisibility(View.GONE);

			if (viewSettings.showPhoto) {
				holder.photoBadge.setVisibility(View.VISIBLE);
				// Photo sizes other than 56 are taken as dp and scaled by density. For example,
				// photoSize 72 at density 2 gives a 144 x 144 px badge.
				if (viewSettings.photoSize != 56)
					holder.photoBadge.setLayoutParams(new LinearLayout.LayoutParams((int) (viewSettings.photoSize * density),
							(int) (viewSettings.photoSize * density)));
				if (holder.photoBadge != null) 
				{
					holder.photoBadge.setOnClickListener(SelectContactActivity.this);
					// The badge's tag is the holder itself, so a click handler receiving the badge
					// can reach the row's data.
					holder.photoBadge.setTag(holder);
				}
			} else 
			{
				holder.photoBadge.setVisibility(View.GONE);						
			}
			
			holder.expandedContent = (LinearLayout) 
					view.findViewById(R.id.list_item_expanded_content);
			
			holder.bottomDivider = view.findViewById(R.id.viewBottomDivider);
			if (viewSettings.showDivider) {
				holder.bottomDivider.setVisibility(View.VISIBLE);
				
				// With the gradient option, the divider fades horizontally from the edge colour to
				// the main divider colour and back.
				if (dividerGradient)
				{
					holder.bottomDivider.setBackgroundDrawable(new GradientDrawable(
							GradientDrawable.Orientation.RIGHT_LEFT, new int[] {myApplication.defaultTheme.dividerEdgeColor, 
									myApplication.defaultTheme.dividerColor, myApplication.defaultTheme.dividerEdgeColor}));
				}
				else
					holder.bottomDivider.setBackgroundColor(myApplication.defaultTheme.dividerColor);
				
				// dividerHeight is used as raw pixels, with no density scaling.
				if (dividerHeight != 1)
					holder.bottomDivider.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, dividerHeight));
			}
			else
				holder.bottomDivider.setVisibility(View.GONE);

			
			view.setTag(holder);
			return view;
		}

		/**
		 * Fills one row field from its cursor column and sets its visibility. The show* flags
		 * tested here hide the field when they are true; the visibility popup stores the inverse
		 * of its checkbox in them. Text is highlighted only when a query is present and that
		 * field's search option is on.
		 */
		public boolean bindColumn(int columnId, View view, Cursor cursor) {
			switch (columnId) {
			// For the phones field, load state 1 shows column 18 and otherwise column 6 is shown.
			// Wildcard queries use the '*'/'#' matcher and plain queries the digit matcher; both
			// compare normalizedQuery with the digits of the text.
			case R.id.tvAllphonenumbers:
				if (viewSettings.showPhones)
				{
					view.setVisibility(View.GONE);
				}
				else
					if (loadState == 1 && !cursor.isNull(18))
					{
						view.setVisibility(View.VISIBLE);
						String text = cursor.getString(18);
						SpannableString spannableUserData = new SpannableString(text);
						if (searchQuery.length() > 0 && viewSettings.searchPhones)
						{
							if (digitSearch)
								highlightFuzzyMatch(spannableUserData, text);
							else
								highlightSimpleMatch(spannableUserData, text);
						}
						((TextView) view).setText(spannableUserData);
					}					
					else 			
						if (cursor.isNull(6)) 
						{	
							view.setVisibility(View.GONE);
						} 
						else
						{
							view.setVisibility(View.VISIBLE);
							String text = cursor.getString(6);
							SpannableString spannableUserData = new SpannableString(text);
							if (searchQuery.length() > 0 && viewSettings.searchPhones)
							{
								if (digitSearch)
									highlightFuzzyMatch(spannableUserData, text);
								else
									highlightSimpleMatch(spannableUserData, text);
							}
							((TextView) view).setText(spannableUserData);
						}		
				return false;
			
			case R.id.tvContactedSummury:
				if (cursor.isNull(14) || viewSettings.showLastContacted) {
					view.setVisibility(View.GONE);
				} else {
					view.setVisibility(View.VISIBLE);
					((TextView) view).setText(cursor.getString(14));
				}
				return true;
			// When the name is null or hidden, load state 1 puts the column 6 number in the name
			// slot instead, as long as the name field is not switched off.
			case R.id.tvDisplayName:	
				if (cursor.isNull(2)|| viewSettings.showDisplayName)
				{
					if (loadState == 1 && !viewSettings.showDisplayName)
					{
						view.setVisibility(View.VISIBLE);
						String text = cursor.getString(6);	
						SpannableString spannableUserData = new SpannableString(text);
						if (searchQuery.length() > 0 && viewSettings.searchPhones)
						{
							if (digitSearch)
								highlightFuzzyMatch(spannableUserData, text);
							else
								highlightSimpleMatch(spannableUserData, text);
						}
						((TextView) view).setText(spannableUserData);
					}
					else			
						view.setVisibility(View.GONE);
				}				
				else
				{
					view.setVisibility(View.VISIBLE);								
					String text = cursor.getString(2);
					SpannableString spannableUserData = new SpannableString(text);
					// Matching runs on the lowercased name so that it lines up with the patterns
					// built from lowerQuery, while the spans land on the original text.
					if (searchQuery.length() > 0 && viewSettings.searchDisplayName)
						highlightMatches(spannableUserData, cursor.getString(2).toLowerCase());
					((TextView) view).setText(spannableUserData);	
				}						
				return true;	
			case R.id.tvNickname:
				if (cursor.isNull(4) || viewSettings.showNickName) {
					view.setVisibility(View.GONE);
				} else
				{
					view.setVisibility(View.VISIBLE);
					String text = cursor.getString(4);
					SpannableString spannableUserData = new SpannableString(text);
					if (searchQuery.length() > 0 && viewSettings.searchNickName)
						highlightMatches(spannableUserData, cursor.getString(4).toLowerCase());
					((TextView) view).setText(spannableUserData);	
				}				
				return true;
			case R.id.tvNote:
				if (cursor.isNull(10) || viewSettings.showNote) 
				{
					view.setVisibility(View.GONE);
				} 
				else 
				{
					view.setVisibility(View.VISIBLE);
					if (searchQuery.length() > 0 && viewSettings.searchNote)
					{					
						SpannableString spannableUserData = new SpannableString(cursor.getString(10));				
						highlightMatches(spannableUserData, cursor.getString(10).toLowerCase());
						((ExpandableTextView) view).setText(spannableUserData);
					}	
					else
					{				
						((ExpandableTextView) view).setText(cursor.getString(10));
					}
					// the library's ExpandableTextView takes its expanded state with the text
					SparseBooleanArray collapsed = new SparseBooleanArray();
					collapsed.put(0, !myApplication.defaultTheme.isNoteExpanded(myApplication.defaultTheme.noteSettings));
					((ExpandableTextView) view).setText(((ExpandableTextView) view).getText(), collapsed, 0);
					
					// Links inside the note become clickable, and a tapped link is passed to
					// ContactUtils.openLink.
					ContactUtils.linkifyText((TextView) view.findViewById(R.id.expandable_text), new CallbackClickSpan.StringCallback() {
						@Override
						public void accept(String link) {
							ContactUtils.openLink(SelectContactActivity.this, link, 0);
						}
					}, null);
				}
				return true;
			case R.id.tvOrgtitle:
				if (cursor.isNull(8) || viewSettings.showOrgTitle) {
					view.setVisibility(View.GONE);
				} else
				{
					view.setVisibility(View.VISIBLE);
					String text = cursor.getString(8);
					SpannableString spannableUserData = new SpannableString(text);
					if (searchQuery.length() > 0 && viewSettings.searchOrgTitle)
						highlightMatches(spannableUserData, cursor.getString(8).toLowerCase());
					((TextView) view).setText(spannableUserData);	
				}				
				return true;
			default:
				break;
			}
			return false;
		}
		
		/**
		 * Used for phone text on plain queries. It matches the '+'-free query against the text
		 * digit by digit and lets separators such as spaces, dashes or brackets sit between the
		 * digits.
		 */
		public final boolean highlightSimpleMatch(Spannable spannable, String input) 
		{
			char[] cPattern = normalizedQuery.toCharArray();
			char[] cInput = input.toCharArray();
			
			return highlightDigitMatch(spannable, cPattern, cInput, 0, 0, cPattern.length, cInput.length);
	    }
		
		/**
		 * Used for phone text when the query holds '*' or '#'. The match starts with matchNext
		 * true, so the first literal digit may appear anywhere in the text.
		 */
		public final boolean highlightFuzzyMatch(Spannable spannable, String input) 
		{
			//Check char by char
			char[] cPattern = normalizedQuery.toCharArray();
			char[] cInput = input.toCharArray();
			
			return highlightWildcardMatch(spannable, cPattern, cInput, 0, 0, cPattern.length, cInput.length, 
											null, null, 0, true);
	    }
		
		//use recursion
		public final boolean highlightDigitMatch(Spannable spannable, char[] cPattern, char[] cInput, int patternIndex, int inputIndex, int patternLength, int inputLength)
		{
			// Finds the first input digit equal to the pattern's first character, then walks on,
			// absorbing non-digit characters and advancing in the pattern on each equal character,
			// until a different digit appears. A full match becomes one span that includes the
			// separators inside it. Example: pattern '123' on '(12) 3' starts at index 1, covers
			// '12) 3' and marks [1,6).
			boolean matchFound = false;
			
			//Store matching parts
			int[] matchStart = new int[patternLength];
			int[] matchEnd = new int[patternLength];
			int matchCount = 0;
			
			if (patternIndex < patternLength && inputIndex < inputLength) 
			{
				
				//skip to first matching digit
				while (inputIndex < inputLength && (Character.isDigit(cInput[inputIndex]) == false
						|| cInput[inputIndex] != cPattern[patternIndex]))
					inputIndex++;
				
				if (inputIndex < inputLength)
				{
					matchStart[matchCount] = inputIndex;					
					matchEnd[matchCount] = 1;
					patternIndex++;
					inputIndex++;
					
					//match chars until pattern end or a mismatching digit
					while (patternIndex < patternLength && inputIndex < inputLength &&
						(cInput[inputIndex] == cPattern[patternIndex] || Character.isDigit(cInput[inputIndex]) == false))
					{							
						matchEnd[matchCount]++;
						inputIndex++;								
						if (cInput[inputIndex - 1] == cPattern[patternIndex])
							patternIndex++;																					
					}
					
					//reached end
					if (patternIndex == patternLength)
					{
						// Another occurrence is searched for only when more than patternLength
						// characters follow the match. On '123 123' the first match ends at 3 and
						// 3 + 3 < 7 holds, so the recursion also marks [4,7).
						if (matchStart[matchCount] + matchEnd[matchCount] + patternLength < inputLength)
						{
							matchFound = highlightDigitMatch(spannable, cPattern, cInput, 
									0, matchStart[matchCount] + matchEnd[matchCount], 
									patternLength, inputLength);
						}
						matchCount++;									
					}
					else
					{
						// After a partial match the search restarts one character past where it
						// began, with the pattern reset. The recursive call highlights whatever it
						// finds, and its result becomes this call's result.
						if (matchStart[matchCount] + 1 < inputLength)
						{
							matchFound = highlightDigitMatch(spannable, cPattern, cInput, 
											0, matchStart[matchCount] + 1, patternLength, inputLength);
						}
						
						patternIndex = 0;								
					}																			
				}							
			}
			
			// An empty pattern also counts as matched and adds no spans.
			if (patternIndex == patternLength)
			{
				for (int i = 0; i < matchCount; i++)
				{																
					if (matchItalics) {
						spannable.setSpan(
								new StyleSpan(Typeface.ITALIC), matchStart[i],
								matchStart[i] + matchEnd[i], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					if (matchBold) {
							spannable.setSpan(new StyleSpan(
									Typeface.BOLD), matchStart[i],
								matchStart[i] + matchEnd[i], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					if (matchColour) {
						spannable.setSpan(new ForegroundColorSpan(
								matchTextColor), matchStart[i],
								matchStart[i] + matchEnd[i], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					if (matchHighlight) {
						spannable.setSpan(new BackgroundColorSpan(
								highlightColor), matchStart[i],
								matchStart[i] + matchEnd[i], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				matchFound = true;					
			}
			
			return matchFound;
		}
		
		//use recursion
		public final boolean highlightWildcardMatch(Spannable spannable, 
				char[] cPattern, char[] cInput, int patternIndex, int inputIndex, 
				int patternLength, int inputLength, int[] matchStart, int[] matchEnd, int matchCount, 
				boolean matchNext)
		{
			// Matches a pattern of digits, '*' and '#' against phone text and collects one span
			// per literal run. The match lists are copied into local arrays, so recursive branches
			// never change the caller's spans. Example: '1*5' on '1234 5' marks [0,1) for '1',
			// consumes the '*', then finds '5' at index 5 and marks [5,6).
			boolean matchFound = false;
			
			//Store matching parts
			int[] matchStartLocal = new int[patternLength];
			int[] matchEndLocal = new int[patternLength];
			
			for (int i = 0; i < matchCount; i++)
			{
				matchStartLocal[i] = matchStart[i];
				matchEndLocal[i] = matchEnd[i];
			}
			
			while (patternIndex < patternLength && inputIndex < inputLength) 
			{				
				// '*' lets the next literal run start after any number of characters.
				if (cPattern[patternIndex] == '*')
				{					
					patternIndex++;
					matchNext = true;					
				}
				else if (cPattern[patternIndex] == '#')
				{
					// '#' skips separators to the next digit and consumes one character. Clearing
					// matchNext makes the following literal start right after it.
					patternIndex++;
					
					//skip to first digit
					while (inputIndex < inputLength && patternIndex < patternLength 
							&& Character.isDigit(cInput[inputIndex]) == false)
						inputIndex++;
					inputIndex++;
					matchNext = false;
				}
				else
				{
					//skip to first digit
					while (inputIndex < inputLength && patternIndex < patternLength 
							&& Character.isDigit(cInput[inputIndex]) == false)
						inputIndex++;
					
					while (inputIndex < inputLength && patternIndex < patternLength 
							&& matchNext &&
							(Character.isDigit(cInput[inputIndex]) == false || 
							 Character.isDigit(cInput[inputIndex]) && cInput[inputIndex] != cPattern[patternIndex]))
						inputIndex++;
					
					if (inputIndex < inputLength && patternIndex < patternLength && cInput[inputIndex] == cPattern[patternIndex])
					{
						//also try the same part at a later position of the input
						highlightWildcardMatch(spannable, cPattern, cInput, patternIndex, inputIndex + 1, 
								patternLength, inputLength, matchStartLocal, matchEndLocal, matchCount, matchNext);
						
						matchStartLocal[matchCount] = inputIndex;					
						matchEndLocal[matchCount] = 1;
						inputIndex++;
						patternIndex++;
																				
						//match chars until a wildcard, pattern end or a mismatching digit
						while (patternIndex < patternLength && inputIndex < inputLength &&
								(cInput[inputIndex] == cPattern[patternIndex] || Character.isDigit(cInput[inputIndex]) == false)
								&& cPattern[patternIndex] != '*'
								&& cPattern[patternIndex] != '#')
						{							
							matchEndLocal[matchCount]++;							
							if (cInput[inputIndex] == cPattern[patternIndex])
								patternIndex++;
							inputIndex++;																					
						}
																	
						//found match with wildcards to branch
						if (patternIndex < patternLength && (cPattern[patternIndex] == '*' || cPattern[patternIndex] == '#'))
						{
							// A wildcard after the run closes this span. The outer loop then
							// consumes the wildcard and looks for the next literal, keeping the
							// spans gathered so far.
							matchCount++;
							continue;
						}
						
						//reached end, look for further matches after this one
						if (patternIndex == patternLength)
						{
							// As in highlightDigitMatch, a new search starts after this match only
							// when more than patternLength characters remain, and it begins with
							// fresh span lists.
							if (matchStartLocal[matchCount] + matchEndLocal[matchCount] + patternLength < inputLength)
							{
								matchFound = highlightWildcardMatch(spannable, cPattern, cInput, 
										0, matchStartLocal[matchCount] + matchEndLocal[matchCount], 
										patternLength, inputLength, null, null, 0, true);
							}
							matchCount++;								
						}
						else
						{
							if (matchStartLocal[matchCount] + 1 < inputLength)
							{
								matchFound = highlightWildcardMatch(spannable, cPattern, cInput, 
												0, matchStartLocal[matchCount] + 1, 
												patternLength, inputLength, null, null, 0, true);
							}			
							
							//no full match here - the recursive call searches further
							patternIndex = 0;
						}													
					}
					// Every literal run ends the loop here unless it stopped at a wildcard. A
					// complete match leaves patternIndex at patternLength for the span step below.
					break;
				}	
				
			}
			
			if (patternIndex == patternLength)
			{
				for (int i = 0; i < matchCount; i++)
				{																
					if (matchItalics) {
						spannable.setSpan(
								new StyleSpan(Typeface.ITALIC), matchStartLocal[i],
								matchStartLocal[i] + matchEndLocal[i], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					if (matchBold) {
							spannable.setSpan(new StyleSpan(
									Typeface.BOLD), matchStartLocal[i],
								matchStartLocal[i] + matchEndLocal[i], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					if (matchColour) {
						spannable.setSpan(new ForegroundColorSpan(
								matchTextColor), matchStartLocal[i],
								matchStartLocal[i] + matchEndLocal[i], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					if (matchHighlight) {
						spannable.setSpan(new BackgroundColorSpan(
								highlightColor), matchStartLocal[i],
								matchStartLocal[i] + matchEndLocal[i], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				matchFound = true;					
			}
			
			return matchFound;
		}

		
		/**
		 * Section lookups go to sectionIndexer, which swapCursor rebuilds for each new cursor.
		 */
		@Override
		public int getPositionForSection(int section)
		{
			return sectionIndexer.getPositionForSection(section);
		}
		@Override
		public int getSectionForPosition(int position)
		{
			return sectionIndexer.getSectionForPosition(position);
		}
		@Override
		public Object[] getSections()
		{
			return sectionIndexer.getSections();
		}

		public ContactAdapter(Context context)
		{
			super(context, R.layout.mainlistview_item, null, false);
		}

		/**
		 * swapCursor copies the static modes at swap time. After filterMode or groupingMode
		 * changes, the list therefore shows no rows until a cursor loaded with the new modes
		 * arrives.
		 */
		@Override
		public int getCount()
		{			
			//не выводить список контактов, если эти контакты получены по другим параметрам группировки / фильтрации
			return (loadState == 2 && 
					lastGroupingMode == groupingMode && lastFilterMode == filterMode) ? super.getCount() :  0;
		}

		@Override
		public Cursor swapCursor(Cursor cursor) 
		{	
			
			// loadState, the modes and the sections are updated before super.swapCursor because
			// super notifies the list, and its getCount, getView and bindView read these fields.
			loadState = 2;
			
			lastGroupingMode = groupingMode;			
			lastFilterMode = filterMode;
	
			sectionIndexer.rebuildSections(cursor, loadState, lastGroupingMode, lastFilterMode, gridView != null ? gridView.scroller : null, 
					0, viewSettings != null ? viewSettings.directOrder : true, viewSettings != null ? viewSettings.navigatorPosition : 2);
			
			// lastPosition is the index of the last row, and -1 for an empty or null cursor.
			lastPosition = (cursor != null ? cursor.getCount() : 0) - 1;
				
			// A trailing '*' on the count marks a filtered list; for example, 12 matches for a
			// non-empty query show as '12*'.
			itemCountView.setText(String.valueOf(cursor != null ? cursor.getCount() : 0) + 
					(searchEdit.getText().length() == 0 ? "" : "*"));
			subModeInfoView.setText(filteringLabel + " / " + groupingLabel);
			return super.swapCursor(cursor);
		}
		
		public int loadState = -1;
		public int lastGroupingMode = -1;
		public int lastFilterMode = -1;
	
		public int lastPosition = 0;		
		
		/**
		 * Built from string resources when the adapter is created, so the adapter must be created
		 * once the activity's resources are ready, as they are in onCreate.
		 */
		public AlphabetIndexer sectionIndexer = new AlphabetIndexer(
				getResources().getStringArray(R.array.grouping_by_date_sections), 
				getString(R.string.empty_company_name), 
				getResources().getString(R.string.starred));
	}
		
	/**
	 * Per-row state kept in the row view's tag. contactId and dataId come from cursor columns 0
	 * and 1 (dataId is -1 when null). rawNumber keeps the bound number so onItemClick can reset
	 * phoneNumber from it, and expanded tracks whether expandedContent shows the phone list.
	 */
	public static final class ContactViewHolder
	{
		public long dataId;			
		public long contactId;		
		
		public RoundedQuickContactBadge photoBadge;
		public TextView displayName;		
		public TextView contactedSummary;
		public ExpandableTextView noteView;
		public TextView allPhones;
		public TextView nickname;
		public TextView orgTitle;
		
		public View rightButtonDivider;
		public ImageButton rightButton;		
		
		public TextView sectionName;
		public View sectionDivider;		
		
		public boolean expanded;		
		
		public String phoneNumber;
		public String rawNumber;
		public boolean hasPhone;			
		
		public LinearLayout expandedContent;
		
		public View bottomDivider;
		
	}
	
	/**
	 * Static and null until refreshLayout runs from onServiceConnected. swapCursor checks it for
	 * null before reading it.
	 */
	public static LayoutSettings viewSettings;
	
	public String filteringLabel = "";
	public String groupFilteringMode = "";
	public String groupingLabel = "";
	
	public TextView titleView;
	public TextView itemCountView;
	public TextView subModeInfoView;


	public MainGridView gridView;
	public ContactAdapter adapter;
	public DBService dbService;
	public boolean serviceBound = false;
	/**
	 * The loader is created only after the service connects because onCreateLoader needs
	 * dbService.callDatabase. Until then, serviceBound makes reloadContacts return early.
	 */
	public ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) 
		{ 	        
			dbService = ((DBService.ServiceBinder)service).getService();
			serviceBound = true;
			SelectContactActivity.this.getLoaderManager().initLoader(0, null, SelectContactActivity.this);
			refreshLayout();
		} 

		@Override 
		public void onServiceDisconnected(ComponentName className) { 
			serviceBound = false;				
		}
	};

	/**
	 * Query state shared by the UI thread and the loader thread. reloadContacts writes
	 * searchQuery, and each load derives lowerQuery, normalizedQuery, digitSearch and
	 * searchPatterns from it.
	 */
	public static String searchQuery = "";
	public static String lowerQuery = "";
	public static String normalizedQuery = "";
	/**
	 * The loader sets queryChanged. scrollResetPending is read and cleared in onLoadFinished and
	 * onLoaderReset.
	 */
	public static boolean queryChanged = false;
	public static boolean scrollResetPending = false;
	public static boolean digitSearch;
		
	/**
	 * Current modes from preferences. The loader and getCount compare them with the values
	 * recorded at the last load.
	 */
	public static int filterMode;
	public static int groupingMode;
	
	/**
	 * Highlight styles and colours, loaded from preferences by loadPreferences and applied by all
	 * three highlighters.
	 */
	public static boolean matchItalics;
	public static boolean matchBold;
	public static boolean matchColour;
	public static boolean matchHighlight;	
	public static int highlightColor;	

	public static int matchTextColor;	
	
	public static boolean dividerGradient;
	/**
	 * Divider height in pixels, read from preferences; newView resizes the divider only when it
	 * differs from 1.
	 */
	public static int dividerHeight = 1; 

	/**
	 * MODE extra from the starting intent. A value of 1 gives the phone-picking title and a lone
	 * Cancel button, and a missing extra (-1) finishes the activity.
	 */
	public int mode;

	public EditText searchEdit;
	public ImageButton searchClearButton;
	public ImageButton showHideKeyboardButton;	
	public ImageButton visibilityButton;
	
	public ImageButton gotoSectionButton;

	public float density;

	public LinearLayout buttonPanel;

	public boolean keyboardVisible = false;
	public boolean isPortrait;
	public int screenWidth;
		
	public ImageButton groupingButton;
	public ImageButton filteringButton;
	
	public PopupWindow popupWindow = null;
	/**
	 * Set when a row is tapped while the keyboard is shown. bindView expands the contact with
	 * expandPendingId once keyboardVisible is false.
	 */
	public boolean expandPending = false;
	public long expandPendingId = -1;
	
	/**
	 * Rebuilt by every load. patternCount stops new patterns once it exceeds 240, so a load holds
	 * at most 242 patterns.
	 */
	public static ArrayList<Pattern> searchPatterns;
	public static int patternCount;

	/**
	 * Produces each ordering of nums by swapping in place: swap, recurse, then swap back, which
	 * leaves the array as it was. Each ordering compiles two regexes: '^(w1).*? (w2)' anchored at
	 * the text start, and the same without '^' behind '.*? ', which needs a space before the first
	 * word. Two words give 2 orderings and 4 patterns, and five words give 120 orderings and 240
	 * patterns. Once the cap is passed, the recursion still visits every ordering but compiles
	 * nothing.
	 */
	public static void addPermutedPatterns(String nums[], int start) 
	{
		if (start == nums.length - 1)	
		{
			if (patternCount <= 240)
				{
				StringBuffer sb = new StringBuffer();
				boolean first = true;
				for (String n : nums) {
					sb.append(first ? "^(" : ".*? ("); 
					sb.append(n);
					sb.append(")");
					first = false;
				}
				Pattern pattern, pattern2;
				try {
					pattern = Pattern.compile(sb.toString());			
					searchPatterns.add(pattern);
					pattern2 = Pattern.compile(".*? " + sb.substring(1).toString());
					searchPatterns.add(pattern2);
					patternCount++;
					patternCount++;
				} catch (Exception e) {}
			}
		} else
		 	for (int i = start; i < nums.length; i++) {
				String t = nums[start];
				nums[start] = nums[i];
				nums[i] = t;
				addPermutedPatterns(nums, start + 1);
				t = nums[start];
				nums[start] = nums[i];
				nums[i] = t;
			}
	}	
	
	/**
	 * Hides the keyboard when it is shown. Otherwise it focuses the search field and posts
	 * ShowKeyboardRunnable to run 50 ms later.
	 */
	public final void toggleKeyboard()
	{
		if (keyboardVisible)					
			hideKeyboard();					
		else if (keyboardVisible == false)
		{				
			searchEdit.requestFocus();																		
			searchEdit.postDelayed(new ShowKeyboardRunnable(this), 50);
		}
	}

	/**
	 * Returns the contact's numbers as 'formatted number\nlabel' strings for addPhoneRows. A
	 * negative id skips the query and returns the given number alone. Rows are read super-primary
	 * first, and a number is dropped when the same label already holds it, compared both stripped
	 * of separators and formatted, so '12-34' and '1234' under one label appear once. A query with
	 * no rows gives an empty array.
	 */
	public String[] getPhoneEntries(String dataId, String inClause) 
	{	
		if (Long.valueOf(dataId) < 0)		
			return new String[]{ inClause };
		
		String[] stringArray1 = new String[0];
		
		HashSet set = new HashSet();
		ArrayList arraylist = new ArrayList();
		StringBuilder selection = new StringBuilder();
		
		selection.append(android.provider.ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
		selection.append('=');
		selection.append(dataId);
		// The account condition is appended only when buildAccountFilter returns one.
		String s1 = ContactsDatabase.buildAccountFilter(false);
		if (s1 != null)
		{
			selection.append(" AND ");
			selection.append(s1);	
		}
				
		// The passed id is used as the CONTACT_ID in the selection; only number, type and label
		// are fetched.
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] { android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER, android.provider.ContactsContract.CommonDataKinds.Phone.TYPE, android.provider.ContactsContract.CommonDataKinds.Phone.LABEL }, selection.toString(), null, android.provider.ContactsContract.CommonDataKinds.Phone.CONTACT_ID + ", " + android.provider.ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY + " DESC");
		
		if (cursor.moveToFirst())
		{
			do
			{
				String s_phone = cursor.getString(0);
				String s_strippedPhone = PhoneNumberUtils2.stripSeparators(s_phone);
				s_phone = dbService.callDatabase.formatNumber(s_phone);
			    String s_type = "";
			    if (!cursor.isNull(1))		    	
		            s_type = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(), cursor.getInt(1), cursor.getString(2));		                		            
			    else
			    	s_type = getResources().getString(R.string.contact_details_unknown);
			    // Both the stripped and the formatted form are recorded, so a later row matching
			    // either form under the same label is skipped.
			    if ((!set.contains(s_type + s_phone)) && (!set.contains(s_type + s_strippedPhone)))
			    {
			    	set.add(s_type + s_strippedPhone);
			    	set.add(s_type + s_phone);
			    	arraylist.add(s_phone + "\n" + s_type);
			    }
			} while (cursor.moveToNext());
			
			if (arraylist.size() > 0)
				stringArray1 = (String[]) arraylist.toArray(new String[arraylist.size()]);
			arraylist.clear();
			set.clear();
		}
		cursor.close();
		
		return stringArray1;
	}
	
	/**
	 * Acts only when the detector reports the keyboard as shown and a view has focus, because
	 * InputMethodManager needs that view's window token.
	 */
	public final void hideKeyboard()
	{
		if (keyboardVisible)
		{							
			View focusedView = getCurrentFocus();
			if (focusedView != null)				
			    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
			    						.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
		}
	}
	
	/**
	 * Inflates one row per entry into expandedContent. Each entry is split at its first newline
	 * into number and label; an entry without one, such as the bare number returned for a negative
	 * id, gets the UNKNOWN_NUMBER label. Tapping the row or its button returns the displayed
	 * number with the contact's name and id as RESULT_OK, dismisses the popup if one was passed,
	 * and finishes the activity.
	 */
	public final void addPhoneRows(String displayName, LinearLayout expandedContent, String[] phones, String selectedPhone, 
														PopupWindow window, final long dataId, final View anchor)
	{
		final String contactName = displayName;
		final long userId = dataId;
		final PopupWindow popup = window;		
		
		int count = phones.length;
		for (String phone : phones) 
		{
			
			final View view = getLayoutInflater().inflate(R.layout.main_list_expand_content_left_hand, null);
			final View view2 = view.findViewById(R.id.mlec_expanded_item_layout_row);
			AGLinearLayout touchLayout = (AGLinearLayout) view;
			// The touch handling of AGLinearLayout is switched off, leaving taps to the click
			// listeners set below.
			touchLayout.touchHelper.initialized = false;
			touchLayout.touchEnabled = false;
			expandedContent.addView(view);
			
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view2.getLayoutParams();
			// 5 dp margins on the left and bottom, which is 10 px each at density 2.
			layoutParams.setMargins((int)(5 * density), 0, 0, (int) (5 * density));
			view2.setBackgroundDrawable(myApplication.defaultTheme.getItemBackground());				
			final TextView value = (TextView) view2.findViewById(R.id.mlec_value);
			TextView title = (TextView) view2.findViewById(R.id.mlec_title);
			view2.findViewById(R.id.mlec_comment).setVisibility(View.GONE);
			// indexOf > 0 requires a number before the newline, so an entry that starts with a
			// newline is shown whole as the number.
			if (phone.indexOf('\n') > 0)
			{
				String phoneNumber = phone.substring(0, phone.indexOf('\n')); 
				value.setText(phoneNumber);			
				title.setText(phone.substring(phone.indexOf('\n') + 1));
				phone = phoneNumber;
			}
			else
			{
				value.setText(phone);
				title.setText(getString(R.string.UNKNOWN_NUMBER));
			}							
			if (phone.equals(selectedPhone))			
				title.setTextColor(myApplication.defaultTheme.primaryTextColor);		
			else 
				title.setTextColor(myApplication.defaultTheme.primaryTextColor);			
			value.setTextColor(myApplication.defaultTheme.secondaryTextColor);
			
			// The returned number is the formatted text shown in the row, not the raw cursor
			// value; an empty value is ignored.
			view2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view)
				{
					String selected_number = value.getText().toString();
					if (!TextUtils.isEmpty(selected_number))
					{
						Intent intent = new Intent();
						intent.putExtra("PHONE_NUMBER", selected_number);
						intent.putExtra("CONTACT_NAME", contactName);
						intent.putExtra("CONTACT_ID", userId);
						setResult(Activity.RESULT_OK, intent);									
						if (popup != null)
							popup.dismiss();
						
						SelectContactActivity.this.finish();						
					}
				}
			});
		
			
			ImageButton button = ((ImageButton) view2.findViewById(R.id.mlec_additional_button1));
			button.setImageDrawable(myApplication.defaultTheme.selectNumberIcon.getDrawable());
			button.setBackgroundDrawable(myApplication.defaultTheme.getItemBackground());				
				
			view2.findViewById(R.id.mlec_additional_button1_divider).setVisibility(View.GONE);				
		
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view)
				{
					String selected_number = value.getText().toString();
					if (!TextUtils.isEmpty(selected_number))
					{
						Intent intent = new Intent();
						intent.putExtra("PHONE_NUMBER", selected_number);
						intent.putExtra("CONTACT_NAME", contactName);
						intent.putExtra("CONTACT_ID", userId);
						setResult(Activity.RESULT_OK, intent);									
						if (popup != null)
							popup.dismiss();
						
						SelectContactActivity.this.finish();						
					}
				}
			});
			
			view2.findViewById(R.id.mlec_info_layout_divider).setBackgroundColor(myApplication.defaultTheme.dividerColor);
			view2.findViewById(R.id.mlec_additional_button2_layout).setVisibility(View.GONE);
			view2.findViewById(R.id.mlec_additional_button_layout).setVisibility(View.GONE);
			view2.findViewById(R.id.mlec_action_button_layout).setVisibility(View.GONE);
							
		}	
				
		
	}
	
	/**
	 * Request 102 comes back from the section navigator with the chosen section index plus one as
	 * the result code; request 107 reports a group filtering outcome in its result code.
	 */
	@Override
	public void onActivityResult(int reqCode, int resCode, Intent intent) 
	{ 
		switch (reqCode) 
		{    
			case 102:
			{    			
				// The result code is one above the section index, so result 3 scrolls to the first
				// row of section 2.
				scrollToPosition(adapter.getPositionForSection(resCode-1));
				break;
			}  
			case 107:
			{
				// Result 3 saves filterMode 2 to preferences and labels the filter with the group
				// name before the reload below; result 2 reloads without changing the mode.
				if (resCode == 3) //set group filtering mode
    			{	
    				SharedPreferences settings = null;
    				try {
    					settings = PreferenceManager.getDefaultSharedPreferences(this);
    				} catch (Exception e) {}
    				groupFilteringMode = settings != null ? settings.getString("stringCurrentContactsGroupFilteringMode", "") : "";
    				// The group filter is loaded into the database before reloadContacts queries
    				// with filterMode 2.
    				dbService.callDatabase.loadGroupFilter();
    				filterMode = 2;
    				PreferenceHelper.putInt(
    						this, "select_contact_filtering_mode_contacts", 2);
    				filteringLabel = getResources().getStringArray(R.array.filtering_modes_contacts)[filterMode] 
					               + " (" + groupFilteringMode + ")";
    			}
    			else if (resCode != 2)
    			{
    				// Any result other than 2 or 3 returns without reloading; result 4 also shows
    				// a toast.
    				if (resCode == 4)
				    {
				    	ToastMaker.make(this, "You cannot assign a group to this contact...", Toast.LENGTH_LONG).toast.show();
				    }
    				return;
    			}
				reloadContacts();				
			}
			break;
		} 
	}    

	@Override
	public void onClick(View view)
	{		
		int id = view.getId();
		
		switch (id) {
		
		case R.id.button2:
		{
			// button2 cancels only in mode 1, where it is labelled Cancel; in any other mode the
			// tap does nothing here.
			if (mode == 1) {
				setResult(RESULT_CANCELED);
				this.finish();			
				return;
			}
			
			break;
		}
		
		case R.id.ibItemsVisiblity:
		{
			hideKeyboard();
			// The keyboard is hidden and the list scrolled to the top before the visibility popup
			// opens under its button.
			scrollToPosition(0);
			
			PopupWindow popup = new PopupWindow(this);
		
			ScrollView scrollView = new ScrollView(this);
					
			LinearLayout layout = new LinearLayout(this);
		
			android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			layout.setOrientation(LinearLayout.VERTICAL);
	
			/*header*/		
			addHeader(layout, getString(R.string.title_visibility));
			// Each control carries a key that its listener maps to a LayoutSettings field: 0 for
			// columns and 3 for photo size; 1, 2 and 10 stored as checked; 4 to 8 and 11 stored
			// inverted; 12 to 16 for search options.
			addSeekBar(layout, getString(R.string.settings_visibility_columns), viewSettings.columnsNumber, 0, 1, 10);
			addCheckBox(layout, getString(R.string.settings_visibility_sections), viewSettings.showSections, 1);
			addCheckBox(layout, getString(R.string.settings_visibility_photos), viewSettings.showPhoto, 2);
			addSeekBar(layout, getString(R.string.settings_visibility_photosize), viewSettings.photoSize, 3, 36, 150);
			addCheckBox(layout, getString(R.string.settings_visibility_displayname), !viewSettings.showDisplayName, 4);
			addCheckBox(layout, getString(R.string.settings_visibility_nickname), !viewSettings.showNickName, 5);
			addCheckBox(layout, getString(R.string.settings_visibility_orgtitle), !viewSettings.showOrgTitle, 6);
			addCheckBox(layout, getString(R.string.settings_visibility_phones), !viewSettings.showPhones, 7);						
			addCheckBox(layout, getString(R.string.settings_visibility_lastcontacted), !viewSettings.showLastContacted, 8);
			
			addCheckBox(layout, getString(R.string.settings_visibility_note), !viewSettings.showNote, 11);
			
			addCheckBox(layout, getString(R.string.settings_visibility_bottomdivider), viewSettings.showDivider, 10);
			addHeader(layout, getString(R.string.title_search));		
			addCheckBox(layout, getString(R.string.settings_visibility_displayname), viewSettings.searchDisplayName, 12);
			addCheckBox(layout, getString(R.string.settings_visibility_nickname), viewSettings.searchNickName, 13);
			addCheckBox(layout, getString(R.string.settings_visibility_orgtitle), viewSettings.searchOrgTitle, 14);
			addCheckBox(layout, getString(R.string.settings_visibility_phones), viewSettings.searchPhones, 15);
			addCheckBox(layout, getString(R.string.settings_visibility_note), viewSettings.searchNote, 16);
			
			scrollView.addView(layout);
			
			popup.setContentView(scrollView);
			popup.setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			popup.setWidth((int)(240 * density));
			popup.setOutsideTouchable(true);
			popup.setFocusable(true);		
			
			popup.setBackgroundDrawable(myApplication.defaultTheme.getDialogBackground());
			BackgroundSettings backgroundSettings = myApplication.defaultTheme.backgroundSettings;	
			// Extra background padding is converted from dp with +0.5 rounding, and each side gets
			// 10 dp more.
			if (backgroundSettings.change_background)
				scrollView.setPadding((int) (backgroundSettings.padding_left * density + 0.5) + (int) (10 * density + 0.5), 
						(int) (backgroundSettings.padding_top * density + 0.5)  + (int) (10 * density + 0.5), 
						(int) (backgroundSettings.padding_right * density + 0.5)  + (int) (10 * density + 0.5), 
						(int) (backgroundSettings.padding_bottom * density + 0.5)  + (int) (10 * density + 0.5));
			
			popup.showAsDropDown(findViewById(R.id.ibItemsVisiblity));			
			
			break;
		}
		
		case R.id.ibSearchClear:
		{
			// When there is text, clearing it fires the TextWatcher, which reloads with an empty
			// query, and the break leaves the keyboard as it is.
			if (searchEdit.length() > 0)
			{
				searchEdit.setText("");
				break;
			}
		}
		// with an empty query the clear button toggles the keyboard
		case R.id.ibShowHideKeyboard:
		{
			toggleKeyboard();
			break;
		}
		
		//filtering
		case R.id.ibItemsFiltering:
		{
			// ContactFilterListener handles the chosen filtering mode; the dialog is styled after
			// show().
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.title_filtering);
			builder.setItems(getResources().getStringArray(R.array.filtering_modes_contacts), 
					new ContactFilterListener(this));
						
			AlertDialog alert = builder.create();
			alert.show();					
 
			myApplication.defaultTheme.applyDialogStyle(alert, true);
			
			break;
		}
			
		//grouping
		case R.id.ibItemsGrouping:
		{			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.title_grouping);
			builder.setItems(getResources().getStringArray(R.array.grouping_modes_contacts), 
					new ContactGroupingListener(this));
			
			AlertDialog alert = builder.create();
			alert.show();					
 
			myApplication.defaultTheme.applyDialogStyle(alert, true);
			
			break;
		}	
		
		case R.id.ll_main_header_title_subtitle:
		case R.id.ibListViewGotoSection:
		case R.id.ll_mainModeIndicator:
		{
			// All three header views open the section navigator with the current section titles
			// and the grouping mode, and its result comes back as request 102.
			hideKeyboard();
			
			Intent intent = new Intent(this, LVFastSectionNavigator.class);		

			/* заполним массив для навигатора, взяв из свойств адаптера*/			
       	    
       	    String listAlphabetSections[] = new String[adapter.getSections().length];
           	for (int k = 0; k < listAlphabetSections.length; k ++)
               	listAlphabetSections[k] = adapter.getSections()[k].toString();
       	    
       	    intent.putExtra("sectionsarray", listAlphabetSections);
       	    intent.putExtra("viewmode", 2);
       	    intent.putExtra("groupingmode", groupingMode);
							
			startActivityForResult(intent, 102);
			break;
		}
		
		default:
			break;
		}
	}

	/**
	 * Re-reads screen size and preferences, then rebuilds the layout settings, because
	 * refreshLayout passes the new isPortrait value to LayoutSettings.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		loadPreferences();
		refreshLayout();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Static query strings survive from a previous instance, so they are reset before anything
		// can start a load.
		SelectContactActivity.searchQuery = "";
		SelectContactActivity.lowerQuery = "";
		SelectContactActivity.normalizedQuery = "";
		
		super.onCreate(savedInstanceState);
		// A locale chosen in the application replaces the default and updates the base resources,
		// so strings loaded below use it.
		if (((myApplication)getApplication()).locale != null)
		{	        
			Locale locale = ((myApplication)getApplication()).locale;
			Locale.setDefault(locale);	        
			android.content.res.Configuration config = new android.content.res.Configuration();
			config.setLocale(locale);        
			createConfigurationContext(config);	
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		} 
		
		// apply theme
		setTheme(myApplication.themeId);
		// load theme
		myApplication.loadTheme(this);
					
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_select_contact);		
		
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// The detector switches the keyboard icon, hides the bottom button panel while the
		// keyboard is up, and records keyboardVisible for toggleKeyboard, onItemClick and
		// bindView.
		KeyboardVisibilityDetector.attach(this, new KeyboardVisibilityDetector.KeyboardListener() {
			 
			@Override
			public void onKeyboardVisibilityChanged(boolean b, int currentKeyboardHeight) 
			{
				if (showHideKeyboardButton != null)
					showHideKeyboardButton.setImageDrawable((b ? myApplication.defaultTheme.hideKeyboardIcon : 
						myApplication.defaultTheme.showKeyboardIcon).getDrawable());
				
				if (buttonPanel != null)
					buttonPanel.setVisibility(b ? View.GONE : View.VISIBLE);			
				keyboardVisible = b;
			}
		});
		
		// loadPreferences must run before the padding code below because it sets density.
		loadPreferences();

		Window window = getWindow();			
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setNavigationBarColor(0xa0000000);
	    window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
	    
	    FrameLayout foreground = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
	    if (foreground != null)
	    	foreground.setForeground(null);
	    
		buttonPanel = (LinearLayout) findViewById(R.id.buttonPanel);	
				
		View parentPanel = findViewById(R.id.parentPanel);
		
		if (parentPanel != null)
		{
			parentPanel.setBackgroundDrawable(myApplication.defaultTheme.getDialogBackground());
						
			BackgroundSettings backgroundSettings = myApplication.defaultTheme.backgroundSettings;
			if (backgroundSettings.change_background)
			{
				// With a custom background, each side adds 10 dp to the corner radius or frame
				// width. For example, at density 2 a radius of 8 gives 16 + 20 = 36 px, and
				// padding_left 5 adds 10 px, for 46 px on the left.
				int cornerPadding = (int) (backgroundSettings.radius_corners * density + 0.5) + (int) (10 * density + 0.5);
				int framePadding = (int) (backgroundSettings.frame_width * density + 0.5) + (int) (10 * density + 0.5);
				parentPanel.setPadding((int) (backgroundSettings.padding_left * density + 0.5) + cornerPadding, 
						(int) (backgroundSettings.padding_top * density + 0.5) + framePadding, 
						cornerPadding + (int) (backgroundSettings.padding_right * density + 0.5), 
						framePadding + (int) (backgroundSettings.padding_bottom * density + 0.5));
			}
			else
			{			    
				// Horizontal padding is raised to at least 10 dp: dialogPaddingHorizontal 4 at
				// density 2 gives 8 + 12 = 20 px. Vertical padding always adds 10 dp.
				parentPanel.setPadding((int) (myApplication.defaultTheme.dialogPaddingHorizontal * density + 0.5)  + (myApplication.defaultTheme.dialogPaddingHorizontal < 10 ? (int)((10 - myApplication.defaultTheme.dialogPaddingHorizontal) * density + 0.5) : 0), 
						(int) (myApplication.defaultTheme.dialogPaddingVertical * density + 0.5)  + (int) ( 10 * density + 0.5), 
						(int) (myApplication.defaultTheme.dialogPaddingHorizontal * density + 0.5)  + (myApplication.defaultTheme.dialogPaddingHorizontal < 10 ? (int)((10 - myApplication.defaultTheme.dialogPaddingHorizontal) * density + 0.5) : 0),
						(int) (myApplication.defaultTheme.dialogPaddingVertical * density + 0.5)  + (int) ( 10 * density + 0.5));
			}
		}
		
		// RESULT_CANCELED stays the result until a number is picked in addPhoneRows.
		setResult(RESULT_CANCELED);
		Intent intent = this.getIntent();
		mode = intent.getIntExtra("MODE", -1);
		// finish() does not stop onCreate, so the rest of the setup still runs before the activity
		// closes.
		if (mode == -1)
			finish();
		
		
		findViewById(R.id.ll_mainModeIndicator).setOnClickListener(this);
		findViewById(R.id.ll_main_header_title_subtitle).setOnClickListener(this);
		
		titleView = ((TextView) findViewById(R.id.alertTitle));	
		titleView.setTextColor(myApplication.defaultTheme.titleTextColor);
		
		itemCountView = (TextView) findViewById(R.id.tvItemsCount);
		itemCountView.setTextColor(myApplication.defaultTheme.titleTextColor);
		
		subModeInfoView = (TextView) findViewById(R.id.tvSubModeInfo);
		subModeInfoView.setTextColor(myApplication.defaultTheme.titleTextColor);
		
		Button button;
		//buttons
		button = (Button) findViewById(R.id.button1);
		myApplication.defaultTheme.applyButtonStyle(button);
		button.setOnClickListener(this);
		
		button = (Button) findViewById(R.id.button2);
		myApplication.defaultTheme.applyButtonStyle(button);
		button.setOnClickListener(this);
		
		button = (Button) findViewById(R.id.button3);
		myApplication.defaultTheme.applyButtonStyle(button);
		button.setOnClickListener(this);
		
		
		((ImageView) findViewById(R.id.titleDivider)).setBackgroundColor(myApplication.defaultTheme.titleDividerColor);
		

		// Mode 1 shows only the second button and labels it Cancel.
		if (mode == 1)
		{
			titleView.setText(R.string.select_phone);
			findViewById(R.id.button1).setVisibility(View.GONE);
			Button button2 = ((Button)findViewById(R.id.button2));
			button2.setText(R.string.Cancel);
			findViewById(R.id.button3).setVisibility(View.GONE);
		}		
		

		adapter = new ContactAdapter(this);		
		
		gridView = (MainGridView) findViewById(R.id.lvMainListView);	
		
		gridView.setAdapter(adapter);		
		// The grid shares the adapter's sectionIndexer, so the fast scroller and the navigator use
		// the sections rebuilt in swapCursor.
		gridView.setAlphabetIndexer(adapter.sectionIndexer);
		gridView.themeDrawables.initialized = false;
		gridView.setOnItemClickListener(this);
		gridView.setOnScrollListener(this);
		gridView.setFastScrollEnabled(true);
		
		findViewById(R.id.toolbarDivider).setBackgroundColor(myApplication.defaultTheme.dividerColor);		

		((ImageButton) findViewById(R.id.ib_mainModeIndicator)).setImageDrawable(myApplication.defaultTheme.contactsModeIcon.getDrawable());
		
		gotoSectionButton = (ImageButton) findViewById(R.id.ibListViewGotoSection);	
		gotoSectionButton.setBackgroundDrawable(myApplication.defaultTheme.getItemBackground());		
		gotoSectionButton.setImageDrawable(myApplication.defaultTheme.gotoSectionIcon.getDrawable());		
		gotoSectionButton.setOnClickListener(this);
		
		
		showHideKeyboardButton = (ImageButton) findViewById(R.id.ibShowHideKeyboard);
		showHideKeyboardButton.setBackgroundDrawable(myApplication.defaultTheme.getItemBackground());				
		showHideKeyboardButton.setImageDrawable((keyboardVisible ? 
				myApplication.defaultTheme.hideKeyboardIcon : myApplication.defaultTheme.showKeyboardIcon).getDrawable());
		showHideKeyboardButton.setOnClickListener(this);
		
		visibilityButton = (ImageButton) findViewById(R.id.ibItemsVisiblity);
		visibilityButton.setBackgroundDrawable(myApplication.defaultTheme.getItemBackground());				
		visibilityButton.setImageDrawable(myApplication.defaultTheme.visibilityIcon.getDrawable());		
		visibilityButton.setOnClickListener(this);
		
		groupingButton = (ImageButton) findViewById(R.id.ibItemsGrouping);	
		groupingButton.setBackgroundDrawable(myApplication.defaultTheme.getItemBackground());		 
		groupingButton.setImageDrawable(myApplication.defaultTheme.groupingIcon.getDrawable());                                                          		
		groupingButton.setOnClickListener(this);
		
		filteringButton = (ImageButton) findViewById(R.id.ibItemsFiltering);	
		filteringButton.setBackgroundDrawable(myApplication.defaultTheme.getItemBackground());		 
		filteringButton.setImageDrawable(myApplication.defaultTheme.filteringIcon.getDrawable());                                                          		
		filteringButton.setOnClickListener(this);

		
		searchClearButton = (ImageButton) findViewById(R.id.ibSearchClear);
		searchClearButton.setBackgroundDrawable(myApplication.defaultTheme.getItemBackground());				
		searchClearButton.setImageDrawable(myApplication.defaultTheme.searchIcon.getDrawable());		
		searchClearButton.setOnClickListener(this);
		
		
		//search field
		
		searchEdit = ((EditText) findViewById(R.id.editFullTextSearchQuery));
		searchEdit.setTextColor(myApplication.defaultTheme.primaryTextColor);
		// Every edit, including clearing, restarts the load. The clear button shows the search
		// icon when the field is empty and the clear icon otherwise.
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				reloadContacts();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				if (searchClearButton != null)
				searchClearButton.setImageDrawable(s.length() == 0 
						? myApplication.defaultTheme.searchIcon.getDrawable() : myApplication.defaultTheme.clearSearchIcon);
				
			}
		});
		
		// Binding starts the load chain: onServiceConnected initialises loader 0 and calls
		// refreshLayout.
		bindService(new Intent(this, DBService.class), serviceConnection, Context.BIND_AUTO_CREATE);		
	}
	
	@Override
	public void onDestroy() { 

		if (serviceConnection != null) {
			unbindService(serviceConnection);
		} 
		
		serviceBound = false;

		super.onDestroy();
	}

	/**
	 * Any tap first cancels a pending expansion, and rows without a number are ignored. With
	 * several columns the numbers open in a popup below the row. With one column the tap toggles
	 * the inline list; while the keyboard is shown, the expansion is deferred to bindView and the
	 * keyboard is hidden.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterview, View v, int item, long l) 
	{
		expandPending = false;
		expandPendingId = -1;
		
		ContactViewHolder holder = (ContactViewHolder) v.getTag();
		//if clicking on space in item background, do nothing
		if (holder == null)
			return;
		
		// phoneNumber is reset to the bound number before it is passed on.
		holder.phoneNumber = holder.rawNumber;
		
		if (!TextUtils.isEmpty(holder.phoneNumber)
				&& holder.hasPhone)
		{					
			String[] phones = getPhoneEntries(String.valueOf(holder.dataId), holder.phoneNumber);		
			
			// Grid rows are too narrow for the inline list, so the numbers go into a full-width
			// popup.
			if (viewSettings.columnsNumber > 1)
			{
				
				popupWindow = new PopupWindow(this);
				
				LinearLayout layout = new LinearLayout(this);			
				layout.setOrientation(LinearLayout.VERTICAL);
			
				addPhoneRows(holder.displayName.getText().toString(), layout, phones, holder.phoneNumber, popupWindow, holder.dataId, v);
							
				popupWindow.setContentView(layout);
				popupWindow.setBackgroundDrawable(myApplication.defaultTheme.getDialogBackground());
				BackgroundSettings backgroundSettings = myApplication.defaultTheme.backgroundSettings;
				if (backgroundSettings.change_background)
					layout.setPadding((int) (backgroundSettings.padding_left * density + 0.5) + (int) (10 * density + 0.5), 
							(int) (backgroundSettings.padding_top * density + 0.5)  + (int) (10 * density + 0.5), 
							(int) (backgroundSettings.padding_right * density + 0.5)  + (int) (10 * density + 0.5), 
							(int) (backgroundSettings.padding_bottom * density + 0.5)  + (int) (10 * density + 0.5));
			
				// Measuring with UNSPECIFIED gives the full content height, and the popup height
				// is set from it plus the background's padding.
				layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				int fullHeight = layout.getMeasuredHeight();
				Rect padding = new Rect();
				popupWindow.getBackground().getPadding(padding);			
				popupWindow.setHeight(padding.top + padding.bottom + fullHeight);
				popupWindow.setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
				popupWindow.setOutsideTouchable(true);
				popupWindow.setFocusable(true);				

				popupWindow.showAsDropDown(v);		
			}
			else
			{
				// A second tap on an expanded row collapses it.
				if (holder.expanded)
				{
					holder.expanded = false;
					holder.expandedContent.setVisibility(View.GONE);
				}
				else if (keyboardVisible)
				{
					// The row is expanded later, by bindView, once keyboardVisible turns false.
					expandPending = true;
					expandPendingId = holder.contactId;				
					hideKeyboard();
				}
				else
				{
					holder.expandedContent.removeAllViews();
					addPhoneRows(holder.displayName.getText().toString(), holder.expandedContent, phones, holder.phoneNumber, null, holder.dataId, v);
					holder.expanded = true;
					holder.expandedContent.setVisibility(View.VISIBLE);	
				}
				
			}			
		}
	}

	/**
	 * Removes the cursor from the adapter and, like onLoadFinished, scrolls to the top when a
	 * change or a reset is pending.
	 */
	@Override
	public void onLoaderReset(Loader arg0) {
		adapter.swapCursor(null);
		if (queryChanged || scrollResetPending)			
			scrollToPosition(0);
		
		scrollResetPending = false;
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}
		
	@Override
	public void onPause() {	
		
		// The phone popup is dismissed before the activity leaves the foreground.
		if (popupWindow != null && popupWindow.isShowing())
			popupWindow.dismiss();
		
		super.onPause(); 
		myApplication.stopAnimations();
	}

	@Override
	public void onResume() { 	
		super.onResume(); 
		myApplication.startAnimations();					
	} 
	
	/**
	 * The bundle is cleared after super fills it, so a recreated activity starts without saved
	 * view state.
	 */
	@Override 
	public void onSaveInstanceState(Bundle savedInstanceState) { 
		super.onSaveInstanceState(savedInstanceState); 

		savedInstanceState.clear();
	} 

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		
	}

	/**
	 * Scrolling cancels a deferred expansion, so a later bind of that contact does not expand it.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		expandPending = false;
		expandPendingId = -1;
	}
	
	/**
	 * Adds a themed checkable line to the settings popup. A tap flips the check and writes it to
	 * viewSettings by key; keys 4 to 8 and 11 are stored inverted, matching bindColumn's hide
	 * flags. Search options reload only when a query is present, since an empty query has nothing
	 * to match. Every change resets the grid's adapter and saves the settings.
	 */
	public CheckedTextView addCheckBox(LinearLayout layout, String title, boolean value, final int key)
	{
		CheckedTextView cb = new CheckedTextView(this);
		cb.setTextAppearance(this, android.R.style.TextAppearance_Medium);
		cb.setTextColor(myApplication.defaultTheme.dialogTextColor);
		cb.setCheckMarkDrawable(myApplication.defaultTheme.getCheckMarkDrawable());
		cb.setBackgroundDrawable(myApplication.defaultTheme.getItemBackground());
		cb.setClickable(true);
		cb.setChecked(value);
		cb.setText(title);
		cb.setSingleLine(true);
		cb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The check state is flipped by hand because a plain CheckedTextView does not
				// toggle itself on click.
				boolean newValue = !((CheckedTextView)view).isChecked();
				((CheckedTextView)view).setChecked(newValue);
				
				//applying view settings
				if (viewSettings != null)
				{
					boolean searchOption = false;
					switch (key)
					{
						case 1:
							viewSettings.showSections = newValue;
							break;
						case 2:
							viewSettings.showPhoto = newValue;
							break;
						case 4:
							viewSettings.showDisplayName = !newValue;
							break;
						case 5:
							viewSettings.showNickName = !newValue;
							break;
						case 6:
							viewSettings.showOrgTitle = !newValue;
							break;
						case 7:
							viewSettings.showPhones = !newValue;
							break;
						case 8:
							viewSettings.showLastContacted = !newValue;
							break;
						case 10:
							viewSettings.showDivider = newValue;
							break;
						case 11:
							viewSettings.showNote = !newValue;
							break;
						//search settings
						case 12:
							viewSettings.searchDisplayName = newValue;
							searchOption = true;
							break;
						case 13:
							viewSettings.searchNickName = newValue;
							searchOption = true;
							break;
						case 14:
							viewSettings.searchOrgTitle = newValue;
							searchOption = true;
							break;
						case 15:
							viewSettings.searchPhones = newValue;
							searchOption = true;
							break;
						case 16:
							viewSettings.searchNote = newValue;
							searchOption = true;
							break;
						default:
							break;
					}
					
					if (searchQuery.length() > 0 && searchOption)
						reloadContacts();
					
					// Resetting the adapter rebuilds the rows through newView, which reads the
					// changed settings.
					gridView.setAdapter(adapter);
					viewSettings.save();
				}
			}			
		});
		layout.addView(cb, new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		return cb;
	}
	
	/**
	 * A section title in list-separator style followed by a 2 dp divider. The 6.5 dp and 4.5 dp
	 * margins are truncated to pixels, giving 13 and 9 px at density 2.
	 */
	public TextView addHeader(LinearLayout layout, String text)
	{
		TextView tv = new TextView(this, null, android.R.attr.listSeparatorTextViewStyle);
		tv.setTextColor(myApplication.defaultTheme.titleTextColor);
		tv.setText(text);	
		tv.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		
		View divider = new View(this);
		divider.setBackgroundColor(myApplication.defaultTheme.titleDividerColor);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			android.view.ViewGroup.LayoutParams.MATCH_PARENT,  android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, (int)(6.5 * density), 0, 0);
		layout.addView(tv, params);
		
		params = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,  (int) (2 * density));		
		params.setMargins(0, (int)(4.5 * density), 0, 0);
		layout.addView(divider, params);
		return tv;
	}

	/**
	 * Maps the values min to max onto progress 0 to max-min, so columns 1 to 10 use setMax(9) and
	 * a start of 3 sets progress 2. The minus and plus buttons step by one and stop at min and
	 * max.
	 */
	public SeekBar addSeekBar(LinearLayout layout, final String title, int startValue, final int key, final int min, final int max)
	{
		final TextView label = new TextView(this);
		label.setTextAppearance(this, android.R.style.TextAppearance_Medium);
		label.setTextColor(myApplication.defaultTheme.dialogTextColor);
		label.setText(title + ": " + String.valueOf(startValue));
		
		SeekBar seekBar = new SeekBar(this);
		seekBar.setMax(max - min);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				label.setText(title + ": " + String.valueOf(min + progress));
				int value = progress + min;
				
				//applying view settings
				if (viewSettings != null)
				{
					// Changing between one column and several also swaps the row layout between
					// the list item and the grid item; going from 3 to 4 only sets the column
					// count.
					if (key == 0) //the number of columns
					{
						int oldNumberOfColumns = viewSettings.columnsNumber;
						viewSettings.columnsNumber = value;

						if (value != oldNumberOfColumns)
						{
							gridView.setNumColumns(value);
							if (viewSettings.columnsNumber == 1 || oldNumberOfColumns == 1)
								adapter.setViewResource(viewSettings.columnsNumber == 1 ? R.layout.mainlistview_item : R.layout.maingridview_item);
						}
					}
					else if (key == 3) //photo size
					{
						viewSettings.photoSize = value;
					}
					
					gridView.setAdapter(adapter);
					viewSettings.save();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});		
		// The listener is attached before this call, so a start value above min runs it once at
		// creation, applying and saving the same value.
		seekBar.setProgress(startValue - min);
		
		LinearLayout layout2 = new LinearLayout(this);
		layout2.setOrientation(LinearLayout.HORIZONTAL);
		
		final SeekBar seekBar2 = seekBar;
		ImageButton ibMinusSingle = new ImageButton(this);
		ibMinusSingle.setImageDrawable(myApplication.defaultTheme.minusIcon.getDrawable());		
		ibMinusSingle.setPadding(0, 0, 0, 0);
		ibMinusSingle.setBackgroundColor(0);
		ibMinusSingle.setOnTouchListener(new RepeatClickListener(400, 100, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The current value is rebuilt as progress + min, so the limit checks compare real
				// values, not progress.
				int oldValue = seekBar2.getProgress() + min;
				if (oldValue > min)
					seekBar2.setProgress(oldValue - 1 - min);
			}
		}));
		
		ImageButton ibPlusSingle = new ImageButton(this);
		ibPlusSingle.setImageDrawable(myApplication.defaultTheme.plusIcon.getDrawable());
		ibPlusSingle.setPadding(0, 0, 0, 0);
		ibPlusSingle.setBackgroundColor(0);
		ibPlusSingle.setOnTouchListener(new RepeatClickListener(400, 100, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int oldValue = seekBar2.getProgress() + min;
				if (oldValue < max)
					seekBar2.setProgress(oldValue + 1 - min);
			}
		}));
		
		int additionPad = (int)(4 * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(24 * density), 
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);		
		params.setMargins(0, additionPad, additionPad, additionPad);
		layout2.addView(ibMinusSingle, params);
		layout2.addView(seekBar, new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		params = new LinearLayout.LayoutParams((int)(24 * density), android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(additionPad, additionPad, 0, additionPad);
		layout2.addView(ibPlusSingle, params);		
		
		layout.addView(label, new android.view.ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.addView(layout2, new android.view.ViewGroup.LayoutParams(
			android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
			android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		return seekBar;
	}
	
	/**
	 * Reads screen size, orientation and density, then the modes, highlight styles and divider
	 * options from default preferences, with a default for each when preferences are unavailable.
	 * The mode labels index string arrays by mode value.
	 */
	public final void loadPreferences()
	{					
		Display display = getWindowManager().getDefaultDisplay();
		
		screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
				
		density = myApplication.density;		
		// A square screen counts as portrait.
		isPortrait = screenWidth > screenHeight ? false : true;
		
		
		SharedPreferences preferences = null;
		try {
			preferences = PreferenceManager.getDefaultSharedPreferences(this);
		} catch (Exception e) {}

		density = myApplication.density;

		groupingMode = preferences != null ? preferences.getInt("select_contact_grouping_mode_contacts", 0) : 0;
		filterMode = preferences != null ? preferences.getInt("select_contact_filtering_mode_contacts", mode) : mode;
	
		matchItalics = preferences != null ? preferences.getBoolean("matched_italics", false) : false;
		matchBold = preferences != null ? preferences.getBoolean("matched_bold", true) : true;
		matchColour = preferences != null ? preferences.getBoolean("matched_colour", false) : false;
		matchHighlight = preferences != null ? preferences.getBoolean("matched_highlight", true) : true;
		
		// Colour choices are stored as decimal strings and parsed with Integer.parseInt.
		matchTextColor = Integer.parseInt(preferences != null ? preferences.getString("matched_colour_choice", "-16777216") : "-16777216");
		highlightColor = Integer.parseInt(preferences != null ? preferences.getString("matched_highlight_choice", "-3355444") : "-3355444");	    
	
		dividerGradient =  preferences != null ? preferences.getBoolean("dialogs_divider_use_gradient", false) : false;
		dividerHeight = preferences != null ? preferences.getInt("dialogs_divider_height", 1) : 1;
		
		// Filter mode 2 appends the group name in brackets to its label.
		filteringLabel = filterMode == 2 ?
		getResources().getStringArray(R.array.filtering_modes_contacts)[filterMode] + " (" + groupFilteringMode + ")" :
		getResources().getStringArray(R.array.filtering_modes_contacts)[filterMode];
		
		groupingLabel = getResources().getStringArray(R.array.grouping_modes_contacts)[groupingMode];		
	}
	
	/**
	 * Copies the field text into the static searchQuery and forces loader 0 to run again. Nothing
	 * happens before the service connects, because the loader is only created in
	 * onServiceConnected.
	 */
	public final void reloadContacts() 
	{
		if (!serviceBound)
		{
			return;
		}
		
		SelectContactActivity.searchQuery = searchEdit.getText().toString();
		getLoaderManager().getLoader(0).forceLoad();  
	}
	
	/**
	 * Builds fresh LayoutSettings for the current orientation and grouping mode, and sets the
	 * grid's column count when it differs.
	 */
	public final void refreshLayout()
	{		
		int currentColumnsNumber = gridView.numColumns;			
		
		//setting local view settings
		viewSettings = new LayoutSettings(this, isPortrait, 100, groupingMode);
		
		int newColumnsNumber = viewSettings.columnsNumber;
		
		// The row layout changes only when switching between one column and several; any other
		// count change keeps the same item layout.
		if (newColumnsNumber != gridView.numColumns)
		{
			gridView.setNumColumns(newColumnsNumber);
			if (viewSettings.columnsNumber == 1 || currentColumnsNumber == 1)
				adapter.setViewResource(viewSettings.columnsNumber == 1 ? R.layout.mainlistview_item : R.layout.maingridview_item);
		}
		
		//apply new view settings
		gridView.setAdapter(adapter);		
	}
	
	/**
	 * Posted to the grid so the selection is applied after pending adapter and data changes have
	 * been processed.
	 */
	public final void scrollToPosition(final int position)
	{		
		gridView.post(new Runnable() {			
			@Override
			public void run() {
				gridView.setSelection(position);
			}
		});
	}
	
	/**
	 * Reached only through initLoader in onServiceConnected, when dbService is already set.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
		return new ContactsLoader(this, dbService.callDatabase);
	}

	/**
	 * Scrolls to the top when the loader marked the query or modes as changed or a reset was
	 * requested, then clears the request.
	 */
	@Override
	public void onLoadFinished(Loader loader, Object obj) {
		Cursor cursor = (Cursor) obj;
		this.adapter.swapCursor(cursor);
		
		if (queryChanged || scrollResetPending)
			scrollToPosition(0);
		
		scrollResetPending = false;	
		
	}
}
