/*
 * Handles a click by running a database sync inside DialogUtils.ProgressTask, which shows a sync
 * title and a please-wait line. The condition refreshes the contacts database held by the bound
 * service and starts the account sync when it is ready. The result listener reloads the contacts
 * when the condition returned false.
 */
package app.settings;

import android.view.View;

import app.dialog.DialogUtils;
import app.files.Condition;
import app.files.OnResultListener;
import model.AccountIconLoader;
import ru.lanlaren.acontactnext.ContactsDatabase;
import ru.lanlaren.acontactnext.SelectContactActivity;
import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

public class SyncClickListener implements View.OnClickListener {

	public final SelectContactActivity activity;

	public SyncClickListener(SelectContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		new DialogUtils.ProgressTask(activity, myApplication.defaultTheme,
				activity.getString(R.string.database_synchronization_title) + "\n" + activity.getString(R.string.please_wait), false, null,
				new Condition() {
			@Override
			public boolean call() {
				SelectContactActivity activity = SyncClickListener.this.activity;
				// The database is touched only when the service is bound and dbService is set.
				// Every other path returns true.
				if (activity.serviceBound && activity.dbService != null) {
					ContactsDatabase callDatabase = activity.dbService.callDatabase;
					if (callDatabase != null) {
						callDatabase.refresh();
						// false means the refresh ran and the account sync was started. true
						// covers a missing service, a missing database and a database that is not
						// ready.
						if (activity.dbService.callDatabase.isSyncReady()) {
							AccountIconLoader.getInstance(SyncClickListener.this.activity).startSync();
							return false;
						}
					}
				}
				return true;
			}
		}, new OnResultListener() {
					@Override
					public void onResult(boolean result) {
						// Only false triggers the reload. scrollResetPending is set first, so it
						// is already in place when reloadContacts runs.
						if (!result) {
							SelectContactActivity.scrollResetPending = true;
							activity.reloadContacts();
						}
					}
				}).execute();
	}

}
