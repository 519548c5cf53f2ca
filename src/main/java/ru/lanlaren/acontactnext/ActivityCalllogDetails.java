/*
 * Shows the detail screen for one phone number or contact. It has a header with name, photo and
 * star, and two lists that take turns on screen: the calls grouped under date headers, and the
 * contact's data rows (phones, e-mails, IM, addresses, organizations, groups, websites, events,
 * note). onCreate reads display preferences into static fields, builds both lists with empty
 * adapters and binds DBService. Only when the service connects do refreshContactHeader and the
 * CallLogLoader and ContactDetailsLoader tasks run, because all of them read dbService.
 * showingContactDetails decides which list is visible; swipes, the header button and menu action 4
 * flip it. Dialog and menu edits write to the contacts or call log providers and then rerun a
 * loader, a RELOADLIST broadcast reloads everything, and tapping a number returns it to the caller
 * through setResult and closes the screen.
 */
package ru.lanlaren.acontactnext;

import ru.lanlaren.acontactnext.ui.CallbackClickSpan;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ResourceCursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.yqritc.scalablevideoview.ScalableVideoView;

import app.settings.ActivityCancelListener;
import app.settings.AppSettings2;
import common.CallLogFooterUpdater;
import app.settings.CallLogDetailsRunnable;
import app.settings.ContactInfo2;
import app.settings.ContactUtils;
import settings.DialogHelper;
import app.settings.ListItem;
import app.settings.MenuItemClickListener;
import app.settings.MenuKeyListener;
import app.settings.SetContainsHelper;
import app.settings.SwipeTouchListener;

import app.model.BackgroundSettings;
import app.model.IconDrawables;
import app.model.ItemViewHolder;
import app.model.VideoHolder;

import app.files.Action;
import app.files.PhoneNumbers;
import app.files.PreferenceHelper;
import app.files.VcardShare;

import app.settings.ErrorLogger;
import app.dialog.EventsLoader;
import app.format.pretty.PrettyTimeFormatter;
import intents.QuickContactIntents;
import unnamed.FileNames;
import app.ui.ActivityLock;
import app.callfilter.web.KeyBuilder;
import app.callfilter.web.PhoneNumberUtils2;
import clauses.LikeClauseUtil;
import text.TextBuilder;
import unnamed.TextConcat;
import toast.ToastMaker;
import util.TextJoiner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import ru.lanlaren.acontactnext.ui.EditTextExtended;
import ru.lanlaren.acontactnextdonateedition.R;

