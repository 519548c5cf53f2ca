/*
 * Builds the content URI for a voicemail archive provider and the path to its archive table, whose
 * column constants come from BaseColumns and OpenableColumns.
 */
package app.provider;

import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.OpenableColumns;

public final class VoicemailArchiveContract {
	public static final Uri CONTENT_URI = Uri.parse("content://" + ("ru.lanlaren.acontactnext.dialer.database" + ".voicemailarchiveprovider"));

	public static final class VoicemailArchiveColumns implements BaseColumns, OpenableColumns {

		public static final Uri ARCHIVE_URI =
			Uri.withAppendedPath(CONTENT_URI, "voicemail_archive_table");

	}
}
