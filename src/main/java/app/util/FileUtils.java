/*
 * Collects unrelated static helpers: index and argument checks that throw with messages built by
 * formatMessage, a lazily created shared AppDatabase, map and geo intents, the state-transition
 * functions used by LzmaDecoder, Julian-day and time-zone arithmetic with
 * android.text.format.Time, date-range formatting, a toolbar child lookup, and whole-file text
 * read, write and recursive delete. The methods share no state except AppDatabase.instance, which
 * getDatabase guards with a lock on the AppDatabase class.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.provider.AppDatabase;
import text.TextBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Formatter;
import java.util.Locale;

public class FileUtils {
	/**
	 * Returns index unchanged when 0 <= index < size; otherwise the message comes from the first
	 * failing rule, e.g. index 5 with size 3 gives "index (5) must be less than size (3)", and a
	 * negative size with a non-negative index throws IllegalArgumentException instead.
	 */
	public static int checkElementIndex(int index, int size) {
		if (index >= 0 && index < size) return index;
		String desc;
		if (index < 0) {
			desc = formatMessage("%s (%s) must not be negative", "index", index);
		} else if (size < 0) {
			throw new IllegalArgumentException(new StringBuilder(26).append("negative size: ").append(size).toString());
		} else {
			desc = formatMessage("%s (%s) must be less than size (%s)", "index", index, size);
		}
		throw new IndexOutOfBoundsException(desc);
	}

	/**
	 * Accepts a range only when 0 <= start <= end <= size; the message names the start index first
	 * if it lies outside [0, size], then the end index, and otherwise reports the reversed order,
	 * e.g. start 4, end 2, size 5 gives "end index (2) must not be less than start index (4)".
	 */
	public static void checkPositionIndexes(int start, int end, int size) {
		if (start < 0 || end < start || end > size) {
			String badIndex;
			if (start < 0 || start > size) {
				badIndex = badPositionMessage(start, size, "start index");
			} else if (end < 0 || end > size) {
				badIndex = badPositionMessage(end, size, "end index");
			} else {
				badIndex = formatMessage("end index (%s) must not be less than start index (%s)", end, start);
			}
			throw new IndexOutOfBoundsException(badIndex);
		}
	}

    /**
     * Creates the database on the first call and returns the same instance afterward; the lock
     * stops two threads from both seeing null and building two instances, and the application
     * context keeps the shared instance from holding the caller's own context.
     */
    public static AppDatabase getDatabase(Context context) {
        AppDatabase database;
        synchronized (AppDatabase.class) {
            if (AppDatabase.instance == null)
                AppDatabase.instance = new AppDatabase(context.getApplicationContext(), "dialer.db");
            database = AppDatabase.instance;
        }
        return database;
    }

	public static Intent newMapsIntent(String address) {
        // Uri.encode percent-escapes the address so spaces, ampersands and similar characters stay
        // inside the daddr query value.
        return new Intent("android.intent.action.VIEW", Uri.parse(TextBuilder.of("https://maps.google.com/maps?daddr=").append(Uri.encode(address)).toString()));
    }

    public static Intent newGeoIntent(String address) {
        return new Intent("android.intent.action.VIEW", Uri.parse(TextBuilder.of("geo:0,0?q=").append(Uri.encode(address)).toString()));
    }

	/**
	 * Picks one of four position-slot decoders from a match length: lengths 2, 3 and 4 give 0, 1
	 * and 2, and any length of 5 or more gives 3; callers pass lengths of at least 2.
	 */
	public static final int getLenToPosState(int len) {
		len -= 2;
		if (len < 4)
			return len;
		return 3;
	}

	/**
	 * States 0 to 6 mean the previous packet was a literal; states 7 to 11 mean it was a match or
	 * a repeat.
	 */
	public static final boolean isLiteralState(int state) {
		return state < 7;
	}
	/**
	 * After a literal, states 0–3 go to 0, 4–9 drop by 3 and 10–11 drop by 6, so 8 becomes 5 and
	 * 11 also becomes 5.
	 */
	public static final int updateStateLiteral(int state) {
		if (state < 4)
			return 0;
		if (state < 10)
			return state - 3;
		return state - 6;
	}
	/**
	 * The match, rep and short-rep transitions each land on one of two states, depending on
	 * whether the previous packet was a literal (state below 7).
	 */
	public static final int updateStateMatch(int state) {
		return state < 7 ? 7 : 10;
	}
	public static final int updateStateRep(int state) {
		return state < 7 ? 8 : 11;
	}
	public static final int updateStateShortRep(int state) {
		return state < 7 ? 9 : 11;
	}

	/**
	 * desc is the label placed first in the message, such as "start index" from
	 * checkPositionIndexes.
	 */
	public static String badPositionMessage(int index, int size, String desc) {
		if (index < 0)
			return formatMessage("%s (%s) must not be negative", desc, index);
		else if (size < 0)
			throw new IllegalArgumentException(new StringBuilder(26).append("negative size: ").append(size).toString());
		else
			return formatMessage("%s (%s) must not be greater than size (%s)", desc, index, size);
	}

	public static void checkArgument(boolean b) {
		if (!b) throw new IllegalArgumentException();
	}

	public static void checkState(boolean b) {
		if (!b) throw new IllegalStateException();
	}

	public static <T> T checkNotNull(T reference, Object errorMessage) {
		// The message is turned into text only when the check fails; String.valueOf makes a null
		// message read "null".
		if (reference == null) throw new NullPointerException(String.valueOf(errorMessage));
		return reference;
	}

	/**
	 * True for the same reference, including both null; false when only first is null; otherwise
	 * first.equals(second) decides, so a null second is left to first's equals.
	 */
	public static boolean equalsNullSafe(Object first, Object second) {
        if (first != second) {
            if (first == null) return false;
            if (!first.equals(second)) return false;
        }
        return true;
    }

    /**
     * Reads millis as a UTC wall-clock time, then relabels those same fields with the target zone
     * and normalizes; e.g. noon UTC with a zone at UTC+2 returns the instant of noon in that zone,
     * two hours earlier. normalize(true) ignores the daylight-saving flag.
     */
    public static long normalizeMillis(Time time, long millis, String timezone) {
        Time converted = new Time();
        converted.timezone = "UTC";
        converted.set(millis);
        converted.timezone = timezone;
        return converted.normalize(true);
    }

    /**
     * Children go first because File.delete fails on a non-empty directory; listFiles is null for
     * a plain file, which ends the recursion. Only the top file's result is returned, so a child
     * that could not be removed shows up as the parent's delete failing.
     */
    public static boolean deleteRecursively(File file) {
        File[] listFiles = file.listFiles();
        if (listFiles != null) {
            for (File child : listFiles) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

	/**
	 * Replaces each "%s" in order with the next argument's string form; extra arguments are
	 * appended in brackets, e.g. ("a %s", 1, 2, 3) gives "a 1 [2, 3]", and placeholders beyond the
	 * last argument stay as a literal "%s".
	 */
	public static String formatMessage(String template, Object ... args) {
		StringBuilder builder = new StringBuilder(template.length() + (args.length * 16));
		int templateStart = 0;
		int i = 0;
		while (i < args.length) {
			int placeholderStart = template.indexOf("%s", templateStart);
			if (placeholderStart == -1) break;
			builder.append(template.substring(templateStart, placeholderStart));
			builder.append(args[i++]);
			// Resumes the search after the two characters of "%s".
			templateStart = placeholderStart + 2;
		}
		builder.append(template.substring(templateStart));
		// Arguments without a placeholder are appended in brackets
		if (i < args.length) {
			builder.append(" [");
			builder.append(args[i++]);
			while (i < args.length) {
				builder.append(", ");
				builder.append(args[i++]);
			}
			builder.append(']');
		}
		return builder.toString();
	}

    public static String formatTimeRange(Context context, long startMillis, long endMillis, int flags) {
        // When bit 8192 is set in flags the range is rendered in UTC; otherwise the device's
        // current time zone is used.
        String currentTimezone = (flags & 8192) != 0 ? "UTC" : Time.getCurrentTimezone();
        StringBuilder stringBuilder = new StringBuilder(50);
        Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());
        stringBuilder.setLength(0);
        // formatDateRange writes into stringBuilder through formatter and returns that formatter,
        // whose toString gives the built text.
        return DateUtils.formatDateRange(context, formatter, startMillis, endMillis, flags, currentTimezone).toString();
    }

    /**
     * Scans only the toolbar's direct children in order and returns the first TextView whose text
     * matches by content, with TextUtils.equals treating two nulls as equal, or null when none
     * matches.
     */
    public static TextView findTextViewByText(Toolbar toolbar, CharSequence charSequence) {
        int i=0;
        while(true){
            if(i>=toolbar.getChildCount())
                return null;
            View childAt = toolbar.getChildAt(i);
            if((childAt instanceof TextView)) {
                TextView textView=(TextView)childAt;
                if(TextUtils.equals(textView.getText(), charSequence))
                    return textView;
            }
            i++;
        }

    }

    /**
     * Returns 2 when time falls on the day after otherTime, 1 on the same day, and 0 for any other
     * difference, including earlier days; both days use the same gmtOffset.
     */
    public static int compareJulianDays(long time, long otherTime, long gmtOffset) {
        int dayDifference = Time.getJulianDay(time, gmtOffset) - Time.getJulianDay(otherTime, gmtOffset);
        if (dayDifference == 1) return 2;
        return dayDifference == 0 ? 1 : 0;
    }

    /**
     * Joins lines with '\n', so any line terminator becomes '\n' and a trailing newline is
     * dropped; an empty file gives "". Returns null when the file is missing or any exception
     * occurs while reading. Bytes are decoded with the platform default charset.
     */
    public static String readText(File file) {
        if (file.exists()) {
            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
                StringBuilder stringBuilder = new StringBuilder();
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) break;
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append('\n');
                    }
                    stringBuilder.append(readLine);
                }
                return stringBuilder.toString();
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static boolean isPreviousDay(long start, long end, long gmtOffset) {
        // Checks whether start lies on the same Julian day as the millisecond just before end, so
        // an end exactly at midnight counts as the preceding day; equal start and end are true
        // without any day lookup.
        return start == end ? true : Time.getJulianDay(start, gmtOffset) == Time.getJulianDay(end + -1, gmtOffset);
    }

    /**
     * Creates missing parent directories and removes an existing file before writing with the
     * platform default charset; exceptions are caught and discarded, so the caller gets no signal
     * that the write failed.
     */
    public static void writeText(File file, String text) {
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (file.exists()) {
            file.delete();
        }
        try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file))) {
            outputStreamWriter.write(text);
            outputStreamWriter.flush();
            outputStreamWriter.close();
        } catch (Exception e) {
        }
    }
}
