/*
 * Switches the contacts task's progress dialog from indeterminate to a determinate bar whose
 * maximum is the number of contacts.
 */
package ru.lanlaren.acontactnext;

public class ListProgressRunnable implements Runnable {
	public final MainActivity.ContactsRingtoneTask holder;
	public ListProgressRunnable(MainActivity.ContactsRingtoneTask holder) {
	    this.holder = holder;
	}

	@Override
	public void run() {
        holder.progressDialog.setMax(holder.contacts.size());
        holder.progressDialog.setIndeterminate(false);
	}
}
