/*
 * Shows the details screen for one call-log entry or one contact: a header with name, photo and a
 * star toggle, and below it either that caller's call history or the contact's stored data,
 * switched by tapping the header or swiping. onCreate reads the intent extras, configures both
 * ListViews and binds DBService. The service connection is the real start: onServiceConnected
 * fills the header, launches two AsyncTasks that build the call cursor (from the service) and a
 * MatrixCursor of contact data (from ContactsContract), and each task hands its cursor to its
 * adapter. The builders and adapters share the two section lists, which give each group's starting
 * row for inline headers. Taps either return a number to dial through setResult and finish, launch
 * an external intent, or edit the contacts provider and reload.
 */
package ru.lanlaren.acontactnext;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;

//Данное Activity показывает подробности при нажатии на контакт или телефон в истории звонков
//Вверху - имя (или номер), фото и действия с ним,
//ниже - либо история звонков, либо информация о контакте
//переключение между режимами - нажатием на заголовок или свайпом
public class CalllogDetails extends Activity implements AbsListView.OnScrollListener, View.OnClickListener, View.OnLongClickListener,
AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Log tag for errors logged when no installed app can handle an email, IM, Skype, website or
     * address intent started from a row.
     */
    private static final String TAG = "CalllogDetails";

    /**
     * One swipe detector per touch surface: the call list and its SMS buttons, the contact list
     * and its right-hand buttons, and the header. Before a click is acted on, the matching
     * Check...Swipe method asks its detector whether the gesture was a swipe, so a horizontal
     * swipe switches mode or closes the screen instead of firing the tap.
     */
    private final SwipeDetectorLV onLVItemTouchListenerCalllog = new SwipeDetectorLV();
    private final SwipeDetectorLV onLVItemTouchListenerContact = new SwipeDetectorLV();
    private final SwipeDetectorLV onLVItemTouchListenerHeader = new SwipeDetectorLV();

    //параметры запуска из основного приложения
    //если пришло от звонков, то будет MainListItemContactID < 0
    //если пришло от контактов, то будет MainListItemCalllogID < 0
    //либо не пришло ничего!!!
    private long MainListItemCalllogID;
    /**
     * Contact ID from the item_contact_id extra, -1 when absent. Any value of 0 or more turns on
     * the star icon, the contact-only menu items, the contact data query and switching between the
     * two views.
     */
    private long MainListItemContactID;
    boolean MainListItemCanCall;
    /**
     * Number from the item_number extra; may be null. It is passed with the contact ID to the
     * service to select call rows, and setDetailViewHeader copies it into sDetailsItemPhoneNumber
     * for display and for the add-contact intents.
     */
    String MainListItemNumber;
    
    
    //режим показа данных: false - звонки, true - контакт
    private boolean bContactDetailsMode = false;
    //можно ли добавить номер в контакты (номер не пустой, не скрытый и не неизвестный)
    private boolean bNumberCanAdded = false;
    //помечен ли звездой данный контакт
    private boolean bContactStarred = false;
    
    /**
     * True only between onServiceConnected and onServiceDisconnected or onDestroy; onDestroy
     * unbinds according to mBindRequested instead, so a screen that finished before binding does
     * not call unbindService.
     */
    boolean mBound = false;    
    /**
     * Set once onCreate has called bindService; onDestroy unbinds while it is set.
     */
    private boolean mBindRequested = false;
    /**
     * Null until onServiceConnected runs. Every path that reads mService.dbContacts (header, call
     * cursor, call deletions) is reached only after binding, because loading starts from the
     * connection callback.
     */
    DBService mService;

    /** Defines callbacks for service binding, passed to bindService() */
    private ServiceConnection mConnection = new ServiceConnection() {

        // Runs on the UI thread once the bind from onCreate succeeds. The header must be set first
        // because it decides bContactDetailsMode and sDetailsItemPhoneNumber, which
        // SetViewScreenMode and the menus read.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to LocalService, cast the IBinder and get LocalService instance
            DBService.LocalBinder binder = (DBService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;

            setDetailViewHeader();
            // When started from a call entry the call history task is started first, otherwise the
            // contact data task is; both are independent AsyncTasks, so either may finish first
            // and each installs only its own cursor.
            if (MainListItemCalllogID >= 0) {
                new LoadCalllogItemListTaskAll().execute();
                new LoadContactItemListTask().execute();
            } else {
                new LoadContactItemListTask().execute();
                new LoadCalllogItemListTaskAll().execute();
            }
            // Runs at once, before either task has delivered rows; each task's completion re-posts
            // the footer height calculation, so the layout settles once the data arrives.
            SetViewScreenMode();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; mService keeps its old reference.
            mBound = false;
        }        
    };
    
    
    private ListView myCalllogDetailsListView;
    private TextView myCalllogDetailsListView_footerView;
    /**
     * Created in onCreate with no cursor, so it is never null afterwards and
     * SetCalllogDetailsListCursor always takes its changeCursor branch.
     */
    private CalllogDetailsListAdapterClass myCalllogDetailsListAdapter;
    private ListView myContactDetailsListView;
    private TextView myContactDetailsListView_footerView;
    private ContactDetailsListAdapterClass myContactDetailsListAdapter;
    /**
     * Start row of each group in the contact list (phones, emails, IM and so on).
     * MakeContactListCursor builds a new list inside doInBackground, LoadContactItemListTask
     * installs it here together with its cursor on the UI thread, and the contact adapter's
     * SectionIndexer methods read it to place headers.
     */
    public ArrayList<SectionIndexerItem> alContactItemListSections;
    private ArrayList<SectionIndexerItem> alContactItemListSectionsBuilt;
    /**
     * Start row of each run of equal date values in the call list, rebuilt by
     * MakeCalllogListCursorAll and read by the call adapter's section methods.
     */
    public ArrayList<SectionIndexerItem> alCalllogItemListSections;
    
    /**
     * Column indexes into CONTACT_DETAILS_MATRIX_PROJECTION: 1 action, 2 label, 3 data, 4
     * subaction, 5 data_id, with 0 being the row _id. MakeContactListCursor mostly writes these
     * positions with literal numbers, so the two must stay in step.
     */
    final int CDMP_ACTION = 1;
    final int CDMP_LABEL = 2;
    final int CDMP_DATA = 3;
    final int CDMP_SUBACTION = 4;
    final int CDMP_DATAID = 5;
    
    /**
     * Action codes stored as strings in the action and subaction columns. bindView uses the code
     * directly as an index into mActionsIcons, code 0 hides the icon or button, and onItemClick
     * and onClick switch on the same values to choose what a tap does.
     */
    final int CDA_NONE = 0;
    final int CDA_CALL = 1;
    final int CDA_SMS = 2;
    final int CDA_EMAIL = 3;
    final int CDA_IM = 4;
    final int CDA_ORGANIZATION = 5;
    final int CDA_ADDRESS = 6;
    final int CDA_NOTE = 7;
    final int CDA_WEBSITE = 8;
    final int CDA_GROUP = 9;
    final int CDA_EVENT = 10;
    final int CDA_DELETE = 11;
    
    /**
     * Columns of the MatrixCursor built for contact data. The first column is the _id column that
     * CursorAdapter requires; MakeContactListCursor fills it with the row position.
     */
    public static String[] CONTACT_DETAILS_MATRIX_PROJECTION = new String[] {
            Contacts.People._ID,
            "action",
            "label",
            "data",
            "subaction",
            "data_id"
    };
    
    public static String[] CALLLOG_DETAILS_MATRIX_PROJECTION = new String[] {
            "_id",
            "name",
            "phone_number",
            "phone_type",
            "phone_type_label",
            "photo_id",
            "contact_id",
            "org_and_title",
            "calllog_type",
            "calllog_date",
            "calllog_duration",
            "name_match",
            "number_match",
            "orgtitle_match",
            "calllog_repeats",
            "calllog_array_idx",
            "calllog_simid"
    };

