/*
 * Builds fast-scroll sections for a list backed by a Cursor. rebuildSections reads every row once
 * and starts a new section whenever the row's key changes, storing the label and first row of each
 * section. That key is a call time, a name initial, a count bucket, a recency period or an account
 * name. The SectionIndexer methods answer from that list, and getSectionForPosition searches the
 * stored start rows. As a DataSetObserver it empties the list whenever the registered cursor
 * changes or is invalidated, so rebuildSections must run again before the index is useful.
 */
package app.settings;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.format.pretty.PrettyTimeFormatter;
import app.ui.FastScroller;
import ru.lanlaren.acontactnext.MainActivity;

public class AlphabetIndexer extends DataSetObserver implements SectionIndexer {
    /**
     * Copied from groupsEnabled on each rebuild; this class never reads it.
     */
    public boolean grouped;
    /** Whether the current section follows the top visible row (else the bottom one, for lists shown bottom-up). */
    public boolean sectionFromTop = true;
    /**
     * Label for bucket value 10000 in count grouping, which comes from column 17 holding 1.
     */
    public String overflowLabel;
    public String unknownLabel;
    /**
     * Indexed by recency bucket 0 to 9 in time grouping, so it needs at least ten entries.
     */
    public String[] bucketLabels;
    public Cursor cursor;
    /**
     * Each item's value is the first row of its section; values only grow as items are added,
     * which the binary search in getSectionForPosition relies on.
     */
    public ArrayList<ListItem> sections;

