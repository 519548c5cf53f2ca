/*
 * Shows the device's contact groups as a sectioned, skinned list and acts on them according to the
 * integer mode from the launching intent. Mode 0 assigns one contact's memberships, mode 1 edits
 * groups, and modes 2 and 3 pick groups for a multi- or single-select filter. onCreate reads the
 * intent, loads preferences and accounts, works out which groups start checked, wires the buttons
 * and calls reloadGroups. reloadGroups queries the groups summary and rebuilds groupItems,
 * sections and the adapter. onClick, onItemClick and onActivityResult flip the rows' pinned flags,
 * then write memberships, preferences or ringtones and finish with a result code; GroupAdapter
 * draws rows and headers from the shared sections list, and SetRingtoneTask writes ringtones off
 * the UI thread.
 */
package ru.lanlaren.acontactnext;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.editor.ContactEditorHelper;
import app.files.PreferenceHelper;
import app.model.IconEntry2;
import app.model.NullSafeEditor;
import app.model.NullSafePreferences;
import app.model.PhoneContact;
import app.settings.AppSettings2;
import app.settings.ContactUtils;
import settings.DeleteCancelListener;
import app.settings.DeleteGroupListener;
import app.settings.GroupCancelListener;
import settings.UndeleteGroupListener;
import toast.ToastMaker;
import unnamed.FileNames;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import ru.lanlaren.acontactnextdonateedition.R;

/**
 * The activity is its own click and item-click listener, so onClick dispatches on the view id
 * while onItemClick dispatches on the current mode.
 */
