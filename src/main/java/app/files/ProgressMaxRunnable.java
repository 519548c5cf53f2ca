/*
 * Switches the export task's progress dialog from indeterminate to a determinate bar with the
 * given maximum.
 */
package app.files;

public class ProgressMaxRunnable implements Runnable {
    public final VcardShare.VcardExportTask progressHolder;

    public final int max;

    public ProgressMaxRunnable(VcardShare.VcardExportTask progressHolder, int max) {
        super();
        this.progressHolder = progressHolder;
        this.max = max;
    }

    @Override
    public void run() {
        progressHolder.progressDialog.setMax(max);
        progressHolder.progressDialog.setIndeterminate(false);
    }
}
