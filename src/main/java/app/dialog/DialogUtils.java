package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import app.files.Condition;
import app.files.OnResultListener;
import app.settings.ContactUtils;
import app.settings.ThemeManager;
import ru.lanlaren.acontactnext.DBService;
import ru.lanlaren.acontactnextdonateedition.R;

/** Dialogs shared by several screens: messages, file lists, account visibility, photo preview, progress. */
public final class DialogUtils {

	private DialogUtils() {
	}

	/** Shows a progress dialog while the condition runs in the background, then hands its result on. */
	public static class ProgressTask extends AsyncTask<Void, Void, Boolean> {
		public final Activity activity;
		public final ThemeManager theme;
		public final String message;
		public final boolean keepShowing;
		public final CharSequence title;
		public final Condition condition;
		public final OnResultListener listener;
		public ProgressDialog dialog;

		public ProgressTask(Activity activity, ThemeManager theme, String message, boolean keepShowing,
				CharSequence title, Condition condition, OnResultListener listener) {
			this.activity = activity;
			this.theme = theme;
			this.message = message;
			this.keepShowing = keepShowing;
			this.title = title;
			this.condition = condition;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(activity);
			if (title != null) dialog.setTitle(title);
			dialog.setMessage(message);
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return condition == null || condition.call();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!keepShowing && dialog != null && dialog.isShowing()) dialog.dismiss();
			if (listener != null) listener.onResult(result);
		}
	}

	public static AlertDialog showMessageDialog(Activity activity, ThemeManager theme, int titleId, int messageId,
			int positiveTextId, DialogInterface.OnClickListener positive, int negativeTextId,
			DialogInterface.OnClickListener negative) {
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(titleId).setMessage(messageId)
				.setPositiveButton(positiveTextId, positive).setNegativeButton(negativeTextId, negative).create();
		dialog.show();
		if (theme != null) theme.styleDialog(dialog, true);
		return dialog;
	}

	public static AlertDialog showDialog(Activity activity, ThemeManager theme, int titleId, int messageId,
			int positiveTextId, DialogInterface.OnClickListener positive, int negativeTextId,
			DialogInterface.OnClickListener negative) {
		return showMessageDialog(activity, theme, titleId, messageId, positiveTextId, positive, negativeTextId, negative);
	}

	public static AlertDialog showFileList(Activity activity, int titleId, String[] names, ThemeManager theme,
			DialogInterface.OnClickListener listener) {
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(titleId).setItems(names, listener)
				.setNegativeButton(android.R.string.cancel, null).create();
		dialog.show();
		if (theme != null) theme.styleDialog(dialog, true);
		return dialog;
	}

	/** Accounts of the raw contacts, each as "name\ntype" (the form the "accounts_to_show_list" setting keeps). */
	public static ArrayList<String> loadAccounts(Activity activity) {
		ArrayList<String> accounts = new ArrayList<>();
		Cursor c = activity.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
				new String[] {ContactsContract.RawContacts.ACCOUNT_NAME, ContactsContract.RawContacts.ACCOUNT_TYPE},
				null, null, null);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					String key = c.getString(0) + "\n" + c.getString(1);
					if (!accounts.contains(key)) accounts.add(key);
				}
			} finally {
				c.close();
			}
		}
		return accounts;
	}

	/** Lets the user tick the accounts whose contacts are hidden from the lists; then runs the listener. */
	public static AlertDialog selectAccountsToShow(final Activity activity, DBService dbService, ThemeManager theme,
			final View.OnClickListener onChanged) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		final ArrayList<String> accounts = loadAccounts(activity);
		final String[] names = accounts.toArray(new String[0]);
		final boolean[] checked = new boolean[names.length];
		Set<String> hidden = prefs.getStringSet("accounts_to_show_list", new HashSet<String>());
		for (int i = 0; i < names.length; i++) checked[i] = hidden.contains(names[i]);
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.disable_accounts_title)
				.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						checked[which] = isChecked;
					}
				})
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Set<String> set = new HashSet<>();
						for (int i = 0; i < names.length; i++) if (checked[i]) set.add(names[i]);
						prefs.edit().putStringSet("accounts_to_show_list", set).commit();
						dialog.dismiss();
						if (onChanged != null) onChanged.onClick(null);
					}
				})
				.setNegativeButton(android.R.string.cancel, null).create();
		dialog.show();
		if (theme != null) theme.styleDialog(dialog, true);
		return dialog;
	}

	public static AlertDialog showAccountsDialog(Activity activity, DBService dbService, ThemeManager theme,
			View.OnClickListener onChanged) {
		return selectAccountsToShow(activity, dbService, theme, onChanged);
	}

	/** Shows the stored photo (or video) file kept under the given name. */
	public static AlertDialog showPhotoPreview(Activity activity, boolean photo, String name) {
		View view;
		if (photo) {
			ImageView image = new ImageView(activity);
			String path = ContactUtils.getPhotoPath(name);
			if (path != null) image.setImageBitmap(BitmapFactory.decodeFile(path));
			view = image;
		} else {
			VideoView video = new VideoView(activity);
			String path = ContactUtils.getVideoPath(name);
			if (path != null) {
				video.setVideoURI(Uri.parse("file://" + path));
				video.start();
			}
			view = video;
		}
		AlertDialog dialog = new AlertDialog.Builder(activity).setView(view)
				.setPositiveButton(android.R.string.ok, null).create();
		dialog.show();
		return dialog;
	}
}