//параметры настройки шрифтов окна
    public static boolean font_details_section_name_change_default = false;
    /**
     * Font and padding settings for both lists. These statics are overwritten from preferences by
     * setPreferences on every onCreate and read when newView builds row views, so changed settings
     * show on the next opening of the screen.
     */
    public static int font_details_section_name_font_size = 14;
    public static int font_details_section_name_font_typeface = Typeface.BOLD;
    public static boolean font_details_section_name_word_wrap = true;
    /**
     * Section header paddings in dp; newView converts each to pixels as value times density plus
     * 0.5, truncated, so 8 dp at density 1.5 gives (int) 12.5 = 12 px.
     */
    public static int font_details_section_name_padding_left = 8;
    public static int font_details_section_name_padding_top = 5;
    public static int font_details_section_name_padding_bottom = 5;

    public static boolean font_details_header_name_change_default = false;
    public static int font_details_header_name_font_size = 22;
    public static int font_details_header_name_font_typeface = Typeface.NORMAL;
    public static boolean font_details_header_name_word_wrap = true;
    
    public static boolean font_details_text_name_change_default = false;
    public static int font_details_text_name_font_size = 18;
    public static int font_details_text_name_font_typeface = Typeface.NORMAL;
    public static boolean font_details_text_name_word_wrap = true;
    
    public static boolean font_details_smalltext_name_change_default = false;
    public static int font_details_smalltext_name_font_size = 14;
    public static int font_details_smalltext_name_font_typeface = Typeface.NORMAL;
    public static boolean font_details_smalltext_name_word_wrap = true;
    
    /**
     * Width in dp of the right-hand button in rows; newView replaces the button's layout params
     * only when it differs from 48, otherwise the layout's own width stays.
     */
    public static int listview_details_right_button_width = 48;
    
    /**
     * Copies the user's settings into the static font fields. The typeface entries are stored as
     * strings and parsed with Integer.parseInt, so a non-numeric stored value makes onCreate throw
     * NumberFormatException.
     */
    private void setPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        font_details_section_name_change_default = prefs.getBoolean("font_details_section_name_change_default", false);
        font_details_section_name_font_size = prefs.getInt("font_details_section_name_font_size", 14);
        // The default "1" maps to bold in setTextViewFontAttributes, matching the static default
        // Typeface.BOLD above; the other typeface defaults "0" map to normal.
        font_details_section_name_font_typeface = Integer.parseInt(prefs.getString("font_details_section_name_font_typeface", "1"));
        font_details_section_name_word_wrap = prefs.getBoolean("font_details_section_name_word_wrap", true);
        font_details_section_name_padding_left = prefs.getInt("font_details_section_name_padding_left", 8);
        font_details_section_name_padding_top = prefs.getInt("font_details_section_name_padding_top", 5);
        font_details_section_name_padding_bottom = prefs.getInt("font_details_section_name_padding_bottom", 5);
        
        font_details_header_name_change_default = prefs.getBoolean("font_details_header_name_change_default", false);
        font_details_header_name_font_size = prefs.getInt("font_details_header_name_font_size", 22);
        font_details_header_name_font_typeface = Integer.parseInt(prefs.getString("font_details_header_name_font_typeface", "0"));
        font_details_header_name_word_wrap = prefs.getBoolean("font_details_header_name_word_wrap", true);

        font_details_text_name_change_default = prefs.getBoolean("font_details_text_name_change_default", false);
        font_details_text_name_font_size = prefs.getInt("font_details_text_name_font_size", 18);
        font_details_text_name_font_typeface = Integer.parseInt(prefs.getString("font_details_text_name_font_typeface", "0"));
        font_details_text_name_word_wrap = prefs.getBoolean("font_details_text_name_word_wrap", true);
        
        font_details_smalltext_name_change_default = prefs.getBoolean("font_details_smalltext_name_change_default", false);
        font_details_smalltext_name_font_size = prefs.getInt("font_details_smalltext_name_font_size", 14);
        font_details_smalltext_name_font_typeface = Integer.parseInt(prefs.getString("font_details_smalltext_name_font_typeface", "0"));
        font_details_smalltext_name_word_wrap = prefs.getBoolean("font_details_smalltext_name_word_wrap", true);
        
        listview_details_right_button_width = prefs.getInt("listview_details_right_button_width", 48);
    }   
    
    /**
     * Applies one font group to a row TextView. Nothing happens when the view is null or its
     * change flag is false, so the layout's own styling stays. When wordwrap is true the text may
     * wrap, otherwise it is single line. Typeface codes 0 to 3 mean normal, bold, italic and bold
     * italic; any other code leaves the typeface alone while size and line mode are still applied.
     */
    private void setTextViewFontAttributes(TextView tv, boolean change, int fontsize, int typeface, boolean wordwrap) {
        if (tv!=null) {
            if (change) {
                tv.setTextSize(fontsize);
                tv.setSingleLine(wordwrap ? false : true);
                switch (typeface) {
                case 0:
                    tv.setTypeface(null, Typeface.NORMAL);
                    break;
                case 1:
                    tv.setTypeface(null, Typeface.BOLD);
                    break;
                case 2:
                    tv.setTypeface(null, Typeface.ITALIC);
                    break;
                case 3:
                    tv.setTypeface(null, Typeface.BOLD_ITALIC);
                    break;
                }
            }
        }
    }
    
    static public String lookupProviderNameFromId(int providerId) {
        switch (providerId) {
        case Im.PROTOCOL_AIM:
            return "aim";
            
        case Im.PROTOCOL_MSN:
            return "msn";
            
        case Im.PROTOCOL_YAHOO:
            return "yahoo";
            
        case Im.PROTOCOL_SKYPE:
            return "skype";
            
        case Im.PROTOCOL_QQ:
            return "qq";
            
        case Im.PROTOCOL_GOOGLE_TALK:
            return "gtalk";
            
        case Im.PROTOCOL_ICQ:
            return "icq";

        case Im.PROTOCOL_JABBER:
            return "jabber";

        }
        return null;
    }

    /**
     * Sets the color of a NumberPicker wheel selector and its text.
     * numberPicker numberPicker to set
     * color which color to set
     * return bool indicating if success
     */
    public static boolean setNumberPickerTextColor( NumberPicker numberPicker, int color ) {
        // Colours the picker by finding its first EditText child, then reading the private paint
        // field by name through reflection. getDeclaredField searches only the runtime class
        // itself, so on a subclass or a platform without that field the NoSuchFieldException is
        // logged and false is returned; true is returned right after the first EditText is
        // recoloured.
        int nCount = numberPicker.getChildCount();
        for( int i = 0 ; i < nCount ; i++ ) {
            View v = numberPicker.getChildAt( i );
            if( v instanceof EditText) {
                try {
                    Field selectorWheelPaintField = numberPicker.getClass()
                    .getDeclaredField( "mSelectorWheelPaint" );
                    selectorWheelPaintField.setAccessible( true );
                    ((Paint) selectorWheelPaintField.get( numberPicker )).setColor( color );

                    ((EditText) v).setTextColor( color );
                    // Forces a redraw so the wheel is painted again with the new paint colour.
                    numberPicker.invalidate();
                    return true;
                }
                catch( NoSuchFieldException e ) {
                    Log.w( "NumberPickerTextColor", e );
                }
                catch( IllegalAccessException e ) {
                    Log.w( "NumberPickerTextColor", e );
                }
                catch( IllegalArgumentException e ) {
                    Log.w( "NumberPickerTextColor", e );
                }
            }
        }
        return false;
    }
    
    /**
     * Walks a view tree recursively and recolours every NumberPicker and EditText found. The
     * NumberPicker test comes before the ViewGroup test because NumberPicker is itself a
     * ViewGroup; reversing them would recurse into it and skip the wheel paint.
     */
    private static void setNumberPickerColor(ViewGroup v) {
        int nCount = v.getChildCount();
        for (int i=0; i<nCount; i++) {
            View c = v.getChildAt(i);
            if (c instanceof NumberPicker) {
                setNumberPickerTextColor((NumberPicker) c, MainActivity.clr_theme_color_dialer_button_number);
            } else if (c instanceof ViewGroup) {
                setNumberPickerColor((ViewGroup) c);
            } else if (c instanceof EditText) {
                EditText tv = (EditText) c;
                tv.setTextColor(MainActivity.clr_theme_color_dialer_button_number);
            }
        }
    }

    /**
     * Closes the adapters' cursors and unbinds the service whenever onCreate bound it, whether or
     * not the connection has arrived; a screen that finished early without binding skips it.
     */
    @Override
    protected void onDestroy() {
        if (myCalllogDetailsListAdapter != null) myCalllogDetailsListAdapter.changeCursor(null);
        if (myContactDetailsListAdapter != null) myContactDetailsListAdapter.changeCursor(null);
        // Unbind from the service
        if (mBindRequested) {
            unbindService(mConnection);
            mBindRequested = false;
        }
        mBound = false;
        super.onDestroy();
    }
    
    /**
     * Sets up the window, both lists and their listeners, then binds DBService; no data is loaded
     * here, since loading needs the service and starts in onServiceConnected.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout uses it.
        setTheme(myApplication.themeId);
        // requestWindowFeature must come before setContentView; the platform throws if it is
        // requested after content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.calllog_details);
        //читаем параметры шрифтов
        setPreferences();

        // Optional header decorations are hidden according to MainActivity's static settings.
        if (!MainActivity.b_menu_button_on_screen) findViewById(R.id.calllogTopLeftNavigator).setVisibility(View.GONE);
        if (!MainActivity.b_forms_background_rounded_edge) findViewById(R.id.iv_calllogRoundedEdge).setVisibility(View.GONE);

        // Instance fields are reset explicitly so every launch starts in call-history mode with no
        // star and no addable number until the header is computed.
        alContactItemListSections = new ArrayList<SectionIndexerItem>();
        alCalllogItemListSections = new ArrayList<SectionIndexerItem>();
        bUseNamesSIMInHistoryValue = true;
        bContactDetailsMode = false;
        sDetailsItemPhoneNumber = "";
        bNumberCanAdded = false;
        bContactStarred = false;
        
        //сначала установим фон заголовку. от него будет оформляться весь лейаут
        View v = (View) findViewById(R.id.cld_contact_header);
        // Without theme drawables nothing below can be built, so the screen returns result 2, the
        // same value as ACTIVITY_RESULT_CODE_REFRESH, and closes; the service is then never bound
        // and mBindRequested stays false for onDestroy.
        if (myApplication.themeDrawables==null) {
            setResult(2);
            finish();
        } else {
            v.setBackgroundDrawable(myApplication.themeDrawables.getButtonsDarkBackground());
            v.setOnClickListener(this);
            v.setOnTouchListener(onLVItemTouchListenerHeader);

            Intent i = getIntent();
            
            // Both IDs default to -1 when the extra is missing, and later code treats any negative
            // ID as absent.
            MainListItemCalllogID = i.getLongExtra("item_calllog_id", -1);
            MainListItemContactID = i.getLongExtra("item_contact_id", -1);
            MainListItemCanCall = i.getBooleanExtra("item_cancall", false);
            MainListItemNumber = i.getStringExtra("item_number");

            // ivHeaderActionIcon shows the icon of the other view mode; ivHeaderStarredIcon is
            // clickable and toggles the contact's star through onClick.
            ivHeaderActionIcon = (ImageView)findViewById(R.id.cls_contact_action);
            ivHeaderStarredIcon = (ImageView)findViewById(R.id.cls_contact_starred);
            ivHeaderStarredIcon.setOnClickListener(this);
            
            ImageButton imgbtn = (ImageButton)findViewById(R.id.ib_calllogOptionsMenu);
            imgbtn.setOnClickListener(this);        
            imgbtn = (ImageButton)findViewById(R.id.ib_calllogBackward);
            imgbtn.setOnClickListener(this);
            
            //а здесь работаем со списком звонков
            myCalllogDetailsListAdapter = new CalllogDetailsListAdapterClass(this, null);
            // The adapter starts without a cursor; LoadCalllogItemListTaskAll supplies one later
            // through SetCalllogDetailsListCursor.
            myCalllogDetailsListView = (ListView)findViewById(R.id.calllogdetailslistview);
            // Footer whose height myCalllogDetailsListView_SetFooterHeight sets so its background
            // fills the empty space below the last call row; it also adds one to getCount, which
            // the menu and delete logic allow for.
            myCalllogDetailsListView_footerView = new TextView(this);
            myCalllogDetailsListView_footerView.setText(" ");
            myCalllogDetailsListView_footerView.setBackgroundResource(R.drawable.listview_item_right_button);
            myCalllogDetailsListView.addFooterView(myCalllogDetailsListView_footerView);
            
            // With the little-friction setting on, both lists use half the system scroll friction,
            // so a fling travels further.
            final float mScrollFriction = ViewConfiguration.getScrollFriction();
            myCalllogDetailsListView.setDrawingCacheEnabled(MainActivity.lists_drawing_cache_enabled);
            myCalllogDetailsListView.setScrollingCacheEnabled(MainActivity.lists_scrolling_cache_enabled);
            myCalllogDetailsListView.setAnimationCacheEnabled(MainActivity.lists_animation_cache_enabled);
            if (MainActivity.little_friction_on_scrolling_lists) {
                myCalllogDetailsListView.setFriction(mScrollFriction / 2);
            }
            
            // With the gradient option the divider fades from transparent (0) at both ends to the
            // theme colour in the middle; otherwise all three stops use the same colour and the
            // line is solid.
            if (MainActivity.listview_details_divider_use_gradient) myCalllogDetailsListView.setDivider(new GradientDrawable(Orientation.RIGHT_LEFT, new int[] {0, MainActivity.clr_theme_drawable_DividerDark, 0}));
            else myCalllogDetailsListView.setDivider(new GradientDrawable(Orientation.RIGHT_LEFT, new int[] {MainActivity.clr_theme_drawable_DividerDark, MainActivity.clr_theme_drawable_DividerDark, MainActivity.clr_theme_drawable_DividerDark}));

            myCalllogDetailsListView.setDividerHeight(MainActivity.listview_details_divider_height);
            myCalllogDetailsListView.setOnCreateContextMenuListener(this);
            myCalllogDetailsListView.setAdapter(myCalllogDetailsListAdapter);
            // Fast scroll is off even though the adapter implements SectionIndexer; the section
            // data here is used only to draw inline headers in bindSectionHeader.
            myCalllogDetailsListView.setFastScrollEnabled(false);
            myCalllogDetailsListView.setOnItemClickListener(this);
            myCalllogDetailsListView.setOnItemLongClickListener(this);
            myCalllogDetailsListView.setOnScrollListener(this);
            // Touches on the list feed the call-list swipe detector, which CheckLVCallogSwipe
            // queries on item clicks and long clicks.
            myCalllogDetailsListView.setOnTouchListener(onLVItemTouchListenerCalllog);


            //и со списком контактов
            myContactDetailsListAdapter = new ContactDetailsListAdapterClass(this, null);
            // The contact data list gets the same footer, caching, friction, divider and listener
            // setup as the call list, with its own swipe detector.
            myContactDetailsListView = (ListView)findViewById(R.id.contactdetailslistview);
            myContactDetailsListView_footerView = new TextView(this);
            myContactDetailsListView_footerView.setText(" ");
            myContactDetailsListView_footerView.setBackgroundResource(R.drawable.listview_item_right_button);
            myContactDetailsListView.addFooterView(myContactDetailsListView_footerView);
            myContactDetailsListView.setDrawingCacheEnabled(MainActivity.lists_drawing_cache_enabled);
            myContactDetailsListView.setScrollingCacheEnabled(MainActivity.lists_scrolling_cache_enabled);
            myContactDetailsListView.setAnimationCacheEnabled(MainActivity.lists_animation_cache_enabled);
            if (MainActivity.little_friction_on_scrolling_lists) {
                myContactDetailsListView.setFriction(mScrollFriction / 2);
            }
            
            if (MainActivity.listview_details_divider_use_gradient) myContactDetailsListView.setDivider(new GradientDrawable(Orientation.RIGHT_LEFT, new int[] {0, MainActivity.clr_theme_drawable_DividerDark, 0}));
            else myContactDetailsListView.setDivider(new GradientDrawable(Orientation.RIGHT_LEFT, new int[] {MainActivity.clr_theme_drawable_DividerDark, MainActivity.clr_theme_drawable_DividerDark, MainActivity.clr_theme_drawable_DividerDark}));

            myContactDetailsListView.setDividerHeight(MainActivity.listview_details_divider_height);
            myContactDetailsListView.setOnCreateContextMenuListener(this);
            myContactDetailsListView.setAdapter(myContactDetailsListAdapter);
            myContactDetailsListView.setFastScrollEnabled(false);
            myContactDetailsListView.setOnItemClickListener(this);
            myContactDetailsListView.setOnItemLongClickListener(this);
            myContactDetailsListView.setOnScrollListener(this);
            myContactDetailsListView.setOnTouchListener(onLVItemTouchListenerContact);

            // Orientation setting: 0 leaves it to the system, 1 locks portrait, 2 locks landscape;
            // other values keep the manifest default.
            switch (MainActivity.screen_orientation_mode) {
            case 0:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
            case 1:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 2:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            }
            
            //теперь присоединяем данное activity к сервису
            Intent intentDBService = new Intent(this, DBService.class);
            // BIND_AUTO_CREATE starts the service if it is not running; the rest of the setup
            // continues asynchronously in onServiceConnected.
            bindService(intentDBService, mConnection, Context.BIND_AUTO_CREATE);
            mBindRequested = true;
        }
    }

    //устанавливаем заголовок (фото с именем и контактными номерами и т.д.)
    private void setDetailViewHeader() {
        // Fills the header from the service's contact record and the call number. Called after
        // binding and again after the contact editor returns, so it must not run before mService
        // is set.
        String name = "";
        String organdtitle = "";
        String nickname = "";
        long photoId = -1;

        // The display number starts as the intent number and may be replaced below by the unknown
        // or private caption.
        sDetailsItemPhoneNumber = MainListItemNumber;
        
        // Name, organisation, nickname and photo ID come only from the contact record; without a
        // contact they stay empty and photoId stays -1.
        if (MainListItemContactID>=0) {
            ContactDetailsInfo cdi = mService.dbContacts.getContactData(MainListItemContactID);
            name = cdi.CONTACTS_COLUMN_DISPLAYNAME;
            organdtitle = cdi.CONTACTS_COLUMN_ORGTITLE;
            nickname = cdi.CONTACTS_COLUMN_NICKNAME;
            photoId = cdi.CONTACTS_COLUMN_PHOTOID;
        }

        //устанавливаем режим отображения данных
        if (MainListItemCalllogID>=0) bContactDetailsMode = false;
        else if (MainListItemContactID>=0) bContactDetailsMode = true;
        
        //устанавливаем состояние "звезды"
        if (MainListItemContactID>=0) {
            // The star state is read straight from ContactsContract.Contacts; if the query finds
            // no row bContactStarred keeps its false value from onCreate.
            ivHeaderStarredIcon.setVisibility(View.VISIBLE);
            Uri uri = ContactsContract.Contacts.CONTENT_URI;
            Cursor cur = getContentResolver().query(uri, new String[]{ContactsContract.Contacts.STARRED}, ContactsContract.Contacts._ID+" = "+String.valueOf(MainListItemContactID), null, null);
            if(cur.moveToFirst()){
                bContactStarred = cur.getInt(0)!=0;
            }
            cur.close();
            if (bContactStarred) ivHeaderStarredIcon.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_on));
            else ivHeaderStarredIcon.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_off));
        }
        else{
            ivHeaderStarredIcon.setVisibility(View.GONE);
        }
        
        // Recomputed on every call. It becomes true only when there is no name and the number is
        // non-empty and neither "-1" nor "-2", which the code maps to the unknown and private
        // captions. For example, an unsaved caller with contact ID -1 and number 12345 shows 12345
        // as the name and gets the add-person icon and the create and add-to-contact menu items.
        bNumberCanAdded = false;
        if (TextUtils.isEmpty(name)) {
            if (TextUtils.isEmpty(sDetailsItemPhoneNumber)) {
                sDetailsItemPhoneNumber = MainActivity.UNKNOWN_NUMBER_NAME;
            } else {
                if (sDetailsItemPhoneNumber.equals("-1")){
                    sDetailsItemPhoneNumber = MainActivity.UNKNOWN_NUMBER_NAME;
                } else if (sDetailsItemPhoneNumber.equals("-2")){
                    sDetailsItemPhoneNumber = MainActivity.PRIVATE_NUMBER_NAME;
                } else bNumberCanAdded = true;
            }
            // Without a contact name the number, or its caption, is shown as the title.
            name = sDetailsItemPhoneNumber;
        }

       //сначала основное имя
        TextView tv = (TextView)findViewById(R.id.cld_name);
        tv.setText(name);
 
        //теперь название компании
        tv = (TextView)findViewById(R.id.cld_orgtitlename);
        tv.setText(organdtitle);

        //теперь доп имя
        TextView tvNickName = (TextView)findViewById(R.id.cld_nickname);
        // nickname stays "" when there is no contact, so the nickname line is hidden.
        if (nickname.length()>0){
            tvNickName.setVisibility(View.VISIBLE);
            tvNickName.setText(nickname);
        }
        else{
            tvNickName.setVisibility(View.GONE);
        }

        
        //теперь фото
        RoundedQuickContactBadge photoView = (RoundedQuickContactBadge) findViewById(R.id.cld_photo);
        // Gives the badge a reference back to this activity.
        photoView.setCalllogDetails(this);
        photoView.setVisibility(View.VISIBLE);
        // A contact gets a badge bound to its contact URI; an addable number gets a badge bound to
        // that number, and unknown or private callers get neither.
        if (MainListItemContactID>=0) {
            photoView.assignContactUri(Uri.parse("content://com.android.contacts/contacts/"+String.valueOf(MainListItemContactID)));
        }
        else if (bNumberCanAdded) {
            photoView.assignContactFromPhone(sDetailsItemPhoneNumber, true);
        }
        
        Bitmap photo = null;
        // The photo is loaded only for a real photo ID, and the default picture is used when there
        // is none or decoding returns null.
        if (photoId!=-1) photo = loadContactPhoto(photoId);
        if (photo != null) {
            photoView.setImageBitmap(photo);
        } else {
            photoView.setImageResource(R.drawable.ic_contact_list_picture);
        }
    }

    /**
     * Row position of the tapped call inside the call cursor, found by MakeCalllogListCursorAll
     * and used by SetCalllogDetailsListCursor as the initial selection so the list opens at that
     * call; 0 when nothing matched.
     */
    private int iCalllogTopIdxScrollItemOffset;

    //получить курсор со списком звонков
    public Cursor MakeCalllogListCursorAll(long iTopItemIdx) {    	
        //получим лист значений
        Cursor mDataCursor = mService.dbContacts.getContactCallogCursor(MainListItemContactID, MainListItemNumber);

        // Runs in doInBackground. The cursor comes from the service for this contact ID and
        // number; one pass over it rebuilds the date sections and finds the position of the row
        // whose column 0 equals iTopItemIdx. A negative iTopItemIdx turns the search off and the
        // offset stays 0.
        alCalllogItemListSections.clear();
        iCalllogTopIdxScrollItemOffset = 0;
        //если передан Id позиции, а не смещение, то рано или поздно должны получить смещение
        boolean bFindId = true; if (iTopItemIdx<0) bFindId = false;

        //заполняем индексный массив, по которому потом будет идти секционирование списка по датам
        if (mDataCursor!=null) {
            // The pass moves the cursor, so its original position is saved and restored before the
            // adapter receives it.
            int savedCursorPos = mDataCursor.getPosition();

            if(mDataCursor.moveToFirst()){
                // -1 guarantees the first row always starts a section.
                long prevDate = -1;
                int iCursorPos = 0; //номер позиции курсора
                do {
                    //нам надо получить номер позиции, если в ней находится нужный Id
                    if (bFindId) {
                        // Only the first matching ID is recorded; bFindId is cleared after it.
                        if (iTopItemIdx==mDataCursor.getLong(0)) {
                            iCalllogTopIdxScrollItemOffset = iCursorPos;
                            bFindId = false;
                        }
                    }
                    
                    // A new section starts whenever column 3 differs from the previous row, so
                    // equal values must be adjacent in the cursor order; for values A, A, B the
                    // sections start at rows 0 and 2.
                    long curDate = mDataCursor.getLong(3);

                    if (curDate != prevDate) {
                        prevDate = curDate;
                        // The section title formats the column 3 value as a time in milliseconds
                        // with pattern "dd MMM, E".
                        alCalllogItemListSections.add(new SectionIndexerItem(DateFormat.format("dd MMM, E", prevDate).toString(), iCursorPos));
                    }
                    
                    iCursorPos++;
                } while (mDataCursor.moveToNext());
                
                mDataCursor.moveToPosition(savedCursorPos);
            }
        }
        
        // May be null if the service returns null; SetCalllogDetailsListCursor then ignores it and
        // the list keeps its old rows.
        return mDataCursor;
    }

    public Cursor MakeContactListCursor() {
        // Next row position; it advances only when a row is really added, so it serves as the _id
        // value and as the start index recorded for each section.
        int iCursorPos = 0;

        // Holds label+data keys to drop repeated entries within one data kind; it is cleared
        // before each kind, so the same text may appear under different kinds.
        HashSet<String> valuesHash = new HashSet<String>();

        ArrayList<SectionIndexerItem> alContactItemListSections = new ArrayList<SectionIndexerItem>();

        String[] arrayOfValuesCurrent;
        MatrixCursor localMatrixCursor = new MatrixCursor(CONTACT_DETAILS_MATRIX_PROJECTION);

        // One array is reused for every row; each block assigns all six entries before calling
        // addRow.
        arrayOfValuesCurrent = new String[CONTACT_DETAILS_MATRIX_PROJECTION.length];

        ContentResolver cr = this.getContentResolver();
        String id = String.valueOf(MainListItemContactID);
        // Phones are ordered by contact ID and then super-primary descending, so the default
        // number comes first within the contact.
        Cursor pCur = cr.query(Phone.CONTENT_URI,
                new String[]{Phone.NUMBER, Phone.TYPE, Phone.LABEL, Phone._ID, Phone.IS_SUPER_PRIMARY}, 
                Phone.CONTACT_ID + " = ?", 
                new String[]{id}, 
                Phone.CONTACT_ID+", " + Phone.IS_SUPER_PRIMARY + " DESC");
        if(pCur.moveToFirst()){
            // The section entry is added when the query returns its first row, before duplicates
            // are filtered.
            alContactItemListSections.add(new SectionIndexerItem(this.getResources().getString(R.string.contact_details_phone), iCursorPos));
                    
            do {
                arrayOfValuesCurrent[0] = String.valueOf(iCursorPos);//_id
                arrayOfValuesCurrent[1] = String.valueOf(CDA_CALL);//action
                // A phone row dials when tapped and its right-hand button sends an SMS.
                arrayOfValuesCurrent[CDMP_SUBACTION] = String.valueOf(CDA_SMS);//subaction
                if (!pCur.isNull(1))
                    arrayOfValuesCurrent[2] = (String) Phone.getTypeLabel(getResources(), pCur.getInt(1), pCur.getString(2));
                else
                    arrayOfValuesCurrent[2] = this.getResources().getString(R.string.contact_details_unknown);//label
                arrayOfValuesCurrent[3] = pCur.getString(0);//data
                arrayOfValuesCurrent[5] = pCur.getString(3);//dataid - id телефона
                // The default marker is appended to the label, which also changes the dedupe key:
                // a default and a non-default copy of the same number, such as "Mobile
                // (default)"+N and "Mobile"+N, both stay in the list.
                if (!pCur.isNull(4) && (pCur.getInt(4) > 0)) {
                    // Found super primary, call it primary
                    arrayOfValuesCurrent[2] = arrayOfValuesCurrent[2] + " (" + getString(R.string.default_number_title) + ")";
                }
                if (!valuesHash.contains(arrayOfValuesCurrent[2]+arrayOfValuesCurrent[3])) {
                    valuesHash.add(arrayOfValuesCurrent[2]+arrayOfValuesCurrent[3]);
                    localMatrixCursor.addRow(arrayOfValuesCurrent);
                    iCursorPos++;
                }
            } while (pCur.moveToNext());
        }
        pCur.close();
        
        valuesHash.clear();
        // Phone._ID names the same _id column as Email._ID, so column 3 is the email data row ID.
        Cursor emailCur = cr.query( 
                ContactsContract.CommonDataKinds.Email.CONTENT_URI, 
                new String[]{ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.LABEL, Phone._ID}, 
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", 
                new String[]{id}, null); 
        if(emailCur.moveToFirst()){
            alContactItemListSections.add(new SectionIndexerItem(this.getResources().getString(R.string.contact_details_email), iCursorPos));
            do {
                arrayOfValuesCurrent[0] = String.valueOf(iCursorPos);
                arrayOfValuesCurrent[1] = String.valueOf(CDA_EMAIL);
                // Email rows have no right-hand button; tapping opens a mailto: intent.
                arrayOfValuesCurrent[CDMP_SUBACTION] = String.valueOf(CDA_NONE);
                if (!emailCur.isNull(1))
                    arrayOfValuesCurrent[2] = (String) Email.getTypeLabel(getResources(), emailCur.getInt(1), emailCur.getString(2));
                else
                    arrayOfValuesCurrent[2] = this.getResources().getString(R.string.contact_details_unknown);
                arrayOfValuesCurrent[3] = emailCur.getString(0);
                arrayOfValuesCurrent[5] = emailCur.getString(3);//dataid - id email'а
                if (!valuesHash.contains(arrayOfValuesCurrent[2]+arrayOfValuesCurrent[3])) {
                    valuesHash.add(arrayOfValuesCurrent[2]+arrayOfValuesCurrent[3]);
                    localMatrixCursor.addRow(arrayOfValuesCurrent);
                    iCursorPos++;
                }
            } while (emailCur.moveToNext());
        }
        emailCur.close();

        valuesHash.clear();
        // IM entries are read from the generic Data table, filtered by contact ID and the Im MIME
        // type.
        String imWhere = ContactsContract.CommonDataKinds.Im.CONTACT_ID + " = ? AND " +
        ContactsContract.Data.MIMETYPE + " = ?";
        String[] imWhereParams = new String[]{id, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE};
        Cursor imCur = cr.query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Im.DATA, ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL, ContactsContract.CommonDataKinds.Im._ID}, 
                imWhere, 
                imWhereParams, null); 
        if(imCur.moveToFirst()){
            alContactItemListSections.add(new SectionIndexerItem(this.getResources().getString(R.string.contact_details_im), iCursorPos));
            do {
                arrayOfValuesCurrent[0] = String.valueOf(iCursorPos);
                arrayOfValuesCurrent[1] = String.valueOf(CDA_IM);
                
                int imProtocol = imCur.getInt(1); //протокол
                // Only Skype rows get a right-hand call button, which onClick turns into a skype:
                // call URI.
                if (imProtocol == Im.PROTOCOL_SKYPE) {
                    arrayOfValuesCurrent[CDMP_SUBACTION] = String.valueOf(CDA_CALL);
                } else {                
                    arrayOfValuesCurrent[CDMP_SUBACTION] = String.valueOf(CDA_NONE);
                }
                
                if (!imCur.isNull(1))
                    arrayOfValuesCurrent[2] = (String) ContactsContract.CommonDataKinds.Im.getProtocolLabel(getResources(), imProtocol, imCur.getString(2));
                else
                    arrayOfValuesCurrent[2] = this.getResources().getString(R.string.contact_details_unknown);
                arrayOfValuesCurrent[3] = imCur.getString(0);//адрес im
                // Unlike other kinds, data_id for IM rows holds the protocol number rather than a
                // row ID; onItemClick and onClick parse it with Integer.valueOf to pick the URI
                // scheme.
                arrayOfValuesCurrent[5] = imCur.getString(1);//dataid - протокол im
                if (!valuesHash.contains(arrayOfValuesCurrent[2]+arrayOfValuesCurrent[3])) {
                    valuesHash.add(arrayOfValuesCurrent[2]+arrayOfValuesCurrent[3]);
                    localMatrixCursor.addRow(arrayOfValuesCurrent);
                    iCursorPos++;
                }
            } while (imCur.moveToNext());

        }
        imCur.close();

        valuesHash.clear();
        // Postal addresses are read from the Data table by the StructuredPostal MIME type; only
        // the parts listed in the projection are joined.
        String addrWhere = ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ? AND " +
        ContactsContract.Data.MIMETYPE + " = ?";
        String[] addrWhereParams = new String[]{id, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};
        Cursor addrCur = cr.query(ContactsContract.Data.CONTENT_URI, 
                new String[]{ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.LABEL, ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, ContactsContract.CommonDataKinds.StructuredPostal.REGION, ContactsContract.CommonDataKinds.StructuredPostal.CITY, ContactsContract.CommonDataKinds.StructuredPostal.STREET, ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD, ContactsContract.CommonDataKinds.StructuredPostal.POBOX, ContactsContract.CommonDataKinds.StructuredPostal._ID}, 
                addrWhere, 
                addrWhereParams, null); 
        if(addrCur.moveToFirst()){
            alContactItemListSections.add(new SectionIndexerItem(this.getResources().getString(R.string.contact_details_postal_address), iCursorPos));
            do {
                arrayOfValuesCurrent[0] = String.valueOf(iCursorPos);
                arrayOfValuesCurrent[1] = String.valueOf(CDA_ADDRESS);
                arrayOfValuesCurrent[CDMP_SUBACTION] = String.valueOf(CDA_NONE);
                if (!addrCur.isNull(1))
                    arrayOfValuesCurrent[2] = (String) StructuredPostal.getTypeLabel(getResources(), addrCur.getInt(1), addrCur.getString(2));
                else
                    arrayOfValuesCurrent[2] = this.getResources().getString(R.string.contact_details_unknown);

                // собираем адрес из непустых частей:
                // индекс (0), страна (3), регион (4), город (5), улица (6), район (7), а/я (8)
                String str = addrCur.getString(0);
                // Joins the non-empty parts with ", " starting from the postcode. If the text so
                // far is empty the next part replaces it, even when that part is empty too. For
                // example, postcode 12345, country empty, region R and city C give "12345, R, C".
                if (str==null) str="";
                String stmp;
                for (int ii=3; ii<=8; ii++) {
                    stmp=addrCur.getString(ii);
                    if (stmp==null) stmp="";
                    if (str.length()>0) {
                        if (stmp.length()>0) {
                            str += ", " + stmp;
                        }
                    } else str=stmp;
                }
                arrayOfValuesCurrent[3] = str;
                // Column 9 is the data row _id that the address tap builds a Data URI from.
                arrayOfValuesCurrent[5] = addrCur.getString(9);//dataid - id адреса (StructuredPostal._ID)

                if (!valuesHash.contains(arrayOfValuesCurrent[2]+arrayOfValuesCurrent[3])) {
                    valuesHash.add(arrayOfValuesCurrent[2]+arrayOfValuesCurrent[3]);
                    localMatrixCursor.addRow(arrayOfValuesCurrent);
                    iCursorPos++;
                }
            } while (addrCur.moveToNext());
        }
        addrCur.close();
        
        valuesHash.clear();
        // Organisations are read from the Data table by the Organization MIME type.
        String orgWhere = ContactsContract.CommonDataKinds.Organization.CONTACT_ID + " = ? AND " +
        ContactsContract.Data.MIMETYPE + " = ?";
        String[] orgWhereParams = new String[]{id, 
                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
        Cursor orgCur = cr.query(ContactsContract.Data.CONTENT_URI, 
                new String[]{ContactsContract.CommonDataKinds.Organization.COMPANY, ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.LABEL, ContactsContract.CommonDataKinds.Organization.TITLE, ContactsContract.CommonDataKinds.Organization._ID}, 
                orgWhere, 
                orgWhereParams, null); 
        if(orgCur.moveToFirst()){
            alContactItemListSections.add(new SectionIndexerItem(this.getResources().getString(R.string.contact_details_organization), iCursorPos));
            do {
                arrayOfValuesCurrent[0] = String.valueOf(iCursorPos);
                arrayOfValuesCurrent[1] = String.valueOf(CDA_ORGANIZATION);
                arrayOfValuesCurrent[CDMP_SUBACTION] = String.valueOf(CDA_NONE);
                if (!orgCur.isNull(1))
                    arrayOfValuesCurrent[2] = (String) Organization.getTypeLabel(getResources(), orgCur.getInt(1), orgCur.getString(2));
                else
                    arrayOfValuesCurrent[2] = this.getResources().getString(R.string.contact_details_unknown);
                // Structured fields are: 
                // COMPANY (0), JOB TITLE (3)
                String orgName = orgCur.getString(0);
                String title = orgCur.getString(3);
                if (orgName==null) orgName="";
                if (title==null) title="";
                // Company and title are joined with ", " only when both are present; company North
                // with title Engineer gives "North, Engineer", while an empty company gives just
                // the title.
                String str = orgName;   // save it in str
                if (str.length()>0) {   // if there's something in str already
                    if (title.length()>0) {     // and if title has length, append it
                        str += ", " + title;
                    }
                } else str=title;
                arrayOfValuesCurrent[3] = str;
                arrayOfValuesCurrent[5] = orgCur.getString(4);//dataid - id организации

                if (!valuesHash.contains(arrayOfValuesCurrent[2]+arrayOfValuesCurrent[3])) {
                    valuesHash.add(arrayOfValuesCurrent[2]+arrayOfValuesCurrent[3]);
                    localMatrixCursor.addRow(arrayOfValuesCurrent);
                    iCursorPos++;
                }
            } while (orgCur.moveToNext());
        }
        orgCur.close();
        

        // Groups take three queries: the contact's raw contact IDs, then their GroupMembership
        // rows, then the titles of those groups that are not deleted. All memberships become one
        // row.
        valuesHash.clear();
        String strWhereGroup = "";
        Uri uri = ContactsContract.RawContacts.CONTENT_URI;
        Cursor grpCur = getContentResolver().query(uri, new String[]{ContactsContract.RawContacts._ID},
                ContactsContract.RawContacts.CONTACT_ID + " = " + id, null, null);
        if(grpCur.moveToFirst()){
            do{
                // Each ID adds " OR raw_contact_id=N", and substring(4) drops the leading " OR ";
                // raw contacts 5 and 9 give "(raw_contact_id=5 OR raw_contact_id=9) AND
                // mimetype='...'".
                strWhereGroup += " OR " + ContactsContract.Data.RAW_CONTACT_ID + "=" + grpCur.getString(0);
            }while (grpCur.moveToNext());
            strWhereGroup = strWhereGroup.substring(4);
            strWhereGroup = "(" + strWhereGroup + ") AND " + 
            ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'";
        }
        grpCur.close();
        // When the contact has no raw contacts the filter stays empty and the group section is
        // skipped.
        if (strWhereGroup.length()>0) {
            grpCur = getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{
                    ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID
            }, strWhereGroup, null, ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID);
            
            String strWhereGroupsIDs = "";
            if(grpCur.moveToFirst()){
                do{
                    strWhereGroupsIDs += " OR " + ContactsContract.Groups._ID + "=" + grpCur.getString(0);
                }while (grpCur.moveToNext());
                // Same leading " OR " trim; the trailing " AND " lets the deleted=0 condition be
                // appended in the next query.
                strWhereGroupsIDs = strWhereGroupsIDs.substring(4);
                strWhereGroupsIDs = "(" + strWhereGroupsIDs + ") AND ";
            }
            
            grpCur.close();
            // No memberships means an empty filter, and no group row is added.
            if (strWhereGroupsIDs.length()>0) {
                grpCur = getContentResolver().query(ContactsContract.Groups.CONTENT_URI, new String[]{ContactsContract.Groups.TITLE},
                        strWhereGroupsIDs + ContactsContract.Groups.DELETED + "=0",
                        null,
                        null);
                // Titles are joined with ", " and substring(2) removes the leading separator, so
                // groups A and B give "A, B".
                String sGroupTitles = "";
                if(grpCur.moveToFirst()){
                    do{
                        sGroupTitles += ", " + grpCur.getString(0);
                    }while (grpCur.moveToNext());
                    sGroupTitles = sGroupTitles.substring(2);
                    // Tapping this single group row opens the same membership dialog as the menu,
                    // through DoContactAction(MENU_CONTACT_GROUPS).
                    alContactItemListSections.add(new SectionIndexerItem(this.getResources().getString(R.string.contact_details_groups), iCursorPos));
                    arrayOfValuesCurrent[0] = String.valueOf(iCursorPos);
                    arrayOfValuesCurrent[1] = String.valueOf(CDA_GROUP);
                    arrayOfValuesCurrent[CDMP_SUBACTION] = String.valueOf(CDA_NONE);
                    arrayOfValuesCurrent[2] = "Groups";
                    arrayOfValuesCurrent[3] = sGroupTitles;
                    arrayOfValuesCurrent[5] = "";
                    localMatrixCursor.addRow(arrayOfValuesCurrent);
                    iCursorPos++;
                }
    
                grpCur.close();
            }
        }

        // Websites are read from the Data table by the Website MIME type; no _id is selected, so
        // their data_id is empty.
        String wsWhere = ContactsContract.CommonDataKinds.Website.CONTACT_ID + " = ? AND " +
        ContactsContract.Data.MIMETYPE + " = ?";
        String[] wsWhereParams = new String[]{id, 
                ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE};
        Cursor wsCur = cr.query(ContactsContract.Data.CONTENT_URI, 
                new String[]{ContactsContract.CommonDataKinds.Website.URL, ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.LABEL}, 
                wsWhere, 
                wsWhereParams, null); 
        if(wsCur.moveToFirst()){
            alContactItemListSections.add(new SectionIndexerItem(this.getResources().getString(R.string.contact_details_website), iCursorPos));
            do {
                arrayOfValuesCurrent[0] = String.valueOf(iCursorPos);
                arrayOfValuesCurrent[1] = String.valueOf(CDA_WEBSITE);
                arrayOfValuesCurrent[CDMP_SUBACTION] = String.valueOf(CDA_NONE);
                if (!wsCur.isNull(1)) {
                    // Unlisted type codes keep "Unknown"; a custom type whose label is null falls
                    // back to the unknown resource string.
                    String sType = "Unknown";
                    switch (wsCur.getInt(1)) {
                    case Website.TYPE_HOMEPAGE:
                        sType = this.getResources().getString(R.string.contact_details_website_homepage);
                        break;
                    case Website.TYPE_BLOG:
                        sType = this.getResources().getString(R.string.contact_details_website_blog);
                        break;
                    case Website.TYPE_PROFILE:
                        sType = this.getResources().getString(R.string.contact_details_website_profile);
                        break;
                    case Website.TYPE_HOME:
                        sType = this.getResources().getString(R.string.contact_details_website_home);
                        break;
                    case Website.TYPE_WORK:
                        sType = this.getResources().getString(R.string.contact_details_website_work);
                        break;
                    case Website.TYPE_FTP:
                        sType = this.getResources().getString(R.string.contact_details_website_ftp);
                        break;
                    case Website.TYPE_OTHER:
                        sType = this.getResources().getString(R.string.contact_details_website_other);
                        break;
                    case Website.TYPE_CUSTOM:
                        sType = wsCur.getString(2);
                        break;
                    }
                    if (sType==null) sType = this.getResources().getString(R.string.contact_details_unknown);
                    arrayOfValuesCurrent[2] = sType;
                } else arrayOfValuesCurrent[2] = this.getResources().getString(R.string.contact_details_unknown);
                arrayOfValuesCurrent[3] = wsCur.getString(0);
                arrayOfValuesCurrent[5] = "";

                if (!valuesHash.contains(arrayOfValuesCurrent[2]+arrayOfValuesCurrent[3])) {
                    valuesHash.add(arrayOfValuesCurrent[2]+arrayOfValuesCurrent[3]);
                    localMatrixCursor.addRow(arrayOfValuesCurrent);
                    iCursorPos++;
                }
            } while (wsCur.moveToNext());
        }
        wsCur.close();

        
        valuesHash.clear();
        // Event rows show a delete button; its data_id is the event's data row _id, which the
        // delete and edit paths both use.
        String eventWhere = ContactsContract.CommonDataKinds.Event.CONTACT_ID + " = ? AND " +
        ContactsContract.Data.MIMETYPE + " = ?";
        String[] eventWhereParams = new String[]{id, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE};
        Cursor eventCur = cr.query(ContactsContract.Data.CONTENT_URI, 
                new String[]{ContactsContract.CommonDataKinds.Event.START_DATE, ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.LABEL, ContactsContract.CommonDataKinds.Event._ID}, 
                eventWhere, 
                eventWhereParams, null); 
        if(eventCur.moveToFirst()){
            alContactItemListSections.add(new SectionIndexerItem(this.getResources().getString(R.string.contact_details_events), iCursorPos));
            do {
                arrayOfValuesCurrent[0] = String.valueOf(iCursorPos);
                arrayOfValuesCurrent[1] = String.valueOf(CDA_EVENT);
                // The subaction is DELETE, so the right-hand button removes this event in onClick
                // after a confirmation.
                arrayOfValuesCurrent[CDMP_SUBACTION] = String.valueOf(CDA_DELETE);
                if (!eventCur.isNull(1)) {
                    String sType = "Unknown";
                    switch (eventCur.getInt(1)) {
                    case Event.TYPE_CUSTOM:
                        sType = eventCur.getString(2);
                        break;
                    case Event.TYPE_ANNIVERSARY:
                        sType = this.getResources().getString(R.string.contact_details_events_anniversary);
                        break;
                    case Event.TYPE_OTHER:
                        sType = this.getResources().getString(R.string.contact_details_events_other);
                        break;
                    case Event.TYPE_BIRTHDAY:
                        sType = this.getResources().getString(R.string.contact_details_events_birthday);
                        break;
                    }
                    if (sType==null) sType = this.getResources().getString(R.string.contact_details_unknown);
                    arrayOfValuesCurrent[2] = sType;
                } else arrayOfValuesCurrent[2] = this.getResources().getString(R.string.contact_details_unknown);
                arrayOfValuesCurrent[3] = eventCur.getString(0);
                arrayOfValuesCurrent[5] = eventCur.getString(3);

                // Events are filtered first by date alone, so a second event with the same date
                // but another type is dropped; the label+date check below only applies to the
                // first one kept.
                if (!valuesHash.contains(arrayOfValuesCurrent[3])) {
                    valuesHash.add(arrayOfValuesCurrent[3]);
                    if (!valuesHash.contains(arrayOfValuesCurrent[2]+arrayOfValuesCurrent[3])) {
                        valuesHash.add(arrayOfValuesCurrent[2]+arrayOfValuesCurrent[3]);
                        localMatrixCursor.addRow(arrayOfValuesCurrent);
                        iCursorPos++;
                    }
                }
            } while (eventCur.moveToNext());
        }
        eventCur.close();
        
        
        valuesHash.clear();
        // Only the first note row is read, and a row is added only when its text is non-empty.
        String noteWhere = ContactsContract.CommonDataKinds.Note.CONTACT_ID + " = ? AND " +
        ContactsContract.Data.MIMETYPE + " = ?";
        String[] noteWhereParams = new String[]{id, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE};
        Cursor noteCur = cr.query(ContactsContract.Data.CONTENT_URI, 
                new String[]{ContactsContract.CommonDataKinds.Note.NOTE}, 
                noteWhere, 
                noteWhereParams, null); 
        if(noteCur.moveToFirst()){
            alContactItemListSections.add(new SectionIndexerItem(this.getResources().getString(R.string.contact_details_note), iCursorPos));
            arrayOfValuesCurrent[0] = String.valueOf(iCursorPos);
            arrayOfValuesCurrent[1] = String.valueOf(CDA_NOTE);
            arrayOfValuesCurrent[CDMP_SUBACTION] = String.valueOf(CDA_NONE);
            arrayOfValuesCurrent[2] = "Note";
            arrayOfValuesCurrent[3] = noteCur.getString(0);
            if ((arrayOfValuesCurrent[3]!=null) && (arrayOfValuesCurrent[3].length()>0)) {
                arrayOfValuesCurrent[5] = "";
                localMatrixCursor.addRow(arrayOfValuesCurrent);
                iCursorPos++;
            }
        }
        noteCur.close();

        // Never null; a contact without data gives an empty cursor with no sections.
        alContactItemListSectionsBuilt = alContactItemListSections;
        return localMatrixCursor;
    }

    /**
     * Both scroll callbacks are empty and exist only because the activity is registered as each
     * list's scroll listener.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

//класс с элементами строки списка данных контакта

    static final class ContactDetailsListItemCache {
        /**
         * View holder kept as the row view's tag by newView. bindView copies the row's action
         * codes and data_id into it, and the right-hand button's tag points back to this holder so
         * onClick can read the row it belongs to.
         */
        public View header;
        public TextView headerText;
        public TextView viewLabel;
        public TextView viewData;
        public ImageView btnAction;
        public ImageButton btnSubaction;
        public View Divider;
        public int iAction;
        public int iSubAction;
        /**
         * Data row _id for phones, emails, addresses, organisations and events; the IM protocol
         * number for IM rows; "" for groups, websites and notes.
         */
        public String dataid;
    }

    /**
     * Shows the history icon in contact mode and a person icon, or a person-add icon for an
     * addable number, in call mode.
     */
    ImageView ivHeaderActionIcon;
    ImageView ivHeaderStarredIcon;
    
