/*
 * Runs a screen that turns a caller-information lookup service on or off, lets the user type a
 * phone number and start a lookup, and shows the answer. The serviceAllowed flag is the shared
 * state: it is loaded at creation, saved to the "cis" preferences whenever the checkbox is
 * confirmed or cleared, and updateControls enables or disables every input from it. Checking the
 * box needs a confirmation dialog, which may also queue a database update job. A tap on the
 * request button starts the service, and the answer comes back as a broadcast to statusReceiver,
 * which is registered only between onResume and onPause.
 */
package ru.lanlaren.acontactnext.cis;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.work.Data;

import app.cis.CisDescription;
import app.callerid.update.DatabaseUpdater;
import app.callerid.update.OciCache;
import app.filter.NetworkUtils;
import bound.BaseActivity;
import app.settings.ErrorLogger;
import app.model.NullSafeEditor;
import app.model.NullSafePreferences;
import app.fenvivex.OciNotifications;
import app.files.PreferenceHelper;
import toast.ToastMaker;
import app.ui.KeyboardVisibilityDetector;
import text.TextBuilder;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.HashMap;

import ru.lanlaren.acontactnext.cis.cisactivities.CISDBActivity;
import ru.lanlaren.acontactnext.webservices.activities.WSServicesListActivity;
import ru.lanlaren.acontactnextdonateedition.R;
import ru.lanlaren.offlinecallerid.data.OCIUpdateWorker;

public class CISMainActivity extends BaseActivity {
    /**
     * Request codes for the two screens launched from here; onActivityResult only passes to super,
     * so neither code is checked on return.
     */
    private static final int RESULT_EDIT_SERVICES = 101;
    private static final int RESULT_DB_MANAGER = 102;

    /**
     * View fields are all assigned in onCreate before updateControls first runs, because it and
     * the listeners use them without null checks.
     */
    public EditText phoneNumberEdit;
    public TextView phoneNumberText;
    public Button requestButton, editServicesButton, dbManagerButton;
    public View phoneNumberLayout;
    public CheckBox serviceAllowedCheckBox;
    public TextView resultText;

