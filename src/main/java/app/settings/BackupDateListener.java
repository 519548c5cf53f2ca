/*
 * Handles a dialog button that puts off a check by one calendar day. It writes tomorrow's date and
 * time at the current clock time into the file given by OciDbFiles.getLastCheckFile, then cancels
 * the dialog.
 */
package app.settings;

import android.content.DialogInterface;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.util.FileUtils;
import app.fenvivex.OciDbFiles;
import ru.lanlaren.acontactnext.MainActivity;

public class BackupDateListener implements DialogInterface.OnClickListener {

	public final MainActivity activity;

	public BackupDateListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Calendar cal = Calendar.getInstance();
		// getInstance already holds the current time, so this only sets it again to a fresh
		// reading of now.
		cal.setTime(Calendar.getInstance().getTime());
		cal.add(Calendar.DATE, 1);
		Date tomorrow = cal.getTime();
		// The pattern uses zero-padded fields and the US locale, so 9:05 in the morning ends the
		// text as -09-05.
		FileUtils.writeText(OciDbFiles.getLastCheckFile(activity), new SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.US).format(tomorrow));
		dialog.cancel();
	}

}