public class ContactGroupsActivity
  extends Activity
  implements View.OnClickListener, AdapterView.OnItemClickListener
{
  /**
   * Base for every result code this activity sets: + 2 after groups or memberships change, + 3
   * after filter preferences are written, + 4 when mode 0 has no raw contacts. onActivityResult
   * compares against DEFAULT_VALUE + 2, so both sides move together if this changes.
   */
  public static final int DEFAULT_VALUE = 0;
  /**
   * Set once in onCreate from ContactUtils.isAccessibilityEnabled; every setContentDescription
   * call in this class is guarded by it, so descriptions are only built when accessibility is on.
   */
  public boolean descriptionsEnabled;
  /**
   * Ringtone string shared by three steps: the ringtone button seeds it from a checked group's
   * saved value, the picker result overwrites it, and SetRingtoneTask writes it into each contact.
   */
  public String selectedRingtone = null;
  /**
   * accounts backs the account spinner in showGroupDialog, and accountsByKey indexes the same
   * IconEntry2 objects by getKey(). reloadGroups uses the map to skip accounts already in the
   * list.
   */
  public ArrayList<IconEntry2> accounts;
  public HashMap<String, IconEntry2> accountsByKey;
  public ImageButton addGroupButton;
  public ImageButton changeViewButton;
  public ImageButton checkAllButton;
  /**
   * -1 when the intent has no CONTACT_ID extra; any other value makes onCreate resolve that
   * contact's raw contacts and current group memberships.
   */
  public long contactId = -1L;
  public ImageButton deleteGroupButton;
  public ImageButton disableFilterButton;
  public ImageButton editModeButton;
  public GroupAdapter adapter;
  /**
   * Only filled in mode 1, by loadPreferences, from the JSON object stored under
   * accounts_groups_ringtones and keyed by groupKey. In every other mode it stays null, and the
   * ringtone button that reads it is hidden in those modes.
   */
  public HashMap<String, String> groupRingtones;
  public ListView listView;
  /**
   * Read from the MODE extra with default -1. For 2 or 3 it is replaced by the last filter mode
   * saved by ibChangeViewMode, and it selects the preference keys, visible buttons and click
   * behaviour.
   */
  public int mode = 0;
  /**
   * reloadGroups replaces this list, so after the first reload the adapter's backing list is a
   * separate list holding the same PhoneContact objects. Flipping pinned here is therefore seen by
   * the adapter, and clear/addAll/notifyDataSetChanged rebuilds the rows.
   */
  public ArrayList<PhoneContact> groupItems = new ArrayList(); 
  /**
   * Account filter clause from ContactsDatabase, stored either empty or with a leading " AND ", so
   * reloadGroups can append it straight after its last condition.
   */
  public String extraSelection = "";
  /**
   * These three list filters are read per mode from preference keys suffixed with the mode number.
   * Each toolbar toggle saves its flag and reloads the list.
   */
  public boolean showDeleted;
  public boolean showEmptyGroups;
  public boolean showInvisible;
  /**
   * Holds one IconEntry2 per run of rows that share an account in the sorted query, each created
   * with the list position of its first group as count. GroupAdapter uses this as its section
   * index.
   */
  public ArrayList<IconEntry2> sections;
  public ImageButton setRingtoneButton;
  public ImageButton showDeletedButton;
  public ImageButton showEmptyButton;
  public ImageButton showInvisibleButton;
  public TextView titleView;
  /**
   * Display density, used to turn dp values into pixels in onCreate's padding maths.
   */
  public float scale = myApplication.density;
  /**
   * Maps atype + "|" + aname to the contact's raw contact id in that account. In mode 0 the Apply
   * button looks it up with PhoneContact.getKey() to find which raw contact a membership row
   * belongs to.
   */
  public HashMap<String, Long> rawContactIds = new HashMap();
  /**
   * Group ids that start checked: the contact's current memberships in mode 0, or the saved filter
   * ids in modes 2 and 3. reloadGroups passes membership in this set to each PhoneContact, so
   * checks survive a reload only if they are in the set.
   */
  public HashSet<Long> selectedGroupIds = new HashSet();
  /**
   * Data-table selection for the group_membership rows of the contact's raw contacts, built in
   * onCreate; it stays empty when the contact has no raw contacts.
   */
  public String rawContactSelection = "";
  /**
   * OR of account_name/account_type pairs for the contact's raw contacts, so that in mode 0 only
   * groups of those accounts are listed. When empty, reloadGroups substitutes "1", which applies
   * no restriction.
   */
  public String accountSelection = "";
  
  /**
   * Builds the add/edit dialog. groupId -1 creates a new group in the account picked in the
   * spinner; any other id renames that group or changes its visibility, with the spinner locked to
   * accountType. On confirmation it writes to ContactsContract.Groups, remembers the account,
   * reloads the list and sets result 2.
   */
  public void showGroupDialog(final long groupId, String groupName, boolean visible, final String accountType)
  {
    LayoutInflater li = LayoutInflater.from(this);
    View promptsView = li.inflate(R.layout.dialog_edit_group, null);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(groupId == -1L ? R.string.new_title : R.string.edit_title);
    builder.setView(promptsView);
    Spinner spinnerAccaunt = (Spinner)promptsView.findViewById(R.id.spinnerAccaunt);
    spinnerAccaunt.setBackgroundDrawable(myApplication.defaultTheme.getSpinnerBackground());
    spinnerAccaunt.setPopupBackgroundDrawable(null);
    // Spinner adapter over the shared accounts list that shows each IconEntry2 by toString().
    // getView styles the collapsed spinner, and getDropDownView styles the popup rows.
    ArrayAdapter<IconEntry2> adapter = new ArrayAdapter<IconEntry2>(this, android.R.layout.simple_list_item_1, this.accounts)
    {
      public Drawable dropDownBackground = null;
      @Override
      public View getDropDownView(int position, View convertView, ViewGroup parent)
      {
        // The skin's drop-down background is fetched for the popup ListView on the first bind, and
        // again only when the list's background no longer matches the cached drawable.
        if ((parent != null) && ((parent instanceof ListView))&&(this.dropDownBackground == null || ((ListView) parent).getBackground() != this.dropDownBackground)) {
        	dropDownBackground = myApplication.defaultTheme.getDropDownBackground((ListView) parent);
         }
        
        // Only newly created views are styled; recycled views already carry the style and just
        // receive new text.
        if (convertView == null)
        {
          convertView = super.getView(position, convertView, parent);
          myApplication.defaultTheme.styleDropDownItem((TextView)convertView);
        }
        ((TextView) convertView).setText(getItem(position).toString());
        return convertView;
      }
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
          convertView = super.getView(position, convertView, parent);
       } 
        TextView tv = ((TextView) convertView);
        tv.setTextColor(myApplication.defaultTheme.dialogTextColor);
        tv.setBackgroundDrawable(null);
        tv.setText(getItem(position).toString());
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        return convertView;
      }
    };
    spinnerAccaunt.setAdapter(adapter);
    // Preselects the group's own account when editing; otherwise the last account used, or else
    // the first entry.
    if (adapter.getCount() > 0) {
      if (accountType != null)
      {
        // b stays true when no entry's key matches accountType.
        boolean b = true;
        for (int i = 0; i < adapter.getCount(); i++) {
          if (accountType.equals(((IconEntry2) adapter.getItem(i)).getKey()))
          {
            spinnerAccaunt.setSelection(i);
            spinnerAccaunt.setEnabled(false);
            b = false;
            break;
          }
        }
        // With no matching account the method returns here, before the buttons are added and the
        // dialog is created, so no dialog appears for that group.
        if (b) {
          return;
        }
      }
      else
      {
        boolean b = true;
        // Written by the positive button below, so a new group defaults to whichever account was
        // used last time.
        String lastAccountId = PreferenceHelper.getString(this, "contactgroups_show_last_accountid", "");
        if (lastAccountId.length() > 0) {
          for (int i = 0; i < adapter.getCount(); i++) {
            if (lastAccountId.equals(((IconEntry2) adapter.getItem(i)).getKey()))
            {
              spinnerAccaunt.setSelection(i);
              b = false;
              break;
            }
          }
       }
        if (b) {
          spinnerAccaunt.setSelection(0);
       }
      }
    }
    ((EditText)promptsView.findViewById(R.id.input_text_edit)).setText(groupName);
    ((CheckBox)promptsView.findViewById(R.id.checkBoxVisible)).setButtonDrawable(myApplication.defaultTheme.getCheckBoxButtonDrawable());
    ((CheckBox)promptsView.findViewById(R.id.checkBoxVisible)).setChecked(visible);
    ((CheckBox)promptsView.findViewById(R.id.checkBoxVisible)).setText(getResources().getString(R.string.groups_group_visible));
    ((EditText)promptsView.findViewById(R.id.input_text_edit)).setTextColor(myApplication.defaultTheme.dialogTextColor);

    ((CheckBox)promptsView.findViewById(R.id.checkBoxVisible)).setTextColor(myApplication.defaultTheme.dialogTextColor);

    builder.setPositiveButton(groupId != -1L ? R.string.apply : R.string.new_title, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int id)
      {
        String data = "";
        String label = "";
        String newName = ((EditText)promptsView.findViewById(R.id.input_text_edit)).getText().toString();
        boolean checked = ((CheckBox)promptsView.findViewById(R.id.checkBoxVisible)).isChecked();
        String group_visible = checked ? "1" : "0";
        IconEntry2 key = (IconEntry2) ((Spinner)promptsView.findViewById(R.id.spinnerAccaunt)).getSelectedItem();
        // The dialog acts only if the name or visibility changed, the name is non-empty and an
        // account is selected; the bitwise OR of the two 0/1 ints means "either changed". A new
        // group starts with name "", so any non-empty name counts as a change.
        if (((!newName.equals(groupName) ? 1 : 0) | (checked != visible ? 1 : 0)) != 0 && 
          (newName.length() > 0) && (key != null)) {
          try
          {
            // An edit touches only title and group_visible, so an existing group never changes
            // account here.
            if (groupId != -1L)
            {
              ContentValues values = new ContentValues(2);
              values.put("title", newName);
              values.put("group_visible", group_visible);
              getContentResolver().update(ContactsContract.Groups.CONTENT_URI, values, "_id" + "=" + groupId, null);
            }
            else
            {
              ContentValues values = new ContentValues(4);
              
              values.put("title", newName);
              values.put("group_visible", group_visible);  
              // account_name is stored as null when key.phone is set, and account_type as null
              // when key.local is set; otherwise the entry's number and label are stored.
              values.put("account_name", ((IconEntry2)key).phone ? null : ((IconEntry2)key).number);
              values.put("account_type", ((IconEntry2)key).local ? null : ((IconEntry2)key).label);
              
              getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, values);
              // only a newly inserted group is selected after reloading
              label = newName;
              data = key.getKey();
            }
          }
          catch (Exception e)
          {
            ToastMaker.makeText(ContactGroupsActivity.this, e.toString(), Toast.LENGTH_SHORT).toast.show();
            return;
          }
          PreferenceHelper.putString(ContactGroupsActivity.this, "contactgroups_show_last_accountid", key.getKey());
          reloadGroups(label, data);
          // Result 2 is the code that the mode-0 or mode-2 caller's onActivityResult (request 107)
          // reloads on.
          setResult(DEFAULT_VALUE + 2);
        }
      }
    });
    builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int id)
      {
        dialog.cancel();
      }
    });
    AlertDialog alertDialog = builder.create();
    
    alertDialog.show();
    myApplication.defaultTheme.styleDialog(alertDialog, true);
  }
  
  /**
   * Rebuilds groupItems and sections from the groups summary, then refreshes the adapter and
   * button states. When both arguments are non-empty, it scrolls to the first row whose getKey()
   * equals accountSelectOnSuccess and whose name equals selectOnSuccess.
   */
  public final void reloadGroups(String selectOnSuccess, String accountSelectOnSuccess)
  {
    this.groupItems = new ArrayList();
    sections = new ArrayList();
    String selection = "";
    // Example: showDeleted false, showInvisible false, showEmptyGroups true and no account
    // restriction give "deleted=0 AND group_visible=1 AND (1) AND auto_add=0 AND favorites=0",
    // followed by extraSelection.
    selection = selection + (this.showDeleted ? "deleted=1 AND " : "deleted=0 AND ");
    selection = selection + (this.showInvisible ? "" : "group_visible=1 AND ");
    selection = selection + (this.showEmptyGroups ? "" : "summ_count>0 AND ");
    // The placeholder "1" keeps the parentheses valid when no account restriction applies, as in
    // every mode except 0 with a contact.
    selection = selection + "(" + (this.accountSelection.length() > 0 ? this.accountSelection : "1")+ ") AND ";    
    // Groups flagged auto_add or favorites are always excluded, whatever the toggles say.
    selection =selection+( "auto_add") + "=0 AND " + "favorites" + "=0" + this.extraSelection;
    
    // Sorting by account_name first keeps each account name's groups next to each other, which the
    // section detection below relies on to open one header per account run.
    Cursor cur = getContentResolver().query(ContactsContract.Groups.CONTENT_SUMMARY_URI, new String[] { "_id", "title", "account_name", "account_type", "summ_count", "group_visible", "system_id", "deleted" }, selection, null, "account_name ASC, title ASC");
    if (cur != null)
    {
      if (cur.moveToFirst())
      {
        // aname and atype start as "-" so the first row always opens a section. The null flags are
        // compared as well, so a null column and an empty string count as different accounts.
        boolean anamen = false;
        boolean atypen = false;
        int acount = 0;
        String aname = "-";
        String atype = "-";
        do
        {
          long id = cur.getLong(0);
          String title = cur.getString(1);
          boolean vanamen = cur.isNull(2);
          boolean vatypen = cur.isNull(3);
          String vaname = vanamen ? "" : cur.getString(2);
          String vatype = vatypen ? "" : cur.getString(3);
          int vscount = cur.getInt(4);
          boolean visible = cur.getInt(5) == 1;
          // A group counts as system when its system_id is non-empty.
          boolean system = !TextUtils.isEmpty(cur.getString(6));
          boolean deleted = cur.getInt(7) == 1;
          this.groupItems.add(new PhoneContact(id, vaname, title, vatype, vanamen, vatypen, vscount, visible, system,deleted, this.selectedGroupIds.contains(Long.valueOf(id))));
          IconEntry2 ie;
          // A new section opens whenever any account field changes. acount is the row's position
          // in groupItems, so account A with 3 groups followed by account B with 2 gives sections
          // starting at 0 and 3.
          if ((!atype.equals(vatype)) || (!aname.equals(vaname)) || (anamen != vanamen) || (atypen != vatypen))
          {
            ie = new IconEntry2(vaname, vatype, vanamen, vatypen, acount, getAccountIcon(vatype));
            this.sections.add(ie);
            // Accounts seen only through their groups are added to the spinner list here too,
            // unless already listed or rejected by isAccountAllowed.
            if ((!this.accountsByKey.containsKey(ie.getKey())) && (isAccountAllowed(vatype.toLowerCase())))
            {
              accountsByKey.put(ie.getKey(), ie);
              accounts.add(ie);
            }
            aname = vaname;
            atype = vatype;
            anamen = vanamen;
            atypen = vatypen;
          }
          acount++;
        } while (cur.moveToNext());
      }
      cur.close();
    }
    // Rebuilds the adapter's own list from the new groupItems; see the note on groupItems.
    adapter.clear();
    adapter.addAll(this.groupItems);
    adapter.notifyDataSetChanged();
    
    // In edit mode a reload disables the ringtone and delete buttons, and adding a group is
    // allowed only while live (not deleted) groups are shown.
    if (mode == 1)
    {
        myApplication.defaultTheme.setActionButtonEnabled(false,setRingtoneButton, myApplication.defaultTheme.ringtoneIcon.getActionIcon());
        myApplication.defaultTheme.setActionButtonEnabled(false,deleteGroupButton, (showDeleted ? myApplication.defaultTheme.undeleteIcon : myApplication.defaultTheme.deleteIcon).getActionIcon());
        myApplication.defaultTheme.setActionButtonEnabled(!showDeleted,addGroupButton,myApplication.defaultTheme.addGroupIcon.getActionIcon());
    }
      
    // hasCheckedGroups is true when any row is checked, not only when all rows are, and the
    // check-all icon follows that.
    boolean allChecked = hasCheckedGroups();
    checkAllButton.setImageDrawable((allChecked ?myApplication.defaultTheme.checkAllOnIcon : myApplication.defaultTheme.checkAllOffIcon).getActionIcon());
    if(descriptionsEnabled)checkAllButton.setContentDescription(getString((allChecked ?myApplication.defaultTheme.checkAllOnIcon : myApplication.defaultTheme.checkAllOffIcon).iconSize));
    if ((selectOnSuccess.length() > 0) && (accountSelectOnSuccess.length() > 0))
    {
      PhoneContact g;
      for (int i = 0; i < adapter.getCount(); i++)
      {
        g = (PhoneContact) adapter.getItem(i);
        if ((g != null) && (accountSelectOnSuccess.equals(((PhoneContact)g).getKey())) && (selectOnSuccess.equals(((PhoneContact)g).name)))
        {
          final int selected = i;
          // Posted so the selection applies after the ListView has taken in the new adapter
          // contents.
          listView.post(new Runnable()
          {
            public void run()
            {
              listView.setSelection(selected);
            }
          });
          break;
        }
      }
    }
  }
  
  /**
   * Reads the mode-specific filter flags, the ringtone map in edit mode, and the account filter.
   * Called from onCreate once mode is final, and again when ibChangeViewMode switches between 2
   * and 3, because the keys depend on mode. Defaults are: invisible groups shown except in mode 2,
   * empty groups shown except in modes 2 and 3, and deleted groups hidden.
   */
  public final void loadPreferences()
  {
    NullSafePreferences p = new NullSafePreferences(this);
    if (this.mode == 1)
    {
      this.groupRingtones = new HashMap();
      try
      {
        // An empty JSON object is the fallback when preferences are unavailable or the key is
        // missing. A parse error is printed, and whatever entries were already copied stay in the
        // map.
        String defaultJson = new JSONObject().toString();
        SharedPreferences sp = p.prefs;
        JSONObject root = new JSONObject(sp != null ? sp.getString("accounts_groups_ringtones", defaultJson) : defaultJson);
        Iterator it = root.keys();
        while (it.hasNext())
        {
          String key = (String)it.next();
          // Each value is cast to String, so a non-string value throws and ends the loop, leaving
          // the earlier entries in place.
          String value = (String)root.get(key);
          this.groupRingtones.put(key, value);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    this.scale =myApplication.density;
     
    this.showInvisible = p.getBoolean("contactgroups_show_invisible_" + this.mode, this.mode != 2);
    
    this.showDeleted= p.getBoolean("contactgroups_show_deleted_" + this.mode, false);
    
    this.showEmptyGroups = p.getBoolean("contactgroups_show_empty_groups_" + this.mode, (this.mode != 2) && (this.mode != 3));
    
    ContactsDatabase.loadAccountSettings(p);
    
    String s = ContactsDatabase.buildAccountFilter(false);
    // A non-empty filter gets an " AND " prefix so it can be appended directly; an empty one adds
    // nothing.
    this.extraSelection = (TextUtils.isEmpty(s) ? "" : " AND " + s);
  }
  
  /**
   * Syncs the toolbar with the checked rows. Outside edit mode only the check-all icon changes. In
   * edit mode any check enables delete (or undelete while deleted groups are shown), and the
   * ringtone button is enabled only when a checked group has members.
   */
  public void updateButtons()
  {
    boolean allChecked=false;
    if (this.mode != 1)
    {
      allChecked = hasCheckedGroups();
      checkAllButton.setImageDrawable((allChecked ?myApplication.defaultTheme.checkAllOnIcon : myApplication.defaultTheme.checkAllOffIcon).getActionIcon());
      if(descriptionsEnabled)checkAllButton.setContentDescription(getString((allChecked ?myApplication.defaultTheme.checkAllOnIcon : myApplication.defaultTheme.checkAllOffIcon).iconSize));
    }
    else
    {
      allChecked = hasCheckedGroups();
      if (allChecked)
      {
      	myApplication.defaultTheme.setActionButtonEnabled(true,deleteGroupButton,(showDeleted ? myApplication.defaultTheme.undeleteIcon : myApplication.defaultTheme.deleteIcon).getActionIcon());
        boolean jocon = false;
        for (int i = 0; i < adapter.getCount(); i++)
        {
          PhoneContact g = (PhoneContact) adapter.getItem(i);
          // g.order is the member count shown in each row, so a ringtone is offered only if some
          // checked group has at least one contact.
          if ((g != null) && (g.pinned) && (g.order > 0))
          {
            jocon = true;
            break;
          }
        }
        myApplication.defaultTheme.setActionButtonEnabled(jocon,setRingtoneButton, myApplication.defaultTheme.ringtoneIcon.getActionIcon());
        
        checkAllButton.setImageDrawable(myApplication.defaultTheme.checkAllOnIcon.getActionIcon());
        if(descriptionsEnabled)checkAllButton.setContentDescription(getString( myApplication.defaultTheme.checkAllOnIcon.iconSize));
      }
      else
      {
     		myApplication.defaultTheme.setActionButtonEnabled(false,deleteGroupButton,(showDeleted ? myApplication.defaultTheme.undeleteIcon : myApplication.defaultTheme.deleteIcon).getActionIcon());
        myApplication.defaultTheme.setActionButtonEnabled(false,setRingtoneButton, myApplication.defaultTheme.ringtoneIcon.getActionIcon());
        checkAllButton.setImageDrawable(myApplication.defaultTheme.checkAllOffIcon.getActionIcon());
        if(descriptionsEnabled)checkAllButton.setContentDescription(getString( myApplication.defaultTheme.checkAllOffIcon.iconSize));
      }
    }
  }
  
  /**
   * Handles two requests: 107 comes from the edit-mode instance started by ibEditMode, and 120
   * from the ringtone picker started by ibSetRingtone. Without data, request 120 does nothing.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    switch (requestCode)
    {
    case 107: 
      // Reloads only when the edit instance reported changes with result 2.
      if (resultCode == DEFAULT_VALUE + 2) {
        reloadGroups("", "");
     }
      break;
    case 120: 
      if (data != null)
      {
        Uri uri = (Uri)data.getParcelableExtra("android.intent.extra.ringtone.PICKED_URI");
        selectedRingtone = ContactEditorHelper.ringtoneUriToString(uri);
        
        // ring maps each checked group's groupKey to the picked ringtone; GroupsSaveClickListener
        // receives it together with the member contact ids.
        HashMap ring = new HashMap();
        
        int count = 0;
        String values = "";
        String names = "";
        PhoneContact g;
        for (int i = 0; i < adapter.getCount(); i++)
        {
          g = (PhoneContact) adapter.getItem(i);
          if ((g != null) && (g.pinned))
          {
            names= names + "\n\n- '" + g.name + "' (" + g.formatLabel(true) + ")";
            // Group ids are collected with a trailing comma; for example, groups 5 and 9 give
            // "5,9," and count 2, so the clause below uses the IN form, while a single group uses
            // "=".
            values =values+ String.valueOf(g.id) + ",";
            count++;
            ring.put(groupKey(g), selectedRingtone);
          }
        }
        int i;
        if (count == 0) {
          i = R.string.noGroups;
        } else {
          // In group_membership data rows data1 holds the group id, so this query returns every
          // contact belonging to any checked group.
          String selection = "data1" + (count > 1 ? " IN (" : "=") + com.ibm.icu.impl.number.EndTrimmer.cut(values,1,0) + (count > 1 ? ")" : "");
          selection =selection+ " AND " + "mimetype" + "='";
          selection = selection+( "vnd.android.cursor.item/group_membership") + "'";
          Cursor cur = getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { "contact_id" }, selection, null, null);
          // A HashSet merges contacts that are members of several checked groups into one id each.
          HashSet<Long> contacts = new HashSet();
          if ((cur != null) && (cur.moveToFirst())) {
            do
            {
              contacts.add(Long.valueOf(cur.getLong(0)));
            } while (cur.moveToNext());
          }
          if (cur != null) {
            cur.close();
          }
          // Returns right after showing the confirmation, so the toast below appears only when no
          // group was checked or the groups have no members.
          if (contacts.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.menu_set_ring_tone).setMessage(getString(R.string.set_selected_ringtone_for_contacts_from_groups) + " " + names).setCancelable(false).setPositiveButton(android.R.string.yes, new GroupsSaveClickListener(this, ring, contacts)).setNegativeButton(android.R.string.no, new GroupCancelListener(this));
            
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            myApplication.defaultTheme.styleDialog(alertDialog, true);
            return;
          }
          i = R.string.noContacts;
        }
        ToastMaker.makeText(this, getString(i), Toast.LENGTH_SHORT).toast.show();
      }
      break;
    }
  }
  
  @Override
  public void onClick(final View v)
  {
    switch (v.getId())
    {
    case R.id.ibSetRingtone: 
    {
      // Seeds the picker with the ringtone saved for the first checked group that has one; if none
      // has one, selectedRingtone keeps its previous value.
      for (int i = 0; i < adapter.getCount(); i++)
      {
        PhoneContact g = (PhoneContact) adapter.getItem(i);
        if ((g != null) && (g.pinned) && (groupRingtones.containsKey(groupKey(g))))
        {
          selectedRingtone = ((String)groupRingtones.get(groupKey(g)));
          break;
        }
      }
      Intent intent = new Intent("android.intent.action.RINGTONE_PICKER");
      intent.putExtra("android.intent.extra.ringtone.SHOW_DEFAULT", true);
      intent.putExtra("android.intent.extra.ringtone.TYPE", 1);
      intent.putExtra("android.intent.extra.ringtone.SHOW_SILENT", true);
      intent.putExtra("android.intent.extra.ringtone.EXISTING_URI", ContactEditorHelper.parseRingtoneUri(this.selectedRingtone));
      try
      {
        // The pick comes back to onActivityResult with request 120; if no picker app exists, a
        // toast is shown instead.
        startActivityForResult(intent, 120);
      }
      catch (ActivityNotFoundException e)
      {
        ToastMaker.makeText(this, getResources().getText(R.string.missing_app), Toast.LENGTH_SHORT).toast.show();
      }
      break;
    }
    case R.id.ibEditMode: 
    {
      // Opens a second instance of this activity in edit mode, under request 107, so
      // onActivityResult can reload when that instance reports changes.
      Intent intent = new Intent().setClass(this, ContactGroupsActivity.class);
      intent.putExtra("MODE", 1);
      startActivityForResult(intent, 107);
      
      break;
    }
    case R.id.ibChangeViewMode: 
      // Toggles between multi-select (2) and single-select (3), saves the choice as the filter
      // default, and reloads the preferences because the flag keys include the mode. It then
      // restyles the title and panels and reloads the list.
      if ((mode == 2) || (mode == 3))
      {
        if (mode == 2) {
          mode = 3;
        } else {
          mode = 2;
        }
        PreferenceHelper.putInt(this, "contactgroups_filter_by_group_default_mode", mode);
        loadPreferences();
        if (mode == 2)
        {
          titleView.setText(R.string.filter_by_groups);

          // Multi-select shows the button panel and toolbar again; single-select hides them
          // because a tap on a row finishes at once.
          findViewById(R.id.buttonPanel).setVisibility(View.VISIBLE);
          findViewById(R.id.title_toolbar).setVisibility(View.VISIBLE);

          showInvisibleButton.setImageDrawable((showInvisible ? myApplication.defaultTheme.showInvisibleOnIcon: myApplication.defaultTheme.showInvisibleOffIcon).getActionIcon());
          showEmptyButton.setImageDrawable((showEmptyGroups ? myApplication.defaultTheme.showEmptyOnIcon : myApplication.defaultTheme.showEmptyOffIcon).getActionIcon());
          changeViewButton.setImageDrawable(myApplication.defaultTheme.multiSelectIcon.getActionIcon());
          
          if(descriptionsEnabled)changeViewButton.setContentDescription(getString(myApplication.defaultTheme.multiSelectIcon.iconSize));
        }
        else
        {
          titleView.setText(R.string.filter_by_group);
          findViewById(R.id.buttonPanel).setVisibility(View.GONE);
          findViewById(R.id.title_toolbar).setVisibility(View.GONE);
          changeViewButton.setImageDrawable(myApplication.defaultTheme.singleSelectIcon.getActionIcon());
          if(descriptionsEnabled)changeViewButton.setContentDescription(getString(myApplication.defaultTheme.singleSelectIcon.iconSize));

        }
        reloadGroups("", "");
        ToastMaker.makeText(this,(mode == 2 ? getString(R.string.multiselect_on) : getString(R.string.multiselect_off)),Toast.LENGTH_SHORT).toast.show();
      }
      break;
    case R.id.ibDisableFilter: 
    {
      // Clears every check and saves an empty group list, display true and an empty filter name,
      // then returns result 3.
      for(PhoneContact g:groupItems) g.pinned = false;
      adapter.clear();
      adapter.addAll(this.groupItems);
      adapter.notifyDataSetChanged();
      
      // getDefaultSharedPreferences is wrapped so a failure leaves pr null. NullSafeEditor's
      // prefsEditor is then checked before every put, and this pattern repeats wherever filter
      // preferences are written.
      SharedPreferences pr = null;
      try
      {
        pr = PreferenceManager.getDefaultSharedPreferences(this);
      }
      catch (Exception e) {}
      NullSafeEditor editor = new NullSafeEditor(pr);
      if (editor.editor != null) {
        editor.editor.putString("contacts_groups_to_show_list_string", "");
      }
      if (editor.editor != null) {
        editor.editor.putBoolean("contacts_groups_to_show_display", true);
      }
      if (editor.editor != null) {
        editor.editor.putString("stringCurrentContactsGroupFilteringMode", "");
      }
      editor.commit();
      setResult(DEFAULT_VALUE + 3);
      finish();
      
      break;
    }
    case R.id.button1: 
      
      // The meaning of button1 depends on the mode: Close in mode 1, Apply in mode 0, Show in mode
      // 2; any other mode ignores it.
      switch (mode)
      {
      default: 
        return;
      case 1: 
      	finish();
        break;
      case 0: 
        // Writes only rows whose check changed since loading. A newly checked row inserts a
        // group_membership row for the contact's raw contact in that group's account; an unchecked
        // row deletes it. Rows whose account holds no raw contact of this contact are skipped.
        for (PhoneContact g:groupItems)
        {
          if ((g.pinned != g.initialPinned))
          {
            long rawContactId = rawContactIds.containsKey(g.getKey()) ? ((Long)rawContactIds.get(g.getKey())).longValue() : -1L;
            if (rawContactId != -1L)
            {
              if (g.pinned)
              {
                ContentValues values = new ContentValues();
                values.put("mimetype", "vnd.android.cursor.item/group_membership");
                values.put("data1", Long.valueOf(g.id));
                values.put("raw_contact_id", Long.valueOf(rawContactId));
                getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
              }
              else
              {
                String where = "mimetype" + "='" + "vnd.android.cursor.item/group_membership" + "' and " + "data1" + "=" + String.valueOf(g.id) + " and " + "raw_contact_id" + "=" + String.valueOf(rawContactId);
                getContentResolver().delete(ContactsContract.Data.CONTENT_URI, where, null);
              }
            }
          }
        }
        setResult(DEFAULT_VALUE + 2);
        finish();
        break;
      case 2: 
        // Builds the id list and display names from the checked rows; for example, groups 4
        // "Family" and 7 "Work" give "4,7" and "Family, Work". They are saved with display true,
        // and result 3 is returned.
        String sgels = "";
        String selectMode = "";
        for (PhoneContact g:groupItems)
        {
          if (g.pinned)
          {
            if (sgels.length() > 0) {
              sgels =FileNames.concat( sgels, ",");
           }
            sgels += String.valueOf(g.id);
            if (selectMode.length() > 0) {
              selectMode = FileNames.concat(selectMode, ", ");
           }
            selectMode += g.name;
          }
        }
        SharedPreferences pr = null;
        try
        {
          pr = PreferenceManager.getDefaultSharedPreferences(this);
        }
        catch (Exception e) {}
        NullSafeEditor editor = new NullSafeEditor(pr);
        if (editor.editor != null) {
          editor.editor.putString("contacts_groups_to_show_list_string", sgels);
        }
        if (editor.editor != null) {
          editor.editor.putBoolean("contacts_groups_to_show_display", true);
        }
        if (editor.editor != null) {
          editor.editor.putString("stringCurrentContactsGroupFilteringMode", selectMode);
        }
        editor.commit();
        setResult(DEFAULT_VALUE + 3);
        finish();
      }
      break;
    // Cancel finishes without setting a result in modes 0 and 2; other modes ignore it.
    case R.id.button2: 
      switch (mode)
      {
        case 0: 
        case 2: 
          finish();
        }
      break;
    case R.id.button3: 
      // Builds the same lists as Show in mode 2, but saves contacts_groups_to_show_display as
      // false.
      if (mode == 2)
      {
        String s_2 = "";
        String selectMode = "";
        for (PhoneContact g:groupItems)
        {
          if (g.pinned)
          {
            if (s_2.length() > 0) {
              s_2 =FileNames.concat(s_2, ",");
            }
            s_2 = s_2+ String.valueOf(g.id);
            if (selectMode.length() > 0) {
              selectMode = FileNames.concat(selectMode, ", ");
           }
            selectMode +=g.name;
          }
        }
        SharedPreferences p_2 = null;
        try
        {
          p_2 = PreferenceManager.getDefaultSharedPreferences(this);
        }
        catch (Exception e) {}
        NullSafeEditor editor_2 = new NullSafeEditor(p_2);
        if (editor_2.editor != null) {
          editor_2.editor.putString("contacts_groups_to_show_list_string", s_2);
        }
        if (editor_2.editor != null) {
          editor_2.editor.putBoolean("contacts_groups_to_show_display", false);
        }
        if (editor_2.editor != null) {
          editor_2.editor.putString("stringCurrentContactsGroupFilteringMode", selectMode);
        }
        editor_2.commit();
        setResult(DEFAULT_VALUE + 3);
        finish();
      }
      break;
    case R.id.ibShowDeleted: 
      // Each toggle flips its flag, saves it under the mode-suffixed key, swaps the icon and
      // reloads, so the list always matches the saved state.
      showDeleted = !showDeleted;
      PreferenceHelper.putBoolean(this,"contactgroups_show_deleted_" +mode,showDeleted);
     showDeletedButton.setImageDrawable((showDeleted ?myApplication.defaultTheme.showDeletedOnIcon :myApplication.defaultTheme.showDeletedOffIcon).getActionIcon());
     if(descriptionsEnabled)showDeletedButton.setContentDescription(getString((showDeleted ?myApplication.defaultTheme.showDeletedOnIcon :myApplication.defaultTheme.showDeletedOffIcon).iconSize));
      reloadGroups("", "");
      ToastMaker.makeText(this,getString(showDeleted ? R.string.deleted_show : R.string.deleted_hide),Toast.LENGTH_SHORT).toast.show();
      break;
    case R.id.ibShowInvisible: 
      showInvisible = !showInvisible;
      PreferenceHelper.putBoolean(this,"contactgroups_show_invisible_" +mode,showInvisible);
     showInvisibleButton.setImageDrawable((showInvisible ?myApplication.defaultTheme.showInvisibleOnIcon :myApplication.defaultTheme.showInvisibleOffIcon).getActionIcon());
      
     if(descriptionsEnabled)showInvisibleButton.setContentDescription(getString((showInvisible ?myApplication.defaultTheme.showInvisibleOnIcon :myApplication.defaultTheme.showInvisibleOffIcon).iconSize));
      reloadGroups("", "");
      ToastMaker.makeText(this,getString(showInvisible ?R.string.invisible_show : R.string.invisible_hide),Toast.LENGTH_SHORT).toast.show();
      break;
    case R.id.ibShowEmptyGroups: 
      showEmptyGroups = !showEmptyGroups;
      PreferenceHelper.putBoolean(this,"contactgroups_show_empty_groups_" +mode,showEmptyGroups);
     showEmptyButton.setImageDrawable((showEmptyGroups ?myApplication.defaultTheme.showEmptyOnIcon :myApplication.defaultTheme.showEmptyOffIcon).getActionIcon());
      
     if(descriptionsEnabled)showEmptyButton.setContentDescription(getString((showEmptyGroups ?myApplication.defaultTheme.showEmptyOnIcon :myApplication.defaultTheme.showEmptyOffIcon).iconSize));
      reloadGroups("", "");
      ToastMaker.makeText(this,getString(showEmptyGroups ?R.string.empty_groups_show : R.string.empty_groups_hide),Toast.LENGTH_SHORT).toast.show();
      break;
    case R.id.ibAddGroup: 
      // groupId -1 with a null account type makes the dialog create a group and preselect the last
      // used account.
      showGroupDialog(-1L, "", true, null);
      break;
    case R.id.ibDeleteGroup:
    {
      // Collects the checked groups' names for the confirmation text and their ids for the clause
      // passed to the listener.
      String ids = "";
      String names = "";
      int c = 0;
      for (int i = 0; i < adapter.getCount(); i++)
      {
        PhoneContact g = (PhoneContact) adapter.getItem(i);
        if ((g != null) && (g.pinned))
        {
          names =names+ "\n\n- '" + g.name + "' (" +g.formatLabel(true)+ ")";
          
          ids =ids+ String.valueOf(g.id) + ",";
          c++;
        }
      }
      
      // With nothing checked, no dialog is shown.
      if (c == 0) {
        return;
      }
     
      // Turns the id list into a clause suffix: a closing parenthesis is appended and "=" or " IN
      // (" is prepended, depending on whether one or several groups are checked. The listener
      // receives this suffix.
      ids = com.ibm.icu.impl.number.EndTrimmer.cut(ids,1,0);
      ids = ids + (c > 1 ? ")" : "");
      ids =  (c > 1 ? " IN (" : "=") + ids;
      
      // While deleted groups are listed, the same button offers to undelete the checked groups
      // instead.
      if (showDeleted)
      {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
      
        builder.setTitle(R.string.alertdialog_undelete_group).setMessage(getString(R.string.undelete_groups) + " " + names).setCancelable(false).setPositiveButton(android.R.string.yes, new UndeleteGroupListener(this, ids)).setNegativeButton(android.R.string.no, new GroupCancelListener(this));
      
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        myApplication.defaultTheme.styleDialog(alertDialog, true);
      }
      else
      {
      
      	AlertDialog.Builder builder = new AlertDialog.Builder(this);
      
        builder.setTitle(R.string.delete_title).setMessage(getString(R.string.delete_groups) + " " + names).setCancelable(false).setPositiveButton(android.R.string.yes, new DeleteGroupListener(this, ids)).setNegativeButton(android.R.string.no, new DeleteCancelListener(this));
      
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        myApplication.defaultTheme.styleDialog(alertDialog, true);
      }
      break;
    }
    case R.id.ibCheck:  
    {
      // Check-all works as a toggle: if any row is checked, all rows are cleared; otherwise all
      // rows are checked.
      boolean allChecked = !hasCheckedGroups();
      for (PhoneContact g:groupItems) g.pinned = allChecked; 
      adapter.clear();
      adapter.addAll(this.groupItems);
      adapter.notifyDataSetChanged();
      
      updateButtons();     
      break;
    }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Sets up the window and skin padding, resolves mode and the starting checks, styles and wires
    // every button, hides the controls the mode does not use, then performs the first reload.
    super.onCreate(savedInstanceState);
    this.setTheme(myApplication.themeId);
  
    
    descriptionsEnabled = ContactUtils.isAccessibilityEnabled(this); 
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
    setContentView(R.layout.activity_contact_groups);
    
    getWindow().setBackgroundDrawable(new ColorDrawable(0));
    Display display = getWindowManager().getDefaultDisplay();
    display.getWidth();
    display.getHeight();
    
    Window window = getWindow();
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.setNavigationBarColor(0xA0000000);
    window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
    
    FrameLayout fsd = (FrameLayout)getWindow().getDecorView().findViewById(android.R.id.content);
    if (fsd != null) {
     fsd.setForeground(null);
   }
    
    View parentPanel = findViewById(R.id.parentPanel);
    if (parentPanel != null)
    {
      parentPanel.setBackgroundDrawable(myApplication.defaultTheme.getDialogBackground());
      
      if (myApplication.defaultTheme.dialogFrame.change_background)
      {
        float border_radii = myApplication.defaultTheme.dialogFrame.radius_corners;
        float stroke_width = myApplication.defaultTheme.dialogFrame.frame_width;
        // Padding values are dp scaled by density and rounded by adding 0.5. With scale 2,
        // frame_width 1.5 and radius_corners 4, p = 3 and p_2 = 20 + 8 = 28.
        int p = (int)(stroke_width * scale + 0.5);
        int p_2 = (int)( 10.0F * scale + 0.5);
        p_2 += (int)(border_radii * scale + 0.5);
        
        parentPanel.setPadding((int)(myApplication.defaultTheme.dialogFrame.padding_left * scale + 0.5) + p_2, (int)(myApplication.defaultTheme.dialogFrame.padding_top * scale + 0.5) + p + (int)(10.0F * scale + 0.5), (int)(myApplication.defaultTheme.dialogFrame.padding_right * scale + 0.5) + p_2, (int)(myApplication.defaultTheme.dialogFrame.padding_bottom * scale + 0.5) + p + (int)(10.0F * scale + 0.5));
      }
      else
      {
        int p_3 = myApplication.defaultTheme.framePaddingHorizontal;
        int p_4 = myApplication.defaultTheme.framePaddingVertical;
        int p_5 = (int)(p_4 * scale + 0.5);
        int p_6 = (int)(p_3 * scale + 0.5);
        // Horizontal padding is raised to at least 10 dp: framePaddingHorizontal 4 at scale 2
        // gives 8 + 12 = 20 px.
        if (myApplication.defaultTheme.framePaddingHorizontal < 10) {
          p_6 += (int)((10 - p_3) * scale + 0.5);
        }
        parentPanel.setPadding(p_6, p_5 + (int)(10.0F * scale + 0.5), p_6, p_5 + (int)(10.0F * scale + 0.5));
      }
    }
    Intent intent = getIntent();
    this.contactId = intent.getLongExtra("CONTACT_ID", -1L);
    this.mode = intent.getIntExtra("MODE", -1);
    
    // For filter modes the extra only picks the family; the last mode saved by ibChangeViewMode,
    // defaulting to the extra, wins.
    if ((this.mode == 3) || (this.mode == 2)) {
      this.mode = PreferenceHelper.getInt(this, "contactgroups_filter_by_group_default_mode", this.mode);
    }
    // Called after mode is final because the preference keys include the mode number.
    loadPreferences();
    accounts = new ArrayList();
    accountsByKey = new HashMap();
    // Collects every account that owns raw contacts for the new-group spinner, once each; types
    // rejected by isAccountAllowed are left out.
    Cursor cur = getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[] { "account_name", "account_type" }, null, null, null);
    
    if (cur.moveToFirst()) {
      do
      {
        boolean vaname = cur.isNull(0);
        boolean vatype = cur.isNull(1);
        String aname = vaname ? "" : cur.getString(0);
        String atype = vatype ? "" : cur.getString(1);
        if ((!accountsByKey.containsKey(atype + "|" + aname)) && (isAccountAllowed(atype.toLowerCase())))
        {
          IconEntry2 ie = new IconEntry2(aname, atype, vaname, vatype, -1, getAccountIcon(atype));
          accountsByKey.put(ie.getKey(), ie);
          accounts.add(ie);
        }
      } while (cur.moveToNext());
    }
    cur.close();
    if (this.contactId != -1L)
    {
      this.rawContactIds = new HashMap();
      this.rawContactSelection = "";
      this.accountSelection = "";
      cur = getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[] { "_id", "account_name", "account_type" }, "contact_id = " + String.valueOf(this.contactId), null, null);
      if (cur != null)
      {
        if (cur.moveToFirst())
        {
          do
          {
            if (!cur.isNull(0))
            {
              long rawContactId = cur.getLong(0);
              
              String aname = cur.isNull(1) ? "" : cur.getString(1);
              String atype = cur.isNull(2) ? "" : cur.getString(2);
              
              // Each raw contact adds " OR raw_contact_id=N" and " OR (account_name=... AND
              // account_type=...)", and the leading " OR " is cut after the loop. For example, raw
              // contacts 11 and 12 end as "(raw_contact_id=11 OR raw_contact_id=12) AND
              // mimetype='vnd.android.cursor.item/group_membership'".
              this.rawContactSelection = this.rawContactSelection+(" OR ")+("raw_contact_id")+("=");
              this.rawContactSelection =this.rawContactSelection+(String.valueOf(rawContactId));
              
              this.accountSelection =accountSelection+(" OR (");
              this.accountSelection =accountSelection+("account_name");
              // Names and types are quoted with sqlEscapeString; empty values, read from null
              // columns, become IS NULL.
              this.accountSelection =accountSelection+(aname.length() > 0 ? "=" + DatabaseUtils.sqlEscapeString(aname) : " IS NULL");
              this.accountSelection =accountSelection+(" AND ");
              this.accountSelection =accountSelection+("account_type");
              this.accountSelection =accountSelection+(atype.length() > 0 ? "=" + DatabaseUtils.sqlEscapeString(atype) : " IS NULL");
              this.accountSelection =accountSelection+(")");
              
              // Keyed the same way as the account lookups in onCreate, so the Apply button in mode
              // 0 can find the raw contact for each group's account.
              this.rawContactIds.put(atype + "|" + aname, Long.valueOf(rawContactId));
            }
          } while (cur.moveToNext());
          this.rawContactSelection = this.rawContactSelection.substring(" OR ".length());
          this.accountSelection = this.accountSelection.substring(" OR ".length());
          
          this.rawContactSelection = "(" + this.rawContactSelection + ") AND " + "mimetype" + "='";
          this.rawContactSelection =rawContactSelection+( "vnd.android.cursor.item/group_membership") + "'";
          
        }
        cur.close();
      }
  
      if (this.rawContactSelection.length() != 0)
      {
        // Each membership row's data1 is a group id, and these ids become the rows checked at
        // start.
        Cursor c = getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { "data1" }, this.rawContactSelection, null, "data1");
        selectedGroupIds = new HashSet();
        if (c != null)
        {
          if (c.moveToFirst())
          {
            do
            {
              long groupId = c.getLong(0);
              selectedGroupIds.add(Long.valueOf(groupId));
            } while (c.moveToNext());
          }
          c.close();
        } 
      }
    }
    else if ((this.mode == 2) || (this.mode == 3))
    {
      // Filter modes start from the saved comma-separated id list; entries that do not parse as
      // long are skipped.
      selectedGroupIds = new HashSet();
      SharedPreferences pr = null;
      try
      {
        pr = PreferenceManager.getDefaultSharedPreferences(this);
      }
      catch (Exception e) {}
      String ids = pr != null ? pr.getString("contacts_groups_to_show_list_string", "") : "";
      if (ids.length() > 0)
      {
        String[] idsArray = ids.split(",");
        for (String id : idsArray) {
          try
          {
            selectedGroupIds.add( Long.valueOf(id));
          }
          catch (Exception e) {}
        }
      }
    }
    titleView = ((TextView)findViewById(R.id.alertTitle));
    titleView.setTextColor(myApplication.defaultTheme.titleTextColor);
    titleView.setTypeface(null, Typeface.BOLD);
    
    Button  button1 = (Button)findViewById(R.id.button1);
    myApplication.defaultTheme.styleDialogButton(button1);
    button1.setOnClickListener(this);
    Button button2 = (Button)findViewById(R.id.button2);
    myApplication.defaultTheme.styleDialogButton(button2);
    button2.setOnClickListener(this);
    Button button3 = (Button)findViewById(R.id.button3);
    myApplication.defaultTheme.styleDialogButton(button3);
    button3.setOnClickListener(this);
    
    findViewById(R.id.dividerVertical).setBackgroundColor(myApplication.defaultTheme.dividerColor);
    
    showInvisibleButton = (ImageButton)findViewById(R.id.ibShowInvisible);
    showInvisibleButton.setBackgroundDrawable(myApplication.defaultTheme.getButtonBackground());
    showInvisibleButton.setImageDrawable((showInvisible ? myApplication.defaultTheme.showInvisibleOnIcon : myApplication.defaultTheme.showInvisibleOffIcon).getActionIcon());
    showInvisibleButton.setOnClickListener(this);
    if(descriptionsEnabled)showInvisibleButton.setContentDescription(getString((showInvisible ? myApplication.defaultTheme.showInvisibleOnIcon : myApplication.defaultTheme.showInvisibleOffIcon).iconSize));

    showEmptyButton = (ImageButton)findViewById(R.id.ibShowEmptyGroups);
    showEmptyButton.setBackgroundDrawable(myApplication.defaultTheme.getButtonBackground());
    showEmptyButton.setImageDrawable((showEmptyGroups ? myApplication.defaultTheme.showEmptyOnIcon : myApplication.defaultTheme.showEmptyOffIcon).getActionIcon());
    showEmptyButton.setOnClickListener(this);
    if(descriptionsEnabled)showEmptyButton.setContentDescription(getString((showEmptyGroups ? myApplication.defaultTheme.showEmptyOnIcon : myApplication.defaultTheme.showEmptyOffIcon).iconSize));
  
    showDeletedButton = (ImageButton)findViewById(R.id.ibShowDeleted);
    showDeletedButton.setBackgroundDrawable(myApplication.defaultTheme.getButtonBackground());
    showDeletedButton.setImageDrawable((showDeleted ? myApplication.defaultTheme.showDeletedOnIcon : myApplication.defaultTheme.showDeletedOffIcon).getActionIcon());
    showDeletedButton.setOnClickListener(this);
    if(descriptionsEnabled)showDeletedButton.setContentDescription(getString((showDeleted ? myApplication.defaultTheme.showDeletedOnIcon : myApplication.defaultTheme.showDeletedOffIcon).iconSize));
   
    
    checkAllButton = (ImageButton)findViewById(R.id.ibCheck);
    checkAllButton.setBackgroundDrawable(myApplication.defaultTheme.getButtonBackground());
    checkAllButton.setImageDrawable(myApplication.defaultTheme.checkAllOffIcon.getActionIcon());
    checkAllButton.setOnClickListener(this);
    if(descriptionsEnabled)checkAllButton.setContentDescription(getString(myApplication.defaultTheme.checkAllOffIcon.iconSize));
  
    addGroupButton = (ImageButton)findViewById(R.id.ibAddGroup);
    addGroupButton.setBackgroundDrawable(myApplication.defaultTheme.getButtonBackground());
    addGroupButton.setImageDrawable(myApplication.defaultTheme.addGroupIcon.getActionIcon());
    addGroupButton.setOnClickListener(this);
    if(descriptionsEnabled)addGroupButton.setContentDescription(getString(myApplication.defaultTheme.addGroupIcon.iconSize));
  
    
    setRingtoneButton = (ImageButton)findViewById(R.id.ibSetRingtone);
    setRingtoneButton.setBackgroundDrawable(myApplication.defaultTheme.getButtonBackground());
    setRingtoneButton.setImageDrawable(myApplication.defaultTheme.ringtoneIcon.getActionIcon());
    setRingtoneButton.setOnClickListener(this);
    if(descriptionsEnabled)setRingtoneButton.setContentDescription(getString(R.string.menu_set_ring_tone));
  
    
    deleteGroupButton = (ImageButton)findViewById(R.id.ibDeleteGroup);
    deleteGroupButton.setBackgroundDrawable(myApplication.defaultTheme.getButtonBackground());
    deleteGroupButton.setImageDrawable(myApplication.defaultTheme.deleteIcon.getActionIcon());
    deleteGroupButton.setOnClickListener(this);
    if(descriptionsEnabled)deleteGroupButton.setContentDescription(getString(myApplication.defaultTheme.deleteIcon.iconSize));
  
    
    editModeButton = (ImageButton)findViewById(R.id.ibEditMode);
    editModeButton.setBackgroundDrawable(myApplication.defaultTheme.getButtonBackground());
    editModeButton.setImageDrawable(myApplication.defaultTheme.editModeIcon.getActionIcon());
    editModeButton.setOnClickListener(this);
    if(descriptionsEnabled)editModeButton.setContentDescription(getString(myApplication.defaultTheme.editModeIcon.iconSize));
  
    changeViewButton = (ImageButton)findViewById(R.id.ibChangeViewMode);
    changeViewButton.setBackgroundDrawable(myApplication.defaultTheme.getButtonBackground());
    changeViewButton.setImageDrawable(myApplication.defaultTheme.singleSelectIcon.getActionIcon());
    changeViewButton.setOnClickListener(this);
    if(descriptionsEnabled)changeViewButton.setContentDescription(getString(myApplication.defaultTheme.singleSelectIcon.iconSize));
  
    
    disableFilterButton = (ImageButton)findViewById(R.id.ibDisableFilter);
    disableFilterButton.setBackgroundDrawable(myApplication.defaultTheme.getButtonBackground());
    disableFilterButton.setImageDrawable(myApplication.defaultTheme.disableFilterIcon.getActionIcon());
    disableFilterButton.setOnClickListener(this);
    if(descriptionsEnabled)disableFilterButton.setContentDescription(getString(myApplication.defaultTheme.disableFilterIcon.iconSize));
  
    
    // Shows only the controls each mode uses: mode 0 keeps Apply/Cancel and the view filters, mode
    // 1 keeps Close and the editing tools, and modes 2 and 3 keep Show/Cancel/Hide and the view
    // switch.
    switch (mode)
    {
    case 0: 
      titleView.setText(R.string.alertdialog_select_groups);
      button1.setText(R.string.apply);
      findViewById(R.id.middleSpacer1).setVisibility(View.VISIBLE);
      button2.setText(R.string.Cancel);
      button3.setVisibility(View.GONE);
      showDeletedButton.setVisibility(View.GONE);
      addGroupButton.setVisibility(View.GONE);
      deleteGroupButton.setVisibility(View.GONE);
      setRingtoneButton.setVisibility(View.GONE);
      changeViewButton.setVisibility(View.GONE);
      disableFilterButton.setVisibility(View.GONE);
      break;
    case 1: 
      titleView.setText(R.string.menu_edit_groups);
      button1.setText(R.string.close);
      button2.setVisibility(View.GONE);
      button3.setVisibility(View.GONE);
      editModeButton.setVisibility(View.GONE);
      changeViewButton.setVisibility(View.GONE);
      disableFilterButton.setVisibility(View.GONE);
      break;
    case 2: 
    case 3: 
      button1.setText(R.string.show);
      findViewById(R.id.middleSpacer1).setVisibility(View.VISIBLE);
      button2.setText(R.string.Cancel);
      button3.setText(R.string.hide);
      showDeletedButton.setVisibility(View.GONE);
      addGroupButton.setVisibility(View.GONE);
      deleteGroupButton.setVisibility(View.GONE);
      setRingtoneButton.setVisibility(View.GONE);
      if (mode == 2)
      {
        titleView.setText(R.string.filter_by_groups);
        changeViewButton.setImageDrawable(myApplication.defaultTheme.multiSelectIcon.getActionIcon());
        
        if(descriptionsEnabled)changeViewButton.setContentDescription(getString(myApplication.defaultTheme.multiSelectIcon.iconSize));
      }
      else
      {
        titleView.setText(R.string.filter_by_group);

        findViewById(R.id.buttonPanel).setVisibility(View.GONE);
        findViewById(R.id.title_toolbar).setVisibility(View.GONE);

      }
      break;
    }
    ((ImageView)findViewById(R.id.titleDivider)).setBackgroundColor(myApplication.defaultTheme.dividerColor);
    // The adapter starts over the still-empty groupItems; reloadGroups below fills it.
    adapter = new GroupAdapter(this, R.layout.contactgroups_listview_item_layout, R.id.tvTitle,this.groupItems);
    listView = ((ListView)findViewById(R.id.list));
    listView.setAdapter(adapter);
    GradientDrawable ld = null;
    // With gradientListDivider set, the divider fades from the edge colour to the divider colour
    // and back; otherwise it is a single solid colour.
    if(AppSettings2.gradientListDivider) ld = new
    GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{myApplication.defaultTheme.listDividerEdgeColor,myApplication.defaultTheme.listDividerColor,myApplication.defaultTheme.listDividerEdgeColor});
    else
    ld = new
    GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{myApplication.defaultTheme.listDividerColor,myApplication.defaultTheme.listDividerColor,myApplication.defaultTheme.listDividerColor});
    	
    listView.setDivider(ld);
    listView.setDividerHeight(AppSettings2.listDividerHeight);
    listView.setOnItemClickListener(this);
    reloadGroups("", "");
    // In mode 0, a contact with no raw contacts, including a missing CONTACT_ID, makes the
    // activity finish at once with result 4.
    if ((this.mode == 0) && (this.rawContactIds.size() == 0))
    {
      setResult(DEFAULT_VALUE + 4);
    	finish();
    }
  } 
  
  /**
   * Dispatches on mode: in mode 3 a tap selects that single group, saves it and finishes; in modes
   * 0 and 2 it toggles the row's check; in mode 1 it opens the edit dialog.
   */
  @Override
  public void onItemClick(AdapterView<?> l, View v, int position, long id)
  {
    // The row object comes from the tag that GroupAdapter.getView sets on each row.
    PhoneContact g = (PhoneContact)v.getTag();
    if (g == null) {
      return;
    }
    if (this.mode == 3)
    {
      String ids = String.valueOf(g.id);
      String name = g.name;
      // Exactly one row ends up pinned, so the list redraws with only that radio icon on before
      // the activity finishes.
      for (PhoneContact pc:this.groupItems)
      {
        if (pc.id == g.id) {
          pc.pinned = true;
        } else {
          pc.pinned = false;
        }
      }
      adapter.clear();
      adapter.addAll(this.groupItems);
      adapter.notifyDataSetChanged();
      
      SharedPreferences pr = null;
      try
      {
        pr = PreferenceManager.getDefaultSharedPreferences(this);
      }
      catch (Exception e) {}
      NullSafeEditor editor = new NullSafeEditor(pr);
      if (editor.editor != null) {
        editor.editor.putString("contacts_groups_to_show_list_string", ids);
      }
      if (editor.editor != null) {
        editor.editor.putBoolean("contacts_groups_to_show_display", true);
      }
      if (editor.editor != null) {
        editor.editor.putString("stringCurrentContactsGroupFilteringMode", name);
      }
      editor.commit();
      setResult(DEFAULT_VALUE + 3);
      finish();
    }
    else if ((this.mode == 0) || (this.mode == 2))
    {
      // Only this row's icon and the check-all icon are updated here; the adapter is not
      // refreshed.
      g.pinned = (!g.pinned);
    
      ImageView a = (ImageView)v.findViewById(R.id.ivAction);
      if (g.pinned){
        a.setImageDrawable(myApplication.defaultTheme.checkBoxOnIcon.getActionIcon());
        if(descriptionsEnabled)a.setContentDescription(getString(myApplication.defaultTheme.checkBoxOnIcon.iconSize));
      }  else {
      	a.setImageDrawable(myApplication.defaultTheme.checkBoxOffIcon.getActionIcon());
        if(descriptionsEnabled)a.setContentDescription(getString(myApplication.defaultTheme.checkBoxOffIcon.iconSize));
      }
      boolean allChecked = hasCheckedGroups();
      checkAllButton.setImageDrawable((allChecked ?myApplication.defaultTheme.checkAllOnIcon : myApplication.defaultTheme.checkAllOffIcon).getActionIcon());
      if(descriptionsEnabled)checkAllButton.setContentDescription(getString((allChecked ?myApplication.defaultTheme.checkAllOnIcon : myApplication.defaultTheme.checkAllOffIcon).iconSize));
    }
    else if (this.mode == 1)
    {
      // g.enabled is passed as the dialog's visible flag, and g.getKey() as the account that locks
      // the spinner.
      showGroupDialog(g.id, g.name, g.enabled, g.getKey());
    }
  }
  
  /**
   * Returns the icon of the first authenticator whose type equals type, or the skin's default
   * account icon when none matches. It queries AccountManager on every call: once per account in
   * onCreate and once per section in reloadGroups.
   */
  public final Drawable getAccountIcon(String type)	
  {
    AuthenticatorDescription[] descriptions = AccountManager.get(this).getAuthenticatorTypes();
    for (AuthenticatorDescription d : descriptions) {
      if (d.type.equals(type)) {
        return getPackageManager().getDrawable(d.packageName, d.iconId, null);
      }
    }
    return myApplication.defaultTheme.defaultAccountIcon.getActionIcon();
  }
  
  /**
   * Key for groupRingtones and for the map handed to GroupsSaveClickListener: g.number, g.label
   * and g.name joined with no separator.
   */
  public final String groupKey(PhoneContact g)
  {
    return g.number + g.label + g.name;
  }
  
  /**
   * True as soon as any adapter row is checked; returns false before onCreate has created the
   * adapter.
   */
  public boolean hasCheckedGroups()
  {
    if (adapter == null) {
      return false;
    }
    for (int i = 0; i < adapter.getCount(); i++)
    {
      PhoneContact g = (PhoneContact) adapter.getItem(i);
      if ((g != null) && (g.pinned)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Callers pass the type lowercased. Types starting with "usim" or ending in ".sim", ".secondsim"
   * or ".sim2" are refused, so "vnd.example.sim" is rejected and "vnd.example.phone" accepted.
   */
  public final boolean isAccountAllowed(String type)
  {
   
    if (type.startsWith("usim")) {
      return false;
    }
    if (type.endsWith(".sim")) {
      return false;
    }
    if (type.endsWith(".secondsim")) {
      return false;
    }
    return !type.endsWith(".sim2");
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
    myApplication.stopAnimations();
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    myApplication.startAnimations();
  }
  
  /**
   * outState is cleared after the superclass fills it, so a recreated activity restores no view
   * state and rebuilds everything from the intent and preferences.
   */
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    outState.clear();
  }
  
  /**
   * ArrayAdapter over PhoneContact rows that also implements SectionIndexer, using the activity's
   * sections list, whose entries record their first row position.
   */
  public class GroupAdapter
    extends ArrayAdapter
    implements SectionIndexer
  {
    public LayoutInflater inflater;
    
    public GroupAdapter(Context context, int resource, int textViewResourceId, List objects)
    {
      super(context, resource, textViewResourceId, objects);
      inflater = ((LayoutInflater)getSystemService("layout_inflater"));
    }
    
    @Override
    public int getPositionForSection(int sectionIndex)
    {
      // An out-of-range section index yields -1; otherwise the result is the first row position
      // stored in the entry's count.
      if ((sectionIndex < 0) || (sectionIndex >= sections.size())) {
        return -1;
      }
      else{
      return sections.get(sectionIndex).count;
      }
    }
    
    @Override
    public int getSectionForPosition(int position)
    {
      // Returns the last section whose start is at or before position. With starts [0, 3],
      // position 4 gives 1 and position 2 gives 0; if no section starts at or before position, the
      // result is -1.
      int high = sections.size();
      int low = 0;
      // binary search over the section start positions
      while (high != low)
      {
        int index = androidx.appcompat.widget.SearchMidpoint.split(high, low, 4, low);
        if (getPositionForSection(index) <= position) {
          low = index + 1;
        } else {
          high = index;
        }
      }
      return low - 1;
    }
    
    @Override
    public Object[] getSections()
    {
      return sections.toArray();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      if (convertView == null) {
        convertView = this.inflater.inflate(R.layout.contactgroups_listview_item_layout, null);
      }
      convertView.setBackgroundDrawable( myApplication.defaultTheme.getButtonBackground());
      PhoneContact g = (PhoneContact)getItem(position);
      int section = getSectionForPosition(position);
      // A header is shown only on the first row of each section; recycled views hide it otherwise,
      // since visibility is set on both branches.
      if (getPositionForSection(section) == position)
      {
        IconEntry2 ie = sections.get(section);
        convertView.findViewById(R.id.sectionHeader).setVisibility(View.VISIBLE);
        TextView txt = (TextView)convertView.findViewById(R.id.sectionTitle);
        txt.setTextColor(myApplication.defaultTheme.titleTextColor);
        // The header title is the section entry's number, the subtitle its label, and the icon is
        // the one fetched by getAccountIcon.
        txt.setText(ie.number);
        txt = (TextView)convertView.findViewById(R.id.sectionSubtitle);
        txt.setTextColor( myApplication.defaultTheme.summaryTextColor);
        txt.setText(ie.label);
        ((ImageView)convertView.findViewById(R.id.sectionIcon)).setImageDrawable(ie.icon);
      }
      else
      {
        convertView.findViewById(R.id.sectionHeader).setVisibility(View.GONE);
      }
      TextView txt = (TextView)convertView.findViewById(R.id.tvTitle);
      txt.setText(g.name);
      txt.setTextColor( myApplication.defaultTheme.titleTextColor);
      
      txt = (TextView)convertView.findViewById(R.id.tvDescription);
      // g.order is shown as the member count, and ContactUtils.getPluralForm picks the word from
      // the "-"-separated forms in contact_contacts.
      txt.setText(g.order + " " + ContactUtils.getPluralForm( g.order, getString(R.string.contact_contacts).split("-")));
      txt.setTextColor( myApplication.defaultTheme.secondaryTextColor);
      
      if (mode == 3)
      {
        convertView.findViewById(R.id.ivSettingsInfo).setVisibility(View.GONE);
      }
      else
      {
        convertView.findViewById(R.id.ivSettingsInfo).setVisibility(View.VISIBLE);
        txt = (TextView)convertView.findViewById(R.id.tvSettingsPath);
        
        
        // Status line: visible or invisible from g.enabled, then ", system" when g.visible is set
        // and ", deleted" when g.starred is set.
        txt.setText(((CharSequence)((CharSequence)((CharSequence)((CharSequence)
          (g.enabled ? getResources().getString(R.string.groups_group_visible) : getResources().getString(R.string.groups_group_unvisible))) + 
          (g.visible ? ", " + getResources().getString(R.string.groups_group_system) : "")) + 
          (g.starred ? ", " + getResources().getString(R.string.deleted) : ""))));
        txt.setTextColor( myApplication.defaultTheme.summaryTextColor);
      }
      ImageView a = (ImageView)convertView.findViewById(R.id.ivAction);
      // Single-select mode draws radio icons; every other mode draws checkboxes.
      if (mode == 3)
      {
        if (g.pinned){
          a.setImageDrawable(myApplication.defaultTheme.radioOnIcon.getActionIcon());
          if(descriptionsEnabled)a.setContentDescription(getString(myApplication.defaultTheme.radioOnIcon.iconSize));
        }
        else {
         a.setImageDrawable(myApplication.defaultTheme.radioOffIcon.getActionIcon());
         if(descriptionsEnabled)a.setContentDescription(getString(myApplication.defaultTheme.radioOffIcon.iconSize));
        }
      }
      else if (g.pinned)
      {
        a.setImageDrawable(myApplication.defaultTheme.checkBoxOnIcon.getActionIcon());
        if(descriptionsEnabled)a.setContentDescription(getString(myApplication.defaultTheme.checkBoxOnIcon.iconSize));
      } else {
      	a.setImageDrawable(myApplication.defaultTheme.checkBoxOffIcon.getActionIcon());
        if(descriptionsEnabled)a.setContentDescription(getString(myApplication.defaultTheme.checkBoxOffIcon.iconSize));
      }
      // In edit mode the check icon is its own click target: tapping it toggles the check and
      // refreshes the buttons, while tapping the rest of the row opens the edit dialog through
      // onItemClick.
      if (mode == 1)
      {
        a.setBackgroundDrawable(myApplication.defaultTheme.getButtonBackground());
        // The row object rides on the icon's tag because a new listener is attached on every bind
        // and views are recycled.
        a.setTag(g);
        a.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View v)
          {
            PhoneContact g = (PhoneContact)v.getTag();
            if (g != null)
            {
              g.pinned = (!g.pinned);
              ImageView a = (ImageView)v;
              if (g.pinned){
                a.setImageDrawable(myApplication.defaultTheme.checkBoxOnIcon.getActionIcon());
                if(descriptionsEnabled)v.setContentDescription(getString(myApplication.defaultTheme.checkBoxOnIcon.iconSize));
              } else {
              	a.setImageDrawable(myApplication.defaultTheme.checkBoxOffIcon.getActionIcon());
                if(descriptionsEnabled)v.setContentDescription(getString(myApplication.defaultTheme.checkBoxOffIcon.iconSize));
              }
              updateButtons();
            }
          }
        });
      }
      if (mode != 3) {
       ((ImageView) convertView.findViewById(R.id.ivSettings)).setImageDrawable(myApplication.defaultTheme.settingsInfoDrawable);
      }
      
      convertView.findViewById(R.id.viewRightButtonDivider).setBackgroundColor(myApplication.defaultTheme.dividerColor);
      // onItemClick reads this tag to find the row's group.
      convertView.setTag(g);
      return convertView;
    }
  }
  
  /**
   * Writes selectedRingtone into the custom_ringtone column of each contact in contactIds on a
   * background thread, publishing the count done after each contact, while a non-cancelable
   * progress dialog is shown.
   */
  public class SetRingtoneTask
    extends AsyncTask<Void, Integer, Void>
  {
    public HashSet<Long> contactIds;
    public ProgressDialog progressDialog;
    
    public SetRingtoneTask(HashSet<Long> contactIds)
    {
      this.contactIds = contactIds;
      // The progress dialog is built in the constructor, shown in onPreExecute and dismissed in
      // onPostExecute.
      this.progressDialog = new ProgressDialog(ContactGroupsActivity.this);
      this.progressDialog.setMessage(getString(R.string.menu_set_ring_tone));
      this.progressDialog.setIndeterminate(true);
      this.progressDialog.setMax(100);
      this.progressDialog.setProgressStyle(1);
      this.progressDialog.setCancelable(false);
      this.progressDialog.setCanceledOnTouchOutside(false);
    }
    
    @Override
    protected Void doInBackground(Void... params1)
    {
      // GroupsProgressMaxRunnable is posted to the UI thread before the first update.
      ContactGroupsActivity.this.runOnUiThread(new GroupsProgressMaxRunnable(this));
      int i = 0;
      Iterator localIterator = this.contactIds.iterator();
      while (localIterator.hasNext())
      {
        long contactId = ((Long)localIterator.next()).longValue();
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        ContentValues values = new ContentValues(1);
        // selectedRingtone is read from the activity field on the background thread for every
        // contact.
        values.put("custom_ringtone", selectedRingtone);
        ContactGroupsActivity.this.getContentResolver().update(uri, values, null, null);
        i++;
        // Progress is the number of contacts updated so far; for example, 3 after the third
        // update.
        publishProgress(new Integer[] { Integer.valueOf(i) });
      }
      return null;
    }
    
    @Override
    protected void onPostExecute(Void params)
    {
      if (this.progressDialog != null) {
        this.progressDialog.dismiss();
      }
      // A completion toast follows the dismissal in every case, since errors inside doInBackground
      // are not caught.
      ToastMaker.makeText(ContactGroupsActivity.this,getString(R.string.operation_completed),Toast.LENGTH_SHORT).toast.show();
    }
    
    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();
      this.progressDialog.show();
      myApplication.currentTheme.styleProgressDialog(this.progressDialog);
      this.progressDialog.setCancelable(false);
      this.progressDialog.setCanceledOnTouchOutside(false);

    }
    
    @Override
    protected void onProgressUpdate(Integer... progress)
    {
      this.progressDialog.setProgress(progress[0].intValue());
    }
  }
}
