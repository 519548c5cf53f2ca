/*
 * Runs a chain of prompts about CIS and MNP service files that ends in a shared pending callback.
 * showCisDialog may reopen itself once in a follow-up mode, and when it has no listener it hands
 * over to showMnpDialog on cancel. showMnpDialog either runs the callback at once or leaves it to
 * its dialog's button and cancel handlers. Answers are stored as boolean flags in default
 * preferences so that answered prompts are not repeated. Accepted choices copy a service file,
 * signal a reload through a second preferences file and delete matching CIS database rows.
 */
package app.files;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

import java.io.File;

import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

import app.model.NullSafePreferences;
import app.model.NullSafeEditor;
import app.callerid.db.CisDbHelper;
import app.cis.CisDescription;
import text.TextBuilder;

public class ServicesDialogs {

    /**
     * Shared by every dialog here and by DialogCancelListener; it is called with a null dialog and
     * which 0, so it must not rely on the dialog argument.
     */
    public static DialogInterface.OnClickListener pendingListener;

    public static void runPendingCallback() {
        // The field is read once into a local, so the null check and the call see the same
        // listener.
        DialogInterface.OnClickListener listener = pendingListener;
        if (listener != null)
            listener.onClick(null, 0);
    }

    public static void showMnpDialog(final Context context) {
        boolean showCallback = true;
        // The flag defaults to true, so the check runs until some path stores false; after that
        // the method only runs the callback.
        if (PreferenceHelper.getBoolean(context, "mnp_settings_check_correction19", true)) {
            if (PhoneNumbers.isServicesSupported(context)) {
                final File file = new File(PreferenceHelper.getPrefsFilePath(context, "mnp.xml"));
                // Fixed reference checksum that the current mnp.xml is compared against below.
                final long defaultPrefsChecksum = 1846509001;
                final long checksum = FileUtils.checksumCrc32(file);
                // On a supported device a dialog appears only when mnp.xml exists and its checksum
                // differs from the reference; in every other case the flag is cleared and the
                // callback runs at the end.
                if (file.exists() && checksum != defaultPrefsChecksum) {
                    final boolean validMnpServices = checksum == defaultPrefsChecksum;
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    final StringBuilder buff = new StringBuilder();
                    if (validMnpServices) {
                        buff.append(context.getString(R.string.mnp_summary));
                        buff.append(".<br><br>");
                        buff.append(context.getString(R.string.add_ext_mnp_services_query_intro));
                        buff.append("<br><br>");
                        buff.append(context.getString(R.string.add_ext_mnp_services_query));
                        buff.append("<br>");

                        buff.append("<small>");
                        buff.append(context.getString(R.string.add_ext_mnp_services));
                        buff.append("<br><br>");
                        buff.append(context.getString(R.string.enable_mnp_service_hint));
                        buff.append("</small>");
                    }
                    else {
                        buff.append(context.getString(R.string.mnp_default_services_set_correct_message));
                        buff.append("<br><br>");
                        buff.append(context.getString(R.string.mnp_default_services_set_correct_query));
                    }
                    // Because the dialog is not cancelable, only the buttons close it. Later and
                    // never both cancel it, which reaches the cancel listener and so the pending
                    // callback, while the positive handler runs the callback itself.
                    builder
                            .setTitle(R.string.mnp_title)
                            .setMessage(Html.fromHtml(buff.toString()))
                            .setCancelable(false)
                            .setPositiveButton(validMnpServices ? R.string.add : R.string.install, new MnpPositiveListener(context, validMnpServices))
                            .setNeutralButton(R.string.later, new CancelClickListener())
                            ;
                    builder.setNegativeButton(R.string.never, new MnpNegativeListener(context));
                    // A null listener makes the cancel handler fall through to runPendingCallback.
                    builder.setOnCancelListener(new DialogCancelListener(null, context));

                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // Styling and the message lookup happen after show, when the dialog's views
                    // exist.
                    myApplication.defaultTheme.styleDialog(dialog, true);
                    // активируем ссылки!
                    try {
                        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
                        // Makes the anchors in the HTML message clickable; a failure here is only
                        // logged.
                        if (messageText != null)
                            messageText.setMovementMethod(LinkMovementMethod.getInstance());
                    } catch (Exception e) {
                        Log.e("ServicesUtils", e.toString());
                    }
                    // The dialog's handlers now own the callback, so it is not run a second time
                    // here.
                    showCallback = false;
                } else {
                    PreferenceHelper.putBoolean(context, "mnp_settings_check_correction19", false);
                }
            } else {
                PreferenceHelper.putBoolean(context, "mnp_settings_check_correction19", false);
            }
        }
        if (showCallback) runPendingCallback();
    }

    public static void setReloadFlag(Context context, boolean reload) {
        // RELOAD is written into the "cis" file and then removed in two separate commits, so the
        // stored file ends without the key and only the first commit carries the value.
        final NullSafeEditor editor = NullSafePreferences.open(context, "cis", Context.MODE_MULTI_PROCESS).edit();
        if (editor.editor != null) editor.editor.putBoolean("RELOAD", reload);
        editor.commit();
        if (editor.editor != null) editor.editor.remove("RELOAD");
        editor.commit();
    }