    /**
     * Any negative sortOrder, groupingType or numbersGroupingMode leaves the list empty and skips
     * the second applyStyle call. sortOrder 1 groups by call time whatever groupingType is;
     * otherwise groupingType 0 to 3 picks the key.
     */
    public void rebuildSections(Cursor cursor, int sortOrder, int groupingType, int numbersGroupingMode, FastScroller fastScroller, int style, boolean groupsEnabled, int colorId) {
        // Stops notifications from the previous cursor before switching, so its later changes
        // cannot clear the new sections.
        if (this.cursor != null) {
            this.cursor.unregisterDataSetObserver(this);
        }
        long thresholdMs;
        PrettyTimeFormatter formatter;
        if (sortOrder == 1) {
            // Local midnight of today, from which both the relative-date threshold and the
            // formatter's reference point are taken.
            Time time = new Time();
            time.set(new Date().getTime());
            time.hour = 0;
            time.minute = 0;
            time.second = 0;
            time.normalize(true);
            long todayMS = time.toMillis(true);
            Date todayMidnight = new Date(todayMS);
            PrettyTimeFormatter prettyFormat = new PrettyTimeFormatter();
            prettyFormat.reference = todayMidnight;
            formatter = prettyFormat;
            // calls after this point (three days before today's midnight) get a relative label
            thresholdMs = todayMS - 259200000L;
        } else {
            formatter = null;
            thresholdMs = 0L;
        }
        this.grouped = groupsEnabled;
        this.cursor = cursor;
        // Cleared before the first applyStyle call, so the scroller is first styled against an
        // empty index and styled again at the end once sections exist.
        this.sections.clear();
        if (fastScroller != null) {
            fastScroller.applyStyle(this, sortOrder, groupingType, numbersGroupingMode, style, groupsEnabled, colorId);
        }
        if (sortOrder >= 0 && groupingType >= 0 && numbersGroupingMode >= 0) {
            if (cursor != null) {
                // Registered before the scan, so any later change to this cursor clears the
                // sections through onChanged.
                this.cursor.registerDataSetObserver(this);
                // Saved and put back after the scan, so the caller's cursor position is unchanged,
                // even after an early break.
                int curPos = this.cursor.getPosition();
                if (this.cursor.moveToFirst()) {
                    long timeToday;
                    long timeYesterday;
                    long timeWeekStart;
                    long timePrevWeekStart;
                    long timeMonthStart;
                    long timePrevMonthStart;
                    long timeYearStart;
                    long timePrevYearStart;
                    // Keys of the previous row; each branch adds a section only when its key
                    // differs. bucket starts at -1, so the first row always opens a section in the
                    // bucket groupings.
                    int bucket = -1;
                    String lastAccount = "";
                    char lastLetter = '\0';
                    int position = 0;
                    long lastCallTime = -1L;
                    // Period boundaries are computed once and only for recency grouping. Calendar
                    // fields 11 to 14 are hour of day, minute, second and millisecond, so
                    // timeToday is local midnight.
                    if (sortOrder != 1 && groupingType == 2) {
                        Calendar cal = Calendar.getInstance();
                        cal.set(11, 0);
                        cal.clear(12);
                        cal.clear(13);
                        cal.clear(14);
                        timeToday = cal.getTimeInMillis();
                        timeYesterday = timeToday - 86400000L;
                        // Field 7 is day of week, so setting it to the locale's first day gives
                        // this week's start. Adding -1 to field 3 (week of year) gives the week
                        // before.
                        cal.set(7, cal.getFirstDayOfWeek());
                        timeWeekStart = cal.getTimeInMillis();
                        cal.add(3, -1);
                        timePrevWeekStart = cal.getTimeInMillis();
                        // Reset to today before each period, because cal was moved back a week and
                        // the month and year starts must be taken from today.
                        cal.setTimeInMillis(timeToday);
                        // Field 5 is day of month and field 2 is month; fields 6 and 1, day of
                        // year and year, are used the same way below.
                        cal.set(5, 1);
                        timeMonthStart = cal.getTimeInMillis();
                        cal.add(2, -1);
                        timePrevMonthStart = cal.getTimeInMillis();
                        cal.setTimeInMillis(timeToday);
                        cal.set(6, 1);
                        timeYearStart = cal.getTimeInMillis();
                        cal.add(1, -1);
                        timePrevYearStart = cal.getTimeInMillis();
                    } else {
                        timeToday = 0L;
                        timeYesterday = 0L;
                        timeWeekStart = 0L;
                        timePrevWeekStart = 0L;
                        timeMonthStart = 0L;
                        timePrevMonthStart = 0L;
                        timeYearStart = 0L;
                        timePrevYearStart = 0L;
                    }
                    // position counts rows from the first one, so section starts are zero-based
                    // row indexes whatever curPos was.
                    do {
                        if (sortOrder == 1) {
                            long recentCallTime = this.cursor.getLong(13);
                            // A section opens for every distinct call time, not for every day;
                            // only consecutive rows with exactly the same millisecond value share
                            // one.
                            if (recentCallTime != lastCallTime) {
                                String timeString = null;
                                // If the custom pattern throws, the error is logged and the fixed
                                // pattern below is used instead.
                                if (MainActivity.callogDateFormatEnabled) {
                                    try {
                                        timeString = DateFormat.format(MainActivity.callogDateFormatString, recentCallTime).toString();
                                    } catch (Exception e) {
                                        Log.e("MainActivity", e.toString());
                                    }
                                }
                                if (timeString == null) {
                                    timeString = DateFormat.format("dd MMM, E", recentCallTime).toString();
                                }
                                if (MainActivity.callogRelativeDate) {
                                    // Calls later than the three-day threshold get DateUtils
                                    // relative text with a one-day minimum resolution, measured
                                    // from now. Older calls are formatted by the
                                    // PrettyTimeFormatter anchored at today's midnight.
                                    this.sections.add(new ListItem(timeString, position, recentCallTime > thresholdMs ? DateUtils.getRelativeTimeSpanString(recentCallTime, System.currentTimeMillis(), 86400000L, 262144).toString() : formatter.format(new Date(recentCallTime))));
                                } else {
                                    this.sections.add(new ListItem(timeString, position));
                                }
                                lastCallTime = recentCallTime;
                            }
                        } else if (groupingType == 0) {
                            String name = this.cursor.getString(2);
                            // A row with a null or empty name opens no section and stays in the
                            // previous one.
                            if (name != null && name.length() > 0) {
                                // Upper-casing makes the split ignore case. For names anna, Bob
                                // and bea, A starts at row 0 and B at row 1, and bea joins B.
                                char firstLetter = Character.toUpperCase(name.charAt(0));
                                if (firstLetter != lastLetter) {
                                    this.sections.add(new ListItem(String.valueOf(firstLetter), position));
                                    lastLetter = firstLetter;
                                }
                            }
                        } else if (groupingType == 1) {
                            int bucketNew;
                            // Column 17 times 10000 takes precedence here: any nonzero value forms
                            // its own bucket, and 10000 is shown with overflowLabel. Only rows
                            // where it is 0 fall back to the count thresholds.
                            if (numbersGroupingMode == 2 && sortOrder == 0) {
                                bucketNew = this.cursor.getInt(17) * 10000;
                                if (bucketNew == 0) {
                                    int count = this.cursor.getInt(12);
                                    // Thresholds are 1000, 500, 100, 50, 10 and 1, else 0. A count
                                    // of 75 gives bucket 50, labelled 50+, and a count of 0 gives
                                    // the label 0 with no suffix.
                                    bucketNew = count >= 1000 ? 1000 : count >= 500 ? 500 : count >= 100 ? 100 : count >= 50 ? 50 : count >= 10 ? 10 : count >= 1 ? 1 : 0;
                                }
                                if (bucketNew != bucket) {
                                    this.sections.add(new ListItem(bucketNew == 10000 ? this.overflowLabel : String.valueOf(bucketNew) + (bucketNew > 0 ? "+" : ""), position));
                                    bucket = bucketNew;
                                }
                                // The first zero bucket ends the scan, so that section runs to the
                                // last row and the rows after it are never read.
                                if (bucket == 0) {
                                    break;
                                }
                            } else {
                                // Same thresholds as the other branch, written as nested checks.
                                int count2 = this.cursor.getInt(12);
                                bucketNew = count2 >= 1000 ? 1000 : 500;
                                if (count2 < 500) {
                                    bucketNew = 100;
                                    if (count2 < 100) {
                                        bucketNew = 50;
                                        if (count2 < 50) {
                                            bucketNew = 10;
                                            if (count2 < 10) {
                                                bucketNew = count2 >= 1 ? 1 : 0;
                                            }
                                        }
                                    }
                                }
                                if (bucketNew != bucket) {
                                    this.sections.add(new ListItem(String.valueOf(bucketNew) + (bucketNew > 0 ? "+" : ""), position));
                                    bucket = bucketNew;
                                }
                                if (bucket == 0) {
                                    break;
                                }
                            }
                        } else if (groupingType == 2) {
                            long recentCallTime = this.cursor.getLong(13);
                            int bucketNew;
                            // Periods are checked newest first, so a row lands in the most recent
                            // one it fits. With weeks starting Monday and today Wednesday, a call
                            // on Monday afternoon fails today and yesterday and gets bucket 2.
                            if (recentCallTime >= timeToday) {
                                bucketNew = 0;
                            } else if (recentCallTime >= timeYesterday) {
                                bucketNew = 1;
                            } else if (recentCallTime >= timeWeekStart) {
                                bucketNew = 2;
                            } else if (recentCallTime >= timePrevWeekStart) {
                                bucketNew = 3;
                            } else if (recentCallTime >= timeMonthStart) {
                                bucketNew = 4;
                            } else if (recentCallTime >= timePrevMonthStart) {
                                bucketNew = 5;
                            } else if (recentCallTime >= timeYearStart) {
                                bucketNew = 6;
                            } else if (recentCallTime >= timePrevYearStart) {
                                bucketNew = 7;
                            } else if (recentCallTime > 0L) {
                                bucketNew = 8;
                            } else {
                                bucketNew = 9;
                            }
                            if (bucketNew != bucket) {
                                this.sections.add(new ListItem(this.bucketLabels[bucketNew], position));
                                bucket = bucketNew;
                            }
                            if (bucket == 9) {
                                break;
                            }
                        } else if (groupingType == 3) {
                            String accountName = this.cursor.getString(15);
                            // Expects a non-null, non-empty name, since charAt(0) is called
                            // without a check.
                            char firstLetter = accountName.charAt(0);
                            // A different first character always opens a new account section; when
                            // it matches, the full name decides. Each run of equal consecutive
                            // names therefore forms one section.
                            if (firstLetter != lastLetter) {
                                // a leading '\uffff' starts the trailing group shown under the unknown label
                                if (firstLetter == '\uffff') {
                                    this.sections.add(new ListItem(this.unknownLabel, position));
                                    break;
                                }
                                this.sections.add(new ListItem(accountName, position));
                                lastAccount = accountName;
                                lastLetter = firstLetter;
                            } else if (!accountName.equals(lastAccount)) {
                                this.sections.add(new ListItem(accountName, position));
                                lastAccount = accountName;
                            }
                        }
                        position++;
                    } while (this.cursor.moveToNext());
                    // Runs after a break too, because break only leaves the do-while.
                    this.cursor.moveToPosition(curPos);
                }
            }
            if (fastScroller != null) {
                fastScroller.applyStyle(this, sortOrder, groupingType, numbersGroupingMode, style, groupsEnabled, colorId);
            }
        } else if (cursor != null) {
            this.cursor.registerDataSetObserver(this);
        }
    }

