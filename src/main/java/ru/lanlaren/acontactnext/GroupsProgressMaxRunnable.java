/*
 * Switches the SetRingtoneTask progress dialog to a determinate bar whose maximum is the number of
 * contact ids the task holds; with no ids the maximum is 0.
 */
package ru.lanlaren.acontactnext;

public class GroupsProgressMaxRunnable implements Runnable {
    public final ContactGroupsActivity.SetRingtoneTask task;

    @Override
    public void run() {
        task.progressDialog.setMax(task.contactIds.size());
        task.progressDialog.setIndeterminate(false);
    }

    public GroupsProgressMaxRunnable(final ContactGroupsActivity.SetRingtoneTask setRingtoneTask) {
        task = setRingtoneTask;
    }
}
