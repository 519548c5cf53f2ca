/*
 * Holds a theme URI and flag and, when run, reposts them as a ContactUriUiRunnable on the main
 * activity's UI thread.
 */
package ru.lanlaren.acontactnext;

import android.net.Uri;

public class ContactUriRunnable implements Runnable {
    final MainActivity mainActivity;
    final Uri uri;
    final boolean flag;

    public ContactUriRunnable(MainActivity mainActivity, Uri uri, boolean flag) {
        this.mainActivity=mainActivity;
        this.uri=uri;
        this.flag=flag;
    }

    @Override
    public void run() {
        mainActivity.runOnUiThread(new ContactUriUiRunnable(this));
    }
}
