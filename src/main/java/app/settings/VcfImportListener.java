/*
 * Handles the pick of a vCard file from a dialog list opened either from MainActivity or from a
 * preferences dialog holder. For a valid index it loads the accounts with getAccounts(true). With
 * more than one account it shows an account-choice dialog whose VcardRecoverClickListener carries
 * on; otherwise it sets VcardImporter's static import fields and starts the import. The two
 * branches differ only in the context, the listener class and how
 * delete_vcard_file_after_recovering_deleted_contacts is read, which defaults to true.
 */
package app.settings;

import android.content.DialogInterface;
import android.net.Uri;

import java.io.File;
import java.util.List;

import account.Account2;
import model.AccountIconLoader;
import app.files.PreferenceHelper;
import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.Preferences;
import ru.lanlaren.acontactnext.contacts.vcard.VcardImporter;
import ru.lanlaren.acontactnextdonateedition.R;

public final class VcfImportListener
implements DialogInterface.OnClickListener
{
	/**
	 * Set to 0 when built with a MainActivity and 1 when built with a dialog holder; onClick casts
	 * target according to it.
	 */
	public final int type;
	public final Object target;
	public final File[] files;

	public VcfImportListener(final MainActivity activity, final File[] files)
	{
		type = 0;
		target = activity;
		this.files = files;
	}

	public VcfImportListener(final Preferences.PreferencesDialogHolder dialogHolder, final File[] files)
	{
		type = 1;
		target = dialogHolder;
		this.files = files;
	}

	@Override
	public final void onClick(final DialogInterface arg0, final int which)
	{
		switch (type) {
			case 0:
			{
				MainActivity activity = (MainActivity) target;
				// Button codes such as DialogInterface.BUTTON_POSITIVE are negative, so only list
				// taps start an import.
				if (which >= 0 && which < files.length) {
					List<Account2> accounts = AccountIconLoader.getInstance(activity).getAccounts(true);
					int size = accounts.size();
					if (size > 1) {
						// Several accounts: let the user choose the target account first
						VcardImporter.createAccountDialog(activity, R.string.import_from_vcf_file,
								new VcardRecoverClickListener(activity, size, files, which, accounts)).show();
					} else {
						VcardImporter.importRequested = true;
						VcardImporter.fileUri = Uri.fromFile(files[which]);
						VcardImporter.deleteFileAfterImport = activity.getBooleanPreference("delete_vcard_file_after_recovering_deleted_contacts", true);
						// With exactly one account, that account is the target; with none, null is
						// passed.
						VcardImporter.startImport(activity, size == 1 ? accounts.get(0) : null);
					}
				}
				return;
			}
			default:
			{
				Preferences.PreferencesDialogHolder dialogHolder = (Preferences.PreferencesDialogHolder) target;
				Preferences preferences = dialogHolder.activity;
				if (which >= 0 && which < files.length) {
					List<Account2> accounts = AccountIconLoader.getInstance(preferences).getAccounts(true);
					int size = accounts.size();
					if (size > 1) {
						// Several accounts: let the user choose the target account first
						VcardImporter.createAccountDialog(preferences, R.string.import_from_vcf_file,
								new ru.lanlaren.acontactnext.VcardRecoverClickListener(dialogHolder, size, files, which, accounts)).show();
					} else {
						VcardImporter.importRequested = true;
						VcardImporter.fileUri = Uri.fromFile(files[which]);
						VcardImporter.deleteFileAfterImport = PreferenceHelper.getBoolean(preferences, "delete_vcard_file_after_recovering_deleted_contacts", true);
						VcardImporter.startImport(preferences, size == 1 ? accounts.get(0) : null);
					}
				}
				return;
			}
		}
	}
}
