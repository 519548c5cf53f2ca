/*
 * Shows a confirmation screen for installing an update APK whose path, version and byte length
 * arrive as intent extras, and finishes with an error toast if the path is empty or the length is
 * not positive. Tapping Install opens a PackageInstaller session, streams the file into it through
 * writeApkToSession and commits it, on a worker thread. The commit's PendingIntent points back at
 * this activity with a custom action, so the installer's status comes back through onNewIntent.
 * That handler either opens the system confirmation screen or reports the result in a toast. Locale
 * and theme are applied in onCreate before the layout is inflated.
 */
package ru.lanlaren.acontactnext;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageInstaller.Session;
import android.content.pm.PackageInstaller.SessionParams;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import toast.ToastMaker;
import text.TextBuilder;
import ru.lanlaren.acontactnextdonateedition.R;

public class InstallApkSessionApi extends Activity {
	public static final int ERROR_CODE_NONE = 0;


	// Copies the APK file into the installer session.
	public static void writeApkToSession(InstallApkSessionApi callerActivityInstance,
			String path, long sizeBytes, Session session) throws IOException {

		// The session stream is named "package" and declared at sizeBytes, starting at offset 0.
		// Try-with-resources closes both streams even when a write fails. Data is copied in
		// 16384-byte chunks until read returns -1; a 40000-byte file is written as 16384, 16384
		// and 7232 bytes.
		try (OutputStream packageInSession = session.openWrite("package", 0, sizeBytes);
			 InputStream is = new FileInputStream(path)) {
			byte[] buffer = new byte[16384];
			int n;
			while ((n = is.read(buffer)) >= 0) {
				packageInSession.write(buffer, 0, n);
			}
		}
	}

	/**
	 * The toast uses the application context, so it does not depend on this activity, which
	 * finish() ends right after.
	 */
	public final void showErrorAndFinish() {
		ToastMaker.makeText(getApplicationContext() , getString(R.string.error_during_update), Toast.LENGTH_LONG).toast.show();
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = null;


		// The locale is applied to the base resources before setTheme and setContentView, so
		// getString and the inflated layout use it.
		if (((myApplication)getApplication()).locale != null){
			Locale loc = ((myApplication)getApplication()).locale;
			Locale.setDefault(loc);
			Configuration conf = new Configuration();
			conf.setLocale(loc);
			createConfigurationContext(conf);
			getBaseContext().getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());
		}
		setTheme(myApplication.themeId);
		myApplication.loadTheme(this);

		setContentView(R.layout.install_apk_session_api);

		findViewById(R.id.app_installing_layout).setBackgroundColor(myApplication.currentTheme.layoutBackgroundColor);



		getActionBar().setBackgroundDrawable(new ColorDrawable(myApplication.currentTheme.actionBarColor));
		// Builds the title as an HTML font tag. Masking with 0xFFFFFF drops the alpha byte, so
		// %06X always yields six hex digits, e.g. 0xFF3366CC gives "#3366CC".
		String agcText = TextBuilder.start("<font color='")
				.append(String.format("#%06X", 0xFFFFFF & myApplication.currentTheme.actionBarTextColor))
				.append("'>")
				.append(getString(R.string.agcontacts))
				.append("</font>")
				.toString();
		getActionBar().setTitle(Html.fromHtml(agcText));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setElevation(4.0f*myApplication.density);
		// Looks up the framework "up" view id; getIdentifier returns 0 when the id does not exist,
		// and the icon is only replaced otherwise.
		int id = Resources.getSystem().getIdentifier("up", "id", "android");
		if(id > 0) {
			ImageView up = (ImageView) findViewById(id);
			if (up != null) up.setImageDrawable(myApplication.defaultTheme.allowKeys.getUpDrawable());
		}

