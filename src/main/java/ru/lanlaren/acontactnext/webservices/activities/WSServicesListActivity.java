package ru.lanlaren.acontactnext.webservices.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import bound.BaseActivity;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesList;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesListItem;
import ru.lanlaren.acontactnextdonateedition.R;

/*
 * The web services of one preferences file ("cis" or "mnp", extra ws_shared_prefs_name). A tap
 * turns the service on or off, a long press opens it in WSAddEditServiceActivity, and the add
 * button opens the editor on a new id. The editor's result (RESULT_FIRST_USER + 1 added, + 2
 * edited, + 3 deleted) is applied to the list.
 */
public class WSServicesListActivity extends BaseActivity {
    public static final int REQUEST_EDIT_SERVICE = 1;

    public String sharedPrefsName;
    public WSInternetServicesList servicesList;
    public ListView listView;
    public int editedId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPrefsName = getIntent().getStringExtra("ws_shared_prefs_name");
        if (TextUtils.isEmpty(sharedPrefsName)) {
            finish();
            return;
        }
        setContentView(R.layout.wsactivity_services_list);
        servicesList = new WSInternetServicesList(this, sharedPrefsName, null);
        listView = findViewById(R.id.wsServicesList);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the check box follows the row's checked state; the row opens the editor
                WSInternetServicesListItem item = servicesList.getServicesListItems().get(position);
                if (listView.isItemChecked(position) != item.Checked) {
                    item.Checked = listView.isItemChecked(position);
                    item.SavePreferences();
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                WSInternetServicesListItem item = servicesList.getServicesListItems().get(position);
                openEditor(item.ID, item.Position, false);
                return true;
            }
        });
        findViewById(R.id.wsAddService).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditor(servicesList.getNewID(), servicesList.getNewPosition(), true);
            }
        });
        showList();
    }

    public final void openEditor(int id, int position, boolean isNew) {
        editedId = id;
        Intent intent = new Intent(this, WSAddEditServiceActivity.class);
        intent.putExtra("ws_shared_prefs_name", sharedPrefsName);
        intent.putExtra("itemid", id);
        intent.putExtra("position", position);
        intent.putExtra("isnew", isNew);
        startActivityForResult(intent, REQUEST_EDIT_SERVICE);
    }

    public final void showList() {
        ArrayList<String> names = new ArrayList<>();
        for (WSInternetServicesListItem item : servicesList.getServicesListItems())
            names.add(item.getName());
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < names.size(); i++)
            listView.setItemChecked(i, servicesList.getServicesListItems().get(i).Checked);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_EDIT_SERVICE || editedId < 0)
            return;
        if (resultCode == Activity.RESULT_FIRST_USER + 1)
            servicesList.addNewItem(editedId);
        else if (resultCode == Activity.RESULT_FIRST_USER + 2)
            servicesList.updateItem(editedId);
        else if (resultCode == Activity.RESULT_FIRST_USER + 3)
            servicesList.deleteItem(editedId);
        showList();
    }
}
