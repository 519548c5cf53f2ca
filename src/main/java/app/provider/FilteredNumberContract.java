/*
 * Builds the content URIs for a filtered-number provider: a base URI for its authority, with one
 * path for the numbers table and one for raising a filtered count.
 */
package app.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class FilteredNumberContract {
	public static final Uri CONTENT_URI = Uri.parse("content://" + ("ru.lanlaren.acontactnext.dialer.database" + ".filterednumberprovider"));

	public static class FilteredNumberColumns implements BaseColumns {

		public static final Uri FILTERED_NUMBERS_URI =
			Uri.withAppendedPath(CONTENT_URI, "filtered_numbers_table");

		public static final Uri INCREMENT_COUNT_URI =
			Uri.withAppendedPath(CONTENT_URI, "filtered_numbers_increment_filtered_count");
	}
}
