/*
 * Shows cached caller-info records from CisDbHelper in a CISDBItemListView and lets the user
 * delete one, export all, import from a file, or clear the cache. onCreate loads every record. The
 * options menu launches system document pickers with request codes 103 (export) and 104 (import),
 * and onActivityResult does the file work when they return. The list's jsonObjects is shared
 * state: deleteRecord removes from it and export writes it, so an export reflects deletions made
 * on screen.
 */
package ru.lanlaren.acontactnext.cis.cisactivities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;

import app.callerid.db.CisDbHelper;

import app.callfilter.web.CommonUtils2;

import app.cis.CisDescription;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.lanlaren.acontactnext.cis.cisui.CISDBItemListView;
import ru.lanlaren.acontactnext.cis.cisui.CISDBItemView;
import ru.lanlaren.acontactnextdonateedition.R;

public class CISDBActivity extends bound.BaseActivity
{
    /**
     * Holds the on-screen rows; its jsonObjects list is also the source for export.
     */
    public CISDBItemListView itemList;
    public CisDbHelper cache;
    /**
     * Passed to every row through setItems; rows cast it back to CISDBActivityItemListener to
     * delete.
     */
    public CISDBItemListView.ItemListener itemListener = new CISDBActivityItemListener();

    // Deletes a cached record and removes its item from the list.
    public class CISDBActivityItemListener implements CISDBItemListView.ItemListener
    {
        /**
         * Deletes from the cache by the number shown in the row, then removes the row and its JSON
         * object so the next export no longer includes it.
         */
        public void deleteRecord(CISDBItemView view)
        {
            cache.deleteRecord(view.getNumber());
            itemList.removeView(view);
            itemList.jsonObjects.remove(view.getJsonObject());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cisactivity_dbactivity);
        cache = CisDbHelper.getInstance(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.cis_cache);
        itemList = (CISDBItemListView) findViewById(R.id.dbItemListView);
        // getAllRecords(false) supplies the list, which setItems sorts newest first before
        // building rows.
        itemList.setItems(cache.getAllRecords(false), itemListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.ws_cache_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Export and clear-all appear only while at least one row is shown, rechecked each time
        // the menu is prepared.
        menu.findItem(R.id.menu_export).setVisible(itemList.getChildCount() > 0);
        menu.findItem(R.id.menu_clearall).setVisible(itemList.getChildCount() > 0);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 103 and 104 are the request codes used for export and import in onOptionsItemSelected; a
        // cancelled picker returns another result code and nothing happens.
        if (requestCode == 103 && resultCode == Activity.RESULT_OK)
        {
            Uri uri = data.getData();
            if (uri != null)
            {
                try
                {
                    // Mode "wt" truncates the chosen document, so rewriting an existing file
                    // leaves no bytes from its older, longer content.
                    OutputStream outputStream = getContentResolver().openOutputStream(uri, "wt");
                    List<JSONObject> jsonObject = itemList.getJsonObjectList();
                    JSONArray jsonArray = new JSONArray();
                    for (JSONObject i : jsonObject)
                    {
                        jsonArray.put(i);
                    }
                    // The file holds one JSON array of the displayed records, the same shape the
                    // import branch parses.
                    outputStream.write(jsonArray.toString().getBytes());
                    outputStream.flush();
                    outputStream.close();
                    Log.i("CIS_DBActivity", "done");
                }
                catch (Exception e)
                {
                    Log.e("CIS_DBActivity", "performExportToFile: ", e);
                }
            }
        }
        else if (requestCode == 104 && resultCode == Activity.RESULT_OK)
        {
            Uri uri = data.getData();
            if (uri != null)
            {
                // Keeps read access to the picked document after this activity ends.
                getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try (InputStream inputStream = getContentResolver().openInputStream(uri);
                     BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream)))
                {
                    String line;
                    StringBuilder stringBuilder = new StringBuilder();
                    // Reads the whole file, joining lines with newlines, before parsing it as a
                    // single JSON array.
                    while ((line = bufferedReader.readLine()) != null)
                    {
                        stringBuilder.append(line).append('\n');
                    }
                    // A null or empty array saves nothing, but the list is still reloaded below.
                    JSONArray jsonArray = CommonUtils2.parseJsonArray(stringBuilder.toString());
                    if (jsonArray != null && jsonArray.length() > 0)
                    {
                        for (int i = 0; i < jsonArray.length(); i ++)
                        {
                            JSONObject object = jsonArray.getJSONObject(i);
                            if (object != null)
                            {
                                // Each object is handed to the cache; if any step throws, records
                                // saved before it are not undone here and the list is not
                                // reloaded.
                                cache.saveJsonRecord(object);
                            }
                        }
                    }
                    // Rebuilds the rows from the cache rather than from the file, so imported and
                    // existing records show together, newest first.
                    itemList.setItems(cache.getAllRecords(false), itemListener);
                    Log.i("CIS_DBActivity", "done");
                }
                catch (Exception e)
                {
                    Log.e("CIS_DBActivity", "performImportFromFile: ", e);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id)
        {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_export:
                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("application/json");
                intent.putExtra(Intent.EXTRA_TITLE, "cis_cache");
                // The result arrives in onActivityResult under 103; the suggested file name is
                // cis_cache.
                startActivityForResult(intent, 103);
                break;
            case R.id.menu_import:
                Intent intent1 = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent1.addCategory(Intent.CATEGORY_OPENABLE);
                intent1.setType("application/json");
                startActivityForResult(intent1, 104);
                break;
            case R.id.menu_clearall:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.clear_all);
                builder.setMessage(R.string.are_you_sure);
                builder.setPositiveButton(R.string.clear_all, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                        // Only non-user records are deleted, the CisDescription cache is cleared
                        // too, and the activity closes instead of refreshing the list.
                        cache.deleteNonUserRecords();
                        CisDescription.clearCache(CISDBActivity.this);
                        finish();
                    }
                });
                builder.setNegativeButton(R.string.custom_message_cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });
                builder.show();
                break;
        }
        // Every item, handled or not, also goes to the superclass, whose return value is used.
        return super.onOptionsItemSelected(item);
    }

}
