package ru.lanlaren.acontactnext;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import ru.lanlaren.acontactnextdonateedition.R;

/**
 * Collects the log after a recorded crash, then offers to send it by e-mail or store it
 * (ErrorLogMailListener); started by the crash warning's yes button (Prompt).
 */
public class ErrorLogOwner extends AsyncTask<Void, Void, Boolean> {

    /** The crash warning's yes button. */
    public static class Prompt implements DialogInterface.OnClickListener {
        public final MainActivity activity;

        public Prompt(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            new ErrorLogOwner(this).execute();
            dialog.dismiss();
        }
    }

    public final Prompt outer;

    public ErrorLogOwner(Prompt outer) {
        this.outer = outer;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        outer.activity.contactOptions.collectLogcat(outer.activity.contactOptions.logs, null, null, null);
        return !outer.activity.contactOptions.logs.isEmpty();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        MainActivity activity = outer.activity;
        if (activity.isFinishing()) return;
        if (result) {
            String[] items = {activity.getString(R.string.logcollector_sendlog), activity.getString(R.string.logcollector_save),
                    activity.getString(R.string.logcollector_cancel)};
            activity.activeDialog = new AlertDialog.Builder(activity).setItems(items, new ErrorLogMailListener(this)).create();
        } else {
            activity.activeDialog = new AlertDialog.Builder(activity).setMessage(R.string.logcollector_failed)
                    .setPositiveButton(android.R.string.ok, null).create();
        }
        activity.activeDialog.show();
    }
}
