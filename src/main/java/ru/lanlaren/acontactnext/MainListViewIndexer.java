/*
 * Builds fast-scroll sections for a cursor-backed list: setCursor walks every row once and records
 * a label and the starting row position at each group change. The groups are days of last contact,
 * first letters of the name, bucketed contact counts, ages of last contact, or companies, chosen
 * by iMode and iGroupingMode. The indexer observes its cursor, and any change or invalidation
 * empties the sections until setCursor runs again. Columns are read by fixed numbers, so the
 * cursor must keep that column order.
 */
package ru.lanlaren.acontactnext;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.text.format.DateFormat;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.Calendar;

public class MainListViewIndexer extends DataSetObserver
					implements SectionIndexer
{
	/**
	 * Starting positions ascend in cursor order, which getSectionForPosition relies on.
	 */
	private ArrayList<SectionIndexerItem> mAlphaMap;
	String mEmptyCompanyName;
	/**
	 * Indexed directly by age buckets 0 to 9, so it needs at least ten labels.
	 */
	String[] mDateGroupingSections;
	protected Cursor mDataCursor;
	final int idxCURSOR_CONTACTS_COLUMN_TIMES_CONTACTED = 12;
	final int idxCURSOR_CONTACTS_COLUMN_LAST_TIME_CONTACTED = 13;
	final int idxCURSOR_CONTACTS_COLUMN_COMPANYNAME = 15;
	final int idxCURSOR_CALLLOG_COLUMN_DATE = 13;
	final int idxCURSOR_COLUMN_DISPLAYNAME = 2;

	public MainListViewIndexer(final String[] _mDateGroupingSections, final String _mEmptyCompanyName, Cursor cursor)
	{
		mEmptyCompanyName = _mEmptyCompanyName;
		mDateGroupingSections = _mDateGroupingSections;
		mDataCursor = cursor;
		mAlphaMap = new ArrayList<SectionIndexerItem>();
		if(cursor != null)
			cursor.registerDataSetObserver(MainListViewIndexer.this);
	}

	//-------------------------------------------------------------
	@Override
	public Object[] getSections()
	{
		return mAlphaMap.toArray();
	}
	
	//--------------------------------------------------------
	public void setCursor(Cursor cursor, final int iMode, final int iGroupingMode)
	{
		// Sections are cleared before the early returns, which leave an empty index and, for
		// negative modes, an unobserved cursor.
		if((this.mDataCursor != null))
			this.mDataCursor.unregisterDataSetObserver(this);

		this.mDataCursor = cursor;
		mAlphaMap.clear();

		if(iMode < 0)
			return;
		if(iGroupingMode < 0)
			return;
		if(cursor == null)
			return;

		this.mDataCursor.registerDataSetObserver(this);
		int savedCursorPos = this.mDataCursor.getPosition();
		if(this.mDataCursor.moveToFirst())
		{
			int iCursorPos = 0;
			String prevCompany = "";
			char Letter, prevLetter = 0;
			int prevContacted = -1, curContacted;
			long curDate;
			long prevDate = -1;
			long longDateToday = 0, longDateYesterday = 0, longDateThisWeek = 0, longDateLastWeek = 0,
				longDateThisMonth = 0, longDateLastMonth = 0, longDateThisYear = 0, longDateLastYear = 0;
			// All boundaries fall at local midnight: today, 24 hours before it, the starts of this
			// and last week by the locale's first weekday, of this and last month, and of this and
			// last year.
			if((iMode != 1) && (iGroupingMode == 2))    // grouping by last time contacted
			{
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.clear(Calendar.MINUTE);
				cal.clear(Calendar.SECOND);
				cal.clear(Calendar.MILLISECOND);

				longDateToday = cal.getTimeInMillis();
				longDateYesterday = longDateToday - 86400000;
				cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
				longDateThisWeek = cal.getTimeInMillis();
				cal.add(Calendar.WEEK_OF_YEAR, -1);
				longDateLastWeek = cal.getTimeInMillis();
				cal.setTimeInMillis(longDateToday);
				cal.set(Calendar.DAY_OF_MONTH, 1);
				longDateThisMonth = cal.getTimeInMillis();
				cal.add(Calendar.MONTH, -1);
				longDateLastMonth = cal.getTimeInMillis();
				cal.setTimeInMillis(longDateToday);
				cal.set(Calendar.DAY_OF_YEAR, 1);
				longDateThisYear = cal.getTimeInMillis();
				cal.add(Calendar.YEAR, -1);
				longDateLastYear = cal.getTimeInMillis();
			}

			do
			{
				// A new section starts at each new calendar day; a day that recurs after another
				// day gets a second section.
				if ((iMode == 1))    // latest contacts
				{
					curDate = this.mDataCursor.getLong(idxCURSOR_CONTACTS_COLUMN_LAST_TIME_CONTACTED);
					if ((prevDate < 0) || !DateFormat.format("yyyyMMdd", curDate).toString().equals(DateFormat.format("yyyyMMdd", prevDate).toString()))
					{
						prevDate = curDate;
						mAlphaMap.add(new SectionIndexerItem(DateFormat.format("dd MMM, E", prevDate).toString(), iCursorPos));
					}
				}
				else
				{
					if (iGroupingMode == 0)    // by alphabet
					{
						String displayName = this.mDataCursor.getString(idxCURSOR_COLUMN_DISPLAYNAME);
						// Null or empty names start no section and fall under the previous letter.
						if ((displayName != null) && (displayName.length() > 0))
						{
							Letter = displayName.charAt(0);
							Letter = Character.toUpperCase(Letter);
							if (Letter != prevLetter)
							{
								prevLetter = Letter;
								mAlphaMap.add(new SectionIndexerItem(String.valueOf(prevLetter), iCursorPos));
							}
						}
					}
					else
					{
						if (iGroupingMode == 1)    // Times Contacted
						{
							// Counts are bucketed down, e.g. 73 becomes 50 and is labelled "50+";
							// zero is labelled "0".
							curContacted = this.mDataCursor.getInt(idxCURSOR_CONTACTS_COLUMN_TIMES_CONTACTED);
							if(curContacted >= 1000)
								curContacted = 1000;
							else
								if(curContacted >= 500)
									curContacted = 500;
							else
								if(curContacted >= 100)
									curContacted = 100;
							else
								if(curContacted >= 50)
									curContacted = 50;
							else
								if(curContacted >= 10)
									curContacted = 10;
							else
								if(curContacted >= 1)
									curContacted = 1;
							else
								curContacted = 0;
							if(curContacted != prevContacted)
							{
								prevContacted = curContacted;
								mAlphaMap.add(new SectionIndexerItem(String.valueOf(prevContacted) + ((prevContacted > 0)?"+":""), iCursorPos));
							}
							// The scan stops at the first zero-bucket row, so it and all later
							// rows share one section.
							if(prevContacted == 0) break;
						}
						else
						{
							if (iGroupingMode == 2)    // Last time contacted
							{
								// Ranges are tested newest first; 8 is any older positive date and
								// 9 a zero or negative one, which ends the scan.
								curDate = this.mDataCursor.getLong(idxCURSOR_CONTACTS_COLUMN_LAST_TIME_CONTACTED);

								if(curDate >= longDateToday)
									curContacted = 0;
								else
								if(curDate >= longDateYesterday)
									curContacted = 1;
								else
								if(curDate >= longDateThisWeek)
									curContacted = 2;
								else
								if(curDate >= longDateLastWeek)
									curContacted = 3;
								else
								if(curDate >= longDateThisMonth)
									curContacted = 4;
								else
								if(curDate >= longDateLastMonth)
									curContacted = 5;
								else
								if(curDate >= longDateThisYear)
									curContacted = 6;
								else
								if(curDate >= longDateLastYear)
									curContacted = 7;
								else
								if(curDate > 0)
									curContacted = 8;
								else
									curContacted = 9;
								if (curContacted != prevContacted)
								{
									prevContacted = curContacted;
									mAlphaMap.add(new SectionIndexerItem(mDateGroupingSections[prevContacted], iCursorPos));
								}
								if(prevContacted == 9) break;
							}
							else
							{
								if (iGroupingMode == 3)    // by Company
								{
									String curCompany = this.mDataCursor.getString(idxCURSOR_CONTACTS_COLUMN_COMPANYNAME);
									Letter = curCompany.charAt(0);
									if (Letter != prevLetter)
									{
										prevLetter = Letter;
										// A company starting with Character.MAX_VALUE gets the
										// empty-company label and ends the scan, so all later rows
										// belong to it.
										if (Letter == Character.MAX_VALUE)
										{
											mAlphaMap.add(new SectionIndexerItem(mEmptyCompanyName, iCursorPos));
											break;
										}
										prevCompany = curCompany;
										mAlphaMap.add(new SectionIndexerItem(prevCompany, iCursorPos));
									}
									else
									{
										if (!curCompany.equals(prevCompany))
										{
											prevCompany = curCompany;
											mAlphaMap.add(new SectionIndexerItem(prevCompany, iCursorPos));
										}
									}
								}
							}
						}
					}
				}
				iCursorPos++;
			} while(this.mDataCursor.moveToNext());
			// Restores the position saved before the scan, also after a break.
			this.mDataCursor.moveToPosition(savedCursorPos);
		}
	}

	//-------------------------------------------------------------
	@Override
	public int getPositionForSection(int sectionIndex)
	{
		if((sectionIndex >= 0) && (sectionIndex < mAlphaMap.size()))
			return mAlphaMap.get(sectionIndex).index; 
		return -1;
	}

	//-------------------------------------------------------------
	public String getSectionName(int sectionIndex)
	{
		if((sectionIndex >= 0) && (sectionIndex < mAlphaMap.size()))
			return mAlphaMap.get(sectionIndex).name;
		return "";
	}
	
	//-------------------------------------------------------------
	@Override
	public int getSectionForPosition(int pos)
	{
		// Finds the last section starting at or before pos over the range [indSection1,
		// indSection2), probing a quarter in. With starts 0, 5, 12 and pos 7, probes 0 and 1 raise
		// the low end to 2, probe 2 lowers the high end to 2, giving 1; no sections or an earlier
		// pos gives -1.
		int indSection1 = 0;
		int indSection2 = mAlphaMap.size();
		int curSection;
		int curPos;
		
		while(indSection1 != indSection2)
		{
			curSection = indSection1 + (indSection2 - indSection1)/4;
			curPos = getPositionForSection(curSection);
			if(curPos <= pos)
				indSection1 = curSection+1;
			else
				indSection2 = curSection;
		}
		
		return (indSection1 - 1);
	}

	//-------------------------------------------------------------
	@Override
	public void onChanged()
	{
		// Sections stay empty until setCursor rebuilds them.
		super.onChanged();
		mAlphaMap.clear();
	}
	
	//-------------------------------------------------------------
	@Override
	public void onInvalidated()
	{
		super.onInvalidated();
		mAlphaMap.clear();
	}
}
