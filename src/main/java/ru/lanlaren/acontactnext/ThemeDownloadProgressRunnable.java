/*
 * Sets the downloader's progress dialog maximum to the given size divided by 1024 and makes the
 * bar determinate; the division is integer, so a size of 5000 gives a maximum of 4.
 */
package ru.lanlaren.acontactnext;

public class ThemeDownloadProgressRunnable implements Runnable {
    public final ActivityCatalogCustomThemes.ThemeDownloader downloader;
    public final int size;

    @Override
    public void run() {
        downloader.progressDialog.setMax(size / 1024);
        downloader.progressDialog.setIndeterminate(false);
    }

    public ThemeDownloadProgressRunnable(final ActivityCatalogCustomThemes.ThemeDownloader themeDownloader, final int v) {
        downloader = themeDownloader;
        size = v;
    }
}