    /**
     * bucketLabels is kept as given and is read only in time grouping.
     */
    public AlphabetIndexer(String[] bucketLabels, String unknownLabel, String overflowLabel) {
        this.overflowLabel = overflowLabel;
        this.unknownLabel = unknownLabel;
        this.bucketLabels = bucketLabels;
        this.cursor = null;
        this.sections = new ArrayList<>();
    }

    /**
     * Returns an empty string for an index outside the list instead of throwing.
     */
    public String sectionTitle(int section) {
        if (section < 0 || section >= this.sections.size()) {
            return "";
        }
        return this.sections.get(section).getLabel();
    }

    /**
     * Maps a section to its first row, or to -1 for an index outside the list.
     */
    @Override
    public int getPositionForSection(int section) {
        if (section < 0 || section >= this.sections.size()) {
            return -1;
        }
        return this.sections.get(section).value;
    }

    // Search for the last section that starts at or before the given position.
    @Override
    public int getSectionForPosition(int position) {
        // startIndex only moves past sections that start at or before position, and endIndex only
        // moves down to later ones. The result is -1 for an empty list or for a position before
        // the first section.
        int endIndex = this.sections.size();
        int startIndex = 0;
        while (startIndex != endIndex) {
            int midIndex = androidx.appcompat.widget.SearchMidpoint.split(endIndex, startIndex, 4, startIndex);
            if (getPositionForSection(midIndex) <= position) {
                startIndex = midIndex + 1;
            } else {
                endIndex = midIndex;
            }
        }
        return startIndex - 1;
    }

    /**
     * Returns the ListItem objects themselves, in row order.
     */
    @Override
    public Object[] getSections() {
        return this.sections.toArray();
    }

    /**
     * Leaves the index empty until the next rebuildSections; until then getSectionForPosition
     * returns -1.
     */
    @Override
    public void onChanged() {
        super.onChanged();
        this.sections.clear();
    }

    @Override
    public void onInvalidated() {
        super.onInvalidated();
        this.sections.clear();
    }
}
