/*
 * The number-portability screen the settings open ("mnp_settings", request 109): the user types a
 * number and asks MNPService for its current operator; the answer comes back as the service's
 * broadcast and is shown. Two buttons open the "mnp" web services list and the MNP cache
 * (MNPDBActivity). On return the settings clear the MNP answers held in memory.
 */
package ru.lanlaren.acontactnext.mnp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.filter.NetworkUtils;
import bound.BaseActivity;
import mnp.MnpResponse;
import ru.lanlaren.acontactnext.mnp.mnpactivities.MNPDBActivity;
import ru.lanlaren.acontactnext.webservices.activities.WSServicesListActivity;
import ru.lanlaren.acontactnextdonateedition.R;

public class MNPMainActivity extends BaseActivity {
    private static final int RESULT_EDIT_SERVICES = 101;
    private static final int RESULT_DB_MANAGER = 102;

    public EditText phoneNumberEdit;
    public TextView phoneNumberText, resultText;
    public Button requestButton;
    public View phoneNumberLayout;
    public boolean usePingForInternetCheck;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mnpactivity_main);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.mnp_title);

        usePingForInternetCheck = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("use_ping_command_for_check_internet", false);
        phoneNumberLayout = findViewById(R.id.phonenumberlayout);
        phoneNumberText = (TextView) findViewById(R.id.phonenumber);
        requestButton = (Button) findViewById(R.id.button1);
        phoneNumberEdit = (EditText) findViewById(R.id.number);
        resultText = (TextView) findViewById(R.id.result);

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
        requestButton.setEnabled(false);
    }

    /** Starts the lookup of the typed number, asking the services even when an answer is cached. */
    public void onClick(View view) {
        phoneNumberLayout.setVisibility(View.VISIBLE);
        String phoneNumber = phoneNumberEdit.getText().toString();
        phoneNumberText.setText(phoneNumber);

        boolean canExecuteRequest = NetworkUtils.isConnected2(this) && NetworkUtils.isOnline(this, usePingForInternetCheck);
        if (MnpResponse.requestLookup(this, canExecuteRequest, getPackageName(), phoneNumber, phoneNumber, "MNPMainActivity", true, false)) {
            resultText.setText(R.string.executing_request);
        } else {
            resultText.setText(R.string.request_failed);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(statusReceiver, new IntentFilter(MnpResponse.ACTION), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(statusReceiver);
    }

    /** Only the answers to this screen's requests (its tag) are shown. */
    public BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras == null || !"MNPMainActivity".equals(extras.getString("tag"))) {
                return;
            }
            MnpResponse response = new MnpResponse(extras);
            if (!response.dataValid) {
                resultText.setText(R.string.request_failed);
            } else if (TextUtils.isEmpty(response.getText())) {
                resultText.setText(R.string.no_information);
            } else {
                resultText.setText(response.getText());
            }
        }
    };

    public void onEditServicesButtonClick(View view) {
        Intent intent = new Intent().setClass(this, WSServicesListActivity.class);
        intent.putExtra("ws_shared_prefs_name", "mnp");
        startActivityForResult(intent, RESULT_EDIT_SERVICES);
    }

    public void onDBManagerButtonClick(View view) {
        startActivityForResult(new Intent().setClass(this, MNPDBActivity.class), RESULT_DB_MANAGER);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
