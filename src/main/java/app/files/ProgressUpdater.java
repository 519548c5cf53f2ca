/*
 * Posted to the UI thread once the download's content length is known; sets the task's dialog
 * maximum in kilobytes and makes it determinate.
 */
package app.files;

public class ProgressUpdater implements Runnable
{
    public final AppUpdater.ApkDownloadTask task;
    public final int maxValue;

    @Override
    public void run()
    {
        task.progressDialog.setMax(maxValue / 1024);
        task.progressDialog.setIndeterminate(false);
    }

    public ProgressUpdater(AppUpdater.ApkDownloadTask task, int mMaxValue)
    {
        this.task = task;
        this.maxValue = mMaxValue;
    }

} // end ProgressUpdater