		String path = null;
		String newVersion = null;
		long length = -1;
		intent = getIntent();
		if (intent != null){
			path = intent.getStringExtra("apk_file_path");
			newVersion = intent.getStringExtra("version_to_update");
			length = intent.getLongExtra("apk_file_length", -1);
		}
		// An empty or missing path, or a length left at the -1 default or set to 0, makes the
		// update impossible, so the screen closes at once.
		if (TextUtils.isEmpty(path) || length <= 0){
			showErrorAndFinish();
		} else {
			((TextView) findViewById(R.id.app_installing_text)).setTextColor(myApplication.currentTheme.textColor);
			TextView tv = (TextView) findViewById(R.id.app_installing_query);
			tv.setTextColor(myApplication.currentTheme.textColor);
			tv.setText(getString(R.string.install_update_to_version) + " v" + newVersion +"?");
			Button bt = (Button) findViewById(R.id.install_button);
			bt.setBackgroundDrawable(myApplication.currentTheme.getButtonBackground());
			bt.setTextColor(myApplication.currentTheme.buttonTextColor);
			// The listener is an anonymous class, so the values it reads are copied into final
			// locals.
			final String pathFinal = path;
			final long lengthFinal = length;
			bt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Shows progress and disables both buttons, so a second tap cannot open
					// another session while this one is written.
					findViewById(R.id.app_installing_process).setVisibility(View.VISIBLE);
					findViewById(R.id.install_button).setEnabled(false);
					findViewById(R.id.cancel_button).setEnabled(false);
					// The session is written and committed on a worker thread, so the progress shows and
					// the screen stays responsive while a large file is copied; an error is shown back on
					// the UI thread.
					new Thread(new Runnable() {

						@Override
						public void run() {
							Session session = null;
							try {
								PackageInstaller packageInstaller = getPackageManager().getPackageInstaller();
								int sessionId = packageInstaller.createSession(new SessionParams(SessionParams.MODE_FULL_INSTALL));
								session = packageInstaller.openSession(sessionId);
								writeApkToSession(InstallApkSessionApi.this, pathFinal, lengthFinal, session);

								InstallApkSessionApi callerActivityInstance = InstallApkSessionApi.this;
								// The installer reports the session outcome by sending this intent. It
								// targets this same activity, and onNewIntent recognises it by the action
								// string.
								Intent intent = new Intent(callerActivityInstance, InstallApkSessionApi.class);
								intent.setAction("ru.lanlaren.acontactnext.SESSION_API_PACKAGE_INSTALLED");
								PendingIntent pendingIntent = PendingIntent.getActivity(callerActivityInstance, 0, intent, 0);
								session.commit(pendingIntent.getIntentSender());
							} catch (IOException e) {
								int errorCode = ERROR_CODE_NONE;
								runOnUiThread(InstallApkSessionApi.this::showErrorAndFinish);
							} catch (RuntimeException e2) {
								if (session != null) {
									session.abandon();
								}
								int errorCode = ERROR_CODE_NONE;
								runOnUiThread(InstallApkSessionApi.this::showErrorAndFinish);
							}
						}
					}).start();
				}
			});
			bt = (Button) findViewById(R.id.cancel_button);
			bt.setBackgroundDrawable(myApplication.currentTheme.getButtonBackground());
			bt.setTextColor(myApplication.currentTheme.buttonTextColor);
			bt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					finish();
				}
			});
		}

	}


	@Override
	public void onNewIntent(Intent intent) {
		String msg = "";
		Bundle extras = intent.getExtras();
		// Only intents carrying the action set in the commit PendingIntent are handled; any other
		// new intent is ignored.
		if ("ru.lanlaren.acontactnext.SESSION_API_PACKAGE_INSTALLED".equals(intent.getAction())) {
			final int status = extras.getInt(PackageInstaller.EXTRA_STATUS);
			final String message = extras.getString(PackageInstaller.EXTRA_STATUS_MESSAGE);
			switch (status) {
			case PackageInstaller.STATUS_PENDING_USER_ACTION:
				// The user has to confirm the install.
				Intent confirmIntent = (Intent) extras.get(Intent.EXTRA_INTENT);
				startActivity(confirmIntent);
				break;
			case PackageInstaller.STATUS_SUCCESS:
				msg = getString(R.string.operation_completed);
				ToastMaker.makeText(InstallApkSessionApi.this, msg, Toast.LENGTH_SHORT).toast.show();
				break;
			case PackageInstaller.STATUS_FAILURE:
			case PackageInstaller.STATUS_FAILURE_ABORTED:
			case PackageInstaller.STATUS_FAILURE_BLOCKED:
			case PackageInstaller.STATUS_FAILURE_CONFLICT:
			case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE:
			case PackageInstaller.STATUS_FAILURE_INVALID:
			case PackageInstaller.STATUS_FAILURE_STORAGE:
				// Every failure status shows the same error text, followed by a blank line and the
				// installer's own status message.
				msg = getString(R.string.error_during_update) + "\n\n" + message;
				ToastMaker.makeText(InstallApkSessionApi.this, msg, Toast.LENGTH_SHORT).toast.show();
				break;
			default:
				// Unknown value, ignore.
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's up arrow closes the screen just as Cancel does.
		if (android.R.id.home == item.getItemId()) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Animations stop while the screen is hidden and restart in onResume.
		myApplication.stopAnimations();

	}

	@Override
	public void onResume() {
		super.onResume();
		myApplication.startAnimations();
	}
}
