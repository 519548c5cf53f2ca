/*
 * Builds three ContactListFragment views with their detector disabled, stacks them invisibly in
 * the stored FrameLayout and stores them in simSlots 0 to 2. When the database service is ready,
 * each view is then linked to the activity and the database and switched to the tab matching its
 * index.
 */
package ru.lanlaren.acontactnext;

import android.view.View;

import app.ui.ContactListFragment;

import ru.lanlaren.acontactnextdonateedition.R;

public class CreateDetectorViewsUiRunnable implements Runnable {
    final CreateDetectorViewsRunnable runnable;

    public CreateDetectorViewsUiRunnable(CreateDetectorViewsRunnable runnable) {
        this.runnable=runnable;
    }

    @Override
    public void run() {
        // simSlots needs at least three elements; the last constructor argument differs per slot
        // (1, 4, 5) and is passed as given.
        runnable.mainActivity.simSlots[0]=new ContactListFragment(runnable.mainActivity, R.layout.main, true, 1);
        runnable.mainActivity.simSlots[0].setDetectorDisabled(true);
        runnable.layout.addView(runnable.mainActivity.simSlots[0]);
        // Each view is added before it is hidden, so it stays in the layout but is not drawn.
        runnable.mainActivity.simSlots[0].setVisibility(View.INVISIBLE);
        runnable.mainActivity.simSlots[1]=new ContactListFragment(runnable.mainActivity, R.layout.main, true, 4);
        runnable.mainActivity.simSlots[1].setDetectorDisabled(true);
        runnable.layout.addView(runnable.mainActivity.simSlots[1]);
        runnable.mainActivity.simSlots[1].setVisibility(View.INVISIBLE);
        runnable.mainActivity.simSlots[2]=new ContactListFragment(runnable.mainActivity, R.layout.main, true, 5);
        runnable.mainActivity.simSlots[2].setDetectorDisabled(true);
        runnable.layout.addView(runnable.mainActivity.simSlots[2]);
        runnable.mainActivity.simSlots[2].setVisibility(View.INVISIBLE);
        // If the database is not ready yet, the views stay added but unlinked, and this method
        // does not link them later.
        if (runnable.mainActivity.dbReady && runnable.mainActivity.dbService != null && runnable.mainActivity.dbService.callDatabase != null) {
            for (int i=0; i < 3; i++) {
                if (runnable.mainActivity.simSlots[i] != null) {
                    runnable.mainActivity.simSlots[i].setMainActivity(runnable.mainActivity);
                    runnable.mainActivity.simSlots[i].setDBService(runnable.mainActivity.dbService);
                    runnable.mainActivity.simSlots[i].updateFromActivity();
                    runnable.mainActivity.simSlots[i].selectTab(i);
                }
            }
        }
    }
}
