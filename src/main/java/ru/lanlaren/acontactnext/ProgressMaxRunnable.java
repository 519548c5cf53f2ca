/*
 * Makes the download progress dialog determinate, with its maximum in kilobytes. For example,
 * 2,560,000 bytes gives 2500; integer division drops any remainder, so sizes under 1024 give 0.
 */
package ru.lanlaren.acontactnext;

public class ProgressMaxRunnable implements Runnable {
	public final int size;
	public final ActivityCatalogCustomConfigurations.ThemeDownloadTask holder;
	
	public ProgressMaxRunnable(ActivityCatalogCustomConfigurations.ThemeDownloadTask holder, int size) {
	    this.holder = holder;
	    this.size = size;
	}
	
    @Override
    public void run() {
        holder.progressDialog.setMax(size / 1024);
        holder.progressDialog.setIndeterminate(false);
    }
}