    public static void cleanCisRecords(Context context) {
        final CisDbHelper db = CisDbHelper.getInstance(context);
        // A closed or missing connection is reopened once; if it is still not open the delete is
        // skipped, but the description cache is cleared either way.
        if (db.database == null || !db.database.isOpen()) db.reopenDatabase();
        if (db.database != null && db.database.isOpen()) {
            // Deletes only the rows whose three counts all equal '0' and whose notes begin with
            // the fixed text in the pattern.
            db.executeSql(db.database, "delete from cis_records"
                    + " where di_positive_count = '0' and di_negative_count = '0' and di_neutral_count = '0' and di_notes"
                    + " like 'Необходимо обновление программы%'");
        }
        CisDescription.clearCache(context);
    }

    /**
     * A null listener means the first prompt: it adds the summary and a never button, and a cancel
     * leads on to showMnpDialog. A non-null listener means a follow-up, which receives
     * onClick(null, 1) after a successful add and onClick(null, 0) on cancel. validServices picks
     * the message, the add or install label and the values passed to copyCisFile and
     * setReloadFlag.
     */
    public static void showCisDialog(final Context context, final boolean validServices, final DialogInterface.OnClickListener listener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final StringBuilder buff = new StringBuilder();
        if (validServices) {
            if (listener == null) {
                buff.append(context.getString(R.string.cis_summary));
                buff.append(".<br><br>");
            }
            // The %s in the intro resource is replaced by an anchor built from the URL, name and
            // description resources.
            buff.append(context.getString(R.string.add_ext_cis_services_query_intro).replace("%s", TextBuilder.newBuilder("<a href='").append(context.getString(R.string.enable_cis_service_callerid_mbagc_ru_url)).append("'>").append(context.getString(R.string.enable_cis_service_callerid_mbagc_ru_name)).append("</a> (").append(context.getString(R.string.enable_cis_service_callerid_mbagc_ru_desc)).append(")").toString()));
            buff.append("<br><br>");
            buff.append(context.getString(R.string.add_ext_cis_services_query));
            buff.append("<br>");
            buff.append("&#8226; <a href='");
            buff.append(context.getString(R.string.enable_cis_service_callfilter_app_url));
            buff.append("'>");
            buff.append(context.getString(R.string.enable_cis_service_callfilter_app_name));
            buff.append("</a>");
            buff.append("<br>(");
            buff.append(context.getString(R.string.enable_cis_service_callfilter_app_desc));
            buff.append(")<br>");
            buff.append("?<br><br>");

            buff.append("<small>");
            buff.append(context.getString(R.string.add_ext_cis_services));
            buff.append("<br><br>");
            buff.append(context.getString(R.string.enable_cis_service_hint));
            buff.append("</small>");
        }
        else {
            buff.append(context.getString(R.string.cis_default_services_set_correct_message));
            buff.append("<br><br>");
            buff.append(context.getString(R.string.cis_default_services_set_correct_query));
        }
        builder
                .setTitle(R.string.cis_title)
                .setMessage(Html.fromHtml(buff.toString()))
                .setCancelable(false)
                .setPositiveButton(validServices ? R.string.add : R.string.install, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unsupported devices skip the add path: the flag is cleared, copyCisFile
                        // gets true and RELOAD is stored as false.
                        if (PhoneNumbers.isServicesSupported(context)) {
                            // Only an accepted first prompt with valid services clears the flag
                            // here; a follow-up leaves that to its listener.
                            if (validServices && listener == null)
                                PreferenceHelper.putBoolean(context, "cis_settings_check_correction38", false);
                            // copyCisFile gets the inverse of validServices and setReloadFlag the
                            // value itself, so install (false) copies with true and stores RELOAD
                            // as false.
                            myApplication.copyCisFile(context, !validServices);
                            setReloadFlag(context, validServices);
                            cleanCisRecords(context);
                            // Returning skips cancel(), so the listener is not also called with 0
                            // from the cancel handler; the button click still dismisses the
                            // dialog.
                            if (listener != null) {
                                listener.onClick(null, 1);
                                return;
                            }
                            else {
                                if (!validServices) {
                                    // Trace: install on the first prompt opens this follow-up with
                                    // validServices true. Tapping add there copies with false,
                                    // sets RELOAD true and calls this listener with 1, while
                                    // cancelling calls it with 0; either way the flag is cleared
                                    // and the MNP dialog follows.
                                    showCisDialog(context, true, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            PreferenceHelper.putBoolean(context, "cis_settings_check_correction38", false);
                                            showMnpDialog(context);
                                        }
                                    });
                                    return;
                                }
                            }
                        }
                        else {
                            PreferenceHelper.putBoolean(context, "cis_settings_check_correction38", false);
                            myApplication.copyCisFile(context, true);
                            setReloadFlag(context, false);
                            cleanCisRecords(context);
                        }
                        // Cancelling rather than only dismissing sends the remaining cases through
                        // the cancel handler, on to showMnpDialog or to listener(0).
                        dialog.cancel();
                    }
                })
                .setNeutralButton(listener == null ? R.string.later : R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
        ;
        // Never is offered only on the first prompt; it clears the flag so the prompt is not shown
        // again.
        if (listener == null) {
            builder.setNegativeButton(R.string.never, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PreferenceHelper.putBoolean(context, "cis_settings_check_correction38", false);
                    dialog.cancel();
                }
            });
        }
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancel is the single hand-off point: the first prompt moves on to the MNP
                // dialog, and a follow-up reports 0 to its listener.
                if (listener == null)
                    showMnpDialog(context);
                else
                    listener.onClick(null, 0);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        myApplication.defaultTheme.styleDialog(dialog, true);
        // активируем ссылки!
        try {
            TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
            if (messageText != null)
                messageText.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            Log.e("ServicesUtils", e.toString());
        }
    }

}
