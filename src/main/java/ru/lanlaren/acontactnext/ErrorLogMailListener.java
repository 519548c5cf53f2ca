/*
 * Handles the two choices of an error-log dialog, working on the LogCollector held by the main
 * activity. Choice 0 builds a report from the collected logs and offers it as message text to a
 * mail app. If no mail app resolves, or starting one throws, it saves the log and mails it as an
 * attachment instead. Choice 1 only saves the log and shows a toast whose text has
 * ${applicationId} replaced by the package name.
 */
package ru.lanlaren.acontactnext;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import app.settings.ContactUtils;
import app.settings.LogCollector;
import app.callfilter.web.StringAppender4;

import java.io.File;

import ru.lanlaren.acontactnextdonateedition.R;

import toast.ToastMaker;
import app.settings.LogCollector;

public class ErrorLogMailListener implements DialogInterface.OnClickListener {

    public final ErrorLogOwner host;

    public ErrorLogMailListener(ErrorLogOwner host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // item 0: send the log by e-mail, item 1: only store the log file
        if (which == 0) {
            // Stays false unless a mail app was resolved and startActivity returned without
            // throwing; the attachment fallback below depends on it.
            boolean sent = false;
            MainActivity activity = host.outer.activity;
            LogCollector logCollector = activity.contactOptions;
            String[] sendLogs = {"help@mail.example"};
            StringBuilder messageBuilder = new StringBuilder(logCollector.buildReport(logCollector.logs, true, "ru.lanlaren.acontactnextdonateedition\nLog"));
            String lineSeparator = LogCollector.lineSeparator;
            // These separators and the --- rule divide the log report from the question text
            // appended on the next line.
            StringAppender4.appendFour(messageBuilder, lineSeparator, lineSeparator, "---", lineSeparator);
            String messageText = messageBuilder.append(logCollector.context.getResources().getString(R.string.errorlog_what_problem)).append(lineSeparator).toString();
            String subjectLog = "aContact Next Error Log";
            final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            // ACTION_SENDTO with a bare mailto: URI only resolves to mail apps, so a null from
            // resolveActivity means none is installed.
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, sendLogs);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subjectLog);
            emailIntent.putExtra(Intent.EXTRA_TEXT, messageText);
            // Any exception while resolving or starting is swallowed, which leaves sent false so
            // the fallback still runs.
            try {
                if (emailIntent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(emailIntent);
                    sent = true;
                }
            } catch (Exception ignored) {
            }
            if (!sent) {
                // no mail app handles the intent: save the log and send it as an attachment
                logCollector.saveLog("ru.lanlaren.acontactnextdonateedition\nLog");
                // This fallback body holds only the question text and two newlines; the report
                // travels as the file at the storage root named after the package with a _log.txt
                // suffix.
                ContactUtils.sendEmail(activity, new String[]{"help@mail.example"}, "aContact Next Error Log", logCollector.context.getResources().getString(R.string.errorlog_what_problem) + "\n\n", Uri.fromFile(new File(ContactUtils.getStorageRoot(myApplication.appContext) + "/ru.lanlaren.acontactnextdonateedition_log.txt")));
            }
        } else if (which == 1) {
            // Saves with the same header tag as the mail paths, but sends nothing.
            host.outer.activity.contactOptions.saveLog("ru.lanlaren.acontactnextdonateedition\nLog");
            ToastMaker.makeText(myApplication.appContext, host.outer.activity.getString(R.string.logcollector_file_stored).replace("${applicationId}", host.outer.activity.getPackageName()), Toast.LENGTH_LONG).toast.show();
        }
    }
}
