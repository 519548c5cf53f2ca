/*
 * On the UI thread, first resets to the default theme, then applies the theme from the stored URI,
 * passing the stored flag through.
 */
package ru.lanlaren.acontactnext;

public class ContactUriUiRunnable implements Runnable {
    final ContactUriRunnable runnable;

    public ContactUriUiRunnable(ContactUriRunnable runnable) {
        this.runnable=runnable;
    }

    @Override
    public void run() {
        runnable.mainActivity.applyDefaultTheme(-1, false);
        runnable.mainActivity.applyThemeFromUri(runnable.uri, runnable.flag, true, -1, true);
    }
}
