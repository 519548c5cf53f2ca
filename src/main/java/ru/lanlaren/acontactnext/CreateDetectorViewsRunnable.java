/*
 * Keeps the main activity and a target FrameLayout and, when run, posts
 * CreateDetectorViewsUiRunnable so the views are built on the UI thread.
 */
package ru.lanlaren.acontactnext;

import android.widget.FrameLayout;

public class CreateDetectorViewsRunnable implements Runnable {
    final MainActivity mainActivity;
    final FrameLayout layout;

    public CreateDetectorViewsRunnable(MainActivity mainActivity, boolean allSims, FrameLayout layout) {
        this.mainActivity=mainActivity;
        this.layout=layout;
    }

    @Override
    public void run() {
        mainActivity.runOnUiThread(new CreateDetectorViewsUiRunnable(this));
    }
}