public class ActivityCalllogDetails extends Activity implements AbsListView.OnScrollListener, View.OnClickListener,
        View.OnLongClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private static final String TAG = "ActivityCalllogDetails";

    /**
     * Read from the today_events_on_contact_details preference in every onCreate. Values below 2
     * make onServiceConnected start an EventsLoader with this mode as its first argument. Menu
     * action 12 always passes 0 instead, whatever the preference says.
     */
    public static int todayEventsMode;
    // Columns of the contact details cursor
    public static String[] callLogColumns = {"_id", "action", "label", "data", "subaction", "data_id"};
    /**
     * These static display settings are overwritten from preferences in each onCreate and read by
     * both adapters while they build rows, so every instance shares the values of the screen
     * created last. scaleFactor turns the dp widths below into pixels. Each width is applied only
     * when it differs from its default (48, 42 or 36), so the layout's own size is kept otherwise.
     */
    public static float scaleFactor = 0.0F;
    /**
     * Passed to PhoneNumbers.formatForClipboard to choose how a copied number is written. It is
     * parsed with Integer.parseInt from a string preference whose default is "0".
     */
    public static int numberTemplate = 0;
    public static boolean showCallTypeDescription = true;
    public static boolean showContactDetailsButton = true;
    public static boolean showCallLogDetailsButton = true;
    public static int rightButtonWidth = 48;
    public static int callTypeButtonHeight = 36;
    public static int callLogInfoWidth = 42;
    /**
     * customDateFormatEnabled, dateFormatString and relativeDates shape the section titles that
     * CallLogLoader builds. A pattern that DateFormat.format rejects is logged, and the fixed dd
     * MMM, E pattern is used for that title instead.
     */
    public static boolean customDateFormatEnabled = false;
    public static String dateFormatString = "dd MMM, E";
    public static boolean relativeDates = true;

    /**
     * The menu items are created once in onCreateOptionsMenu and shown or hidden in
     * onPrepareOptionsMenu, depending on whether a contact is known. Their item ids are the action
     * codes that onMenuAction switches on.
     */
    public MenuItem menuAddToFavorites;
    public MenuItem menuContactGroups;
    public MenuItem menuDeleteContact;
    public MenuItem menuNewEvent;
    public MenuItem menuShareVcard;
    public MenuItem menuShareQrCode;
    public MenuItem menuShowQrCode;
    public MenuItem menuSendAsText;
    public MenuItem menuEditNote;
    public MenuItem menuTodayEvents;
    /**
     * Index of the row whose call id equals callLogId. CallLogLoader finds it and onPostExecute
     * scrolls the call list to it. It stays 0 when callLogId is negative or no row matches.
     */
    public int selectedCallLogPosition;
    /**
     * Mirrors the contact's starred flag as read from the provider in refreshContactHeader. The
     * star button and menu action 6 write the inverse to both databases, then flip this field and
     * swap the icon.
     */
    public boolean starred;
    /**
     * Set in onServiceConnected and left in place after a disconnect. refreshContactHeader, both
     * loaders and the clear-call-log action dereference it, so they may run only after the service
     * has connected.
     */
    public DBService dbService;
    public boolean accessibilityLabels;
    /**
     * Data row ids of the events listed in events.dat. Each ContactDetailsLoader run replaces this
     * list, leaving it empty unless the stored show date is today. Rows whose id appears here get
     * type 12. Saving an edited event removes its id and rewrites the file.
     */
    public List<Long> eventIds;
    /**
     * Each ListItem marks one header and the adapter position where its section starts. The
     * loaders build new lists in the background and swap them in together with the new cursor,
     * and the adapters' SectionIndexer methods read them to place headers.
     */
    public ArrayList<ListItem> contactSections;
    public ArrayList<ListItem> callLogSections;
    /**
     * Number shown in the header and used by the add-contact intents. refreshContactHeader copies
     * number into it and replaces the values -1 and -2 with text taken from MainActivity.
     */
    public String phoneNumber;
    public ImageButton actionButton;
    public ImageButton starButton;
    public CallLogAdapter callLogAdapter;
    public ContactDetailsAdapter contactAdapter;
    public ListView callLogList;
    public ListView contactList;
    public TextView callLogFooter;
    public TextView contactFooter;
    public ItemViewHolder header;
    /**
     * callLogId, contactId and number come from the launching intent, and -1 means the id is
     * absent. A non-negative contactId enables the contact list, the star, events and most menu
     * actions. A non-negative callLogId marks the call row to scroll to and, on the first load,
     * makes the call list the visible one.
     */
    public long callLogId;
    public long contactId;
    public String number;
    public MenuItem menuCreateContact;
    public MenuItem menuAddToContacts;
    public MenuItem menuClearCallLog;
    public MenuItem menuContactDetails;
    public MenuItem menuEditContact;
    /**
     * There is one swipe listener per touch surface. Each *TouchConsumed method asks its listener
     * whether the last gesture was a swipe, so that one gesture is not also handled as a click.
     */
    public final SwipeTouchListener callLogTouch = new SwipeTouchListener();
    public final SwipeTouchListener contactTouch = new SwipeTouchListener();
    public final SwipeTouchListener headerTouch = new SwipeTouchListener();
    /**
     * True only when no contact name was found and phoneNumber is a real number, that is not
     * empty, -1 or -2. It enables the add-contact actions on the badge and the header, and the two
     * add menu items.
     */
    public boolean canAddContact = false;
    /**
     * Chooses which list updateListVisibility shows: true for the contact data rows, false for the
     * calls.
     */
    public boolean showingContactDetails = false;
    public boolean serviceBound = false;
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Everything that reads the call database waits for this callback, because dbService
            // is null until here.
            final DBService.ServiceBinder binder = (DBService.ServiceBinder) service;
            dbService = binder.getService();
            serviceBound = true;
            // Passing true lets refreshContactHeader pick the starting list: calls when a call id
            // was given, otherwise contact data when a contact id was given.
            final boolean refreshtheme = true;
            refreshContactHeader(refreshtheme);

            // AsyncTask.execute runs tasks one after another on the default serial executor. So
            // the list about to be shown is loaded first: calls when the screen opened from a call
            // entry, contact data otherwise.
            if (callLogId >= 0) {
                new CallLogLoader().execute();
                new ContactDetailsLoader().execute();
            } else {
                new ContactDetailsLoader().execute();
                new CallLogLoader().execute();
            }

            // Runs at once with the mode chosen above, while both lists are still empty. The
            // loaders' onPostExecute later fills them and resizes the footer.
            updateListVisibility();
            // Events are loaded only for a known contact, and only when the preference mode is 0
            // or 1.
            if (contactId >= 0 && todayEventsMode < 2) {
                new EventsLoader(ActivityCalllogDetails.this).execute(Long.valueOf(todayEventsMode), Long.valueOf(contactId));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared here; dbService keeps its old reference.
            serviceBound = false;
        }
    };
    public VideoHolder themeListener = new VideoHolder();
    /**
     * Registered in onCreate for the RELOADLIST action and unregistered in onDestroy. It refreshes
     * the header with false, so the list the user is viewing is kept, and then reruns both
     * loaders.
     */
    public BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            final boolean refreshtheme = false;
            refreshContactHeader(refreshtheme);
            new CallLogLoader().execute();
            new ContactDetailsLoader().execute();
            updateListVisibility();
        }
    };
    /**
     * Text field of the event or note dialog opened last. The dialog callbacks and the speech
     * result handled in onActivityResult (request 1001) read it through this field rather than a
     * local variable.
     */
    public EditTextExtended editText = null;

    /**
     * Grows the blank footer so the list fills its height when its rows end above the bottom. The
     * row before the footer is measured only when the last visible position is the footer itself,
     * since getCount includes the footer. If that row's view is not attached, one is built from
     * the adapter to read its bottom. Example: list height 1200 and row bottom 800 give a footer
     * of 400. A bottom of 0, or one at or past the height, gives 0, and so does any other scroll
     * state.
     */
    public static void updateContactFooter(ActivityCalllogDetails details) {
        int lastVisiblePosition = details.contactList.getLastVisiblePosition();
        int footerHeight;
        if (lastVisiblePosition > 0 && lastVisiblePosition == details.contactList.getCount() - 1) {
            lastVisiblePosition--;
            View childAt = details.contactList.getChildAt(lastVisiblePosition);
            int bottom = (childAt == null
                    ? details.contactAdapter.getView(lastVisiblePosition, null, details.contactList) : childAt)
                    .getBottom();
            int height = details.contactList.getHeight();
            if (bottom > 0 && bottom < height) {
                footerHeight = height - bottom;
            } else {
                footerHeight = 0;
            }
        } else {
            footerHeight = 0;
        }
        details.contactFooter.setHeight(footerHeight);
    }

    /**
     * Same sizing rule as updateContactFooter, applied to the call list and its footer.
     */
    public static void updateCallLogFooter(ActivityCalllogDetails details) {
        int lastVisiblePosition = details.callLogList.getLastVisiblePosition();
        int footerHeight;
        if (lastVisiblePosition > 0 && lastVisiblePosition == details.callLogList.getCount() - 1) {
            lastVisiblePosition--;
            View childAt = details.callLogList.getChildAt(lastVisiblePosition);
            int bottom = (childAt == null
                    ? details.callLogAdapter.getView(lastVisiblePosition, null, details.callLogList) : childAt)
                    .getBottom();
            int height = details.callLogList.getHeight();
            if (bottom > 0 && bottom < height) {
                footerHeight = height - bottom;
            } else {
                footerHeight = 0;
            }
        } else {
            footerHeight = 0;
        }
        details.callLogFooter.setHeight(footerHeight);
    }

    /**
     * Recolors every NumberPicker and EditText in the tree to the dialog text color, so a
     * DatePicker matches custom themes. From API 29 the public setTextColor does it. Earlier
     * versions need the picker's private selector wheel Paint, reached by reflection, plus its
     * EditText children. A reflection failure is only logged, and the children are still colored.
     * Nested groups are handled by recursion.
     */
    public static void tintNumberPickers(ViewGroup viewGroup) {
        final int count = viewGroup.getChildCount();

        for (int i = 0; i < count; i++) {
            final View child = viewGroup.getChildAt(i);

            if (child instanceof NumberPicker) {
                NumberPicker numberPicker = (NumberPicker) child;
                int color = myApplication.defaultTheme.dialogTextColor;
                if (Build.VERSION.SDK_INT >= 29) {
                    numberPicker.setTextColor(color);
                } else {
                    try {
                        Field selectorWheelPaintField = numberPicker.getClass()
                                .getDeclaredField("mSelectorWheelPaint");
                        selectorWheelPaintField.setAccessible(true);
                        ((Paint) selectorWheelPaintField.get(numberPicker)).setColor(color);
                    } catch (Exception e) {
                        ErrorLogger.log(e, TextBuilder.start("setNumberPickerTextColor "), TAG);
                    }

                    final int pickerCount = numberPicker.getChildCount();
                    for (int j = 0; j < pickerCount; j++) {
                        final View pickerChild = numberPicker.getChildAt(j);
                        if (pickerChild instanceof EditText) {
                            ((EditText) pickerChild).setTextColor(color);
                        }
                    }
                }
            } else if (child instanceof ViewGroup) {
                tintNumberPickers((ViewGroup) child);
            } else if (child instanceof EditText) {
                ((EditText) child).setTextColor(myApplication.defaultTheme.dialogTextColor);
            }
        }
    }

    /**
     * Returns false when the last gesture on the header was a swipe, which is acted on here:
     * direction 2 flips the list and direction 1 closes the screen. Returns true for a plain
     * touch, which callers may then treat as a click. The two methods below apply the same rule to
     * their lists.
     */
    public boolean headerTouchConsumed() {
        if (headerTouch.isSwiped()) {
            if (headerTouch.swipeDirection == 2) {
                toggleDetailsMode();
            } else if (headerTouch.swipeDirection == 1) {
                finish();
            }

            return false;
        }
        return true;
    }

    public boolean callLogTouchConsumed() {
        if (callLogTouch.isSwiped()) {
            if (callLogTouch.swipeDirection == 2) {
                toggleDetailsMode();
            } else if (callLogTouch.swipeDirection == 1) {
                finish();
            }

            return false;
        }

        return true;
    }

    public boolean contactTouchConsumed() {
        if (contactTouch.isSwiped()) {
            if (contactTouch.swipeDirection == 2) {
                toggleDetailsMode();
            } else if (contactTouch.swipeDirection == 1) {
                finish();
            }

            return false;
        }

        return true;
    }

    /**
     * Opens the add or edit dialog for a contact event. An empty date means a new event, and
     * contactId must then be a raw contact id. Otherwise contactId is the data row id of the event
     * being edited, taken from the row's extra column. The label selects the radio button: empty
     * or the birthday text picks birthday, the anniversary and other texts pick their own buttons,
     * and any other text picks custom with the label filled in.
     */
    public void showEventDialog(String contactId, String date, String label) {
        final View layout = LayoutInflater.from(ActivityCalllogDetails.this)
                                    .inflate(R.layout.dialog_edit_event, null);

        final boolean isNewEvent;

        if (date.length() == 0) {
            isNewEvent = true;
        } else {
            isNewEvent = false;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityCalllogDetails.this);
        alertDialogBuilder.setTitle(isNewEvent ?
                R.string.new_title
              : R.string.edit_title);
        alertDialogBuilder.setView(layout);

        RadioButton radioEvent0 = (RadioButton) layout.findViewById(R.id.radio0Event);
        RadioButton radioEvent1 = (RadioButton) layout.findViewById(R.id.radio1Event);
        RadioButton radioEvent2 = (RadioButton) layout.findViewById(R.id.radio2Event);
        RadioButton radioEvent3 = (RadioButton) layout.findViewById(R.id.radio3Event);
        // The custom button's id is kept so the listener below enables the free-text field only
        // while that button is checked.
        final int idRadioEvent3 = radioEvent3.getId();

        radioEvent0.setButtonDrawable(myApplication.defaultTheme.getRadioButtonDrawable());
        radioEvent0.setText(getResources().getString(R.string.contact_details_events_birthday));

        radioEvent1.setButtonDrawable(myApplication.defaultTheme.getRadioButtonDrawable());
        radioEvent1.setText(getResources().getString(R.string.contact_details_events_anniversary));

        radioEvent2.setText(getResources().getString(R.string.contact_details_events_other));
        radioEvent2.setButtonDrawable(myApplication.defaultTheme.getRadioButtonDrawable());

        radioEvent3.setText(getResources().getString(R.string.contact_details_events_custom));
        radioEvent3.setButtonDrawable(myApplication.defaultTheme.getRadioButtonDrawable());

        editText = (EditTextExtended) layout.findViewById(R.id.editTextEvent);

        if (myApplication.defaultTheme.isCustomColors()) {
            radioEvent0.setTextColor(myApplication.defaultTheme.dialogTextColor);
            radioEvent1.setTextColor(myApplication.defaultTheme.dialogTextColor);
            radioEvent2.setTextColor(myApplication.defaultTheme.dialogTextColor);
            radioEvent3.setTextColor(myApplication.defaultTheme.dialogTextColor);

            editText.setTextColor(myApplication.defaultTheme.dialogTextColor);
        }

        RadioGroup radioGroup = (RadioGroup) layout.findViewById(R.id.radioGroupEvent);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                editText.setEnabled(idRadioEvent3 == checkedId);
            }
        });
        // The field starts disabled and empty; the label checks below enable and fill it only for
        // a custom label. Checking a radio button there also fires the listener just set.
        editText.setEnabled(false);
        editText.setPlainText("");

        if (label.length() == 0 ||
            label.compareTo(getResources().getString(R.string.contact_details_events_birthday)) == 0)
        {
            radioEvent0.setChecked(true);
        } else if (label.compareTo(getResources().getString(R.string.contact_details_events_anniversary)) == 0) {
            radioEvent1.setChecked(true);
        } else if (label.compareTo(getResources().getString(R.string.contact_details_events_other)) == 0) {
            radioEvent2.setChecked(true);
        } else {
            radioEvent3.setChecked(true);
            editText.setEnabled(true);
            editText.setPlainText(label);
        }

        DatePicker datePicker = (DatePicker) layout.findViewById(R.id.datePickerEvent);
        tintNumberPickers(datePicker);

        // The picker starts on today, and these values are replaced only when date parses as
        // yyyy-MM-dd. Example: 1990-07-15 gives year 1990, month index 6 (months count from zero)
        // and day 15. A shorter or non-numeric string is logged and today is kept.
        int curYear = datePicker.getYear();
        int curMonth = datePicker.getMonth();
        int curDay = datePicker.getDayOfMonth();

        if (date.length() > 0) {
            try {
                curYear = Integer.valueOf(date.substring(0, 4));
                curMonth = Integer.valueOf(date.substring(5, 7)) - 1;
                curDay = Integer.valueOf(date.substring(8, 10));
            } catch (Exception e) {
                ErrorLogger.log(e, TextBuilder.start("CreateOrUpdateEvent valueOf"), TAG);
            }
        }

        // The listener tints the pickers again on every date change, so the custom color is
        // reapplied after each change.
        datePicker.init(curYear, curMonth, curDay, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker dp, int newYear, int newMonth, int newDay) {
                tintNumberPickers(dp);
            }
        });

        // Настройка диалога
        alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The checked button becomes the stored event type: birthday 3, anniversary 1,
                // other 2, and custom 0 with the typed label. ContactDetailsLoader maps the same
                // codes back to labels, so the two must change together.
                int eventType;
                String eventLabel = "";

                if (((RadioButton) layout.findViewById(R.id.radio0Event)).isChecked()) {
                    eventType = 3;
                } else if (((RadioButton) layout.findViewById(R.id.radio1Event)).isChecked()) {
                    eventType = 1;
                } else if (((RadioButton) layout.findViewById(R.id.radio2Event)).isChecked()) {
                    eventType = 2;
                } else {
                    eventLabel = editText.getPlainText();
                    eventType = 0;
                }

                DatePicker datePicker = (DatePicker) layout.findViewById(R.id.datePickerEvent);
                String year = String.valueOf(datePicker.getYear());
                // Month and day are padded to two digits so the stored value is yyyy-MM-dd, the
                // form this dialog and the adapter parse. Example: month index 2 and day 5 become
                // 03 and 05.
                String month;
                if (datePicker.getMonth() + 1 < 10) {
                    month = TextBuilder.start("0").append(String.valueOf(datePicker.getMonth() + 1)).toString();
                } else {
                    month = String.valueOf(datePicker.getMonth() + 1);
                }
                String day;
                if (datePicker.getDayOfMonth() < 10) {
                    day = TextBuilder.start("0").append(String.valueOf(datePicker.getDayOfMonth())).toString();
                } else {
                    day = String.valueOf(datePicker.getDayOfMonth());
                }

                // A new event is inserted as a contact_event data row on the raw contact. A null
                // uri and a thrown exception both show the failure toast, and only a successful
                // insert reloads the list.
                if (isNewEvent) {
                    final ContentValues values = new ContentValues();
                    values.put("mimetype", "vnd.android.cursor.item/contact_event");
                    values.put("raw_contact_id", String.valueOf(contactId));
                    values.put("data2", Integer.valueOf(eventType));
                    values.put("raw_contact_id", String.valueOf(contactId));
                    values.put("data3", eventLabel);
                    values.put("data1", year + "-" + month + "-" + day);

                    Uri uri = null;
                    try {
                        uri = getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                    } catch (Exception e) {
                    }

                    if (uri == null) {
                        ToastMaker.make(ActivityCalllogDetails.this.getApplicationContext(),
                                "Failed inserting the event!", Toast.LENGTH_SHORT).toast.show();
                    } else {
                        new ContactDetailsLoader().execute();
                    }
                } else {
                    // An edit updates the data row with the given _id in one batch. Failures are
                    // printed, and the list is reloaded only when applyBatch succeeds.
                    ArrayList<ContentProviderOperation> ops = new ArrayList<>();

                    ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                            .withSelection("_id = ?", new String[]{contactId})
                            .withValue("mimetype", "vnd.android.cursor.item/contact_event")
                            .withValue("data1", year + "-" + month + "-" + day)
                            .withValue("data3", eventLabel)
                            .withValue("data2", Integer.valueOf(eventType))
                            .build());
                    try {
                        getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);

                        new ContactDetailsLoader().execute();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (OperationApplicationException e) {
                        e.printStackTrace();
                    }

                    // If the edited event's id was in events.dat, it is removed and the list is
                    // written back, so the event is no longer marked type 12 on the next load.
                    Long cid = Long.valueOf(contactId);

                    if (eventIds.contains(cid)) {
                        eventIds.remove(Long.valueOf(cid));

                        ActivityCalllogDetails activity = ActivityCalllogDetails.this;

                        try {
                            FileOutputStream fos = new FileOutputStream(ContactUtils.getStorageFilePath(activity, "events.dat"));
                            ObjectOutputStream oos = new ObjectOutputStream(fos);
                            oos.writeObject(activity.eventIds);
                            oos.close();
                        } catch (Exception e) {
                            Log.e("GetEvents", e.toString());
                        }
                    }
                }
            }
        });

        alertDialogBuilder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
        });

        // Every dialog in this class is styled after show(), in the same order as here.
        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
        myApplication.defaultTheme.styleDialog(dialog, true);
    }

    /**
     * Opens a multi-line editor for the contact's note. With isnew true, contactid is a raw
     * contact id and OK inserts a note data row. Otherwise it is the note's own data row id and OK
     * updates data1 on that row. Both paths reload the contact list only when the write succeeds;
     * a failed update is ignored without a message.
     */
    public void showNoteDialog(String contactid, String note, boolean isnew) {
        View layout = LayoutInflater.from(ActivityCalllogDetails.this)
                                    .inflate(R.layout.dialog_edit_multiline_text, null);

        final String id = contactid;
        final boolean isNewNote = isnew;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityCalllogDetails.this);
        alertDialogBuilder.setTitle(R.string.note_title);
        alertDialogBuilder.setView(layout);

        editText = (EditTextExtended) layout.findViewById(R.id.input_text_edit);
        editText.setPlainText(note);

        if (myApplication.defaultTheme.isCustomColors()) {
            editText.setTextColor(myApplication.defaultTheme.dialogTextColor);
        }

        // Настройка диалога
        alertDialogBuilder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String note = editText.getPlainText();

                        if (isNewNote) {
                            final ContentValues values = new ContentValues();
                            values.put("raw_contact_id", String.valueOf(id));
                            values.put("mimetype", "vnd.android.cursor.item/note");
                            values.put("raw_contact_id", String.valueOf(id));
                            values.put("data1", note);

                            Uri uri = null;
                            try {
                                uri = getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                            } catch (Exception e) {
                            }

                            if (uri == null) {
                                ToastMaker.make(ActivityCalllogDetails.this.getApplicationContext(),
                                        "Failed inserting the note!", Toast.LENGTH_SHORT).toast.show();
                            } else {
                                new ContactDetailsLoader().execute();
                            }
                        } else {
                            ArrayList<ContentProviderOperation> ops = new ArrayList<>();

                            ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                                    .withSelection("_id = ?", new String[]{id})
                                    .withValue("mimetype", "vnd.android.cursor.item/note")
                                    .withValue("data1", note)
                                    .build());
                            try {
                                getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                                new ContactDetailsLoader().execute();
                            } catch (RemoteException | OperationApplicationException e) {
                            }
                        }
                    }
                }
        );

        alertDialogBuilder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }
        );

        // Focus and the soft keyboard are requested in a post from onShow, after the dialog window
        // exists. The window is set to resize for the keyboard so the multi-line field stays
        // visible.
        AlertDialog dialog = alertDialogBuilder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (editText != null) {
                    editText.post(new Runnable() {
                        @Override
                        public void run() {
                            editText.requestFocus();
                            InputMethodManager imm = (InputMethodManager)
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                }
            }
        });
        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
        myApplication.defaultTheme.styleDialog(dialog, true);
    }

    /**
     * Runs the action whose code is a menu item id from onCreateOptionsMenu; onItemClick also
     * calls it with 7 for the groups row. Most actions need a contact and do nothing, or return,
     * when contactId is negative.
     */
    public void onMenuAction(int action) {
        switch (action) {
            // Actions 1 and 2 open the system insert and insert-or-edit screens with the number.
            // When MainActivity.showHints is set, the intent is limited to this app's package.
            // Their results, requests 102 and 103, close this screen with result 2.
            case 1: {
                Intent i = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
                i.putExtra("phone", phoneNumber);
                if (MainActivity.showHints) {
                    i.setPackage(getPackageName());
                }
                startActivityForResultSafely(i, 102);
                break;
            }
            case 2: {
                Intent i1 = new Intent("android.intent.action.INSERT_OR_EDIT");
                i1.putExtra("phone", phoneNumber);
                i1.setType("vnd.android.cursor.item/person");
                if (MainActivity.showHints) {
                    i1.setPackage(getPackageName());
                }
                startActivityForResultSafely(i1, 103);
                break;
            }
            case 3: {
                // Gets the ids of the calls for this contact or number from the app database; when
                // there are none, no dialog appears. On confirm, the ids are deleted from the app
                // database and from the system call log with an _id IN (...) selection. A contact
                // stays on screen with its data list shown. A bare number has nothing left, so the
                // screen returns result 2 and closes.
                final String callLogIds = dbService.callDatabase.queryCallLogIds(contactId, number, -1L, -1, -1L, false);
                if (!TextUtils.isEmpty(callLogIds)) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    DialogHelper.setTitleAndMessage(alert, R.string.menu_clear_calllog_contactnumber, R.string.alertdialog_clear_calllog_contact, false)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dbService.callDatabase.deleteCallLogs(callLogIds);
                                String where = KeyBuilder.appendAll(new StringBuilder().append("_id IN ("), callLogIds, ")");
                                getContentResolver().delete(CallLog.Calls.CONTENT_URI, where, null);
                                if (contactId >= 0) {
                                    new CallLogLoader().execute();
                                    if (!showingContactDetails) {
                                        showingContactDetails = true;
                                        updateListVisibility();
                                    }
                                } else {
                                    setResult(2);
                                    finish();
                                }
                            }})
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }});
                    AlertDialog dialog = alert.create();
                    dialog.show();
                    myApplication.defaultTheme.styleDialog(dialog, true);
                }
                break;
            }
            case 4:
                // Flipping needs a contact and a call list count above 1. getCount includes the
                // footer, so one real call row is enough.
                if (contactId >= 0 && callLogList.getCount() > 1) {
                    showingContactDetails = !showingContactDetails;
                    updateListVisibility();
                }
                break;
            case 5:
                // Opens the system editor for the contact uri; request 101 refreshes the header
                // and both lists when it returns.
                if (contactId >= 0) {
                    Intent i2 = new Intent(Intent.ACTION_EDIT);
                    i2.setData(Uri.parse(TextBuilder.start("content://com.android.contacts/contacts/").append(String.valueOf(contactId)).toString()));
                    if (MainActivity.showHints) {
                        i2.setPackage(getPackageName());
                    }
                    startActivityForResultSafely(i2, 101);
                }
                break;
            case 6:
                if (contactId >= 0) {
                    // Writes the inverted star flag to the app database and to every raw contact
                    // of this contact, marking them dirty, and reloads the contact data. Only then
                    // are the field and the button icon flipped. The star button in onClick runs
                    // the same steps.
                    dbService.callDatabase.setStarred(contactId, !starred);

                    ContentValues cv = new ContentValues(1);
                    cv.put("starred", Integer.valueOf(!starred ? 1 : 0));
                    cv.put("dirty", Integer.valueOf(1));
                    getContentResolver().update(ContactsContract.RawContacts.CONTENT_URI,
                            cv,
                            "contact_id = " + String.valueOf(contactId),
                            null);
                    new ContactDetailsLoader().execute();
                    // The assignment inside the condition flips starred and tests the new value,
                    // so false leads to the unstarred icon.
                    if (!(starred = !starred)) {
                        starButton.setImageDrawable(myApplication.defaultTheme.unstarredIcon.getFocusedIcon());
                        if (accessibilityLabels) {
                            starButton.setContentDescription(getString(myApplication.defaultTheme.unstarredIcon.iconSize));
                        }
                    } else {
                        starButton.setImageDrawable(myApplication.defaultTheme.starredIcon.getFocusedIcon());
                        if (accessibilityLabels) {
                            starButton.setContentDescription(getString(myApplication.defaultTheme.starredIcon.iconSize));
                        }
                    }
                }
                break;
            case 7:
                if (contactId >= 0) {
                    // Request 107 reloads the contact data when the groups screen returns result
                    // 2.
                    Intent groups = new Intent().setClass(this, ContactGroupsActivity.class);
                    groups.putExtra("CONTACT_ID", contactId);
                    groups.putExtra("MODE", 0);
                    startActivityForResult(groups, 107);
                }
                break;
            case 8: {
                if (contactId < 0) {
                    return;
                }

                final long contactIdF = contactId;
                // The display name for the confirmation text is read from the header view, which
                // refreshContactHeader filled.
                final String displayName = ( (TextView) findViewById(R.id.cld_name) ).getText().toString();
                final String text = TextJoiner.join(displayName, "\n\n").append(getString(R.string.alertdialog_delete_contact)).toString();

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(R.string.action_delete_contact).setMessage(text)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The save_backup_when_deleting_contacts preference defaults to true.
                            // When it is off, the contact is deleted at once and the screen
                            // closes. Otherwise the contact is first exported as a vCard into the
                            // trash directory, and the deletion, the toast naming the backup file
                            // and finish() all run from the export's callback.
                            final boolean saveBackup = PreferenceHelper.getBoolean(ActivityCalllogDetails.this, "save_backup_when_deleting_contacts", true);

                            if (!saveBackup) {
                                ContactUtils.deleteContact(getContentResolver(), contactIdF);
                                finish();
                                return;
                            }

                            final File backupFile = new File(VcardShare.getTrashDirectory() +
                                    "/" + VcardShare.buildFileName(displayName, ".vcf"));

                            VcardShare.exportVcard(ActivityCalllogDetails.this,
                                    String.valueOf(contactIdF), backupFile, new Action() {
                                        @Override
                                        public void call() {
                                            ContactUtils.deleteContact(getContentResolver(), contactIdF);
                                            final Context context = ActivityCalllogDetails.this;

                                            ToastMaker.make(context,
                                                    getResources().getQuantityString(R.plurals.contacts_deleted_toast, 1)
                                                    + "\n\n" +
                                                    getString(R.string.deleted_contacts_were_saved_to_backup_file) +
                                                    "\n" + backupFile.toString(), Toast.LENGTH_LONG).toast.show();

                                            finish();
                                        }
                                    });
                        }})
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }});

                AlertDialog dialog = alertDialogBuilder.create();
                dialog.show();
                myApplication.defaultTheme.styleDialog(dialog, true);
                break;
            }
            case 9: {
                if (contactId < 0) {
                    break;
                }

                // A new event needs a raw contact id, so the first raw contact of this contact is
                // looked up. Without one the dialog is not shown.
                long rawContactId = -1L;
                final String idStr = String.valueOf(contactId);
                Cursor cursor = getContentResolver()
                                .query(ContactsContract.RawContacts.CONTENT_URI,
                                        new String[] { "_id" },
                                        "contact_id=?",
                                        new String[] { idStr },
                                        null);

                try {
                    if (cursor.moveToFirst()) {
                        rawContactId = cursor.getLong(0);
                    }
                } finally {
                    cursor.close();
                }

                if (rawContactId >= 0) showEventDialog(String.valueOf(rawContactId), "", "");
                break;
            }
            case 10:
                if (contactId >= 0) {
                    VcardShare.shareVcardAction(this, myApplication.defaultTheme, contactId, false);
                }
                break;

            case 11: if (contactId >= 0) {
                // Looks for an existing note first. If one is found, its text and data row id are
                // passed for editing. Otherwise the first raw contact id is fetched and the dialog
                // inserts a new note there. So rawContactId1 holds a data row id in the first case
                // and a raw contact id in the second, matching what showNoteDialog expects for
                // each value of isnew.
                String note = "";
                long rawContactId1;
                final String idStr2 = String.valueOf(contactId);
                final String[] args = new String[] { idStr2, "vnd.android.cursor.item/note" };
                Cursor cursor1 = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                                                            new String[] { "data1", "_id" },
                                                            "contact_id = ? AND mimetype = ?",
                                                            args,
                                                            null);
                boolean isnewnote;

                if (cursor1.moveToFirst()) {
                    note = cursor1.getString(0);
                    rawContactId1 = cursor1.getLong(1);
                    isnewnote = false;
                } else {
                    rawContactId1 = -1;
                    isnewnote = true;
                }

                cursor1.close();

                if (rawContactId1 == -1) {
                    Cursor cursor2 = getContentResolver()
                             .query(ContactsContract.RawContacts.CONTENT_URI,
                             new String[] { "_id" },
                             "contact_id=?",
                             new String[] { idStr2 },
                             null);
                    try {
                        if (cursor2.moveToFirst()) {
                            rawContactId1 = cursor2.getLong(0);
                        }
                    } finally {
                        cursor2.close();
                    }
                }

                if (rawContactId1 >= 0) {
                    showNoteDialog(String.valueOf(rawContactId1), note, isnewnote);
                }
            }
            break;
            case 12:
                if (contactId < 0) {
                    return;
                }

                // Mode 0 is passed here regardless of the todayEventsMode preference.
                new EventsLoader(this).execute(Long.valueOf(0), Long.valueOf(contactId));
                break;

            case 13:
                if (contactId >= 0) {
                    VcardShare.shareQrCodeAction(this, myApplication.defaultTheme, contactId, false);
                }
                break;
            case 14:
                if (contactId >= 0) {
                    // The call database is passed only when dbService is non-null; otherwise null
                    // is passed.
                    VcardShare.shareAsText(this, myApplication.defaultTheme, contactId, dbService != null ? dbService.callDatabase : null, false);
                }
                break;
            case 15:
                if (contactId >= 0) {
                    VcardShare.showQrCodeAction(this, myApplication.defaultTheme, contactId, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads an int preference, falling back to defaultValue when the preferences cannot be opened.
     */
    public final int getPrefInt(String name, int defaultValue) {
        SharedPreferences sp = null;
        try {
            sp = PreferenceManager.getDefaultSharedPreferences(this);
        } catch (Exception e) {
        }
        return sp != null ? sp.getInt(name, defaultValue) : defaultValue;
    }

    /**
     * Offers copy to clipboard and, when setdefaultoptionvisible is true, set as default number;
     * callers pass true for rows with the SMS subaction, that is phone rows. Copying formats the
     * number with numberTemplate through PhoneNumbers.formatForClipboard. Setting the default
     * marks the phone data row, matched by contact, phone mimetype and data id, as
     * is_super_primary, then reloads so the default tag moves to that row.
     */
    public final void showNumberActions(String number, String id, boolean setdefaultoptionvisible) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String[] item;

        if (setdefaultoptionvisible) {
            item = new String[] { getResources().getString(R.string.action_copy_to_clipboard),
                                  getString(R.string.set_number_as_default_number)};
        } else {
            item = new String[] { getResources().getString(R.string.action_copy_to_clipboard) };
        }

        final String number1 = number;
        final String number_id = id;

        // Строим список и отображаем окно выбора действий.
        final String contactIdStr = String.valueOf(contactId);

        builder.setItems(item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    String copy_number = PhoneNumbers.formatForClipboard(numberTemplate, number1, serviceBound, dbService);
                    cm.setText(copy_number);
                    ToastMaker.make(getApplicationContext(), TextJoiner.join(copy_number, " ").append(getResources().getString(R.string.copy_to_clipboard_done)).toString(), Toast.LENGTH_LONG).toast.show();
                } else if (which == 1) {
                    ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                    String[] selectionArgs = {contactIdStr, "vnd.android.cursor.item/phone_v2", number_id};
                    ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                            .withSelection("contact_id = ? AND mimetype = ? AND _id = ?", selectionArgs)
                            .withValue("is_super_primary", Integer.valueOf(1))
                            .build());
                    try {
                        getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (OperationApplicationException e) {
                        e.printStackTrace();
                    }
                    new ContactDetailsLoader().execute();
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        myApplication.defaultTheme.styleDialog(dialog, true);
    }

    /**
     * Fills the header from the app database and the contacts provider, and needs dbService. The
     * contact details supply the title (displayName), the second line (emailAddress) and the third
     * line (phoneNumber, hidden when empty). Without a contact name the number becomes the title
     * and canAddContact is decided here, so updateListVisibility must run afterwards to pick the
     * matching action icon.
     */
    public final void refreshContactHeader(boolean refreshtheme) {
        phoneNumber = number;
        String c_contactName = "";
        String c_cdn_orgtitle;
        String c_number_nickname;
        long c_contact_id;

        if (contactId >= 0) {
            ContactInfo2 cinfo = dbService.callDatabase.getContactDetails(contactId, false);
            c_contactName = cinfo.displayName;
            c_cdn_orgtitle = cinfo.orgTitle;
            c_number_nickname = cinfo.nickname;
            c_contact_id = cinfo.photoId;
        } else {
            c_contact_id = -1;
            c_cdn_orgtitle = "";
            c_number_nickname = "";
        }

        // Only the first call, made when the service connects, picks the starting list. Later
        // refreshes keep the list the user chose.
        if (refreshtheme) {
            if (callLogId >= 0) {
                showingContactDetails = false;
            } else if (contactId >= 0) {
                showingContactDetails = true;
            }
        }

        // starred
        if (contactId >= 0) {
            starButton.setVisibility(View.VISIBLE);
            // The starred flag is read from the contacts provider, not the app database. If the
            // contact row is missing, the previous value of starred is kept.
            Cursor cur = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    new String[] { "starred" },
                    "_id = " + String.valueOf(contactId),
                    null,
                    null);
            if (cur.moveToFirst()) {
                starred = cur.getInt(0) != 0;
            }
            cur.close();
            if (starred) {
                starButton.setImageDrawable(myApplication.defaultTheme.starredIcon.getFocusedIcon());
                if (accessibilityLabels) {
                    starButton.setContentDescription(getString(myApplication.defaultTheme.starredIcon.iconSize));
                }
            } else {
                starButton.setImageDrawable(myApplication.defaultTheme.unstarredIcon.getFocusedIcon());
                if (accessibilityLabels) {
                    starButton.setContentDescription(getString(myApplication.defaultTheme.unstarredIcon.iconSize));
                }
            }
        } else {
            starButton.setVisibility(View.GONE);
        }

        canAddContact = false;

        // Without a name: an empty number or -1 shows MainActivity.footer, and -2 shows
        // MainActivity.lastSearchQuery. Any other value is a real number that may be added as a
        // contact.
        if (TextUtils.isEmpty(c_contactName)) {
            if (TextUtils.isEmpty(phoneNumber) || phoneNumber.equals("-1")) {
                phoneNumber = MainActivity.footer;
            } else if (!phoneNumber.equals("-2")) {
                canAddContact = true;
            } else {
                phoneNumber = MainActivity.lastSearchQuery;
            }

            c_contactName = phoneNumber;
        }

        ( (TextView) findViewById(R.id.cld_name) ).setText(c_contactName);
        ( (TextView) findViewById(R.id.cld_orgtitlename) ).setText(c_cdn_orgtitle);

        TextView number = ( (TextView) findViewById(R.id.cld_nickname) );

        if (c_number_nickname.length() > 0) {
            number.setVisibility(View.VISIBLE);
            number.setText(c_number_nickname);
        } else {
            number.setVisibility(View.GONE);
        }

        // The badge gets a reference to this activity and is shown for both contacts and bare
        // numbers; only the picture differs.
        RoundedQuickContactBadge badge = (RoundedQuickContactBadge) findViewById(R.id.cld_photo);
        badge.setCalllogDetails(this);
        badge.setVisibility(View.VISIBLE);

        // The full display photo is tried first. If it is missing (FileNotFoundException is an
        // IOException) or does not decode, the thumbnail stream is tried. If neither works, the
        // contact placeholder drawable is used.
        final long contact_id = contactId;
        if (c_contact_id != -1) {
            Bitmap photo = null;
            try {
                Uri photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                        contact_id), "display_photo");
                InputStream in = getContentResolver().openAssetFileDescriptor(photoUri, "r").createInputStream();

                if (in != null) {
                    photo = BitmapFactory.decodeStream(in);
                }

                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (photo == null) {
                Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact_id);
                InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), contactUri);

                if (in != null) {
                    photo = BitmapFactory.decodeStream(in);
                }
            }

            if (photo != null) {
                badge.setImageBitmap(photo);
            } else {
                IconDrawables icon = contact_id != -1 ? myApplication.defaultTheme.contactPhotoPlaceholder : myApplication.defaultTheme.unknownPhotoPlaceholder;
                badge.setImageDrawable(icon.getMainIcon());
            }
        } else {
            IconDrawables icon = contact_id != -1 ? myApplication.defaultTheme.contactPhotoPlaceholder : myApplication.defaultTheme.unknownPhotoPlaceholder;
            badge.setImageDrawable(icon.getMainIcon());
        }
    }

    /**
     * Starts the intent and returns true. On ActivityNotFoundException it logs the error, shows a
     * toast with the intent action and returns false. Any other exception propagates to the
     * caller.
     */
    public boolean startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            ContactUtils.logError(TAG, e);
            ToastMaker.make(myApplication.appContext,
                    getString(R.string.no_app_can_perform_this_action)
                    + "\n\n" + intent.getAction(), Toast.LENGTH_LONG).toast.show();
        }

        return false;
    }

    /**
     * Dispatches clicks by view id. Buttons inside list rows check the swipe state first, so a
     * swipe that ends on a button does not also press it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_subaction:
                if (contactTouchConsumed()) {
                    // The subaction button carries the row's holder as its tag, set in
                    // ContactDetailsAdapter.bindView.
                    ContactDetailsViewHolder holder = (ContactDetailsViewHolder) v.getTag();

                    if (holder == null) {
                        return;
                    }

                    String data = holder.data;

                    if (TextUtils.isEmpty(data)) {
                        return;
                    }

                    int subtype = holder.subtype;

                    if (subtype == 2) { // SMS
                        Intent i = new Intent(Intent.ACTION_SENDTO,
                            Uri.fromParts("sms", PhoneNumberUtils2.stripPrefixCode(data), null));
                        startActivitySafely(i);
                        return;
                    }

                    // Subtype 1 is only set for IM rows with protocol 3. The check repeats that
                    // condition, parsing extra as the protocol number, before it opens a skype:
                    // call uri.
                    if (subtype == 1) {
                        // Skype
                        if (holder.type == 4 && Integer.valueOf(holder.extra).intValue() == 3) {
                            Intent skype = new Intent(Intent.ACTION_VIEW);
                            skype.setData(Uri.parse("skype:" + data + "?call"));
                            try {
                                startActivity(skype);
                            } catch (Exception e) {
                                Log.e(TAG, "CDA_IM - Application not found", e);
                            }
                        }
                        return;
                    }

                    // Subtype 11 is set for events (type 10 or 12) and for the note (type 7).
                    // Their extra holds the data row id, which is deleted by _id after
                    // confirmation and followed by a reload. Other types with this subtype do
                    // nothing.
                    if (subtype == 11) { // удаление события или заметки
                        final String rawContactId1 = holder.extra;
                        final AlertDialog.Builder mBuilder;
                        final int type = holder.type;

                        if (type == 10 || type == 12) {
                            (mBuilder = new AlertDialog.Builder(this))
                                    .setTitle(R.string.delete_title)
                                    .setMessage(getString(R.string.detete_event_title))
                                    .setCancelable(false)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getContentResolver()
                                                .delete(ContactsContract.Data.CONTENT_URI,
                                                        TextBuilder.start("_id = ").append(rawContactId1).toString(),
                                                        null);

                                            new ContactDetailsLoader().execute();
                                        }})
                                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }});
                        } else if (type == 7) {
                            (mBuilder = new AlertDialog.Builder(this))
                                    .setTitle(R.string.delete_title)
                                    .setMessage(getString(R.string.delete_note_title))
                                    .setCancelable(false)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getContentResolver()
                                                .delete(ContactsContract.Data.CONTENT_URI,
                                                        TextBuilder.start("_id = ").append(rawContactId1).toString(),
                                                        null);

                                            new ContactDetailsLoader().execute();
                                        }})
                                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }});
                        } else {
                            return;
                        }

                        AlertDialog dialog = mBuilder.create();
                        dialog.show();
                        myApplication.defaultTheme.styleDialog(dialog, true);
                        return;
                    }
                }

                break;
            // For a contact, the quick-contact card opens. When MainActivity.keepScreenOn is set
            // this uses an intent limited to this app; otherwise the system QuickContact popup
            // opens, anchored on the photo. Without a contact but with a real number,
            // insert-or-edit opens.
            case R.id.callogRoundedQuickContactBadge:
                if (contactId >= 0) {
                    Uri url = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId));

                    if (MainActivity.keepScreenOn) {
                        Intent i = QuickContactIntents.create(url, 3);
                        i.setPackage(getPackageName());
                        try {
                            startActivity(i);
                        } catch (Exception e) {
                        }
                    } else {
                        ContactsContract.QuickContact.showQuickContact(this, findViewById(R.id.cld_photo), url,
                                3, null);
                    }
                } else if (canAddContact) {
                    Intent i = new Intent("android.intent.action.INSERT_OR_EDIT");
                    i.putExtra("phone", phoneNumber);
                    i.setType("vnd.android.cursor.item/person");
                    if (MainActivity.showHints) {
                        i.setPackage(getPackageName());
                        try {
                            startActivity(i);
                        } catch (Exception e) {
                        }
                    } else {
                        startActivitySafely(i);
                    }
                }
                break;
            // A tap here first tries to flip the list. Only when toggleDetailsMode refuses (no
            // contact, or no call rows) does it fall back to adding the number as a contact.
            case R.id.cls_contact_action:
            case R.id.headerTitleSubtitle:
                if (headerTouchConsumed() && !toggleDetailsMode()) {
                    if (canAddContact) {
                        Intent i = new Intent("android.intent.action.INSERT_OR_EDIT");
                        i.putExtra("phone", phoneNumber);
                        i.setType("vnd.android.cursor.item/person");
                        if (MainActivity.showHints) {
                            i.setPackage(getPackageName());
                            try {
                                startActivity(i);
                            } catch (Exception e) {
                            }
                        } else {
                            startActivitySafely(i);
                        }
                    }
                }

                break;
            // Same star toggle as menu action 6: both databases are updated first, then the field
            // and icon are flipped.
            case R.id.cls_contact_starred:
                if (contactId >= 0) {
                    dbService.callDatabase.setStarred(contactId, !starred);

                    ContentValues cv = new ContentValues(1);
                    cv.put("starred", Integer.valueOf(!starred ? 1 : 0));
                    cv.put("dirty", Integer.valueOf(1));
                    getContentResolver().update(ContactsContract.RawContacts.CONTENT_URI,
                            cv,
                            "contact_id = " + String.valueOf(contactId),
                            null);
                    new ContactDetailsLoader().execute();
                    if (!(starred = !starred)) {
                        starButton.setImageDrawable(myApplication.defaultTheme.unstarredIcon.getFocusedIcon());
                        if (accessibilityLabels) {
                            starButton.setContentDescription(getString(myApplication.defaultTheme.unstarredIcon.iconSize));
                        }
                    } else {
                        starButton.setImageDrawable(myApplication.defaultTheme.starredIcon.getFocusedIcon());
                        if (accessibilityLabels) {
                            starButton.setContentDescription(getString(myApplication.defaultTheme.starredIcon.iconSize));
                        }
                    }
                }

                break;
            case R.id.ib_calllogBackward:
                finish();
                break;
            case R.id.ib_calllogOptionsMenu:
                openOptionsMenu();
                break;
            // The tag is the row's number, set in CallLogAdapter.bindView. An empty tag means the
            // row has no number to message.
            case R.id.sms_button:
                if (callLogTouchConsumed()) {
                    String number = (String) v.getTag();
                    if (!TextUtils.isEmpty(number)) {
                        Intent i = new Intent(Intent.ACTION_SENDTO,
                                Uri.fromParts("sms", PhoneNumberUtils2.stripPrefixCode(number), null));
                        startActivitySafely(i);
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Builds the screen in a fixed order: theme and background, static preferences, header views,
     * intent extras, both lists with empty adapters, the inset listener, and last the service bind
     * whose callback loads the data. Preferences must be read before any adapter makes a row,
     * because newView and bindView read the static fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(myApplication.themeId);
        accessibilityLabels = ContactUtils.isAccessibilityEnabled(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.calllog_details);

        AppSettings2 theme = myApplication.defaultTheme;

        // A changed main background goes through setupBackgroundVideo with themeListener; onPause,
        // onResume and onDestroy pass the same listener to pause, resume and release the video.
        if (theme.mainBackground.change_background) {
            ScalableVideoView videoView = (ScalableVideoView) findViewById(R.id.main_screen_layout_video);
            View bg = findViewById(R.id.activity_main_layout);
            BackgroundSettings settings = myApplication.defaultTheme.mainBackground;

            settings.awaitLoaded();

            theme.setupBackgroundVideo(videoView, bg, settings, themeListener);
        } else {
            findViewById(R.id.activity_main_layout).setBackgroundColor(
                    myApplication.defaultTheme.backgroundColor);
        }

        if (myApplication.defaultTheme.isCustomColors()) {
            ((TextView) findViewById(R.id.cld_name)).setTextColor(myApplication.defaultTheme.headerNameColor);
            ((TextView) findViewById(R.id.cld_orgtitlename)).setTextColor(myApplication.defaultTheme.headerSubtitleColor);
            ( (TextView) findViewById(R.id.cld_nickname) ).setTextColor(myApplication.defaultTheme.headerSubtitleColor);
        }

        // Opening the preferences is wrapped, so a failure leaves null and every read below falls
        // back to its default.
        SharedPreferences mPreferences = null;

        try {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        } catch (Exception e) {
        }

        scaleFactor = myApplication.density;
        customDateFormatEnabled = mPreferences != null ? mPreferences.getBoolean("calldetails_date_format_enabled", false) : false;
        relativeDates = mPreferences != null ? mPreferences.getBoolean("calldetails_relative_date", true) : true;
        dateFormatString = mPreferences != null ? mPreferences.getString("calldetails_date_format_string", "dd MMM, E") : "dd MMM, E";
        numberTemplate = Integer.parseInt(mPreferences != null ? mPreferences.getString("number_template_for_copy_to_clipboard", "0") : "0");
        rightButtonWidth = mPreferences != null ? mPreferences.getInt("listview_details_right_button_width", 48) : 48;
        callLogInfoWidth = mPreferences != null ? mPreferences.getInt("listview_details_callloginfo_width", 42) : 42;
        callTypeButtonHeight = mPreferences != null ? mPreferences.getInt("listview_calllog_type_button_height", 36) : 36;
        showContactDetailsButton = mPreferences != null ? mPreferences.getBoolean("listview_details_show_right_button_contact_details", true) : true;
        showCallLogDetailsButton = mPreferences != null ? mPreferences.getBoolean("listview_details_show_right_button_calllog_details", true) : true;
        showCallTypeDescription = mPreferences != null ? mPreferences.getBoolean("show_call_type_description_details", true) : true;
        todayEventsMode = Integer.parseInt(mPreferences != null ? mPreferences.getString("today_events_on_contact_details", "1") : "1");

        if (!AppSettings2.showTopLeftNavigator) {
            findViewById(R.id.calllogTopLeftNavigator).setVisibility(View.GONE);
        }
        if (!AppSettings2.showRoundedEdge) {
            findViewById(R.id.iv_calllogRoundedEdge).setVisibility(View.GONE);
        }

        contactSections = new ArrayList<>();
        callLogSections = new ArrayList<>();
        showingContactDetails = false;
        phoneNumber = "";
        canAddContact = false;
        starred = false;
        View top_menu_other_screens_layout = findViewById(R.id.top_menu_other_screens_layout);

        if (top_menu_other_screens_layout != null) {
            top_menu_other_screens_layout.setBackgroundDrawable(
                    myApplication.defaultTheme.getTopMenuBackground(top_menu_other_screens_layout));
        }

        View calllog_header = findViewById(R.id.cld_contact_header);
        AppSettings2 defaultTheme = myApplication.defaultTheme;

        // Without a theme the screen returns result 2 and closes before any list is built.
        if (defaultTheme == null) {
            setResult(2);
            finish();

            return;
        }

        BackgroundSettings themeHeader = defaultTheme.headerBackground;
        if (themeHeader.change_background) {
            defaultTheme.applyBackground(calllog_header, themeHeader.getViewBackgroundDrawable(calllog_header));
        }

        calllog_header.setOnTouchListener(headerTouch);

        View headerTitle = findViewById(R.id.headerTitleSubtitle);
        myApplication.defaultTheme.applySelector(headerTitle, myApplication.defaultTheme.getHeaderSelector(), false);
        headerTitle.setOnClickListener(this);

        View cur = findViewById(R.id.callogRoundedQuickContactBadge);
        myApplication.defaultTheme.applySelector(cur, myApplication.defaultTheme.getHeaderSelector(), false);
        cur.setOnClickListener(this);

        if (ContactUtils.isFullScreenMode() && myApplication.defaultTheme.coloredStatusBar) {
            findViewById(R.id.activity_header_empty).setBackgroundColor(myApplication.defaultTheme.statusBarColor);
        }

        header = ContactUtils.setupSystemBars(this, R.id.activity_header_empty, myApplication.defaultTheme.systemBarOption, true, true);

        // Missing extras give -1 for both ids and null for the number.
        Intent i = getIntent();
        callLogId = i.getLongExtra("item_calllog_id", -1);
        contactId = i.getLongExtra("item_contact_id", -1);
        i.getBooleanExtra("item_cancall", false);
        number = i.getStringExtra("item_number");
        actionButton = (ImageButton) findViewById(R.id.cls_contact_action);
        actionButton.setOnClickListener(this);
        myApplication.defaultTheme.applySelector(actionButton, myApplication.defaultTheme.getButtonSelector(), false);
        starButton = (ImageButton) findViewById(R.id.cls_contact_starred);
        starButton.setOnClickListener(this);
        myApplication.defaultTheme.applySelector(starButton, myApplication.defaultTheme.getButtonSelector(), false);
        ImageButton options = (ImageButton) findViewById(R.id.ib_calllogOptionsMenu);
        options.setOnClickListener(this);
        myApplication.defaultTheme.applySelector(options, myApplication.defaultTheme.getButtonSelector(), false);
        options.setImageDrawable(myApplication.defaultTheme.optionsMenuIcon.getFocusedIcon());
        if (accessibilityLabels) {
            options.setContentDescription(getString(myApplication.defaultTheme.optionsMenuIcon.iconSize));
        }
        ImageButton calllogBackward = (ImageButton) findViewById(R.id.ib_calllogBackward);
        calllogBackward.setOnClickListener(this);
        myApplication.defaultTheme.applySelector(calllogBackward, myApplication.defaultTheme.getButtonSelector(), false);
        calllogBackward.setImageDrawable(myApplication.defaultTheme.backIcon.getFocusedIcon());
        if (accessibilityLabels) {
            calllogBackward.setContentDescription(getString(myApplication.defaultTheme.backIcon.iconSize));
        }
        // Both adapters start with a null cursor; the loaders swap in real cursors later. The
        // transparent footer TextView is the view whose height updateCallLogFooter changes.
        callLogAdapter = new CallLogAdapter(this, null);
        callLogList = (ListView) findViewById(R.id.calllogdetailslistview);
        if (myApplication.defaultTheme.listBackground.change_background) {
            myApplication.defaultTheme.applyBackground(callLogList,
                    myApplication.defaultTheme.listBackground.getViewBackgroundDrawable(callLogList));
        }
        callLogFooter = new TextView(this);
        callLogFooter.setText(" ");
        callLogFooter.setBackgroundColor(0);
        callLogList.addFooterView(callLogFooter);
        // With MainActivity.customScrollFriction both lists use half the platform scroll friction,
        // so flings travel further.
        float friction = ViewConfiguration.getScrollFriction();
        callLogList.setDrawingCacheEnabled(MainActivity.drawingCacheEnabled);
        callLogList.setScrollingCacheEnabled(MainActivity.enableSearch);
        callLogList.setAnimationCacheEnabled(MainActivity.animationCacheEnabled);
        if (MainActivity.customScrollFriction) {
            callLogList.setFriction(friction / 2);
        }
        callLogList.setDividerHeight(0);
        callLogList.setAdapter(callLogAdapter);
        callLogList.setFastScrollEnabled(false);
        callLogList.setOnItemClickListener(this);
        callLogList.setOnItemLongClickListener(this);
        callLogList.setOnScrollListener(this);
        callLogList.setOnTouchListener(callLogTouch);
        contactAdapter = new ContactDetailsAdapter(this, null);
        contactList = (ListView) findViewById(R.id.contactdetailslistview);
        if (myApplication.defaultTheme.listBackground.change_background) {
            myApplication.defaultTheme.applyBackground(contactList,
                    myApplication.defaultTheme.listBackground.getViewBackgroundDrawable(contactList));
        }
        contactFooter = new TextView(this);
        contactFooter.setText(" ");
        contactFooter.setBackgroundColor(0);
        contactList.addFooterView(contactFooter);
        contactList.setDrawingCacheEnabled(MainActivity.drawingCacheEnabled);
        contactList.setScrollingCacheEnabled(MainActivity.enableSearch);
        contactList.setAnimationCacheEnabled(MainActivity.animationCacheEnabled);
        if (MainActivity.customScrollFriction) {
            contactList.setFriction(friction / 2);
        }
        contactList.setDividerHeight(0);
        contactList.setAdapter(contactAdapter);
        contactList.setFastScrollEnabled(false);
        contactList.setOnItemClickListener(this);
        contactList.setOnItemLongClickListener(this);
        contactList.setOnScrollListener(this);
        contactList.setOnTouchListener(contactTouch);

        ContactUtils.setActivityOrientation(this, myApplication.screenOrientationMode);
        // Listen updates inset values
        getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                // Only one side's inset is used, tried in the order left, right, bottom, and the
                // decor padding is set from it and the top inset. Example: a 48 px bottom bar with
                // customNavigationBar and hideNavigationBarInset gives bottom padding 0, while
                // insetBottom 48 still positions the custom bar. ContactUtils.hasScreenSize records
                // whether such an inset exists, and a 1 px bottom does not count. The insets are
                // consumed so child views do not apply them again.
                final boolean ignoreTop = myApplication.defaultTheme.ignoreTopInset;
                final int top = ignoreTop ? 0 : insets.getSystemWindowInsetTop();
                int insetBottom = 0;
                int bottom = 0;
                int left = 0;
                int right = 0;
                ContactUtils.hasScreenSize = false;

                if (insets.getSystemWindowInsetLeft() != 0) {
                    left = insets.getSystemWindowInsetLeft();
                    ContactUtils.hasScreenSize = true;
                } else if (insets.getSystemWindowInsetRight() != 0) {
                    // right landscape
                    right = insets.getSystemWindowInsetRight();
                    ContactUtils.hasScreenSize = true;
                } else if (insets.getSystemWindowInsetBottom() != 0) {
                    // navigation bar (bottom)
                    insetBottom = insets.getSystemWindowInsetBottom();
                    AppSettings2 theme = myApplication.defaultTheme;
                    bottom = theme.customNavigationBar && theme.hideNavigationBarInset ? 0 : insetBottom;

                    if (insetBottom > 1) {
                        ContactUtils.hasScreenSize = true;
                    }
                }

                myApplication.defaultTheme.updateInsets(ActivityCalllogDetails.this);

                ContactUtils.setDecorPadding(ActivityCalllogDetails.this, left, top, right, bottom);

                if (myApplication.defaultTheme.customNavigationBar) {
                    ContactUtils.updateNavigationBarView(ActivityCalllogDetails.this.header, left, right, insetBottom);
                }

                myApplication.defaultTheme.applyListInsets(ActivityCalllogDetails.this,
                                                ActivityCalllogDetails.this.callLogList,
                                                ActivityCalllogDetails.this.contactList);

                return insets.consumeSystemWindowInsets();
            }
        });

        // Binding starts the data load through onServiceConnected. The receiver reloads everything
        // whenever the RELOADLIST broadcast arrives.
        bindService(new Intent(this, DBService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        registerReceiver(reloadReceiver, new IntentFilter("ru.lanlaren.acontactnextdonateedition.RELOADLIST"));
    }

    /**
     * A long press on a contact row offers copy, plus set as default for phone rows. On a call row
     * it offers deletion from history and, for callable rows, copy. It always returns true, so no
     * click follows the long press.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (showingContactDetails) {
            if (contactTouchConsumed()) {
                ContactDetailsViewHolder holder = (ContactDetailsViewHolder) view.getTag();

                if (holder == null) return true;

                String data = holder.data;
                String data_id = holder.extra;

                if (TextUtils.isEmpty(data)) {
                    return true;
                }

                final boolean isPhone = holder.subtype == 2;
                showNumberActions(data, data_id, isPhone);
            }
        } else {
            if (callLogTouchConsumed()) {
                CallLogViewHolder holder = (CallLogViewHolder) view.getTag();

                if (holder == null) return true;

                String[] item = !holder.canCall
                        ? new String[] { getString(R.string.action_delete_from_history) }
                        : new String[] { getString(R.string.action_delete_from_history),
                                         getString(R.string.action_copy_to_clipboard) };

                final String number1 = holder.number;
                final long callLogId = holder.callId;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setItems(item, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            dialog.cancel();
                            AlertDialog.Builder alert = new AlertDialog.Builder(ActivityCalllogDetails.this);

                            String callIds = String.valueOf(callLogId);
                            // The single call is deleted through CallLogDeleteListener, with its
                            // id passed as a string.
                            DialogHelper.setTitleAndMessage(alert, R.string.action_delete_from_history, R.string.alertdialog_delete_calllog_item, false)
                                        .setPositiveButton(android.R.string.yes, new CallLogDeleteListener(ActivityCalllogDetails.this, callIds))
                                        .setNegativeButton(android.R.string.no, new ActivityCancelListener(ActivityCalllogDetails.this));

                            AlertDialog dialog1 = alert.create();
                            dialog1.show();
                            myApplication.defaultTheme.styleDialog(dialog1, true);
                        } else if (which == 1) {
                            dialog.cancel();
                            ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            String number_copy = PhoneNumbers.formatForClipboard(numberTemplate, number1, serviceBound, dbService);
                            cm.setText(number_copy);
                            ToastMaker.make(getApplicationContext(), TextJoiner.join(number_copy, " ").append(getResources().getString(R.string.copy_to_clipboard_done)).toString(), Toast.LENGTH_LONG).toast.show();
                        }
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
                myApplication.defaultTheme.styleDialog(dialog, true);
            }
        }

        return true;
    }

    /**
     * Back first closes MainActivity's settings panel if it is showing; otherwise the default key
     * handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityLock appSettings = MainActivity.appSettings;
            if (appSettings != null && appSettings.isShowing) {
                appSettings.hide(false);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets item visibility for the contact case or the bare number case, then shows the visible
     * items in a themed list dialog instead of the system menu. Returning false stops the system
     * menu from opening. Titles and items are collected in the same menu order, so a dialog index
     * maps to the same MenuItem in MenuItemClickListener.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (contactId >= 0) {
            menuCreateContact.setVisible(false);
            menuAddToContacts.setVisible(false);

            // getCount includes the footer view, so a count above 1 means at least one call row
            // exists to switch back to.
            if (callLogList.getCount() > 1) {
                menuContactDetails.setVisible(true);
            } else {
                menuContactDetails.setVisible(false);
            }

            menuEditContact.setVisible(true);
            menuAddToFavorites.setVisible(true);
            menuContactGroups.setVisible(true);
            menuClearCallLog.setVisible(true);
            menuDeleteContact.setVisible(true);
            menuNewEvent.setVisible(true);
            menuShareVcard.setVisible(true);
            menuShowQrCode.setVisible(true);
            menuShareQrCode.setVisible(true);
            menuSendAsText.setVisible(true);
            menuEditNote.setVisible(true);
            menuTodayEvents.setVisible(true);

            if (showingContactDetails) {
                menuContactDetails.setTitle(R.string.call_details_title);
            } else {
                menuContactDetails.setTitle(R.string.contact_details_title);
            }

            if (starred) {
                menuAddToFavorites.setTitle(R.string.action_delete_from_favorites);
            } else {
                menuAddToFavorites.setTitle(R.string.action_add_to_favorites);
            }
        } else {
            // For a bare number only clear call log is always offered; the add items appear only
            // when canAddContact is true.
            if (canAddContact) {
                menuCreateContact.setVisible(true);
                menuAddToContacts.setVisible(true);
            } else {
                menuCreateContact.setVisible(false);
                menuAddToContacts.setVisible(false);
            }

            menuContactDetails.setVisible(false);
            menuEditContact.setVisible(false);
            menuAddToFavorites.setVisible(false);
            menuContactGroups.setVisible(false);
            menuClearCallLog.setVisible(true);
            menuDeleteContact.setVisible(false);
            menuNewEvent.setVisible(false);
            menuShareVcard.setVisible(false);
            menuShowQrCode.setVisible(false);
            menuShareQrCode.setVisible(false);
            menuSendAsText.setVisible(false);
            menuEditNote.setVisible(false);
            menuTodayEvents.setVisible(false);
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityCalllogDetails.this);

        // Собираем видимые пункты меню
        List<MenuItem> visibleItems = new ArrayList<>();
        List<String> visibleTitles = new ArrayList<>();

        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                visibleItems.add(item);
                visibleTitles.add(item.getTitle().toString());
            }
        }

        // Настройка диалога
        MenuItem[] finalVisibleItems = visibleItems.toArray(new MenuItem[0]);
        String[] finalVisibleTitles = visibleTitles.toArray(new String[0]);
        alertDialogBuilder.setItems(finalVisibleTitles, new MenuItemClickListener(ActivityCalllogDetails.this, finalVisibleItems));

        alertDialogBuilder.setOnKeyListener(new MenuKeyListener(ActivityCalllogDetails.this));

        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
        myApplication.defaultTheme.styleDialog(dialog, true);
        return false;
    }

    /**
     * Same as startActivitySafely, but starts the intent for a result with the given request code.
     */
    public boolean startActivityForResultSafely(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            ContactUtils.logError(TAG, e);
            ToastMaker.make(myApplication.appContext,
                    getString(R.string.no_app_can_perform_this_action)
                    + "\n\n" + intent.getAction(), Toast.LENGTH_LONG).toast.show();
        }

        return false;
    }

    /**
     * Toggle the visibility of the details list. Used to switch between contact and call
     * log view.
     *
     * @return boolean Whether the operation was successful
     */
    public final boolean toggleDetailsMode() {
        // Same condition as menu action 4. The contact list needs a contact, and leaving it needs
        // at least one call row besides the footer.
        if (contactId >= 0 && callLogList.getCount() > 1) {
            showingContactDetails = !showingContactDetails;
            updateListVisibility();

            return true;
        }

        return false;
    }

    /**
     * Shows one list and hides the other, and sets the header button icon to the mode it would
     * switch to, or to add contact when canAddContact. The footer resize is posted so it runs
     * after the newly visible list has been laid out.
     */
    public void updateListVisibility() {
        if (showingContactDetails) {
            contactList.setVisibility(View.VISIBLE);
            callLogList.setVisibility(View.GONE);
            actionButton.setImageDrawable(myApplication.defaultTheme.callLogModeIcon.getFocusedIcon());
            contactList.setClickable(true);

            contactList.post(new Runnable() {
                @Override
                public void run() {
                    updateContactFooter(ActivityCalllogDetails.this);
                }
            });
        } else {
            callLogList.setVisibility(View.VISIBLE);
            contactList.setVisibility(View.GONE);

            if (canAddContact) {
                actionButton.setImageDrawable(myApplication.defaultTheme.addContactIcon.getFocusedIcon());
            } else {
                actionButton.setImageDrawable(myApplication.defaultTheme.contactDetailsModeIcon.getFocusedIcon());
            }

            callLogList.setClickable(true);
            callLogList.post(new Runnable() {
                @Override
                public void run() {
                    updateCallLogFooter(ActivityCalllogDetails.this);
                }
            });
        }
    }

    /**
     * Request 101 (contact edited) refreshes the header and both lists, and 107 reloads contact
     * data when the groups screen returned 2. Requests 102 and 103 close this screen with result
     * 2, then fall through to the speech check, which inserts the returned text into the open
     * dialog's field when the result code is 111.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 101:
                refreshContactHeader(false);
                new CallLogLoader().execute();
                new ContactDetailsLoader().execute();
                updateListVisibility();
                break;

            case 107:
                if (resultCode == 2) {
                    new ContactDetailsLoader().execute();
                }

                break;

            case 102:
            case 103:
                setResult(2);
                finish();
                // falls through to the speech result check
            case 1001:
                if (resultCode == 111 && data != null) {
                    String voiceText = data.getStringExtra(Intent.EXTRA_TEXT);
                    if (voiceText != null && editText != null) {
                        editText.insertSpanText(voiceText);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    /**
     * The item ids are the action codes onMenuAction switches on, and the order added here is the
     * order shown in the dialog built by onPrepareOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menuCreateContact = menu.add(Menu.NONE, 1, Menu.NONE, R.string.action_create_new_contact);
        menuAddToContacts = menu.add(Menu.NONE, 2, Menu.NONE, R.string.action_add_to_contacts);
        menuContactDetails = menu.add(Menu.NONE, 4, Menu.NONE, R.string.contact_details_title);
        menuEditContact = menu.add(Menu.NONE, 5, Menu.NONE, R.string.action_edit_contact);
        menuAddToFavorites = menu.add(Menu.NONE, 6, Menu.NONE, R.string.action_add_to_favorites);
        menuContactGroups = menu.add(Menu.NONE, 7, Menu.NONE, R.string.action_contact_groups);
        menuShowQrCode = menu.add(Menu.NONE, 15, Menu.NONE, R.string.show_qrcode);
        menuShareVcard = menu.add(Menu.NONE, 10, Menu.NONE, R.string.action_share_vcard_via);
        menuShareQrCode = menu.add(Menu.NONE, 13, Menu.NONE, R.string.action_share_qrcode_via);
        menuSendAsText = menu.add(Menu.NONE, 14, Menu.NONE, R.string.send_as_text);
        menuNewEvent = menu.add(Menu.NONE, 9, Menu.NONE, R.string.menu_new_event);
        menuTodayEvents = menu.add(Menu.NONE, 12, Menu.NONE, R.string.today_events_title);
        menuEditNote = menu.add(Menu.NONE, 11, Menu.NONE, R.string.edit_note_title);
        menuClearCallLog = menu.add(Menu.NONE, 3, Menu.NONE, R.string.menu_clear_calllog_contactnumber);
        menuDeleteContact = menu.add(Menu.NONE, 8, Menu.NONE, R.string.action_delete_contact);

        return true;
    }

    /**
     * Unregisters the receiver registered in onCreate, releases the background video, and unbinds
     * the service connection.
     */
    @Override
    public void onDestroy() {
        myApplication.unregisterContext(this);
        unregisterReceiver(reloadReceiver);
        myApplication.releaseVideo(themeListener);

        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceBound = false;
        }

        super.onDestroy();
    }

    /**
     * A swipe on the visible list cancels the click. A contact row acts according to its type, and
     * a call row with a callable number returns that number to the caller.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (showingContactDetails) {
            if (!contactTouchConsumed()) return;
        } else {
            if (!callLogTouchConsumed()) return;
        }

        if (view == null) return;
        if (view.getTag() == null) return;

        if (showingContactDetails) {
            if (contactTouchConsumed()) {
                ContactDetailsViewHolder v = view.getTag() instanceof ContactDetailsViewHolder ?
                                             (ContactDetailsViewHolder) view.getTag() : null;

                if (v == null) return;

                String number = v.data;

                if (TextUtils.isEmpty(number)) return;

                switch (v.type) {
                    // The number goes back both in the result intent and in
                    // MainActivity.strDialedNumber (which MainActivity dials), and the screen closes with RESULT_FIRST_USER.
                    case 1: { // phone
                        Intent intent = new Intent();
                        intent.putExtra("item_contact_id", contactId);
                        intent.putExtra("dial_number", number);
                        MainActivity.strDialedNumber = number;
                        setResult(RESULT_FIRST_USER, intent);
                        finish();
                        break;
                    }

                    case 3: { // e-mail
                        Intent i = new Intent(Intent.ACTION_SENDTO,
                                Uri.fromParts("mailto", number, null));

                        try {
                            startActivity(i);
                        } catch (Exception e) {
                            Log.e(TAG, "CDA_EMAIL - Application not found", e);
                        }

                        break;
                    }

                    case 4: { // IM
                        String protocol = v.label;
                        int p = TextUtils.isEmpty(v.extra) ? -1 : Integer.valueOf(v.extra);

                        if (p != -1) {
                            String protocolName = null;

                            switch (p) {
                                case 0:
                                    protocolName = "aim";
                                    break;
                                case 1:
                                    protocolName = "msn";
                                    break;
                                case 2:
                                    protocolName = "yahoo";
                                    break;
                                case 3:
                                    protocolName = "skype";
                                    break;
                                case 4:
                                    protocolName = "qq";
                                    break;
                                case 5:
                                    protocolName = "gtalk";
                                    break;
                                case 6:
                                    protocolName = "icq";
                                    break;
                                case 7:
                                    protocolName = "jabber";
                                    break;
                                default:
                                    break;
                            }

                            protocol = protocolName;
                        }

                        if (TextUtils.isEmpty(protocol)) return;
                        if (TextUtils.isEmpty(number)) return;

                        Intent i2;

                        // Skype
                        if (p == 3) {
                            i2 = new Intent(Intent.ACTION_VIEW);
                            i2.setData(Uri.parse("skype:" + number + "?chat"));
                        } else {
                            String scheme = protocol.toLowerCase();
                            Uri uri = (new Uri.Builder()).scheme("imto").authority(scheme).appendPath(number).build();
                            i2 = new Intent(Intent.ACTION_SENDTO, uri);
                        }

                        try {
                            startActivity(i2);
                        } catch (Exception e) {
                            Log.e(TAG, "CDA_IM - Application not found", e);
                        }

                        break;
                    }
                    // The address text itself is the map query. extra, the data row id, only needs
                    // to be non-empty, and the intent is started only if some app resolves it.
                    case 6: { // postal address
                        String pos = v.extra;

                        if (!TextUtils.isEmpty(pos)) {
                            Uri URI = Uri.parse("geo:0,0?q=" + Uri.encode(number));
                            Intent mapCall = new Intent(Intent.ACTION_VIEW, URI);

                            if (mapCall.resolveActivity(getPackageManager()) != null) {
                                try {
                                    startActivity(mapCall);
                                } catch (Exception e) {
                                    Log.e(TAG, "CDA_ADDRESS - Application not found", e);
                                }
                            }
                        }

                        break;
                    }
                    case 7: // note
                        showNoteDialog(v.extra, "-".equals(number) ? "" : number, false);
                        break;
                    case 8: { // website
                        String url = number;

                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            url = FileNames.concat("http://", url);
                        }

                        Intent i3 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                        try {
                            startActivity(i3);
                        } catch (Exception e) {
                            Log.e(TAG, "CDA_WEBSITE - Application not found", e);
                        }

                        break;
                    }
                    case 9: // groups
                        onMenuAction(7);
                        break;
                    // The label is passed so the dialog preselects the matching type, and extra is
                    // the data row id of the event to edit.
                    case 10:
                    case 12: // events
                        showEventDialog(v.extra, number, v.label);
                        break;
                    default:
                        break;
                }
            }
            return;
        }

        if (!callLogTouchConsumed()) return;

        CallLogViewHolder v = view.getTag() instanceof CallLogViewHolder ?
                              (CallLogViewHolder) view.getTag() : null;

        if (v == null) return;

        // Rows whose number was -1, -2 or empty were marked not callable in bindView and are
        // ignored here.
        if (!v.canCall || TextUtils.isEmpty(v.number)) return;

        Intent intent = new Intent();
        intent.putExtra("item_contact_id", contactId);
        intent.putExtra("dial_number", v.number);
        MainActivity.strDialedNumber = v.number;
        setResult(RESULT_FIRST_USER, intent);
        finish();
    }

    /**
     * Handles long presses on a contact row's subaction button and on its label and data text, all
     * of which carry the row holder as their tag. Returns false for other views so their default
     * handling runs.
     */
    @Override
    public boolean onLongClick(View view) {
        int id = view.getId();
        boolean handled = false;

        if ((id == R.id.button_subaction || id == R.id.view_data || id == R.id.view_label) && contactTouchConsumed()) {
            ContactDetailsViewHolder holder = (ContactDetailsViewHolder) view.getTag();

            if (holder == null) return true;

            String data = holder.data;
            String data_id = holder.extra;

            if (TextUtils.isEmpty(data)) return true;

            showNumberActions(data, data_id, holder.subtype == 2);
            handled = true;
        }

        return handled;
    }

    /**
     * The item id is the action code, so every menu choice goes through onMenuAction.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onMenuAction(item.getItemId());
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        myApplication.stopAnimations();
        myApplication.pauseVideo(themeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        myApplication.startAnimations();
        myApplication.resumeVideo(themeListener);
    }

    /**
     * The bundle is cleared after the superclass fills it, so no state, view state included, is
     * restored on recreation. The screen always rebuilds from its intent.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.clear();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Binds the rows of the MatrixCursor built by ContactDetailsLoader, with columns _id, action,
     * label, data, subaction and data_id, to themed views. It shows a section title on the first
     * row of each section in contactSections. The action value is the row type and the subaction
     * value picks the right-hand button; both index the icons array.
     */
    public class ContactDetailsAdapter extends ResourceCursorAdapter implements SectionIndexer {
        public IconDrawables[] icons;
        public DateFormat dateFormat;
        public SimpleDateFormat isoDateFormat;
        public Calendar today;
        public int currentYear;
        public int currentMonth;
        public int currentDay;
        public Calendar eventCalendar;

        public ContactDetailsAdapter(Context context, Cursor cursor) {
            super(context, R.layout.contact_details_list_item, cursor, false);
            // Indexes match the type and subtype codes: 1 phone, 2 SMS, 3 e-mail, 4 IM, 5
            // organization, 6 address, 7 note, 8 website, 9 groups, 10 event, 11 delete, and 12
            // event listed in events.dat. Index 0 is the empty icon.
            IconDrawables[] iconList = new IconDrawables[13];
            icons = iconList;
            AppSettings2 theme = myApplication.defaultTheme;
            iconList[0] = theme.emptyIcon;
            iconList[1] = theme.callIcon;
            iconList[2] = theme.smsIcon;
            iconList[3] = theme.emailIcon;
            iconList[4] = theme.imIcon;
            iconList[5] = theme.organizationIcon;
            iconList[6] = theme.addressIcon;
            iconList[7] = theme.noteIcon;
            iconList[8] = theme.websiteIcon;
            iconList[9] = theme.groupsIcon;
            iconList[10] = theme.eventIcon;
            iconList[11] = theme.deleteIcon;
            iconList[12] = theme.upcomingEventIcon;
            dateFormat = SimpleDateFormat.getDateInstance();
            isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Today's date is captured when the adapter is built, in onCreate, and the age texts
            // in bindView compare against it.
            today = Calendar.getInstance();
            today.setTime(new Date());
            currentYear = today.get(Calendar.YEAR);
            currentMonth = today.get(Calendar.MONTH) + 1;
            currentDay = today.get(Calendar.DAY_OF_MONTH);
            eventCalendar = Calendar.getInstance();
        }

        /**
         * The filter text of a row is its label column.
         */
        @Override
        public CharSequence convertToString(Cursor cursor) {
            return cursor.getString(2);
        }

        /**
         * Shows the section title on the first row of its section. Other rows hide the header and,
         * when MainActivity.contactLimit is non-zero, show the divider instead. Example: sections
         * starting at 0 and 3 give titles on rows 0 and 3 and dividers on rows 1, 2 and 4. A first
         * row with an empty title shows the divider as well.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            ContactDetailsViewHolder holder = (ContactDetailsViewHolder) view.getTag();

            if (holder.headerText != null) {
                int section = getSectionForPosition(position);

                if (getPositionForSection(section) == position) {
                    String title = contactSections.get(section).title;

                    if (!TextUtils.isEmpty(title)) {
                        holder.headerText.setText(title);
                        holder.headerText.setVisibility(View.VISIBLE);
                        holder.sectionDivider.setVisibility(View.GONE);
                        return view;
                    }

                    holder.headerText.setVisibility(View.GONE);
                    if (MainActivity.contactLimit == 0) {
                        return view;
                    }
                } else {
                    holder.headerText.setVisibility(View.GONE);
                    if (MainActivity.contactLimit == 0) {
                        return view;
                    }
                }

                holder.sectionDivider.setVisibility(View.VISIBLE);
            }

            return view;
        }

        /**
         * Creates and styles a row once and stores its views in a ContactDetailsViewHolder tag for
         * reuse. MainActivity.contactLimit sets the divider: 0 hides it, 1 keeps the layout
         * height, and larger values become the height in pixels.
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = super.newView(context, cursor, parent);
            ContactDetailsViewHolder holder = new ContactDetailsViewHolder();
            view.setBackgroundDrawable(myApplication.defaultTheme.getListItemBackground());
            holder.headerText = (TextView) view.findViewById(R.id.header_text);
            holder.headerText.setBackgroundDrawable(myApplication.defaultTheme.getHeaderTextBackground());
            myApplication.defaultTheme.styleHeaderText(holder.headerText,
                    myApplication.defaultTheme.sectionHeaderFont, myApplication.defaultTheme.sectionHeaderColor,
                    myApplication.defaultTheme.sectionHeaderTextSize, false, true);
            holder.rightDivider = view.findViewById(R.id.viewRightButtonDivider);
            holder.labelView = (TextView) view.findViewById(R.id.view_label);
            myApplication.defaultTheme.styleText(holder.labelView,
                    myApplication.defaultTheme.primaryFont, myApplication.defaultTheme.primaryTextColor);
            holder.dataView = (TextView) view.findViewById(R.id.view_data);
            myApplication.defaultTheme.styleText(holder.dataView,
                    myApplication.defaultTheme.secondaryFont, myApplication.defaultTheme.secondaryTextColor);
            holder.actionIcon = (ImageView) view.findViewById(R.id.button_action);
            holder.subactionButton = (ImageButton) view.findViewById(R.id.button_subaction);
            holder.subactionButton.setBackgroundDrawable(myApplication.defaultTheme.getButtonBackground());

            if (myApplication.defaultTheme.isCustomColors()) {
                holder.rightDivider.setBackgroundColor(myApplication.defaultTheme.dividerColor);
            }

            if (showContactDetailsButton) {
                view.findViewById(R.id.right_side).setVisibility(View.VISIBLE);

                if (rightButtonWidth != 48) {
                    holder.subactionButton.setLayoutParams(new LinearLayout.LayoutParams(
                            (int) (rightButtonWidth * scaleFactor),
                            ViewGroup.LayoutParams.MATCH_PARENT));
                }
            } else {
                view.findViewById(R.id.right_side).setVisibility(View.GONE);
            }

            if (holder.subactionButton != null) {
                holder.subactionButton.setOnClickListener(ActivityCalllogDetails.this);
                holder.subactionButton.setOnLongClickListener(ActivityCalllogDetails.this);
                holder.subactionButton.setOnTouchListener(contactTouch);
            }

            holder.sectionDivider = view.findViewById(R.id.sectionDivider);

            if (MainActivity.contactLimit != 0) {
                holder.sectionDivider.setVisibility(View.VISIBLE);

                if (MainActivity.hasError) {
                    holder.sectionDivider.setBackgroundDrawable(myApplication.defaultTheme.sectionDividerDrawable);
                } else {
                    holder.sectionDivider.setBackgroundColor(myApplication.defaultTheme.sectionDividerColor);
                }

                if (MainActivity.contactLimit != 1) {
                    holder.sectionDivider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MainActivity.contactLimit));
                }
            } else {
                holder.sectionDivider.setVisibility(View.GONE);
            }

            view.setTag(holder);
            return view;
        }

        /**
         * Copies the cursor row into the holder and fills the views. For event rows (type 10 or
         * 12) the yyyy-MM-dd data is shown in the locale's date format, with an age suffix for
         * birthdays and anniversaries. Data that fails to parse is shown as it is.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final ContactDetailsViewHolder holder = (ContactDetailsViewHolder) view.getTag();
            holder.position = cursor.getPosition();
            // 0 - birthday, 1 - anniversary, 2 - other, 3 - custom
            int eventKind = 3;
            String data = cursor.getString(3);
            holder.data = data;
            String label = cursor.getString(2);
            holder.label = label;
            holder.type = cursor.getInt(1);
            holder.subtype = cursor.getInt(4);
            holder.labelView.setText(holder.label);

            boolean dateShown = false;

            // The kind comes from the label text: empty or the birthday text gives 0, anniversary
            // 1, other 2, and anything else stays 3.
            if (holder.type == 10 || holder.type == 12) {
                if (label.length() != 0 && !label.equals(getResources()
                        .getString(R.string.contact_details_events_birthday))) {
                    if (label.equals(getResources().getString(R.string.contact_details_events_anniversary))) {
                        eventKind = 1;
                    } else if (label.equals(getResources().getString(R.string.contact_details_events_other))) {
                        eventKind = 2;
                    }
                } else {
                    eventKind = 0;
                }

                try {
                    Date date = isoDateFormat.parse(data);
                    String dateText = dateFormat.format(date);
                    eventCalendar.setTime(date);
                    int year = eventCalendar.get(Calendar.YEAR);
                    int month = eventCalendar.get(Calendar.MONTH) + 1;
                    int day = eventCalendar.get(Calendar.DAY_OF_MONTH);
                    String suffix;

                    // Years count from the event's year. Example: for an event 30 years ago, if
                    // its day falls later this year the text shows 29+; on the day itself the date
                    // text becomes today with suffix 30; once the day has passed it shows 30+.
                    // Other kinds show today only on an exact date match, with no suffix.
                    if (eventKind < 2) {
                        int years = currentYear - year;
                        String[] yearForms = getString(R.string.year_years).split("-");

                        if (currentMonth < month || (currentMonth == month && currentDay < day)) {
                            int passed = years - 1;
                            suffix = String.valueOf(passed) + "+ " + ContactUtils.getPluralForm(passed, yearForms);
                        } else if (currentMonth == month && currentDay == day) {
                            dateText = getString(R.string.today_title);
                            suffix = String.valueOf(years) + " " + ContactUtils.getPluralForm(years, yearForms);
                        } else {
                            suffix = String.valueOf(years) + "+ " + ContactUtils.getPluralForm(years, yearForms);
                        }
                    } else {
                        if (currentYear == year && currentMonth == month && currentDay == day) {
                            dateText = getString(R.string.today_title);
                        }
                        suffix = "";
                    }

                    holder.dataView.setText(new StringBuilder().append(dateText)
                            .append(suffix.length() > 0 ? " (" + suffix + ")" : "").toString());
                    dateShown = true;
                } catch (Exception e) {
                }
            }

            if (!dateShown) {
                holder.dataView.setText(data);
            }

            // The first listener hands the tapped link to openLink. The second replays a
            // click on the row at holder.position, using a fresh view built by the adapter, so
            // onItemClick runs as it would for a tap.
            ContactUtils.linkifyText(holder.dataView, new CallbackClickSpan.StringCallback() {
                @Override
                public void accept(String text) {
                    ContactUtils.openLink(ActivityCalllogDetails.this, text, 0);
                }
            }, new CallbackClickSpan.StringCallback() {
                @Override
                public void accept(String text) {
                    int itemPosition = holder.position;
                    contactList.performItemClick(contactList.getAdapter().getView(itemPosition, null, null), itemPosition,
                            contactList.getAdapter().getItemId(itemPosition));
                }
            });
            ContactUtils.linkifyText(holder.labelView, new CallbackClickSpan.StringCallback() {
                @Override
                public void accept(String text) {
                    ContactUtils.openLink(ActivityCalllogDetails.this, text, 0);
                }
            }, new CallbackClickSpan.StringCallback() {
                @Override
                public void accept(String text) {
                    int itemPosition = holder.position;
                    contactList.performItemClick(contactList.getAdapter().getView(itemPosition, null, null), itemPosition,
                            contactList.getAdapter().getItemId(itemPosition));
                }
            });
            // The holder is put on the label, data and button views, so onClick and onLongClick
            // can read the row from whichever view was touched.
            holder.labelView.setTag(holder);
            holder.dataView.setTag(holder);
            holder.subactionButton.setTag(holder);
            // extra is the data_id column: a data row id for most rows, the protocol number for IM
            // rows, and empty for groups and websites.
            holder.extra = cursor.getString(5);

            // Type 0 hides the left icon; positive types show the matching icon from the array.
            if (holder.type > 0) {
                holder.actionIcon.setVisibility(View.VISIBLE);
                holder.actionIcon.setImageDrawable(icons[holder.type].getStatusIcon());
                if (accessibilityLabels) {
                    holder.actionIcon.setContentDescription(getString(icons[holder.type].iconSize));
                }
            } else {
                holder.actionIcon.setVisibility(View.GONE);
            }

            // Subtype 0 hides the right-hand button and its divider; positive subtypes show the
            // icon for that action.
            if (holder.subtype > 0) {
                holder.rightDivider.setVisibility(View.VISIBLE);
                holder.subactionButton.setVisibility(View.VISIBLE);
                holder.subactionButton.setImageDrawable(icons[holder.subtype].getStatusIcon());
                if (accessibilityLabels) {
                    holder.subactionButton.setContentDescription(getString(icons[holder.subtype].iconSize));
                }
            } else {
                holder.rightDivider.setVisibility(View.GONE);
                holder.subactionButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void changeCursor(Cursor cursor) {
            super.changeCursor(cursor);
        }

        @Override
        public int getPositionForSection(int section) {
            if (section >= 0 && section < contactSections.size()) {
                return contactSections.get(section).value;
            }
            return -1;
        }

        /**
         * Finds the last section whose start is at or before position. left and right move toward
         * each other, and left steps past each probe whose start is at or before position; mid
         * comes from the helper call. The starts must ascend, which the loader ensures. Example:
         * starts 0, 3 and 5 with position 4 give 1, and a position before every start gives -1.
         */
        @Override
        public int getSectionForPosition(int position) {
            int right = contactSections.size();
            int left = 0;

            while (left != right) {
                int mid = androidx.appcompat.widget.SearchMidpoint.split(right, left, 4, left);

                if (getPositionForSection(mid) <= position) {
                    left = mid + 1;
                    continue;
                }

                right = mid;
            }

            return left - 1;
        }

        @Override
        public Object[] getSections() {
            return contactSections.toArray();
        }
    }

    /**
     * Holds the views of one row and the values bound from its cursor row. type, subtype, extra,
     * data and label are read back by the click handlers.
     */
    public static final class ContactDetailsViewHolder {
        public TextView headerText;
        public View rightDivider;
        public TextView labelView;
        public TextView dataView;
        public ImageButton subactionButton;
        public ImageView actionIcon;
        public int type;
        public int subtype;
        public String extra;
        public String data;
        public String label;
        public int position;
        public View sectionDivider;
    }

    /**
     * Builds, on a background thread, one in-memory cursor holding all of the contact's data rows,
     * queried one kind at a time in display order. A kind whose query returns rows adds a section
     * starting at the current index, and index counts only rows actually added, so section
     * positions stay in line with cursor positions. Duplicates within a kind are dropped through
     * the seen set, which is cleared between kinds.
     */
    public class ContactDetailsLoader extends AsyncTask<Void, Void, Cursor> {
        private final ArrayList<ListItem> sections = new ArrayList<>();
        @Override
        public Cursor doInBackground(Void... params) {
            ActivityCalllogDetails details = ActivityCalllogDetails.this;
            HashSet<String> seen = new HashSet<>();
            sections.clear();
            String[] columns = ActivityCalllogDetails.callLogColumns;
            MatrixCursor cursor = new MatrixCursor(columns);
            String[] row = new String[columns.length];
            ContentResolver contentResolver = details.getContentResolver();
            String contactIdStr = String.valueOf(details.contactId);
            StringBuilder selection = new StringBuilder("contact_id");
            selection.append('=');
            selection.append(contactIdStr);
            // getPhoneSelection may add one more condition to the phone query; null means none is
            // added.
            String phoneFilter = ContactsDatabase.buildAccountFilter(false);
            if (phoneFilter != null) {
                selection.append(" AND ");
                selection.append(phoneFilter);
            }

            // Phones
            Cursor phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{"data1", "data2", "data3", "_id", "is_super_primary"}, selection.toString(), null,
                    "contact_id, is_super_primary DESC");
            int index;
            // Rows are sorted with the super primary number first. Each kept phone is recorded
            // under both label plus normalized number and label plus formatted number, so one
            // number written two ways under the same label appears once. Example: two Mobile
            // entries differing only in spacing share a normalized key, and the second is skipped.
            if (phones.moveToFirst()) {
                sections.add(new ListItem(details.getResources()
                        .getString(R.string.contact_details_phone), 0));
                index = 0;
                do {
                    String phone = phones.getString(0);
                    String normalized = PhoneNumberUtils2.stripSeparators(phone);
                    // Phone rows use action 1 and subaction 2 (the SMS button). The data column
                    // holds the number formatted by the call database, and extra holds the data
                    // row id that set as default needs.
                    row[0] = String.valueOf(index);
                    row[1] = String.valueOf(1);
                    row[4] = String.valueOf(2);
                    String typeLabel;
                    if (!phones.isNull(1)) {
                        typeLabel = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(details.getResources(),
                                phones.getInt(1), phones.getString(2));
                    } else {
                        typeLabel = details.getResources().getString(R.string.contact_details_phone);
                    }
                    row[3] = details.dbService.callDatabase.formatNumber(phone);
                    row[5] = phones.getString(3);
                    row[2] = typeLabel;
                    // A row is added only when neither SetContainsHelper.containsKey with the
                    // label and formatted number nor the label plus normalized key finds it in
                    // seen.
                    if (!SetContainsHelper.containsKey(TextBuilder.start(typeLabel), row[3], seen)
                            && !seen.contains(typeLabel + normalized)) {
                        seen.add(typeLabel + normalized);
                        seen.add(typeLabel + row[3]);
                        if (!phones.isNull(4) && phones.getInt(4) > 0) {
                            row[2] = row[2] + " (" + details.getString(R.string.default_number_title) + ")";
                        }
                        cursor.addRow(row);
                        index++;
                    }
                } while (phones.moveToNext());
            } else {
                index = 0;
            }
            phones.close();
            seen.clear();

            // E-mails
            Cursor emails = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    new String[]{"data1", "data2", "data3", "_id"}, "contact_id = ?", new String[]{contactIdStr}, null);
            if (emails.moveToFirst()) {
                sections.add(new ListItem(details.getResources()
                        .getString(R.string.contact_details_email), index));
                do {
                    row[0] = String.valueOf(index);
                    row[1] = String.valueOf(3);
                    row[4] = String.valueOf(0);
                    if (!emails.isNull(1)) {
                        row[2] = (String) ContactsContract.CommonDataKinds.Email.getTypeLabel(details.getResources(),
                                emails.getInt(1), emails.getString(2));
                    } else {
                        row[2] = details.getResources().getString(R.string.contact_details_email);
                    }
                    row[3] = emails.getString(0);
                    row[5] = emails.getString(3);
                    if (!SetContainsHelper.containsKey(new StringBuilder().append(row[2]), row[3], seen)) {
                        seen.add(row[2] + row[3]);
                        cursor.addRow(row);
                        index++;
                    }
                } while (emails.moveToNext());
            }
            emails.close();
            seen.clear();

            // IM
            String[] imArgs = {contactIdStr, "vnd.android.cursor.item/im"};
            Cursor ims = contentResolver.query(ContactsContract.Data.CONTENT_URI,
                    new String[]{"data1", "data5", "data6", "_id"}, "contact_id = ? AND mimetype = ?", imArgs, null);
            if (ims.moveToFirst()) {
                sections.add(new ListItem(details.getResources()
                        .getString(R.string.contact_details_im), index));
                do {
                    row[0] = String.valueOf(index);
                    row[1] = String.valueOf(4);
                    // Protocol 3 rows get the subaction 1 button. extra stores the protocol number
                    // from data5 rather than a row id, and onItemClick turns it into a scheme
                    // name.
                    int protocol = ims.getInt(1);
                    if (protocol == 3) {
                        row[4] = String.valueOf(1);
                    } else {
                        row[4] = String.valueOf(0);
                    }
                    if (!ims.isNull(1)) {
                        row[2] = (String) ContactsContract.CommonDataKinds.Im.getProtocolLabel(details.getResources(),
                                protocol, ims.getString(2));
                    } else {
                        row[2] = details.getResources().getString(R.string.contact_details_im);
                    }
                    row[3] = ims.getString(0);
                    row[5] = ims.getString(1);
                    if (!SetContainsHelper.containsKey(new StringBuilder().append(row[2]), row[3], seen)) {
                        seen.add(row[2] + row[3]);
                        cursor.addRow(row);
                        index++;
                    }
                } while (ims.moveToNext());
            }
            ims.close();
            seen.clear();

            // Postal addresses
            String[] postalArgs = {contactIdStr, "vnd.android.cursor.item/postal-address_v2"};
            Cursor postals = contentResolver.query(ContactsContract.Data.CONTENT_URI,
                    new String[]{"data9", "data2", "data3", "data10", "data8", "data7", "data4", "data6", "data5",
                    "_id"}, "contact_id = ? AND mimetype = ?", postalArgs, null);
            if (postals.moveToFirst()) {
                sections.add(new ListItem(details.getResources()
                        .getString(R.string.contact_details_postal_address), index));
                do {
                    row[0] = String.valueOf(index);
                    row[1] = String.valueOf(6);
                    row[4] = String.valueOf(0);
                    if (!postals.isNull(1)) {
                        row[2] = (String) ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(details.getResources(),
                                postals.getInt(1), postals.getString(2));
                    } else {
                        row[2] = details.getResources().getString(R.string.contact_details_postal_address);
                    }
                    // In ContactsContract's structured postal columns this starts from the
                    // postcode, then appends country, region, city, street, neighborhood and PO
                    // box, separated by commas and skipping empty parts. When the text so far is
                    // empty, the next part becomes the start. Example: empty, X, empty, Y gives X,
                    // Y.
                    String address = postals.getString(0);
                    if (address == null) {
                        address = "";
                    }
                    for (int column = 3; column <= 8; column++) {
                        String part = postals.getString(column);
                        if (part == null) {
                            part = "";
                        }
                        if (address.length() > 0) {
                            if (part.length() > 0) {
                                address = TextConcat.concat(address, ", ", part);
                            }
                        } else {
                            address = part;
                        }
                    }
                    row[3] = address;
                    row[5] = postals.getString(9);
                    if (!SetContainsHelper.containsKey(new StringBuilder().append(row[2]), row[3], seen)) {
                        seen.add(row[2] + row[3]);
                        cursor.addRow(row);
                        index++;
                    }
                } while (postals.moveToNext());
            }
            postals.close();
            seen.clear();

            // Organizations
            String[] orgArgs = {contactIdStr, "vnd.android.cursor.item/organization"};
            Cursor orgs = contentResolver.query(ContactsContract.Data.CONTENT_URI,
                    new String[]{"data1", "data2", "data3", "data4", "_id"}, "contact_id = ? AND mimetype = ?", orgArgs,
                    null);
            if (orgs.moveToFirst()) {
                sections.add(new ListItem(details.getResources()
                        .getString(R.string.contact_details_organization), index));
                do {
                    row[0] = String.valueOf(index);
                    row[1] = String.valueOf(5);
                    row[4] = String.valueOf(0);
                    if (!orgs.isNull(1)) {
                        row[2] = (String) ContactsContract.CommonDataKinds.Organization.getTypeLabel(details.getResources(),
                                orgs.getInt(1), orgs.getString(2));
                    } else {
                        row[2] = details.getResources().getString(R.string.contact_details_organization);
                    }
                    // Company and title are joined as company, title. When the company is empty
                    // the title alone is used, and it may be empty too.
                    String company = orgs.getString(0);
                    String title = orgs.getString(3);
                    if (company == null) {
                        company = "";
                    }
                    if (title == null) {
                        title = "";
                    }
                    if (company.length() > 0) {
                        if (title.length() > 0) {
                            company = TextConcat.concat(company, ", ", title);
                        }
                    } else {
                        company = title;
                    }
                    row[3] = company;
                    row[5] = orgs.getString(4);
                    if (!SetContainsHelper.containsKey(new StringBuilder().append(row[2]), row[3], seen)) {
                        seen.add(row[2] + row[3]);
                        cursor.addRow(row);
                        index++;
                    }
                } while (orgs.moveToNext());
            }
            orgs.close();
            seen.clear();

            // Groups
            Cursor rawContacts = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"_id"},
                    FileNames.concat("contact_id = ", contactIdStr), null, null);
            // Group titles need three queries: the contact's raw contact ids, their group
            // membership rows, and the non-deleted groups with those ids. Each id list is built
            // from ' OR ...' terms, and substring(4) drops the leading ' OR '. Example: ids 5 and
            // 9 give raw_contact_id=5 OR raw_contact_id=9. All titles go into one row of type 9.
            String membershipSelection;
            if (rawContacts.moveToFirst()) {
                String rawIds = "";
                do {
                    rawIds = rawIds + " OR raw_contact_id=" + rawContacts.getString(0);
                } while (rawContacts.moveToNext());
                membershipSelection = KeyBuilder.appendAll(LikeClauseUtil.concat("(", rawIds.substring(4), ") AND ", "mimetype", "='"),
                        "vnd.android.cursor.item/group_membership", "'");
            } else {
                membershipSelection = "";
            }
            rawContacts.close();
            if (membershipSelection.length() > 0) {
                Cursor memberships = details.getContentResolver()
                        .query(ContactsContract.Data.CONTENT_URI, new String[]{"data1"}, membershipSelection, null, "data1");
                String groupSelection;
                if (memberships.moveToFirst()) {
                    String groupIds = "";
                    do {
                        groupIds = groupIds + " OR _id=" + memberships.getString(0);
                    } while (memberships.moveToNext());
                    groupSelection = TextConcat.concat("(", groupIds.substring(4), ") AND ");
                } else {
                    groupSelection = "";
                }
                memberships.close();
                if (groupSelection.length() > 0) {
                    Cursor groups = details.getContentResolver()
                            .query(ContactsContract.Groups.CONTENT_URI, new String[]{"title"},
                            TextConcat.concat(groupSelection, "deleted", "=0"), null, null);
                    if (groups.moveToFirst()) {
                        String titles = "";
                        do {
                            titles = TextJoiner.join(titles, ", ").append(groups.getString(0)).toString();
                        } while (groups.moveToNext());
                        // The first two characters of the joined text are dropped to remove the
                        // separator left in front of the first title.
                        String groupTitles = titles.substring(2);
                        sections.add(new ListItem(details.getResources()
                                .getString(R.string.contact_details_groups), index));
                        row[0] = String.valueOf(index);
                        row[1] = String.valueOf(9);
                        row[4] = String.valueOf(0);
                        row[2] = details.getString(R.string.groups);
                        row[3] = groupTitles;
                        row[5] = "";
                        cursor.addRow(row);
                        index++;
                    }
                    groups.close();
                }
            }

            // Websites
            String[] websiteArgs = {contactIdStr, "vnd.android.cursor.item/website"};
            Cursor websites = contentResolver.query(ContactsContract.Data.CONTENT_URI,
                    new String[]{"data1", "data2", "data3"}, "contact_id = ? AND mimetype = ?", websiteArgs, null);
            if (websites.moveToFirst()) {
                sections.add(new ListItem(details.getResources()
                        .getString(R.string.contact_details_website), index));
                do {
                    row[0] = String.valueOf(index);
                    row[1] = String.valueOf(8);
                    row[4] = String.valueOf(0);
                    if (!websites.isNull(1)) {
                        String typeLabel = details.getResources().getString(R.string.contact_details_website);
                        Resources resources;
                        // Type 0 uses the custom label from data3, types 1 to 7 fixed strings, and
                        // anything else the generic website label. A null custom label becomes
                        // unknown.
                        switch (websites.getInt(1)) {
                            case 0:
                                typeLabel = websites.getString(2);
                                break;
                            case 1:
                                resources = details.getResources();
                                typeLabel = resources.getString(R.string.contact_details_website_homepage);
                                break;
                            case 2:
                                resources = details.getResources();
                                typeLabel = resources.getString(R.string.contact_details_website_blog);
                                break;
                            case 3:
                                resources = details.getResources();
                                typeLabel = resources.getString(R.string.contact_details_website_profile);
                                break;
                            case 4:
                                resources = details.getResources();
                                typeLabel = resources.getString(R.string.contact_details_website_home);
                                break;
                            case 5:
                                resources = details.getResources();
                                typeLabel = resources.getString(R.string.contact_details_website_work);
                                break;
                            case 6:
                                resources = details.getResources();
                                typeLabel = resources.getString(R.string.contact_details_website_ftp);
                                break;
                            case 7:
                                resources = details.getResources();
                                typeLabel = resources.getString(R.string.contact_details_website_other);
                                break;
                            default:
                                break;
                        }
                        if (typeLabel == null) {
                            typeLabel = details.getResources().getString(R.string.contact_details_unknown);
                        }
                        row[2] = typeLabel;
                    } else {
                        row[2] = details.getResources().getString(R.string.contact_details_website);
                    }
                    row[3] = websites.getString(0);
                    row[5] = "";
                    if (!SetContainsHelper.containsKey(new StringBuilder().append(row[2]), row[3], seen)) {
                        seen.add(row[2] + row[3]);
                        cursor.addRow(row);
                        index++;
                    }
                } while (websites.moveToNext());
            }
            websites.close();
            seen.clear();

            // Events; today's notified events are stored in events.dat
            Calendar instance = Calendar.getInstance();
            // events.dat is read only when the stored show year, month and day equal today's, so a
            // list saved on another day is ignored. A read error is logged and leaves eventIds
            // empty.
            instance.setTime(new Date());
            int year = instance.get(Calendar.YEAR);
            int month = instance.get(Calendar.MONTH) + 1;
            int day = instance.get(Calendar.DAY_OF_MONTH);
            int shownYear = details.getPrefInt("event_notification_show_year", -1);
            int shownMonth = details.getPrefInt("event_notification_show_month", -1);
            int shownDay = details.getPrefInt("event_notification_show_day", -1);
            details.eventIds = new ArrayList<>();
            if (shownYear == year && shownDay == day && shownMonth == month) {
                try {
                    FileInputStream stream = new FileInputStream(ContactUtils.getStorageFilePath(details, "events.dat"));
                    try {
                        details.eventIds = (ArrayList<Long>) new ObjectInputStream(stream).readObject();
                    } finally {
                        stream.close();
                    }
                } catch (Exception e) {
                    Log.e("GetEvents", e.toString());
                }
            }
            String[] eventArgs = {contactIdStr, "vnd.android.cursor.item/contact_event"};
            // Events are ordered by their date text, newest first.
            Cursor events = contentResolver.query(ContactsContract.Data.CONTENT_URI,
                    new String[]{"data1", "data2", "data3", "_id"}, "contact_id = ? AND mimetype = ?", eventArgs,
                    "data1 DESC");
            if (events.moveToFirst()) {
                sections.add(new ListItem(details.getResources()
                        .getString(R.string.contact_details_events), index));
                do {
                    row[0] = String.valueOf(index);
                    row[1] = String.valueOf(10);
                    row[4] = String.valueOf(11);
                    if (!events.isNull(1)) {
                        String typeLabel = details.getResources().getString(R.string.contact_details_events);
                        // This is the reverse of the dialog's mapping: 0 custom (data3), 1
                        // anniversary, 2 other, 3 birthday. A null custom label becomes unknown.
                        int eventType = events.getInt(1);
                        if (eventType == 0) {
                            typeLabel = events.getString(2);
                        } else if (eventType == 1) {
                            typeLabel = details.getResources().getString(R.string.contact_details_events_anniversary);
                        } else if (eventType == 2) {
                            typeLabel = details.getResources().getString(R.string.contact_details_events_other);
                        } else if (eventType == 3) {
                            typeLabel = details.getResources().getString(R.string.contact_details_events_birthday);
                        }
                        if (typeLabel == null) {
                            typeLabel = details.getResources().getString(R.string.contact_details_unknown);
                        }
                        row[2] = typeLabel;
                    } else {
                        row[2] = details.getResources().getString(R.string.contact_details_events);
                    }
                    row[3] = events.getString(0);
                    row[5] = events.getString(3);
                    // Events listed in events.dat get type 12, which shows the upcoming event icon
                    // and is still handled as an event by the click and delete handlers.
                    if (details.eventIds.contains(events.getLong(3))) {
                        row[1] = String.valueOf(12);
                    }
                    // Events are de-duplicated first by data row id, then by label and date
                    // together.
                    if (!seen.contains(row[5])) {
                        seen.add(row[5]);
                        if (!SetContainsHelper.containsKey(new StringBuilder().append(row[2]), row[3], seen)) {
                            seen.add(row[2] + row[3]);
                            cursor.addRow(row);
                            index++;
                        }
                    }
                } while (events.moveToNext());
            }
            events.close();
            seen.clear();

            // Note
            String[] noteArgs = {contactIdStr, "vnd.android.cursor.item/note"};
            Cursor notes = contentResolver.query(ContactsContract.Data.CONTENT_URI, new String[]{"data1", "_id"},
                    "contact_id = ? AND mimetype = ?", noteArgs, null);
            // Only the first note row is shown; an empty note is displayed as - and a null note
            // adds no row. Subaction 11 offers deletion, and extra is the row id that the note
            // dialog updates.
            if (notes.moveToFirst()) {
                sections.add(new ListItem(details.getResources()
                        .getString(R.string.note_title), index));
                row[0] = String.valueOf(index);
                row[1] = String.valueOf(7);
                row[4] = String.valueOf(11);
                row[2] = details.getString(R.string.note_title);
                row[3] = notes.getString(0);
                row[5] = notes.getString(1);
                if (row[3] != null) {
                    if (row[3].length() == 0) {
                        row[3] = "-";
                    }
                    cursor.addRow(row);
                }
            }
            notes.close();
            return cursor;
        }

        /**
         * Runs on the UI thread. When no adapter exists, the activity manages the cursor and a new
         * adapter is built. Normally the old cursor is deactivated and replaced. The list then
         * jumps to the top, and the footer is resized after layout.
         */
        @Override
        public void onPostExecute(Cursor cursor) {
            ActivityCalllogDetails details = ActivityCalllogDetails.this;
            if (cursor != null) {
                cursor.getCount();
                details.contactSections = sections;
                ResourceCursorAdapter adapter = details.contactAdapter;
                if (adapter == null) {
                    details.startManagingCursor(cursor);
                    details.contactAdapter = details.new ContactDetailsAdapter(details, cursor);
                } else {
                    try {
                        adapter.getCursor().deactivate();
                    } catch (NullPointerException e) {
                    }
                    details.contactAdapter.changeCursor(cursor);
                }
                details.contactList.invalidate();
                details.contactList.setSelection(0);
                details.contactList.post(new CallLogDetailsRunnable(details));
            }
        }
    }

    /**
     * Binds the cursor returned by queryCallLog. Column 0 is the call id, 1 the number, 2 the call
     * type, 3 the value used for grouping, 4 and 5 are shown as 'a (b)' in the duration view, and
     * 6 is the SIM subscription. The icons and texts for each call type are fetched once per
     * adapter from the theme and resources.
     */
    public class CallLogAdapter extends ResourceCursorAdapter implements SectionIndexer {
        public Drawable incomingCompletedIcon = myApplication.defaultTheme.incomingCallIcon.getListIcon();
        public Drawable outgoingCompletedIcon = myApplication.defaultTheme.outgoingCallIcon.getListIcon();
        public Drawable missedIcon = myApplication.defaultTheme.missedCallIcon.getListIcon();
        public Drawable voicemailIcon = myApplication.defaultTheme.voicemailCallIcon.getListIcon();
        public Drawable rejectedIcon = myApplication.defaultTheme.rejectedCallIcon.getListIcon();
        public Drawable blockedIcon = myApplication.defaultTheme.blockedCallIcon.getListIcon();
        public Drawable answerExternallyIcon = myApplication.defaultTheme.answeredExternallyCallIcon.getListIcon();
        public Drawable outgoingNotAnsweredIcon = myApplication.defaultTheme.notAnsweredCallIcon.getListIcon();
        public Drawable outgoingBusyIcon = myApplication.defaultTheme.busyCallIcon.getListIcon();
        public Drawable outgoingRejectedIcon = myApplication.defaultTheme.outgoingRejectedCallIcon.getListIcon();
        public Drawable outgoingCancelledIcon = myApplication.defaultTheme.cancelledCallIcon.getListIcon();

        public String incomingCompletedText = getString(R.string.incoming_call_completed);
        public String missedText = getString(R.string.incoming_call_missed);
        public String rejectedText = getString(R.string.incoming_call_rejected);
        public String blockedText = getString(R.string.incoming_call_blocked);
        public String answerExternallyText = getString(R.string.incoming_call_answer_externally);
        public String outgoingCompletedText = getString(R.string.outgoing_call_completed);
        public String notAnsweredText = getString(R.string.outgoing_call_not_answered);
        public String busyText = getString(R.string.outgoing_call_busy);
        public String cancelledText = getString(R.string.outgoing_call_cancelled);
        public String outgoingRejectedText = getString(R.string.outgoing_call_rejected);
        public String voiceMailText = getString(R.string.voice_mail);

        public CallLogAdapter(Context context, Cursor cursor) {
            super(context, R.layout.calllog_details_list_item, cursor, false);

            // Each type text is passed once through StringUtils.abbreviate with 45 and 2, here
            // rather than for every row.
            incomingCompletedText = StringUtils.abbreviate(incomingCompletedText, 45, 2);
            missedText = StringUtils.abbreviate(missedText, 45, 2);
            rejectedText = StringUtils.abbreviate(rejectedText, 45, 2);
            blockedText = StringUtils.abbreviate(blockedText, 45, 2);
            answerExternallyText = StringUtils.abbreviate(answerExternallyText, 45, 2);
            outgoingCompletedText = StringUtils.abbreviate(outgoingCompletedText, 45, 2);
            notAnsweredText = StringUtils.abbreviate(notAnsweredText, 45, 2);
            busyText = StringUtils.abbreviate(busyText, 45, 2);
            cancelledText = StringUtils.abbreviate(cancelledText, 45, 2);
            outgoingRejectedText = StringUtils.abbreviate(outgoingRejectedText, 45, 2);
            voiceMailText = StringUtils.abbreviate(voiceMailText, 45, 2);
        }

        /**
         * Same header and divider rules as ContactDetailsAdapter.getView, using callLogSections
         * and each item's getLabel as the title.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            CallLogViewHolder holder = (CallLogViewHolder) view.getTag();

            if (holder.headerText != null) {
                int section = getSectionForPosition(position);

                if (getPositionForSection(section) == position) {
                    String title = callLogSections.get(section).getLabel();

                    if (!TextUtils.isEmpty(title)) {
                        holder.headerText.setText(title);
                        holder.headerText.setVisibility(View.VISIBLE);
                        holder.sectionDivider.setVisibility(View.GONE);

                        return view;
                    }

                    holder.headerText.setVisibility(View.GONE);
                    if (MainActivity.contactLimit == 0) {
                        return view;
                    }
                } else {
                    holder.headerText.setVisibility(View.GONE);

                    if (MainActivity.contactLimit == 0) {
                        return view;
                    }
                }

                holder.sectionDivider.setVisibility(View.VISIBLE);
            }

            return view;
        }

        /**
         * Fills a call row from the cursor and sets callId, number and canCall on the holder,
         * which the click handlers read.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final CallLogViewHolder holder = (CallLogViewHolder) view.getTag();
            holder.callId = cursor.getLong(0);
            cursor.getLong(3);
            String formattedNumber = cursor.getString(1);
            // The truncated number is what the SMS button and the click handlers use, while the
            // number view shows the full column text.
            holder.number = PhoneNumberUtils2.truncateAtLetter(formattedNumber);
            holder.smsButton.setTag(holder.number);
            holder.smsButton.setVisibility(View.VISIBLE);
            holder.smsButton.setImageDrawable(myApplication.defaultTheme.smsIcon.getStatusIcon());

            if (accessibilityLabels) {
                holder.smsButton.setContentDescription(getString(myApplication.defaultTheme.smsIcon.iconSize));
            }

            holder.canCall = true;

            // Special values: -1 and an empty number show MainActivity.footer, and -2 shows
            // MainActivity.lastSearchQuery. These rows make the SMS button invisible while keeping
            // its space, and they cannot be dialed. Other values starting with - are shown as they
            // are.
            if (!TextUtils.isEmpty(formattedNumber)) {
                if (formattedNumber.charAt(0) == '-') {
                    if (formattedNumber.equals("-1")) {
                        formattedNumber = MainActivity.footer;
                        holder.smsButton.setVisibility(View.INVISIBLE);
                        holder.canCall = false;
                    } else if (formattedNumber.equals("-2")) {
                        formattedNumber = MainActivity.lastSearchQuery;
                        holder.smsButton.setVisibility(View.INVISIBLE);
                        holder.canCall = false;
                    }
                }
            } else {
                formattedNumber = MainActivity.footer;
                holder.smsButton.setVisibility(View.INVISIBLE);
                holder.canCall = false;
            }

            holder.numberView.setText(formattedNumber, TextView.BufferType.SPANNABLE);
            holder.numberView.setVisibility(View.VISIBLE);
            holder.durationView.setText(cursor.getString(4) + " (" + cursor.getString(5) + ")");

            // SIM slot of the call
            int subscription = cursor.getInt(6);

            // A subscription from 1 to 70 gets a SIM badge, with slot = subscription - 1, so 2
            // uses index 1. The call type mapping is the same in both branches. An unknown type
            // sets nothing, so a recycled view keeps its previous icon and text.
            if (subscription >= 1 && subscription <= 70) {
                switch (cursor.getInt(2)) {
                    case 1: // incoming
                        holder.typeIcon.setImageDrawable(incomingCompletedIcon);

                        if (showCallTypeDescription) {
                            holder.typeLabel.setText(incomingCompletedText);
                        }

                        if (accessibilityLabels) {
                            holder.typeIcon.setContentDescription(getString(R.string.incoming_call_completed));
                        }
                        break;

                    case 2: // outgoing
                        holder.typeIcon.setImageDrawable(outgoingCompletedIcon);

                        if (showCallTypeDescription) {
                            holder.typeLabel.setText(outgoingCompletedText);
                        }

                        if (accessibilityLabels) {
                            holder.typeIcon.setContentDescription(getString(R.string.outgoing_call_completed));
                        }
                        break;

                    case 3: // missed
                        holder.typeIcon.setImageDrawable(missedIcon);

                        if (showCallTypeDescription) {
                            holder.typeLabel.setText(missedText);
                        }

                        if (accessibilityLabels) {
                            holder.typeIcon.setContentDescription(getString(R.string.incoming_call_missed));
                        }
                        break;

                    case 4: // voicemail
                        holder.typeIcon.setImageDrawable(voicemailIcon);

                        if (showCallTypeDescription) {
                            holder.typeLabel.setText(voiceMailText);
                        }

                        if (accessibilityLabels) {
                            holder.typeIcon.setContentDescription(getString(R.string.voice_mail));
                        }
                        break;

                    case 5: // rejected
                        holder.typeIcon.setImageDrawable(rejectedIcon);

                        if (showCallTypeDescription) {
                            holder.typeLabel.setText(rejectedText);
                        }

                        if (accessibilityLabels) {
                            holder.typeIcon.setContentDescription(getString(R.string.incoming_call_rejected));
                        }
                        break;

                    case 6: // blocked
                        holder.typeIcon.setImageDrawable(blockedIcon);

                        if (showCallTypeDescription) {
                            holder.typeLabel.setText(blockedText);
                        }

                        if (accessibilityLabels) {
                            holder.typeIcon.setContentDescription(getString(R.string.incoming_call_blocked));
                        }
                        break;

                    case 7: // answered externally
                        holder.typeIcon.setImageDrawable(answerExternallyIcon);

                        if (showCallTypeDescription) {
                            holder.typeLabel.setText(answerExternallyText);
                        }

                        if (accessibilityLabels) {
                            holder.typeIcon.setContentDescription(getString(R.string.incoming_call_answer_externally));
                        }
                        break;

                    case 100: // outgoing, not answered
                        holder.typeIcon.setImageDrawable(outgoingNotAnsweredIcon);

                        if (showCallTypeDescription) {
                            holder.typeLabel.setText(notAnsweredText);
                        }

                        if (accessibilityLabels) {
                            holder.typeIcon.setContentDescription(getString(R.string.outgoing_call_not_answered));
                        }
                        break;

                    case 101: // outgoing, busy
                        holder.typeIcon.setImageDrawable(outgoingBusyIcon);

                        if (showCallTypeDescription) {
                            holder.typeLabel.setText(busyText);
                        }

                        if (accessibilityLabels) {
                            holder.typeIcon.setContentDescription(getString(R.string.outgoing_call_busy));
                        }
                        break;

                    case 102: // outgoing, rejected
                        holder.typeIcon.setImageDrawable(outgoingRejectedIcon);

                        if (showCallTypeDescription) {
                            holder.typeLabel.setText(outgoingRejectedText);
                        }

                        if (accessibilityLabels) {
                            holder.typeIcon.setContentDescription(getString(R.string.outgoing_call_rejected));
                        }
                        break;

                    case 103: // outgoing, cancelled
                        holder.typeIcon.setImageDrawable(outgoingCancelledIcon);

                        if (showCallTypeDescription) {
                            holder.typeLabel.setText(cancelledText);
                        }

                        if (accessibilityLabels) {
                            holder.typeIcon.setContentDescription(getString(R.string.outgoing_call_cancelled));
                        }
                        break;

                    default:
                        break;
                }

                // A theme icon for the slot is used when one exists. Otherwise the slot label is
                // drawn on a new copy of the colored badge drawable chosen by badgeColorIndexes,
                // so rows do not share one drawable's state.
                IconDrawables[] badgeIcons = MainActivity.badgeIcons;
                int slot = subscription - 1;

                if (badgeIcons[slot] != null) {
                    holder.dualSimText.setVisibility(View.GONE);
                    holder.operatorIcon.setVisibility(View.VISIBLE);
                    holder.operatorIcon.setImageDrawable(MainActivity.badgeIcons[slot].getStatusIcon());

                    if (accessibilityLabels) {
                        holder.operatorIcon.setContentDescription(MainActivity.badgeLabels[slot]);
                    }
                } else {
                    holder.dualSimText.setVisibility(View.VISIBLE);
                    holder.operatorIcon.setVisibility(View.GONE);
                    holder.dualSimText.setText(MainActivity.badgeLabels[slot]);
                    holder.dualSimText.setBackgroundDrawable(AppSettings2.simBadgeDrawables[
                      MainActivity.badgeColorIndexes[slot]].getConstantState()
                      .newDrawable());
                }
            } else {
                holder.dualSimText.setVisibility(View.GONE);
                holder.operatorIcon.setVisibility(View.GONE);

                switch (cursor.getInt(2)) {
                    case 1: // incoming
                        holder.typeIcon.setImageDrawable(incomingCompletedIcon);

                        if (showCallTypeDescription) {
                            holder.typeLabel.setText(incomingCompletedText);
                        }

                        if (accessibilityLabels) {
                            holder.typeIcon.setContentDescription(getString(R.string.incoming_call_completed));
                        }
                        break;

                    case 2: // outgoing
                        holder.typeIcon.setImageDrawable(outgoingCompletedIcon);

                        if (showCallTypeDescription) {
                            holder.typeLabel.setText(outgoingCompletedText);
                        }

                        if (accessibilityLabels) {
                            holder.typeIcon.setContentDescription(getString(R.string.outgoing_call_completed));
                        }
                        break;

                    case 3: // missed
                        holder.typeIcon.setImageDrawable(missedIcon);

                        if (showCallTypeDescription) {
                            holder.typeLabel.setText(missedText);
                        }

                        if (accessibilityLabels) {
                            holder.typeIcon.setContentDescription(getString(R.string.incoming_call_missed));
                        }
                        break;

                    case 4: // voicemail
                        holder.typeIcon.setImageDrawable(voicemailIcon);

                        if (showCallTypeDescription) {
                            holder.typeLabel.setText(voiceMailText);
                        }

                        if (accessibilityLabels) {
                            holder.typeIcon.setContentDescription(getString(R.string.voice_mail));
                        }
                        break;

                    case 5: // rejected
                        holder.typeIcon.setImageDrawable(rejectedIcon);

                        if (showCallTypeDescription) {
                            holder.typeLabel.setText(rejectedText);
                        }

                        if (accessibilityLabels) {
                            holder.typeIcon.setContentDescription(getString(R.string.incoming_call_rejected));
                        }
                        break;

                    case 6: // blocked
                        holder.typeIcon.setImageDrawable(blockedIcon);

                        if (showCallTypeDescription) {
                            holder.typeLabel.setText(blockedText);
                        }

                        if (accessibilityLabels) {
                            holder.typeIcon.setContentDescription(getString(R.string.incoming_call_blocked));
                        }
                        break;

                    case 7: // answered externally
                        holder.typeIcon.setImageDrawable(answerExternallyIcon);

                        if (showCallTypeDescription) {
                            holder.typeLabel.setText(answerExternallyText);
                        }

                        if (accessibilityLabels) {
                            holder.typeIcon.setContentDescription(getString(R.string.incoming_call_answer_externally));
                        }
                        break;

                    case 100: // outgoing, not answered
                        holder.typeIcon.setImageDrawable(outgoingNotAnsweredIcon);

                        if (showCallTypeDescription) {
                            holder.typeLabel.setText(notAnsweredText);
                        }

                        if (accessibilityLabels) {
                            holder.typeIcon.setContentDescription(getString(R.string.outgoing_call_not_answered));
                        }
                        break;

                    case 101: // outgoing, busy
                        holder.typeIcon.setImageDrawable(outgoingBusyIcon);

                        if (showCallTypeDescription) {
                            holder.typeLabel.setText(busyText);
                        }

                        if (accessibilityLabels) {
                            holder.typeIcon.setContentDescription(getString(R.string.outgoing_call_busy));
                        }
                        break;

                    case 102: // outgoing, rejected
                        holder.typeIcon.setImageDrawable(outgoingRejectedIcon);

                        if (showCallTypeDescription) {
                            holder.typeLabel.setText(outgoingRejectedText);
                        }

                        if (accessibilityLabels) {
                            holder.typeIcon.setContentDescription(getString(R.string.outgoing_call_rejected));
                        }
                        break;

                    case 103: // outgoing, cancelled
                        holder.typeIcon.setImageDrawable(outgoingCancelledIcon);

                        if (showCallTypeDescription) {
                            holder.typeLabel.setText(cancelledText);
                        }

                        if (accessibilityLabels) {
                            holder.typeIcon.setContentDescription(getString(R.string.outgoing_call_cancelled));
                        }
                        break;

                    default:
                        break;
                }
            }
        }

        /**
         * Creates and styles a call row once and stores its views in a CallLogViewHolder tag. The
         * info block width, type icon height and button width use the static preferences, scaled
         * by scaleFactor and applied only when they differ from their defaults.
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = super.newView(context, cursor, parent);
            final CallLogViewHolder holder = new CallLogViewHolder();
            view.setBackgroundDrawable(myApplication.defaultTheme.getListItemBackground());
            holder.headerText = (TextView) view.findViewById(R.id.header_text);
            holder.headerText.setBackgroundDrawable(myApplication.defaultTheme.getHeaderTextBackground());
            myApplication.defaultTheme.styleHeaderText(holder.headerText,
                    myApplication.defaultTheme.sectionHeaderFont, myApplication.defaultTheme.sectionHeaderColor,
                    myApplication.defaultTheme.sectionHeaderTextSize, false, true);

            LinearLayout llCalllogInfo = (LinearLayout) view.findViewById(R.id.llCallogInfo);

            if (callLogInfoWidth != 42) {
                llCalllogInfo.setLayoutParams(new LinearLayout.LayoutParams(
                        (int) (callLogInfoWidth * scaleFactor),
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            holder.typeIcon = (ImageView) view.findViewById(R.id.ivCallogType);

            if (callTypeButtonHeight != 36) {
                holder.typeIcon.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (callTypeButtonHeight * scaleFactor)));
            }

            holder.typeLabel = (TextView) view.findViewById(R.id.tvCalllogType);

            if (showCallTypeDescription) {
                holder.typeLabel.setVisibility(View.VISIBLE);
            } else {
                holder.typeLabel.setVisibility(View.GONE);
            }

            holder.durationView = (TextView) view.findViewById(R.id.cld_time_duration);
            myApplication.defaultTheme.styleText(holder.durationView,
                                            myApplication.defaultTheme.primaryFont, myApplication.defaultTheme.primaryTextColor);
            holder.numberView = (TextView) view.findViewById(R.id.cld_number);
            myApplication.defaultTheme.styleText(holder.numberView,
                        myApplication.defaultTheme.secondaryFont, myApplication.defaultTheme.secondaryTextColor);
            holder.smsButton = (ImageButton) view.findViewById(R.id.sms_button);
            holder.smsButton.setBackgroundDrawable(myApplication.defaultTheme.getButtonBackground());

            // The right-hand button column follows showCallLogDetailsButton. The SMS button shares
            // callLogTouch with the list, so a swipe starting on it is still recognized.
            if (showCallLogDetailsButton) {
                view.findViewById(R.id.right_side).setVisibility(View.VISIBLE);

                if (rightButtonWidth != 48) {
                    holder.smsButton.setLayoutParams(new LinearLayout.LayoutParams(
                            (int) (rightButtonWidth * scaleFactor),
                            ViewGroup.LayoutParams.MATCH_PARENT));
                }
            } else {
                view.findViewById(R.id.right_side).setVisibility(View.GONE);
            }

            holder.dualSimText = (TextView) view.findViewById(R.id.tvCDLICalllogDualsimText);
            holder.operatorIcon = (ImageView) view.findViewById(R.id.ivCallogOperatorIcon);

            if (holder.smsButton != null)
            {
                holder.smsButton.setOnClickListener(ActivityCalllogDetails.this);
                holder.smsButton.setOnTouchListener(callLogTouch);
            }

            if (myApplication.defaultTheme.isCustomColors()) {
                view.findViewById(R.id.viewRightButtonDivider).setBackgroundColor(
                                        myApplication.defaultTheme.dividerColor);
                holder.dualSimText.setTextColor(myApplication.defaultTheme.dualSimTextColor);
                holder.typeLabel.setTextColor(myApplication.defaultTheme.callTypeTextColor);
            }

            // Дополнительно подготовим служебный разделитель списка.
            holder.sectionDivider = view.findViewById(R.id.sectionDivider);

            // Same divider rule as the contact rows: 0 hides it, 1 keeps the layout height, and
            // larger values become the height in pixels.
            if (MainActivity.contactLimit != 0) {
                holder.sectionDivider.setVisibility(View.VISIBLE);

                if (MainActivity.hasError) {
                    holder.sectionDivider.setBackgroundDrawable(myApplication.defaultTheme.sectionDividerDrawable);
                } else {
                    holder.sectionDivider.setBackgroundColor(myApplication.defaultTheme.sectionDividerColor);
                }

                if (MainActivity.contactLimit != 1) {
                    holder.sectionDivider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MainActivity.contactLimit));
                }
            } else {
                 holder.sectionDivider.setVisibility(View.GONE);
            }

            view.setTag(holder);
            return view;
        }

        @Override
        public void changeCursor(Cursor cursor) {
            super.changeCursor(cursor);
        }

        @Override
        public int getPositionForSection(int section) {
            if (section >= 0 && section < callLogSections.size()) {
                return callLogSections.get(section).value;
            }
            return -1;
        }

        /**
         * Same search as ContactDetailsAdapter.getSectionForPosition, over callLogSections.
         */
        @Override
        public int getSectionForPosition(int position) {
            int right = callLogSections.size();
            int left = 0;

            while (left != right) {
                int mid = androidx.appcompat.widget.SearchMidpoint.split(right, left, 4, left);

                if (getPositionForSection(mid) <= position) {
                    left = mid + 1;
                    continue;
                }

                right = mid;
            }

            return left - 1;
        }

        @Override
        public Object[] getSections() {
            return callLogSections.toArray();
        }
    }

    /**
     * Queries the calls for this contact or number in the background, records which row has
     * callLogId, and builds callLogSections. The cursor is moved back to the position it had
     * before the scan, then returned for onPostExecute to hand to the adapter.
     */
    public class CallLogLoader extends AsyncTask<Void, Void, Cursor> {
        private final ArrayList<ListItem> sections = new ArrayList<>();
        @Override
        public Cursor doInBackground(Void... params) {
            ActivityCalllogDetails details = ActivityCalllogDetails.this;
            long selectedId = details.callLogId;
            Cursor cursor = details.dbService.callDatabase.queryCallLog(details.contactId, details.number, 0);
            sections.clear();
            details.selectedCallLogPosition = 0;
            boolean searchSelected = selectedId >= 0L;
            if (cursor != null) {
                int position = cursor.getPosition();
                if (cursor.moveToFirst()) {
                    long lastDate = -1L;
                    // todayStart is local midnight today, and relativeLimit is three days before
                    // it (259200000 ms = 3 × 86400000 ms).
                    Time time = new Time();
                    time.set(new Date().getTime());
                    time.hour = 0;
                    time.minute = 0;
                    time.second = 0;
                    time.normalize(true);
                    long todayStart = time.toMillis(true);
                    // relative dates are shown for the last three days
                    long relativeLimit = todayStart - 259200000L;
                    PrettyTimeFormatter formatter = new PrettyTimeFormatter();
                    formatter.reference = new Date(todayStart);
                    int index = 0;
                    do {
                        if (searchSelected && selectedId == cursor.getLong(0)) {
                            details.selectedCallLogPosition = index;
                            searchSelected = false;
                        }
                        long date = cursor.getLong(3);
                        // A new header starts whenever column 3 differs from the previous row's
                        // value. The title uses the custom pattern when it is enabled and valid,
                        // and dd MMM, E otherwise. With relativeDates a subtitle is added: values
                        // after relativeLimit get a DateUtils relative span, and older ones go
                        // through PrettyTimeFormatter with today's start as the reference.
                        if (date != lastDate) {
                            String title = null;
                            if (ActivityCalllogDetails.customDateFormatEnabled) {
                                try {
                                    title = android.text.format.DateFormat.format(ActivityCalllogDetails.dateFormatString, date)
                                            .toString();
                                } catch (Exception e) {
                                    Log.e("MainActivity", e.toString());
                                }
                            }
                            if (title == null) {
                                title = android.text.format.DateFormat.format("dd MMM, E", date).toString();
                            }
                            if (ActivityCalllogDetails.relativeDates) {
                                String subtitle = date > relativeLimit
                                        ? DateUtils.getRelativeTimeSpanString(date, System.currentTimeMillis(), 86400000L,
                                        262144).toString() : formatter.format(new Date(date));
                                sections.add(new ListItem(title, index, subtitle));
                            } else {
                                sections.add(new ListItem(title, index));
                            }
                            lastDate = date;
                        }
                        index++;
                    } while (cursor.moveToNext());
                    cursor.moveToPosition(position);
                }
            }
            return cursor;
        }

        /**
         * Swaps the cursor as ContactDetailsLoader does, but scrolls to the selected call instead
         * of the top.
         */
        @Override
        public void onPostExecute(Cursor cursor) {
            ActivityCalllogDetails details = ActivityCalllogDetails.this;
            if (cursor != null) {
                cursor.getCount();
                details.callLogSections = sections;
                ResourceCursorAdapter adapter = details.callLogAdapter;
                if (adapter == null) {
                    details.startManagingCursor(cursor);
                    details.callLogAdapter = details.new CallLogAdapter(details, cursor);
                } else {
                    try {
                        adapter.getCursor().deactivate();
                    } catch (NullPointerException e) {
                    }
                    details.callLogAdapter.changeCursor(cursor);
                }
                details.callLogList.invalidate();
                details.callLogList.setSelection(details.selectedCallLogPosition);
                details.callLogList.post(new CallLogFooterUpdater(details));
            }
        }
    }

    /**
     * callId, canCall and number are set in bindView and read by the click and long-click
     * handlers. canCall is false for rows whose number was -1, -2 or empty.
     */
    public static final class CallLogViewHolder {
        public long callId;
        public boolean canCall;
        public String number;
        public TextView headerText;
        public TextView typeLabel;
        public TextView durationView;
        public TextView numberView;
        public TextView dualSimText;
        public ImageButton smsButton;
        public ImageView operatorIcon;
        public ImageView typeIcon;
        public View sectionDivider;
    }
}
