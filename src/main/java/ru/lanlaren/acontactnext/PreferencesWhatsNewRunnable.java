/*
 * Builds and shows one page of the change log read from the raw resource "whatsnew_text" for a
 * Preferences.ChangeLogTask. A flag of "1" shows the lines above the first version header under
 * the installed version name. Any other flag shows the section under the header equal to it. The
 * scan records the headers before and after that section, and Back and Next start a fresh
 * ChangeLogTask with them, so paging is a chain of new tasks and dialogs. The text is styled with
 * spans, and the dialog is themed after showing.
 */
package ru.lanlaren.acontactnext;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import app.settings.ContactUtils;
import text.TextBuilder;
import util.TextJoiner;

import ru.lanlaren.acontactnextdonateedition.R;

public class PreferencesWhatsNewRunnable implements Runnable {
    /**
     * "1" for the opening page; otherwise a version header line exactly as it appears in the file.
     */
    public final String flag;
    public final Preferences.ChangeLogTask task;

    @Override
    public void run() {
        String version = "";

        try {
            // If the lookup fails, the error is logged and version stays empty.
            version = task.activity.getPackageManager().getPackageInfo(task.activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ContactUtils.logMessage('e', false, "Preferences", TextBuilder.of("Preferences ").append(e.toString()).toString());
        }

        final AlertDialog.Builder b = new AlertDialog.Builder(task.activity);
        final String[] whatsnewLines = task.activity.readLinesFromRaw(task.activity, "whatsnew_text");
        String changes = flag.equals("1") ? TextJoiner.join("v", version, "\n\n") : "";
        boolean accepting = flag.equals("1");
        // version2 first holds the header to find and ends up as the Next target. On page one its
        // start value is never compared, because accepting starts true and the loop breaks when it
        // would turn false.
        String version2 = accepting ? "!!!" : flag;
        // prevVer is the Back target. It is empty on page one, so no Back button appears there.
        // Elsewhere it starts as "1", so the first section pages back to page one, and each header
        // passed before the match overwrites it.
        String prevVer = accepting ? "" : "1";
        String currVer = "";
        // Example with headers A, B, C and flag B: A sets prevVer, B matches and is appended, its
        // lines follow, and C ends the scan as version2. Back then opens A and Next opens C.
        for (final String whatsnewLine : whatsnewLines) {
            final boolean isVersionHeader = Preferences.isVersionName(task.activity, whatsnewLine);
            if (accepting) {
                // Reaching the next header ends the section. Trailing newlines are trimmed and
                // that header is kept as the Next target.
                if (isVersionHeader) {
                    while (changes.endsWith("\n")) changes = com.ibm.icu.impl.number.EndTrimmer.cut(changes, 1, 0);
                    accepting = false;
                    version2 = whatsnewLine;
                    break;
                }
                // Blank lines are dropped; the others are joined with "\n \n", whose middle line
                // is shrunk further down.
                if (whatsnewLine.length() > 0) {
                    changes = TextJoiner.join(changes, whatsnewLine, "\n \n");
                }
            } else {
                if (isVersionHeader) {
                    if (whatsnewLine.equals(version2)) {
                        changes = TextJoiner.join(changes, version2, "\n\n");
                        accepting = true;
                        currVer = version2;
                    } else prevVer = whatsnewLine;
                }
            }
        }
        // A section that runs to the end of the file leaves accepting true, so Next is cleared and
        // no Next button is added.
        if (accepting) {
            version2 = "";
        }
        // If flag matches no header, changes stays empty and no dialog is shown.
        if (changes.length() > 0) {
            final SpannableString spannable = new SpannableString(changes);

            UnderlineSpan underlinedSpan = new UnderlineSpan();
            // The heading, meaning everything before the first newline, is underlined and bold.
            spannable.setSpan(underlinedSpan, 0, changes.indexOf('\n'), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, changes.indexOf('\n'), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            int start = 0;
            int length = changes.length();
            do {
                // Quotes are paired left to right and the text between them is set bold-italic
                // without the marks. In 'tap "Save" now' only Save is styled. An unpaired last
                // quote ends the scan.
                int idx1 = changes.indexOf('\"', start);
                if (idx1 > 0) {
                    int idx2 = changes.indexOf('\"', idx1 + 1);
                    if (idx2 > 0) {
                        spannable.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), idx1 + 1, idx2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        start = idx2 + 1;
                    } else break;
                } else break;
            } while (start < length);

            start = 0;
            do {
                int idx1 = changes.indexOf("...", start);
                if (idx1 > 0) {
                    int idx2 = changes.indexOf("...", idx1 + 3);
                    if (idx2 > 0) {
                        spannable.setSpan(new StyleSpan(Typeface.ITALIC), idx1 + 3, idx2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        start = idx2 + 1;
                    } else break;
                } else break;
            } while (start < length);

            start = 0;
            do {
                // Each "->" is styled on its own two characters.
                int idx1 = changes.indexOf("->", start);
                if (idx1 > 0) {
                    spannable.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), idx1, idx1 + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    start = idx1 + 1;
                } else break;
            } while (start < length);

            start = 0;
            do {
                // Each "\n \n" separator is drawn at 0.3 size, giving a small gap between entries
                // instead of a full blank line.
                int idx1 = changes.indexOf("\n \n", start);
                if (idx1 > 0) {
                    spannable.setSpan(new RelativeSizeSpan(0.3f), idx1, idx1 + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    start = idx1 + 1;
                } else break;
            } while (start < length);

            // Page one is titled with the app name and the date for the installed version. Other
            // pages use the change-log title and the date for the shown header. Because the dialog
            // is not cancelable, only its buttons close it.
            b.setTitle((flag.equals("1") ? task.activity.getResources().getString(R.string.app_name) + "\n" + Preferences.getVersionDate(task.activity, version) : task.activity.getResources().getString(R.string.about_program_change_log_title) + "\n" + Preferences.getVersionDate(task.activity, currVer))).setMessage(spannable).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.cancel();
                }
            });
            final String backVer = prevVer;
            final String nextVer = version2;
            // With a Back target, Back takes the negative slot and Next the neutral one. Without
            // it, Next moves into the negative slot.
            if (backVer.length() > 0) {
                b.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        task.activity.new ChangeLogTask().execute(backVer);
                    }
                });
                if (nextVer.length() > 0)
                    b.setNeutralButton(R.string.next, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                            task.activity.new ChangeLogTask().execute(nextVer);
                        }
                    });
            } else {
                if (nextVer.length() > 0) {
                    b.setNegativeButton(R.string.next, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                            task.activity.new ChangeLogTask().execute(nextVer);
                        }
                    });
                }
            }
            final AlertDialog d = b.create();
            d.show();

            // Theming runs after show(), once the dialog's views exist.
            myApplication.currentTheme.styleDialog(d, true);
            myApplication.currentTheme.applyDialogTheme(task.activity, d);
            myApplication.currentTheme.updateDialogViews(d);
        }
    }

    public PreferencesWhatsNewRunnable(final Preferences.ChangeLogTask changeLogTask, final String flag) {
        task = changeLogTask;
        this.flag = flag;
    }
}
