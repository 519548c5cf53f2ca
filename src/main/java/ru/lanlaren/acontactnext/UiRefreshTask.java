/*
 * Refreshes the contact list after a delay or event. It unlocks refreshing on both list views,
 * stamps the adapter's refresh time and notifies it of changed data. With forceRefresh, it also
 * reopens the search keyboard when it was open and allowRecentRedial is set.
 */
package ru.lanlaren.acontactnext;

public class UiRefreshTask
    implements Runnable {

    public final MainActivity activity;
    public final boolean forceRefresh;

    public UiRefreshTask(MainActivity activity, boolean forceRefresh) {
        this.activity = activity;
        this.forceRefresh = forceRefresh;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run() {
        activity.contentLayout.listView.refreshLocked = false;
        activity.gridView.innerListView.refreshLocked = false;
        activity.contactAdapter.lastRefreshTime = System.currentTimeMillis();
        activity.contactAdapter.notifyDataSetChanged();
        if (MainActivity.allowRecentRedial && forceRefresh && activity.isKeyboardOpen) {
            activity.showSearchKeyboard();
        }

    }

}
