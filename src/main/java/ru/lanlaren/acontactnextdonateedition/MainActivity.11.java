/*
 * Handles the actions a user picks for a row of the main contact or call-log list. Every action
 * reaches ActionWork with the row's view and an action code, and the row's MainListItemCache tag
 * supplies the contact id, the number and the row's child views. Depending on the code, it opens a
 * details screen, calls or texts, expands an inline list of the contact's numbers, edits
 * favourites or group membership through the contacts provider, deletes call-log entries or
 * contact data, or copies a number. The public static fields are shared settings (button widths,
 * paddings, fonts, dual-SIM buttons) that the expanded number rows read when they are built.
 * iCurrentViewMode decides whether a row is handled as a call-log entry or as a contact.
 */
package ru.lanlaren.acontactnextdonateedition;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The implemented interfaces make the activity its own listener for list scrolling, clicks, long
 * clicks and item clicks; ActionWork is the single place where a chosen row action is carried out.
 */
public class MainActivity extends Activity implements AbsListView.OnScrollListener, View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
    public static final String UNKNOWN_NUMBER = "-1";

    /**
     * Static, so the value is shared by every instance in the process and outlives a recreated
     * activity. Value 1 makes ActionWork treat rows as call-log entries: details open by
     * callog_array_idx, and deleting from the call log is allowed. Any other value, including the
     * starting 2, opens details by contact id and ignores the call-log delete action.
     */
    private static int iCurrentViewMode = 2;

    /**
     * Has effect only together with iDualSIMType 1 and add_2_call_buttons_in_phones_list; then
     * expanded number rows use the left-hand layout and get no left indent.
     */
    public static boolean bottom_menu_compact_mode_lefthand = true;
    /**
     * When true, action 3 dials the row's number at once if the contact has fewer than two listed
     * numbers, instead of expanding the row.
     */
    public static boolean direct_call_when_1_number_in_phones_list = false;
    /**
     * With iDualSIMType 1, this shows the two extra call buttons in each expanded row; otherwise
     * those buttons and their dividers are set to GONE.
     */
    public static boolean add_2_call_buttons_in_phones_list = true;
    /**
     * Width in dp of each expanded row's SMS button. At 48 the inflated layout is left as it is;
     * any other value replaces the button's layout params with that width times metricsDensity and
     * full parent height (-1 is MATCH_PARENT).
     */
    public static int listview_right_button_width = 48;
    /**
     * Photo width in dp. The default left indent of an expanded row is this value minus 36, so 56
     * gives 20 dp.
     */
    public static int listview_photo_width = 56;

    /**
     * Pixels per dp, used for every margin and width computed here. While it is still 0, all those
     * values come out as 0 px, so it must be set before rows are expanded.
     */
    public static float metricsDensity = 0;

    /**
     * When true, the three padding_*_communication_channel values (in dp) become the margins of
     * each expanded row instead of the computed indent.
     */
    public static boolean change_communication_channel_padding = false;
    public static int padding_left_communication_channel = 20;
    public static int padding_top_communication_channel = 0;
    public static int padding_bottom_communication_channel = 5;

    /**
     * Font settings for the label line of an expanded number; the flag, size, typeface and wrap
     * are passed together to setTextViewFontAttributes. The default_* set is used instead, with
     * the flag forced to true, for the row that matches the clicked number when the contact has
     * several numbers.
     */
    public static boolean font_communication_channel_name_change_default = false;
    public static int font_communication_channel_name_font_size = 18;
    public static int font_communication_channel_name_font_typeface= 0;
    public static boolean font_communication_channel_name_word_wrap = false;
    public static int font_communication_channel_name_default_font_size = 18;
    public static int font_communication_channel_name_default_font_typeface= 1;
    public static boolean font_communication_channel_name_default_word_wrap = false;

    /**
     * Same scheme as the name settings above, applied to the number line of each expanded row.
     */
    public static boolean font_communication_channel_address_change_default = false;
    public static int font_communication_channel_address_font_size = 14;
    public static int font_communication_channel_address_font_typeface= 0;
    public static boolean font_communication_channel_address_word_wrap = false;
    public static int font_communication_channel_address_default_font_size = 14;
    public static int font_communication_channel_address_default_font_typeface= 1;
    public static boolean font_communication_channel_address_default_word_wrap = false;

    /*
 	 * Dual-SIM variables
 	 */
    static int iDualSIMType = 0;

    /**
     * Supplies contactAccessor, which builds the list of a contact's numbers for actions 3 and 14;
     * it must be non-null before those actions run.
     */
    DBService mService;

    /**
     * The list whose rows carry MainListItemCache tags; action 3 passes it to ensureVisible
     * together with the row it has just expanded.
     */
    private ListView myContactList;

    /**
     * Holder stored as the tag of each list row, so ActionWork reads the row's data and views
     * without looking them up again. contactid is parsed with Long.valueOf, so it must hold a
     * number or a NumberFormatException is thrown. The actions split on its sign: contact actions
     * need 0 or more, and the add-contact actions need a negative value.
     */
    static final class MainListItemCache
    {
        public View Divider;
        /**
         * True while llExpandedContent shows the number rows; action 3 flips it, so a second tap
         * on the same row collapses it.
         */
        public boolean bExpandedContent;
        public ImageButton callButton;
        public View callView;
        public TextView calllogCount;
        public TextView calllogDualSIMName;
        public View calllogInfo;
        public TextView calllogTime;
        public ImageView calllogType;
        /**
         * Index handed to CalllogDetails and to ContactAccessor.GetCalllogItemsCollapsed when the
         * list is in call-log mode.
         */
        public int callog_array_idx;
        /**
         * Actions that dial, text, expand or copy run only when this is true and number is
         * non-empty.
         */
        public boolean cancall;
        public String contactid;
        public TextView dataView;
        public View header;
        public TextView headerText;
        public String id;
        public TextView labelView;
        public LinearLayout llExpandedContent;
        public TextView nameView;
        public String number;
        public TextView orgtitleView;
        public RoundedQuickContactBadge photoView;
    }

    /**
     * Runs action iAction for row view v. Codes: 1 details, 2 call, 3 expand numbers, 4 SMS, 5
     * contact details, 6 edit, 7 favourite, 8 add to an existing contact, 9 groups, 10 delete from
     * call log, 11 delete contact, 12 new contact, 13 copy, 14 pick a number. Unknown codes do
     * nothing. Actions with a dialog return at once and do their work in the button callbacks.
     */
    private void ActionWork(View v, int iAction)
    {
        //Get item
        final MainListItemCache lviCache = (MainListItemCache) v.getTag();
        // A view without a MainListItemCache tag ends the method with no action.
        if (lviCache == null) return;

        switch (iAction)
        {
            case 1: // details
                // In call-log mode the details screen gets the row's call-log index; otherwise it
                // gets the contact id. Both start CalllogDetails for a result with request code
                // 103.
                if (iCurrentViewMode == 1)
                {
                    Intent intent = new Intent(MainActivity.this, CalllogDetails.class);
                    intent.putExtra("calllog_array_idx", lviCache.callog_array_idx);
                    startActivityForResult(intent, 103);
                }
                else
                {
                    Intent intent = new Intent(MainActivity.this, CalllogDetails.class);
                    intent.putExtra("contact_details_id", Long.valueOf(lviCache.contactid));
                    startActivityForResult(intent, 103);
                }
                break;

            case 2: // call
                // A call needs a non-empty number and cancall; otherwise the tap is ignored.
                if ((!TextUtils.isEmpty(lviCache.number)) && (lviCache.cancall))
                {
                    doCall(lviCache.number);
                }
                break;

            case 4: // sms
                if ((!TextUtils.isEmpty(lviCache.number)) && (lviCache.cancall))
                {
                	// The number goes through FilterNumberSymbols before it becomes the sms: URI,
                	// and ACTION_SENDTO hands it to the messaging app.
                	Intent smsIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts("sms",FilterNumberSymbols(lviCache.number), null));
                	startActivity(smsIntent);
                }
                break;

            case 5: // contact details
                // Only rows with a contact id of 0 or more get this screen; unlike action 1, it
                // ignores the view mode.
                if (Long.valueOf(lviCache.contactid)>=0)
                {
                    Intent intent = new Intent(MainActivity.this, CalllogDetails.class);
                    intent.putExtra("contact_details_id", Long.valueOf(lviCache.contactid));
                    startActivityForResult(intent, 103);
                }
                break;
                
            case 3: // expand the list of the contact's numbers
                if ((!TextUtils.isEmpty(lviCache.number)) && (lviCache.cancall))
                {
                    // Each entry is either a bare number or "number\nlabel", built from the
                    // contact id and the row's own number.
                    final String[] items = mService.contactAccessor.MakeContactPhoneNumberList(lviCache.contactid, lviCache.number, MainActivity.this);
                    // With the setting on, a contact with zero or one listed number is dialled
                    // straight away, using the row's number rather than the list entry.
                    if(direct_call_when_1_number_in_phones_list==true && items.length<2)
                    {
                        doCall(lviCache.number);
                    }
                    else
                    {
                        // A second tap only hides the built rows; they stay in the layout until
                        // the next expand clears and rebuilds them.
                        if(lviCache.bExpandedContent==true)
                        {

                            lviCache.bExpandedContent=false;
                            lviCache.llExpandedContent.setVisibility(View.GONE);

                        }
                        else
                        {
                            toggleDialpad(false);
                            boolean bLeftHandLayoutUsed = false;
                            // The left-hand layout is chosen only when all three settings hold:
                            // dual-SIM type 1, the two call buttons enabled, and the compact
                            // left-hand menu.
                            if(iDualSIMType==1 && add_2_call_buttons_in_phones_list==true && bottom_menu_compact_mode_lefthand==true )
                                bLeftHandLayoutUsed=true;

                            // Clearing first stops rows from an earlier expansion from being
                            // appended a second time.
                            lviCache.llExpandedContent.removeAllViews();

                            final int nItemsCount = items.length;
                            for( String sNumber:items)
                            {
                                View content=null;
                                // One row is inflated for each entry. Both layouts must provide
                                // every mlec_* id looked up below, or findViewById returns null.
                                if(bLeftHandLayoutUsed==true) content = getLayoutInflater().inflate(R.layout.main_list_expand_content_left_hand, null);
                                else content = getLayoutInflater().inflate(R.layout.main_list_expand_content, null);

                                lviCache.llExpandedContent.addView(content);

                                final TextView mlec_value=(TextView) content.findViewById(R.id.mlec_value);
                                final TextView mlec_title=(TextView) content.findViewById(R.id.mlec_title);

                                String sValue=sNumber;
                                // The split needs indexOf to be greater than 0. So "12345\nWork"
                                // shows value 12345 with title Work, while an entry with no
                                // newline, or one that starts with it, is shown whole with the
                                // UNKNOWN_NUMBER string as its title.
                                if(sNumber.indexOf('\n')>0)
                                {
                                    sValue = sNumber.substring(0, sNumber.indexOf('\n'));
                                    mlec_value.setText(sValue);
                                    mlec_title.setText(sNumber.substring(sNumber.indexOf('\n')+1));
                                }
                                else
                                {
                                    mlec_value.setText(sNumber);
                                    mlec_title.setText(getString(R.string.UNKNOWN_NUMBER));
                                }

                                // The entry equal to the clicked row's number gets the default_*
                                // fonts with the flag forced on, but only when there are several
                                // numbers to tell apart; every other entry uses the user's font
                                // settings.
                                if(nItemsCount>1 && sValue.equals(lviCache.number))setTextViewFontAttributes( mlec_title, true,
                                        font_communication_channel_name_default_font_size,  font_communication_channel_name_default_font_typeface,  font_communication_channel_name_default_word_wrap);
                                else setTextViewFontAttributes( mlec_title, font_communication_channel_name_change_default,
                                        font_communication_channel_name_font_size,  font_communication_channel_name_font_typeface,  font_communication_channel_name_word_wrap);

                                if(nItemsCount>1 && sValue.equals(lviCache.number))setTextViewFontAttributes( mlec_value, true,
                                        font_communication_channel_address_default_font_size,  font_communication_channel_address_default_font_typeface,  font_communication_channel_address_default_word_wrap);
                                else setTextViewFontAttributes( mlec_value, font_communication_channel_address_change_default,
                                        font_communication_channel_address_font_size,  font_communication_channel_address_font_typeface,  font_communication_channel_address_word_wrap);

                                ImageView mlec_action_button=(ImageView) content.findViewById(R.id.mlec_action_button);
                                mlec_action_button.setImageDrawable(myApplication.themeDrawables.ic_call_gray_48dp);
                                LinearLayout mlec_main_action_layout=(LinearLayout) content.findViewById(R.id.mlec_main_action_layout);
                                LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)mlec_main_action_layout.getLayoutParams();

                                // Custom paddings are converted from dp to px, and the right
                                // margin is always 0.
                                if(change_communication_channel_padding)
                                {
                                    layoutParams.setMargins((int)(padding_left_communication_channel*metricsDensity),
                                            (int)(padding_top_communication_channel*metricsDensity), 0,
                                            (int) (padding_bottom_communication_channel * metricsDensity));
                                }
                                else
                                {

                                    // Default indent: 56 − 36 = 20 dp, so at density 2.0 the left
                                    // margin is 40 px and the bottom margin 10 px. The left-hand
                                    // layout multiplies the indent by 0.
                                    int buttonSize = listview_photo_width -36;

                                    layoutParams.setMargins((int)(buttonSize * (bLeftHandLayoutUsed ? 0 : 1) * metricsDensity), 0, 0, (int)(5 * metricsDensity));
                                }

                                // Tapping the row dials the text shown in mlec_value, which is the
                                // part before the newline, not the label.
                                content.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v) {
                                        String sNumber = mlec_value.getText().toString();
                                        if(TextUtils.isEmpty(sNumber)==false) doCall(sNumber);
                                    }
                                });

                                ImageButton mlec_additional_button1=(ImageButton) content.findViewById(R.id.mlec_additional_button1);
                                ImageButton mlec_additional_button2=(ImageButton) content.findViewById(R.id.mlec_additional_button2);
                                View mlec_divider1=content.findViewById(R.id.mlec_divider1);
                                View mlec_divider2=content.findViewById(R.id.mlec_divider2);

                                // The two extra buttons are wired only for dual-SIM type 1 with
                                // the setting on; each reads mlec_value when clicked.
                                if(iDualSIMType==1  && add_2_call_buttons_in_phones_list==true )
                                {
                                    mlec_additional_button1.setImageDrawable(myApplication.themeDrawables.ic_call_sim1_white_48dp);
                                    mlec_additional_button1.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            String sNumber = mlec_value.getText().toString();
                                            if (TextUtils.isEmpty(sNumber) == false)
                                            {
                                                // The first button adds "*1#" unless the number
                                                // already starts with "*1#" or "*2#". So 12345
                                                // becomes *1#12345, while *2#12345 is dialled
                                                // unchanged.
                                                if (!sNumber.startsWith("*1#") && !sNumber.startsWith("*2#"))
                                                    sNumber = "*1#" + sNumber;
                                                doCall(sNumber);
                                            }
                                        }
                                    });
                                    mlec_additional_button2.setImageDrawable(myApplication.themeDrawables.ic_call_sim2_white_48dp);
                                    mlec_additional_button2.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            String sNumber = mlec_value.getText().toString();
                                            if (TextUtils.isEmpty(sNumber) == false)
                                            {
                                                // Mirror of the first handler with "*2#"; an
                                                // existing prefix of either kind is kept, so
                                                // *1#12345 is not rewritten into a *2# number.
                                                if (!sNumber.startsWith("*1#") && !sNumber.startsWith("*2#"))
                                                    sNumber = "*2#" + sNumber;
                                                doCall(sNumber);
                                            }
                                        }
                                    });
                                }
                                else
                                {
                                    mlec_additional_button1.setVisibility(View.GONE);
                                    mlec_additional_button2.setVisibility(View.GONE);
                                    mlec_divider1.setVisibility(View.GONE);
                                    mlec_divider2.setVisibility(View.GONE);
                                }

                                ImageButton mlec_additional_button=(ImageButton) content.findViewById(R.id.mlec_additional_button);
                                mlec_additional_button.setImageDrawable(myApplication.themeDrawables.ic_textsms_grey_48dp);
                                // The width override applies only when the setting differs from
                                // 48; the height becomes MATCH_PARENT.
                                if(listview_right_button_width!=48) mlec_additional_button.setLayoutParams(new LinearLayout.LayoutParams( (int)(listview_right_button_width*metricsDensity), -1) );

                                // The SMS button texts this entry's number, filtered the same way
                                // as action 4, and does nothing when the value is empty.
                                mlec_additional_button.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v) {
                                        String sNumber = mlec_value.getText().toString();
                                        if(TextUtils.isEmpty(sNumber)==false)
                                        {
                                            Intent smsIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts("sms",FilterNumberSymbols(sNumber), null));
                                            startActivity(smsIntent);
                                        }
                                    }
                                });
                            }

                            // The flag and visibility are set only after every row exists.
                            // ensureVisible is then given the list and the expanded row v.
                            lviCache.bExpandedContent=true;
                            lviCache.llExpandedContent.setVisibility(View.VISIBLE);
                            ensureVisible(myContactList, v);
                        }

                    }
                }
                break;

            case 6: // edit contact
                if (Long.valueOf(lviCache.contactid)>=0)
                {
                    final Intent intent = new Intent(android.content.Intent.ACTION_EDIT);
                    intent.setData(Uri.parse("content://com.android.contacts/contacts/"+lviCache.contactid));
                    startActivity(intent);
                }
                break;

            case 7: // add to favorites
                if (Long.valueOf(lviCache.contactid)>=0)
                {
                	// starred = 1 is written to every raw contact whose CONTACT_ID matches, not to
                	// a single raw contact.
                	ContentValues  values = new ContentValues(1);
                	values.put("starred", 1);
                	getContentResolver().update(ContactsContract.RawContacts.CONTENT_URI, values, ContactsContract.RawContacts.CONTACT_ID+" = "+lviCache.contactid,null);
            	}
            	break;

            case 9: // edit group membership
                if (Long.valueOf(lviCache.contactid)>=0)
                {
                    // Group editing first finds the contact's raw contacts, then their membership
                    // rows, then all groups not marked deleted.
                    Cursor cur = getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                            new String[]{ContactsContract.RawContacts._ID},
                            ContactsContract.RawContacts.CONTACT_ID+" = "+lviCache.contactid,null,null);
                    String strWhere="";
                    String strRawContactID="";
                    if(cur.moveToFirst())
                    {
                        // Only the first raw contact's id is kept; groups checked in the dialog
                        // are inserted for that raw contact alone.
                        strRawContactID=cur.getString(0);
                        do
                        {
                            // Each raw contact appends " OR raw_contact_id=N". substring(4) then
                            // strips the leading " OR ", so raw contacts 5 and 6 give
                            // (raw_contact_id=5 OR raw_contact_id=6) AND the group-membership MIME
                            // type.
                            strWhere=strWhere+" OR " + ContactsContract.Data.RAW_CONTACT_ID+"="+cur.getString(0);
                        }
                        while (cur.moveToNext());
                        strWhere=strWhere.substring(4);
                        strWhere = "("+strWhere+") AND "+ ContactsContract.Data.MIMETYPE+"='"+ GroupMembership.CONTENT_ITEM_TYPE+"'";
                    }
                    if (cur != null) cur.close();
                    // An empty filter means no raw contact was found, and no dialog is shown.
                    if(strWhere.length()!=0)
                    {
                        cur = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                                new String[]{GroupMembership.GROUP_ROW_ID},
                                strWhere,
                                null, GroupMembership.GROUP_ROW_ID);
                        // Group ids are collected as "|3|7|". The test for "|"+id+"|" keeps id 3
                        // from matching inside 13.
                        String strGroups="|";
                        if (cur.moveToFirst())
                        {
                            do
                            {
                                strGroups=strGroups+cur.getString(0)+"|";
                            }
                            while (cur.moveToNext());
                        }
                        if (cur != null) cur.close();
                        cur = getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
                                new String[]{ContactsContract.Groups._ID,ContactsContract.Groups.TITLE},
                                ContactsContract.Groups.DELETED+"=0",  null,null);
                        // Without any non-deleted group the cursor is empty, and no dialog
                        // appears.
                        if (cur.moveToFirst())
                        {
                            final int nGroupItems = cur.getCount();
                            final String[] groupsId = new String[nGroupItems];
                            final String[] groupsName = new String[nGroupItems];
                            final boolean[] groupsChecked = new boolean[nGroupItems];
                            // groupsContact keeps the membership as it was loaded, while
                            // groupsChecked follows the user's taps. OK writes only the entries
                            // where the two differ.
                            final boolean[] groupsContact = new boolean[nGroupItems];
                            final String curContactID=lviCache.contactid;
                            final String curRawContactID=strRawContactID;
                            int i=0;
                            do
                            {
                                groupsId[i] = cur.getString(0);
                                groupsName[i] = cur.getString(1);
                                if(strGroups.indexOf("|"+groupsId[i]+"|")>=0) groupsChecked[i]=true;
                                else groupsChecked[i]=false;
                                groupsContact[i]=groupsChecked[i];
                                i++;
                            }
                            while (cur.moveToNext());

                            AlertDialog.Builder alertDialogBuilde = new AlertDialog.Builder(this);
                            alertDialogBuilde.setTitle(R.string.alertdialog_select_groups)
                                    .setAdapter(new AlertDialogMultiChoiseAdapter(this, groupsName), null).setPositiveButton(R.string.Ok,
                                            new android.content.DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which)
                                                {
                                                    for(int i=0;i<nGroupItems;i++)
                                                    {
                                                        // A newly checked group inserts a GroupMembership
                                                        // row for the first raw contact. An unchecked group
                                                        // deletes the membership rows of every raw contact
                                                        // of the contact, because the delete filters by
                                                        // CONTACT_ID.
                                                        if(groupsChecked[i]!=groupsContact[i])
                                                        {
                                                            if(groupsChecked[i]==true)
                                                            {
                                                                ContentValues localContentValues = new ContentValues();
                                                                localContentValues.put(ContactsContract.Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
                                                                localContentValues.put(GroupMembership.GROUP_ROW_ID, Long.valueOf(groupsId[i]));
                                                                localContentValues.put( GroupMembership.RAW_CONTACT_ID, Long.valueOf(curRawContactID));

                                                                MainActivity.this.getContentResolver().insert(ContactsContract.Data.CONTENT_URI,localContentValues);
                                                            }
                                                            else
                                                            {
                                                                MainActivity.this.getContentResolver().delete(ContactsContract.Data.CONTENT_URI,
                                                                        GroupMembership.MIMETYPE+"='"+ GroupMembership.CONTENT_ITEM_TYPE+"' and "+GroupMembership.GROUP_ROW_ID+"="+groupsId[i]+
                                                                                " and "+ContactsContract.Data.CONTACT_ID+"="+curContactID, null);
                                                            }
                                                        }
                                                    }
                                                }
                                            }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    dialog.cancel();
                                }
                            });

                            AlertDialog alert = alertDialogBuilde.create();
                            alert.show();
                            // The dialog's list exists once the dialog is shown, so choice mode,
                            // the item listener and the first check states are applied after
                            // show().
                            final ListView list = alert.getListView();
                            list.setItemsCanFocus(false);
                            list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                            list.setOnItemClickListener(new AdapterView.OnItemClickListener()
                            {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view,
                                                        int position, long id)
                                {
                                    // In multiple-choice mode the ListView toggles the item before
                                    // it calls this listener, so isChecked() already holds the new
                                    // state.
                                    if (view instanceof CheckedTextView)
                                    {
                                        CheckedTextView clickedView = (CheckedTextView) view;
                                        groupsChecked[position] = clickedView.isChecked();
                                    }
                                }
                            });
                            // Pre-checks the groups the contact already belongs to, so an
                            // untouched dialog leaves both arrays equal and OK changes nothing.
                            for (int iii = 0; iii < nGroupItems; iii++)
                            {
                                list.setItemChecked(iii, groupsChecked[iii]);
                            }
                            myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
                        }
                        if (cur != null) cur.close();
                    }
                }
            	break;
            	
            case 8: // add number to an existing contact
                // Offered only for rows with a negative contact id; the row's number is passed in
                // the "phone" extra of the insert-or-edit picker.
                if (Long.valueOf(lviCache.contactid)<0)
                {
                    final Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                    intent.putExtra("phone", lviCache.number);
                    intent.setType(Contacts.People.CONTENT_ITEM_TYPE);
                    startActivity(intent);
            	}
            break;
            
            case 12: // add new contact
                if (Long.valueOf(lviCache.contactid)<0)
                {
                    // An empty number opens a blank new-contact form; otherwise the number is
                    // filled in through the "phone" extra.
                    if(TextUtils.isEmpty(lviCache.number))
                    {
                        final Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
                        startActivity(intent);
                    }
                    else
                    {
                        final Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
                        intent.putExtra("phone", lviCache.number);
                        startActivity(intent);
                    }
                }
            break;
            
            case 10: // delete from call log
                // Only in call-log mode; in any other mode this action does nothing.
                if (iCurrentViewMode == 1)
                {
                    final int iCalllogArrayIdx = lviCache.callog_array_idx;
                    // The ids are read before the dialog opens, so confirming deletes the entries
                    // that belonged to the row at the time of asking.
                    final String strCalllogItemsCollapsed = ContactAccessor.GetCalllogItemsCollapsed(iCalllogArrayIdx);
                    AlertDialog.Builder dcbuilder = new AlertDialog.Builder(this);
                    dcbuilder.setTitle(getString(R.string.alertdialog_delete_from_callog_title)).setMessage(R.string.alertdialog_delete_calllog_item).setCancelable(false)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    String strCurrentCalllogItemsCollapsed = strCalllogItemsCollapsed;
                                    // The string is expected to end with one separator that is
                                    // dropped, so "12,15," becomes _id IN (12,15). A value of one
                                    // character or less deletes nothing.
                                    if(strCurrentCalllogItemsCollapsed.length()>1)
                                    {
                                        final String strWhere = CallLog.Calls._ID + " IN (" + strCurrentCalllogItemsCollapsed.substring(0, strCurrentCalllogItemsCollapsed.length() - 1) + ")";
                                        getContentResolver().delete(CallLog.Calls.CONTENT_URI, strWhere, null);
                                    }
                                    // Called after confirming, whether or not any rows were
                                    // deleted.
                                    ChangeViewMode(1);
                                }
                            }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = dcbuilder.create();
                    alert.show();
                    myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
                }
                break;

            case 11: // delete contact
                if (Long.valueOf(lviCache.contactid)>=0)
                {
                	final String curContactID=lviCache.contactid;
                    AlertDialog.Builder dcbuilder = new AlertDialog.Builder(this);
                	// setCancelable(false) means only the yes or no button closes the dialog.
                	dcbuilder.setTitle(R.string.menu_delete_contact).setMessage(R.string.alertdialog_delete_contact).setCancelable(false)
                	.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                	{
                		public void onClick(DialogInterface dialog, int id)
                		{
                            // Deletes every data row with this CONTACT_ID, across all of the
                            // contact's raw contacts.
                            getContentResolver().delete(ContactsContract.Data.CONTENT_URI, ContactsContract.Data.CONTACT_ID+" = "+curContactID,null);
                		}
                	})
                	.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                	{
                		public void onClick(DialogInterface dialog, int id)
                		{
                		    dialog.cancel();
                		}
                	});
                	AlertDialog alert = dcbuilder.create();
                	alert.show();
            		myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
            	}
            break;

            case 13: // copy number to clipboard
            if ((!TextUtils.isEmpty(lviCache.number)) && (lviCache.cancall))
            {
                // Uses the text-only android.text.ClipboardManager; the toast shows the copied
                // number followed by the confirmation string.
                ClipboardManager  clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(lviCache.number);
                Toast.makeText(getApplicationContext(),lviCache.number+" "+getResources().getString(R.string.copy_to_clipboard_done), Toast.LENGTH_LONG).show();
            }
            break;

            case 14: // choose a number to call from a plain list
            if ((!TextUtils.isEmpty(lviCache.number)) && (lviCache.cancall))
            {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                final String[] items = mService.contactAccessor.MakeContactPhoneNumberList(lviCache.contactid, lviCache.number, MainActivity.this);
                // With several numbers the user picks one from a dialog; with one or none, the
                // row's own number is dialled directly.
                if(items.length>1)
                {
                    builder1.setTitle(R.string.callto);
                    builder1.setItems(items, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int item)
                        {
                            String sNumber= items[item];
                            // Only the part before the newline is dialled, so "12345\nWork" calls
                            // 12345.
                            if(sNumber.indexOf('\n')>0)sNumber = sNumber.substring(0, sNumber.indexOf('\n'));
                            if(TextUtils.isEmpty(sNumber)==false) doCall(sNumber);
                        }
                    });
                    AlertDialog alert = builder1.create();
                    alert.show();
                    myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
                }
                else
                {
                    doCall(lviCache.number);
                }
            }
            break;
        }
    }
}