//класс для построения и наполнения списка данных контакта
    private class ContactDetailsListAdapterClass extends ResourceCursorAdapter implements SectionIndexer  {

        /**
         * Indexed directly by the action and subaction codes in bindView. The initializer reads
         * myApplication.themeDrawables when the adapter is constructed, which happens in onCreate
         * only after the null check on those drawables.
         */
        private Drawable[] mActionsIcons = new Drawable[]{
                myApplication.themeDrawables.ic_action_none_grey_48dp, 
                myApplication.themeDrawables.ic_call_gray_48dp, 
                myApplication.themeDrawables.ic_textsms_grey_48dp, 
                myApplication.themeDrawables.ic_email_gray_48dp, 
                myApplication.themeDrawables.ic_chat_gray_48dp, 
                myApplication.themeDrawables.ic_action_organization_grey_48dp, 
                myApplication.themeDrawables.ic_map_grey_48dp, 
                myApplication.themeDrawables.ic_action_note_grey_48dp,
                myApplication.themeDrawables.ic_link_grey_48dp,
                myApplication.themeDrawables.ic_group_grey_48dp,
                myApplication.themeDrawables.ic_event_gray_48dp,
                myApplication.themeDrawables.ic_delete_gray_48dp
        };

        /**
         * autoRequery is false, so the adapter never requeries on its own; new cursors arrive only
         * through SetContactDetailsListCursor.
         */
        public ContactDetailsListAdapterClass(Context context, Cursor cur) {
            super(context, R.layout.contact_details_list_item, cur, false);//false - не автоматическое обновление курсора
        }
        
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Builds the holder once per recycled view, applying fonts, the section background and
            // paddings here so bindView only sets data.
            View view = super.newView(context, cursor, parent);

            ContactDetailsListItemCache itemCache = new ContactDetailsListItemCache();

            // build the itemCache and save
            itemCache.header = view.findViewById(R.id.header);

            itemCache.headerText = (TextView) view.findViewById(R.id.header_text);
            setTextViewFontAttributes(itemCache.headerText, font_details_section_name_change_default, font_details_section_name_font_size, font_details_section_name_font_typeface, font_details_section_name_word_wrap);
            itemCache.headerText.setBackgroundDrawable(myApplication.themeDrawables.getListSection());
            itemCache.headerText.setPadding((int) (font_details_section_name_padding_left*MainActivity.metricsDensity+0.5), (int) (font_details_section_name_padding_top*MainActivity.metricsDensity+0.5), 0, (int) (font_details_section_name_padding_bottom*MainActivity.metricsDensity+0.5));

            itemCache.Divider = view.findViewById(R.id.viewRightButtonDivider);
            
            itemCache.viewLabel = (TextView) view.findViewById(R.id.view_label);
            setTextViewFontAttributes(itemCache.viewLabel, font_details_header_name_change_default, font_details_header_name_font_size, font_details_header_name_font_typeface, font_details_header_name_word_wrap);
            
            itemCache.viewData = (TextView) view.findViewById(R.id.view_data);
            setTextViewFontAttributes(itemCache.viewData, font_details_text_name_change_default, font_details_text_name_font_size, font_details_text_name_font_typeface, font_details_text_name_word_wrap);
            
            itemCache.btnAction = (ImageView) view.findViewById(R.id.button_action);
            
            itemCache.btnSubaction = (ImageButton) view.findViewById(R.id.button_subaction);
            // The right-hand button gets explicit width params only when the setting differs from
            // 48 dp; the width is density times dp, truncated.
            if (listview_details_right_button_width!=48) {
                itemCache.btnSubaction.setLayoutParams(new LinearLayout.LayoutParams((int) (listview_details_right_button_width*MainActivity.metricsDensity), ViewGroup.LayoutParams.MATCH_PARENT));
            }
            
            // Clicks go to the activity's onClick, case button_subaction, and touches also feed
            // the contact swipe detector so a swipe across the button is not taken as a press.
            if (itemCache.btnSubaction!=null) {
                itemCache.btnSubaction.setOnClickListener(CalllogDetails.this);
                itemCache.btnSubaction.setOnTouchListener(onLVItemTouchListenerContact);
            }

            view.setTag(itemCache);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Row views are recycled, so every holder field is rewritten for the current row here.
            ContactDetailsListItemCache itemCache = (ContactDetailsListItemCache) view.getTag();
            
            itemCache.viewLabel.setText(cursor.getString(2));
            itemCache.viewData.setText(cursor.getString(3));
            
            //Тут заполняем действия
            itemCache.iAction = cursor.getInt(1);
            // Column 4 holds the subaction code; getInt parses the stored string.
            itemCache.iSubAction = cursor.getInt(4);
            
            //кнопке даем ссылку на данные строки
            itemCache.btnSubaction.setTag(itemCache);
            
            // Needed by the Skype call, event delete and event edit paths, which read it from the
            // holder rather than from the cursor.
            itemCache.dataid = cursor.getString(5);
            
            // Action 0 hides the left icon; any other code picks its drawable by index.
            if (itemCache.iAction>0) {
                itemCache.btnAction.setVisibility(View.VISIBLE);
                itemCache.btnAction.setImageDrawable(mActionsIcons[itemCache.iAction]);
            }
            else
                itemCache.btnAction.setVisibility(View.GONE);

            // The divider and the right-hand button are shown together only when the row has a
            // subaction.
            if (itemCache.iSubAction>0) {
                itemCache.Divider.setVisibility(View.VISIBLE);
                itemCache.btnSubaction.setVisibility(View.VISIBLE);
                itemCache.btnSubaction.setImageDrawable(mActionsIcons[itemCache.iSubAction]);
            }
            else {
                itemCache.Divider.setVisibility(View.GONE);
                itemCache.btnSubaction.setVisibility(View.GONE);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The section header is bound after super.getView has run bindView, so it uses the
            // holder of the view actually returned.
            View v = super.getView(position, convertView, parent);

            bindSectionHeader(v, position);

            return (v);
        }

           
        /**
         * Shows the header only on the first row of a section. With sections starting at rows 0
         * and 2, position 2 maps to section 1 whose start is 2, so its header shows; position 3
         * also maps to section 1 but 2 != 3, so the header is hidden.
         */
        private void bindSectionHeader(View view, int position) {
            ContactDetailsListItemCache cache = (ContactDetailsListItemCache) view.getTag();
            if (cache.header != null) {
                final int section = getSectionForPosition(position);
                if (getPositionForSection(section) == position) {
                    String title = alContactItemListSections.get(section).name;
                    if (!TextUtils.isEmpty(title)) {
                        cache.headerText.setText(title);
                        cache.header.setVisibility(View.VISIBLE);
                    } else {
                        cache.header.setVisibility(View.GONE);
                    }
                } else {
                    cache.header.setVisibility(View.GONE);
                }
            }
            
        }

        @Override
        public void changeCursor(Cursor cursor) {
            
            super.changeCursor(cursor);
        }

        @Override
        public String convertToString(Cursor cursor) {
            // Returns the label column.
            return cursor.getString(CDMP_LABEL);
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // Out-of-range indexes return -1, which never equals a row position, so
            // bindSectionHeader hides the header.
            return  ((sectionIndex >= 0) && sectionIndex < alContactItemListSections.size()) ? alContactItemListSections.get(sectionIndex).index : -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Finds the last section whose start is at most position, with the pivot a quarter of
            // the way into the range. For starts [0, 2, 5] and position 4: pivot 0 gives 0 <= 4,
            // start 1; pivot 1 gives 2 <= 4, start 2; pivot 2 gives 5 > 4, end 2; the result is 1.
            // With no sections it returns -1.
            int start = 0; 
            int end = alContactItemListSections.size();
            while (start != end) {
                int pivot = start + (end - start) / 4; // Bias to pick a lower pivot.
                int value = getPositionForSection(pivot);
                if (value <= position) {
                    start = pivot + 1;
                } else {
                    end = pivot;
                }
            }
            return start - 1;
        }

        @Override
        public Object[] getSections() {
            // Returns the SectionIndexerItem objects.
            return alContactItemListSections.toArray();
        }
    }
    
    /**
     * Builds the contact data cursor off the UI thread and installs it on the UI thread in
     * onPostExecute. A new task is created for every reload, so several may run at once and the
     * last to finish wins.
     */
    class LoadContactItemListTask extends AsyncTask<Void, Void, Cursor> {
        private ArrayList<SectionIndexerItem> mSections;

        @Override
        protected void onPostExecute(Cursor result) {
            if (result != null && mSections != null) alContactItemListSections = mSections;
            SetContactDetailsListCursor(result);
        }

        @Override
        protected Cursor doInBackground(Void... result) {
            synchronized (CalllogDetails.this) {
                Cursor cur = MakeContactListCursor();
                mSections = alContactItemListSectionsBuilt;
                return cur;
            }
        }
    }    

    //класс для построения и наполнения списка звонков
    private class CalllogDetailsListAdapterClass extends ResourceCursorAdapter implements SectionIndexer  {
        /**
         * Column order expected from the service's call cursor: 0 id, 1 number, 2 call type, 3
         * date, 4 time text, 5 duration text, 6 SIM id. MakeCalllogListCursorAll also reads
         * columns 0 and 3 by number.
         */
        final int idxCURSOR_CALLLOG_COLUMN_ID = 0;
        final int idxCURSOR_CALLLOG_COLUMN_PHONENUMBER = 1;
        final int idxCURSOR_CALLLOG_COLUMN_TYPE = 2;
        final int idxCURSOR_CALLLOG_COLUMN_DATE = 3;
        final int idxCURSOR_CALLLOG_COLUMN_TIME = 4;
        final int idxCURSOR_CALLLOG_COLUMN_DURATION = 5;
        final int idxCURSOR_CALLLOG_COLUMN_SIMID = 6;
        
        /**
         * The three call type icons are loaded once in the constructor and shared by all rows.
         */
        private Drawable mDrawableIncoming;
        private Drawable mDrawableOutgoing;
        private Drawable mDrawableMissed;
        
        public CalllogDetailsListAdapterClass(Context context, Cursor cur) {
            // autoRequery is false; the cursor arrives later through SetCalllogDetailsListCursor.
            super(context, R.layout.calllog_details_list_item, cur, false);//false - не автоматическое обновление курсора
            Resources r = getResources();
            
            mDrawableIncoming  = r.getDrawable(R.drawable.type_calllog_incoming);  
            mDrawableOutgoing  = r.getDrawable(R.drawable.type_calllog_outgoing);
            mDrawableMissed  = r.getDrawable(R.drawable.type_calllog_missed);
        }
        
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = super.newView(context, cursor, parent);

            CalllogDetailsListItemCache itemCache = new CalllogDetailsListItemCache();

            // build the itemCache and save
            itemCache.header = view.findViewById(R.id.header);

            itemCache.headerText = (TextView) view.findViewById(R.id.header_text);
            setTextViewFontAttributes(itemCache.headerText, font_details_section_name_change_default, font_details_section_name_font_size, font_details_section_name_font_typeface, font_details_section_name_word_wrap);
            itemCache.headerText.setBackgroundDrawable(myApplication.themeDrawables.getListSection());
            itemCache.headerText.setPadding((int) (font_details_section_name_padding_left*MainActivity.metricsDensity+0.5), (int) (font_details_section_name_padding_top*MainActivity.metricsDensity+0.5), 0, (int) (font_details_section_name_padding_bottom*MainActivity.metricsDensity+0.5));

            itemCache.btnCallType = (ImageView) view.findViewById(R.id.ivCallogType);
            itemCache.viewTimeDuration = (TextView) view.findViewById(R.id.cld_time_duration);
            setTextViewFontAttributes(itemCache.viewTimeDuration, font_details_header_name_change_default, font_details_header_name_font_size, font_details_header_name_font_typeface, font_details_header_name_word_wrap);
            
            itemCache.viewNumber = (TextView) view.findViewById(R.id.cld_number);
            setTextViewFontAttributes(itemCache.viewNumber, font_details_text_name_change_default, font_details_text_name_font_size, font_details_text_name_font_typeface, font_details_text_name_word_wrap);
        
            itemCache.btnSMS = (ImageButton) view.findViewById(R.id.sms_button);
            // The SMS button width follows the same 48 dp rule as the contact list's right-hand
            // button.
            if (listview_details_right_button_width!=48) {
                itemCache.btnSMS.setLayoutParams(new LinearLayout.LayoutParams((int) (listview_details_right_button_width*MainActivity.metricsDensity), ViewGroup.LayoutParams.MATCH_PARENT));
            }
            
            itemCache.calllogDualSIMName = (TextView) view.findViewById(R.id.tvCalllogDualsimText);
            
            // SMS taps go to onClick, case sms_button, and touches also feed the call-list swipe
            // detector.
            if (itemCache.btnSMS!=null) {
                itemCache.btnSMS.setOnClickListener(CalllogDetails.this);
                itemCache.btnSMS.setOnTouchListener(onLVItemTouchListenerCalllog);
            }

            view.setTag(itemCache);
            return view;
        }


        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            CalllogDetailsListItemCache itemCache = (CalllogDetailsListItemCache) view.getTag();
            
            itemCache.callog_id = cursor.getLong(idxCURSOR_CALLLOG_COLUMN_ID);
            itemCache.calllog_date = cursor.getLong(idxCURSOR_CALLLOG_COLUMN_DATE);
            String number = cursor.getString(idxCURSOR_CALLLOG_COLUMN_PHONENUMBER);
            // The value returned by StringUtils.GetNumberFromPhone is what a tap dials and a long
            // press copies, while the raw column value is what is shown.
            itemCache.number = StringUtils.GetNumberFromPhone(number);
            // onClick reads the number back from this tag, since all SMS buttons share one ID.
            itemCache.btnSMS.setTag(itemCache.number);//кнопке даем значение - там будет хранится номер
            itemCache.btnSMS.setVisibility(View.VISIBLE);
            itemCache.btnSMS.setImageDrawable(myApplication.themeDrawables.ic_textsms_grey_48dp);
            // The button and canCall are reset on every bind because views are recycled and a
            // previous row may have hidden them.
            itemCache.canCall = true;
            // An empty number, "-1" and "-2" are shown with the unknown or private caption, hide
            // the SMS button and block dialling; other numbers starting with '-' keep their text
            // and stay callable.
            if (TextUtils.isEmpty(number)) {
                // This number is "unknown" so disable the send sms button
                number = MainActivity.UNKNOWN_NUMBER_NAME;
                itemCache.btnSMS.setVisibility(View.INVISIBLE);
                itemCache.canCall = false;
            } else if (number.charAt(0) == '-') {
                    if (number.equals("-1")){
                        // This number is "unknown" so disable the send sms button
                        number = MainActivity.UNKNOWN_NUMBER_NAME;
                        itemCache.btnSMS.setVisibility(View.INVISIBLE);
                        itemCache.canCall = false;
                    } else if (number.equals("-2")){
                        number = MainActivity.PRIVATE_NUMBER_NAME;
                        itemCache.btnSMS.setVisibility(View.INVISIBLE);
                        itemCache.canCall = false;
                    }
                } 

            itemCache.viewNumber.setText(number, TextView.BufferType.SPANNABLE);
            itemCache.viewNumber.setVisibility(View.VISIBLE);
            
            // Columns 4 and 5 are shown as "time (duration)".
            itemCache.viewTimeDuration.setText(cursor.getString(idxCURSOR_CALLLOG_COLUMN_TIME)+" ("+cursor.getString(idxCURSOR_CALLLOG_COLUMN_DURATION)+")"); 
            
            int isimidnum = cursor.getInt(idxCURSOR_CALLLOG_COLUMN_SIMID);
            // SIM IDs from 1 to 50 show a label whose text and background come from MainActivity's
            // slot arrays at index ID-1, so ID 2 reads sSIMSlotsNames[1]; any other value hides
            // the label.
            if (isimidnum>=1 && isimidnum<=50 ){
                itemCache.calllogDualSIMName.setVisibility(View.VISIBLE);
                // Only incoming, outgoing and missed types set the type icon.
                switch (cursor.getInt(idxCURSOR_CALLLOG_COLUMN_TYPE)) {
                case Calls.INCOMING_TYPE:  
                    itemCache.btnCallType.setImageDrawable(mDrawableIncoming);
                break;  
                case Calls.OUTGOING_TYPE:  
                    itemCache.btnCallType.setImageDrawable(mDrawableOutgoing);
                break;  
                case Calls.MISSED_TYPE:  
                    itemCache.btnCallType.setImageDrawable(mDrawableMissed);
                break;  
                }
                itemCache.calllogDualSIMName.setText(MainActivity.sSIMSlotsNames[isimidnum-1]);
                itemCache.calllogDualSIMName.setBackgroundDrawable(MainActivity.mSIMSlotsBackground[MainActivity.sSIMSlotsBGValues[isimidnum-1]]);        
            }            
            else {
                itemCache.calllogDualSIMName.setVisibility(View.GONE);                
                switch (cursor.getInt(idxCURSOR_CALLLOG_COLUMN_TYPE)) {
                case Calls.INCOMING_TYPE:  
                    itemCache.btnCallType.setImageDrawable(mDrawableIncoming);
                break;  
                case Calls.OUTGOING_TYPE:  
                    itemCache.btnCallType.setImageDrawable(mDrawableOutgoing);
                break;  
                case Calls.MISSED_TYPE:  
                    itemCache.btnCallType.setImageDrawable(mDrawableMissed);
                break;  
                } 
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);

            bindSectionHeader(v, position);

            return (v);
        }

           
        private void bindSectionHeader(View view, int position) {
            CalllogDetailsListItemCache cache = (CalllogDetailsListItemCache) view.getTag();
            if (cache.header != null) {
                final int section = getSectionForPosition(position);
                if (getPositionForSection(section) == position) {
                    String title = alCalllogItemListSections.get(section).name;
                    if (!TextUtils.isEmpty(title)) {
                        cache.headerText.setText(title);
                        cache.header.setVisibility(View.VISIBLE);
                    } else {
                        cache.header.setVisibility(View.GONE);
                    }
                } else {
                    cache.header.setVisibility(View.GONE);
                }
            }
            
        }

        
        
        @Override
        public void changeCursor(Cursor cursor) {
            
            super.changeCursor(cursor);
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            return  ((sectionIndex >= 0) && sectionIndex < alCalllogItemListSections.size()) ? alCalllogItemListSections.get(sectionIndex).index : -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            int start = 0; 
            int end = alCalllogItemListSections.size();
            while (start != end) {
                int pivot = start + (end - start) / 4; // Bias to pick a lower pivot.
                int value = getPositionForSection(pivot);
                if (value <= position) {
                    start = pivot + 1;
                } else {
                    end = pivot;
                }
            }
            return start - 1;
        }

        @Override
        public Object[] getSections() {
            return alCalllogItemListSections.toArray();
        }
    }

    /**
     * Passes the tapped call's ID so the cursor builder can find its row; with -1, as when started
     * from a contact, the list opens at the top.
     */
    class LoadCalllogItemListTaskAll extends AsyncTask<Void, Void, Cursor> {
        @Override
        protected void onPostExecute(Cursor result) {
            SetCalllogDetailsListCursor(result);
        }

        @Override
        protected Cursor doInBackground(Void... result) {
            return MakeCalllogListCursorAll(MainListItemCalllogID);
        }
    }

    
    /**
     * This class contains all the views for a list item
     */
    static final class CalllogDetailsListItemCache {
        /**
         * View holder for a call row; bindView fills it and onItemClick and onItemLongClick read
         * it back from the row view's tag.
         */
        public View header;
        public TextView headerText;

        public ImageView btnCallType;
        public TextView calllogDualSIMName;
        public TextView viewTimeDuration;//время (продолжительность)
        public TextView viewNumber;//номер или имя
        /**
         * Call-log row ID used when the long-press menu deletes this single call.
         */
        public long callog_id;
        public long calllog_date;//дата звонка;
        public String number;
        /**
         * False for unknown and private numbers; onItemClick then does not dial and the long-press
         * menu offers delete only.
         */
        public boolean canCall;
        public ImageButton btnSMS;//кнопка для отправки смс        
    }

    /**
     * Shows exactly one of the two lists according to bContactDetailsMode and sets the header icon
     * to the other mode's symbol. Footer height is posted so it is measured after the newly
     * visible list has been laid out.
     */
    public void SetViewScreenMode() {  
        //два режима: данные контакта или история звонков
        if (bContactDetailsMode) {
            myContactDetailsListView.setVisibility(View.VISIBLE);
            myCalllogDetailsListView.setVisibility(View.GONE);
            
            ivHeaderActionIcon.setImageDrawable(myApplication.themeDrawables.ic_history_white_48dp);
            
            myContactDetailsListView.setClickable(true);
            myContactDetailsListView.post(new Runnable() {
                @Override public void run() {
                    myContactDetailsListView_SetFooterHeight();
                }
            });
            
        }
        else {
            myCalllogDetailsListView.setVisibility(View.VISIBLE);
            myContactDetailsListView.setVisibility(View.GONE);
            
            if (bNumberCanAdded) 
                ivHeaderActionIcon.setImageDrawable(myApplication.themeDrawables.ic_person_add_white_48dp);
            else ivHeaderActionIcon.setImageDrawable(myApplication.themeDrawables.ic_person_white_48dp);
            
            myCalllogDetailsListView.setClickable(true);
            myCalllogDetailsListView.post(new Runnable() {
                @Override public void run() {
                    myCalllogDetailsListView_SetFooterHeight();
                }
            });
        }
    }

    /**
     * A null cursor is ignored and the old rows stay. The adapter always exists after onCreate, so
     * the else branch runs; the first time getCursor returns null and the caught
     * NullPointerException skips deactivate.
     */
    private void SetCalllogDetailsListCursor(Cursor cur) {
        if (cur != null) {
            if (cur.getCount() == 0) {
            }
            if (myCalllogDetailsListAdapter == null) {
                startManagingCursor(cur);
                myCalllogDetailsListAdapter = new CalllogDetailsListAdapterClass(CalllogDetails.this, cur);
            } else {
                try {myCalllogDetailsListAdapter.getCursor().deactivate();} catch (NullPointerException e) {}
                myCalllogDetailsListAdapter.changeCursor(cur);
            }
            myCalllogDetailsListView.invalidate();
            // Scrolls to the tapped call's row found by MakeCalllogListCursorAll.
            myCalllogDetailsListView.setSelection(iCalllogTopIdxScrollItemOffset);
            myCalllogDetailsListView.post(new Runnable() {
                @Override public void run() {
                    myCalllogDetailsListView_SetFooterHeight();
                }
            });
        }
    }  

    /**
     * Same flow as the call list, but the contact data list always opens at its first row.
     */
    private void SetContactDetailsListCursor(Cursor cur) {
        if (cur != null) {
            if (cur.getCount() == 0) {
            }
            if (myContactDetailsListAdapter == null) {
                startManagingCursor(cur);
                myContactDetailsListAdapter = new ContactDetailsListAdapterClass(CalllogDetails.this, cur);
            } else {
                try {myContactDetailsListAdapter.getCursor().deactivate();} catch (NullPointerException e) {}
                myContactDetailsListAdapter.changeCursor(cur);
            }
            myContactDetailsListView.invalidate();
            myContactDetailsListView.setSelection(0);
            myContactDetailsListView.post(new Runnable() {
                @Override public void run() {
                    myContactDetailsListView_SetFooterHeight();
                }
            });
        }
    }

    /**
     * Sizes the footer so it fills the gap under the last row when the list ends on screen; the
     * footer is the last item, so last == count - 1 means it is visible. With a list 800 px high
     * and the last row's bottom at 500, the footer becomes 300 px; in every other case it is 0.
     */
    private void myCalllogDetailsListView_SetFooterHeight() {
        int iFooterHeight = 0;
        int last = myCalllogDetailsListView.getLastVisiblePosition();
        if (last > 0 && last == myCalllogDetailsListView.getCount()-1) {
            // We need to set the footer height since the last item is visible.
            View vLI = myCalllogDetailsListView.getChildAt(last - 1);
            if (vLI==null) {
                vLI = (View) myCalllogDetailsListAdapter.getView(last-1, null, myCalllogDetailsListView);
            }
            if (vLI!=null) {
                int vLIBottom = vLI.getBottom();
                int mCLHeight = myCalllogDetailsListView.getHeight();
    
                if (vLIBottom > 0 && vLIBottom < mCLHeight) {
                    iFooterHeight = mCLHeight - vLIBottom;
                }
            }
        }
        myCalllogDetailsListView_footerView.setHeight(iFooterHeight);
    }    

    /**
     * Same footer calculation for the contact data list.
     */
    private void myContactDetailsListView_SetFooterHeight() {
        int iFooterHeight = 0;
        int last = myContactDetailsListView.getLastVisiblePosition();
        if (last > 0 && last == myContactDetailsListView.getCount()-1) {
            // We need to set the footer height since the last item is visible.
            View vLI = myContactDetailsListView.getChildAt(last - 1);
            if (vLI==null) {
                vLI = (View) myContactDetailsListAdapter.getView(last-1, null, myContactDetailsListView);
            }
            if (vLI!=null) {
                int vLIBottom = vLI.getBottom();
                int mCLHeight = myContactDetailsListView.getHeight();
    
                if (vLIBottom > 0 && vLIBottom < mCLHeight) {
                    iFooterHeight = mCLHeight - vLIBottom;
                }
            }
        }
        myContactDetailsListView_footerView.setHeight(iFooterHeight);
    }    

    /**
     * Reads the Photo.PHOTO blob of the data row with this ID and decodes it. Returns null when
     * there is no row, the blob is null or decoding fails; the cursor is closed in finally on
     * every path.
     */
    public Bitmap loadContactPhoto(long photoId) {
        Cursor photoCursor = null;
        Bitmap photoBm = null;

        try {
            photoCursor = getContentResolver().query(
                    ContentUris.withAppendedId(Data.CONTENT_URI, photoId),
                    new String[] { Photo.PHOTO }, null, null, null);

            if (photoCursor.moveToFirst() && !photoCursor.isNull(0)) {
                byte[] photoData = photoCursor.getBlob(0);
                photoBm = BitmapFactory.decodeByteArray(photoData, 0, photoData.length, null);
            }
        } finally {
            if (photoCursor != null) {
                photoCursor.close();
            }
        }

        return photoBm;
    }
    
    /**
     * Result codes for the calling activity: CALL comes with item_contact_id and dial_number
     * extras, REFRESH after changes that alter the caller's list.
     */
    private static final int ACTIVITY_RESULT_CODE_CALL = 1;
    private static final int ACTIVITY_RESULT_CODE_REFRESH = 2;
    private static final int ACTIVITY_RESULT_CODE_NORMAL = 3;
    
    /**
     * Request codes that onActivityResult switches on to decide whether to reload or to close.
     */
    private static final int ACTIVITY_REQUEST_CODE_EDIT_CONTACTS = 101;
    private static final int ACTIVITY_REQUEST_CODE_NEW_CONTACT = 102;
    private static final int ACTIVITY_REQUEST_CODE_ADD_TO_CONTACT = 103;

    /**
     * Menu IDs, also passed straight to DoContactAction, for example from a tap on the group row.
     */
    private static final int MENU_CREATE_NEW_CONTACT = Menu.FIRST; //add contact from the calllog to the new contact
    private static final int MENU_ADD_TO_CONTACT = Menu.FIRST + 1; //add contact from the calllog to the existing contact
    private static final int MENU_DELETE_FROM_CALLLOG = Menu.FIRST + 2; //delete contact from the calllog
    private static final int MENU_CHANGE_CALLLOG_CONTACT = Menu.FIRST + 3; //change calllog to contact and vs
    private static final int MENU_EDIT_CONTACT = Menu.FIRST + 4; //edit contact
    private static final int MENU_ADD_TO_FAVORITES = Menu.FIRST + 5; //add to or remove from favorites
    private static final int MENU_CONTACT_GROUPS = Menu.FIRST + 6; //groups for contact
    private static final int MENU_DELETE_CONTACT = Menu.FIRST + 7; //delete contact
    private static final int MENU_NEW_EVENT = Menu.FIRST + 8; //new event for contact
    
    /**
     * Kept so onPrepareOptionsMenu can change visibility and titles without searching the menu.
     */
    private MenuItem mMENU_CREATE_NEW_CONTACT;
    private MenuItem mMENU_ADD_TO_CONTACT;
    private MenuItem mMENU_DELETE_FROM_CALLLOG;
    private MenuItem mMENU_CHANGE_CALLLOG_CONTACT;
    private MenuItem mMENU_EDIT_CONTACT;
    private MenuItem mMENU_ADD_TO_FAVORITES;
    private MenuItem mMENU_CONTACT_GROUPS;
    private MenuItem mMENU_NEW_EVENT;
    private MenuItem mMENU_DELETE_CONTACT;
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        
        mMENU_CREATE_NEW_CONTACT = menu.add(0, MENU_CREATE_NEW_CONTACT, 0, R.string.menu_new_contacts);
        mMENU_ADD_TO_CONTACT = menu.add(0, MENU_ADD_TO_CONTACT, 0, R.string.menu_add_contacts);
        mMENU_CHANGE_CALLLOG_CONTACT = menu.add(0, MENU_CHANGE_CALLLOG_CONTACT, 0, R.string.menu_to_contact);
        mMENU_EDIT_CONTACT = menu.add(0, MENU_EDIT_CONTACT, 0, R.string.menu_edit_contact);
        mMENU_ADD_TO_FAVORITES = menu.add(0, MENU_ADD_TO_FAVORITES, 0, R.string.menu_add_to_favorites);
        mMENU_CONTACT_GROUPS = menu.add(0, MENU_CONTACT_GROUPS, 0, R.string.menu_contact_groups);
        mMENU_NEW_EVENT = menu.add(0, MENU_NEW_EVENT, 0, R.string.menu_new_event);
        mMENU_DELETE_FROM_CALLLOG = menu.add(0, MENU_DELETE_FROM_CALLLOG, 0, R.string.menu_clear_calllog_contactnumber);
        mMENU_DELETE_CONTACT = menu.add(0, MENU_DELETE_CONTACT, 0, R.string.menu_delete_contact);
        
        return true;
    }

    /**
     * Shows the visible menu items as a themed list dialog instead of the system menu. items and
     * itemsString are filled in the same loop, so the tapped dialog position indexes the matching
     * MenuItem passed to onOptionsItemSelected.
     */
    public void mainOptionsMenu(Menu menu) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        
        final MenuItem[] items;
        ArrayList<MenuItem> alMenuItems = new ArrayList<MenuItem>();
        final String[] itemsString;
        ArrayList<String> alStrings = new ArrayList<String>();

        for (int i=0; i<menu.size(); i++) {
            MenuItem mi = menu.getItem(i);
            if (mi.isVisible()) { alMenuItems.add(mi); alStrings.add(mi.getTitle().toString()); }
        }

        items = alMenuItems.toArray(new MenuItem[0]);
        itemsString = alStrings.toArray(new String[0]);
        
        builder.setItems(itemsString, new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int item) {
                    dialog.dismiss();
                    onOptionsItemSelected(items[item]);
                }

        });
        // Consumes every menu key event while the dialog is open; each release increments the
        // counter and the dialog closes once it passes 1, that is on the second release.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            int nKEYCODE_MENU = 0; 
            
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean bResult = false;
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    bResult = true;
                    if (event.getAction()==KeyEvent.ACTION_UP) ++nKEYCODE_MENU;
                    if (nKEYCODE_MENU>1) dialog.dismiss();
                }
                
                return bResult;
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
        // Called after show, once the dialog's views exist.
        myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
    }

    
    /**
     * Sets item visibility for contact or call-only mode, then opens the custom dialog and returns
     * false so the system options menu itself is never displayed.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        //в зависимости от режима, можем устанавливать пункты меню 

        if (MainListItemContactID >= 0) {
            mMENU_CREATE_NEW_CONTACT.setVisible(false);
            mMENU_ADD_TO_CONTACT.setVisible(false);
            // getCount includes the footer, so more than 1 means at least one call row and
            // switching to history makes sense.
            if (myCalllogDetailsListView.getCount()>1) mMENU_CHANGE_CALLLOG_CONTACT.setVisible(true);
            else mMENU_CHANGE_CALLLOG_CONTACT.setVisible(false);
            mMENU_EDIT_CONTACT.setVisible(true);
            mMENU_ADD_TO_FAVORITES.setVisible(true);
            mMENU_CONTACT_GROUPS.setVisible(true);
            mMENU_DELETE_FROM_CALLLOG.setVisible(true);
            mMENU_DELETE_CONTACT.setVisible(true);
            mMENU_NEW_EVENT.setVisible(true);
            
            // The switch item is titled with the mode it leads to, and the favourites item with
            // the action the current star state allows.
            if (bContactDetailsMode) mMENU_CHANGE_CALLLOG_CONTACT.setTitle(R.string.menu_to_history);
            else mMENU_CHANGE_CALLLOG_CONTACT.setTitle(R.string.menu_to_contact);
            
            if (bContactStarred) mMENU_ADD_TO_FAVORITES.setTitle(R.string.menu_delete_from_favorites);
            else mMENU_ADD_TO_FAVORITES.setTitle(R.string.menu_add_to_favorites);
        }
        else {
            // Create and add-to-contact appear only for a number with no contact that is not
            // unknown or private.
            if (bNumberCanAdded) {
                mMENU_CREATE_NEW_CONTACT.setVisible(true);
                mMENU_ADD_TO_CONTACT.setVisible(true);
            }
            else {
                mMENU_CREATE_NEW_CONTACT.setVisible(false);
                mMENU_ADD_TO_CONTACT.setVisible(false);
            }
            mMENU_CHANGE_CALLLOG_CONTACT.setVisible(false);
            mMENU_EDIT_CONTACT.setVisible(false);
            mMENU_ADD_TO_FAVORITES.setVisible(false);
            mMENU_CONTACT_GROUPS.setVisible(false);
            mMENU_DELETE_FROM_CALLLOG.setVisible(true);
            mMENU_DELETE_CONTACT.setVisible(false);
            mMENU_NEW_EVENT.setVisible(false);
        }
        
        mainOptionsMenu(menu);

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        DoContactAction(item.getItemId());
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Runs the action of a menu ID; also called directly from onClick and onItemClick.
     */
    public void DoContactAction(int iActionID) {
        switch(iActionID) {
        case MENU_CREATE_NEW_CONTACT:
            // Uses the legacy Contacts.People insert intent carrying the number; onActivityResult
            // then returns REFRESH and closes.
            Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI)
            .putExtra(Contacts.People.PHONE, sDetailsItemPhoneNumber);
            startActivityForResult(intent, ACTIVITY_REQUEST_CODE_NEW_CONTACT);
            break;

        case MENU_ADD_TO_CONTACT:
            
            intent = new Intent(Intent.ACTION_INSERT_OR_EDIT)
            .putExtra(Contacts.People.PHONE, sDetailsItemPhoneNumber)
            .setType(Contacts.People.CONTENT_ITEM_TYPE);
            startActivityForResult(intent, ACTIVITY_REQUEST_CODE_ADD_TO_CONTACT);
            break;
            
        case MENU_DELETE_FROM_CALLLOG:
            // Gets the list of this caller's call IDs from the service; null means nothing to
            // delete and no dialog is shown.
            String strCalllogItemsCollapsed = mService.dbContacts.getContactCallogAllItemsIDs(MainListItemContactID, MainListItemNumber, -1);
            if (strCalllogItemsCollapsed!=null) {
                AlertDialog.Builder dcbuilder = new AlertDialog.Builder(this);
                dcbuilder.setTitle(R.string.menu_clear_calllog_contactnumber)
                .setMessage(R.string.alertdialog_clear_calllog_contact)
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The same ID list is removed from the service database and used in the IN
                        // clause for the system call log.
                        mService.dbContacts.DBDeleteCallogItemsIDs(strCalllogItemsCollapsed);
                        String strWhere = CallLog.Calls._ID+" IN ("+strCalllogItemsCollapsed+")";
                        getContentResolver().delete(CallLog.Calls.CONTENT_URI, strWhere, null);
                        //Если был контакт, то можно просто перейти в режим показа контакта, а если только звонки - закрываемся
                        if (MainListItemContactID >= 0) {
                            new LoadCalllogItemListTaskAll().execute();
                            if (!bContactDetailsMode) {
                                bContactDetailsMode = true;
                                SetViewScreenMode();
                            }
                        }
                        else {
                            setResult(ACTIVITY_RESULT_CODE_REFRESH);
                            finish();
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = dcbuilder.create();
                alert.show();
                myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
            }
        
            break;
            
        case MENU_CHANGE_CALLLOG_CONTACT:
            //если звонков больше 1 и это контакт, то выставляем режим
            if ((MainListItemContactID >= 0) && (myCalllogDetailsListView.getCount()>1)) {
                // Toggles mode only when there is a contact and at least one call row beside the
                // footer.
                bContactDetailsMode = bContactDetailsMode ? false : true;
                SetViewScreenMode();
            }
            break;

        case MENU_EDIT_CONTACT:
            //edit contact
            if (MainListItemContactID >= 0) {
                Intent i = new Intent(Intent.ACTION_EDIT);
                // Opens the system contact editor; onActivityResult reloads header and lists when
                // it returns.
                i.setData(Uri.parse("content://com.android.contacts/contacts/"+String.valueOf(MainListItemContactID)));
                startActivityForResult(i, ACTIVITY_REQUEST_CODE_EDIT_CONTACTS);
            }
            break;

        case MENU_ADD_TO_FAVORITES:
            //add to or remove from favorites
            if (MainListItemContactID >= 0) {
                // Writes STARRED to every raw contact of this contact, then flips the local flag
                // and icon without re-reading and reloads the data list.
                ContentValues values = new ContentValues(1);
                values.put(ContactsContract.RawContacts.STARRED, (bContactStarred) ? 0 : 1);
                getContentResolver().update( ContactsContract.RawContacts.CONTENT_URI,
                        values,
                       ContactsContract.RawContacts.CONTACT_ID + " = "+String.valueOf(MainListItemContactID),
                        null);
                new LoadContactItemListTask().execute();
                bContactStarred = bContactStarred ? false : true;
                if (bContactStarred) ivHeaderStarredIcon.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_on));
                else ivHeaderStarredIcon.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_off));
                
            }
            break;
            
        case MENU_CONTACT_GROUPS:
            if (MainListItemContactID >= 0) {
                // Builds the membership checklist: current group IDs of all raw contacts, then all
                // non-deleted groups. New memberships are inserted for the first raw contact only,
                // kept in strRawContactID.
                String strWhere = "";
                String strRawContactID = "";
                String strGroups;
                Uri uri = ContactsContract.RawContacts.CONTENT_URI;
                Cursor cur = getContentResolver().query(uri, new String[]{ContactsContract.RawContacts._ID},
                        ContactsContract.RawContacts.CONTACT_ID + " = " + String.valueOf(MainListItemContactID), null, null);
                if(cur.moveToFirst()){
                    strRawContactID = cur.getString(0);
                    do{
                        strWhere += " OR " + ContactsContract.Data.RAW_CONTACT_ID + "=" + cur.getString(0);
                    }while (cur.moveToNext());
                    strWhere = strWhere.substring(4);
                    strWhere = "(" + strWhere + ") AND " + 
                    ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'";
                }
                cur.close();
                if (strWhere.length()!=0) {
                    cur = getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID},
                            strWhere,
                            null,
                            ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID);
                    
                    // Membership set as "|id|id|"; the delimiters keep a lookup for group 7 from
                    // matching "|17|" when testing with indexOf.
                    strGroups = "|";
                    if(cur.moveToFirst()){
                        do{
                            strGroups += cur.getString(0) + "|";
                        }while (cur.moveToNext());
                    }
    
                    cur.close();
    
                    //все группы
                    cur = getContentResolver().query(ContactsContract.Groups.CONTENT_URI, new String[]{ContactsContract.Groups._ID, ContactsContract.Groups.TITLE},
                            ContactsContract.Groups.DELETED + "=0",
                            null,
                            null);

                    if(cur.moveToFirst()){

                        // groupsContact keeps the original state and groupsChecked the edited
                        // state; only positions where they differ are written on OK.
                        int nGroupItems = cur.getCount();
                        String[] groupsId = new String[nGroupItems];
                        String[] groupsName = new String[nGroupItems];
                        final boolean[] groupsChecked = new boolean[nGroupItems];
                        final boolean[] groupsContact = new boolean[nGroupItems];
                        final String curContactID = String.valueOf(MainListItemContactID);
                        final String curRawContactID = strRawContactID;
                        final int nGroupItemsFinal = nGroupItems;
                        
                        int i = 0;
                        do{
                            groupsId[i] = cur.getString(0);
                            groupsName[i] = cur.getString(1);
                            if (strGroups.indexOf("|" + groupsId[i] + "|")>=0) groupsChecked[i] = true;
                            else groupsChecked[i] = false;
                            groupsContact[i] = groupsChecked[i];
                            i += 1;
                        }while (cur.moveToNext());
                        
                        final String[] groupsIdFinal = groupsId;
                        AlertDialog.Builder alertDialogBuilde = new AlertDialog.Builder(this);
                        alertDialogBuilde
                        .setTitle(R.string.alertdialog_select_groups)
                        .setAdapter(
                            new AlertDialogMultiChoiseAdapter(this, groupsName), null)
                        .setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // A newly checked group gets a GroupMembership row for the first
                                // raw contact; an unchecked one has its membership rows deleted by
                                // group ID and contact ID. The data list is reloaded only if
                                // something changed.
                                boolean bReRead = false; 
                                for(int i = 0; i < nGroupItemsFinal; i++)
                                {
                                    if (groupsChecked[i]!=groupsContact[i]) {
                                        //если произошло ненулевое изменение 
                                        bReRead = true;
                                        if (groupsChecked[i]) {
                                            //записываем новую группу
                                            ContentValues contentValues = new ContentValues();
                                            contentValues.put(ContactsContract.Data.MIMETYPE, 
                                               ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
                                            contentValues.put(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, Long.valueOf(groupsIdFinal[i]));
                                            contentValues.put(ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID, Long.valueOf(curRawContactID));
                                            getContentResolver().insert(ContactsContract.Data.CONTENT_URI, contentValues);
                                        }
                                        else {
                                            String strSelect = ContactsContract.Data.MIMETYPE + "=" + "'" + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'" +
                                            " and " + ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID
                                            + "=" + groupsIdFinal[i] + " and " + ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID + "=" + curContactID;
                                            getContentResolver().delete(ContactsContract.Data.CONTENT_URI, 
                                                    strSelect,
                                                    null
                                            );
                                       }
                                    }
                                }
                                if (bReRead) {
                                    new LoadContactItemListTask().execute();
                                }
                            }
                        })
                        .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                           }                                   
                        );
                        AlertDialog alert = alertDialogBuilde.create();
                        alert.show();
                        // Multi-choice is set on the dialog's list after show, and taps flip
                        // groupsChecked directly because the adapter is not a built-in
                        // multi-choice adapter.
                        ListView list = alert.getListView();
                        list.setItemsCanFocus(false);
                        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (view instanceof CheckedTextView) {
                                    CheckedTextView ctv = (CheckedTextView) view;
                                    groupsChecked[position] = !groupsChecked[position];
                                    ctv.setChecked(groupsChecked[position]);
                                }
                            }
                        });
                        // Initial check marks come from the current memberships.
                        for(int iii = 0; iii < nGroupItemsFinal; iii++)
                                list.setItemChecked(iii, groupsChecked[iii]); 
                                    
                        myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
                    }                
                    cur.close();
                }
            }
            break;

        case MENU_DELETE_CONTACT:
            // Deletes the contact's raw contacts after confirmation, asks the caller to refresh
            // and closes.
            if (MainListItemContactID >= 0) {
                final String curContactID = String.valueOf(MainListItemContactID);
                AlertDialog.Builder dcbuilder = new AlertDialog.Builder(this);
                dcbuilder.setTitle(R.string.menu_delete_contact)
                .setMessage(R.string.alertdialog_delete_contact)
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[]{curContactID});
                        setResult(ACTIVITY_RESULT_CODE_REFRESH);
                        finish();//no way back
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = dcbuilder.create();
                alert.show();
                myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
            }
            break;

        case MENU_NEW_EVENT:
            if (MainListItemContactID >= 0) {
                final String curContactID = String.valueOf(MainListItemContactID);
                // New events attach to the first raw contact found; an empty date puts
                // CreateOrUpdateEvent into insert mode, and with no raw contact nothing happens.
                long rawContactId = -1;
                Cursor c = getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                        new String[]{ContactsContract.RawContacts._ID},
                    ContactsContract.RawContacts.CONTACT_ID + "=?",
                    new String[]{ curContactID },
                    null);
                try {
                    if (c.moveToFirst()) rawContactId = c.getLong(0);
                } finally {
                    c.close();
                }
                if (rawContactId>=0) {
                    CreateOrUpdateEvent(String.valueOf(rawContactId), "", "");
                }
            }
            break;
        }
    }    

    public boolean bUseNamesSIMInHistoryValue;
    
    //обрабатываю результаты вызванных активностей. 
    //requestCode присваиваем при вызове интента, а resultCode - из вызываемой активности

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the contact editor the header and both lists are rebuilt; after create or
        // add-to-contact the caller is told to refresh and the screen closes. resultCode is not
        // checked and other request codes are ignored.
        switch(requestCode) {
        case ACTIVITY_REQUEST_CODE_EDIT_CONTACTS:
            setDetailViewHeader();
            new LoadCalllogItemListTaskAll().execute();
            new LoadContactItemListTask().execute();
            SetViewScreenMode();
            break;

        case ACTIVITY_REQUEST_CODE_NEW_CONTACT:
        case ACTIVITY_REQUEST_CODE_ADD_TO_CONTACT:
            setResult(ACTIVITY_RESULT_CODE_REFRESH);
            finish();
            break;
        }            
    }

    /**
     * Number shown in the header and put into the add-contact intents; for unknown or private
     * callers it holds the caption text, but then bNumberCanAdded is false and those actions are
     * hidden.
     */
    String sDetailsItemPhoneNumber;

    //клики

    @Override
    public void onClick(View view) {
        AlertDialog alert;

        Intent intent;

        // Row buttons share one ID across all rows, so the row is identified by the tag on the
        // clicked view.
        switch(view.getId()) {
        case R.id.cld_contact_header:
            //по одиночному клику переключаемся между режимами контакта и его истории
            //если переключиться нельзя и номер можно добавить - предлагаем добавить его в контакты
            if (CheckHeaderSwipe()) {
                // A tap toggles the mode; when toggling is not possible and the number is addable,
                // insert-or-edit is opened without waiting for a result.
                if (!ChangeViewMode()) {
                    if (bNumberCanAdded) {
                          intent = new Intent(Intent.ACTION_INSERT_OR_EDIT)
                          .putExtra(Contacts.People.PHONE, sDetailsItemPhoneNumber)
                          .setType(Contacts.People.CONTENT_ITEM_TYPE);
                          startActivity(intent);
                      }
                }
            }
            break;

        case R.id.cls_contact_starred:
            // Same star toggle as MENU_ADD_TO_FAVORITES.
            if (MainListItemContactID >= 0) {
                ContentValues values = new ContentValues(1);
                values.put(ContactsContract.RawContacts.STARRED, (bContactStarred) ? 0 : 1);
                getContentResolver().update( ContactsContract.RawContacts.CONTENT_URI,
                        values,
                       ContactsContract.RawContacts.CONTACT_ID + " = "+String.valueOf(MainListItemContactID),
                        null);
                new LoadContactItemListTask().execute();
                bContactStarred = bContactStarred ? false : true;
                if (bContactStarred) ivHeaderStarredIcon.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_on));
                else ivHeaderStarredIcon.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_off));
                
            }
            break;
            
        case R.id.ib_calllogOptionsMenu:
            // openOptionsMenu leads to onPrepareOptionsMenu, which shows the custom dialog.
            openOptionsMenu();
            break;

        case R.id.ib_calllogBackward:
            finish();
            break;

        case R.id.sms_button:
            // The SMS intent is sent only when the gesture was not a swipe and the tag holds a
            // number.
            if (CheckLVCallogSwipe()) {
                String number = (String) view.getTag();
                if (!TextUtils.isEmpty(number)) {
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", MainActivity.FilterNumberSymbols(number), null));
                    startActivity(smsIntent);
                }
            }
            break;

        case R.id.button_subaction:
            if (CheckLVContactSwipe()) {
                // The tag is the row holder set in bindView, giving the subaction, action and
                // data_id of that row.
                ContactDetailsListItemCache lviCache = (ContactDetailsListItemCache) view.getTag();
                if (lviCache!=null) {
                    String sdata = (String) lviCache.viewData.getText();
                    if (!TextUtils.isEmpty(sdata)) {
                        if (lviCache.iSubAction==CDA_SMS) {
                            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", MainActivity.FilterNumberSymbols(sdata), null));
                            startActivity(smsIntent);
                        } else if (lviCache.iSubAction==CDA_CALL) {
                            if (lviCache.iAction == CDA_IM) {
                                //звонок через Skype
                                if (Integer.valueOf(lviCache.dataid)==Im.PROTOCOL_SKYPE) {
                                    // For IM rows data_id holds the protocol, so only Skype
                                    // entries start a skype: call URI.
                                    intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("skype:"+sdata+"?call"));
                                    try {
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        Log.e(TAG, "CDA_IM - Application not found", e);
                                    }
                                }
                            }
                        } else if (lviCache.iSubAction==CDA_DELETE) {
                            // For event rows data_id is the Data row _id deleted on confirmation,
                            // after which the list is reloaded.
                            String curItemID = lviCache.dataid;
                            if (lviCache.iAction == CDA_EVENT) {
                                AlertDialog.Builder dcbuilder = new AlertDialog.Builder(this);
                                dcbuilder.setTitle(R.string.alertdialog_delete_group)
                                .setMessage(getResources().getString(R.string.alertdialog_delete_group)+" "+sdata+"?")
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        getContentResolver().delete(ContactsContract.Data.CONTENT_URI, ContactsContract.Data._ID + " = " + curItemID, null);
                                        new LoadContactItemListTask().execute();
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                                alert = dcbuilder.create();
                                alert.show();
                                myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
                            }
                        }
                    }
                }
            }
            break;
        }
    }

    //переключение режима показа (только для контакта с историей звонков)
    private boolean ChangeViewMode() {
        // Returns false when there is no contact or no call rows, which lets the header tap fall
        // back to adding the number.
        if ((MainListItemContactID >= 0) && (myCalllogDetailsListView.getCount()>1)) {
            bContactDetailsMode = bContactDetailsMode ? false : true;
            SetViewScreenMode();
            return true;
        }
        return false;
    }

    /**
     * Returns true for a plain tap. After a swipe it switches mode on right-to-left, closes on
     * left-to-right, and returns false so the caller ignores the click.
     */
    public boolean CheckHeaderSwipe(){
        boolean bResult = true;
        if (onLVItemTouchListenerHeader.swipeDetected()){
            if (onLVItemTouchListenerHeader.getAction() == SwipeDetectorLV.Action.RL) ChangeViewMode();
            else if (onLVItemTouchListenerHeader.getAction() == SwipeDetectorLV.Action.LR) finish();
            bResult = false;
        }
        return bResult;
    }

    /**
     * Same swipe check for the call list and its SMS buttons.
     */
    public boolean CheckLVCallogSwipe(){
        boolean bResult = true;
        if (onLVItemTouchListenerCalllog.swipeDetected()){
            if (onLVItemTouchListenerCalllog.getAction() == SwipeDetectorLV.Action.RL) ChangeViewMode();
            else if (onLVItemTouchListenerCalllog.getAction() == SwipeDetectorLV.Action.LR) finish();
            bResult = false;
        }
        return bResult;
    }

    /**
     * Same swipe check for the contact list and its right-hand buttons.
     */
    public boolean CheckLVContactSwipe(){
        boolean bResult = true;
        if (onLVItemTouchListenerContact.swipeDetected()){
            if (onLVItemTouchListenerContact.getAction() == SwipeDetectorLV.Action.RL) ChangeViewMode();
            else if (onLVItemTouchListenerContact.getAction() == SwipeDetectorLV.Action.LR) finish();
            bResult = false;
        }
        return bResult;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowid) {
        // In contact mode a tap runs the row's action; in call mode it returns the number for
        // dialling.
        if (bContactDetailsMode) {
            if (CheckLVContactSwipe()) {
                ContactDetailsListItemCache lviCache = (ContactDetailsListItemCache) view.getTag();
                if (lviCache!=null) {
                    String sdata = (String) lviCache.viewData.getText();
                    if (!TextUtils.isEmpty(sdata)) {
                        switch(lviCache.iAction) {
                        case CDA_CALL:
                            //возвращаем номер для звонка
                            
                            Intent resdata = new Intent();
                            // Returns the number to the caller with result CALL, also sets
                            // MainActivity.strDialedNumber, and closes.
                            resdata.putExtra("item_contact_id", MainListItemContactID);
                            resdata.putExtra("dial_number",sdata);
                            
                            MainActivity.strDialedNumber = sdata;
                            
                            setResult(ACTIVITY_RESULT_CODE_CALL, resdata);
                            finish();//no way back
                            break;

                        case CDA_EMAIL:
                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", sdata, null));
                            
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                                Log.e(TAG, "CDA_EMAIL - Application not found", e);
                            }
                            break;
                            
                        case CDA_IM:
                            String shost = (String) lviCache.viewLabel.getText();
                            int protocol = Integer.valueOf(lviCache.dataid);
                            if (protocol!=-1){
                                shost = lookupProviderNameFromId(protocol);
                            }
                            if (!TextUtils.isEmpty(shost) && !TextUtils.isEmpty(sdata)) {
                                //для Skype открываем чат через skype:, для остальных - imto:
                                if (protocol==Im.PROTOCOL_SKYPE) {
                                    intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("skype:"+sdata+"?chat"));
                                } else {
                                    String authority = shost.toLowerCase();
                                    Uri imUri = new Uri.Builder()
                                            .scheme("imto")
                                            .authority(authority)
                                            .appendPath(sdata)
                                            .build();
                                    intent = new Intent(Intent.ACTION_SENDTO, imUri);
                                }
                                try {
                                    startActivity(intent);
                                } catch (Exception e) {
                                    Log.e(TAG, "CDA_IM - Application not found", e);
                                }
                            }
                            
                            break;
                            
                        case CDA_NOTE: //ничего не делаем
                            
                            break;
                        case CDA_WEBSITE:
                            if ((!sdata.startsWith("http://")) && (!sdata.startsWith("https://"))) sdata = "http://" + sdata;
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sdata));
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                                Log.e(TAG, "CDA_WEBSITE - Application not found", e);
                            }
                            break;
                        case CDA_GROUP:
                            // Opens the same membership dialog as the menu.
                            DoContactAction(MENU_CONTACT_GROUPS);
                            break;
                            
                        case CDA_ADDRESS:
                            // Views the address through the Data URI of its row ID; rows without
                            // data_id do nothing.
                            if (!TextUtils.isEmpty(lviCache.dataid)) {
                                Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, Long.valueOf(lviCache.dataid));
                                intent = new Intent(Intent.ACTION_VIEW, uri);
                                try {
                                    startActivity(intent);
                                } catch (Exception e) {
                                    Log.e(TAG, "CDA_ADDRESS - Application not found", e);
                                }
                            }
                            break;
                            
                        case CDA_EVENT:
                            // Opens the event dialog in edit mode, since the date text is
                            // non-empty and data_id is the event row ID.
                            CreateOrUpdateEvent(lviCache.dataid, sdata, lviCache.viewLabel.getText().toString());
                            break;
                            
                        default:
                            break;
                        }
                    }  
                }
            }
        }
        else {//по одиночному клику в списке звонков звоним по этому номеру
            if (CheckLVCallogSwipe()) {
                CalllogDetailsListItemCache item = (CalllogDetailsListItemCache) view.getTag();
                // Only rows with a usable number dial; the result carries the contact ID, which is
                // -1 for a screen opened from a call without a contact.
                if ((item!=null) && item.canCall && !TextUtils.isEmpty(item.number)) {
                    Intent resdata = new Intent();
                    resdata.putExtra("item_contact_id", MainListItemContactID);
                    resdata.putExtra("dial_number", item.number);
                    
                    MainActivity.strDialedNumber = item.number;
                    
                    setResult(ACTIVITY_RESULT_CODE_CALL, resdata);
                    finish();//no way back
                }
            }
        }
    }

    
    @Override
    public boolean onLongClick(View view) {
        // Returns false.
        return false;
    }

    /**
     * Shows a dialog with event type radios, a custom label field and a date picker. An empty
     * sCurDate means insert, and sCurItemID is then a raw contact ID; otherwise it is the event's
     * Data row _id to update.
     */
    public void CreateOrUpdateEvent(final String sCurItemID, final String sCurDate, final String sCurLabel) {
        LayoutInflater factory = LayoutInflater.from(this);
        final View vEntryView = factory.inflate(R.layout.dialog_edit_event, null);
        final String sItemID = sCurItemID;
        final boolean bAddNewItem = (sCurDate.length()==0 ? true : false);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(bAddNewItem ? R.string.menu_new_group : R.string.menu_rename_group);
        alert.setView(vEntryView);

        final RadioButton rb0 = (RadioButton) vEntryView.findViewById(R.id.radio0Event);
        final RadioButton rb1 = (RadioButton) vEntryView.findViewById(R.id.radio1Event);
        final RadioButton rb2 = (RadioButton) vEntryView.findViewById(R.id.radio2Event);
        final RadioButton rb3 = (RadioButton) vEntryView.findViewById(R.id.radio3Event);
        // The custom label field is enabled only while the fourth radio is checked.
        final int radio3EventID = rb3.getId();
        rb0.setButtonDrawable(myApplication.themeDrawables.getRadiobutton_drawable());
        rb0.setText(getResources().getString(R.string.contact_details_events_birthday));
        rb1.setButtonDrawable(myApplication.themeDrawables.getRadiobutton_drawable());
        rb1.setText(getResources().getString(R.string.contact_details_events_anniversary));
        rb2.setText(getResources().getString(R.string.contact_details_events_other));
        rb2.setButtonDrawable(myApplication.themeDrawables.getRadiobutton_drawable());
        rb3.setText(getResources().getString(R.string.contact_details_events_custom));
        rb3.setButtonDrawable(myApplication.themeDrawables.getRadiobutton_drawable());
        RadioGroup rg = (RadioGroup) vEntryView.findViewById(R.id.radioGroupEvent);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (radio3EventID==checkedId) ((EditText)vEntryView.findViewById(R.id.editTextEvent)).setEnabled(true);
                else ((EditText)vEntryView.findViewById(R.id.editTextEvent)).setEnabled(false);
            }
        });

        ((EditText)vEntryView.findViewById(R.id.editTextEvent)).setEnabled(false);
        ((EditText)vEntryView.findViewById(R.id.editTextEvent)).setText("");

        // The current label picks the radio: an empty label or the birthday text gives birthday,
        // the anniversary and other texts pick theirs, and any other label selects custom with
        // that text filled in.
        if (sCurLabel.length()==0 || sCurLabel.compareTo(getResources().getString(R.string.contact_details_events_birthday))==0) rb0.setChecked(true);
        else if (sCurLabel.compareTo(getResources().getString(R.string.contact_details_events_anniversary))==0) rb1.setChecked(true);
        else if (sCurLabel.compareTo(getResources().getString(R.string.contact_details_events_other))==0) rb2.setChecked(true);
        else {
            rb3.setChecked(true);
            ((EditText)vEntryView.findViewById(R.id.editTextEvent)).setEnabled(true);
            ((EditText)vEntryView.findViewById(R.id.editTextEvent)).setText(sCurLabel);
        }
    	
        DatePicker dp = (DatePicker) vEntryView.findViewById(R.id.datePickerEvent);

        // Picker text is recoloured now and again after every date change.
        setNumberPickerColor(dp);
        
        // Without a stored date the picker keeps its own current date.
        int dpyear = dp.getYear();
        int dpmonth = dp.getMonth();
        int dpday = dp.getDayOfMonth();
        //дата события в формате yyyy-mm-dd
        if (sCurDate.length()>0) {
            // Expects at least ten characters in yyyy-mm-dd form: characters 0 to 3 give the year,
            // 5 to 6 the month made zero-based (07 becomes 6), and 8 to 9 the day. A date in any
            // other form keeps the picker's own date.
            try {
                int iYear = Integer.valueOf(sCurDate.substring(0, 4)).intValue();
                int iMonth = Integer.valueOf(sCurDate.substring(5, 7)).intValue() - 1;
                int iDay = Integer.valueOf(sCurDate.substring(8, 10)).intValue();
                dpyear = iYear;
                dpmonth = iMonth;
                dpday = iDay;
            } catch (NumberFormatException e) {
            } catch (IndexOutOfBoundsException e) {
            }
        }
        dp.init(dpyear, dpmonth, dpday , new DatePicker.OnDateChangedListener() {
            public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                setNumberPickerColor(datePicker);
            }
        });
        
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                String sEventLabel = "";
                int iEventType;
                // The checked radio gives the Event type; only custom sends the typed label, the
                // others send an empty label.
                if (((RadioButton)vEntryView.findViewById(R.id.radio0Event)).isChecked()) iEventType = Event.TYPE_BIRTHDAY;
                else if (((RadioButton)vEntryView.findViewById(R.id.radio1Event)).isChecked()) iEventType = Event.TYPE_ANNIVERSARY;
                else if (((RadioButton)vEntryView.findViewById(R.id.radio2Event)).isChecked()) iEventType = Event.TYPE_OTHER;
                else {
                    iEventType = Event.TYPE_CUSTOM;
                    sEventLabel = ((EditText)vEntryView.findViewById(R.id.editTextEvent)).getText().toString();
                }

                DatePicker dp = (DatePicker) vEntryView.findViewById(R.id.datePickerEvent);
                String sDateYear = String.valueOf(dp.getYear());
                String sDateMonth;
                // Month and day are zero-padded, so month index 2 becomes "03" and day 5 becomes
                // "05", giving the yyyy-mm-dd text that the parsing above expects.
                if ((dp.getMonth()+1)<10) sDateMonth = "0" + String.valueOf(dp.getMonth()+1);
                else sDateMonth = String.valueOf(dp.getMonth()+1);
                String sDateDay;
                if (dp.getDayOfMonth()<10) sDateDay = "0" + String.valueOf(dp.getDayOfMonth());
                else sDateDay = String.valueOf(dp.getDayOfMonth());

                // Inserts a new Event row for the raw contact. Any exception from insert is
                // swallowed, leaving created null, which shows the failure toast; only a
                // successful insert reloads the data list.
                if (bAddNewItem) {
                    ContentValues values = new ContentValues();
                    values.put(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
                    values.put(Event.RAW_CONTACT_ID, String.valueOf(sItemID));
                    values.put(Event.TYPE, iEventType);
                    values.put(Event.RAW_CONTACT_ID, String.valueOf(sItemID));
                    values.put(Event.LABEL, sEventLabel);
                    values.put(Event.DATA, sDateYear+"-"+sDateMonth+"-"+sDateDay);
                    Uri created = null;
                    try {
                        created = getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                    } catch (Exception e){
                    }
                    if (created == null) {
                        Toast.makeText(getApplicationContext(), "Failed inserting the event!", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        new LoadContactItemListTask().execute();
                    }
                } else {
                    //обновляем
                    ArrayList <ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
    
                    // Update Event
                    ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(ContactsContract.Data._ID+" = ?", 
                        new String[]{sItemID})
                        .withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE)
                        .withValue(Event.DATA, sDateYear+"-"+sDateMonth+"-"+sDateDay)
                        .withValue(Event.LABEL, sEventLabel)
                        .withValue(Event.TYPE, iEventType)
                        .build());
    
                    // Updates the row by _id in one batch; on failure the exception is printed and
                    // the list is not reloaded.
                    try {
                        getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                        new LoadContactItemListTask().execute();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (OperationApplicationException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
 
        AlertDialog ads = alert.create();
        ads.show();
        myApplication.themeDrawables.RemoveAlertDialogDivider(ads);
    }

    
    /**
     * Always returns true, consuming the long press so onItemClick does not also fire.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long rowid) {
        if (bContactDetailsMode) {
            if (CheckLVContactSwipe()) {
                ContactDetailsListItemCache lviCache = (ContactDetailsListItemCache) view.getTag();
                if (lviCache!=null) {
                    String sdata = (String) lviCache.viewData.getText();
                    if (!TextUtils.isEmpty(sdata)) {
                        // Rows whose subaction is SMS are phone rows, which also get the
                        // set-as-default choice.
                        ShowCopyToClipboardDialog(sdata, (lviCache.iSubAction==CDA_SMS));
                    }
                }
            }
        }
        else {//по долгому нажатию показываем меню: удалить из истории или скопировать номер
            if (CheckLVCallogSwipe()) {
                CalllogDetailsListItemCache item = (CalllogDetailsListItemCache) view.getTag();
                if (item != null) {
                    String[] itemsSrc;
                    // Non-callable rows offer delete only, so the dialog's second position exists
                    // only when copying makes sense.
                    if (item.canCall) itemsSrc = new String[] {getString(R.string.menu_delete_from_callog), getString(R.string.copy_to_clipboard)};
                    else itemsSrc = new String[] {getString(R.string.menu_delete_from_callog)};
                    final String sValue = item.number;
                    final long itemID = item.callog_id;
                    final AlertDialog.Builder cmbuilder = new AlertDialog.Builder(this);
                    cmbuilder.setItems(itemsSrc, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            if (item==0) {
                                dialog.cancel();
                                DeleteFromCallogItemID(String.valueOf(itemID));
                            }
                            else if (item==1) {
                                dialog.cancel();
                                ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setText(sValue);
                                Toast.makeText(getApplicationContext(), sValue+" "+getResources().getString(R.string.copy_to_clipboard_done), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    AlertDialog cmalert = cmbuilder.create();
                    cmalert.show();
                    myApplication.themeDrawables.RemoveAlertDialogDivider(cmalert);
                }
            }
        }
        return true;
    }
       	
    /**
     * Deletes one call from the service database and from the system call log after confirmation,
     * then chooses the next screen state from the row count before deletion.
     */
    private void DeleteFromCallogItemID(String strItemID){
        final String strCalllogItemID = strItemID;
        AlertDialog.Builder dcbuilder = new AlertDialog.Builder(this);
        dcbuilder.setTitle(R.string.menu_delete_from_callog)
        .setMessage(R.string.alertdialog_delete_calllog_item)
        .setCancelable(false)
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mService.dbContacts.DBDeleteCallogItemByID(strCalllogItemID);
                String strWhere = CallLog.Calls._ID+"="+strCalllogItemID;
                getContentResolver().delete(CallLog.Calls.CONTENT_URI, strWhere, null);
                //Если звонки ещё остались - обновим лист; если был контакт - переходим в режим показа контакта; иначе закрываемся
                if (myCalllogDetailsListView.getCount()>2) {//просто обновим лист
                    new LoadCalllogItemListTaskAll().execute();
                }
                else if (MainListItemContactID >= 0) {
                    new LoadCalllogItemListTaskAll().execute();
                    if (!bContactDetailsMode) {
                        bContactDetailsMode = true;
                        SetViewScreenMode();
                    }
                }
                else {
                    setResult(ACTIVITY_RESULT_CODE_REFRESH);
                    finish();
                }
            }
        })
        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = dcbuilder.create();
        alert.show();
        myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
    }
    
    //
    // Menu for a contact data item: copy to clipboard and, for phones, set as default number
    //
    private void ShowCopyToClipboardDialog(String sdata, boolean isPhone) {
        // Offers copy for any data row and, for phone rows, making the number the contact's
        // default.
        final String sValue = sdata;
        String[] itemsSrc;
        final String sContactId = String.valueOf(MainListItemContactID); 
        AlertDialog.Builder cmbuilder = new AlertDialog.Builder(this);
        if (isPhone) itemsSrc = new String[] {getResources().getString(R.string.copy_to_clipboard), getString(R.string.set_number_as_default_number)}; 
        else itemsSrc = new String[] {getResources().getString(R.string.copy_to_clipboard)}; 
        cmbuilder.setItems(itemsSrc, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item==0) {
                    ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(sValue);
                    Toast.makeText(getApplicationContext(), sValue+" "+getResources().getString(R.string.copy_to_clipboard_done), Toast.LENGTH_LONG).show();
                }
                else if (item==1) {
                    // Marks rows with this exact number text as super-primary, then reloads so the
                    // default marker moves to that label.
                    editPrimary(sContactId, sValue, 1);
                    new LoadContactItemListTask().execute();
                }
            }
        });
        AlertDialog cmalert = cmbuilder.create();
        cmalert.show();
        myApplication.themeDrawables.RemoveAlertDialogDivider(cmalert);
    }
    
    /**
     * Sets IS_SUPER_PRIMARY to primaryTo on this contact's phone data rows whose NUMBER equals
     * contactNumber exactly as stored. Returns true when the batch ran and false on
     * RemoteException or OperationApplicationException; the caller ignores the result.
     */
    private Boolean editPrimary(String contactId, String contactNumber, int primaryTo) {
        // Create a batch update operation to update the entries
        ArrayList <ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        Boolean b;
        

        // Create the where and param to update the correct number
        String where = Data.CONTACT_ID + " = ? AND "
        + Data.MIMETYPE + " = ? AND "
        + CommonDataKinds.Phone.NUMBER + " = ?";
        
        String[] params = new String[]{contactId,
                CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                contactNumber};
        
        ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
                .withSelection(where, params) // Select our number
                .withValue(Data.IS_SUPER_PRIMARY, primaryTo) // Make the requested number
                                                             // primary or not
                .build());

        
        // Execute the batch operations
         try {
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            b = true;
        } catch (RemoteException e) {
            e.printStackTrace();
            b = false;
        } catch (OperationApplicationException e) {
            e.printStackTrace();
            b = false;
        }
        return b;
    }
}
