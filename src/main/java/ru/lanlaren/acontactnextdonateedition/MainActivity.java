/*
 * Declares the main screen of a contacts and dialer app and holds nearly all of its settings as
 * static fields: build flags, view-mode and action codes, colours, font sizes and layout sizes.
 * Three inner classes react to outside events and share one static flag,
 * MyPhoneStateListenerEvent. The phone-state listener sets the flag when a call rings or goes
 * off-hook, vibrates and can finish the activity. The call-log observer clears the flag. The
 * raw-contacts observer refreshes the adapter's image cache only while the flag is clear, so
 * contact changes that arrive during a call and before the call log updates are ignored.
 */
package ru.lanlaren.acontactnextdonateedition;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MainActivity extends Activity implements AbsListView.OnScrollListener, View.OnClickListener,
        View.OnLongClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Compile-time constants, so every branch that tests these three flags is fixed when the code
     * is built; changing one means rebuilding, not flipping a setting at runtime.
     */
    public static final boolean bDebugBuild = false;

    public static final boolean bTestBuild = false;
    public static final boolean bDonateBuild = true;

    private static final String TAG = "MainActivity";
    /**
     * These four references are static, so they are shared by every instance of the activity. Each
     * listener or observer object is an inner-class instance and keeps a reference to the activity
     * that created it. All four start as null.
     */
    private static MyPhoneStateListener myPhoneStateListener = null;
    private static TelephonyManager mTM = null;
    private static MyRawContactsContentObserver myRawContactsContentObserver = null;
    private static MyCalllogContentObserver myCalllogContentObserver = null;


    /**
     * Action strings are built on the app's package name so they stay distinct from other apps'
     * actions; any sender and receiver must use exactly the same text.
     */
    public static final String DISMISS_DIALOG_EVENT =
            "ru.lanlaren.acontactnextdonateedition.DISMISS_DIALOG";

    /**
     * Dialog ids only need to differ from one another; their values carry no other meaning.
     */
    protected final static int DIALOG_PROGRESS_COLLECTING_LOG = 3255;
    protected final static int DIALOG_FAILED_TO_COLLECT_LOGS = 3535122;
    private final static int DIALOG_REPORT_FORCE_CLOSE = 3535788;
    public final static int DIALOG_SEND_LOG = 345350;


    /**
     * Vibration pattern array; VIBRATE_NO_REPEAT (-1) is the repeat index that tells
     * Vibrator.vibrate(pattern, repeat) to play the pattern once.
     */
    private long[] mVibratePattern;
    private static final int VIBRATE_NO_REPEAT = -1;

    private static String sHeaderMain = null;
    /**
     * The mode values are not in declaration order: favorites is 0, history 1 and contacts 2. Code
     * that steps or compares modes by number must follow these values. The default mode is
     * contacts.
     */
    private static final int VIEW_MODE_CONTACTS = 2;
    private static final int VIEW_MODE_FAVORITES = 0;
    private static final int VIEW_MODE_HISTORY = 1;
    private static int iCurrentViewMode = VIEW_MODE_CONTACTS;
    /**
     * -1 matches none of the three view-mode values 0 to 2, so it never equals a valid mode.
     */
    private static int iManualSetViewMode = -1;
    /**
     * Menu item ids 0 to 9 must stay distinct from one another, or a selected item could not be
     * told apart.
     */
    private static final int MENU_ADD_TO_CONTACTS = 0;
    private static final int MENU_CALL_LOG = 1;
    private static final int MENU_CONTACTS = 2;
    private static final int MENU_FAVORITES = 3;
    private static final int MENU_SETTINGS_ID = 4;
    private static final int MENU_CLEAR_CALLLOG = 5;
    private static final int MENU_CREATE_NEW_CONTACT = 6;
    private static final int MENU_GOTO = 7;
    private static final int MENU_VIEW_SUBMODE = 8;
    private static final int MENU_EDIT_GROUPS = 9;
    /**
     * Request codes 101 to 105 are passed when starting other activities and come back in the
     * result callback; they must stay unique to route each result.
     */
    private static final int ACTIVITY_REQUEST_CODE_PREFERENCES = 101;
    private static final int ACTIVITY_REQUEST_CODE_NAVIGATE = 102;
    private static final int ACTIVITY_REQUEST_CODE_CALLLOG_DETAILS = 103;
    private static final int ACTIVITY_REQUEST_CODE_EDIT_GROUPS = 104;
    private static final int ACTIVITY_REQUEST_CODE_VOICE_RECOGNIZE = 105;
    /**
     * Item action codes 0 to 10 are stored in iListItemsElementsActions.
     */
    private static final int ITEM_ACTION_NONE = 0;
    private static final int ITEM_ACTION_SHOW_DETAILS = 1;
    private static final int ITEM_ACTION_CALL_NUMBER = 2;
    private static final int ITEM_ACTION_PHONES_LIST = 3;
    private static final int ITEM_ACTION_CREATE_SMS = 4;
    private static final int ITEM_ACTION_CONTEXT_MENU = 5;
    private static final int ITEM_ACTION_NEXT_VIEW_MODE = 6;
    private static final int ITEM_ACTION_PREV_VIEW_MODE = 7;
    private static final int ITEM_ACTION_CALL_NUMBER_SIM1 = 8;
    private static final int ITEM_ACTION_CALL_NUMBER_SIM2 = 9;
    private static final int ITEM_ACTION_SELECT_PHONE_NUMBER = 10;
    /**
     * Holds eleven ints, one more than the highest ITEM_ACTION code (10). Every slot starts at 0,
     * which equals ITEM_ACTION_NONE until the slot is assigned.
     */
    private static int[] iListItemsElementsActions = new int[11];
    /**
     * Context-menu action codes run from 0 to 14 and form a separate numbering from the
     * ITEM_ACTION codes. Some values coincide, for example 2 is a call action in both sets, while
     * others differ, for example 5.
     */
    private static final int CM_ACTION_NONE = 0;
    private static final int CM_ACTION_SHOW_DETAILS = 1;
    private static final int CM_ACTION_CALL_NUMBER = 2;
    private static final int CM_ACTION_PHONES_LIST = 3;
    private static final int CM_ACTION_CREATE_SMS = 4;
    private static final int CM_ACTION_SHOW_CONTACT = 5;
    private static final int CM_ACTION_EDIT_CONTACT = 6;
    private static final int CM_ACTION_ADD_TO_FAVORITES = 7;
    private static final int CM_ACTION_ADD_TO_CONTACTS = 8;
    private static final int CM_ACTION_CONTACT_GROUPS = 9;
    private static final int CM_ACTION_DELETE_FROM_HISTORY = 10;
    private static final int CM_ACTION_DELETE_CONTACT = 11;
    private static final int CM_ACTION_CREATE_NEW_CONTACT = 12;
    private static final int CM_ACTION_COPY_NUMBER_TO_CLIPBOARD = 13;
    private static final int CM_ACTION_SELECT_PHONE_NUMBER = 14;
    /**
     * Marker strings "-1" and "-2" are paired with display names that are not final and start as
     * null until assigned.
     */
    public static final String UNKNOWN_NUMBER = "-1";
    public static String UNKNOWN_NUMBER_NAME;
    public static final String PRIVATE_NUMBER = "-2";
    public static String PRIVATE_NUMBER_NAME;
    public static final String SUBSCRIPTION_KEY = "subscription";
    public static final String ACTION_DEFAULT_SUBSCRIPTION_CHANGED = "qualcomm.intent.action.ACTION_DEFAULT_SUBSCRIPTION_CHANGED";
    /**
     * Not final and starts false; it stays false until something sets it.
     */
    public static boolean SDK_VER_GE_16 = false;
    public static final String INTENT_SHOW_CONTACTS =
            "ru.lanlaren.acontactnextdonateedition.contacts";
    public static final String INTENT_SHOW_FAVORITES =
            "ru.lanlaren.acontactnextdonateedition.favorites";
    public static final String INTENT_SHOW_HISTORY =
            "ru.lanlaren.acontactnextdonateedition.history";
    public static final String SHOWLOADING_DIALOG_EVENT =
            "ru.lanlaren.acontactnextdonateedition.SHOWLOADING_DIALOG";
    /**
     * Static list shared by all instances; it is null until assigned.
     */
    public static ArrayList<ThemeColors> themeColors;

    public static int matchSearchType = 0;
    private static boolean matchedDigits;
    /**
     * Each highlight option pairs a boolean switch with a span object and a raw int colour.
     */
    private static ForegroundColorSpan matchedDigitsColor;
    private static int imatchedDigitsColor;
    private static boolean matchedHighlight;
    private static BackgroundColorSpan matchedHighlightColor;
    private static int imatchedHighlightColor;
    static private boolean hideDialpadOnScroll;
    static private boolean mDTMFToneEnabled;
    static private boolean matchedItalics;
    /**
     * These style spans are single static instances. Android moves an existing span when the same
     * object is set again on one Spannable, so one instance can mark only one range per text.
     */
    private static final StyleSpan ITALIC_STYLE = new StyleSpan(Typeface.ITALIC);
    static private boolean matchedBold;
    private static final StyleSpan BOLD_STYLE = new StyleSpan(Typeface.BOLD);
    static private boolean hideBottomNavigarionMenu;
    static private boolean hideT9OnStart = false;
    static private boolean noMatches = false;
    private static int btnLeftCompact_ID;
    private static int btnMiddleCompact_ID;
    private static int btnRightCompact_ID;
    /**
     * Public and starts at 0, so it reads as zero width until it is assigned.
     */
    public static int btnMiddleCompact_Width = 0;
    private static boolean showBigGroupHint = false;
    private static boolean bHideAfterCall = true;
    /**
     * Parallel per-SIM arrays of background, colour and title; they start as null.
     */
    public static Drawable[] mSIMSlotsBackground;
    public static int[] mSIMSlotsBackgroundColor;
    public static String[] mSIMSlotsBackgroundTitle;

    private static boolean bVibrateWhenCall = false;
    private static boolean bOnPauseStatic;
    /**
     * Shared call-event flag. The phone-state listener sets it on ringing or off-hook. The
     * call-log observer clears it. The raw-contacts observer skips its cache refresh while the
     * flag is set. Because it is static, all activity instances see the same value.
     */
    private static boolean MyPhoneStateListenerEvent = false;
    private static boolean showContactPictures;

    private static final int DIAL_TONE_STREAM_TYPE = 3;
    private static final int SMS = 0;
    /**
     * Tone length is 150 ms, and the volume of 80 is on ToneGenerator's 0 to 100 scale.
     */
    private static final int TONE_LENGTH_MS = 150;
    private static final int TONE_RELATIVE_VOLUME = 80;
    public static boolean bDialOverPhone;
    /**
     * Theme colour and size fields are plain ints that read 0 until assigned.
     */
    public static int clr_theme_color_application_backgroud_color;
    public static int clr_theme_color_dark_buttons_background;
    public static int clr_theme_color_dark_buttons_foreground;
    public static int clr_theme_color_dialer_button_number;
    public static int clr_theme_color_dialer_button_primary;
    public static int clr_theme_color_dialer_button_secondary;
    public static int clr_theme_color_dialog_title_text;
    public static int clr_theme_color_light_buttons_background;
    public static int clr_theme_color_light_buttons_background_startcolor;
    public static int clr_theme_color_light_buttons_foreground;
    public static int clr_theme_color_listview_item_highlight;
    public static int clr_theme_drawable_Divider;
    public static int clr_theme_drawable_DividerDark;
    public static int dialogs_corners_radius;
    public static int keypad_button_height;
    public static int keypad_button_width;
    private static String searchAlphabet;
    public static String searchAlphabetFirstRow;
    public static String searchAlphabetSecondRow;
    private static String searchKeys;
    public static int width_stroke_border;
    /**
     * Fixed 50-slot tables. Names start null and background values start 0. An index of 50 or more
     * throws ArrayIndexOutOfBoundsException.
     */
    public static String[] sSIMSlotsNames = new String[50];
    public static int[] sSIMSlotsBGValues = new int[50];
    public static int LG_DEFAULT_SUBSCRIPTION = 0;
    public static String sCurrentContactsGroup = "";
    public static boolean bShowListItemRightButton = true;
    public static boolean bEnableRedefineActionsOnPhoto = true;
    public static boolean bShowKeyboardButtonBottomMenu = true;
    public static boolean show_voice_recognize_button = true;
    public static boolean bNeedActivityRestart = false;
    public static boolean bNeedApplicationRestart = false;
    public static boolean bNeedActivitySendLogs = false;
    public static boolean bKeyboardExpandCallButton = false;
    public static boolean bShowNavigationSections = false;
    public static boolean little_friction_on_scrolling_lists = true;
    public static boolean search_auto_change_view_mode = true;
    public static boolean bottom_menu_classic_mode = false;
    public static boolean bottom_menu_compact_mode_dual = true;
    public static boolean bottom_menu_compact_mode_lefthand = true;
    public static boolean direct_call_when_1_number_in_phones_list = false;
    public static boolean add_2_call_buttons_in_phones_list = true;
    public static boolean colorize_dualsim_call_buttons = true;
    public static int bottom_menu_menu_height = 48;
    public static int screen_orientation_mode = 0;
    public static int listview_right_button_width = 48;
    public static int listview_photo_width = 56;
    public static int photo_drawtype = 2;
    /**
     * Starts at 0, so any size multiplied by it comes out as 0 until a real density is stored.
     */
    public static float metricsDensity = 0.0F;
    /**
     * Each keypad font group has its own switch, size, typeface and wrap values for portrait and
     * landscape. The defaults are 34 for numbers, 18 for the first alphabet row and 16 for the
     * second.
     */
    public static boolean font_keyb_port_numbers_change_default = false;
    public static int font_keyb_port_numbers_font_size = 34;
    public static int font_keyb_port_numbers_font_typeface = 0;
    public static int font_keyb_port_numbers_padding_left = 5;
    public static boolean font_keyb_port_numbers_word_wrap = false;
    public static boolean font_keyb_port_alphabet1_change_default = false;
    public static int font_keyb_port_alphabet1_font_size = 18;
    public static int font_keyb_port_alphabet1_font_typeface = 0;
    public static boolean font_keyb_port_alphabet1_word_wrap = false;
    public static boolean font_keyb_port_alphabet2_change_default = false;
    public static int font_keyb_port_alphabet2_font_size = 16;
    public static int font_keyb_port_alphabet2_font_typeface = 0;
    public static boolean font_keyb_port_alphabet2_word_wrap = false;
    public static boolean font_keyb_land_numbers_change_default = false;
    public static int font_keyb_land_numbers_font_size = 34;
    public static int font_keyb_land_numbers_font_typeface = 0;
    public static boolean font_keyb_land_numbers_word_wrap = false;
    public static int font_keyb_land_numbers_padding_left = 5;
    public static boolean font_keyb_land_alphabet1_change_default = false;
    public static int font_keyb_land_alphabet1_font_size = 18;
    public static int font_keyb_land_alphabet1_font_typeface = 0;
    public static boolean font_keyb_land_alphabet1_word_wrap = false;
    public static boolean font_keyb_land_alphabet2_change_default = false;
    public static int font_keyb_land_alphabet2_font_size = 16;
    public static int font_keyb_land_alphabet2_font_typeface = 0;
    public static boolean font_keyb_land_alphabet2_word_wrap = false;
    /**
     * The list-text font groups follow the same four-field pattern of switch, size, typeface and
     * wrap; section names also carry three padding values.
     */
    public static boolean font_first_last_name_change_default = false;
    public static int font_first_last_name_font_size = 18;
    public static int font_first_last_name_font_typeface = 0;
    public static boolean font_first_last_name_word_wrap = true;
    public static boolean font_section_name_change_default = false;
    public static int font_section_name_font_size = 14;
    public static int font_section_name_font_typeface = 1;
    public static int font_section_name_padding_left = 8;
    public static int font_section_name_padding_top = 5;
    public static int font_section_name_padding_bottom = 5;
    public static boolean font_section_name_word_wrap = true;
    public static boolean font_orgtitle_name_change_default = false;
    public static int font_orgtitle_name_font_size = 14;
    public static int font_orgtitle_name_font_typeface = 0;
    public static boolean font_orgtitle_name_word_wrap = false;
    public static boolean font_phonenumber_name_change_default = false;
    public static int font_phonenumber_name_font_size = 14;
    public static int font_phonenumber_name_font_typeface = 1;
    public static boolean font_phonenumber_name_word_wrap = false;
    public static boolean font_phonelabel_name_change_default = false;
    public static int font_phonelabel_name_font_size = 14;
    public static int font_phonelabel_name_font_typeface = 0;
    public static boolean font_phonelabel_name_word_wrap = false;
    /**
     * Padding values for communication-channel rows; they are paired with the switch on this line.
     */
    public static boolean change_communication_channel_padding = false;
    public static int padding_left_communication_channel = 20;
    public static int padding_top_communication_channel = 0;
    public static int padding_bottom_communication_channel = 5;
    /**
     * Dialog look: a gradient divider of height 1, a button style and list-item padding of 10 on
     * the left and right and 20 on the top and bottom.
     */
    public static boolean dialogs_divider_use_gradient = true;
    public static int dialogs_divider_height = 1;
    public static int dialogs_button_style = 1;
    public static int dialogs_listitem_padding_left = 10;
    public static int dialogs_listitem_padding_right = 10;
    public static int dialogs_listitem_padding_top = 20;
    public static int dialogs_listitem_padding_bottom = 20;
    public static boolean listview_divider_use_gradient = true;
    public static int listview_divider_height = 1;
    public static boolean listview_details_divider_use_gradient = true;
    public static int listview_details_divider_height = 1;
    /**
     * Communication-channel fonts come in plain and _default variants. The defaults differ only in
     * typeface: 0 for plain and 1 for _default.
     */
    public static boolean font_communication_channel_name_change_default = false;
    public static int font_communication_channel_name_font_size = 18;
    public static int font_communication_channel_name_font_typeface = 0;
    public static boolean font_communication_channel_name_word_wrap = false;
    public static boolean font_communication_channel_name_default_change_default = false;
    public static int font_communication_channel_name_default_font_size = 18;
    public static int font_communication_channel_name_default_font_typeface = 1;
    public static boolean font_communication_channel_name_default_word_wrap = false;
    public static boolean font_communication_channel_address_change_default = false;
    public static int font_communication_channel_address_font_size = 14;
    public static int font_communication_channel_address_font_typeface = 0;
    public static boolean font_communication_channel_address_word_wrap = false;
    public static boolean font_communication_channel_address_default_change_default = false;
    public static int font_communication_channel_address_default_font_size = 14;
    public static int font_communication_channel_address_default_font_typeface = 1;
    public static boolean font_communication_channel_address_default_word_wrap = false;
    public static boolean bThemeVersionNotSupport = false;
    /**
     * Starts at 10.
     */
    public static int iCallerIDDigitsNumber = 10;
    public static String strDialedNumber = "";
    public static boolean bUseMTKSIMSelectDialog = false;
    public static boolean bSearchAlternativeMethodShow = false;
    public static boolean smart_search_use_uppercase_delimiters = false;
    public static boolean b_forms_background_rounded_edge = true;
    public static boolean b_buttons_background_use_gradient = true;
    public static boolean b_menu_button_on_screen = true;
    public static boolean b_change_mode_animation = true;
    /**
     * Per-screen sub-mode values: history and favorites modes start at 0 and the favorites group
     * mode starts at 3.
     */
    public static int iCurrentHistroryMode = 0;
    public static int iCurrentFavoritesMode = 0;
    public static int iCurrentFavoritesShowGroupsMode = 3;
    public static boolean bContactsShowGroups = false;
    public static int iManuaDualSIMMode = 1;
    public static boolean fast_first_program_start = false;
    public static boolean use_strings_chache = false;
    public static boolean bLoadAfterCreateOnce = false;
    public static boolean bRunCreateOnce = true;
    public static boolean bNewMissedCalls = false;
    public static boolean bLockHistoryChange = false;
    public static boolean bLastNameFirst = false;
    public static boolean bFinishWhenCall = false;
    public static boolean show_contacts_wo_numbers = true;
    /**
     * Raw-typed HashSet, so duplicate entries collapse and element types are not checked when
     * compiling.
     */
    public static Set accounts_to_show_list = new HashSet<>();
    public static boolean debug_send_outgoind_calls = false;
    /**
     * Package-private statics, visible to other classes in the same package; both start at 0.
     */
    static int iDualSIMType = 0;
    static int iDualSIMSubType = 0;

    /**
     * Inner, non-static listener, so it can call the enclosing activity's vibrate and
     * activityFinish methods.
     */
    private class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            // Trace of one answered call with both options on: RINGING sets the flag and finishes
            // the activity without vibrating. OFFHOOK sets the flag, vibrates for 50 and finishes
            // again. IDLE vibrates for 50 again because the flag is still set.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // IDLE vibrates only if a ringing or off-hook event has set the flag. The flag
                    // is not cleared here; only the call-log observer clears it. An IDLE event
                    // before any call therefore stays silent.
                    if (MyPhoneStateListenerEvent)
                        if (bVibrateWhenCall) vibrate(50);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    MyPhoneStateListenerEvent = true;
                    if (bVibrateWhenCall) vibrate(50);
                    // When bFinishWhenCall is set, both OFFHOOK and RINGING close the activity, so
                    // one answered call may call activityFinish twice.
                    if (bFinishWhenCall)
                        activityFinish();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    MyPhoneStateListenerEvent = true;
                    if (bFinishWhenCall)
                        activityFinish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * With a null Handler, ContentObserver runs onChange directly on the thread that delivers the
     * notification, not on the main thread, so the work it starts must tolerate that.
     */
    private class MyRawContactsContentObserver extends ContentObserver {
        public MyRawContactsContentObserver() {
            super(null);
        }

        /**
         * Returning true asks to also receive changes caused through the cursor this observer
         * watches.
         */
        public boolean deliverSelfNotifications() {
            return true;
        }

        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            Log.w(TAG, "MyRawContactsContentObserver - Event");

            // Cache refresh is skipped while a call event is pending and resumes after the call
            // log changes. It reads myAdapter from the enclosing activity, which must already be
            // set by the time a change arrives.
            if (!MyPhoneStateListenerEvent) {
                myAdapter.imageLoader.ForceCheckAndUpdateImagesCache();
            }
        }
    }

    /**
     * Built the same way as the contacts observer, with a null Handler and self-notifications
     * turned on.
     */
    private class MyCalllogContentObserver extends ContentObserver {
        public MyCalllogContentObserver() {
            super(null);
        }

        public boolean deliverSelfNotifications() {
            return true;
        }

        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            Log.w(TAG, "MyContentObserverCalllog - Event");

            // Clearing the flag re-enables contact-driven image refreshes. It also stops the next
            // IDLE event from vibrating unless a new ringing or off-hook event comes first.
            MyPhoneStateListenerEvent = false;
        }
    }

    private WindowManager mWindowManager;

    /**
     * Public static flags that other classes can set; they start false.
     */
    public static boolean bOnPhotosContactChange = false;

    public static boolean bNeedRecalcList = false;

    private TextView ContactList_footerView;
    private String VERSION_NAME;
    private boolean bAutosaveChangesModes;
    /**
     * Per-instance pause flag; the static bOnPauseStatic above is a separate shared field.
     */
    private boolean bOnPause;
    private Button btnContacts;
    private Button btnDialpad;
    private Button btnFavorites;
    private Button btnHistory;
    private ImageButton btnLeftCompact;
    private ImageButton btnMiddle0Compact;
    private ImageButton btnMiddle1Compact;
    private ImageButton btnModeIndicator;
    private ImageButton btnRightCompact;
    private ImageButton deleteButton;
    private ImageButton dialButton;
    public ProgressDialog dialogLoading;
    private TextView digitsView;
    /**
     * The current and default scales are kept apart, so the digits view can be scaled and later
     * restored.
     */
    private float digitsViewCurrentFontScale;
    private float digitsViewDefaultFontScale;
    float fFSN;
    float fFST;
    float fTWLblW;
    private int iDialMode;
    /**
     * Layered drawables for buttons, menus, dialog titles and list sections; each is a separate
     * field per state.
     */
    private LayerDrawable ld_button_dark_normal;
    private LayerDrawable ld_button_dark_pressed;
    private LayerDrawable ld_button_dark_selected;
    private LayerDrawable ld_button_normal;
    private LayerDrawable ld_button_pressed;
    private LayerDrawable ld_button_selected;
    private LayerDrawable ld_dialog_title;
    private LayerDrawable ld_listview_section;
    private LayerDrawable ld_menu_normal;
    private LayerDrawable ld_menu_pressed;
    private MenuItem mAddToContacts;
    private boolean mBigHintReady;
    private boolean mBigHintShowing;
    private TextView mBigHintText;
    private MenuItem mChangeSubMode;
    private MenuItem mClearCallog;
    private MenuItem mEditGroups;
    private LogCollector mLogCollector;
    DBService mService;
    private boolean mShowT9Keyboard;
    private ToneGenerator mToneGenerator;
    private Vibrator mVibrator;
    /**
     * Owned by this activity; the raw-contacts observer reaches its image loader through this
     * field.
     */
    private ContactListAdapter myAdapter;
    private ListView myContactList;

}