    /**
     * canSendRequest is set true in onCreate and never cleared in this class, so onClick always
     * proceeds. usePingForInternetCheck comes from the default preferences and is passed to every
     * NetworkUtils.isOnline call.
     */
    public boolean canSendRequest, usePingForInternetCheck;
    /**
     * Mirrors the "service_allowed" key in the "cis" preferences; it changes only when the user
     * confirms enabling or clears the checkbox.
     */
    public boolean serviceAllowed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cisactivity_main);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.cis_title);

        // The keyboardVisible guard makes repeated callbacks with an unchanged visibility do
        // nothing; the checkbox is hidden while the keyboard is up to leave room for the number
        // field.
        KeyboardVisibilityDetector.attach(this, new KeyboardVisibilityDetector.KeyboardListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean visible, int height) {
                if (keyboardVisible != visible) {
                    keyboardVisible = visible;
                    if (keyboardVisible) {
                        // The checkbox is set to one line before hiding; the checked-change
                        // listener sets it back to Integer.MAX_VALUE on the next toggle.
                        CISMainActivity.this.serviceAllowedCheckBox.setMaxLines(1);
                        CISMainActivity.this.serviceAllowedCheckBox.setVisibility(View.GONE);
                    }
                    else {
                        CISMainActivity.this.serviceAllowedCheckBox.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // If reading the default preferences throws, the exception is swallowed, prefs stays null,
        // and the ping option falls back to false.
        SharedPreferences prefs = null;
        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
        } catch (Exception e) { }

        usePingForInternetCheck = prefs != null ? prefs.getBoolean("use_ping_command_for_check_internet", false) : false;
        phoneNumberLayout = findViewById(R.id.phonenumberlayout);
        phoneNumberText = (TextView) findViewById(R.id.phonenumber);
        requestButton = (Button) findViewById(R.id.button1);
        phoneNumberEdit = (EditText) findViewById(R.id.number);
        editServicesButton = (Button) findViewById(R.id.editServicesButton);
        dbManagerButton = (Button) findViewById(R.id.dbManagerButton);
        resultText = (TextView) findViewById(R.id.result);
        // A long press copies the whole result text to the clipboard and shows a toast; returning
        // true consumes the press.
        resultText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(CISMainActivity.this.resultText.getText());
                ToastMaker.makeToast(getApplicationContext(), getResources().getString(R.string.result_title) + "\n\n" +
                        getResources().getString(R.string.copy_to_clipboard_done), 1).toast.show();
                return true;
            }
        });

        getPackageManager();

        canSendRequest = true;
        // The box is set from the stored value before its listener is attached, so this first
        // setChecked opens no dialog and writes nothing.
        serviceAllowed = CisDescription.isServiceAllowed(this);

        serviceAllowedCheckBox = (CheckBox) findViewById(R.id.cbServiceAllowed);
        serviceAllowedCheckBox.setChecked(serviceAllowed);
        serviceAllowedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Undoes the single-line limit set when the keyboard appeared.
                if (serviceAllowedCheckBox.getMaxLines() != Integer.MAX_VALUE)
                    serviceAllowedCheckBox.setMaxLines(Integer.MAX_VALUE);
                // Checking does not enable the service yet: serviceAllowed stays false until the
                // enable listener runs. If the user cancels or dismisses the dialog, the box is
                // set back to false, and because that changes its state this listener runs again
                // and takes the disable branch below.
                if (isChecked) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CISMainActivity.this);
                    builder.setTitle(R.string.enable_cis_service_title);
                    String message = getString(R.string.enable_cis_service) + "\n\n" + getString(R.string.enable_cis_service_hint);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.enable, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            // NullSafeEditor may hold a null editor, so the put is guarded, while
                            // commit is still called.
                            serviceAllowed = true;
                            NullSafeEditor prefsEditor = NullSafePreferences.open(CISMainActivity.this, "cis", 0).edit();
                            SharedPreferences.Editor editor = prefsEditor.editor;
                            if (editor != null) {
                                editor.putBoolean("service_allowed", serviceAllowed);
                            }
                            prefsEditor.commit();
                            // The box is already checked here, so this setChecked does not change
                            // its state and does not re-enter the listener.
                            serviceAllowedCheckBox.setChecked(serviceAllowed);
                            updateControls();

                            ToastMaker toast;
                            // The toast is picked in order: no connection or not online gives the
                            // connection error; an update already running gives a wait message; an
                            // update that is due queues the worker; otherwise the
                            // less-than-an-hour message is shown.
                            if (!NetworkUtils.isConnected2(CISMainActivity.this) ||
                                    !NetworkUtils.isOnline(CISMainActivity.this, usePingForInternetCheck)) {
                                toast = ToastMaker.makeText(CISMainActivity.this, R.string.internet_connection_error, Toast.LENGTH_LONG);
                            }
                            else {
                                if (DatabaseUpdater.running) {
                                    toast = ToastMaker.makeText(CISMainActivity.this, R.string.wait_message, Toast.LENGTH_LONG);
                                }
                                else if (DatabaseUpdater.isUpdateDue()) {
                                    Context context = getApplicationContext();
                                    OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(OCIUpdateWorker.class);

                                    // Input for OCIUpdateWorker: action "check_and_update", marked
                                    // as automatic.
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("action", "check_and_update");
                                    map.put("is_automatic", Boolean.TRUE);

                                    Data data = new Data(map);
                                    Data.toByteArrayInternal(data);

                                    requestBuilder.setInputData(data);
                                    OneTimeWorkRequest request = requestBuilder.build();
                                    // Queued through the application context, so the job is not
                                    // tied to this activity.
                                    WorkManager.getInstance(context).enqueue(request);

                                    toast = ToastMaker.makeText(CISMainActivity.this, R.string.checking_for_updates, Toast.LENGTH_LONG);
                                }
                                else {
                                    toast = ToastMaker.makeText(CISMainActivity.this, R.string.oci_db_error_updated_less_hour_ago, Toast.LENGTH_LONG);
                                }
                            }
                            toast.toast.show();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            serviceAllowedCheckBox.setChecked(serviceAllowed);
                            updateControls();
                        }
                    });
                    DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            serviceAllowedCheckBox.setChecked(serviceAllowed);
                            updateControls();
                        }
                    };
                    builder.setOnCancelListener(listener);
                    builder.show();
                }
                else {
                    // Clearing needs no confirmation. It saves false, resets the OciCache
                    // instance, disables the inputs, cancels the finished notification and turns
                    // off both full-update flags. It also runs after a declined enable dialog, as
                    // noted above.
                    serviceAllowed = false;
                    NullSafeEditor prefsEditor = NullSafePreferences.open(CISMainActivity.this, "cis", 0).edit();
                    SharedPreferences.Editor editor = prefsEditor.editor;
                    if (editor != null) {
                        editor.putBoolean("service_allowed", serviceAllowed);
                    }
                    prefsEditor.commit();

                    OciCache.getInstance(CISMainActivity.this).reset();
                    updateControls();

                    OciNotifications.cancelFinishedNotification(CISMainActivity.this);
                    PreferenceHelper.putBoolean(CISMainActivity.this, "oci_full_update_db_request", false);
                    PreferenceHelper.putBoolean(CISMainActivity.this, "oci_full_update_db_enabled", false);
                }
            }
        });

        // Version and protocol labels are fixed strings added to resource titles.
        TextView version = (TextView) findViewById(R.id.version);
        version.setText(getString(R.string.cis_title) + ", v0.11");
        TextView protocol = (TextView) findViewById(R.id.protocol);
        protocol.setText(getString(R.string.protocol) + " v2");

        // The request button follows whether the field has text. The field itself is disabled
        // while the service is off, so text can only be typed while it is allowed.
        phoneNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable s) {
                requestButton.setEnabled(s.length() > 0);
            }
        });
        // Final sync of enabled states once every view and serviceAllowed are set.
        updateControls();
    }

    /**
     * Every input follows serviceAllowed, and the request button also needs a non-empty number.
     * For example, allowed with an empty field gives an enabled field, an enabled services button
     * and a disabled request button.
     */
    public final void updateControls() {
        phoneNumberEdit.setEnabled(serviceAllowed);
        requestButton.setEnabled(serviceAllowed && phoneNumberEdit.getText().length() > 0);
        editServicesButton.setEnabled(serviceAllowed);
        dbManagerButton.setEnabled(serviceAllowed);
    }

    /**
     * Shows the number panel, hides the keyboard, then starts the lookup. The typed number is
     * passed in both number arguments.
     */
    public void onClick(View view) {
        if (phoneNumberLayout.getVisibility() != View.VISIBLE)
            phoneNumberLayout.setVisibility(View.VISIBLE);

        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            v.clearFocus();
        }
        // Keeps the keyboard from reappearing when the window regains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        String phoneNumber = phoneNumberEdit.getText().toString();
        phoneNumberText.setText(phoneNumber);

        // The network check is passed to startCisService as a flag, not used as a gate, so the
        // service is started even when offline. A false return shows the failure text; otherwise
        // "executing" stays until statusReceiver replaces it.
        if (canSendRequest) {
            boolean canExecuteRequest = NetworkUtils.isConnected2(this) && NetworkUtils.isOnline(this, usePingForInternetCheck);
            boolean startResult = CisDescription.startCisService(this, "CISMainActivity",
                    canExecuteRequest,
                    getPackageName(),
                    phoneNumber,
                    phoneNumber,
                    null,
                    true, false, null);

            if (!startResult) {
                resultText.setText(R.string.request_failed);
            }
            else {
                resultText.setText(R.string.executing_request);
            }
        }
    }

    @Override
    public void onPause() {
        // Unregistering here pairs with the registration in onResume. A result broadcast while
        // paused is missed, and the result text keeps its earlier message.
        super.onPause();
        unregisterReceiver(statusReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered as not exported, so broadcasts from other apps on this action are not
        // delivered.
        IntentFilter filter = new IntentFilter("ru.lanlaren.cisservice");
        registerReceiver(statusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * A broadcast with no extras is ignored. Otherwise a CisDescription is built from the extras:
     * invalid data shows the failure text, valid but empty data shows "no information", and
     * anything else shows its toString.
     */
    public BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        @SuppressLint({ "SetTextI18n" })
        public void onReceive(Context context, Intent intent) {
            Bundle intentExtras = intent.getExtras();
            if (intentExtras != null) {
                CisDescription cis = new CisDescription(intentExtras);
                if (cis.dataValid) {
                    if (!cis.isEmpty) {
                        resultText.setText(cis.toString());
                    }
                    else {
                        resultText.setText(R.string.no_information);
                    }
                }
                else {
                    resultText.setText(R.string.request_failed);
                }
            }
        }
    };

    /**
     * The services list is told to use the "cis" preferences name, the same one this class uses
     * for "service_allowed". A launch failure is logged and not rethrown.
     */
    public void onEditServicesButtonClick(View view) {
        Intent intent = new Intent().setClass(this, WSServicesListActivity.class);
        intent.putExtra("ws_shared_prefs_name", "cis");
        try {
            startActivityForResult(intent, RESULT_EDIT_SERVICES);
        }
        catch(Exception e) {
            ErrorLogger.log(e, TextBuilder.start("onEditServicesButtonClick() exception: "), "CISMainActivity");
        }
    }

    /**
     * Not wrapped in a try, so a failure to launch the database screen propagates to the caller.
     */
    public void onDBManagerButtonClick(View view) {
        Intent intent = new Intent().setClass(this, CISDBActivity.class);
        startActivityForResult(intent, RESULT_DB_MANAGER);
    }

    /**
     * Results from both launched screens are passed to super unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Last keyboard visibility seen by the keyboard listener; starts false, so the first "hidden"
     * callback is ignored.
     */
    public boolean keyboardVisible = false;

    //
    //  Handling tap for Up Button
    //
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button finishes the activity; the result of super is still returned for every
        // item, including home.
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
