/*
 * Holds call statistics for one number, serialized with Simple XML, and formats them for display.
 * dateText, durationText and displayNumber are lazy caches: the getters fill them on first use and
 * return the cached string afterwards. They must be set back to null whenever the underlying
 * values change. describe builds a one-line summary on each call without caching.
 */
package app.model;

import android.content.Context;
import android.text.format.DateFormat;

import app.settings.CallNotificationReceiver;
import ru.lanlaren.acontactnext.ContactsDatabase;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class ContactStat {

	public ContactStat() {
		times_contacted = 0;
		last_time_contacted = 0;
		last_time_duration = 0;
		phone_number = null;
		type = 0;
		trusted = 0;
		source = 0;
		simid_value = null;
		dateText = null;
		durationText = null;
		displayNumber = null;
	}
	/**
	 * simid_value and the three cached texts keep their null field initializers.
	 */
	public ContactStat(long cnt, long date, long duration, String number, int ttype, int trust, int source) {
		times_contacted = cnt;
		last_time_contacted = date;
		this.last_time_duration = duration;
		phone_number = number;
		type = ttype;
		trusted = trust;
		this.source = source;
	}
	@Element
	public long times_contacted;
	@Element
	public long last_time_contacted;
	@Element
	public long last_time_duration;
	@Element(required = false)
	public String phone_number;
	@Element
	public int type;
	@Element
	public int trusted;
	/**
	 * Not annotated, so it is neither written to nor read from XML.
	 */
	public 	int source;
	@Element(required = false)
	public String simid_value = null;
	public String dateText = null;
	public String durationText = null;
	public String displayNumber = null;

	/**
	 * Date and time follow the locale formats from ctx. Once cached, later changes to
	 * last_time_contacted are not reflected.
	 */
	public String getDateText(Context ctx) {
		if (dateText == null) {
			dateText = DateFormat.getDateFormat(ctx).format(last_time_contacted)
					+ " " + DateFormat.getTimeFormat(ctx).format(last_time_contacted);
		}
		return dateText;
	}

	/**
	 * Treats last_time_duration as seconds. For example, 125 gives 2 minutes and 5 seconds, shown
	 * as "2:05".
	 */
	public String getDurationText() {
		if (durationText == null) {
			long minutes = 0;
			long seconds = last_time_duration;
			if (seconds >= 60) {
				minutes = seconds / 60;
				seconds = seconds - minutes * 60;
			}
			durationText = String.format("%d:%02d", minutes, seconds);
		}
		return durationText;
	}

	/**
	 * Without a database, the raw number is returned and nothing is cached.
	 */
	public String getPhoneText(ContactsDatabase contactDB) {
		if (contactDB == null) {
			return phone_number;
		}
		if (displayNumber == null) {
			displayNumber = contactDB.formatNumber(phone_number);
		}
		return displayNumber;
	}

	/**
	 * Joins the status text, number, date, duration and repeat count, separated by spaces. A zero
	 * duration and a count of 1 or less are left out. For example, a 75-second call contacted 3
	 * times ends "1:15 [3]".
	 */
	public String describe(Context context) {
		long minutes = 0;
		long seconds = last_time_duration;
		if (seconds >= 60) {
			minutes = seconds / 60;
			seconds = seconds - minutes * 60;
		}
		StringBuilder builder = new StringBuilder(CallNotificationReceiver.getStatusText(context, type));
		// Adds a space only when getStatusText returned some text.
		if (builder.length() > 0) {
			builder.append(' ');
		}
		if (phone_number != null && phone_number.length() > 0) {
			builder.append(phone_number);
			builder.append(' ');
		}
		builder.append(DateFormat.getDateFormat(context).format(last_time_contacted));
		builder.append(' ');
		if (last_time_duration > 0) {
			builder.append(String.format("%d:%02d", minutes, seconds));
			builder.append(' ');
		}
		if (times_contacted > 1) {
			builder.append('[');
			builder.append(times_contacted);
			builder.append(']');
		}
		return builder.toString();
	}
}
