/*
 * Shows the cached MNP records in a list and lets the user remove one, export all of them to a
 * JSON file, import records from one, or wipe the cache. onCreate loads every record from the
 * shared MnpCacheManager into MNPDBItemListView and passes it itemListener, so each row's delete
 * action comes back here. Export and import go through the system document picker: the menu starts
 * a create or open request, and onActivityResult does the file work when a result with the
 * matching request code returns. Export writes the list view's own item list, while import inserts
 * into the cache and then reloads the list from it.
 */
package ru.lanlaren.acontactnext.mnp.mnpactivities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;

import app.callfilter.web.CommonUtils2;

import bound.BaseActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.mnp.MnpCacheManager;

import mnp.MnpResponse;

import ru.lanlaren.acontactnext.mnp.mnpui.MNPDBItemListView;
import ru.lanlaren.acontactnext.mnp.mnpui.MNPDBItemView;
import ru.lanlaren.acontactnextdonateedition.R;

public class MNPDBActivity extends BaseActivity {
    public static final String TAG = "MNPDBActivity";

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell an
     * export result from an import result.
     */
    public static final int REQUEST_EXPORT_FILE = 103;
    public static final int REQUEST_IMPORT_FILE = 104;
    public MNPDBItemListView listView;
    public MnpCacheManager cacheManager;
    /**
     * Called by a row after the user confirms deletion; it notifies the service by broadcast, then
     * removes the row both from the screen and from the list that export reads.
     */
    public MNPDBItemListView.ItemActionListener itemListener = new MNPDBItemListView.ItemActionListener() {
        @Override
        public void onDeleteItem(MNPDBItemView view) {
            // Taken from the row's displayed text, not from its JSON object.
            String number = view.getNumber();
            // Asks the MNP service to drop the cached entry for this number
            Intent intent = new Intent("ru.lanlaren.mnpservice");
            intent.setPackage("ru.lanlaren.acontactnextdonateedition");
            // The command goes in the "number" extra, while the number itself travels as "callid".
            intent.putExtra("number", "delete_number");
            intent.putExtra("protocol_version", "3");
            intent.putExtra("data_valid", true);
            intent.putExtra("intent_count", 1);
            intent.putExtra("intent_processed", 1);
            intent.putExtra("callid", number);
            // A failed broadcast is only logged; the row is still removed below.
            try {
                MNPDBActivity.this.sendBroadcast(intent);
            } catch (Exception e) {
                Log.e("ClassMNPDescription", e.toString());
            }
            listView.removeView(view);
            // Removing from items as well keeps a later export in step with what is shown; the row
            // holds the same object instance that setItems put in this list.
            listView.items.remove(view.getJsonObject());
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EXPORT_FILE && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {
                try {
                    // Mode "wt" truncates an existing file, so a shorter export does not leave old
                    // bytes at its end.
                    OutputStream outputStream = getContentResolver().openOutputStream(uri, "wt");
                    List<JSONObject> items = listView.getJsonObjectList();
                    JSONArray array = new JSONArray();
                    for (JSONObject item : items) {
                        array.put(item);
                    }
                    // The whole array is written as one JSON text; getBytes uses the platform
                    // default charset, which is UTF-8 on Android.
                    outputStream.write(array.toString().getBytes());
                    outputStream.flush();
                    outputStream.close();
                    Log.i(TAG, "done");
                } catch (Exception e) {
                    Log.e(TAG, "performExportToFile: ", e);
                }
            }
        } else if (requestCode == REQUEST_IMPORT_FILE && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {
                // Keeps read access to the chosen document beyond this result.
                getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try (InputStream inputStream = getContentResolver().openInputStream(uri);
                     BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Lines are rejoined with newlines, so the parser gets the file's text
                        // with its line structure intact.
                        sb.append(line).append('\n');
                    }
                    JSONArray array = CommonUtils2.parseJsonArray(sb.toString());
                    // A null or empty array inserts nothing, but the list is still reloaded from
                    // the cache below.
                    if (array != null && array.length() > 0) {
                        for (int idx = 0; idx < array.length(); idx++) {
                            JSONObject obj = array.getJSONObject(idx);
                            if (obj != null) {
                                cacheManager.insertRecordFromJson(obj);
                            }
                        }
                    }
                    // Reloading from the cache rather than appending shows imported and existing
                    // records together, sorted newest first by setItems.
                    listView.setItems(cacheManager.getAllRecords(), itemListener);
                    Log.i(TAG, "done");
                } catch (Exception e) {
                    Log.e(TAG, "performImportFromFile: ", e);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up navigation just closes the activity.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.menu_export) {
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/json");
            intent.putExtra(Intent.EXTRA_TITLE, "mnp_cache");
            // The file is written later in onActivityResult once the user picks a location; the
            // title is only the suggested name.
            startActivityForResult(intent, REQUEST_EXPORT_FILE);
        } else if (id == R.id.menu_import) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/json");
            startActivityForResult(intent, REQUEST_IMPORT_FILE);
        } else if (id == R.id.menu_clearall) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.clear_all);
            alert.setMessage(R.string.are_you_sure);
            alert.setPositiveButton(R.string.clear_all, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.cancel();
                    // After clearing, the activity closes instead of refreshing its list.
                    MnpResponse.clearCache(MNPDBActivity.this, true);
                    finish();
                }
            });
            alert.setNegativeButton(R.string.custom_message_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.cancel();
                }
            });
            alert.show();
        }
        // Every branch, handled or not, falls through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mnpactivity_dbactivity);
        // The rows look up details through the same shared instance.
        cacheManager = MnpCacheManager.getInstance(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.mnp_cache);
        listView = (MNPDBItemListView) findViewById(R.id.mnpDBItemListView);
        // The list view must already be inflated here, because setItems relies on the inflater it
        // gets in onFinishInflate.
        listView.setItems(cacheManager.getAllRecords(), itemListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ws_cache_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Export and clear-all are offered only while at least one row is on screen; import is
        // left as the menu resource defines it.
        menu.findItem(R.id.menu_export).setVisible(listView.getChildCount() > 0);
        menu.findItem(R.id.menu_clearall).setVisible(listView.getChildCount() > 0);
        return true;
    }



}
