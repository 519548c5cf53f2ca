/*
 * Declares the main screen of a contacts and dialer app and holds nearly all of its settings as
 * static fields: build flags, view-mode and action codes, colours, font sizes and layout sizes.
 * Three inner classes react to outside events and share one static flag,
 * MyPhoneStateListenerEvent. The phone-state listener sets the flag when a call rings or goes
 * off-hook, vibrates and can finish the activity. The call-log observer clears the flag. The
 * raw-contacts observer refreshes the adapter's image cache only while the flag is clear, so
 * contact changes that arrive during a call and before the call log updates are ignored.
 */
package ru.lanlaren.acontactnext;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.Contacts;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.model.BackgroundSettings;
import app.model.ButtonConfig;
import app.model.IdHolder;
import app.model.IconDrawables;
import app.model.SavedListItem;
import app.ui.ActivityLock;
import java.util.HashMap;
import android.app.Dialog;
import android.content.SharedPreferences;
import app.callerinfo.CallerInfo;
import app.cis.CisDescription;
import app.ui.ContactListFragment;
import app.model.ActionItem;
import android.provider.ContactsContract;
import android.widget.AbsListView.OnScrollListener;
import ru.lanlaren.acontactnextdonateedition.ContactAccessor;
import android.widget.EditText;
import android.widget.FrameLayout;
import app.files.ShortcutHelper;
import app.files.ThemeUtils;
import app.settings.ContactUtils;
import app.settings.ModeSelectListener;
import app.settings.AutostartDeclineListener;
import app.settings.AutostartDialogListener;
import app.settings.AutostartDisableListener;
import app.settings.BatteryNegativeListener;
import app.settings.BatteryNeutralListener;
import app.settings.EmuiAutostartListener;
import app.settings.NotificationOptimizationListener;
import app.settings.OciCancelListener;
import app.settings.OciEnableListener;
import app.settings.OciUpdateConfirmListener;
import app.fenvivex.OciNotifications;
import app.settings.NotificationOptimizationListener2;
import app.settings.RecordingListener;
import app.settings.VoiceNeverClickListener;
import app.model.NullSafePreferences;
import ru.lanlaren.acontactnextdonateedition.R;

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


    private static int btnMiddleCompact_ID;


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

    private static boolean bOnPauseStatic = false;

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

    /**
     * Bold by default before loading. The stored preference defaults to typeface number 1 once
     * setPreferences has run.
     */
    public static int font_section_name_font_typeface                       = Typeface.BOLD;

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
            // The current list and screens read the call state through callInProgress/isCallActive.
            callInProgress = state != TelephonyManager.CALL_STATE_IDLE;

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
     * Refreshes photo caching when raw contacts change, unless a call has been flagged since the
     * last call log change.
     */
    private class MyRawContactsContentObserver extends ContentObserver {

        public MyRawContactsContentObserver() {
            super(null);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.w("MainActivity", "MyRawContactsContentObserver - Event");
            // While a call is flagged and no call log change has cleared it since, contact changes
            // do not trigger the image cache check.
            if (!MyPhoneStateListenerEvent) {
                // The current list reloads its rows (and photos); the old list refreshed its image cache.
                if (mainList != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshContacts2();
                        }
                    });
                } else {
                    myAdapter.imageLoader.ForceCheckAndUpdateImagesCache();
                }
            }
        }

    }





    /**
     * A call log change clears the call flag, so later raw contact changes refresh the image cache
     * again.
     */
    private class MyCalllogContentObserver extends ContentObserver {

        public MyCalllogContentObserver() {
            // With no Handler, onChange is not posted to a looper and runs on whichever thread
            // delivers the change, not necessarily the UI thread.
            super(null);
        }

        /**
         * Returning true means changes made by this app's own writes also reach onChange.
         */
        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.w("MainActivity", "MyContentObserverCalllog - Event");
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

	private boolean bAutosaveChangesModes = false;

    /**
     * Per-instance pause flag; the static bOnPauseStatic above is a separate shared field.
     */
    private boolean bOnPause;


    private Button btnDialpad;
 // название текущей группы
	private Button btnHistory, btnContacts, btnFavorites;



    private ImageButton btnMiddle0Compact;

    private ImageButton btnMiddle1Compact;

	private ImageButton btnLeftCompact, btnRightCompact, btnModeIndicator;


    private ImageButton deleteButton;

    private ImageButton dialButton;

    public ProgressDialog dialogLoading;

    public EditText digitsView;

  /**
   * Both start at 1.0 in onCreate.
   */
  private float digitsViewDefaultFontScale, digitsViewCurrentFontScale;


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

	private TextView tvHeaderMain, mBigHintText;

    private MenuItem mChangeSubMode;

    private MenuItem mClearCallog;

    private MenuItem mEditGroups;

    private LogCollector mLogCollector;

    /** What the old list's code path reads of the old package's DBService, which is out of the build (the manifest
     *  never declared it and nothing bound it): mService stays null, as it always did. */
    static class OldListService { ContactAccessor contactAccessor; }
    OldListService mService;

    private boolean mShowT9Keyboard;

    private ToneGenerator mToneGenerator;

    private Vibrator mVibrator;

    /**
     * Owned by this activity; the raw-contacts observer reaches its image loader through this
     * field.
     */
    private ContactListAdapter myAdapter;

    private ListView myContactList;


    /**
     * Keeps only digits, '+', '*' and '#', in order; for example "+7 (912) 345-67" becomes
     * "+791234567". An empty input gives "", and a null input throws NullPointerException.
     */
    public static String FilterNumberSymbols(String sSrcNumber) {
        String sDstNumber="";
        char c;
        for(int i=0; i<sSrcNumber.length(); i++) {
            c = sSrcNumber.charAt(i);
            if( ( c>='0' && c<='9' ) || c=='+' || c=='*' || c=='#') {
                sDstNumber = sDstNumber + c;
            }
        }
        return sDstNumber;
    }

    
    private boolean voice_recognize_enabled;

    private boolean prefVibrateOn;

    private ProgressBar pbWait;

    
    /**
     * Spans cover start to start+len with exclusive ends; a zero length adds nothing.
     */
    private static void applyHighlight(Spannable name, int start, int len) {
        if( len==0 ) return;
        if (matchedItalics) {
            name.setSpan(ITALIC_STYLE, start, start + len,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (matchedBold) {
            name.setSpan(BOLD_STYLE, start, start + len,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (matchedDigits) {
            name.setSpan(matchedDigitsColor, start, start + len,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (matchedHighlight) {
            name.setSpan(matchedHighlightColor, start, start + len,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }


    private static void highlightName(Spannable name, int iMatchPos, int iLen) {
        if( name==null || iMatchPos<0) return;
        int nName = name.length();
        // Rejects a range past the end, e.g. a name of length 5 with iMatchPos 3 and iLen 3 needs
        // 6 characters, so nothing is styled.
        if( nName<iMatchPos+iLen ) return;
        applyHighlight(name, iMatchPos, iLen );
    }

    
    /**
     * Creates new span objects on every call because a span already attached would be moved, not
     * copied, so several ranges in one name each need their own instance.
     */
    private static void applyHighlightSmartSearch(Spannable name, int start, int len) {
        if( len==0 ) return;
        if (matchedItalics) {
            Object o = new  StyleSpan(Typeface.ITALIC);
            name.setSpan(o, start, start + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (matchedBold) {
            Object o = new  StyleSpan(Typeface.BOLD);
            name.setSpan(o, start, start + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (matchedDigits) {
            Object o = new ForegroundColorSpan(imatchedDigitsColor);
            name.setSpan(o, start, start + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (matchedHighlight) {
            Object o = new BackgroundColorSpan(imatchedHighlightColor);
            name.setSpan(o, start, start + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }


    // sMatchPositions holds entries of the form "start,value." one after another
    private static void highlightNameSmartSearch(Spannable name, String sMatchPositions) {
        // A null sMatchPositions throws here rather than returning, since only name is
        // null-checked.
        if( name==null || sMatchPositions.length()<=0) return;
        String sCurrentPos = sMatchPositions;
        int iWordStart, iWordEnd;
        while( sCurrentPos.length()>0 ) {
            // Each pass reads the entry at the front, so the first ',' and '.' belong to it. For
            // "0,3.6,2." the first pass reads 0 and 3 and styles 0..3, the second styles 6..8,
            // because the second number is used as a length.
            iWordStart = Integer.valueOf( sCurrentPos.substring(0, sCurrentPos.indexOf(',')) ).intValue();
            iWordEnd = Integer.valueOf( sCurrentPos.substring( sCurrentPos.indexOf(',')+1, sCurrentPos.indexOf('.') ) ).intValue();
            // Drops the consumed entry; every entry must end with '.', otherwise indexOf gives -1
            // and substring throws.
            sCurrentPos = sCurrentPos.substring( sCurrentPos.indexOf('.')+1 );

            applyHighlightSmartSearch(name, iWordStart, iWordEnd );
        }
    }

    
    private void CorrectFileCacheMoved() {
        // The flag defaults to true, so the cleanup runs on first launch and then never again.
        if( ReadPreferencesBooleanKey("file_cache_moved_need_update",true) ) {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                
                File dir = new File(Environment.getExternalStorageDirectory(), "aContactNext");
                if( dir.exists() ) {
                    File[] files = dir.listFiles();
                    if( files!=null ) {
                        for (File f : files) {
                            if( !f.isDirectory() ) {
                                // Deletes every regular file in the folder except .png files;
                                // subdirectories are left alone.
                                if( !f.toString().toLowerCase().endsWith(".png") ) {
                                    f.delete();
                                }
                            }
                        }
                    }
                }
            }
            // Cleared even when external storage is not mounted, so an unmounted card means the
            // cleanup is skipped for good.
            SavePreferencesBooleanKey("file_cache_moved_need_update", false);
        }
    }

    
    private void CorrectSIMSlotsBGColors() {
        if( ReadPreferencesBooleanKey("sim_slots_background_need_update",true) ) {
            CorrectSIMSlotsBGColorsKey("dualsim_sim1_background_color", "0");
            CorrectSIMSlotsBGColorsKey("dualsim_sim2_background_color", "1");
            String snum;
            // Migrates 50 slot keys; a slot with no stored value defaults to i%9, e.g. slot 10
            // defaults to "1" and is saved as 17.
            for(int i=0; i<50; i++) {
                snum = String.valueOf(i);
                CorrectSIMSlotsBGColorsKey("sim_slot_"+snum+"_color", String.valueOf(i%9) );
            }
            // Clearing the flag matters because the remap is not idempotent: a second pass would
            // read the new 44 as out of range and save 0.
            SavePreferencesBooleanKey("sim_slots_background_need_update", false);
        }
    }

    
    // Maps an old colour index stored in the preference to the new colour list index
    private void CorrectSIMSlotsBGColorsKey(String key, String defvalue) {
        // A stored value that is not an integer throws NumberFormatException and aborts the whole
        // migration.
        int oldcolor = Integer.parseInt( ReadPreferencesStringKey(key, defvalue) );
        int color = 0;
        switch( oldcolor ) {
            case 0: color = 44; break;
            case 1: color = 17; break;
            case 2: color = 5; break;
            case 3: color = 29; break;
            case 4: color = 41; break;
            case 5: color = 14; break;
            case 6: color = 8; break;
            case 7: color = 11; break;
            case 8: color = 23; break;
            // Any value outside 0..8 is saved as 0.
            default: break;
        }
        
        SavePreferencesStringKey(key, String.valueOf(color));
    }

    BroadcastReceiver onACTION_DEFAULT_SUBSCRIPTION_CHANGED = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {

            // Falls back to subscription 0 when the intent carries no "subscription" extra.
            int subscription = intent.getIntExtra("subscription", 0);
            LG_DEFAULT_SUBSCRIPTION = subscription;
        }
    };

    
    /**
     * One detector per dial-pad key and bottom button, each its own instance.
     */
    private final SwipeDetector onTouchListener1 = new SwipeDetector(true);

    private final SwipeDetector onTouchListener2 = new SwipeDetector(true);

    private final SwipeDetector onTouchListener3 = new SwipeDetector(true);

    private final SwipeDetector onTouchListener4 = new SwipeDetector(true);

    private final SwipeDetector onTouchListener5 = new SwipeDetector(true);

    private final SwipeDetector onTouchListener6 = new SwipeDetector(true);

    private final SwipeDetector onTouchListener7 = new SwipeDetector(true);

    private final SwipeDetector onTouchListener8 = new SwipeDetector(true);

    private final SwipeDetector onTouchListener9 = new SwipeDetector(true);

    private final SwipeDetector onTouchListenerStar = new SwipeDetector(true);

    private final SwipeDetector onTouchListener0 = new SwipeDetector(true);

    private final SwipeDetector onTouchListenerPound = new SwipeDetector(true);

    private final SwipeDetector onTouchListenerBtnDial = new SwipeDetector(true);

    private final SwipeDetector onTouchListenerBtnDelete = new SwipeDetector(true);

    private final SwipeDetector onTouchListenerDigits = new SwipeDetector(true);

    private final SwipeDetector onTouchListenerKeyboardUpDn = new SwipeDetector(true);

    private final SwipeDetector onTouchListenerBtnFavorites = new SwipeDetector(true);

    private final SwipeDetector onTouchListenerBtnHistory = new SwipeDetector(true);

    private final SwipeDetector onTouchListenerBtnContacts = new SwipeDetector(true);

    private final SwipeDetector onTouchListenerBtnKeyBoard = new SwipeDetector(true);

    private final SwipeDetector onLVItemTouchListener = new SwipeDetector(false);

    
    BroadcastReceiver onShowLoadingDialog = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            // Shows a new dialog only when none exists or the last one is no longer showing, so
            // repeated broadcasts do not stack dialogs.
            boolean bShow=false;
            if( dialogLoading==null ) {
                bShow = true;
            } else {
                if( !dialogLoading.isShowing() ) bShow = true;
            }
            if( bShow ) {
                dialogLoading = ProgressDialog.show(MainActivity.this, "", getResources().getString(R.string.wait_message), false);
            }
        }
    };

    BroadcastReceiver onShowDismisssDialog = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            // The reference is kept after dismiss; the next show request relies on isShowing()
            // returning false.
            if( dialogLoading!=null ) {
                dialogLoading.dismiss();
            }
        }
    };

    boolean mBound = false;

    boolean programStartDone = false;


  /**
   * Wall-clock milliseconds, taken as the very first step of onCreate, before crash-log handling
   * and theme work.
   */
  private long programStartTime = 0;



    BroadcastReceiver onReloadListEvent = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            // A non-null intent is enough to trigger a full recalculate; the intent's content is
            // not read.
            if (intent != null)
                recalculate();
        }
    };


    /** The offline caller-id service's answer about a history number goes into the list's cache and the rows are bound again. */
    BroadcastReceiver onOciServiceEvent = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            fillContactLookup(new CallerInfo(intent.getExtras()));
            recalculate();
        }
    };

    private boolean bFinishOnPause = false;

    
    Typeface tfAlphabet1, tfAlphabet2, tfAlphabet;

    String sTWLblN, sTWLblT;

    
    private Object mToneGeneratorLock = new Object();

    /**
     * A no-argument Handler attaches to the Looper of the thread that builds the activity.
     */
    public Handler uiHandler = new Handler();

    private SearchTask mSearchTask = new SearchTask();


    private BigHintRemoveWindow mBigHintRemoveWindow = new BigHintRemoveWindow();

    private String mBigHintPrevLetter = "";

    private boolean mBottomNavigation = false;

    private float fBottomInterfaceScale = 1.0f;

    private float fBottomInterfaceScaleLabels = 1.0f;

    private int iPrevisionViewMode = -1;


    /**
     * Posted through uiHandler, it runs removeBigHintWindow() later; one instance is held in
     * mBigHintRemoveWindow, and Handler.removeCallbacks matches by instance, so reusing it lets a
     * pending removal be cancelled.
     */
    private final class BigHintRemoveWindow implements Runnable {
        @Override
        public void run() {
            removeBigHintWindow();
        }
    }


	/**
	 * Fills themeColors with one entry per style: 19 colour families with a base, Light and Dark
	 * style each (57 entries), then one Black entry, for 58 in total. Each entry gets a style
	 * resource id, a display name, and ten colours read through getResources() in ascending shade
	 * order 50, 100, 200 … 900. Because it needs the activity's Resources, it can only run on an
	 * instance whose resources are available. Every colour lookup runs again on each call, so
	 * calling it repeatedly repeats about 580 resource reads.
	 */
	private void FillThemeColors() {
		// Each call creates a new list instead of clearing the old one. Code that kept a reference
		// to an earlier list keeps seeing that list, and entries are never duplicated by calling
		// this method twice.
		themeColors = new ArrayList<ThemeColors>();
		// Index 0 is the Red base style. The constructor arguments are always the style id, then
		// the display name, then the ten shades from lightest key (50) to 900. Every entry below
		// keeps this order.
		themeColors.add(new ThemeColors(R.style.MainTheme_Red,
				"Red",
				getResources().getColor(R.color.theme_red_color_50),
				getResources().getColor(R.color.theme_red_color_100),
				getResources().getColor(R.color.theme_red_color_200),
				getResources().getColor(R.color.theme_red_color_300),
				getResources().getColor(R.color.theme_red_color_400),
				getResources().getColor(R.color.theme_red_color_500),
				getResources().getColor(R.color.theme_red_color_600),
				getResources().getColor(R.color.theme_red_color_700),
				getResources().getColor(R.color.theme_red_color_800),
				getResources().getColor(R.color.theme_red_color_900)));
		// Index 1. The Light variant passes the same ten red shades as the base entry. Only the
		// style id and the name differ, so any visual difference between variants comes from the
		// style resources, not from these colours.
		themeColors.add(new ThemeColors(R.style.MainTheme_Red_Light,
				"Red.Light",
				getResources().getColor(R.color.theme_red_color_50),
				getResources().getColor(R.color.theme_red_color_100),
				getResources().getColor(R.color.theme_red_color_200),
				getResources().getColor(R.color.theme_red_color_300),
				getResources().getColor(R.color.theme_red_color_400),
				getResources().getColor(R.color.theme_red_color_500),
				getResources().getColor(R.color.theme_red_color_600),
				getResources().getColor(R.color.theme_red_color_700),
				getResources().getColor(R.color.theme_red_color_800),
				getResources().getColor(R.color.theme_red_color_900)));
		// Index 2, the Dark variant. It also uses the unchanged red shades, so the three Red
		// entries have identical colour arrays.
		themeColors.add(new ThemeColors(R.style.MainTheme_Red_Dark,
				"Red.Dark",
				getResources().getColor(R.color.theme_red_color_50),
				getResources().getColor(R.color.theme_red_color_100),
				getResources().getColor(R.color.theme_red_color_200),
				getResources().getColor(R.color.theme_red_color_300),
				getResources().getColor(R.color.theme_red_color_400),
				getResources().getColor(R.color.theme_red_color_500),
				getResources().getColor(R.color.theme_red_color_600),
				getResources().getColor(R.color.theme_red_color_700),
				getResources().getColor(R.color.theme_red_color_800),
				getResources().getColor(R.color.theme_red_color_900)));
		// Indices 3 to 5 hold the Pink family, in the same base, Light, Dark order as Red. Each
		// family in this method takes three consecutive slots, so a family's base entry is at
		// three times its family position: Pink is family 1, so its base is at 1 × 3 = 3.
		themeColors.add(new ThemeColors(R.style.MainTheme_Pink,
				"Pink",
				getResources().getColor(R.color.theme_pink_color_50),
				getResources().getColor(R.color.theme_pink_color_100),
				getResources().getColor(R.color.theme_pink_color_200),
				getResources().getColor(R.color.theme_pink_color_300),
				getResources().getColor(R.color.theme_pink_color_400),
				getResources().getColor(R.color.theme_pink_color_500),
				getResources().getColor(R.color.theme_pink_color_600),
				getResources().getColor(R.color.theme_pink_color_700),
				getResources().getColor(R.color.theme_pink_color_800),
				getResources().getColor(R.color.theme_pink_color_900)));
		// Index 4. Display names for variants join the family name and the variant with a dot, as
		// "Pink.Light".
		themeColors.add(new ThemeColors(R.style.MainTheme_Pink_Light,
				"Pink.Light",
				getResources().getColor(R.color.theme_pink_color_50),
				getResources().getColor(R.color.theme_pink_color_100),
				getResources().getColor(R.color.theme_pink_color_200),
				getResources().getColor(R.color.theme_pink_color_300),
				getResources().getColor(R.color.theme_pink_color_400),
				getResources().getColor(R.color.theme_pink_color_500),
				getResources().getColor(R.color.theme_pink_color_600),
				getResources().getColor(R.color.theme_pink_color_700),
				getResources().getColor(R.color.theme_pink_color_800),
				getResources().getColor(R.color.theme_pink_color_900)));
		// Index 5, the last Pink slot. The next family starts at 6.
		themeColors.add(new ThemeColors(R.style.MainTheme_Pink_Dark,
				"Pink.Dark",
				getResources().getColor(R.color.theme_pink_color_50),
				getResources().getColor(R.color.theme_pink_color_100),
				getResources().getColor(R.color.theme_pink_color_200),
				getResources().getColor(R.color.theme_pink_color_300),
				getResources().getColor(R.color.theme_pink_color_400),
				getResources().getColor(R.color.theme_pink_color_500),
				getResources().getColor(R.color.theme_pink_color_600),
				getResources().getColor(R.color.theme_pink_color_700),
				getResources().getColor(R.color.theme_pink_color_800),
				getResources().getColor(R.color.theme_pink_color_900)));
		// Indices 6 to 8 hold the Purple family, family 2, base at 2 × 3 = 6.
		themeColors.add(new ThemeColors(R.style.MainTheme_Purple,
				"Purple",
				getResources().getColor(R.color.theme_purple_color_50),
				getResources().getColor(R.color.theme_purple_color_100),
				getResources().getColor(R.color.theme_purple_color_200),
				getResources().getColor(R.color.theme_purple_color_300),
				getResources().getColor(R.color.theme_purple_color_400),
				getResources().getColor(R.color.theme_purple_color_500),
				getResources().getColor(R.color.theme_purple_color_600),
				getResources().getColor(R.color.theme_purple_color_700),
				getResources().getColor(R.color.theme_purple_color_800),
				getResources().getColor(R.color.theme_purple_color_900)));
		themeColors.add(new ThemeColors(R.style.MainTheme_Purple_Light,
				"Purple.Light",
				getResources().getColor(R.color.theme_purple_color_50),
				getResources().getColor(R.color.theme_purple_color_100),
				getResources().getColor(R.color.theme_purple_color_200),
				getResources().getColor(R.color.theme_purple_color_300),
				getResources().getColor(R.color.theme_purple_color_400),
				getResources().getColor(R.color.theme_purple_color_500),
				getResources().getColor(R.color.theme_purple_color_600),
				getResources().getColor(R.color.theme_purple_color_700),
				getResources().getColor(R.color.theme_purple_color_800),
				getResources().getColor(R.color.theme_purple_color_900)));
		themeColors.add(new ThemeColors(R.style.MainTheme_Purple_Dark,
				"Purple.Dark",
				getResources().getColor(R.color.theme_purple_color_50),
				getResources().getColor(R.color.theme_purple_color_100),
				getResources().getColor(R.color.theme_purple_color_200),
				getResources().getColor(R.color.theme_purple_color_300),
				getResources().getColor(R.color.theme_purple_color_400),
				getResources().getColor(R.color.theme_purple_color_500),
				getResources().getColor(R.color.theme_purple_color_600),
				getResources().getColor(R.color.theme_purple_color_700),
				getResources().getColor(R.color.theme_purple_color_800),
				getResources().getColor(R.color.theme_purple_color_900)));
		// Indices 9 to 11 hold Deep Purple. Its display name contains a space while its style and
		// colour resource names do not, so the display string cannot be turned into a resource
		// name by simple concatenation.
		themeColors.add(new ThemeColors(R.style.MainTheme_DeepPurple,
				"Deep Purple",
				getResources().getColor(R.color.theme_deeppurple_color_50),
				getResources().getColor(R.color.theme_deeppurple_color_100),
				getResources().getColor(R.color.theme_deeppurple_color_200),
				getResources().getColor(R.color.theme_deeppurple_color_300),
				getResources().getColor(R.color.theme_deeppurple_color_400),
				getResources().getColor(R.color.theme_deeppurple_color_500),
				getResources().getColor(R.color.theme_deeppurple_color_600),
				getResources().getColor(R.color.theme_deeppurple_color_700),
				getResources().getColor(R.color.theme_deeppurple_color_800),
				getResources().getColor(R.color.theme_deeppurple_color_900)));
		// Index 10. The variant name keeps the space, giving "Deep Purple.Light".
		themeColors.add(new ThemeColors(R.style.MainTheme_DeepPurple_Light,
				"Deep Purple.Light",
				getResources().getColor(R.color.theme_deeppurple_color_50),
				getResources().getColor(R.color.theme_deeppurple_color_100),
				getResources().getColor(R.color.theme_deeppurple_color_200),
				getResources().getColor(R.color.theme_deeppurple_color_300),
				getResources().getColor(R.color.theme_deeppurple_color_400),
				getResources().getColor(R.color.theme_deeppurple_color_500),
				getResources().getColor(R.color.theme_deeppurple_color_600),
				getResources().getColor(R.color.theme_deeppurple_color_700),
				getResources().getColor(R.color.theme_deeppurple_color_800),
				getResources().getColor(R.color.theme_deeppurple_color_900)));
		themeColors.add(new ThemeColors(R.style.MainTheme_DeepPurple_Dark,
				"Deep Purple.Dark",
				getResources().getColor(R.color.theme_deeppurple_color_50),
				getResources().getColor(R.color.theme_deeppurple_color_100),
				getResources().getColor(R.color.theme_deeppurple_color_200),
				getResources().getColor(R.color.theme_deeppurple_color_300),
				getResources().getColor(R.color.theme_deeppurple_color_400),
				getResources().getColor(R.color.theme_deeppurple_color_500),
				getResources().getColor(R.color.theme_deeppurple_color_600),
				getResources().getColor(R.color.theme_deeppurple_color_700),
				getResources().getColor(R.color.theme_deeppurple_color_800),
				getResources().getColor(R.color.theme_deeppurple_color_900)));
		// Indices 12 to 14 hold the Indigo family, family 4, base at 4 × 3 = 12.
		themeColors.add(new ThemeColors(R.style.MainTheme_Indigo,
				"Indigo",
				getResources().getColor(R.color.theme_indigo_color_50),
				getResources().getColor(R.color.theme_indigo_color_100),
				getResources().getColor(R.color.theme_indigo_color_200),
				getResources().getColor(R.color.theme_indigo_color_300),
				getResources().getColor(R.color.theme_indigo_color_400),
				getResources().getColor(R.color.theme_indigo_color_500),
				getResources().getColor(R.color.theme_indigo_color_600),
				getResources().getColor(R.color.theme_indigo_color_700),
				getResources().getColor(R.color.theme_indigo_color_800),
				getResources().getColor(R.color.theme_indigo_color_900)));
		themeColors.add(new ThemeColors(R.style.MainTheme_Indigo_Light,
				"Indigo.Light",
				getResources().getColor(R.color.theme_indigo_color_50),
				getResources().getColor(R.color.theme_indigo_color_100),
				getResources().getColor(R.color.theme_indigo_color_200),
				getResources().getColor(R.color.theme_indigo_color_300),
				getResources().getColor(R.color.theme_indigo_color_400),
				getResources().getColor(R.color.theme_indigo_color_500),
				getResources().getColor(R.color.theme_indigo_color_600),
				getResources().getColor(R.color.theme_indigo_color_700),
				getResources().getColor(R.color.theme_indigo_color_800),
				getResources().getColor(R.color.theme_indigo_color_900)));
		themeColors.add(new ThemeColors(R.style.MainTheme_Indigo_Dark,
				"Indigo.Dark",
				getResources().getColor(R.color.theme_indigo_color_50),
				getResources().getColor(R.color.theme_indigo_color_100),
				getResources().getColor(R.color.theme_indigo_color_200),
				getResources().getColor(R.color.theme_indigo_color_300),
				getResources().getColor(R.color.theme_indigo_color_400),
				getResources().getColor(R.color.theme_indigo_color_500),
				getResources().getColor(R.color.theme_indigo_color_600),
				getResources().getColor(R.color.theme_indigo_color_700),
				getResources().getColor(R.color.theme_indigo_color_800),
				getResources().getColor(R.color.theme_indigo_color_900)));
		// Indices 15 to 17 hold the Blue family.
		themeColors.add(new ThemeColors(R.style.MainTheme_Blue,
				"Blue",
				getResources().getColor(R.color.theme_blue_color_50),
				getResources().getColor(R.color.theme_blue_color_100),
				getResources().getColor(R.color.theme_blue_color_200),
				getResources().getColor(R.color.theme_blue_color_300),
				getResources().getColor(R.color.theme_blue_color_400),
				getResources().getColor(R.color.theme_blue_color_500),
				getResources().getColor(R.color.theme_blue_color_600),
				getResources().getColor(R.color.theme_blue_color_700),
				getResources().getColor(R.color.theme_blue_color_800),
				getResources().getColor(R.color.theme_blue_color_900)));
		themeColors.add(new ThemeColors(R.style.MainTheme_Blue_Light,
				"Blue.Light",
				getResources().getColor(R.color.theme_blue_color_50),
				getResources().getColor(R.color.theme_blue_color_100),
				getResources().getColor(R.color.theme_blue_color_200),
				getResources().getColor(R.color.theme_blue_color_300),
				getResources().getColor(R.color.theme_blue_color_400),
				getResources().getColor(R.color.theme_blue_color_500),
				getResources().getColor(R.color.theme_blue_color_600),
				getResources().getColor(R.color.theme_blue_color_700),
				getResources().getColor(R.color.theme_blue_color_800),
				getResources().getColor(R.color.theme_blue_color_900)));
		themeColors.add(new ThemeColors(R.style.MainTheme_Blue_Dark,
				"Blue.Dark",
				getResources().getColor(R.color.theme_blue_color_50),
				getResources().getColor(R.color.theme_blue_color_100),
				getResources().getColor(R.color.theme_blue_color_200),
				getResources().getColor(R.color.theme_blue_color_300),
				getResources().getColor(R.color.theme_blue_color_400),
				getResources().getColor(R.color.theme_blue_color_500),
				getResources().getColor(R.color.theme_blue_color_600),
				getResources().getColor(R.color.theme_blue_color_700),
				getResources().getColor(R.color.theme_blue_color_800),
				getResources().getColor(R.color.theme_blue_color_900)));
		// Indices 18 to 20 hold Light Blue. "Light" appears here as part of the family name and is
		// separate from the ".Light" variant suffix, so the next entry's name, "Light Blue.Light",
		// contains the word twice.
		themeColors.add(new ThemeColors(R.style.MainTheme_LightBlue,
				"Light Blue",
				getResources().getColor(R.color.theme_lightblue_color_50),
				getResources().getColor(R.color.theme_lightblue_color_100),
				getResources().getColor(R.color.theme_lightblue_color_200),
				getResources().getColor(R.color.theme_lightblue_color_300),
				getResources().getColor(R.color.theme_lightblue_color_400),
				getResources().getColor(R.color.theme_lightblue_color_500),
				getResources().getColor(R.color.theme_lightblue_color_600),
				getResources().getColor(R.color.theme_lightblue_color_700),
				getResources().getColor(R.color.theme_lightblue_color_800),
				getResources().getColor(R.color.theme_lightblue_color_900)));
		themeColors.add(new ThemeColors(R.style.MainTheme_LightBlue_Light,
				"Light Blue.Light",
				getResources().getColor(R.color.theme_lightblue_color_50),
				getResources().getColor(R.color.theme_lightblue_color_100),
				getResources().getColor(R.color.theme_lightblue_color_200),
				getResources().getColor(R.color.theme_lightblue_color_300),
				getResources().getColor(R.color.theme_lightblue_color_400),
				getResources().getColor(R.color.theme_lightblue_color_500),
				getResources().getColor(R.color.theme_lightblue_color_600),
				getResources().getColor(R.color.theme_lightblue_color_700),
				getResources().getColor(R.color.theme_lightblue_color_800),
				getResources().getColor(R.color.theme_lightblue_color_900)));
		themeColors.add(new ThemeColors(R.style.MainTheme_LightBlue_Dark,
				"Light Blue.Dark",
				getResources().getColor(R.color.theme_lightblue_color_50),
				getResources().getColor(R.color.theme_lightblue_color_100),
				getResources().getColor(R.color.theme_lightblue_color_200),
				getResources().getColor(R.color.theme_lightblue_color_300),
				getResources().getColor(R.color.theme_lightblue_color_400),
				getResources().getColor(R.color.theme_lightblue_color_500),
				getResources().getColor(R.color.theme_lightblue_color_600),
				getResources().getColor(R.color.theme_lightblue_color_700),
				getResources().getColor(R.color.theme_lightblue_color_800),
				getResources().getColor(R.color.theme_lightblue_color_900)));
		// Indices 21 to 23 hold the Cyan family.
		themeColors.add(new ThemeColors(R.style.MainTheme_Cyan,
				"Cyan",
				getResources().getColor(R.color.theme_cyan_color_50),
				getResources().getColor(R.color.theme_cyan_color_100),
				getResources().getColor(R.color.theme_cyan_color_200),
				getResources().getColor(R.color.theme_cyan_color_300),
				getResources().getColor(R.color.theme_cyan_color_400),
				getResources().getColor(R.color.theme_cyan_color_500),
				getResources().getColor(R.color.theme_cyan_color_600),
				getResources().getColor(R.color.theme_cyan_color_700),
				getResources().getColor(R.color.theme_cyan_color_800),
				getResources().getColor(R.color.theme_cyan_color_900)));
		themeColors.add(new ThemeColors(R.style.MainTheme_Cyan_Light,
				"Cyan.Light",
				getResources().getColor(R.color.theme_cyan_color_50),
				getResources().getColor(R.color.theme_cyan_color_100),
				getResources().getColor(R.color.theme_cyan_color_200),
				getResources().getColor(R.color.theme_cyan_color_300),
				getResources().getColor(R.color.theme_cyan_color_400),
				getResources().getColor(R.color.theme_cyan_color_500),
				getResources().getColor(R.color.theme_cyan_color_600),
				getResources().getColor(R.color.theme_cyan_color_700),
				getResources().getColor(R.color.theme_cyan_color_800),
				getResources().getColor(R.color.theme_cyan_color_900)));
		themeColors.add(new ThemeColors(R.style.MainTheme_Cyan_Dark,
				"Cyan.Dark",
				getResources().getColor(R.color.theme_cyan_color_50),
				getResources().getColor(R.color.theme_cyan_color_100),
				getResources().getColor(R.color.theme_cyan_color_200),
				getResources().getColor(R.color.theme_cyan_color_300),
				getResources().getColor(R.color.theme_cyan_color_400),
				getResources().getColor(R.color.theme_cyan_color_500),
				getResources().getColor(R.color.theme_cyan_color_600),
				getResources().getColor(R.color.theme_cyan_color_700),
				getResources().getColor(R.color.theme_cyan_color_800),
				getResources().getColor(R.color.theme_cyan_color_900)));
		// Indices 24 to 26 hold the Teal family.
		themeColors.add(new ThemeColors(R.style.MainTheme_Teal,
				"Teal",
				getResources().getColor(R.color.theme_teal_color_50),
				getResources().getColor(R.color.theme_teal_color_100),
				getResources().getColor(R.color.theme_teal_color_200),
				getResources().getColor(R.color.theme_teal_color_300),
				getResources().getColor(R.color.theme_teal_color_400),
				getResources().getColor(R.color.theme_teal_color_500),
				getResources().getColor(R.color.theme_teal_color_600),
				getResources().getColor(R.color.theme_teal_color_700),
				getResources().getColor(R.color.theme_teal_color_800),
				getResources().getColor(R.color.theme_teal_color_900)));
		themeColors.add(new ThemeColors(R.style.MainTheme_Teal_Light,
				"Teal.Light",
				getResources().getColor(R.color.theme_teal_color_50),
				getResources().getColor(R.color.theme_teal_color_100),
				getResources().getColor(R.color.theme_teal_color_200),
				getResources().getColor(R.color.theme_teal_color_300),
				getResources().getColor(R.color.theme_teal_color_400),
				getResources().getColor(R.color.theme_teal_color_500),
				getResources().getColor(R.color.theme_teal_color_600),
				getResources().getColor(R.color.theme_teal_color_700),
				getResources().getColor(R.color.theme_teal_color_800),
				getResources().getColor(R.color.theme_teal_color_900)));
		themeColors.add(new ThemeColors(R.style.MainTheme_Teal_Dark,
				"Teal.Dark",
				getResources().getColor(R.color.theme_teal_color_50),
				getResources().getColor(R.color.theme_teal_color_100),
				getResources().getColor(R.color.theme_teal_color_200),
				getResources().getColor(R.color.theme_teal_color_300),
				getResources().getColor(R.color.theme_teal_color_400),
				getResources().getColor(R.color.theme_teal_color_500),
				getResources().getColor(R.color.theme_teal_color_600),
				getResources().getColor(R.color.theme_teal_color_700),
				getResources().getColor(R.color.theme_teal_color_800),
				getResources().getColor(R.color.theme_teal_color_900)));
		// Indices 27 to 29 hold the Green family, family 9, base at 9 × 3 = 27.
		themeColors.add(new ThemeColors(R.style.MainTheme_Green,
				"Green",
				getResources().getColor(R.color.theme_green_color_50),
				getResources().getColor(R.color.theme_green_color_100),
				getResources().getColor(R.color.theme_green_color_200),
				getResources().getColor(R.color.theme_green_color_300),
				getResources().getColor(R.color.theme_green_color_400),
				getResources().getColor(R.color.theme_green_color_500),
				getResources().getColor(R.color.theme_green_color_600),
				getResources().getColor(R.color.theme_green_color_700),
				getResources().getColor(R.color.theme_green_color_800),
				getResources().getColor(R.color.theme_green_color_900)));
		themeColors.add(new ThemeColors(R.style.MainTheme_Green_Light,
				"Green.Light",
				getResources().getColor(R.color.theme_green_color_50),
				getResources().getColor(R.color.theme_green_color_100),
				getResources().getColor(R.color.theme_green_color_200),
				getResources().getColor(R.color.theme_green_color_300),
				getResources().getColor(R.color.theme_green_color_400),
				getResources().getColor(R.color.theme_green_color_500),
				getResources().getColor(R.color.theme_green_color_600),
				getResources().getColor(R.color.theme_green_color_700),
				getResources().getColor(R.color.theme_green_color_800),
				getResources().getColor(R.color.theme_green_color_900)));
		themeColors.add(new ThemeColors(R.style.MainTheme_Green_Dark,
				"Green.Dark",
				getResources().getColor(R.color.theme_green_color_50),
				getResources().getColor(R.color.theme_green_color_100),
				getResources().getColor(R.color.theme_green_color_200),
				getResources().getColor(R.color.theme_green_color_300),
				getResources().getColor(R.color.theme_green_color_400),
				getResources().getColor(R.color.theme_green_color_500),
				getResources().getColor(R.color.theme_green_color_600),
				getResources().getColor(R.color.theme_green_color_700),
				getResources().getColor(R.color.theme_green_color_800),
				getResources().getColor(R.color.theme_green_color_900)));
		// Indices 30 to 32 hold Light Green. As with Light Blue, the family name already begins
		// with "Light".
		themeColors.add(new ThemeColors(R.style.MainTheme_LightGreen,
				"Light Green",
				getResources().getColor(R.color.theme_lightgreen_color_50),
				getResources().getColor(R.color.theme_lightgreen_color_100),
				getResources().getColor(R.color.theme_lightgreen_color_200),
				getResources().getColor(R.color.theme_lightgreen_color_300),
				getResources().getColor(R.color.theme_lightgreen_color_400),
				getResources().getColor(R.color.theme_lightgreen_color_500),
				getResources().getColor(R.color.theme_lightgreen_color_600),
				getResources().getColor(R.color.theme_lightgreen_color_700),
				getResources().getColor(R.color.theme_lightgreen_color_800),
				getResources().getColor(R.color.theme_lightgreen_color_900)));
		themeColors.add(new ThemeColors(R.style.MainTheme_LightGreen_Light,
				"Light Green.Light",
				getResources().getColor(R.color.theme_lightgreen_color_50),
				getResources().getColor(R.color.theme_lightgreen_color_100),
				getResources().getColor(R.color.theme_lightgreen_color_200),
				getResources().getColor(R.color.theme_lightgreen_color_300),
				getResources().getColor(R.color.theme_lightgreen_color_400),
				getResources().getColor(R.color.theme_lightgreen_color_500),
				getResources().getColor(R.color.theme_lightgreen_color_600),
				getResources().getColor(R.color.theme_lightgreen_color_700),
				getResources().getColor(R.color.theme_lightgreen_color_800),
				getResources().getColor(R.color.theme_lightgreen_color_900)));
		themeColors.add(new ThemeColors(R.style.MainTheme_LightGreen_Dark,
				"Light Green.Dark",
				getResources().getColor(R.color.theme_lightgreen_color_50),
				getResources().getColor(R.color.theme_lightgreen_color_100),
				getResources().getColor(R.color.theme_lightgreen_color_200),
				getResources().getColor(R.color.theme_lightgreen_color_300),
				getResources().getColor(R.color.theme_lightgreen_color_400),
				getResources().getColor(R.color.theme_lightgreen_color_500),
				getResources().getColor(R.color.theme_lightgreen_color_600),
				getResources().getColor(R.color.theme_lightgreen_color_700),
				getResources().getColor(R.color.theme_lightgreen_color_800),
				getResources().getColor(R.color.theme_lightgreen_color_900)));
		// Indices 33 to 35 hold the Lime family.
		themeColors.add(new ThemeColors(R.style.MainTheme_Lime,
				"Lime",
				getResources().getColor(R.color.theme_lime_color_50),
				getResources().getColor(R.color.theme_lime_color_100),
				getResources().getColor(R.color.theme_lime_color_200),
				getResources().getColor(R.color.theme_lime_color_300),
				getResources().getColor(R.color.theme_lime_color_400),
				getResources().getColor(R.color.theme_lime_color_500),
				getResources().getColor(R.color.theme_lime_color_600),
				getResources().getColor(R.color.theme_lime_color_700),
				getResources().getColor(R.color.theme_lime_color_800),
				getResources().getColor(R.color.theme_lime_color_900)));
		themeColors.add(new ThemeColors(R.style.MainTheme_Lime_Light,
				"Lime.Light",
				getResources().getColor(R.color.theme_lime_color_50),
				getResources().getColor(R.color.theme_lime_color_100),
				getResources().getColor(R.color.theme_lime_color_200),
				getResources().getColor(R.color.theme_lime_color_300),
				getResources().getColor(R.color.theme_lime_color_400),
				getResources().getColor(R.color.theme_lime_color_500),
				getResources().getColor(R.color.theme_lime_color_600),
				getResources().getColor(R.color.theme_lime_color_700),
				getResources().getColor(R.color.theme_lime_color_800),
				getResources().getColor(R.color.theme_lime_color_900)));
		themeColors.add(new ThemeColors(R.style.MainTheme_Lime_Dark,
				"Lime.Dark",
				getResources().getColor(R.color.theme_lime_color_50),
				getResources().getColor(R.color.theme_lime_color_100),
				getResources().getColor(R.color.theme_lime_color_200),
				getResources().getColor(R.color.theme_lime_color_300),
				getResources().getColor(R.color.theme_lime_color_400),
				getResources().getColor(R.color.theme_lime_color_500),
				getResources().getColor(R.color.theme_lime_color_600),
				getResources().getColor(R.color.theme_lime_color_700),
				getResources().getColor(R.color.theme_lime_color_800),
				getResources().getColor(R.color.theme_lime_color_900)));
		// Indices 36 to 38 hold the Yellow family.
		themeColors.add(new ThemeColors(R.style.MainTheme_Yellow,
				"Yellow",
				getResources().getColor(R.color.theme_yellow_color_50),
				getResources().getColor(R.color.theme_yellow_color_100),
				getResources().getColor(R.color.theme_yellow_color_200),
				getResources().getColor(R.color.theme_yellow_color_300),
				getResources().getColor(R.color.theme_yellow_color_400),
				getResources().getColor(R.color.theme_yellow_color_500),
				getResources().getColor(R.color.theme_yellow_color_600),
				getResources().getColor(R.color.theme_yellow_color_700),
				getResources().getColor(R.color.theme_yellow_color_800),
				getResources().getColor(R.color.theme_yellow_color_900)));
		themeColors.add(new ThemeColors(R.style.MainTheme_Yellow_Light,
				"Yellow.Light",
				getResources().getColor(R.color.theme_yellow_color_50),
				getResources().getColor(R.color.theme_yellow_color_100),
				getResources().getColor(R.color.theme_yellow_color_200),
				getResources().getColor(R.color.theme_yellow_color_300),
				getResources().getColor(R.color.theme_yellow_color_400),
				getResources().getColor(R.color.theme_yellow_color_500),
				getResources().getColor(R.color.theme_yellow_color_600),
				getResources().getColor(R.color.theme_yellow_color_700),
				getResources().getColor(R.color.theme_yellow_color_800),
				getResources().getColor(R.color.theme_yellow_color_900)));
		themeColors.add(new ThemeColors(R.style.MainTheme_Yellow_Dark,
				"Yellow.Dark",
				getResources().getColor(R.color.theme_yellow_color_50),
				getResources().getColor(R.color.theme_yellow_color_100),
				getResources().getColor(R.color.theme_yellow_color_200),
				getResources().getColor(R.color.theme_yellow_color_300),
				getResources().getColor(R.color.theme_yellow_color_400),
				getResources().getColor(R.color.theme_yellow_color_500),
				getResources().getColor(R.color.theme_yellow_color_600),
				getResources().getColor(R.color.theme_yellow_color_700),
				getResources().getColor(R.color.theme_yellow_color_800),
				getResources().getColor(R.color.theme_yellow_color_900)));
		// Indices 39 to 41 hold the Amber family.
		themeColors.add(new ThemeColors(R.style.MainTheme_Amber,
				"Amber",
				getResources().getColor(R.color.theme_amber_color_50),
				getResources().getColor(R.color.theme_amber_color_100),
				getResources().getColor(R.color.theme_amber_color_200),
				getResources().getColor(R.color.theme_amber_color_300),
				getResources().getColor(R.color.theme_amber_color_400),
				getResources().getColor(R.color.theme_amber_color_500),
				getResources().getColor(R.color.theme_amber_color_600),
				getResources().getColor(R.color.theme_amber_color_700),
				getResources().getColor(R.color.theme_amber_color_800),
				getResources().getColor(R.color.theme_amber_color_900)));
		themeColors.add(new ThemeColors(R.style.MainTheme_Amber_Light,
				"Amber.Light",
				getResources().getColor(R.color.theme_amber_color_50),
				getResources().getColor(R.color.theme_amber_color_100),
				getResources().getColor(R.color.theme_amber_color_200),
				getResources().getColor(R.color.theme_amber_color_300),
				getResources().getColor(R.color.theme_amber_color_400),
				getResources().getColor(R.color.theme_amber_color_500),
				getResources().getColor(R.color.theme_amber_color_600),
				getResources().getColor(R.color.theme_amber_color_700),
				getResources().getColor(R.color.theme_amber_color_800),
				getResources().getColor(R.color.theme_amber_color_900)));
		themeColors.add(new ThemeColors(R.style.MainTheme_Amber_Dark,
				"Amber.Dark",
				getResources().getColor(R.color.theme_amber_color_50),
				getResources().getColor(R.color.theme_amber_color_100),
				getResources().getColor(R.color.theme_amber_color_200),
				getResources().getColor(R.color.theme_amber_color_300),
				getResources().getColor(R.color.theme_amber_color_400),
				getResources().getColor(R.color.theme_amber_color_500),
				getResources().getColor(R.color.theme_amber_color_600),
				getResources().getColor(R.color.theme_amber_color_700),
				getResources().getColor(R.color.theme_amber_color_800),
				getResources().getColor(R.color.theme_amber_color_900)));
		// Indices 42 to 44 hold the Orange family.
		themeColors.add(new ThemeColors(R.style.MainTheme_Orange,
				"Orange",
				getResources().getColor(R.color.theme_orange_color_50),
				getResources().getColor(R.color.theme_orange_color_100),
				getResources().getColor(R.color.theme_orange_color_200),
				getResources().getColor(R.color.theme_orange_color_300),
				getResources().getColor(R.color.theme_orange_color_400),
				getResources().getColor(R.color.theme_orange_color_500),
				getResources().getColor(R.color.theme_orange_color_600),
				getResources().getColor(R.color.theme_orange_color_700),
				getResources().getColor(R.color.theme_orange_color_800),
				getResources().getColor(R.color.theme_orange_color_900)));
		themeColors.add(new ThemeColors(R.style.MainTheme_Orange_Light,
				"Orange.Light",
				getResources().getColor(R.color.theme_orange_color_50),
				getResources().getColor(R.color.theme_orange_color_100),
				getResources().getColor(R.color.theme_orange_color_200),
				getResources().getColor(R.color.theme_orange_color_300),
				getResources().getColor(R.color.theme_orange_color_400),
				getResources().getColor(R.color.theme_orange_color_500),
				getResources().getColor(R.color.theme_orange_color_600),
				getResources().getColor(R.color.theme_orange_color_700),
				getResources().getColor(R.color.theme_orange_color_800),
				getResources().getColor(R.color.theme_orange_color_900)));
		themeColors.add(new ThemeColors(R.style.MainTheme_Orange_Dark,
				"Orange.Dark",
				getResources().getColor(R.color.theme_orange_color_50),
				getResources().getColor(R.color.theme_orange_color_100),
				getResources().getColor(R.color.theme_orange_color_200),
				getResources().getColor(R.color.theme_orange_color_300),
				getResources().getColor(R.color.theme_orange_color_400),
				getResources().getColor(R.color.theme_orange_color_500),
				getResources().getColor(R.color.theme_orange_color_600),
				getResources().getColor(R.color.theme_orange_color_700),
				getResources().getColor(R.color.theme_orange_color_800),
				getResources().getColor(R.color.theme_orange_color_900)));
		// Indices 45 to 47 hold Deep Orange. Its display name has a space, and its resource names
		// use the run-together form deeporange.
		themeColors.add(new ThemeColors(R.style.MainTheme_DeepOrange,
				"Deep Orange",
				getResources().getColor(R.color.theme_deeporange_color_50),
				getResources().getColor(R.color.theme_deeporange_color_100),
				getResources().getColor(R.color.theme_deeporange_color_200),
				getResources().getColor(R.color.theme_deeporange_color_300),
				getResources().getColor(R.color.theme_deeporange_color_400),
				getResources().getColor(R.color.theme_deeporange_color_500),
				getResources().getColor(R.color.theme_deeporange_color_600),
				getResources().getColor(R.color.theme_deeporange_color_700),
				getResources().getColor(R.color.theme_deeporange_color_800),
				getResources().getColor(R.color.theme_deeporange_color_900)));
		themeColors.add(new ThemeColors(R.style.MainTheme_DeepOrange_Light,
				"Deep Orange.Light",
				getResources().getColor(R.color.theme_deeporange_color_50),
				getResources().getColor(R.color.theme_deeporange_color_100),
				getResources().getColor(R.color.theme_deeporange_color_200),
				getResources().getColor(R.color.theme_deeporange_color_300),
				getResources().getColor(R.color.theme_deeporange_color_400),
				getResources().getColor(R.color.theme_deeporange_color_500),
				getResources().getColor(R.color.theme_deeporange_color_600),
				getResources().getColor(R.color.theme_deeporange_color_700),
				getResources().getColor(R.color.theme_deeporange_color_800),
				getResources().getColor(R.color.theme_deeporange_color_900)));
		themeColors.add(new ThemeColors(R.style.MainTheme_DeepOrange_Dark,
				"Deep Orange.Dark",
				getResources().getColor(R.color.theme_deeporange_color_50),
				getResources().getColor(R.color.theme_deeporange_color_100),
				getResources().getColor(R.color.theme_deeporange_color_200),
				getResources().getColor(R.color.theme_deeporange_color_300),
				getResources().getColor(R.color.theme_deeporange_color_400),
				getResources().getColor(R.color.theme_deeporange_color_500),
				getResources().getColor(R.color.theme_deeporange_color_600),
				getResources().getColor(R.color.theme_deeporange_color_700),
				getResources().getColor(R.color.theme_deeporange_color_800),
				getResources().getColor(R.color.theme_deeporange_color_900)));
		// Indices 48 to 50 hold the Brown family, family 16, base at 16 × 3 = 48.
		themeColors.add(new ThemeColors(R.style.MainTheme_Brown,
				"Brown",
				getResources().getColor(R.color.theme_brown_color_50),
				getResources().getColor(R.color.theme_brown_color_100),
				getResources().getColor(R.color.theme_brown_color_200),
				getResources().getColor(R.color.theme_brown_color_300),
				getResources().getColor(R.color.theme_brown_color_400),
				getResources().getColor(R.color.theme_brown_color_500),
				getResources().getColor(R.color.theme_brown_color_600),
				getResources().getColor(R.color.theme_brown_color_700),
				getResources().getColor(R.color.theme_brown_color_800),
				getResources().getColor(R.color.theme_brown_color_900)));
		themeColors.add(new ThemeColors(R.style.MainTheme_Brown_Light,
				"Brown.Light",
				getResources().getColor(R.color.theme_brown_color_50),
				getResources().getColor(R.color.theme_brown_color_100),
				getResources().getColor(R.color.theme_brown_color_200),
				getResources().getColor(R.color.theme_brown_color_300),
				getResources().getColor(R.color.theme_brown_color_400),
				getResources().getColor(R.color.theme_brown_color_500),
				getResources().getColor(R.color.theme_brown_color_600),
				getResources().getColor(R.color.theme_brown_color_700),
				getResources().getColor(R.color.theme_brown_color_800),
				getResources().getColor(R.color.theme_brown_color_900)));
		themeColors.add(new ThemeColors(R.style.MainTheme_Brown_Dark,
				"Brown.Dark",
				getResources().getColor(R.color.theme_brown_color_50),
				getResources().getColor(R.color.theme_brown_color_100),
				getResources().getColor(R.color.theme_brown_color_200),
				getResources().getColor(R.color.theme_brown_color_300),
				getResources().getColor(R.color.theme_brown_color_400),
				getResources().getColor(R.color.theme_brown_color_500),
				getResources().getColor(R.color.theme_brown_color_600),
				getResources().getColor(R.color.theme_brown_color_700),
				getResources().getColor(R.color.theme_brown_color_800),
				getResources().getColor(R.color.theme_brown_color_900)));
		// Index 51 is the Grey base entry. It is paired with the plain R.style.MainTheme rather
		// than a Grey-named style, so this is the entry whose style id equals MainTheme, and a
		// search of the list by that id finds index 51.
		themeColors.add(new ThemeColors(R.style.MainTheme,
				"Grey",
				getResources().getColor(R.color.theme_grey_color_50),
				getResources().getColor(R.color.theme_grey_color_100),
				getResources().getColor(R.color.theme_grey_color_200),
				getResources().getColor(R.color.theme_grey_color_300),
				getResources().getColor(R.color.theme_grey_color_400),
				getResources().getColor(R.color.theme_grey_color_500),
				getResources().getColor(R.color.theme_grey_color_600),
				getResources().getColor(R.color.theme_grey_color_700),
				getResources().getColor(R.color.theme_grey_color_800),
				getResources().getColor(R.color.theme_grey_color_900)));
		// Index 52. Unlike the base, the Grey variants use Grey-named styles.
		themeColors.add(new ThemeColors(R.style.MainTheme_Grey_Light,
				"Grey.Light",
				getResources().getColor(R.color.theme_grey_color_50),
				getResources().getColor(R.color.theme_grey_color_100),
				getResources().getColor(R.color.theme_grey_color_200),
				getResources().getColor(R.color.theme_grey_color_300),
				getResources().getColor(R.color.theme_grey_color_400),
				getResources().getColor(R.color.theme_grey_color_500),
				getResources().getColor(R.color.theme_grey_color_600),
				getResources().getColor(R.color.theme_grey_color_700),
				getResources().getColor(R.color.theme_grey_color_800),
				getResources().getColor(R.color.theme_grey_color_900)));
		// Index 53, the last Grey slot.
		themeColors.add(new ThemeColors(R.style.MainTheme_Grey_Dark,
				"Grey.Dark",
				getResources().getColor(R.color.theme_grey_color_50),
				getResources().getColor(R.color.theme_grey_color_100),
				getResources().getColor(R.color.theme_grey_color_200),
				getResources().getColor(R.color.theme_grey_color_300),
				getResources().getColor(R.color.theme_grey_color_400),
				getResources().getColor(R.color.theme_grey_color_500),
				getResources().getColor(R.color.theme_grey_color_600),
				getResources().getColor(R.color.theme_grey_color_700),
				getResources().getColor(R.color.theme_grey_color_800),
				getResources().getColor(R.color.theme_grey_color_900)));
		// Indices 54 to 56 hold Blue Grey, the last three-style family. The display name has a
		// space, and the resource names use bluegrey.
		themeColors.add(new ThemeColors(R.style.MainTheme_BlueGrey,
				"Blue Grey",
				getResources().getColor(R.color.theme_bluegrey_color_50),
				getResources().getColor(R.color.theme_bluegrey_color_100),
				getResources().getColor(R.color.theme_bluegrey_color_200),
				getResources().getColor(R.color.theme_bluegrey_color_300),
				getResources().getColor(R.color.theme_bluegrey_color_400),
				getResources().getColor(R.color.theme_bluegrey_color_500),
				getResources().getColor(R.color.theme_bluegrey_color_600),
				getResources().getColor(R.color.theme_bluegrey_color_700),
				getResources().getColor(R.color.theme_bluegrey_color_800),
				getResources().getColor(R.color.theme_bluegrey_color_900)));
		themeColors.add(new ThemeColors(R.style.MainTheme_BlueGrey_Light,
				"Blue Grey.Light",
				getResources().getColor(R.color.theme_bluegrey_color_50),
				getResources().getColor(R.color.theme_bluegrey_color_100),
				getResources().getColor(R.color.theme_bluegrey_color_200),
				getResources().getColor(R.color.theme_bluegrey_color_300),
				getResources().getColor(R.color.theme_bluegrey_color_400),
				getResources().getColor(R.color.theme_bluegrey_color_500),
				getResources().getColor(R.color.theme_bluegrey_color_600),
				getResources().getColor(R.color.theme_bluegrey_color_700),
				getResources().getColor(R.color.theme_bluegrey_color_800),
				getResources().getColor(R.color.theme_bluegrey_color_900)));
		themeColors.add(new ThemeColors(R.style.MainTheme_BlueGrey_Dark,
				"Blue Grey.Dark",
				getResources().getColor(R.color.theme_bluegrey_color_50),
				getResources().getColor(R.color.theme_bluegrey_color_100),
				getResources().getColor(R.color.theme_bluegrey_color_200),
				getResources().getColor(R.color.theme_bluegrey_color_300),
				getResources().getColor(R.color.theme_bluegrey_color_400),
				getResources().getColor(R.color.theme_bluegrey_color_500),
				getResources().getColor(R.color.theme_bluegrey_color_600),
				getResources().getColor(R.color.theme_bluegrey_color_700),
				getResources().getColor(R.color.theme_bluegrey_color_800),
				getResources().getColor(R.color.theme_bluegrey_color_900)));
		// Index 57, the last entry. Black has only a base style with no Light or Dark variant, so
		// it breaks the three-per-family pattern and the list ends at 58 entries rather than 60.
		themeColors.add(new ThemeColors(R.style.MainTheme_Black,
				"Black",
				getResources().getColor(R.color.theme_black_color_50),
				getResources().getColor(R.color.theme_black_color_100),
				getResources().getColor(R.color.theme_black_color_200),
				getResources().getColor(R.color.theme_black_color_300),
				getResources().getColor(R.color.theme_black_color_400),
				getResources().getColor(R.color.theme_black_color_500),
				getResources().getColor(R.color.theme_black_color_600),
				getResources().getColor(R.color.theme_black_color_700),
				getResources().getColor(R.color.theme_black_color_800),
				getResources().getColor(R.color.theme_black_color_900)));
	}


	/**
	 * Fills the drawable with one colour. It reads neither static flag, so it paints the same way
	 * on every platform level. It changes the passed drawable in place and returns nothing, so the
	 * caller keeps ownership of the drawable.
	 */
	private void fillDrawable_SolidDrawable(GradientDrawable drawable, int colorSolid) {
		// A single setColor call covers the whole shape, with no start or end stop involved.
		drawable.setColor(colorSolid);
	}


	/**
	 * Changes the passed drawable in place. It becomes a two-stop gradient only when both static
	 * flags are true; otherwise it becomes a solid fill of colorEnd. colorEnd therefore always
	 * matters, while colorStart is used only in the gradient case.
	 */
	private void fillDrawable_GradientDrawable(GradientDrawable drawable, int colorStart, int colorEnd) {
		// GradientDrawable.setColors(int[]) exists only from API level 16, so this check keeps
		// older platforms on setColor. Because the flag defaults to false, every call takes the
		// outer else branch until something sets it to true.
		if (SDK_VER_GE_16) {
			// Example: with start A and end B and both flags true, the array {A, B} puts A at the
			// first stop and B at the last. With the gradient flag false, or on an older platform,
			// the fill is solid B and A is ignored.
			if (b_buttons_background_use_gradient)
				drawable.setColors(new int[]{
						colorStart,
						colorEnd
				});
			else
				drawable.setColor(colorEnd);
		} else
			drawable.setColor(colorEnd);
	}


	/**
	 * Returns the lines of a raw text resource in file order, each trimmed of leading and trailing
	 * whitespace. sTxtResName is a resource entry name, so it has no file extension. The lookup
	 * uses the package and Resources of ctx, not of this activity. The result is never null: an
	 * empty file or a read error both give a zero-length array.
	 */
	public String[] readRawTextFile(Context ctx, String sTxtResName) {
		// Default result. It is returned unchanged unless at least one line was read and no
		// IOException occurred.
		String[] ret_str = {};
		// Collects lines in read order before they are copied into the fixed-size array that the
		// method returns.
		ArrayList<String> alFileData = new ArrayList<String>();
		// Becomes true only after a line has been stored, so it tells a file with content apart
		// from an empty file or a failed read.
		boolean bDone = false;
		// getIdentifier returns 0 when no raw resource has the given name in ctx's package.
		// openRawResource then throws Resources.NotFoundException. The catch below only handles
		// IOException, so that exception passes to the caller instead of producing an empty array.
		InputStream inputStream = ctx.getResources().openRawResource(
				ctx.getResources().getIdentifier(sTxtResName,
						"raw", ctx.getPackageName())
		);
		// No charset is given, so the bytes are decoded with the platform's default charset. A
		// resource saved in another encoding may decode differently.
		InputStreamReader inputreader = new InputStreamReader(inputStream);
		// Buffering lets readLine split the text on \n, \r or \r\n terminators without reading
		// byte by byte.
		BufferedReader buffreader = new BufferedReader(inputreader);
		String line;
		try {
			// readLine returns null only at end of stream. A blank line comes back as an empty
			// string and is kept, so blank lines still take a slot in the result.
			while ((line = buffreader.readLine()) != null) {
				// trim removes only the outer whitespace. Example: the line "  key = value  " is
				// stored as "key = value", and a line of only spaces becomes "".
				alFileData.add(line.trim());
				// Set on every iteration, but a single pass is enough to mark that the file had
				// content.
				bDone = true;
			}
		} catch (IOException e) {
			// A read failure discards every line gathered so far. The caller then gets the empty
			// default rather than a partial list, so a returned non-empty array always means the
			// whole stream was read.
			bDone = false;
		} finally {
			try {
				buffreader.close();
			} catch (IOException e) {
			}
		}
		// Example: a file holding " a \n\nb" gives three lines, so bDone is true and the result is
		// {"a", "", "b"}. A zero-byte file never enters the loop, so bDone stays false and the
		// method returns the zero-length default.
		if (bDone) {
			// Passing an array sized to the list lets toArray fill it in place, so the result has
			// exactly one element per line read.
			ret_str = alFileData.toArray(new String[alFileData.size()]);
		}
		// Either the filled array or the shared empty default. Callers can check length instead of
		// testing for null.
		return ret_str;
	}


  /**
   * The main screen: the current list (ContactListFragment) in a frame, the contacts service
   * bound in onStart, and the start-up checks (crash log, what's new, shortcuts, call-state
   * listener and observers).
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    programStartTime = System.currentTimeMillis();
    super.onCreate(savedInstanceState);
    if (myApplication.themeId > 0) setTheme(myApplication.themeId);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    myApplication.loadTheme(this);
    metricsDensity = getResources().getDisplayMetrics().density;
    mLogCollector = new LogCollector(this);
    contactOptions = new app.settings.LogCollector(this);
    if (mLogCollector.checkPrevForceClose())
    {
      mLogCollector.collect();
      mLogCollector.saveLog("ru.lanlaren.acontactnextdonateedition\nLog");
    }
    new CheckForceCloseTask().execute();
    readOnCreatePreferences();
    PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
    loadSettings();
    hasOciService = CallerInfo.isOciServiceInstalled(getPackageManager());
    registerReceiver(onOciServiceEvent, new IntentFilter("ru.lanlaren.ociservice"), Context.RECEIVER_NOT_EXPORTED);
    loadHints();
    // The dialogs' drawables (RemoveAlertDialogDivider and the call buttons) in the theme's colours.
    TypedArray taButtons = getTheme().obtainStyledAttributes(new int[] {
            R.attr.theme_color_dark_buttons_foreground, R.attr.theme_color_light_buttons_foreground,
            R.attr.theme_color_dark_buttons_background, R.attr.theme_color_light_buttons_background});
    myApplication.themeDrawables = new ru.lanlaren.acontactnextdonateedition.ThemeDrawables(
            taButtons.getColor(0, 0), taButtons.getColor(1, 0), taButtons.getColor(2, 0), taButtons.getColor(3, 0));
    taButtons.recycle();
    myApplication.themeDrawables.setButtonsBackground((StateListDrawable) getResources().getDrawable(R.drawable.button_selector));
    myApplication.themeDrawables.setMenusBackground((StateListDrawable) getResources().getDrawable(R.drawable.menu_selector));

    loadScreenConfiguration();
    mainFrame = new FrameLayout(this);
    loadButtonOrders();
    mainList = new ContactListFragment(this, R.layout.main, false, 0);
    mainList.setMainActivity(this);
    // the main screen's list neither moves nor zooms as a preview does, and its rows scroll
    mainList.setDetectorDisabled(true);
    mainList.contactGrid.interceptTouch = false;
    // the rows' taps, long taps and swipes run the actions the settings assign (ClickAction), as the old list's did
    mainList.contactGrid.setOnItemClickListener(this);
    mainList.contactGrid.setOnItemLongClickListener(this);
    mainList.contactGrid.setOnTouchListener(onLVItemTouchListener);
    // a swipe over a mode button goes to the next or previous mode (CheckDialpadSwipe), as on the classic screen
    mainList.findViewById(R.id.btnFavorites).setOnTouchListener(onTouchListenerBtnFavorites);
    mainList.findViewById(R.id.btnHistory).setOnTouchListener(onTouchListenerBtnHistory);
    mainList.findViewById(R.id.btnContacts).setOnTouchListener(onTouchListenerBtnContacts);
    // and over the compact menu's buttons, whose detectors CheckDialpadSwipe reads
    mainList.findViewById(R.id.btnLeftCompact).setOnTouchListener(onTouchListenerBtnFavorites);
    mainList.findViewById(R.id.btnRightCompact).setOnTouchListener(onTouchListenerBtnHistory);
    mainList.findViewById(R.id.btnMiddle0Compact).setOnTouchListener(onTouchListenerBtnContacts);
    mainList.findViewById(R.id.btnMiddle1Compact).setOnTouchListener(onTouchListenerBtnKeyBoard);
    // the grid's own gesture overlay has no actions configured: it must not take the rows' swipes from them
    mainList.contactGrid.themeDrawables.initialized = false;
    mainFrame.addView(mainList, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    setContentView(mainFrame);
    digitsView = (EditText) findViewById(R.id.digitsText);
    dialButton = (ImageButton) findViewById(R.id.dialButton);
    deleteButton = (ImageButton) findViewById(R.id.deleteButton);
    // the backspace icon comes from the shared theme drawables, not from the layout (as the old setHandlers set it)
    deleteButton.setImageDrawable(myApplication.themeDrawables.ic_backspace_gray_54dp);
    btnMiddle0Compact = (ImageButton) findViewById(R.id.btnMiddle0Compact);
    btnMiddle1Compact = (ImageButton) findViewById(R.id.btnMiddle1Compact);
    tvHeaderMain = (TextView) findViewById(R.id.main_header);
    // the settings only setPreferences reads (bottom menu mode, keyboard call button, dial over phone, name order...), on this screen's views
    myContactList = (ListView) findViewById(R.id.contactlist);
    btnFavorites = (Button) findViewById(R.id.btnFavorites);
    btnHistory = (Button) findViewById(R.id.btnHistory);
    btnContacts = (Button) findViewById(R.id.btnContacts);
    btnDialpad = (Button) findViewById(R.id.btnDialpad);
    btnLeftCompact = (ImageButton) findViewById(R.id.btnLeftCompact);
    btnRightCompact = (ImageButton) findViewById(R.id.btnRightCompact);
    btnModeIndicator = (ImageButton) findViewById(R.id.ib_mainModeIndicator);
    // voice search when the device has a speech recogniser (setPreferences shows its button)
    voice_recognize_enabled = !getPackageManager().queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).isEmpty();
    setPreferences();

    if (bRunCreateOnce)
    {
      iCurrentViewMode = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("default_view_mode", "2"));
      myRawContactsContentObserver = new MyRawContactsContentObserver();
      myCalllogContentObserver = new MyCalllogContentObserver();
      myPhoneStateListener = new MyPhoneStateListener();
      mTM = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      mTM.listen(myPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
      getApplicationContext().getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, myCalllogContentObserver);
      getApplicationContext().getContentResolver().registerContentObserver(ContactsContract.RawContacts.CONTENT_URI, true, myRawContactsContentObserver);
      bRunCreateOnce = false;
    }
    launchCount = getAppPreferences().getLong("launch_count", 0L) + 1;
    getAppPreferences().edit().putLong("launch_count", launchCount).apply();
    SetIntentViewMode(getIntent());
    handleShortcutAction(getIntent());
    addShortcuts();
    ShortcutHelper.updateTtsShortcut(this);
    ShortcutHelper.refreshBlockShortcuts(this);
    new VersionCheckTask().execute("");
    // today's events at start (today_events_on_start: 0 all, 1 those not marked viewed, 2 none)
    if (searchStage < 2) new app.dialog.EventsLoader(this).execute(Long.valueOf(searchStage));
  }

  /** Once the contacts service is bound, the list shows the current mode. */
  private final ServiceConnection dbConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      dbService = ((DBService.ServiceBinder) service).getService();
      contactsManager = dbService;
      dbReady = serviceBound = true;
      mainList.setDBService(dbService);
      mainList.updateFromActivity();
      // the mode box shows the mode's icon, the compact menu's side buttons lead to the other two modes (the list then
      // writes its own header)
      toggleBottomNavigator();
      mainList.selectTab(iCurrentViewMode);
      contactAdapter = mainList.adapter;
      gridView = mainList.contactGrid;
      new CreateDetectorViewsRunnable(MainActivity.this, dualSimSupported, mainFrame).run();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
      dbReady = serviceBound = false;
    }
  };

  public ContactListFragment mainList;
  public FrameLayout mainFrame;

  /**
   * The launcher shortcuts' actions (ShortcutHelper): the speaker of the spoken caller name and
   * the call-blocking mode; each writes its setting and redraws the shortcuts. DBService's restart
   * after an update starts the screen hidden (launchapphidden).
   */
  private void handleShortcutAction(Intent intent) {
    String action = intent.getAction();
    if (action == null) return;
    // The offline database's full-download request notification (DatabaseUpdater): a tap asks here,
    // its Yes starts the download, its No puts the question off to the next automatic update.
    if (action.equals("oci_update_db_request")) {
      long size = getAppPreferences().getLong("oci_full_update_db_size", 0);
      activeDialog = new AlertDialog.Builder(this).setTitle(R.string.oci_db_updating)
              .setMessage(android.text.Html.fromHtml(getString(R.string.oci_full_update_request, String.valueOf(size == 0 ? 40 : 1 + size / (1024 * 1024)))))
              .setPositiveButton(android.R.string.yes, new OciEnableListener(this))
              .setNegativeButton(android.R.string.no, new OciCancelListener(this)).create();
      activeDialog.show();
      return;
    }
    if (action.equals("oci_update_db_start")) {
      new OciEnableListener(this).onClick(null, DialogInterface.BUTTON_POSITIVE);
      new OciUpdateConfirmListener(this).onClick(null, DialogInterface.BUTTON_POSITIVE);
      return;
    }
    if (action.equals("oci_update_db_later")) {
      OciNotifications.cancelFinishedNotification(this);
      return;
    }
    if (action.equals("ru.lanlaren.acontactnextdonateedition.launchapphidden")) {
      moveTaskToBack(true);
      return;
    }
    // ThemeInstallActivity saved the opened theme file: apply it over the default theme and restart.
    if (action.equals("ru.lanlaren.acontactnextdonateedition.install")) {
      uiHandler.postDelayed(new ContactUriRunnable(this, Uri.fromFile(new File(ContactUtils.getDataDir() + "/downloaded.acn.theme.zip")), false), 500L);
      return;
    }
    SharedPreferences.Editor editor = getAppPreferences().edit();
    if (action.equals("ru.lanlaren.acontactnextdonateedition.switch_tts_speaker")) {
      editor.putBoolean("incallui_incoming_call_tts_disabled_speaker",
              !getBooleanPreference("incallui_incoming_call_tts_disabled_speaker", false)).commit();
      ShortcutHelper.updateTtsShortcut(this);
    } else if (action.equals("ru.lanlaren.acontactnextdonateedition.not_block")
            || action.equals("ru.lanlaren.acontactnextdonateedition.block_spam")
            || action.equals("ru.lanlaren.acontactnextdonateedition.only_contacts")) {
      editor.putBoolean("oci_block_everything_except_contacts", action.endsWith("only_contacts"))
              .putBoolean("oci_block_by_rating", action.endsWith("block_spam")).commit();
      ShortcutHelper.refreshBlockShortcuts(this);
    }
  }

  /**
   * The old version's start: its own list, dial pad and theme drawables on the old layout. The
   * current screen (onCreate) uses ContactListFragment instead; kept as the old version wrote it.
   */
  private void createClassicScreen(Bundle savedInstanceState)
  {
    programStartTime = System.currentTimeMillis();

    mLogCollector = new LogCollector(this);

    // When the previous run ended in a force close, the collected log is saved under the given
    // title before startup continues.
    if(mLogCollector.checkPrevForceClose())
    {
      mLogCollector.collect();
      mLogCollector.saveLog("ru.lanlaren.acontactnextdonateedition\nLog");
    }

    CheckForceCloseTask check = new CheckForceCloseTask();
    check.execute();

    // Must run before the SIM slot loop further down, which reads themeColors.
    FillThemeColors();
    SDK_VER_GE_16 = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN;

    DisplayMetrics metrics = getResources().getDisplayMetrics();
    metricsDensity = metrics.density;

    Log.w("MainActivity", "onCreate - Start");

    // super.onCreate, setTheme and readOnCreatePreferences all come before obtainStyledAttributes,
    // so the attributes resolve against myApplication.themeId.
    super.onCreate(savedInstanceState);
    setTheme(myApplication.themeId);
    readOnCreatePreferences();

    // Each attribute holds a reference to a color resource: getResourceId yields the id and
    // getColor resolves it. The position in this array is the index used below, so inserting an
    // attribute shifts every later index. A missing attribute yields id 0, and getColor(0) throws
    // Resources.NotFoundException.
    TypedArray taThemeColors = getTheme().obtainStyledAttributes(new int[] {
            R.attr.theme_color_dialer_button_number,
            R.attr.theme_color_application_backgroud_color,
            R.attr.theme_color_light_buttons_background,
            R.attr.theme_color_light_buttons_foreground,
            R.attr.theme_color_dark_buttons_background,
            R.attr.theme_color_dark_buttons_foreground,
            R.attr.theme_color_light_buttons_pressed,
            R.attr.theme_color_dialog_title_background,
            R.attr.theme_color_dialog_title_stroke,
            R.attr.theme_color_dialog_title_text,
            R.attr.theme_drawable_Divider,
            R.attr.theme_drawable_DividerDark,
            R.attr.theme_color_light_buttons_background_startcolor,
            R.attr.theme_color_listview_item_highlight,
            R.attr.theme_color_dialer_button_primary,
            R.attr.theme_color_dialer_button_secondary
    });

    clr_theme_color_dialer_button_number = taThemeColors.getResources().getColor(taThemeColors.getResourceId(0, 0));
    clr_theme_color_application_backgroud_color = taThemeColors.getResources().getColor(taThemeColors.getResourceId(1, 0));
    clr_theme_color_light_buttons_background = taThemeColors.getResources().getColor(taThemeColors.getResourceId(2, 0));
    clr_theme_color_light_buttons_foreground = taThemeColors.getResources().getColor(taThemeColors.getResourceId(3, 0));

    clr_theme_color_dark_buttons_background = taThemeColors.getResources().getColor(taThemeColors.getResourceId(4, 0));
    clr_theme_color_dark_buttons_foreground = taThemeColors.getResources().getColor(taThemeColors.getResourceId(5, 0));

    // Kept local: it colors the frame of ld_button_normal and the body of ld_button_pressed,
    // trading roles with the light background color between the two states.
    int clr_theme_color_light_buttons_pressed = taThemeColors.getResources().getColor(taThemeColors.getResourceId(6, 0));

    // Dialog title background and stroke colors are read but not used
    taThemeColors.getResources().getColor(taThemeColors.getResourceId(7, 0));
    taThemeColors.getResources().getColor(taThemeColors.getResourceId(8, 0));
    clr_theme_color_dialog_title_text = taThemeColors.getResources().getColor(taThemeColors.getResourceId(9, 0));

    clr_theme_drawable_Divider = taThemeColors.getResources().getColor(taThemeColors.getResourceId(10, 0));
    clr_theme_drawable_DividerDark = taThemeColors.getResources().getColor(taThemeColors.getResourceId(11, 0));

    clr_theme_color_light_buttons_background_startcolor = taThemeColors.getResources().getColor(taThemeColors.getResourceId(12, 0));

    clr_theme_color_listview_item_highlight = taThemeColors.getResources().getColor(taThemeColors.getResourceId(13, 0));

    clr_theme_color_dialer_button_primary = taThemeColors.getResources().getColor(taThemeColors.getResourceId(14, 0));
    clr_theme_color_dialer_button_secondary = taThemeColors.getResources().getColor(taThemeColors.getResourceId(15, 0));

    // Default Theme buttons LayerDrawables
    ld_button_normal = (LayerDrawable) getResources().getDrawable(R.drawable.button_normal);
    // Normal light button: the frame takes the pressed color and the body is a gradient from the
    // start color to the light background color.
    fillDrawable_SolidDrawable((GradientDrawable) ld_button_normal.findDrawableByLayerId(R.id.button_normal_frame), clr_theme_color_light_buttons_pressed);
    fillDrawable_GradientDrawable((GradientDrawable) ld_button_normal.findDrawableByLayerId(R.id.button_normal_background), clr_theme_color_light_buttons_background_startcolor, clr_theme_color_light_buttons_background);

    ld_button_pressed = (LayerDrawable) getResources().getDrawable(R.drawable.button_pressed);
    // Pressed reverses the normal button: the frame takes the light background color and the body
    // the pressed color.
    fillDrawable_SolidDrawable((GradientDrawable) ld_button_pressed.findDrawableByLayerId(R.id.button_pressed_frame), clr_theme_color_light_buttons_background);
    fillDrawable_SolidDrawable((GradientDrawable) ld_button_pressed.findDrawableByLayerId(R.id.button_pressed_background), clr_theme_color_light_buttons_pressed);

    ld_button_selected = (LayerDrawable) getResources().getDrawable(R.drawable.button_selected);
    fillDrawable_SolidDrawable((GradientDrawable) ld_button_selected.findDrawableByLayerId(R.id.button_selected_background), clr_theme_color_listview_item_highlight);

    LayerDrawable ld_container_dropshadow = (LayerDrawable) getResources().getDrawable(R.drawable.container_dropshadow);
    // Dialog background: a solid light fill, a stroke of width_stroke_border in DividerDark, and
    // corners scaled to pixels. For example, 8 * 1.5 = 12, while 5 * 1.5 = 7.5 is truncated to 7
    // by the int cast.
    fillDrawable_SolidDrawable((GradientDrawable) ld_container_dropshadow.findDrawableByLayerId(R.id.container_dropshadow_background), clr_theme_color_light_buttons_background);
    ((GradientDrawable) ld_container_dropshadow.findDrawableByLayerId(R.id.container_dropshadow_background)).setStroke(width_stroke_border, clr_theme_drawable_DividerDark);
    ((GradientDrawable) ld_container_dropshadow.findDrawableByLayerId(R.id.container_dropshadow_background)).setCornerRadius((int)(dialogs_corners_radius * metricsDensity));

    ld_menu_normal = (LayerDrawable) getResources().getDrawable(R.drawable.menu_normal);
    fillDrawable_SolidDrawable((GradientDrawable) ld_menu_normal.findDrawableByLayerId(R.id.menu_normal_background), clr_theme_color_light_buttons_background);

    ld_menu_pressed = (LayerDrawable) getResources().getDrawable(R.drawable.menu_pressed);
    fillDrawable_SolidDrawable((GradientDrawable) ld_menu_pressed.findDrawableByLayerId(R.id.menu_pressed_background), clr_theme_color_listview_item_highlight);

    ld_dialog_title = (LayerDrawable) getResources().getDrawable(R.drawable.dialog_title);
    fillDrawable_SolidDrawable((GradientDrawable) ld_dialog_title.findDrawableByLayerId(R.id.dialog_title_background), clr_theme_color_light_buttons_background);

    // Set up drawables for the Theme
    myApplication.themeDrawables = new ru.lanlaren.acontactnextdonateedition.ThemeDrawables(clr_theme_color_dark_buttons_foreground, clr_theme_color_light_buttons_foreground, clr_theme_color_dark_buttons_background, clr_theme_color_light_buttons_background);

    // Requires themeDrawables, which is constructed on the line above; the two selectors are
    // loaded from resources as they stand.
    myApplication.themeDrawables.setDialogsBackground(ld_container_dropshadow);
    myApplication.themeDrawables.setButtonsBackground((StateListDrawable) getResources().getDrawable(R.drawable.button_selector));
    myApplication.themeDrawables.setMenusBackground((StateListDrawable) getResources().getDrawable(R.drawable.menu_selector));

    // Middle Theme buttons LayerDrawables
    taThemeColors = getTheme().obtainStyledAttributes(new int[] {
            R.attr.theme_color_middle_buttons_background_startcolor,
            R.attr.theme_color_middle_buttons_background_endcolor
    });

    ld_listview_section = (LayerDrawable) getResources().getDrawable(R.drawable.listview_section);
    // A new attribute array, so indices restart at 0: start color, then end color.
    int clr_theme_color_middle_buttons_background_startcolor = taThemeColors.getResources().getColor(taThemeColors.getResourceId(0, 0));
    int clr_theme_color_middle_buttons_background_endcolor = taThemeColors.getResources().getColor(taThemeColors.getResourceId(1, 0));
    fillDrawable_GradientDrawable((GradientDrawable) ld_listview_section.findDrawableByLayerId(R.id.listview_section_background_gradient),
            clr_theme_color_middle_buttons_background_startcolor, clr_theme_color_middle_buttons_background_endcolor);

    // DarkButtons LayerDrawables
    taThemeColors = getTheme().obtainStyledAttributes(new int[] {
            R.attr.theme_color_dark_buttons_background_startcolor,
            R.attr.theme_color_dark_buttons_background_endcolor,
            R.attr.theme_color_dark_buttons_background_topline,
            R.attr.theme_color_dark_buttons_background_leftline,
            R.attr.theme_color_dark_buttons_background_rightline
    });

    // Third attribute array; indices again start at 0, in the order start, end, top line, left
    // line, right line.
    int clr_theme_color_dark_buttons_background_startcolor = taThemeColors.getResources().getColor(taThemeColors.getResourceId(0, 0));
    int clr_theme_color_dark_buttons_background_endcolor = taThemeColors.getResources().getColor(taThemeColors.getResourceId(1, 0));
    int clr_theme_color_dark_buttons_background_topline = taThemeColors.getResources().getColor(taThemeColors.getResourceId(2, 0));
    int clr_theme_color_dark_buttons_background_leftline = taThemeColors.getResources().getColor(taThemeColors.getResourceId(3, 0));
    int clr_theme_color_dark_buttons_background_rightline = taThemeColors.getResources().getColor(taThemeColors.getResourceId(4, 0));

    taThemeColors.recycle();

    // Every dark button has four layers: a solid top line, left and right edge gradients, and a
    // body gradient. The normal body runs from the start color to the end color, while pressed and
    // selected run from end to start, so pressing inverts the shading.
    ld_button_dark_normal = (LayerDrawable) getResources().getDrawable(R.drawable.button_dark_normal);
    fillDrawable_SolidDrawable((GradientDrawable) ld_button_dark_normal.findDrawableByLayerId(R.id.button_dark_normal_topline), clr_theme_color_dark_buttons_background_topline);
    fillDrawable_GradientDrawable((GradientDrawable) ld_button_dark_normal.findDrawableByLayerId(R.id.button_dark_normal_leftline), clr_theme_color_dark_buttons_background_endcolor, clr_theme_color_dark_buttons_background_leftline);
    fillDrawable_GradientDrawable((GradientDrawable) ld_button_dark_normal.findDrawableByLayerId(R.id.button_dark_normal_rightline), clr_theme_color_dark_buttons_background_rightline, clr_theme_color_dark_buttons_background_startcolor);
    fillDrawable_GradientDrawable((GradientDrawable) ld_button_dark_normal.findDrawableByLayerId(R.id.button_dark_normal_background), clr_theme_color_dark_buttons_background_startcolor, clr_theme_color_dark_buttons_background_endcolor);

    ld_button_dark_pressed = (LayerDrawable) getResources().getDrawable(R.drawable.button_dark_pressed);
    fillDrawable_SolidDrawable((GradientDrawable) ld_button_dark_pressed.findDrawableByLayerId(R.id.button_dark_pressed_topline), clr_theme_color_dark_buttons_background_topline);
    // Pressed reverses the left edge compared with normal (leftline to endcolor) but keeps the
    // right edge in the normal order.
    fillDrawable_GradientDrawable((GradientDrawable) ld_button_dark_pressed.findDrawableByLayerId(R.id.button_dark_pressed_leftline), clr_theme_color_dark_buttons_background_leftline, clr_theme_color_dark_buttons_background_endcolor);
    fillDrawable_GradientDrawable((GradientDrawable) ld_button_dark_pressed.findDrawableByLayerId(R.id.button_dark_pressed_rightline), clr_theme_color_dark_buttons_background_rightline, clr_theme_color_dark_buttons_background_startcolor);
    fillDrawable_GradientDrawable((GradientDrawable) ld_button_dark_pressed.findDrawableByLayerId(R.id.button_dark_pressed_background), clr_theme_color_dark_buttons_background_endcolor, clr_theme_color_dark_buttons_background_startcolor);

    ld_button_dark_selected = (LayerDrawable) getResources().getDrawable(R.drawable.button_dark_selected);
    fillDrawable_SolidDrawable((GradientDrawable) ld_button_dark_selected.findDrawableByLayerId(R.id.button_dark_selected_topline), clr_theme_color_dark_buttons_background_topline);
    fillDrawable_GradientDrawable((GradientDrawable) ld_button_dark_selected.findDrawableByLayerId(R.id.button_dark_selected_leftline), clr_theme_color_dark_buttons_background_leftline, clr_theme_color_dark_buttons_background_endcolor);
    // Selected reverses the right edge instead, running from startcolor to rightline.
    fillDrawable_GradientDrawable((GradientDrawable) ld_button_dark_selected.findDrawableByLayerId(R.id.button_dark_selected_rightline), clr_theme_color_dark_buttons_background_startcolor, clr_theme_color_dark_buttons_background_rightline);
    fillDrawable_GradientDrawable((GradientDrawable) ld_button_dark_selected.findDrawableByLayerId(R.id.button_dark_selected_background), clr_theme_color_dark_buttons_background_endcolor, clr_theme_color_dark_buttons_background_startcolor);

    myApplication.themeDrawables.setButtonsDarkBackground((StateListDrawable) getResources().getDrawable(R.drawable.button_dark_selector));

    // SIM slot backgrounds: 19 colors by 3 variants
    mSIMSlotsBackground = new Drawable[19 * 3];
    mSIMSlotsBackgroundColor = new int[19 * 3];
    mSIMSlotsBackgroundTitle = new String[19 * 3];

    int color500, color900;
    String colorName;

    // Walks 19 colors, taking every third themeColors entry as the source. For isbd = 2 it reads
    // entry 6 and fills slots 6, 7 and 8 with the 500 color, the 900 color, and a top-to-bottom
    // gradient from 500 to 900.
    for ( int isbd = 0; isbd < 19; isbd++)
    {
      color500 = themeColors.get(isbd * 3 + 0).mColor500;
      color900 = themeColors.get(isbd * 3 + 0).mColor900;
      colorName = themeColors.get(isbd * 3).mTitle;

      // Light and Dark are two-stop gradients of a single color, which draw as a solid fill.
      mSIMSlotsBackground[isbd * 3] = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {color500, color500});
      mSIMSlotsBackground[isbd * 3 + 1] = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {color900, color900});
      mSIMSlotsBackground[isbd * 3 + 2] = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {color500, color900});

      mSIMSlotsBackgroundColor[isbd * 3] = color500;
      mSIMSlotsBackgroundColor[isbd * 3 + 1] = color900;
      mSIMSlotsBackgroundColor[isbd * 3 + 2] = color500;

      mSIMSlotsBackgroundTitle[isbd * 3] = colorName + ".Light";
      mSIMSlotsBackgroundTitle[isbd * 3 + 1] = colorName + ".Dark";
      mSIMSlotsBackgroundTitle[isbd * 3 + 2] = colorName + ".Gradient";
    }

    // Called only after all 57 slots are filled, so it sees the complete tables.
    CorrectSIMSlotsBGColors();

    CorrectFileCacheMoved();

    // Defaults to true when the preference is absent; it relies on themeDrawables having been
    // created above.
    if (ReadPreferencesBooleanKey("colorize_dualsim_call_buttons", true)) myApplication.themeDrawables.ColorizeSim12Icons();

    // Must come before setContentView below, because Android throws if a window feature is
    // requested after content has been added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

    bOnPause = false;
    // With readAgain false, the defaults from preferences.xml are applied only once, so values the
    // user later changes are not overwritten.
    PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
    setContentView(R.layout.main);

    getResources();

    dialButton = (ImageButton) findViewById(R.id.dialButton);
    deleteButton = (ImageButton) findViewById(R.id.deleteButton);

    digitsView = (EditText) this.findViewById(R.id.digitsText);

    digitsViewDefaultFontScale = 1.0f;
    digitsViewCurrentFontScale = 1.0f;

    // Contact List
    myContactList = (ListView) findViewById(R.id.contactlist);

    // Halve the default scroll friction for the list
    if (little_friction_on_scrolling_lists) myContactList.setFriction(ViewConfiguration.getScrollFriction() / 2);

    // The activity itself supplies the context menu for list items.
    myContactList.setOnCreateContextMenuListener(this);

    // Blank footer view at the end of the list
    ContactList_footerView = new TextView(this);
    ContactList_footerView.setText( " ");
    ContactList_footerView.setBackgroundResource(R.drawable.listview_item_right_button);

    // Added before setAdapter below, which older platform versions require for footer views.
    myContactList.addFooterView(ContactList_footerView);

    tvHeaderMain = (TextView) findViewById(R.id.main_header);
    pbWait = (ProgressBar) findViewById(R.id.progressBarWait);

    myContactList.setFastScrollEnabled( false );

    iDualSIMType = GetDualSIMType();

    voice_recognize_enabled = false;

    PackageManager pm = getPackageManager();
    // Flags 0 means any matching activity counts, not only default ones.
    List<ResolveInfo> activities = pm.queryIntentActivities( new Intent( RecognizerIntent.ACTION_RECOGNIZE_SPEECH ), 0);

    if ( activities.size() > 0) voice_recognize_enabled = true;

    setHandlers();
    setPreferences();
    addShortcuts();
    if (hideT9OnStart) toggleDialpad(false);
    else mShowT9Keyboard = true;

    LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mBigHintText = (TextView) inflate.inflate(R.layout.bighint_position, null);
    mBigHintText.setVisibility(View.INVISIBLE);

    // Posted so the overlay window is added on the main thread after onCreate returns.
    uiHandler.post(new Runnable()
    {
        @Override
        public void run()
        {
          mBigHintReady = true;

          // A wrap-content, application-level window that takes neither touches nor focus, so
          // input passes through to the activity; TRANSLUCENT keeps the view's alpha.
          WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
              WindowManager.LayoutParams.WRAP_CONTENT,
              WindowManager.LayoutParams.WRAP_CONTENT,
              WindowManager.LayoutParams.TYPE_APPLICATION,
              WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                  | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
              PixelFormat.TRANSLUCENT);

          mWindowManager.addView(mBigHintText, lp);
        }
    });

    // Set before the run-once block registers the observers, because the raw contacts observer
    // reaches myAdapter.imageLoader.
    myAdapter = new ContactListAdapter(this, null);
    myContactList.setAdapter(myAdapter);

    bLoadAfterCreateOnce = false;

    // Everything inside runs only in the first create of the process; later creates reuse the
    // static listener, observers and modes.
    if (bRunCreateOnce) // Run once
    {
      bLoadAfterCreateOnce = true;

      // The stored strings are parsed with parseInt, falling back to "1", "0" and "2" when absent.
      // A non-numeric stored value throws NumberFormatException and aborts onCreate.
      iCurrentHistroryMode = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("default_history_mode", "1"));
      iCurrentFavoritesMode = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("default_favorites_mode", "0"));

      iCurrentViewMode = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("default_view_mode", "2"));

      // Observers for raw contacts and call log changes
      myRawContactsContentObserver = new MyRawContactsContentObserver();
      myCalllogContentObserver = new MyCalllogContentObserver();

      // Using the PhoneStateListener class by registering it with the TelephonyManager
      // to listen for events related to the current call
      myPhoneStateListener = new MyPhoneStateListener();

      mTM = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

      // From here on, call state changes reach MyPhoneStateListener; because of the run-once
      // guard, later creates do not register it again.
      mTM.listen(myPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

      // Registered on the application context with notifyForDescendants true, so changes under any
      // sub-URI of the call log or raw contacts are reported.
      getApplicationContext().getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, myCalllogContentObserver);
      getApplicationContext().getContentResolver().registerContentObserver(ContactsContract.RawContacts.CONTENT_URI, true, myRawContactsContentObserver);

      bRunCreateOnce = false;
    }

    // iCurrentViewMode holds what the first create loaded or what a previous instance left.
    // SetIntentViewMode receives the launch intent just before ChangeViewMode applies the mode.
    SetIntentViewMode(getIntent());
    ChangeViewMode(iCurrentViewMode);

    CheckThemeVersionNotSupport();

    // Without a permanent menu key the menu button is always shown on screen
    boolean hasVirtualKeys = !ViewConfiguration.get(this).hasPermanentMenuKey();
    b_menu_button_on_screen = hasVirtualKeys ? true : b_menu_button_on_screen;

    if (!b_menu_button_on_screen) findViewById(R.id.ib_mainOptionsMenu).setVisibility(View.GONE);

    if (!b_forms_background_rounded_edge) findViewById(R.id.iv_mainRoundedEdge).setVisibility(View.GONE);

    // Call task to read and apply DualSIM parameters
    if ((iDualSIMType == 0) && ReadPreferencesBooleanKey("set_model_specific_settings_for_DualSIM_mode", true))
    {
      TaskSetModelSpecificSettingsDualSIMMode tsmssdsm = new TaskSetModelSpecificSettingsDualSIMMode();

      tsmssdsm.execute();
    }

    WhatsNewTask wnt = new WhatsNewTask();
    wnt.execute("");

    Log.w("MainActivity", "onCreate - End");
  }

    
    /**
     * The flag is cleared before the dialog is built, so repeated calls show it only once until
     * something sets it again. The dialog cannot be cancelled by back or outside taps; only OK
     * closes it.
     */
    public void CheckThemeVersionNotSupport() {
        if (bThemeVersionNotSupport) {
            bThemeVersionNotSupport = false;
            AlertDialog.Builder dcbuilder = new AlertDialog.Builder(this);
            dcbuilder.setTitle(R.string.pref_title_theme_support_error)
                    .setMessage(R.string.pref_summury_theme_support_error)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });
            final AlertDialog alert = dcbuilder.create();
            alert.show();
            myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
        }
    }

    
    /**
     * Builds dialogs on request for showDialog ids. 3255 is the progress dialog, 345350 and
     * 3535788 ask whether to collect the log, and 3535122 reports a failed collection. Any other
     * id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
            case 3255: {
                //диалог "идет сбор данных"
                ProgressDialog pd = new ProgressDialog(this);
                pd.setTitle(R.string.logcollector_progress);
                pd.setMessage(getResources().getString(R.string.logcollector_collecting));
                // Indeterminate, because the task below publishes no progress and only returns a
                // Boolean at the end.
                pd.setIndeterminate(true);
                dialog = pd;
                break;
            }
            case 345350:
            case 3535788: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                String message = "";
                // Only the crash variant 3535788 gets the crashed text in front. Both variants end
                // with the store-or-send question.
                if (id == 3535788)message = getResources().getString(R.string.logcollector_crashed);
                message += getResources().getString(R.string.logcollector_store_or_send);
                builder.setTitle(R.string.logcollector_warning)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(message).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // collect() runs on a worker thread. onPreExecute and onPostExecute
                            // run on the UI thread, so the progress dialog 3255 is shown before
                            // collection starts and dismissed before the result is handled.
                            new AsyncTask<Void, Void, Boolean>() {

                                @Override
                                protected Boolean doInBackground(Void... params) {
                                    return mLogCollector.collect();
                                }

                                @Override
                                protected void onPreExecute() {
                                    showDialog(3255);
                                }
                    
                                @Override
                                protected void onPostExecute(Boolean result) {
                                    dismissDialog(3255);

                                    // On success a list offers send, save or cancel. Choosing
                                    // cancel (index 2) matches neither branch and only closes the
                                    // list.
                                    if(result) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                        String[] items = {
                                                MainActivity.this.getResources().getString(R.string.logcollector_sendlog),
                                                MainActivity.this.getResources().getString(R.string.logcollector_save),
                                                MainActivity.this.getResources().getString(R.string.logcollector_cancel)};
                                        builder.setItems(items, new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int item) {
                                                // The indices follow the order of the items array: 0
                                                // sends the log and 1 saves it and shows a toast.
                                                if (item == 0) {
                                                    mLogCollector.sendLog(MainActivity.this, "support@mail.example", "aContact Next Error Log",
                                                            "ru.lanlaren.acontactnextdonateedition" + "\n" + "Log");
                                                } else if (item == 1) {
                                                    mLogCollector.saveLog("ru.lanlaren.acontactnextdonateedition" + "\n" + "Log");
                                                    Toast.makeText(getApplicationContext(),
                                                            R.string.logcollector_file_stored, Toast.LENGTH_LONG).show();
                                                }
                                            }

                                        });
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                        myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
                                    } else {
                                        //ошибка при сборе лога
                                        showDialog(3535122);
                                    }
                                }
                            }.execute();

                            // The question dialog closes right after the task is started, not when
                            // the task finishes.
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                dialog = builder.create();
                break;
                }
            case 3535122: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.logcollector_error).
                    setMessage(getResources().getString(R.string.logcollector_failed)).setNegativeButton(android.R.string.ok, null);
                dialog = builder.create();
                break;
                }
        }
        return dialog;
    }

    
    /**
     * Because iCurrentViewMode is static, an intent that matches no branch in SetIntentViewMode
     * leaves the previously shown mode in place when ChangeViewMode runs.
     */
    @Override
    public void onNewIntent(Intent paramIntent) {
        Log.w("MainActivity", "onNewIntent - Start");
        SetIntentViewMode(paramIntent);
        handleShortcutAction(paramIntent);
        toggleDialpad(!hideT9OnStart);
        ChangeViewMode(iCurrentViewMode);
        Log.w("MainActivity", "onNewIntent - End");
	}


    /**
     * Maps the intent's action, data scheme and MIME type to a view mode and may prefill the
     * digits. An intent with no action changes nothing.
     */
    private void SetIntentViewMode(Intent paramIntent) 
    {
    	
        String strAction = paramIntent.getAction();
        if (strAction != null) {
            Uri localUri = paramIntent.getData();
            // Start as empty strings so the comparisons below can run when the intent has no data.
            // A DIAL intent without data therefore passes an empty string to digitsViewsetText.
            String strScheme = "";
            String strSchemeSpecificPart = "";
            if (null != localUri) {
                strScheme = localUri.getScheme();
                strSchemeSpecificPart = localUri.getSchemeSpecificPart();
            }
            String strType = paramIntent.getType();
            // This is a local set to -1 and never changed, so the MAIN branch never alters the
            // mode.
            int iDefViewMode = -1;
            if ("android.intent.action.VIEW".equals(strAction)) {
                // Example: VIEW with tel:12345 sets the digits to 12345 and switches to history.
                if (null != localUri && "tel".equals(strScheme)) {
                    digitsViewsetText(strSchemeSpecificPart);
                    iCurrentViewMode = 1; //history
                }
                else if ("vnd.android.cursor.dir/calls".equals(strType)) {
                	iCurrentViewMode = 1; //history
                	if (bHideAfterCall)finishToHome(true);
                }
                else if("content".equals(strScheme)
                    && ("//contacts/people/".equals(strSchemeSpecificPart)
                    || "//com.android.contacts/contacts".equals(strSchemeSpecificPart))) {
                        iCurrentViewMode = 2; //contacts
                }
            }
            else if ("android.intent.action.DIAL".equals(strAction)) {
                // A DIAL intent opens history either with a tel URI or with no data at all.
                if (("tel".equals(strScheme)) || (localUri == null)) {
                    digitsViewsetText(strSchemeSpecificPart);
                    iCurrentViewMode = 1; //history
                }
            }
            else if (strAction.equals("android.intent.action.MAIN")) {
                if (iDefViewMode >= 0) {
                    iCurrentViewMode = iDefViewMode;
                }
            }
            else if (strAction.equals("ru.lanlaren.acontactnextdonateedition.contacts")) {
                iCurrentViewMode = 2; //contacts
            }
            else if (strAction.equals("ru.lanlaren.acontactnextdonateedition.history")) {
                iCurrentViewMode = 1; //history
            }
            else if (strAction.equals("ru.lanlaren.acontactnextdonateedition.favorites")) {
                iCurrentViewMode = 0; //favorites
            }
            else if (strAction.equals("ru.lanlaren.acontactnextdonateedition.call_contact")) {
                // the SIM choice screen hands its number back to the main screen, which calls it
                doCall(paramIntent.getStringExtra("phoneNumber"));
            }
        }
    }



    /**
     * Returns true when at least one call-log row of any type has new = 1. A null cursor gives
     * false, and a non-null cursor is always closed.
     */
    private boolean CheckNewCalls() {
        boolean retval = false;
        Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI
                , null, "new = ?", new String[]{"1"}, "date DESC ");
        if (cursor != null && cursor.moveToFirst()) {
            final int nCount = cursor.getCount();
            if (nCount>0)retval=true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return retval;
    }

    
	/**
	 * For configuration changes the activity handles itself, it is not recreated, so the main
	 * layout is inflated again here to pick up resources for the new configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.main);	
    }

	
    /**
     * Clears the new flag only on rows whose type equals CallLog.Calls.MISSED_TYPE and whose new
     * is 1. The where text is built by concatenation and passes no selection arguments.
     */
    private void resetNewMissedCallsFlag() {
        bLockHistoryChange = true;
        StringBuilder where = new StringBuilder();
        where.append(CallLog.Calls.TYPE).append("=").append(CallLog.Calls.MISSED_TYPE);
        where.append(" AND ").append(CallLog.Calls.NEW).append("=1");
        android.content.ContentValues values = new android.content.ContentValues(1);
        values.put(CallLog.Calls.NEW, "0");
        getContentResolver().update(CallLog.Calls.CONTENT_URI, values, where.toString(), null);
        bLockHistoryChange = false;
    }

    
    /**
     * Unlike resetNewMissedCallsFlag, this clears the new flag on every row of any type.
     */
    private void resetNewCallsFlag() {
        bLockHistoryChange = true;
        android.content.ContentValues values = new android.content.ContentValues(1);
        values.put(CallLog.Calls.NEW, "0");
        getContentResolver().update(CallLog.Calls.CONTENT_URI, values, CallLog.Calls.NEW + " = 1", null);
        bLockHistoryChange = false;
    }


    
    /**
     * Same pattern as CheckNewCalls, but it only counts missed-type rows whose new is 1.
     */
    private boolean CheckNewMissedCalls() {
        boolean retval = false;
        Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI
                , null, "type = ? AND new = ?", new String[]{Integer.toString(CallLog.Calls.MISSED_TYPE), "1"}, "date DESC ");
        if (cursor != null && cursor.moveToFirst()) {
            final int nCount = cursor.getCount();
            if (nCount>0)retval=true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return retval;
    }

    
    /**
     * Clears both restart flags and sets an RTC alarm to launch this activity about 100 ms later.
     * When forced, it finishes and sends signal 9 to its own process, so the alarm starts the
     * activity in a new process. Otherwise it only schedules the alarm.
     */
    public void program_restart(boolean bForceRestart) {
        bNeedActivityRestart=false;
        bNeedApplicationRestart=false;
        AlarmManager alm = (AlarmManager) getSystemService(ALARM_SERVICE);
        alm.set(AlarmManager.RTC, System.currentTimeMillis() + 100,
                PendingIntent.getActivity(MainActivity.this, 0, new Intent(
                        MainActivity.this, MainActivity.class), 0));
        if (bForceRestart) {
            finish();
            android.os.Process.sendSignal(android.os.Process.myPid(), 9);
        }        
    }

    
    /**
     * Walks the running tasks and compares each top activity's package name with the argument,
     * ignoring case. cancelMissedCallNotification uses it to wait until another app has come to
     * the front.
     */
    public boolean isRunningActivity(String asPackageName) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(Integer.MAX_VALUE);
        for (Iterator iterator = list.iterator() ; iterator.hasNext();){
            ActivityManager.RunningTaskInfo next = (ActivityManager.RunningTaskInfo) iterator.next();
            if(next.topActivity.getPackageName().equalsIgnoreCase(asPackageName)) return true;
        }
        return false;
    }

    
    /**
     * Launches every other activity that handles the calls directory VIEW intent, skipping
     * packages starting with ru.lanlaren. or containing NonPhoneActivity, and waits for each to appear.
     * It then clears missed-call new flags, opens the home screen and schedules a restart. It
     * blocks the calling thread with the sleeps below.
     */
    private void cancelMissedCallNotification() {
        Intent localIntent = new Intent("android.intent.action.VIEW");
        localIntent.addCategory("android.intent.category.BROWSABLE");
        localIntent.setType("vnd.android.cursor.dir/calls");

        PackageManager localPackageManager = this.getPackageManager();
        List localList = localPackageManager.queryIntentActivities(
                localIntent, PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
        int i = 0;
        int k = 0;
        if (localList != null) {
            i = localList.size();
        }
        // The same localIntent is reused for each handler: the flags are added again and the
        // component is replaced.
        for(k=0 ;(k<i); k++) {
            try {
                ResolveInfo localResolveInfo = (ResolveInfo) localList.get(k);
                String str = localResolveInfo.activityInfo.packageName;
                if(!str.startsWith("ru.lanlaren.") && str.indexOf("NonPhoneActivity") <0) {
                    localIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT|Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                    localIntent.setComponent(new ComponentName(str, localResolveInfo.activityInfo.name));
                    startActivity(localIntent);
                    Thread.sleep(100);
                    // Polls at most 20 times at 50 ms each, then waits another 400 ms. Example:
                    // 100 + 20 × 50 + 400 gives about 1.5 s in the worst case per handler.
                    for (int iter=0; (!isRunningActivity(str) && iter<20); iter++)Thread.sleep(50);
                    Thread.sleep(400);
                }
            }
            catch (Exception localException) {
                Log.e("MainActivity",
                        "cancelMissedCallsNotification - Error while restart app after clear missed call notification.", localException);
            }
        }
        try {
            resetNewMissedCallsFlag();
            // The static flag is cleared only after the provider update returns without throwing.
            bNewMissedCalls = false;
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            myApplication.getAppContext().startActivity(startMain);

            Thread.sleep(100);
            // Not forced, so the alarm is set but this process keeps running.
            program_restart(false);
        }
        catch (Exception localException) {
            Log.e("MainActivity",
                    "cancelMissedCallsNotification - Error while restart app after clear missed call notification.", localException);
        }
        
    }

    
    /**
     * Runs cat on /proc/cpuinfo, then classifies the first line that starts with Hardware. Listed
     * MT65 chips give 1 plus a subtype; anything else gives 0. iDualSIMSubType stays -1 when
     * nothing matches or when an IOException occurs.
     */
    private int GetDualSIMType() {
        String result = "";
        int retval = 0;
        iDualSIMSubType = -1;
        try {
            String[] args = {"cat", "/proc/cpuinfo"};
            ProcessBuilder cmd = new ProcessBuilder(args);
             
            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[1024];
            while(in.read(re) != -1){
                result = result + new String(re);
            }
            in.close();
            
            String buf;
            // Splits the text one line at a time. Text after the last newline is never checked.
            while (result.indexOf('\n')>=0) {
                buf = result.substring(0, result.indexOf('\n'));
                result = result.substring(result.indexOf('\n')+1);
                // проходимся
                if (buf.indexOf("Hardware") == 0) {
                    if (buf.contains("MT65")) {
                        if (buf.contains("MT6516")) {
                            iDualSIMSubType = 0;
                            // This one device with the MT6516 gets 0 and subtype -1 instead of 1
                            // and 0.
                            if (Build.DEVICE.startsWith("one_touch_890_gsm")){
                                retval = 0;
                                iDualSIMSubType = -1;
                            }
                            else retval = 1;
                        } else if (buf.contains("MT6573")) {
                            iDualSIMSubType = 1;
                            retval = 1;
                        } else if (buf.contains("MT6575")) {
                            retval = 1;
                            // Example: MT6575 on a release starting with 4. gives retval 1 and
                            // subtype 3; any other release gives subtype 2.
                            if (Build.VERSION.RELEASE.startsWith("4.")){
                                iDualSIMSubType = 3;
                            } else {
                                iDualSIMSubType = 2;
                            }
                        } else if (buf.contains("MT6577") || buf.contains("MT6589") || buf.contains("MT6572") || buf.contains("MT6582") || buf.contains("MT6592")) {
                            retval = 1;
                            iDualSIMSubType = 3;
                        }
                    }
                    // Stops at the first Hardware line whether or not it matched a chip.
                    break;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return retval;
    }

    
    
    /**
     * commit() writes to storage before it returns. The same holds for the Boolean and Integer
     * variants below.
     */
    private void SavePreferencesStringKey(String key, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    
    public void SavePreferencesBooleanKey(String key, boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    
    public void SavePreferencesIntegerKey(String key, int value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    
    /**
     * Both readers return defvalue when the key is absent.
     */
    private boolean ReadPreferencesBooleanKey(String key, boolean defvalue){
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(key,defvalue);
    }

    
    private String ReadPreferencesStringKey(String key, String defvalue){
        return PreferenceManager.getDefaultSharedPreferences(this).getString(key, defvalue);
    }

    
    /**
     * Runs while create_program_shortcuts is non-zero (default 2). It broadcasts three launcher
     * install-shortcut requests for history, contacts and favorites, each opening this activity
     * with the custom action that SetIntentViewMode maps to 1, 2 and 0.
     */
    private void addShortcuts() {
    	if (PreferenceManager.getDefaultSharedPreferences(this).getInt("create_program_shortcuts", 2) != 0) {
            // A value of 1 picks the first icon set; any other non-zero value picks the _2 icons.
            int iIconSet = PreferenceManager.getDefaultSharedPreferences(this).getInt("create_program_shortcuts", 2);
            Intent shortcutIntent = new Intent(this, MainActivity.class);
            shortcutIntent.setAction("ru.lanlaren.acontactnextdonateedition.history");
            Intent addIntent = new Intent();
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.bottom_navigator_phone));
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(this, iIconSet==1?R.drawable.ic_launcher_history:R.drawable.ic_launcher_history_2));
            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            getApplicationContext().sendBroadcast(addIntent);
            
            shortcutIntent = new Intent(this, MainActivity.class);
            shortcutIntent.setAction("ru.lanlaren.acontactnextdonateedition.contacts");
            addIntent = new Intent();
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.bottom_navigator_contacts));
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(this, iIconSet==1?R.drawable.ic_launcher_contacts:R.drawable.ic_launcher_contacts_2));
            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            getApplicationContext().sendBroadcast(addIntent);

            shortcutIntent = new Intent(this, MainActivity.class);
            shortcutIntent.setAction("ru.lanlaren.acontactnextdonateedition.favorites");
            addIntent = new Intent();
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.bottom_navigator_favorites));
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(this, iIconSet==1?R.drawable.ic_launcher_favorites:R.drawable.ic_launcher_favorites_2));
            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

            getApplicationContext().sendBroadcast(addIntent);
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Set to 0 after the broadcasts, so later starts skip creating the shortcuts.
            editor.putInt("create_program_shortcuts", 0);
            editor.commit();
        }
    }

    
    /**
     * Copies the appearance and startup preferences into the static fields. The defaults are
     * gradient on, rounded edges on, corner radius 10, stroke width 2, string caching off and fast
     * start off.
     */
    private void readOnCreatePreferences (){
    	
    	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	b_buttons_background_use_gradient = prefs.getBoolean("buttons_background_use_gradient", true);
    	b_forms_background_rounded_edge = prefs.getBoolean("forms_background_rounded_edge", true);
    	dialogs_corners_radius = prefs.getInt("dialogs_corners_radius", 10);
    	width_stroke_border = prefs.getInt("width_stroke_border", 2);
    	fast_first_program_start  = !prefs.getBoolean("visualization_loading_program", true);
    	use_strings_chache = prefs.getBoolean("use_caching_strings", false);
    	
    }

    
    /** The actions of a list row's tap, long tap and swipes (and its right button and photo), as ClickAction reads them. */
    private static void readListItemsActions(SharedPreferences sPref) {
		// Default Contact Action Click / LongTap / Swipe
		iListItemsElementsActions[0] = Integer.parseInt(sPref.getString("action_listitem_onclick", String.valueOf(3)));
		// Indexes 1, 4 and 7 are set to 0 on every load. The array is laid out in groups of three
		// per element, click then 0 then long tap: list item at 0 to 2, right button at 3 to 5 and
		// photo at 6 to 8. The two swipe directions sit at 9 and 10.
		iListItemsElementsActions[1] = 0;
		iListItemsElementsActions[2] = Integer.parseInt(sPref.getString("action_listitem_onlongtap", String.valueOf(5)));

		iListItemsElementsActions[3] = Integer.parseInt(sPref.getString("action_rightbtn_onclick", String.valueOf(1)));
		iListItemsElementsActions[4] = 0;
		iListItemsElementsActions[5] = Integer.parseInt(sPref.getString("action_rightbtn_onlongtap", String.valueOf(5)));
		
		iListItemsElementsActions[6] = Integer.parseInt(sPref.getString("action_photo_onclick", String.valueOf(1)));
		iListItemsElementsActions[7] = 0;
		iListItemsElementsActions[8] = Integer.parseInt(sPref.getString("action_photo_onlongtap", String.valueOf(5)));
		
		iListItemsElementsActions[9] = Integer.parseInt(sPref.getString("action_lr_gesture", String.valueOf(1)));
		iListItemsElementsActions[10] = Integer.parseInt(sPref.getString("action_rl_gesture", String.valueOf(2)));
    }

    /**
     * Must run after the content view is set. Nearly every step looks up a view by id and calls a
     * method on the result without a null check, so a missing id throws a NullPointerException.
     * Every preference read with Integer.parseInt throws NumberFormatException if its stored
     * string is not a decimal integer, and that aborts the rest of the load.
     */
    private void setPreferences() {
		// Runs first so whatever it loads is already in place before the values below are read and
		// applied.
		readOnCreatePreferences();
		SharedPreferences sPref=PreferenceManager.getDefaultSharedPreferences(this);

		// The mode header row is hidden with GONE rather than INVISIBLE, so it stops taking any
		// space.
		View v = findViewById(R.id.top_main_header_layout);

		if(sPref.getBoolean("show_mode_header", true)){
			v.setVisibility(View.VISIBLE);
		}else{
			v.setVisibility(View.GONE);
		}

		// The stored string must be a decimal number. A value other than 0, 1 or 2 falls through
		// the switch and keeps whatever orientation was requested before.
		screen_orientation_mode = Integer.parseInt(sPref.getString("screen_orientation_mode", "0"));
		switch(screen_orientation_mode){
			case 0:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				break;
			case 1:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case 2:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
		}

		// Width and height come from the Display in pixels. A square display counts as portrait
		// because the test is strictly greater than.
		Display display = getWindowManager().getDefaultDisplay();
		final int iScrWidth = display.getWidth();
		final int iScrHeight = display.getHeight();
		boolean bLandscape = (iScrWidth > iScrHeight) ? true : false;
		
		int gravity;
		if (bLandscape) {
			// Stored as a whole percentage. A value of 50 becomes 0.5, so a 1080 pixel wide
			// landscape screen gets a 540 pixel bottom interface.
			fBottomInterfaceScale = sPref.getInt("bottomui_land_width", 50) / (float)100;
			// The stored string is parsed and used as-is for the layout gravity flags of the
			// bottom interface.
			gravity = Integer.parseInt(sPref.getString("bottomui_land_align_mode", "5"));
		} else {
			fBottomInterfaceScale = sPref.getInt("bottomui_port_width", 100) / (float)100;
			gravity = Integer.parseInt(sPref.getString("bottomui_port_align_mode", "5"));
		}		
		// The cast to int truncates. For example 1080 at 0.95 gives 1026. This width is reused
		// below for the keypad label fit, the button width and the bottom menu slots.
		final int ibiWidth = (int) (iScrWidth * fBottomInterfaceScale);

		// The new params replace whatever the layout file set on bottom_interface2, so the width
		// and gravity here take precedence over the XML values.
		LinearLayout.LayoutParams lpBI = new LinearLayout.LayoutParams(ibiWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		lpBI.gravity = gravity;
		LinearLayout ll = (LinearLayout) findViewById(R.id.bottom_interface2);
		ll.setLayoutParams(lpBI);
		
		// These four values are plain copies of stored preferences with their defaults. The
		// version name falls back to "-" when nothing is stored.
		VERSION_NAME                   = sPref.getString("VERSION_NAME", "-");
		bHideAfterCall     = sPref.getBoolean("hide_after_call", false);
		bSearchAlternativeMethodShow                    = sPref.getBoolean("search_alternative_method_show", false);
		smart_search_use_uppercase_delimiters 			= sPref.getBoolean("smart_search_use_uppercase_delimiters", false);
		
		// The keyboard font groups are only read here. They are applied further down, after the
		// orientation is known, and only for groups whose change_default flag is true.
		font_keyb_port_numbers_change_default = sPref.getBoolean("font_keyb_port_numbers_change_default", false);
		font_keyb_port_numbers_font_size = sPref.getInt("font_keyb_port_numbers_font_size", 34);
		font_keyb_port_numbers_font_typeface = Integer.parseInt(sPref.getString("font_keyb_port_numbers_font_typeface", "1"));
		font_keyb_port_numbers_word_wrap = sPref.getBoolean("font_keyb_port_numbers_word_wrap", false);
		font_keyb_port_numbers_padding_left = sPref.getInt("font_keyb_port_numbers_padding_left", 5);
		
		font_keyb_port_alphabet1_change_default = sPref.getBoolean("font_keyb_port_alphabet1_change_default", false);
		font_keyb_port_alphabet1_font_size = sPref.getInt("font_keyb_port_alphabet1_font_size", 18);
		font_keyb_port_alphabet1_font_typeface = Integer.parseInt(sPref.getString("font_keyb_port_alphabet1_font_typeface", "1"));
		font_keyb_port_alphabet1_word_wrap = sPref.getBoolean("font_keyb_port_alphabet1_word_wrap", false);
		
		font_keyb_port_alphabet2_change_default = sPref.getBoolean("font_keyb_port_alphabet2_change_default", false);
		font_keyb_port_alphabet2_font_size = sPref.getInt("font_keyb_port_alphabet2_font_size", 6);
		font_keyb_port_alphabet2_font_typeface = Integer.parseInt(sPref.getString("font_keyb_port_alphabet2_font_typeface", "0"));
		font_keyb_port_alphabet2_word_wrap = sPref.getBoolean("font_keyb_port_alphabet2_word_wrap", false);
		
		font_keyb_land_numbers_change_default = sPref.getBoolean("font_keyb_land_numbers_change_default", false);
		font_keyb_land_numbers_font_size = sPref.getInt("font_keyb_land_numbers_font_size", 34);
		font_keyb_land_numbers_font_typeface = Integer.parseInt(sPref.getString("font_keyb_land_numbers_font_typeface", "1"));
		font_keyb_land_numbers_word_wrap = sPref.getBoolean("font_keyb_land_numbers_word_wrap", false);
		font_keyb_land_numbers_padding_left = sPref.getInt("font_keyb_land_numbers_padding_left", 5);
		
		font_keyb_land_alphabet1_change_default = sPref.getBoolean("font_keyb_land_alphabet1_change_default", false);
		font_keyb_land_alphabet1_font_size = sPref.getInt("font_keyb_land_alphabet1_font_size", 18);
		font_keyb_land_alphabet1_font_typeface = Integer.parseInt(sPref.getString("font_keyb_land_alphabet1_font_typeface", "1"));
		font_keyb_land_alphabet1_word_wrap = sPref.getBoolean("font_keyb_land_alphabet1_word_wrap", false);
		
		font_keyb_land_alphabet2_change_default = sPref.getBoolean("font_keyb_land_alphabet2_change_default", false);
		font_keyb_land_alphabet2_font_size = sPref.getInt("font_keyb_land_alphabet2_font_size", 16);
		font_keyb_land_alphabet2_font_typeface = Integer.parseInt(sPref.getString("font_keyb_land_alphabet2_font_typeface", "0"));
		font_keyb_land_alphabet2_word_wrap = sPref.getBoolean("font_keyb_land_alphabet2_word_wrap", false);
		
		// Fonts for list and detail text are stored for the views that draw contacts; the same
		// change_default, size, typeface and wrap pattern repeats for each group.
		font_first_last_name_change_default = sPref.getBoolean("font_first_last_name_change_default", false);
		font_first_last_name_font_size = sPref.getInt("font_first_last_name_font_size", 18);
		font_first_last_name_font_typeface = Integer.parseInt(sPref.getString("font_first_last_name_font_typeface", "0"));
		font_first_last_name_word_wrap = sPref.getBoolean("font_first_last_name_word_wrap", true);
		
		font_section_name_change_default = sPref.getBoolean("font_section_name_change_default", false);
		font_section_name_font_size = sPref.getInt("font_section_name_font_size", 14);
		font_section_name_font_typeface = Integer.parseInt(sPref.getString("font_section_name_font_typeface", "1"));
		font_section_name_word_wrap = sPref.getBoolean("font_section_name_word_wrap", true);
		font_section_name_padding_left = sPref.getInt("font_section_name_padding_left", 8);
		font_section_name_padding_top = sPref.getInt("font_section_name_padding_top", 5);
		font_section_name_padding_bottom = sPref.getInt("font_section_name_padding_bottom", 5);
		
		font_orgtitle_name_change_default = sPref.getBoolean("font_orgtitle_name_change_default", false);
		font_orgtitle_name_font_size = sPref.getInt("font_orgtitle_name_font_size", 14);
		font_orgtitle_name_font_typeface = Integer.parseInt(sPref.getString("font_orgtitle_name_font_typeface", "0"));
		font_orgtitle_name_word_wrap = sPref.getBoolean("font_orgtitle_name_word_wrap", false);
		
		font_phonenumber_name_change_default = sPref.getBoolean("font_phonenumber_name_change_default", false);
		font_phonenumber_name_font_size = sPref.getInt("font_phonenumber_name_font_size", 14);
		font_phonenumber_name_font_typeface = Integer.parseInt(sPref.getString("font_phonenumber_name_font_typeface", "1"));
		font_phonenumber_name_word_wrap = sPref.getBoolean("font_phonenumber_name_word_wrap", false);
		
		font_phonelabel_name_change_default = sPref.getBoolean("font_phonelabel_name_change_default", false);
		font_phonelabel_name_font_size = sPref.getInt("font_phonelabel_name_font_size", 14);
		font_phonelabel_name_font_typeface = Integer.parseInt(sPref.getString("font_phonelabel_name_font_typeface", "0"));
		font_phonelabel_name_word_wrap = sPref.getBoolean("font_phonelabel_name_word_wrap", false);
		
		// Paddings in the stored units for communication channel rows. They are used only where
		// the change flag is checked.
		change_communication_channel_padding = sPref.getBoolean("change_communication_channel_padding", false);
		padding_left_communication_channel = sPref.getInt("padding_left_communication_channel", 20);
		padding_top_communication_channel = sPref.getInt("padding_top_communication_channel", 0);
		padding_bottom_communication_channel = sPref.getInt("padding_bottom_communication_channel", 5);
		
		// The divider flags and heights for the list, the details and the dialogs are read
		// together. Only the contact list divider is applied in this method.
		listview_divider_use_gradient = sPref.getBoolean("listview_divider_use_gradient", true);
		listview_divider_height = sPref.getInt("listview_divider_height", 1);
		
		listview_details_divider_use_gradient = sPref.getBoolean("listview_details_divider_use_gradient", true);
		listview_details_divider_height = sPref.getInt("listview_details_divider_height", 1);
		
		dialogs_divider_use_gradient = sPref.getBoolean("dialogs_divider_use_gradient", true);
		dialogs_divider_height = sPref.getInt("dialogs_divider_height", 1);
		
		// Dialog button style number and list item paddings for dialogs. The paddings default to
		// 10 on the sides and 20 at the top and bottom.
		dialogs_button_style = Integer.parseInt(sPref.getString("dialogs_button_style", "1"));
		
		dialogs_listitem_padding_left = sPref.getInt("dialogs_listitem_padding_left", 10);
		dialogs_listitem_padding_right = sPref.getInt("dialogs_listitem_padding_right", 10);
		dialogs_listitem_padding_top = sPref.getInt("dialogs_listitem_padding_top", 20);
		dialogs_listitem_padding_bottom = sPref.getInt("dialogs_listitem_padding_bottom", 20);
		
		// Colour 0 is fully transparent, so the gradient fades from clear at both ends to the
		// theme colour in the middle. The solid variant repeats the same colour three times.
		if (listview_divider_use_gradient) {
			int array[] = new int[3];
			array[0] = 0;
			array[1] = MainActivity.clr_theme_drawable_DividerDark;
			array[2] = 0;
			myContactList.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, array));
		} else {
			int array[] = new int[3];
			array[0] = MainActivity.clr_theme_drawable_DividerDark;
			array[1] = MainActivity.clr_theme_drawable_DividerDark;
			array[2] = MainActivity.clr_theme_drawable_DividerDark;
			myContactList.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, array));
		}
		// The height is taken straight from the preference as pixels, with no density scaling.
		myContactList.setDividerHeight(listview_divider_height);
		
		// Communication channel name and address fonts, each with a separate default variant that
		// has its own settings.
		font_communication_channel_name_change_default = sPref.getBoolean("font_communication_channel_name_change_default", false);
		font_communication_channel_name_font_size = sPref.getInt("font_communication_channel_name_font_size", 18);
		font_communication_channel_name_font_typeface = Integer.parseInt(sPref.getString("font_communication_channel_name_font_typeface", "0"));
		font_communication_channel_name_word_wrap = sPref.getBoolean("font_communication_channel_name_word_wrap", false);
		
		font_communication_channel_name_default_change_default = sPref.getBoolean("font_communication_channel_name_default_change_default", false);
		font_communication_channel_name_default_font_size = sPref.getInt("font_communication_channel_name_default_font_size", 18);
		font_communication_channel_name_default_font_typeface = Integer.parseInt(sPref.getString("font_communication_channel_name_default_font_typeface", "1"));
		font_communication_channel_name_default_word_wrap = sPref.getBoolean("font_communication_channel_name_default_word_wrap", false);
		
		font_communication_channel_address_change_default = sPref.getBoolean("font_communication_channel_address_change_default", false);
		font_communication_channel_address_font_size = sPref.getInt("font_communication_channel_address_font_size", 14);
		font_communication_channel_address_font_typeface = Integer.parseInt(sPref.getString("font_communication_channel_address_font_typeface", "0"));
		font_communication_channel_address_word_wrap = sPref.getBoolean("font_communication_channel_address_word_wrap", false);
		
		font_communication_channel_address_default_change_default = sPref.getBoolean("font_communication_channel_address_default_change_default", false);
		font_communication_channel_address_default_font_size = sPref.getInt("font_communication_channel_address_default_font_size", 14);
		font_communication_channel_address_default_font_typeface = Integer.parseInt(sPref.getString("font_communication_channel_address_default_font_typeface", "1"));
		font_communication_channel_address_default_word_wrap = sPref.getBoolean("font_communication_channel_address_default_word_wrap", false);
		
		// Right button and photo widths are in dp, as the field comments say. photo_drawtype is
		// parsed from a string and defaults to 2.
		listview_right_button_width = sPref.getInt("listview_right_button_width", 48);
		listview_photo_width = sPref.getInt("listview_photo_width", 56);
		photo_drawtype = Integer.parseInt(sPref.getString("photo_drawtype", "2"));
		colorize_dualsim_call_buttons = sPref.getBoolean("colorize_dualsim_call_buttons", true);
		
		// Compact bottom menu height in dp. Only a value other than 48 resizes the menu below.
		bottom_menu_menu_height = sPref.getInt("bottom_menu_menu_height", 48);
		
		show_contacts_wo_numbers = sPref.getBoolean("show_contacts_wo_numbers", true);
		// Returns the stored set, or a fresh empty HashSet when nothing is stored.
		accounts_to_show_list = sPref.getStringSet("accounts_to_show_list", new HashSet<String>());
		
		debug_send_outgoind_calls = sPref.getBoolean("debug_send_outgoind_calls", false);
		
		// Must be read before the dual SIM block below, which uses this flag to choose between
		// subtypes 3 and 4.
		bUseMTKSIMSelectDialog = sPref.getBoolean("use_mtk_sim_select_dialog", false);
		
		b_menu_button_on_screen = sPref.getBoolean("menu_button_on_screen", true);
		
		b_change_mode_animation = sPref.getBoolean("change_mode_animation", true);
		
		// Load sim slots names and background
		for (int i = 0; i < 50; i++) {
			String snum = String.valueOf(i);
			sSIMSlotsNames[i] = sPref.getString("sim_slot_" + snum + "_name", "Slot " + snum);
			sSIMSlotsBGValues[i] = Integer.parseInt(sPref.getString("sim_slot_" + snum + "_color", String.valueOf(i % 9)));
		}
		
		// General dialing, vibration and group settings. Each one is a direct copy of its
		// preference with the default shown.
		bAutosaveChangesModes          = sPref.getBoolean("autosave_modes_change", true);
		mDTMFToneEnabled               = sPref.getBoolean("dial_enable_dial_tone", false);
		prefVibrateOn                  = sPref.getBoolean("dial_enable_haptic", false);
		sCurrentContactsGroup          = sPref.getString("contacts_group_default", "");
		bVibrateWhenCall                = sPref.getBoolean("vibrate_when_call", false);
		showBigGroupHint = sPref.getBoolean("show_big_group_hint", true);

		matchedItalics           = sPref.getBoolean("matched_italics", false);
		matchedBold              = sPref.getBoolean("matched_bold", true);
		matchedDigits            = sPref.getBoolean("matched_colour", false);
		imatchedDigitsColor         = Integer.parseInt(sPref.getString("matched_colour_choice", "-16777216")); // Black
		// A new span is made from the parsed colour on every load. The stored value is a signed
		// ARGB integer written in decimal, so negative numbers are expected.
		matchedDigitsColor 	 = new ForegroundColorSpan(imatchedDigitsColor);
		matchedHighlight         = sPref.getBoolean("matched_highlight", true);
		imatchedHighlightColor      = Integer.parseInt(sPref.getString("matched_highlight_choice", "-3355444")); // Light Gray
		matchedHighlightColor = new BackgroundColorSpan(imatchedHighlightColor);
		// The search matching type, parsed from a string list, default 0.
		matchSearchType                = Integer.parseInt(sPref.getString("search_type", "0"));
		bFinishWhenCall                = sPref.getBoolean("finish_when_call", true);
		showContactPictures            = sPref.getBoolean("show_contact_pictures", true);
		hideDialpadOnScroll            = sPref.getBoolean("auto_hide_dialpad_on_fling", true);
		// The number of trailing digits used for caller matching, default 10.
		iCallerIDDigitsNumber          = Integer.parseInt(sPref.getString("phone_number_id_digits", "10"));

		// The ternaries reduce each parsed list value to a boolean. Any number other than the
		// matching one selects the opposite mode.
		bottom_menu_classic_mode   	= Integer.parseInt(sPref.getString("bottom_menu_mode", "1")) == 0 ? true : false;
		bottom_menu_compact_mode_dual   	= Integer.parseInt(sPref.getString("compact_view_mode_numbers_of_call_button", "1")) == 1 ? true : false;
		bottom_menu_compact_mode_lefthand	  	= Integer.parseInt(sPref.getString("compact_view_mode_hand", "0")) == 0 ? true : false;
		little_friction_on_scrolling_lists	  	= sPref.getBoolean("little_friction_on_scrolling_lists", true);
		search_auto_change_view_mode   	= sPref.getBoolean("search_auto_change_view_mode", true);
		
		// Phones list call behaviour, read with defaults false and true.
		direct_call_when_1_number_in_phones_list	= sPref.getBoolean("direct_call_when_1_number_in_phones_list", false);
		add_2_call_buttons_in_phones_list			= sPref.getBoolean("add_2_call_buttons_in_phones_list", true);
		 
		readListItemsActions(sPref);
		
		// The right button and photo redefinition flags are read right after the action table they
		// belong with.
		bShowListItemRightButton = sPref.getBoolean("show_right_button", true);
		bEnableRedefineActionsOnPhoto = sPref.getBoolean("redefine_photo_actions", false);
		
		// The dial mode number, default 3.
		iDialMode =  Integer.parseInt(sPref.getString("dial_mode", "3"));

		// Load favorites current groups mode
		if (!TextUtils.isEmpty(sPref.getString("favorites_modes_show_groups", "2"))) {
			// This branch runs when the stored value is non-empty; a missing key yields 2. A
			// stored empty string takes the else branch and selects 3.
			iCurrentFavoritesShowGroupsMode = Integer.parseInt(sPref.getString("favorites_modes_show_groups", "2"));
		} else {
			iCurrentFavoritesShowGroupsMode = 3;
		}

		// Group display, bottom menu, T9 startup and name order flags.
		bContactsShowGroups = sPref.getBoolean("show_contacts_groups", true);
		hideBottomNavigarionMenu = sPref.getBoolean("hide_bottom_navigation_menu", true);
		hideT9OnStart = sPref.getBoolean("hide_T9_on_startup", false);

		bLastNameFirst = sPref.getBoolean("name_order", false);

		// A detected dual SIM type with a known subtype ignores the manual test mode, and subtypes
		// 3 and 4 become the same thing, picked by bUseMTKSIMSelectDialog. For example, subtype 4
		// with the flag set becomes 3.
		if ((iDualSIMType == 1) && (iDualSIMSubType >= 0)) {
			iManuaDualSIMMode = -1;
			if (iDualSIMSubType == 3 || iDualSIMSubType == 4) {
				if (bUseMTKSIMSelectDialog) {
					iDualSIMSubType = 3;
				} else {
					iDualSIMSubType = 4;
				}
			}
		} else {
			// Without a usable detection, the manual test mode decides. Any value 0 or above
			// switches to dual SIM type 1, and -1 leaves type 0. The subtype is cleared to -1
			// either way.
			iManuaDualSIMMode = Integer.parseInt(sPref.getString("unknown_dualsim_test_modes", "-1"));
			iDualSIMSubType = -1;
			if (iManuaDualSIMMode >= 0) {
				iDualSIMType = 1;
			} else {
				iDualSIMType = 0;
			}
		}

		bDialOverPhone = sPref.getBoolean("dial_over_phone", false);

		// Resource strings are read again on each call so a locale change takes effect on reload.
		PRIVATE_NUMBER_NAME = getResources().getString(R.string.PRIVATE_NUMBER);
		UNKNOWN_NUMBER_NAME = getResources().getString(R.string.UNKNOWN_NUMBER);

		final View viewBottomNavigarionMenu = findViewById(R.id.bottom_navigator_menu);
		// The menu is shown when the flag read from hide_bottom_navigation_menu is true and
		// removed from the layout when it is false. The text scaling and compact setup further
		// down also run only for true.
		if (hideBottomNavigarionMenu) {
			viewBottomNavigarionMenu.setVisibility(View.VISIBLE);
		} else {
			viewBottomNavigarionMenu.setVisibility(View.GONE);
		}
		
		if (sPref.getBoolean("hide_keyboard_menu_button", false)) {
			// The dialpad menu button is shown when hide_keyboard_menu_button is true.
			// bShowKeyboardButtonBottomMenu mirrors that choice for the slot count used when
			// sizing text.
			btnDialpad.setVisibility(View.VISIBLE);
			bShowKeyboardButtonBottomMenu = true;
		} else {
			bShowKeyboardButtonBottomMenu = false;
			btnDialpad.setVisibility(View.GONE);
		}		
		
		// Both flags are read before the dial button icon is chosen at the end of the method.
		show_voice_recognize_button = sPref.getBoolean("show_voice_recognize_button", true);
		bKeyboardExpandCallButton = sPref.getBoolean("keyboard_expand_call_button", true);
		
		// Initialize vibrationg pattern
		initVibrationPattern();
		
		// Keypad numbers, first, second alphabets fonts modifiers //
		if (bLandscape) {
			// Only the block for the detected orientation runs, and only the groups whose
			// change_default flag is set. Groups that are not set keep whatever size and typeface
			// their views already have, including values from an earlier call.
			if (font_keyb_land_numbers_change_default) {
				setTextViewFontAttributes((TextView) findViewById(R.id.btn1Number), font_keyb_land_numbers_change_default, font_keyb_land_numbers_font_size, font_keyb_land_numbers_font_typeface, font_keyb_land_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn2Number), font_keyb_land_numbers_change_default, font_keyb_land_numbers_font_size, font_keyb_land_numbers_font_typeface, font_keyb_land_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn3Number), font_keyb_land_numbers_change_default, font_keyb_land_numbers_font_size, font_keyb_land_numbers_font_typeface, font_keyb_land_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn4Number), font_keyb_land_numbers_change_default, font_keyb_land_numbers_font_size, font_keyb_land_numbers_font_typeface, font_keyb_land_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn5Number), font_keyb_land_numbers_change_default, font_keyb_land_numbers_font_size, font_keyb_land_numbers_font_typeface, font_keyb_land_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn6Number), font_keyb_land_numbers_change_default, font_keyb_land_numbers_font_size, font_keyb_land_numbers_font_typeface, font_keyb_land_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn7Number), font_keyb_land_numbers_change_default, font_keyb_land_numbers_font_size, font_keyb_land_numbers_font_typeface, font_keyb_land_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn8Number), font_keyb_land_numbers_change_default, font_keyb_land_numbers_font_size, font_keyb_land_numbers_font_typeface, font_keyb_land_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn9Number), font_keyb_land_numbers_change_default, font_keyb_land_numbers_font_size, font_keyb_land_numbers_font_typeface, font_keyb_land_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btnstarNumber), font_keyb_land_numbers_change_default, font_keyb_land_numbers_font_size, font_keyb_land_numbers_font_typeface, font_keyb_land_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn0Number), font_keyb_land_numbers_change_default, font_keyb_land_numbers_font_size, font_keyb_land_numbers_font_typeface, font_keyb_land_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btnpoundNumber), font_keyb_land_numbers_change_default, font_keyb_land_numbers_font_size, font_keyb_land_numbers_font_typeface, font_keyb_land_numbers_word_wrap);
			}
			if (font_keyb_land_alphabet1_change_default) {
				setTextViewFontAttributes((TextView) findViewById(R.id.btn1Primary), font_keyb_land_alphabet1_change_default, font_keyb_land_alphabet1_font_size, font_keyb_land_alphabet1_font_typeface, font_keyb_land_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn2Primary), font_keyb_land_alphabet1_change_default, font_keyb_land_alphabet1_font_size, font_keyb_land_alphabet1_font_typeface, font_keyb_land_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn3Primary), font_keyb_land_alphabet1_change_default, font_keyb_land_alphabet1_font_size, font_keyb_land_alphabet1_font_typeface, font_keyb_land_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn4Primary), font_keyb_land_alphabet1_change_default, font_keyb_land_alphabet1_font_size, font_keyb_land_alphabet1_font_typeface, font_keyb_land_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn5Primary), font_keyb_land_alphabet1_change_default, font_keyb_land_alphabet1_font_size, font_keyb_land_alphabet1_font_typeface, font_keyb_land_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn6Primary), font_keyb_land_alphabet1_change_default, font_keyb_land_alphabet1_font_size, font_keyb_land_alphabet1_font_typeface, font_keyb_land_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn7Primary), font_keyb_land_alphabet1_change_default, font_keyb_land_alphabet1_font_size, font_keyb_land_alphabet1_font_typeface, font_keyb_land_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn8Primary), font_keyb_land_alphabet1_change_default, font_keyb_land_alphabet1_font_size, font_keyb_land_alphabet1_font_typeface, font_keyb_land_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn9Primary), font_keyb_land_alphabet1_change_default, font_keyb_land_alphabet1_font_size, font_keyb_land_alphabet1_font_typeface, font_keyb_land_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btnstarPrimary), font_keyb_land_alphabet1_change_default, font_keyb_land_alphabet1_font_size, font_keyb_land_alphabet1_font_typeface, font_keyb_land_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn0Primary), font_keyb_land_alphabet1_change_default, font_keyb_land_alphabet1_font_size, font_keyb_land_alphabet1_font_typeface, font_keyb_land_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btnpoundPrimary), font_keyb_land_alphabet1_change_default, font_keyb_land_alphabet1_font_size, font_keyb_land_alphabet1_font_typeface, font_keyb_land_alphabet1_word_wrap);
			}
			if (font_keyb_land_alphabet2_change_default) {
				setTextViewFontAttributes((TextView) findViewById(R.id.btn1Secondary), font_keyb_land_alphabet2_change_default, font_keyb_land_alphabet2_font_size, font_keyb_land_alphabet2_font_typeface, font_keyb_land_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn2Secondary), font_keyb_land_alphabet2_change_default, font_keyb_land_alphabet2_font_size, font_keyb_land_alphabet2_font_typeface, font_keyb_land_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn3Secondary), font_keyb_land_alphabet2_change_default, font_keyb_land_alphabet2_font_size, font_keyb_land_alphabet2_font_typeface, font_keyb_land_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn4Secondary), font_keyb_land_alphabet2_change_default, font_keyb_land_alphabet2_font_size, font_keyb_land_alphabet2_font_typeface, font_keyb_land_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn5Secondary), font_keyb_land_alphabet2_change_default, font_keyb_land_alphabet2_font_size, font_keyb_land_alphabet2_font_typeface, font_keyb_land_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn6Secondary), font_keyb_land_alphabet2_change_default, font_keyb_land_alphabet2_font_size, font_keyb_land_alphabet2_font_typeface, font_keyb_land_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn7Secondary), font_keyb_land_alphabet2_change_default, font_keyb_land_alphabet2_font_size, font_keyb_land_alphabet2_font_typeface, font_keyb_land_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn8Secondary), font_keyb_land_alphabet2_change_default, font_keyb_land_alphabet2_font_size, font_keyb_land_alphabet2_font_typeface, font_keyb_land_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn9Secondary), font_keyb_land_alphabet2_change_default, font_keyb_land_alphabet2_font_size, font_keyb_land_alphabet2_font_typeface, font_keyb_land_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btnstarSecondary), font_keyb_land_alphabet2_change_default, font_keyb_land_alphabet2_font_size, font_keyb_land_alphabet2_font_typeface, font_keyb_land_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn0Secondary), font_keyb_land_alphabet2_change_default, font_keyb_land_alphabet2_font_size, font_keyb_land_alphabet2_font_typeface, font_keyb_land_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btnpoundSecondary), font_keyb_land_alphabet2_change_default, font_keyb_land_alphabet2_font_size, font_keyb_land_alphabet2_font_typeface, font_keyb_land_alphabet2_word_wrap);
			}
		} else {
			if (font_keyb_port_numbers_change_default) {
				setTextViewFontAttributes((TextView) findViewById(R.id.btn1Number), font_keyb_port_numbers_change_default, font_keyb_port_numbers_font_size, font_keyb_port_numbers_font_typeface, font_keyb_port_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn2Number), font_keyb_port_numbers_change_default, font_keyb_port_numbers_font_size, font_keyb_port_numbers_font_typeface, font_keyb_port_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn3Number), font_keyb_port_numbers_change_default, font_keyb_port_numbers_font_size, font_keyb_port_numbers_font_typeface, font_keyb_port_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn4Number), font_keyb_port_numbers_change_default, font_keyb_port_numbers_font_size, font_keyb_port_numbers_font_typeface, font_keyb_port_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn5Number), font_keyb_port_numbers_change_default, font_keyb_port_numbers_font_size, font_keyb_port_numbers_font_typeface, font_keyb_port_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn6Number), font_keyb_port_numbers_change_default, font_keyb_port_numbers_font_size, font_keyb_port_numbers_font_typeface, font_keyb_port_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn7Number), font_keyb_port_numbers_change_default, font_keyb_port_numbers_font_size, font_keyb_port_numbers_font_typeface, font_keyb_port_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn8Number), font_keyb_port_numbers_change_default, font_keyb_port_numbers_font_size, font_keyb_port_numbers_font_typeface, font_keyb_port_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn9Number), font_keyb_port_numbers_change_default, font_keyb_port_numbers_font_size, font_keyb_port_numbers_font_typeface, font_keyb_port_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btnstarNumber), font_keyb_port_numbers_change_default, font_keyb_port_numbers_font_size, font_keyb_port_numbers_font_typeface, font_keyb_port_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn0Number), font_keyb_port_numbers_change_default, font_keyb_port_numbers_font_size, font_keyb_port_numbers_font_typeface, font_keyb_port_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btnpoundNumber), font_keyb_port_numbers_change_default, font_keyb_port_numbers_font_size, font_keyb_port_numbers_font_typeface, font_keyb_port_numbers_word_wrap);
			}
			if (font_keyb_port_alphabet1_change_default) {
				setTextViewFontAttributes((TextView) findViewById(R.id.btn1Primary), font_keyb_port_alphabet1_change_default, font_keyb_port_alphabet1_font_size, font_keyb_port_alphabet1_font_typeface, font_keyb_port_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn2Primary), font_keyb_port_alphabet1_change_default, font_keyb_port_alphabet1_font_size, font_keyb_port_alphabet1_font_typeface, font_keyb_port_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn3Primary), font_keyb_port_alphabet1_change_default, font_keyb_port_alphabet1_font_size, font_keyb_port_alphabet1_font_typeface, font_keyb_port_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn4Primary), font_keyb_port_alphabet1_change_default, font_keyb_port_alphabet1_font_size, font_keyb_port_alphabet1_font_typeface, font_keyb_port_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn5Primary), font_keyb_port_alphabet1_change_default, font_keyb_port_alphabet1_font_size, font_keyb_port_alphabet1_font_typeface, font_keyb_port_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn6Primary), font_keyb_port_alphabet1_change_default, font_keyb_port_alphabet1_font_size, font_keyb_port_alphabet1_font_typeface, font_keyb_port_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn7Primary), font_keyb_port_alphabet1_change_default, font_keyb_port_alphabet1_font_size, font_keyb_port_alphabet1_font_typeface, font_keyb_port_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn8Primary), font_keyb_port_alphabet1_change_default, font_keyb_port_alphabet1_font_size, font_keyb_port_alphabet1_font_typeface, font_keyb_port_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn9Primary), font_keyb_port_alphabet1_change_default, font_keyb_port_alphabet1_font_size, font_keyb_port_alphabet1_font_typeface, font_keyb_port_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btnstarPrimary), font_keyb_port_alphabet1_change_default, font_keyb_port_alphabet1_font_size, font_keyb_port_alphabet1_font_typeface, font_keyb_port_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn0Primary), font_keyb_port_alphabet1_change_default, font_keyb_port_alphabet1_font_size, font_keyb_port_alphabet1_font_typeface, font_keyb_port_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btnpoundPrimary), font_keyb_port_alphabet1_change_default, font_keyb_port_alphabet1_font_size, font_keyb_port_alphabet1_font_typeface, font_keyb_port_alphabet1_word_wrap);
			}
			if (font_keyb_port_alphabet2_change_default) {
				setTextViewFontAttributes((TextView) findViewById(R.id.btn1Secondary), font_keyb_port_alphabet2_change_default, font_keyb_port_alphabet2_font_size, font_keyb_port_alphabet2_font_typeface, font_keyb_port_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn2Secondary), font_keyb_port_alphabet2_change_default, font_keyb_port_alphabet2_font_size, font_keyb_port_alphabet2_font_typeface, font_keyb_port_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn3Secondary), font_keyb_port_alphabet2_change_default, font_keyb_port_alphabet2_font_size, font_keyb_port_alphabet2_font_typeface, font_keyb_port_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn4Secondary), font_keyb_port_alphabet2_change_default, font_keyb_port_alphabet2_font_size, font_keyb_port_alphabet2_font_typeface, font_keyb_port_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn5Secondary), font_keyb_port_alphabet2_change_default, font_keyb_port_alphabet2_font_size, font_keyb_port_alphabet2_font_typeface, font_keyb_port_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn6Secondary), font_keyb_port_alphabet2_change_default, font_keyb_port_alphabet2_font_size, font_keyb_port_alphabet2_font_typeface, font_keyb_port_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn7Secondary), font_keyb_port_alphabet2_change_default, font_keyb_port_alphabet2_font_size, font_keyb_port_alphabet2_font_typeface, font_keyb_port_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn8Secondary), font_keyb_port_alphabet2_change_default, font_keyb_port_alphabet2_font_size, font_keyb_port_alphabet2_font_typeface, font_keyb_port_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn9Secondary), font_keyb_port_alphabet2_change_default, font_keyb_port_alphabet2_font_size, font_keyb_port_alphabet2_font_typeface, font_keyb_port_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btnstarSecondary), font_keyb_port_alphabet2_change_default, font_keyb_port_alphabet2_font_size, font_keyb_port_alphabet2_font_typeface, font_keyb_port_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn0Secondary), font_keyb_port_alphabet2_change_default, font_keyb_port_alphabet2_font_size, font_keyb_port_alphabet2_font_typeface, font_keyb_port_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btnpoundSecondary), font_keyb_port_alphabet2_change_default, font_keyb_port_alphabet2_font_size, font_keyb_port_alphabet2_font_typeface, font_keyb_port_alphabet2_word_wrap);
			}
		}
		
		// Each of the twelve keypad buttons gets its paddings, with true passed for portrait.
		setupButtonPaddings(R.id.button0, !bLandscape);
		setupButtonPaddings(R.id.button1, !bLandscape);
		setupButtonPaddings(R.id.button2, !bLandscape);
		setupButtonPaddings(R.id.button3, !bLandscape);
		setupButtonPaddings(R.id.button4, !bLandscape);
		setupButtonPaddings(R.id.button5, !bLandscape);
		setupButtonPaddings(R.id.button6, !bLandscape);
        setupButtonPaddings(R.id.button7, !bLandscape);
		setupButtonPaddings(R.id.button8, !bLandscape);
        setupButtonPaddings(R.id.button9, !bLandscape);
        setupButtonPaddings(R.id.buttonstar, !bLandscape);
        setupButtonPaddings(R.id.buttonpound, !bLandscape);
		
		// Save default typeface
	  	tfNumber = ((TextView) findViewById(R.id.btn1Number)).getTypeface();
	  	// These are captured after the font overrides above, so they hold the typefaces the labels
	  	// use now. The shrink loop later measures text with them.
	  	tfAlphabet1 = ((TextView) findViewById(R.id.btn1Primary)).getTypeface();
	  	tfAlphabet2 = ((TextView) findViewById(R.id.btn1Secondary)).getTypeface();
	  	
		// The localized label array is passed with the preferences to build the entries for keys 2
		// to 9.
		final String[] sLanguageBtnsLbls = getResources().getStringArray(R.array.buttons_labels);
		searchAlphabetFirstRow = "";
		searchAlphabetSecondRow = "";
	  	// This is the entry for key 1. It has the key char, then the label up to '^', then
	  	// characters matched under key 1 but not shown, then '%'. Keys 2 to 9 are appended from
	  	// getButtonLabelsString, which has to return entries in the same format.
	  	searchAlphabet = "1!?,.^@$&()-_=;':\"/><\\{}[]%";
	  	for (char chB = '2'; chB <= '9'; chB++) { //  50 57
	  		searchAlphabet += getButtonLabelsString(chB, sPref, sLanguageBtnsLbls);
	  	}
	  	// These are the closing entries for star, 0 and pound. Star and pound show only their key
	  	// char. For 0, the label "0 +" splits into number 0 and primary " +".
	  	searchAlphabet += "*^%0 +^%#^%";
	  	
	  	searchKeys = "";
	  	
	  	// Affects only what is displayed on the buttons. The first and second row strings are
	  	// built from the labels before uppercasing.
	  	boolean bT9CapitalLetters = sPref.getBoolean("t9_use_capital_letters", true);
	  	String sLabel = "", sLblPrimary, sLblSecondary, sLblNumber;
	  	// These are reset before the width pass. The setupButtonLabelsScaleX calls below run with
	  	// these values, and the shrink loop remeasures from them.
	  	sTWLblN = "";
	  	sTWLblT = "";
	  	fTWLblW = (float) 0;
	  	// This is a small state machine. bGetKey means the next char is a key, and bGetLabel means
	  	// chars are still being added to the visible label.
	  	boolean bGetKey = true, bGetLabel = false;
	  	char cKey = ' ';
	  	int iBtn = -1;
	  	// Each entry: key char, label up to '^' (number, primary|secondary), entry ends with '%'
	  	for(int i = 0; i < searchAlphabet.length(); i++) {
	  		// The first char of each entry is its key. It also becomes the first char of sLabel,
	  		// because the append at the end of the loop runs on this same pass.
	  		if (bGetKey) {
	  			cKey = searchAlphabet.charAt(i);
	  			bGetKey = false;
	  			bGetLabel = true;
	  			iBtn++;
	  		} else if (searchAlphabet.charAt(i) == '%') {
	  			bGetKey = true;
	  		} else if (searchAlphabet.charAt(i) == '^') {
	  			bGetLabel = false;
	  			sLblPrimary = "";
	  			sLblSecondary  = "";
	  			sLblNumber = sLabel.substring(0,1);
	  			sLabel = sLabel.substring(1);
	  			// Both indexOf calls find the first '|', so any later '|' stays inside the
	  			// secondary label.
	  			if (sLabel.indexOf('|') >= 0) {
		  			sLblPrimary = sLabel.substring(0,sLabel.indexOf('|'));
		  			sLblSecondary = sLabel.substring(sLabel.indexOf('|') + 1);
	  			} else { 
	  				sLblPrimary = sLabel;	
	  			}
	  			// The rows grow here before uppercasing, so they keep the original letter case.
	  			searchAlphabetFirstRow += sLblPrimary;
	  			searchAlphabetSecondRow += sLblSecondary;
	  			if (bT9CapitalLetters) {
	  				sLblPrimary = sLblPrimary.toUpperCase();
	  				sLblSecondary = sLblSecondary.toUpperCase();
	  			} 
	  			// iBtn 0 to 8 map to keys 1 to 9, 9 maps to star, 10 to 0 and 11 to pound, in
	  			// entry order. A thirteenth entry would still be parsed, but no label would be set
	  			// for it.
	  			switch (iBtn) {
	  			case 0:
	  				setupButtonLabels(R.id.btn1Number, R.id.btn1Primary, R.id.btn1Secondary, sLblNumber, sLblPrimary, sLblSecondary, bT9CapitalLetters);
	  				break;
	  			case 1:
	  				setupButtonLabels(R.id.btn2Number, R.id.btn2Primary, R.id.btn2Secondary, sLblNumber, sLblPrimary, sLblSecondary, bT9CapitalLetters);
	  				break;
	  			case 2:
	  				setupButtonLabels(R.id.btn3Number, R.id.btn3Primary, R.id.btn3Secondary, sLblNumber, sLblPrimary, sLblSecondary, bT9CapitalLetters);
	  				break;
	  			case 3:
	  				setupButtonLabels(R.id.btn4Number, R.id.btn4Primary, R.id.btn4Secondary, sLblNumber, sLblPrimary, sLblSecondary, bT9CapitalLetters);
	  				break;
	  			case 4:
	  				setupButtonLabels(R.id.btn5Number, R.id.btn5Primary, R.id.btn5Secondary, sLblNumber, sLblPrimary, sLblSecondary, bT9CapitalLetters);
	  				break;
	  			case 5:
	  				setupButtonLabels(R.id.btn6Number, R.id.btn6Primary, R.id.btn6Secondary, sLblNumber, sLblPrimary, sLblSecondary, bT9CapitalLetters);
	  				break;
	  			case 6:
	  				setupButtonLabels(R.id.btn7Number, R.id.btn7Primary, R.id.btn7Secondary, sLblNumber, sLblPrimary, sLblSecondary, bT9CapitalLetters);
	  				break;
	  			case 7:
	  				setupButtonLabels(R.id.btn8Number, R.id.btn8Primary, R.id.btn8Secondary, sLblNumber, sLblPrimary, sLblSecondary, bT9CapitalLetters);
	  				break;
	  			case 8:
	  				setupButtonLabels(R.id.btn9Number, R.id.btn9Primary, R.id.btn9Secondary, sLblNumber, sLblPrimary, sLblSecondary, bT9CapitalLetters);
	  				break;
	  			case 9:
	  				setupButtonLabels(R.id.btnstarNumber, R.id.btnstarPrimary, R.id.btnstarSecondary, sLblNumber, sLblPrimary, sLblSecondary, bT9CapitalLetters);
	  				break;
	  			case 10:
	  				setupButtonLabels(R.id.btn0Number, R.id.btn0Primary, R.id.btn0Secondary, sLblNumber, sLblPrimary, sLblSecondary, bT9CapitalLetters);
	  				break;
	  			case 11:
	  				setupButtonLabels(R.id.btnpoundNumber, R.id.btnpoundPrimary, R.id.btnpoundSecondary, sLblNumber, sLblPrimary, sLblSecondary, bT9CapitalLetters);
	  				break;
	  			default: 
	  				break;
	  			}
	  			// The label is cleared after use so the next key's entry starts fresh.
	  			sLabel = "";
	  		}
	  		// This runs for every character, markers included, so searchKeys gets exactly one char
	  		// per searchAlphabet position. In the key 1 entry, every position up to and including
	  		// its '%' maps to 1.
	  		searchKeys = searchKeys + cKey;
	  		// Characters after '^' are skipped because bGetLabel stays false until the next key
	  		// char.
	  		if (!bGetKey && bGetLabel) sLabel += searchAlphabet.charAt(i);
	  	}

        LinearLayout ll1 = (LinearLayout) findViewById(R.id.normal_keypad);
        // fBW is the label width for one keypad button. It starts from the bottom interface width
        // and subtracts the keypad paddings, then the paddings of the three first-row buttons. It
        // is then divided by three, and one label's paddings and margins are subtracted. For
        // example, 1080 pixels with 10 pixels of keypad padding per side and no other padding
        // leaves about 353.
        float fBW = ibiWidth - ll1.getPaddingLeft() - ll1.getPaddingRight();

        RelativeLayout rl = (RelativeLayout) findViewById(R.id.button1);
        fBW = fBW - rl.getPaddingLeft() - rl.getPaddingRight();

        RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.button2);
        fBW = fBW - rl1.getPaddingLeft() - rl1.getPaddingRight();

        RelativeLayout rl2 = (RelativeLayout) findViewById(R.id.button3);
        fBW = fBW - rl2.getPaddingLeft() - rl2.getPaddingRight();

        fBW = fBW / 3;

        TextView tv = (TextView) findViewById(R.id.btn2Number);
        fBW = fBW - tv.getPaddingLeft() - tv.getPaddingRight();

        TextView tv1 = (TextView) findViewById(R.id.btn2Primary);
        // The cast requires the primary label's parent to supply MarginLayoutParams; otherwise it
        // throws ClassCastException.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tv1.getLayoutParams();
        fBW = fBW - tv1.getPaddingLeft() - tv1.getPaddingRight() - lp.leftMargin - lp.rightMargin;

		// The scale is reset to 1 on each call so an earlier shrink does not carry into this
		// measurement.
		fBottomInterfaceScaleLabels = (float) 1;
       	setupButtonLabelsScaleX(R.id.btn1Number, R.id.btn1Primary, R.id.btn1Secondary);
       	setupButtonLabelsScaleX(R.id.btn2Number, R.id.btn2Primary, R.id.btn2Secondary);
       	setupButtonLabelsScaleX(R.id.btn3Number, R.id.btn3Primary, R.id.btn3Secondary);
       	setupButtonLabelsScaleX(R.id.btn4Number, R.id.btn4Primary, R.id.btn4Secondary);
       	setupButtonLabelsScaleX(R.id.btn5Number, R.id.btn5Primary, R.id.btn5Secondary);
       	setupButtonLabelsScaleX(R.id.btn6Number, R.id.btn6Primary, R.id.btn6Secondary);
       	setupButtonLabelsScaleX(R.id.btn7Number, R.id.btn7Primary, R.id.btn7Secondary);
       	setupButtonLabelsScaleX(R.id.btn8Number, R.id.btn8Primary, R.id.btn8Secondary);
       	setupButtonLabelsScaleX(R.id.btn9Number, R.id.btn9Primary, R.id.btn9Secondary);
       	setupButtonLabelsScaleX(R.id.btnstarNumber, R.id.btnstarPrimary, R.id.btnstarSecondary);
       	setupButtonLabelsScaleX(R.id.btn0Number, R.id.btn0Primary, R.id.btn0Secondary);
       	setupButtonLabelsScaleX(R.id.btnpoundNumber, R.id.btnpoundPrimary, R.id.btnpoundSecondary);
	  	// The loop steps the horizontal text scale down by 0.05 and remeasures the number and
	  	// letter strings at their sizes and typefaces, until their summed width fits. Starting
	  	// from 1 it takes at most about 20 steps. For example, labels that need 10% less width
	  	// stop at about 0.9.
	  	if (fTWLblW > fBW) {
	  		Paint mPaint = new Paint();
	  		do {
	  			fBottomInterfaceScaleLabels -= (float) 0.05;
	  			mPaint.setTextScaleX(fBottomInterfaceScaleLabels);
	  			mPaint.setTextSize(fFSN);
	  			mPaint.setTypeface(tfNumber);
	  			fTWLblW = mPaint.measureText(sTWLblN, 0, sTWLblN.length());
	  			mPaint.setTextSize(fFST);
	  			mPaint.setTypeface(tfAlphabet);
	  			fTWLblW += mPaint.measureText(sTWLblT, 0, sTWLblT.length());
	  		} while ((fTWLblW > fBW) && (fBottomInterfaceScaleLabels > 0));
	  		// If the scale fell to 0 or below, nothing is reapplied and the labels keep the scale
	  		// from the first pass.
	  		if (fBottomInterfaceScaleLabels > 0) {
		       	setupButtonLabelsScaleX(R.id.btn1Number, R.id.btn1Primary, R.id.btn1Secondary);
		       	setupButtonLabelsScaleX(R.id.btn2Number, R.id.btn2Primary, R.id.btn2Secondary);
		       	setupButtonLabelsScaleX(R.id.btn3Number, R.id.btn3Primary, R.id.btn3Secondary);
		       	setupButtonLabelsScaleX(R.id.btn4Number, R.id.btn4Primary, R.id.btn4Secondary);
		       	setupButtonLabelsScaleX(R.id.btn5Number, R.id.btn5Primary, R.id.btn5Secondary);
		       	setupButtonLabelsScaleX(R.id.btn6Number, R.id.btn6Primary, R.id.btn6Secondary);
		       	setupButtonLabelsScaleX(R.id.btn7Number, R.id.btn7Primary, R.id.btn7Secondary);
		       	setupButtonLabelsScaleX(R.id.btn8Number, R.id.btn8Primary, R.id.btn8Secondary);
		       	setupButtonLabelsScaleX(R.id.btn9Number, R.id.btn9Primary, R.id.btn9Secondary);
		       	setupButtonLabelsScaleX(R.id.btnstarNumber, R.id.btnstarPrimary, R.id.btnstarSecondary);
		       	setupButtonLabelsScaleX(R.id.btn0Number, R.id.btn0Primary, R.id.btn0Secondary);
		       	setupButtonLabelsScaleX(R.id.btnpoundNumber, R.id.btnpoundPrimary, R.id.btnpoundSecondary);
	  		}
	  	}
		
	  	// Each orientation has its own stored height with the same default of 42.
	  	if (bLandscape) {
            keypad_button_height = sPref.getInt("keypad_button_height_landscape", 42);
        } else {
			keypad_button_height         = sPref.getInt("keypad_button_height_portrait", 42);
		}

        // Integer division: a 1000 pixel interface gives 333 per button and drops the remainder.
        keypad_button_width = ibiWidth/3;
		// Only a value other than the default 42 starts resizing. All twelve buttons are then done
		// row by row, from the bottom row up.
		if (keypad_button_height != 42) {
			setupButtonsHeight(R.id.buttonstar);
			setupButtonsHeight(R.id.button0);
			setupButtonsHeight(R.id.buttonpound);

			setupButtonsHeight(R.id.button7);
			setupButtonsHeight(R.id.button8);
			setupButtonsHeight(R.id.button9);

			setupButtonsHeight(R.id.button4);
			setupButtonsHeight(R.id.button5);
			setupButtonsHeight(R.id.button6);

			setupButtonsHeight(R.id.button1);
			setupButtonsHeight(R.id.button2);
			setupButtonsHeight(R.id.button3);
		}
		
		// Scale bottom navigation menu buttons text size 
		if (hideBottomNavigarionMenu) {
			LinearLayout ll2 = (LinearLayout) findViewById(R.id.bottom_navigator_menu);
			fBW = ibiWidth - ll2.getPaddingLeft() - ll2.getPaddingRight();
			
			fBW = fBW/(bShowKeyboardButtonBottomMenu ? 4 : 3);
			
			fBW = fBW - btnFavorites.getPaddingLeft() - btnFavorites.getPaddingRight();
			Paint mPaint = new Paint();
			// All four buttons go back to scale 1 first so repeated calls start from full width.
			// btnDialpad is reset even when it is hidden.
			float fFontScale = (float) 1;
			// Every label is measured with the text size of btnFavorites and the default Paint
			// typeface. The widest string is picked on that basis.
			mPaint.setTextSize(btnFavorites.getTextSize());
			mPaint.setTextScaleX(fFontScale);
			btnFavorites.setTextScaleX(fFontScale);
			btnHistory.setTextScaleX(fFontScale);
			btnContacts.setTextScaleX(fFontScale);
			btnDialpad.setTextScaleX(fFontScale);
			
			// This keeps the widest label. The dialpad label is considered only when that button
			// is counted as a slot.
			String sMaxBtnBN = btnFavorites.getText().toString(); 
			float fMaxBtnBN = mPaint.measureText(sMaxBtnBN, 0, sMaxBtnBN.length());
			if (fMaxBtnBN < mPaint.measureText(btnHistory.getText(), 0, btnHistory.getText().length())) {
				sMaxBtnBN = btnHistory.getText().toString();
				fMaxBtnBN = mPaint.measureText(sMaxBtnBN, 0, sMaxBtnBN.length());
			}
			if (fMaxBtnBN < mPaint.measureText(btnContacts.getText(), 0, btnContacts.getText().length())) {
				sMaxBtnBN = btnContacts.getText().toString();
				fMaxBtnBN = mPaint.measureText(sMaxBtnBN, 0, sMaxBtnBN.length());
			}
			if (bShowKeyboardButtonBottomMenu) {
				if (fMaxBtnBN < mPaint.measureText(btnDialpad.getText(), 0, btnDialpad.getText().length())) {
					sMaxBtnBN = btnDialpad.getText().toString();
					fMaxBtnBN = mPaint.measureText(sMaxBtnBN, 0, sMaxBtnBN.length());
				}				
			}
			// The same 0.05 steps as the keypad loop. The final scale goes to all four buttons
			// only if it stayed above 0.
			if (fMaxBtnBN > fBW) {
				do {
					fFontScale -= (float) 0.05;
					mPaint.setTextScaleX(fFontScale);
				} while ((mPaint.measureText(sMaxBtnBN, 0, sMaxBtnBN.length()) > fBW) && (fFontScale > 0));
				if (fFontScale > 0) {
					btnFavorites.setTextScaleX(fFontScale);
					btnHistory.setTextScaleX(fFontScale);
					btnContacts.setTextScaleX(fFontScale);
					btnDialpad.setTextScaleX(fFontScale);
				}
			}

			// Apply compact bottom menu button widths if enabled
			if (!bottom_menu_classic_mode) {
				int iBtnCompactWidth = ibiWidth/5;
				btnMiddleCompact_Width = (iBtnCompactWidth * 3) / 2;

				btnLeftCompact.setLayoutParams(new LinearLayout.LayoutParams(iBtnCompactWidth, LinearLayout.LayoutParams.MATCH_PARENT));
				// Two call buttons appear only in dual mode and when iDualSIMType is 1, which the
				// dual SIM block above sets from the detected subtype or the manual test mode.
				if (bottom_menu_compact_mode_dual && iDualSIMType == 1) {
					btnMiddle0Compact.setImageDrawable(myApplication.themeDrawables.ic_call_sim1_white_48dp);
					btnMiddle0Compact.setLayoutParams(new LinearLayout.LayoutParams(btnMiddleCompact_Width, LinearLayout.LayoutParams.MATCH_PARENT));
					btnMiddle1Compact.setLayoutParams(new LinearLayout.LayoutParams(btnMiddleCompact_Width, LinearLayout.LayoutParams.MATCH_PARENT));
				} else {
					btnMiddle0Compact.setImageDrawable(myApplication.themeDrawables.ic_call_white_48dp);
					btnMiddle0Compact.setLayoutParams(new LinearLayout.LayoutParams(iBtnCompactWidth*3, LinearLayout.LayoutParams.MATCH_PARENT));
					btnMiddle1Compact.setVisibility(View.GONE);
				}
				btnRightCompact.setLayoutParams(new LinearLayout.LayoutParams(iBtnCompactWidth, LinearLayout.LayoutParams.MATCH_PARENT));

				// Only one of the two menu layouts stays visible: compact is shown and main is
				// removed here, and the reverse happens in the classic branch.
				if (findViewById(R.id.bottom_navigator_menu_compact).getVisibility() != View.VISIBLE) {
					findViewById(R.id.bottom_navigator_menu_compact).setVisibility(View.VISIBLE);
				}
				if(findViewById(R.id.bottom_navigator_menu_main).getVisibility() == View.VISIBLE){
					findViewById(R.id.bottom_navigator_menu_main).setVisibility(View.GONE);
				}

				// The height is converted from dp using metricsDensity. For example, 56 at density
				// 2.0 gives 112 pixels. The result depends on metricsDensity being set before this
				// runs, because at its initial 0 the height would be 0.
				if (bottom_menu_menu_height != 48) {
					LinearLayout llbm = (LinearLayout)findViewById(R.id.bottom_navigator_menu_compact);
					llbm.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(bottom_menu_menu_height*metricsDensity)));
				}
			} else {
				if (findViewById(R.id.bottom_navigator_menu_main).getVisibility() != View.VISIBLE) {
					findViewById(R.id.bottom_navigator_menu_main).setVisibility(View.VISIBLE);
				}
				if (findViewById(R.id.bottom_navigator_menu_compact).getVisibility() == View.VISIBLE) {
					findViewById(R.id.bottom_navigator_menu_compact).setVisibility(View.GONE);
				}
			}
		}
		
		// In classic mode the dial button is always shown, with the voice icon when recognition is
		// available and enabled in settings, and the keyboard-hide icon otherwise. In compact mode
		// it appears only for voice.
		if (bottom_menu_classic_mode) {
			if(dialButton.getVisibility() != View.VISIBLE){
				dialButton.setVisibility(View.VISIBLE);
			}
			dialButton.setImageDrawable(voice_recognize_enabled && show_voice_recognize_button ? myApplication.themeDrawables.ic_keyboard_voice_gray_54dp : myApplication.themeDrawables.ic_keyboard_hide_gray_54dp);

		}else{
			if (voice_recognize_enabled && show_voice_recognize_button) {
				if(dialButton.getVisibility() != View.VISIBLE){
					dialButton.setVisibility(View.VISIBLE);
				}
				dialButton.setImageDrawable(myApplication.themeDrawables.ic_keyboard_voice_gray_54dp);
			} else {
				if(dialButton.getVisibility() == View.VISIBLE){
					dialButton.setVisibility(View.GONE);
				}
			}
		}

		// Runs last, after every field and view above has been updated.
		toggleDrawable();
	}


    private void setupButtonsHeight(int id)
    {
        RelativeLayout btn =(RelativeLayout) findViewById(id);
		// The width is applied as is, while the height is scaled by density; with height 60 and
		// density 1.5 the key becomes 90 px tall.
		LinearLayout.LayoutParams btnparams=new LinearLayout.LayoutParams(MainActivity.keypad_button_width,(int)(MainActivity.keypad_button_height*MainActivity.metricsDensity));
		btn.setLayoutParams(btnparams);
	}




	Typeface tfNumber;

	
	/**
	 * Applies the same horizontal text scale to the three labels of one key (digit plus two letter
	 * rows).
	 */
	private void setupButtonLabelsScaleX(int id1, int id2, int id3)
	{
		TextView btn = (TextView)findViewById(id1);
		btn.setTextScaleX(fBottomInterfaceScaleLabels);

        btn = (TextView)findViewById(id2);
        btn.setTextScaleX(fBottomInterfaceScaleLabels);

		btn = (TextView)findViewById(id3);
		btn.setTextScaleX(fBottomInterfaceScaleLabels);
	}

	
	private String getButtonLabelsString(char cBtn,SharedPreferences prefs,String[] sLanguageBtnsLbls)
	{
		// Indexes the default labels by the key character minus '2' (char 50), so '2' maps to
		// index 0; a key below '2' or past the end of the array throws.
		String retval=prefs.getString("button_labels_"+String.valueOf(cBtn), sLanguageBtnsLbls[cBtn-50]);
		// A stored but empty preference also falls back to the default label.
		if(retval.length()==0)
			retval=sLanguageBtnsLbls[cBtn-50];
    		// Makes sure the label holds a '#', which the next line then turns into '^'.
    		if(retval.indexOf('#') < 0)
        		retval=retval+"#";
    		// Example: key '2' with the stored label "ABC" becomes "ABC#", then "abc#", then
    		// "2abc^%". Any '*' in the label turns into '|' as well.
    		return String.valueOf(cBtn)+retval.toLowerCase().replace('*','|').replace('#','^')+"%";
	}

	
	/**
	 * Sets the digit and two letter labels of one key and measures each with its own typeface. It
	 * lays out the first letter row and records the widest key seen so far in the shared fields.
	 */
	private void setupButtonLabels(int id1, int id2, int id3, String btnLbl1, String btnLbl2, String btnLbl3, boolean bCapLetters)
	{
		float fTWN,fTWL1,fTWL2,fFST1,fFST2;
		// A standalone Paint is used only to measure text at each TextView's current size and the
		// matching typeface, without drawing anything.
		Paint mPaint = new Paint();
		TextView btn = (TextView)findViewById(id1);
		btn.setText(btnLbl1);
		fFSN = btn.getTextSize();
		mPaint.setTextSize(fFSN);
		mPaint.setTypeface(tfNumber);
		fTWN = mPaint.measureText(btnLbl1, 0, btnLbl1.length());
		TextView btnl1 = (TextView)findViewById(id2);
		btnl1.setText(btnLbl2);
		fFST1 = btnl1.getTextSize();
		mPaint.setTextSize(fFST1);
		mPaint.setTypeface(tfAlphabet1);
		fTWL1 = mPaint.measureText(btnLbl2, 0, btnLbl2.length());
		// With no second letter row, the first row is centred vertically in the key; otherwise it
		// moves to the top so both rows fit. A value of 0 removes a rule and 0xFFFFFFFF (-1,
		// RelativeLayout.TRUE) sets it.
		if(btnLbl3.length()==0)
		{
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)btnl1.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0xFFFFFFFF);
	        btnl1.setLayoutParams(layoutParams);
		}
		else
		{
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)btnl1.getLayoutParams();
	        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0xFFFFFFFF);
	        btnl1.setLayoutParams(layoutParams);
		}
		btnl1 = (TextView)findViewById(id3);
		btnl1.setText(btnLbl3);
		fFST2 = btnl1.getTextSize();
		mPaint.setTextSize(fFST2);
		mPaint.setTypeface(tfAlphabet2);
		fTWL2 = mPaint.measureText(btnLbl3,0,btnLbl3.length());
		// Remember the widest label seen so far
		if(fTWLblW<(fTWN+(fTWL1<fTWL2?fTWL2:fTWL1)))
		{
			sTWLblN=btnLbl1;
			fFST=(fTWL1<fTWL2?fFST2:fFST1);
			fTWLblW=(fTWN+(fTWL1<fTWL2?fTWL2:fTWL1));
			sTWLblT=(fTWL1<fTWL2?btnLbl3:btnLbl2);
			tfAlphabet=(fTWL1<fTWL2?tfAlphabet2:tfAlphabet1);
		}
	}

	/**
	 * Gives the key the themed background and a left padding scaled by density for the current
	 * orientation; with density 2.0 and padding 5, that is 10 px.
	 */
	private void setupButtonPaddings(int id, boolean bPort)
	{
        RelativeLayout btn =(RelativeLayout) findViewById(id);
        btn.setBackgroundDrawable(myApplication.themeDrawables.getButtonsBackground());
		btn.setPadding((int)(metricsDensity*(bPort?font_keyb_port_numbers_padding_left:font_keyb_land_numbers_padding_left)), 0, 0, 0);
	}


	/**
	 * Every key gets a click listener. Only the twelve known key ids get a touch listener, and the
	 * long-click listener is added only on request.
	 */
	private void setupButton(int id, boolean bLongClickHandler)
	{
        RelativeLayout btn =(RelativeLayout) findViewById(id);
        btn.setOnClickListener(this);
        switch(id)
        {
            case R.id.button1:
                btn.setOnTouchListener(onTouchListener1);
                break;
            case R.id.button2:
                btn.setOnTouchListener(onTouchListener2);
                break;
            case R.id.button3:
                btn.setOnTouchListener(onTouchListener3);
                break;
            case R.id.button4:
                btn.setOnTouchListener(onTouchListener4);
                break;
            case R.id.button5:
                btn.setOnTouchListener(onTouchListener5);
                break;
            case R.id.button6:
                btn.setOnTouchListener(onTouchListener6);
                break;
            case R.id.button7:
                btn.setOnTouchListener(onTouchListener7);
                break;
            case R.id.button8:
                btn.setOnTouchListener(onTouchListener8);
                break;
            case R.id.button9:
                btn.setOnTouchListener(onTouchListener9);
                break;
            case R.id.buttonstar:
                btn.setOnTouchListener(onTouchListenerStar);
                break;
            case R.id.button0:
                btn.setOnTouchListener(onTouchListener0);
                break;
            case R.id.buttonpound:
                btn.setOnTouchListener(onTouchListenerPound);
                break;
        }
        if(bLongClickHandler)
            btn.setOnLongClickListener(this);
	}


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
	{
    	// Item ids chosen here are the cases handled in onOptionsItemSelected. References are kept
    	// for the four items whose title or visibility onPrepareOptionsMenu changes.
    	super.onCreateOptionsMenu(menu);

    	// The items in the order and with the ticks the settings' ordered list keeps (mainMenuItems); an unticked
    	// item leaves the menu, its reference stays for onPrepareOptionsMenu.
    	ArrayList<SavedListItem> items = new ArrayList<SavedListItem>(mainMenuItems);
    	java.util.Collections.sort(items, new SavedListItem.PositionComparator());
    	for (SavedListItem item : items) {
    		MenuItem mi = menu.add(0, item.id, 0, item.title);
    		if (item.id == 8) mChangeSubMode = mi;
    		else if (item.id == 0) mAddToContacts = mi;
    		else if (item.id == 5) mClearCallog = mi;
    		else if (item.id == 9) mEditGroups = mi;
    		if (!item.checked) menu.removeItem(item.id);
    	}

        return true;
    }


    /**
     * Builds a dialog of visible items only. Both lists are filled in the same loop, so the
     * dialog's item index maps straight to the matching MenuItem.
     */
    public void mainOptionsMenu(Menu menu) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        ArrayList<MenuItem> alMenuItems = new ArrayList<MenuItem>();
        ArrayList<String> alStrings = new ArrayList<String>();
        for(int i=0; i<menu.size(); i++) {
            MenuItem mi = menu.getItem(i);
            if(mi.isVisible()) {
                alMenuItems.add(mi);
                alStrings.add(mi.getTitle().toString());
            }
        }
        final MenuItem[] items = alMenuItems.toArray(new MenuItem[0]);
        final String[] itemsString = alStrings.toArray(new String[0]);

        builder.setItems(itemsString, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
                // Sends the chosen item through the normal menu handler, so the dialog and a
                // regular menu run the same code.
                onOptionsItemSelected(items[item]);
            }
        });

        android.app.AlertDialog alert = builder.create();
        alert.show();
        myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The list switches its mode itself (its buttons and swipes): the menu follows the mode shown.
        if (mainList != null) iCurrentViewMode = mainList.currentTab;
        // Hide the add-to-contacts item when no number is entered
        if (digitsView.getText().toString().trim().length() == 0) {
            // Adding to contacts needs a number, so the item is hidden while the digits field is
            // blank or only whitespace.
            mAddToContacts.setVisible(false);
        } else {
            mAddToContacts.setVisible(true);
        }

        // The sub-mode title and the mode-only items follow the current list mode, and this must
        // happen before the dialog is built so it only lists the visible items.
        switch (iCurrentViewMode)
        {
            case 2: // contacts
                mChangeSubMode.setTitle(R.string.menu_view_mode_contacts);
                mClearCallog.setVisible(false);
                mEditGroups.setVisible(true);
                break;
            case 1: // call log
                mChangeSubMode.setTitle(R.string.menu_view_mode_calllog);
                mClearCallog.setVisible(true);
                mEditGroups.setVisible(false);
                break;
            case 0: // favorites
                mChangeSubMode.setTitle(R.string.menu_view_mode_favorites);
                mClearCallog.setVisible(false);
                mEditGroups.setVisible(false);
                break;
        }

        // Options are shown in a dialog instead of the system menu
        mainOptionsMenu(menu); 

        // Returning false stops the system menu from showing, so only the dialog built above
        // appears.
        return false;
    }

    
    private void refreshLocaleSettings()
    {
        // The static flag is cleared before the new instance starts, so its onResume does not
        // restart it again.
        bNeedActivityRestart=false;
		Intent intent = new Intent(MainActivity.this, MainActivity.class);
		finish();
		startActivity(intent);
		return;
    }

	
    @Override
    protected void onResume()
	{
        bOnPause = false;
        bOnPauseStatic=false;
        super.onResume();
        if (needsShortcutsCreation) {
            needsShortcutsCreation = false;
            addShortcuts();
        }
        
        // Each receiver registered here is unregistered in onPause. Since API 34 a receiver states
        // whether other apps may reach it: the app's own events no, the modem vendor's event yes. Both lists must stay paired,
        // since unregistering a receiver that is not registered throws.
        registerReceiver(onReloadListEvent, new IntentFilter("ru.lanlaren.acontactnextdonateedition.RELOADLIST"), Context.RECEIVER_NOT_EXPORTED);
		registerReceiver(onShowLoadingDialog,new IntentFilter("ru.lanlaren.acontactnextdonateedition.SHOWLOADING_DIALOG"), Context.RECEIVER_NOT_EXPORTED);
		registerReceiver(onShowDismisssDialog,new IntentFilter("ru.lanlaren.acontactnextdonateedition.DISMISS_DIALOG"), Context.RECEIVER_NOT_EXPORTED);
		registerReceiver(onACTION_DEFAULT_SUBSCRIPTION_CHANGED,new IntentFilter("qualcomm.intent.action.ACTION_DEFAULT_SUBSCRIPTION_CHANGED"), Context.RECEIVER_EXPORTED);
		mBigHintReady=false;
		Log.w("MainActivity", "Activity - onResume start");
        synchronized(mToneGeneratorLock)
		{
            if(mToneGenerator == null)
			{
                try
				{
                    // Creation can fail with a RuntimeException. The generator is then left null,
                    // so any code that plays tones has to check for null.
                    mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC,80);
                    setVolumeControlStream(AudioManager.STREAM_MUSIC);
                }
				catch (RuntimeException e)
				{
                    Log.w("MainActivity", "Exception caught while creating local tone generator: " + e);
                    mToneGenerator = null;
                }
            }
        }
        if(bNeedRecalcList)
        {
            recalculate();
        }
		if(bNeedActivityRestart)
		{
			addShortcuts();
            program_restart(true);
		}
        if(bNeedApplicationRestart)
        {
            program_restart(true);
        }
		
		// The flag is cleared before the dialog is shown, so the dialog appears once per request.
		if(bNeedActivitySendLogs==true)
		{
			bNeedActivitySendLogs=false;
			showDialog(345350);
		}

            Log.w("MainActivity", "OnResume - Check Show Progress Dialog");

		// Both flags must be set to send the task to the back. bFinishOnPause is cleared so it
		// happens only once.
		if(bFinishWhenCall&&bFinishOnPause)
		{
			bFinishOnPause=false;
			moveTaskToBack(true);
		}
    }


    @Override
    protected void onDestroy()
    {
    	android.util.Log.e("MainActivity", "MainActivity onDestroy !!!");
	mBigHintReady=false;
	unregisterReceiver(onOciServiceEvent);
	super.onDestroy();
    }

    
    @Override
    protected void onStart()
    {
        super.onStart();
        Intent intent = new Intent(this, DBService.class);
        // BIND_AUTO_CREATE starts DBService if it is not running; dbService is usable after the
        // connection callback.
        bindService(intent, dbConnection, Context.BIND_AUTO_CREATE);
    }

    
    @Override
    protected void onStop()
    {
        super.onStop();
        // onStart bound the service, so it is unbound here whether or not the connection has arrived.
        unbindService(dbConnection);
        serviceBound = dbReady = false;
    }

    
    @Override
    protected void onPause()
	{
    	bOnPause = true;
    	bOnPauseStatic=true;
    	super.onPause();

    	// The maps are saved only when the service is bound and its accessor exists. Otherwise the
    	// step is skipped.
    	if (mBound && mService!=null && mService.contactAccessor!=null)
		{
            mService.contactAccessor.saveMaps();
		}
    	
    	// A visible loading dialog is closed before the receiver that could dismiss it is
    	// unregistered.
    	if(dialogLoading!=null && dialogLoading.isShowing())
    		dialogLoading.dismiss();
    	
    	unregisterReceiver(onReloadListEvent);
    	unregisterReceiver(onShowDismisssDialog);
		unregisterReceiver(onShowLoadingDialog);
		unregisterReceiver(onACTION_DEFAULT_SUBSCRIPTION_CHANGED);
		removeBigHintWindow();
		mBigHintReady=false;
		Log.w("MainActivity", "Activity - onPause start");
        synchronized(mToneGeneratorLock)
        {
            // Releasing the generator and setting it to null lets onResume create a fresh one next
            // time.
            if(mToneGenerator != null)
            {
                mToneGenerator.release();
                mToneGenerator = null;
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Add to Contacts
            case 0:
                // The edit screen opens only with a non-empty trimmed number; with a blank number
                // this item does nothing.
                String number = digitsView.getText().toString().trim();
                if (number.length() > 0) {
                    Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                    intent.putExtra(Contacts.Intents.Insert.PHONE, digitsView.getText().toString().trim());
                    intent.setType(Contacts.People.CONTENT_ITEM_TYPE);
                    startActivity(intent);
                }
                break;
            // New contact
            case 6:
                // A new contact opens empty when no digits are entered, and otherwise with the
                // trimmed digits as its phone number.
                if(digitsView.getText().toString().trim().length() == 0) {
                	Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
  		   	        startActivity(intent);
                } else {
                	Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
 				    intent.putExtra(Contacts.Intents.Insert.PHONE, digitsView.getText().toString().trim());
  		   	        startActivity(intent);
                }
		        break;
            // Call log
            case 1:
                ChangeViewMode(1);
                break;
            // Contacts
            case 2:
                ChangeViewMode(2);
                break;
            // Favorites
            case 3:
                ChangeViewMode(0);
                break;
            // Change sub mode
            case 8:
                // Maps the list mode to the switch button of the same section: 0 to favorites, 2
                // to contacts and 1 to history.
                switch(iCurrentViewMode)
                {
                    case 0:
                        ChangeViewSubMode(R.id.btnFavorites);
                        break;
                    case 2:
                        ChangeViewSubMode(R.id.btnContacts);
                        break;
                    case 1:
                        ChangeViewSubMode(R.id.btnHistory);
                        break;
                }
                break;
            // Clear call log
            case 5:
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setTitle(R.string.menu_clear_calllog)
					.setMessage(R.string.alertdialog_clear_calllog)
					.setCancelable(false)
					
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
								// A null selection removes every call log row, and switching back
								// to call log mode shows the emptied list.
								getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
								ChangeViewMode(1);
								}
						})
					
					.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								}
						});
     
                android.app.AlertDialog alert = builder.create();
	            alert.show();
	            myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
                break;
                
            // Settings
            case 4:
		        Intent launchPreferencesIntent = new Intent().setClass(this, Preferences.class);
		        // Request codes 101 (settings), 104 (groups) and 102 (section navigator) let the
		        // result handler tell these launches apart.
		        startActivityForResult(launchPreferencesIntent, 101);
		        break;
            // Edit groups
            case 9:
                Intent editGroupsIntent = new Intent().setClass(this, ContactGroupsActivity.class).putExtra("MODE", 1);
                startActivityForResult(editGroupsIntent, 104);
                break;
            // Go to section
            case 7:
                ListViewGotoSection();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    

    private void ListViewGotoSection()
    {
    	// Hides the dialpad before leaving, then passes the section strings and the current list
    	// mode to the section navigator.
    	toggleDialpad(false);
		Intent i = new Intent(this, LVFastSectionNavigator.class);
	    i.putExtra("sectionsarray",MakeSectionsStrings());
	    i.putExtra("viewmode",iCurrentViewMode);
	    startActivityForResult(i,102);
    }


    /**
     * Dereferences dialButton, deleteButton, digitsView and myContactList directly, so they must
     * already be assigned before this runs. The other buttons are looked up here.
     */
    private void setHandlers() {
        // Digit keys pass true as the second argument; the star and pound keys pass false.
        setupButton(R.id.button0, true);
        setupButton(R.id.button1, true);
        setupButton(R.id.button2, true);
        setupButton(R.id.button3, true);
        setupButton(R.id.button4, true);
        setupButton(R.id.button5, true);
        setupButton(R.id.button6, true);
        setupButton(R.id.button7, true);
        setupButton(R.id.button8, true);
        setupButton(R.id.button9, true);
        setupButton(R.id.buttonstar, false);
        setupButton(R.id.buttonpound, false);

        dialButton.setOnClickListener(this);
        dialButton.setOnTouchListener(onTouchListenerBtnDial);
        dialButton.setOnLongClickListener(this);

        deleteButton.setOnClickListener(this);
        deleteButton.setOnTouchListener(onTouchListenerBtnDelete);
        deleteButton.setOnLongClickListener(this);
        // The backspace icon comes from the shared theme drawables, not from the layout.
        deleteButton.setImageDrawable(myApplication.themeDrawables.ic_backspace_gray_54dp);

        ImageButton imgbtn;
        // The options menu button only handles clicks; it has no long-click or swipe handling.
        imgbtn = (ImageButton)findViewById(R.id.ib_mainOptionsMenu);
        imgbtn.setOnClickListener(this);

        digitsView.setOnClickListener(this);
        digitsView.setOnTouchListener(onTouchListenerDigits);
        digitsView.setOnLongClickListener(this);

        myContactList.setOnItemClickListener(this);
        myContactList.setOnItemLongClickListener(this);
        myContactList.setOnScrollListener(this);
        myContactList.setOnTouchListener(onLVItemTouchListener);

        View v;

        v = findViewById(R.id.top_main_header_layout);
        // The header gets the theme's dark button background and takes both clicks and long
        // clicks.
        v.setBackgroundDrawable(myApplication.themeDrawables.getButtonsDarkBackground());
        v.setOnClickListener(this);
        v.setOnLongClickListener(this);

        // The bar above the keypad uses the number display background and gets its own swipe
        // detector.
        v = findViewById(R.id.keyboardUpDnView);
        v.setBackgroundDrawable(myApplication.themeDrawables.drawable_theme_drawable_bg_num_key_display);
        v.setOnClickListener(this);
        v.setOnLongClickListener(this);
        v.setOnTouchListener(onTouchListenerKeyboardUpDn);

        // Each full-size navigation button takes its label and top icon from code, so theme
        // changes apply without changing the layout.
        btnDialpad = (Button)findViewById(R.id.btnDialpad);
            btnDialpad.setOnClickListener(this);
            btnDialpad.setOnLongClickListener(this);
            btnDialpad.setOnTouchListener(onTouchListenerBtnKeyBoard);
            btnDialpad.setText(R.string.bottom_navigator_keypad);
            btnDialpad.setCompoundDrawablesWithIntrinsicBounds(null, myApplication.themeDrawables.ic_keyboard_white_48dp, null, null);

        // The mode indicator reacts to clicks and long clicks but has no touch listener.
        btnModeIndicator = (ImageButton)findViewById(R.id.ib_mainModeIndicator);
        btnModeIndicator.setOnClickListener(this);
        btnModeIndicator.setOnLongClickListener(this);

        // Compact buttons reuse the full-size buttons' detectors, so a swipe on either one goes to
        // the same listener instance.
        btnLeftCompact = (ImageButton)findViewById(R.id.btnLeftCompact);
        btnLeftCompact.setOnClickListener(this);
        btnLeftCompact.setOnLongClickListener(this);
        btnLeftCompact.setOnTouchListener(onTouchListenerBtnFavorites);

        btnRightCompact = (ImageButton)findViewById(R.id.btnRightCompact);
        btnRightCompact.setOnClickListener(this);
        btnRightCompact.setOnLongClickListener(this);
        btnRightCompact.setOnTouchListener(onTouchListenerBtnHistory);

        btnMiddle0Compact = (ImageButton)findViewById(R.id.btnMiddle0Compact);
        btnMiddle0Compact.setOnClickListener(this);
        btnMiddle0Compact.setOnLongClickListener(this);
        btnMiddle0Compact.setOnTouchListener(onTouchListenerBtnContacts);

        btnMiddle1Compact = (ImageButton)findViewById(R.id.btnMiddle1Compact);
        btnMiddle1Compact.setOnClickListener(this);
        btnMiddle1Compact.setOnLongClickListener(this);
        btnMiddle1Compact.setOnTouchListener(onTouchListenerBtnKeyBoard);
            btnMiddle1Compact.setImageDrawable(myApplication.themeDrawables.ic_call_sim2_white_48dp);

        btnFavorites = (Button)findViewById(R.id.btnFavorites);
            btnFavorites.setOnClickListener(this);
            btnFavorites.setOnLongClickListener(this);
            btnFavorites.setOnTouchListener(onTouchListenerBtnFavorites);
            btnFavorites.setText(R.string.bottom_navigator_favorites);
            btnFavorites.setCompoundDrawablesWithIntrinsicBounds(null, myApplication.themeDrawables.ic_grade_white_48dp, null, null);

        btnHistory = (Button)findViewById(R.id.btnHistory);
            btnHistory.setOnClickListener(this);
            btnHistory.setOnLongClickListener(this);
            btnHistory.setOnTouchListener(onTouchListenerBtnHistory);
            btnHistory.setText(R.string.bottom_navigator_history);
            btnHistory.setCompoundDrawablesWithIntrinsicBounds(null, myApplication.themeDrawables.ic_history_white_48dp, null, null);

        btnContacts = (Button)findViewById(R.id.btnContacts);
            btnContacts.setOnClickListener(this);
            btnContacts.setOnLongClickListener(this);
            btnContacts.setOnTouchListener(onTouchListenerBtnContacts);
            btnContacts.setText(R.string.bottom_navigator_contacts);
            btnContacts.setCompoundDrawablesWithIntrinsicBounds(null, myApplication.themeDrawables.ic_person_white_48dp, null, null);

    }


    /**
     * A grow value of true means characters were only appended. After a search finds no matches,
     * further appends return without filtering. Example: "12" matches nothing, so typing "3" skips
     * recalculate; deleting back to "12" clears noMatches and filters again.
     */
    private void updateFilter(boolean grow) {

        if (!grow) {
            // We're deleting chars or making other changes, filter again
            noMatches = false;
            }

        // If we are no longer showing matches, we don't do any filtering:
        if (noMatches) return;

        recalculate();
        }


    /**
     * Clears the digits, drops the no-match state and re-runs filtering, so the list reflects the
     * empty input.
     */
    private void removeAll() {
        digitsViewsetText(" ");
        noMatches = false;
        recalculate();
        }


    /**
     * Moves the task behind other apps only if no call has been launched since bFinishOnPause was
     * last cleared.
     */
    private void activityFinish() {
        if (! bFinishOnPause)
            moveTaskToBack(true);
    }


    /**
     * An empty number returns at once. iSimID 0 means no SIM was chosen, so the dial mode decides.
     * Any other value is a 1-based SIM number that becomes the 0-based index for doCallMTK; for
     * example, iSimID 2 becomes doCallMTK(1).
     */
    public void doCallProceed(String sNumber, int iSimID) {
        String sDialable;

        int vLength = sNumber.length();
        if (vLength <= 0)
            return;

        if (bDialOverPhone) {
            sDialable = sNumber.indexOf('#') >= 0 ? sNumber.replaceAll("#", Uri.encode("#")) : sNumber;
            Intent intent = new Intent();
            // The explicit contacts component with ACTION_DIAL only pre-fills the number in that
            // dialer; it does not place the call.
            intent.setClassName("com.android.contacts", "com.android.contacts.DialtactsActivity");
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel://"+sDialable));
            bFinishOnPause = true;
            startActivity(intent);

            if (bFinishWhenCall)
                activityFinish();
            }
        else {
            // Must be stored before any branch below, because doCallMTK and the dialog's row
            // listeners read only this static field.
            MainActivity.strDialedNumber = sNumber;

            // With no dual-SIM support, or dial mode 0, the platform chooses the SIM and no extras
            // are added.
            if (iDualSIMType == 0 || iDialMode == 0) {
                // No dual-SIM handling: place the call directly
                sDialable = sNumber.indexOf('#') >= 0 ? sNumber.replaceAll("#", Uri.encode("#")) : sNumber;
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel://"+sDialable));

                bFinishOnPause = true;
                startActivity(intent);

                if (bFinishWhenCall)
                    activityFinish();

                }

            else {
                if (iDualSIMType == 1) {
                    // Sub-type 3 always uses the caller's SIM number and never shows the dialog.
                    if (iDualSIMSubType == 3)
                        doCallMTK (iSimID-1);
                    else {
                        if (iSimID == 0) {
                            if (iDialMode == 3) {
                                final Dialog dialog = new Dialog(MainActivity.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.select_sim_to_call);

                                // The dialog is as wide as the shorter screen side minus 40dp.
                                // Example: a 720x1280 screen at density 2 gives 720 - 80 = 640px,
                                // in either orientation.
                                Display display = getWindowManager().getDefaultDisplay();
                                int iScrWidth = display.getWidth();
                                int iScrHeight = display.getHeight();
                                boolean bLandscape = false;

                                if (iScrWidth > iScrHeight)
                                    bLandscape = true;

                                DisplayMetrics metrics = getResources().getDisplayMetrics();
                                dialog.getWindow().setLayout(bLandscape ? iScrHeight - (int) (metrics.density * 40) : iScrWidth - (int) (metrics.density * 40),
                                        ViewGroup.LayoutParams.WRAP_CONTENT);

                                TextView tvHeader = (TextView)dialog.findViewById(R.id.textHeader);
                                tvHeader.setText(getResources().getString(R.string.callto)+" "+sNumber);

                                TextView tvSim1Name = (TextView)dialog.findViewById(R.id.textSIM1Name);
                                // The SIM names shown come from user preferences, falling back to
                                // "SIM1", "SIM2" and "SIM3".
                                tvSim1Name.setText(PreferenceManager.getDefaultSharedPreferences(this).getString("dualsim_sim1_title", "SIM1"));

                                TextView tvSim2Name = (TextView)dialog.findViewById(R.id.textSIM2Name);
                                tvSim2Name.setText(PreferenceManager.getDefaultSharedPreferences(this).getString("dualsim_sim2_title", "SIM2"));

                                TextView tvSim3Name = (TextView)dialog.findViewById(R.id.textSIM3Name);
                                tvSim3Name.setText(PreferenceManager.getDefaultSharedPreferences(this).getString("dualsim_sim3_title", "SIM3"));

                                // Each row calls doCallMTK with its 0-based index and then cancels
                                // the dialog. The number comes from strDialedNumber, not from the
                                // sNumber shown in the header.
                                View v = dialog.findViewById(R.id.sim1select);
                                v.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        doCallMTK(0);
                                        dialog.cancel();
                                    }
                                });

                                v = dialog.findViewById(R.id.sim2select);
                                v.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        doCallMTK(1);
                                        dialog.cancel();
                                    }
                                });

                                // The third row and its divider are hidden unless the
                                // three_sim_cards preference is set.
                                boolean bDualSIM2Buttons = false;
                                if (! PreferenceManager.getDefaultSharedPreferences(this).getBoolean("three_sim_cards", false))
                                    // Only two SIM buttons unless three SIM cards are enabled
                                    bDualSIM2Buttons = true;

                                v = dialog.findViewById(R.id.sim3select);
                                if (bDualSIM2Buttons)
                                    v.setVisibility(View.GONE);
                                else {
                                    v.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            doCallMTK(2);
                                            dialog.cancel();
                                        }
                                    });
                                }

                                v = dialog.findViewById(R.id.sim1background);
                                // Each stored colour must be a numeric string that indexes
                                // mSIMSlotsBackground. A non-numeric value throws
                                // NumberFormatException, and one past the array's end throws
                                // ArrayIndexOutOfBoundsException.
                                v.setBackgroundDrawable(mSIMSlotsBackground[Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("dualsim_sim1_background_color","0"))]);

                                v = dialog.findViewById(R.id.sim2background);
                                v.setBackgroundDrawable(mSIMSlotsBackground[Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("dualsim_sim2_background_color","1"))]);

                                if (! bDualSIM2Buttons) {
                                    v = dialog.findViewById(R.id.sim3background);
                                    v.setBackgroundDrawable(mSIMSlotsBackground[Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("dualsim_sim3_background_color","2"))]);
                                    }

                                v = dialog.findViewById(R.id.simdivider);
                                // The colour stops make the divider fade to transparent at both
                                // ends.
                                int[] colors = {0, clr_theme_drawable_DividerDark, 0};
                                v.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));

                                v = dialog.findViewById(R.id.sim2divider);
                                if (bDualSIM2Buttons)
                                    v.setVisibility(View.GONE);
                                else
                                    v.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));

                                // Apply the theme backgrounds once the dialog is shown
                                dialog.show();
                                dialog.getWindow().setBackgroundDrawable(myApplication.themeDrawables.getDialogsBackground());
                                LinearLayout llSim1Select = (LinearLayout)dialog.findViewById(R.id.sim1select);
                                llSim1Select.setBackgroundDrawable(myApplication.themeDrawables.getMenusBackground());
                                LinearLayout llSim2Select = (LinearLayout)dialog.findViewById(R.id.sim2select);
                                llSim2Select.setBackgroundDrawable(myApplication.themeDrawables.getMenusBackground());
                                if (! bDualSIM2Buttons) {
                                    LinearLayout llSim3Select = (LinearLayout)dialog.findViewById(R.id.sim3select);
                                    llSim3Select.setBackgroundDrawable(myApplication.themeDrawables.getMenusBackground());
                                }
                            }
                            else if (iDialMode == 2)
                                doCallMTK(1);
                            else
                                doCallMTK(0);
                        }
                        else
                            doCallMTK(iSimID-1);
                        }
                    }
                }
            }

        }


    /**
     * SIMID is a 0-based slot index. The number is read from strDialedNumber, not passed in, and
     * this returns without effect unless iDualSIMType is 1.
     */
    private void doCallMTK(int SIMID) {

        String sNumber;
        Intent intent;
        Toast toast;

        if (iDualSIMType != 1)
            return;

        sNumber = MainActivity.strDialedNumber;
        // Encodes '#' the same way doCallProceed does, because this method also builds tel: URIs.
        sNumber = sNumber.indexOf('#') >= 0 ? sNumber.replaceAll("#", Uri.encode("#")) : sNumber;
        if (sNumber.length() <= 0)
            return;

        // Sub-types 0 and 3 pass the slot as a "simId" extra and start the call in a new task.
        if (iDualSIMSubType == 0 || iDualSIMSubType == 3) {
            intent = new Intent(Intent.ACTION_CALL);
            intent.putExtra("simId", SIMID);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("tel://"+sNumber));

            bFinishOnPause = true;
            startActivity(intent);

            if (bFinishWhenCall)
                activityFinish();
            }

        else if (iDualSIMSubType == 4) {
            // Sub-type 4 uses the same intent but names the slot under a different extra key.
            intent = new Intent(Intent.ACTION_CALL);
            intent.putExtra("com.android.phone.extra.slot", SIMID);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("tel://"+sNumber));

            bFinishOnPause = true;
            startActivity(intent);

            if (bFinishWhenCall)
                activityFinish();
            }

        else if (iDualSIMSubType == 1
                  || iDualSIMSubType == 2)  {
            // The broadcast carries the plain number, so decode '#' again
            if (sNumber.indexOf("%23") >= 0)
                sNumber = sNumber.replaceAll("%23", "#");
            // Sub-types 1 and 2 start no activity; they send a broadcast that carries the number
            // and slot as extras. bFinishOnPause is still set so that activityFinish behaves as it
            // does on the other paths.
            intent = new Intent();
            intent.setAction("out_going_call_to_phone_app");
            intent.putExtra("number", sNumber);
            intent.putExtra("simId", SIMID);
            intent.putExtra("launch_from_dialer", true);
            intent.putExtra("is_sip_call", false);
            intent.putExtra("is_vt_call", false);

            bFinishOnPause = true;
            sendBroadcast(intent);

            if (bFinishWhenCall)
                activityFinish();
        }

        else if (iDualSIMSubType == -1) {

            // Only modes 1 to 6 are handled. Anything else stops here with a toast, before any
            // intent is built.
            if (iManuaDualSIMMode != 1 && iManuaDualSIMMode != 2
                && iManuaDualSIMMode != 3 && iManuaDualSIMMode != 4
                && iManuaDualSIMMode != 5 && iManuaDualSIMMode != 6) {
                toast = Toast.makeText(getApplicationContext(), "Not supported Unknown DualSIM-device test mode! Go to Settings and select test mode for Unknown DualSIM-device.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
                }

            // Mode 1 builds the same intent as sub-types 0 and 3.
            if (iManuaDualSIMMode == 1) {
                intent = new Intent(Intent.ACTION_CALL);
                intent.putExtra("simId", SIMID);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("tel://"+sNumber));

                bFinishOnPause = true;
                startActivity(intent);

                if (bFinishWhenCall)
                    activityFinish();
                }
            else if (iManuaDualSIMMode == 2) {
                // Mode 2 repeats the sub-type 1 and 2 broadcast, including decoding "%23" back to
                // '#'.
                if (sNumber.indexOf("%23") >= 0)
                    sNumber = sNumber.replaceAll("%23", "#");
                intent = new Intent();
                intent.setAction("out_going_call_to_phone_app");
                intent.putExtra("number", sNumber);
                intent.putExtra("simId", SIMID);
                intent.putExtra("launch_from_dialer", true);
                intent.putExtra("is_sip_call", false);
                intent.putExtra("is_vt_call", false);

                bFinishOnPause = true;
                sendBroadcast(intent);

                if (bFinishWhenCall)
                    activityFinish();
                }

            else if (iManuaDualSIMMode == 3) {
                // Mode 3 sends the same index under three extra keys at once, so one intent covers
                // several receivers.
                intent = new Intent(Intent.ACTION_CALL)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("tel://"+sNumber));
                intent.putExtra("com.android.phone.extra.slot", SIMID);
                intent.putExtra("simSlot", SIMID);
                intent.putExtra("simId", SIMID);

                bFinishOnPause = true;
                startActivity(intent);

                if (bFinishWhenCall)
                    activityFinish();
                }

            else if (iManuaDualSIMMode == 4) {
                // Mode 4 passes the slot as "subscription" and, unlike modes 1, 3 and 6, sets no
                // FLAG_ACTIVITY_NEW_TASK.
                intent = new Intent(Intent.ACTION_CALL);
                intent.putExtra("subscription", SIMID);
                intent.setData(Uri.parse("tel://"+sNumber));

                bFinishOnPause = true;
                startActivity(intent);

                if (bFinishWhenCall)
                    activityFinish();
                }

            else if (iManuaDualSIMMode == 5) {
                // Switch the default subscription first when another SIM is requested
                Intent iByeIntent;

                // The switch broadcast goes out only when the requested slot differs from
                // LG_DEFAULT_SUBSCRIPTION. The field is not updated here, so every call to a
                // non-default slot sends it again.
                if (LG_DEFAULT_SUBSCRIPTION != SIMID) {
                    iByeIntent = new Intent();
                    iByeIntent.setAction("com.lge.android.intent.action.DUAL_SIM_SWITCHING_KEY_PRESSED");
                    sendBroadcast(iByeIntent);
                    }

                // Pauses the calling thread for 100 ms before the call intent is sent. An
                // interruption is ignored and the call still goes ahead.
                try {
                    Thread.sleep(100);
                } catch(Exception e) {
                }

                // Mode 5 adds no SIM extra, so the slot used depends only on the switch broadcast
                // above.
                intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel://"+sNumber));

                bFinishOnPause = true;
                startActivity(intent);

                if (bFinishWhenCall)
                    activityFinish();
                }

            else if (iManuaDualSIMMode == 6) {
                // Mode 6 sends the index both as "subscription" and under a second extra key.
                intent = new Intent(Intent.ACTION_CALL).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("tel://"+sNumber));
                intent.putExtra("subscription", SIMID);
                intent.putExtra("extra_asus_dial_use_dualsim", SIMID);
                bFinishOnPause = true;
                startActivity(intent);

                if (bFinishWhenCall)
                    activityFinish();
                }
            }

        else {
            // Any sub-type not handled above shows an error toast and places no call.
            toast = Toast.makeText(getApplicationContext(),  R.string.error_unknown_dualsim_mode, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            }
        }


  // permissions asked for by AppPermissions.runWithPermissions (deleting from the call log): its callback runs once they are granted
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    com.nabinbhandari.android.permissions.AppPermissions.onRequestPermissionsResult(this, requestCode);
  }


  /**
   * Dispatches on request code: 101 reloads preferences and decides what must be refreshed, 102
   * scrolls to a section, 103 acts on a dial result, 105 handles speech results; any other code
   * does nothing here, and super.onActivityResult runs last in every case.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    switch (requestCode)
    {
      default:
        break;
      case 101:
        if (mainList != null)
        {
          // Back from the settings: the current list rereads them and reloads its rows.
          loadSettings();
          applyCurrentTheme();
          refreshContacts2();
          invalidateOptionsMenu(); // the main menu is built anew from its ordered list
          break;
        }
        // Snapshot of every setting that can change the display; these reads must happen before
        // setPreferences() below, because every comparison further down measures exactly what that
        // call changed.
        boolean bTempcolorize_dualsim_call_buttons = colorize_dualsim_call_buttons;
        boolean bTempadd_2_call_buttons_in_phones_list = add_2_call_buttons_in_phones_list;
        int bTempbottom_menu_menu_height = bottom_menu_menu_height;
        boolean bTempNameOrder = bLastNameFirst;
        int iTempHistoryMode = iCurrentHistroryMode;
        int iTempFavoritesMode = iCurrentFavoritesMode;
        int iTempFavoritesShowGroupsMode = iCurrentFavoritesShowGroupsMode;
        boolean bTempContactsShowGroups = bContactsShowGroups;
        int bTempmatchSearchType = matchSearchType;
        boolean temp_smart_search_use_uppercase_delimiters = smart_search_use_uppercase_delimiters;
        boolean bTempshowContactPictures = showContactPictures;
        boolean bReread = false;
        String digits = this.digitsView.getText().toString().trim();
        if (digits.length() > 0);
        int iTempiCallerIDDigitsNumber = iCallerIDDigitsNumber;
        String sTempsCurrentContactsGroup = sCurrentContactsGroup;
        String sTempssearchAlphabet = searchAlphabet;
        boolean bTemp_forms_background_rounded_edge = b_forms_background_rounded_edge;
        boolean bTemp_buttons_background_use_gradient = b_buttons_background_use_gradient;
        boolean bTemp_menu_button_on_screen = b_menu_button_on_screen;
        boolean bTemp_change_mode_animation = b_change_mode_animation;
        int bTemp_dialogs_corners_radius = dialogs_corners_radius;
        int bTemp_width_stroke_border = width_stroke_border;
        // Fresh arrays for the SIM-slot and list-action snapshots, filled element by element by
        // the loops below, so later writes into the static arrays cannot alter the saved values.
        String[] bTempsSIMSlotsNames = new String[50];
        int[] bTempsSIMSlotsBGValues = new int[50];
        int[] iTempiListItemsElementsAction = new int[9];
        boolean bTempbottom_menu_classic_mode = bottom_menu_classic_mode;
        boolean bTempbottom_menu_classic_mode_lefthand = bottom_menu_compact_mode_lefthand;
        boolean bTempbottom_menu_classic_mode_dual = bottom_menu_compact_mode_dual;
        boolean bTemplittle_friction_on_scrolling_lists = little_friction_on_scrolling_lists;
        boolean bTempuse_strings_chache = use_strings_chache;
        boolean bTempshow_contacts_wo_numbers = show_contacts_wo_numbers;
        Set bTempaccounts_to_show_list = accounts_to_show_list;
        boolean temp_font_keyb_port_numbers_change_default = font_keyb_port_numbers_change_default;
        int temp_font_keyb_port_numbers_font_size = font_keyb_port_numbers_font_size;
        int temp_font_keyb_port_numbers_font_typeface = font_keyb_port_numbers_font_typeface;
        boolean temp_font_keyb_port_numbers_word_wrap = font_keyb_port_numbers_word_wrap;
        int temp_font_keyb_port_numbers_padding_left = font_keyb_port_numbers_padding_left;
        boolean temp_font_keyb_port_alphabet1_change_default = font_keyb_port_alphabet1_change_default;
        int temp_font_keyb_port_alphabet1_font_size = font_keyb_port_alphabet1_font_size;
        int temp_font_keyb_port_alphabet1_font_typeface = font_keyb_port_alphabet1_font_typeface;
        boolean temp_font_keyb_port_alphabet1_word_wrap = font_keyb_port_alphabet1_word_wrap;
        boolean temp_font_keyb_port_alphabet2_change_default = font_keyb_port_alphabet2_change_default;
        int temp_font_keyb_port_alphabet2_font_size = font_keyb_port_alphabet2_font_size;
        int temp_font_keyb_port_alphabet2_font_typeface = font_keyb_port_alphabet2_font_typeface;
        boolean temp_font_keyb_port_alphabet2_word_wrap = font_keyb_port_alphabet2_word_wrap;
        boolean temp_font_keyb_land_numbers_change_default = font_keyb_land_numbers_change_default;
        int temp_font_keyb_land_numbers_font_size = font_keyb_land_numbers_font_size;
        int temp_font_keyb_land_numbers_font_typeface = font_keyb_land_numbers_font_typeface;
        boolean temp_font_keyb_land_numbers_word_wrap = font_keyb_land_numbers_word_wrap;
        int temp_font_keyb_land_numbers_padding_left = font_keyb_land_numbers_padding_left;
        boolean temp_font_keyb_land_alphabet1_change_default = font_keyb_land_alphabet1_change_default;
        int temp_font_keyb_land_alphabet1_font_size = font_keyb_land_alphabet1_font_size;
        int temp_font_keyb_land_alphabet1_font_typeface = font_keyb_land_alphabet1_font_typeface;
        boolean temp_font_keyb_land_alphabet1_word_wrap = font_keyb_land_alphabet1_word_wrap;
        boolean temp_font_keyb_land_alphabet2_change_default = font_keyb_land_alphabet2_change_default;
        int temp_font_keyb_land_alphabet2_font_size = font_keyb_land_alphabet2_font_size;
        int temp_font_keyb_land_alphabet2_font_typeface = font_keyb_land_alphabet2_font_typeface;
        boolean temp_font_keyb_land_alphabet2_word_wrap = font_keyb_land_alphabet2_word_wrap;
        boolean temp_font_first_last_name_change_default = font_first_last_name_change_default;
        int temp_font_first_last_name_font_size = font_first_last_name_font_size;
        int temp_font_first_last_name_font_typeface = font_first_last_name_font_typeface;
        boolean temp_font_first_last_name_word_wrap = font_first_last_name_word_wrap;
        boolean temp_font_section_name_change_default = font_section_name_change_default;
        int temp_font_section_name_font_size = font_section_name_font_size;
        int temp_font_section_name_font_typeface = font_section_name_font_typeface;
        boolean temp_font_section_name_word_wrap = font_section_name_word_wrap;
        int temp_font_section_name_padding_left = font_section_name_padding_left;
        int temp_font_section_name_padding_top = font_section_name_padding_top;
        int temp_font_section_name_padding_bottom = font_section_name_padding_bottom;
        boolean temp_font_orgtitle_name_change_default = font_orgtitle_name_change_default;
        int temp_font_orgtitle_name_font_size = font_orgtitle_name_font_size;
        int temp_font_orgtitle_name_font_typeface = font_orgtitle_name_font_typeface;
        boolean temp_font_orgtitle_name_word_wrap = font_orgtitle_name_word_wrap;
        boolean temp_font_phonelabel_name_change_default = font_phonelabel_name_change_default;
        int temp_font_phonelabel_name_font_size = font_phonelabel_name_font_size;
        int temp_font_phonelabel_name_font_typeface = font_phonelabel_name_font_typeface;
        boolean temp_font_phonelabel_name_word_wrap = font_phonelabel_name_word_wrap;
        boolean temp_change_communication_channel_padding = change_communication_channel_padding;
        int temp_padding_left_communication_channel = padding_left_communication_channel;
        int temp_padding_top_communication_channel = padding_top_communication_channel;
        int temp_padding_bottom_communication_channel = padding_bottom_communication_channel;
        boolean temp_font_communication_channel_name_change_default = font_communication_channel_name_change_default;
        int temp_font_communication_channel_name_font_size = font_communication_channel_name_font_size;
        int temp_font_communication_channel_name_font_typeface = font_communication_channel_name_font_typeface;
        boolean temp_font_communication_channel_name_word_wrap = font_communication_channel_name_word_wrap;
        boolean temp_font_communication_channel_name_default_change_default = font_communication_channel_name_default_change_default;
        int temp_font_communication_channel_name_default_font_size = font_communication_channel_name_default_font_size;
        int temp_font_communication_channel_name_default_font_typeface = font_communication_channel_name_default_font_typeface;
        boolean temp_font_communication_channel_name_default_word_wrap = font_communication_channel_name_default_word_wrap;
        boolean temp_font_communication_channel_address_change_default = font_communication_channel_address_change_default;
        int temp_font_communication_channel_address_font_size = font_communication_channel_address_font_size;
        int temp_font_communication_channel_address_font_typeface = font_communication_channel_address_font_typeface;
        boolean temp_font_communication_channel_address_word_wrap = font_communication_channel_address_word_wrap;
        boolean temp_font_communication_channel_address_default_change_default = font_communication_channel_address_default_change_default;
        int temp_font_communication_channel_address_default_font_size = font_communication_channel_address_default_font_size;
        int temp_font_communication_channel_address_default_font_typeface = font_communication_channel_address_default_font_typeface;
        boolean temp_font_communication_channel_address_default_word_wrap = font_communication_channel_address_default_word_wrap;
        boolean temp_font_phonenumber_name_change_default = font_phonenumber_name_change_default;
        int temp_font_phonenumber_name_font_size = font_phonenumber_name_font_size;
        int temp_font_phonenumber_name_font_typeface = font_phonenumber_name_font_typeface;
        boolean temp_font_phonenumber_name_word_wrap = font_phonenumber_name_word_wrap;
        int temp_listview_right_button_width = listview_right_button_width;
        int temp_listview_photo_width = listview_photo_width;
        int temp_photo_drawtype = photo_drawtype;
        // Copies the nine list-item action codes one by one, so the snapshot keeps the old values
        // even if iListItemsElementsActions is updated in place.
        for (int ii = 0; ii < 9; ii++)
          iTempiListItemsElementsAction[ii] = iListItemsElementsActions[ii];
        boolean bTempbShowListItemRightButton = bShowListItemRightButton;
        boolean bTempEnableRedefineActionsOnPhoto = bEnableRedefineActionsOnPhoto;
        // ii is declared outside the loop because the same variable is reused by the SIM-slot and
        // list-action comparison loops further down.
        int ii;
        for (ii = 0; ii < 50; ii++)
        {
          bTempsSIMSlotsNames[ii] = new String(sSIMSlotsNames[ii]);
          bTempsSIMSlotsBGValues[ii] = sSIMSlotsBGValues[ii];
        }
        // Reload point: every temp and bTemp value above holds the state before this call, and
        // every comparison below is against the state after it; the contact accessor then
        // refreshes its own settings, only when the service and its accessor both exist.
        setPreferences();
        if ((this.mService != null) && (this.mService.contactAccessor != null))
        {
          this.mService.contactAccessor.setPreferences();
        }
        // A new photo width makes scaled images stale: the cache is cleared first when file-cache
        // mode is on, then the image cache is checked and rebuilt as needed, and the adapter
        // redraws its rows.
        if (temp_listview_photo_width != listview_photo_width)
        {
          if (this.myAdapter.imageLoader.bFileChacheMode)
            this.myAdapter.imageLoader.clearCache();
          this.myAdapter.imageLoader.ForceCheckAndUpdateImagesCache();
          this.myAdapter.notifyDataSetChanged();
        }
        // Account sets are compared by concatenating their elements in iteration order, e.g.
        // {"a","b"} gives "ab"; any difference between the two strings means an application
        // restart, and each element must be a String or the cast throws.
        String bTempstringaccounts_to_show_list = "";
        String stringaccounts_to_show_list = "";
        Iterator iterator;
        for (iterator = bTempaccounts_to_show_list.iterator(); iterator.hasNext(); )
        {
          Object object = iterator.next();
          bTempstringaccounts_to_show_list = bTempstringaccounts_to_show_list + (String)object;
        }
        for (iterator = accounts_to_show_list.iterator(); iterator.hasNext(); )
        {
          Object object = iterator.next();
          stringaccounts_to_show_list = stringaccounts_to_show_list + (String)object;
        }
        if (bTempstringaccounts_to_show_list.equals(stringaccounts_to_show_list) != true)
        {
          bNeedApplicationRestart = true;
        }
        // Theme-level options follow: gradients, border width, dialog corner radius, bottom menu
        // layout, call button colouring and list friction each set bNeedApplicationRestart
        // independently, so once one fires the rest add nothing.
        if (bTemp_buttons_background_use_gradient != b_buttons_background_use_gradient)
        {
          bNeedApplicationRestart = true;
        }
        if ((bTemp_width_stroke_border != width_stroke_border) || (bTemp_dialogs_corners_radius != dialogs_corners_radius))
        {
          bNeedApplicationRestart = true;
        }
        if ((bTempadd_2_call_buttons_in_phones_list != add_2_call_buttons_in_phones_list) || (bTempbottom_menu_classic_mode != bottom_menu_classic_mode) || (bTempbottom_menu_classic_mode_lefthand != bottom_menu_compact_mode_lefthand) || (bTempbottom_menu_classic_mode_dual != bottom_menu_compact_mode_dual) || (bTempcolorize_dualsim_call_buttons != colorize_dualsim_call_buttons) || (bTempbottom_menu_menu_height != bottom_menu_menu_height) || (bTemplittle_friction_on_scrolling_lists != little_friction_on_scrolling_lists))
        {
          bNeedApplicationRestart = true;
        }
        if ((bTemp_forms_background_rounded_edge != b_forms_background_rounded_edge) || (bTemp_menu_button_on_screen != b_menu_button_on_screen) || (bTemp_change_mode_animation != b_change_mode_animation))
        {
          bNeedApplicationRestart = true;
        }
        // These cache updates run even when an application restart is already pending: a new
        // caller-ID digit count drops the number-key cache, a new uppercase-delimiter rule drops
        // the smart-search key cache, and a new string-cache switch is passed to ContactAccessor.
        if ((iTempiCallerIDDigitsNumber != iCallerIDDigitsNumber) && (this.mService != null) && (this.mService.contactAccessor != null))
        {
          this.mService.contactAccessor.ClearIdentifyNumberKeysCache();
        }
        if ((temp_smart_search_use_uppercase_delimiters != smart_search_use_uppercase_delimiters) && (this.mService != null) && (this.mService.contactAccessor != null))
        {
          this.mService.contactAccessor.ClearSmartStringKeysCache();
        }
        if ((bTempuse_strings_chache != use_strings_chache) && (this.mService != null) && (this.mService.contactAccessor != null))
        {
          ContactAccessor.setUseStringsCache(use_strings_chache);
        }
        // Everything below, from data reloads down to font checks, runs only when no application
        // restart is pending; otherwise the method goes straight to the super call.
        if (!bNeedApplicationRestart)
        {
          // Changes that alter which contacts appear or how they are keyed, sorted or searched
          // reload the accessor's data: query strings, then alphabet, then all tables; the
          // activity restart is requested even if the service or accessor is absent and nothing
          // was reloaded.
          if ((bTempshow_contacts_wo_numbers != show_contacts_wo_numbers) || (bTempNameOrder != bLastNameFirst) || (iTempiCallerIDDigitsNumber != iCallerIDDigitsNumber) || (bTempmatchSearchType != matchSearchType) || (temp_smart_search_use_uppercase_delimiters != smart_search_use_uppercase_delimiters) || (!sTempssearchAlphabet.equals(searchAlphabet)) || (bTempuse_strings_chache != use_strings_chache))
          {
            if ((this.mService != null) && (this.mService.contactAccessor != null))
            {
              this.mService.contactAccessor.setQueryStrings();
              this.mService.contactAccessor.setAlphabet();
              this.mService.contactAccessor.getAllTablesData(false);
            }
            bNeedActivityRestart = true;
          }
          else
          {
            // Without such a data change, each list mode is reloaded on its own, and bReread is
            // set only when the changed list is the one on screen; e.g. a new history mode with
            // iCurrentViewMode 1 regroups the call log, refreshes the header and rereads, while in
            // view mode 2 it only regroups.
            if (iCurrentHistroryMode != iTempHistoryMode)
            {
              if ((this.mService != null) && (this.mService.contactAccessor != null))
              {
                this.mService.contactAccessor.GroupCalllogItems(ContactAccessor.alHistory, iCurrentHistroryMode, false);
              }
              if (iCurrentViewMode == 1)
              {
                bReread = true;
                SetMainHeader();
                ShowMainHeader();
              }
            }
            // A new favorites mode reloads the favorites list through the accessor, but only view
            // mode 0 also gets a header refresh and a reread.
            if (iCurrentFavoritesMode != iTempFavoritesMode)
            {
              if ((this.mService != null) && (this.mService.contactAccessor != null))
              {
                this.mService.contactAccessor.LoadFavoritesList(iCurrentFavoritesMode);
              }
              if (iCurrentViewMode == 0)
              {
                bReread = true;
                SetMainHeader();
                ShowMainHeader();
              }
            }
            // A different contacts group reloads that group's items; only view mode 2 shows this
            // list, so only then is the header refreshed and a reread requested.
            if (!sTempsCurrentContactsGroup.equals(sCurrentContactsGroup))
            {
              if ((this.mService != null) && (this.mService.contactAccessor != null))
              {
                this.mService.contactAccessor.LoadGroupItems(sCurrentContactsGroup);
              }
              if (iCurrentViewMode == 2)
              {
                bReread = true;
                SetMainHeader();
                ShowMainHeader();
              }
            }
            // Grouping toggles matter only for the list they belong to: the favorites grouping
            // mode in view mode 0, the contact groups switch in view mode 2.
            if (!bReread)
            {
              if ((iTempFavoritesShowGroupsMode != iCurrentFavoritesShowGroupsMode) && (iCurrentViewMode == 0))
              {
                bReread = true;
              }
              if ((bTempContactsShowGroups != bContactsShowGroups) && (iCurrentViewMode == 2))
              {
                bReread = true;
              }
            }
            // SIM slot names and background values are compared only in view mode 1 and only if no
            // reread is set yet; the first slot whose name or value differs ends the scan.
            if ((!bReread) && (iCurrentViewMode == 1))
            {
              for (ii = 0; ii < 50; ii++)
              {
                if (bTempsSIMSlotsNames[ii].compareTo(sSIMSlotsNames[ii]) != 0)
                {
                  bReread = true;
                  break;
                }
                if (bTempsSIMSlotsBGValues[ii] != sSIMSlotsBGValues[ii])
                {
                  bReread = true;
                  break;
                }
              }
            }
            // Photo visibility, the right-hand list button and photo action redefinition each
            // force a reread; the last two are checked even when bReread is already true, which
            // changes nothing but costs a comparison.
            if ((!bReread) && (bTempshowContactPictures != showContactPictures))
            {
              bReread = true;
            }
            if (bTempbShowListItemRightButton != bShowListItemRightButton)
            {
              bReread = true;
            }
            if (bTempEnableRedefineActionsOnPhoto != bEnableRedefineActionsOnPhoto)
            {
              bReread = true;
            }
            // The nine per-element list actions are compared in order, stopping at the first index
            // whose value differs from the snapshot.
            if (!bReread)
            {
              for (ii = 0; ii < 9; ii++)
              {
                if (iTempiListItemsElementsAction[ii] != iListItemsElementsActions[ii])
                {
                  bReread = true;
                  break;
                }
              }
            }
          }
          // Font and size checks run only when nothing has yet asked for a reread or activity
          // restart; from the orgtitle group onward, each check also skips itself once an earlier
          // group has set bReread.
          if ((!bReread) && (!bNeedActivityRestart))
          {
            // Portrait keypad digits group, including its left padding; the portrait alphabet and
            // landscape groups that follow use the same pattern without padding, except landscape
            // digits.
            if ((temp_font_keyb_port_numbers_change_default != font_keyb_port_numbers_change_default) || (temp_font_keyb_port_numbers_font_size != font_keyb_port_numbers_font_size) || (temp_font_keyb_port_numbers_font_typeface != font_keyb_port_numbers_font_typeface) || (temp_font_keyb_port_numbers_word_wrap != font_keyb_port_numbers_word_wrap) || (temp_font_keyb_port_numbers_padding_left != font_keyb_port_numbers_padding_left))
            {
              bReread = true;
            }
            if ((temp_font_keyb_port_alphabet1_change_default != font_keyb_port_alphabet1_change_default) || (temp_font_keyb_port_alphabet1_font_size != font_keyb_port_alphabet1_font_size) || (temp_font_keyb_port_alphabet1_font_typeface != font_keyb_port_alphabet1_font_typeface) || (temp_font_keyb_port_alphabet1_word_wrap != font_keyb_port_alphabet1_word_wrap))
            {
              bReread = true;
            }
            if ((temp_font_keyb_port_alphabet2_change_default != font_keyb_port_alphabet2_change_default) || (temp_font_keyb_port_alphabet2_font_size != font_keyb_port_alphabet2_font_size) || (temp_font_keyb_port_alphabet2_font_typeface != font_keyb_port_alphabet2_font_typeface) || (temp_font_keyb_port_alphabet2_word_wrap != font_keyb_port_alphabet2_word_wrap))
            {
              bReread = true;
            }
            if ((temp_font_keyb_land_numbers_change_default != font_keyb_land_numbers_change_default) || (temp_font_keyb_land_numbers_font_size != font_keyb_land_numbers_font_size) || (temp_font_keyb_land_numbers_font_typeface != font_keyb_land_numbers_font_typeface) || (temp_font_keyb_land_numbers_word_wrap != font_keyb_land_numbers_word_wrap) || (temp_font_keyb_land_numbers_padding_left != font_keyb_land_numbers_padding_left))
            {
              bReread = true;
            }
            if ((temp_font_keyb_land_alphabet1_change_default != font_keyb_land_alphabet1_change_default) || (temp_font_keyb_land_alphabet1_font_size != font_keyb_land_alphabet1_font_size) || (temp_font_keyb_land_alphabet1_font_typeface != font_keyb_land_alphabet1_font_typeface) || (temp_font_keyb_land_alphabet1_word_wrap != font_keyb_land_alphabet1_word_wrap))
            {
              bReread = true;
            }
            if ((temp_font_keyb_land_alphabet2_change_default != font_keyb_land_alphabet2_change_default) || (temp_font_keyb_land_alphabet2_font_size != font_keyb_land_alphabet2_font_size) || (temp_font_keyb_land_alphabet2_font_typeface != font_keyb_land_alphabet2_font_typeface) || (temp_font_keyb_land_alphabet2_word_wrap != font_keyb_land_alphabet2_word_wrap))
            {
              bReread = true;
            }
            if ((temp_font_first_last_name_change_default != font_first_last_name_change_default) || (temp_font_first_last_name_font_size != font_first_last_name_font_size) || (temp_font_first_last_name_font_typeface != font_first_last_name_font_typeface) || (temp_font_first_last_name_word_wrap != font_first_last_name_word_wrap))
            {
              bReread = true;
            }
            // The section header group also compares its left, top and bottom paddings, so a
            // padding change alone forces a reread.
            if ((temp_font_section_name_change_default != font_section_name_change_default) || (temp_font_section_name_font_size != font_section_name_font_size) || (temp_font_section_name_font_typeface != font_section_name_font_typeface) || (temp_font_section_name_word_wrap != font_section_name_word_wrap) || (temp_font_section_name_padding_bottom != font_section_name_padding_bottom) || (temp_font_section_name_padding_left != font_section_name_padding_left) || (temp_font_section_name_padding_top != font_section_name_padding_top))
            {
              bReread = true;
            }
            if ((!bReread) && ((temp_font_orgtitle_name_change_default != font_orgtitle_name_change_default) || (temp_font_orgtitle_name_font_size != font_orgtitle_name_font_size) || (temp_font_orgtitle_name_font_typeface != font_orgtitle_name_font_typeface) || (temp_font_orgtitle_name_word_wrap != font_orgtitle_name_word_wrap)))
            {
              bReread = true;
            }
            if ((!bReread) && ((temp_font_phonenumber_name_change_default != font_phonenumber_name_change_default) || (temp_font_phonenumber_name_font_size != font_phonenumber_name_font_size) || (temp_font_phonenumber_name_font_typeface != font_phonenumber_name_font_typeface) || (temp_font_phonenumber_name_word_wrap != font_phonenumber_name_word_wrap)))
            {
              bReread = true;
            }
            if ((!bReread) && ((temp_font_phonelabel_name_change_default != font_phonelabel_name_change_default) || (temp_font_phonelabel_name_font_size != font_phonelabel_name_font_size) || (temp_font_phonelabel_name_font_typeface != font_phonelabel_name_font_typeface) || (temp_font_phonelabel_name_word_wrap != font_phonelabel_name_word_wrap)))
            {
              bReread = true;
            }
            if ((!bReread) && ((temp_font_communication_channel_name_change_default != font_communication_channel_name_change_default) || (temp_font_communication_channel_name_font_size != font_communication_channel_name_font_size) || (temp_font_communication_channel_name_font_typeface != font_communication_channel_name_font_typeface) || (temp_font_communication_channel_name_word_wrap != font_communication_channel_name_word_wrap) || (temp_change_communication_channel_padding != change_communication_channel_padding) || (temp_padding_left_communication_channel != padding_left_communication_channel) || (temp_padding_bottom_communication_channel != padding_bottom_communication_channel) || (temp_padding_top_communication_channel != padding_top_communication_channel)))
            {
              bReread = true;
            }
            if ((!bReread) && ((temp_font_communication_channel_name_default_change_default != font_communication_channel_name_default_change_default) || (temp_font_communication_channel_name_default_font_size != font_communication_channel_name_default_font_size) || (temp_font_communication_channel_name_default_font_typeface != font_communication_channel_name_default_font_typeface) || (temp_font_communication_channel_name_default_word_wrap != font_communication_channel_name_default_word_wrap)))
            {
              bReread = true;
            }
            if ((!bReread) && ((temp_font_communication_channel_address_change_default != font_communication_channel_address_change_default) || (temp_font_communication_channel_address_font_size != font_communication_channel_address_font_size) || (temp_font_communication_channel_address_font_typeface != font_communication_channel_address_font_typeface) || (temp_font_communication_channel_address_word_wrap != font_communication_channel_address_word_wrap)))
            {
              bReread = true;
            }
            if ((!bReread) && ((temp_font_communication_channel_address_default_change_default != font_communication_channel_address_default_change_default) || (temp_font_communication_channel_address_default_font_size != font_communication_channel_address_default_font_size) || (temp_font_communication_channel_address_default_font_typeface != font_communication_channel_address_default_font_typeface) || (temp_font_communication_channel_address_default_word_wrap != font_communication_channel_address_default_word_wrap)))
            {
              bReread = true;
            }
            // Widths and the photo draw type come last; a photo width change has already refreshed
            // the image cache near the top of this case and here also forces a reread.
            if ((!bReread) && (temp_listview_right_button_width != listview_right_button_width))
            {
              bReread = true;
            }
            if ((!bReread) && (temp_listview_photo_width != listview_photo_width))
            {
              bReread = true;
            }
            if ((!bReread) && (temp_photo_drawtype != photo_drawtype))
            {
              bReread = true;
            }
          }
          // A reread always becomes an activity restart; in view mode 1, recalculate() runs first
          // so that list is updated before the restart flag is raised.
          if (bReread)
          {
            if (iCurrentViewMode == 1)
            {
              recalculate();
            }
            bNeedActivityRestart = true;
          }
        }
        break;
      case 102:
        // resultCode carries a 1-based section number: a result of 3 asks the adapter for the
        // first position of section 2 and scrolls the list there. Back without a pick returns
        // RESULT_OK (-1): the list stays where it is.
        if (resultCode < 1) break;
        if (mainList != null) mainList.contactGrid.setSelection(mainList.adapter.getPositionForSection(resultCode - 1));
        else this.myContactList.setSelection(this.myAdapter.getPositionForSection(resultCode - 1));
        break;
      case 103:
        // Result 1 dials the number left in strDialedNumber, skipping null or empty values via
        // TextUtils.isEmpty; result 2 calls recalculate(); any other result is ignored.
        if (resultCode == 1)
        {
          String number = strDialedNumber;
          if (!TextUtils.isEmpty(number))
            doCall(number);
        }
        else if (resultCode == 2)
        {
          recalculate();
        }
        break;
      case 105:
        // -1 is Activity.RESULT_OK; the candidate transcriptions arrive as a string list under the
        // standard speech recognizer results extra.
        if (resultCode == -1)
        {
          ArrayList matches = data.getStringArrayListExtra("android.speech.extra.RESULTS");
          if (matches.size() > 0)
          {
            // Replace spoken symbol names with the symbols themselves
            for (int i = 0; i < matches.size(); i++)
            {
              String str = (String)matches.get(i);
              boolean bReplaced = false;
              // Padding with spaces lets a symbol word at the very start or end match the
              // space-bounded search; e.g. "plus 7 495" becomes " plus 7 495 ", then " +7 495 ",
              // and trim gives "+7 495".
              str = " " + str + " ";
              // Each spoken word for plus, pound and star, in Russian or English, is replaced
              // together with its trailing space, so the symbol joins the text that follows while
              // the leading space stays.
              while (str.indexOf(" плюс ") >= 0)
              {
                str = str.replace("плюс ", "+");
                bReplaced = true;
              }
              while (str.indexOf(" plus ") >= 0)
              {
                str = str.replace("plus ", "+");
                bReplaced = true;
              }
              while (str.indexOf(" решетка ") >= 0)
              {
                str = str.replace("решетка ", "#");
                bReplaced = true;
              }
              while (str.indexOf(" pound ") >= 0)
              {
                str = str.replace("pound ", "#");
                bReplaced = true;
              }
              while (str.indexOf(" звездочка ") >= 0)
              {
                str = str.replace("звездочка ", "*");
                bReplaced = true;
              }
              while (str.indexOf(" star ") >= 0)
              {
                str = str.replace("star ", "*");
                bReplaced = true;
              }
              // Only candidates that were rewritten are trimmed and stored back into the list;
              // untouched ones keep their original text and spacing.
              if (bReplaced)
              {
                str = str.trim();
                matches.set(i, str);
              }
            }
            // Several candidates open a list dialog so the user picks one, and the tapped entry is
            // passed to startVoiceRecognitionResult; a single candidate goes there directly.
            if (matches.size() > 1)
            {
              AlertDialog.Builder builder = new AlertDialog.Builder(this);
              // Declared final so the anonymous click listener can index into it with the tapped
              // position; the array matches the order of the cleaned candidates.
              final String[] items = (String[])matches.toArray(new String[matches.size()]);
              builder.setItems(items, new DialogInterface.OnClickListener()
              {
                @Override
                public void onClick(DialogInterface dialog, int item)
                {
                  MainActivity.this.startVoiceRecognitionResult(items[item]);
                }
              });
              AlertDialog alert = builder.create();
              alert.show();
              // Runs on the dialog after show(), so it acts on the dialog as displayed.
              myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
            }
            else
            {
              startVoiceRecognitionResult((String)matches.get(0));
            }
          }
        }

        break;

    }
    // Reached for every request code, including unknown ones, after any handling in the switch
    // above.
    super.onActivityResult(requestCode, resultCode, data);
  }


	/**
	 * Strips spaces and punctuation from recognized speech, so "Anna-Maria K." becomes
	 * "AnnaMariaK", and turns it into filter text (the pad's keys) through the contacts store's
	 * ContactsDatabase.transliterate; if nothing is left after stripping, the list is not touched.
	 */
	private void startVoiceRecognitionResult(String searchtext) {
		if (!TextUtils.isEmpty(searchtext)) {
			Toast.makeText(this, searchtext, Toast.LENGTH_SHORT).show();
			String sTmpValue = searchtext;
			String sValue = "";
			for (int i = 0; i < sTmpValue.length(); i++) {
				char ch = sTmpValue.charAt(i);
				if (" !?,.^@$&()-_=;':\"/\\%{}[]".indexOf(ch) < 0) sValue += ch;
			}
			if (sValue.length() > 0) {
				// Text is replaced only while the contacts service and its store exist, but the drawable
				// and filter are refreshed either way.
				if (dbService != null && dbService.callDatabase != null)
					digitsViewsetText(ContactsDatabase.transliterate(sValue).trim());
				toggleDrawable();
				updateFilter(true);
			}
		}
	}


	/**
	 * Rebuilds the list for the trimmed text in digitsView and the current view mode; with no
	 * service or accessor it does nothing but log the start.
	 */
	private void recalculate() {
		if (mainList != null) {
			ContactListFragment.emptyQuery = digitsView.getText().toString();
			if (dbReady) mainList.reloadCursor();
			return;
		}
		Log.w("MainActivity", "recalculate - Start");
		if (bNeedRecalcList) bNeedRecalcList = false;
		if (mService != null && mService.contactAccessor != null) {
			String sfilter = digitsView.getText().toString().trim();
			if (sfilter.length() == 0) {
				// With an empty filter, a true result from CheckAndRefreshAllData ends the method
				// here with no list reload.
				if (mService.contactAccessor.CheckAndRefreshAllData()) return;
				// Load the list of the current view mode if it is still empty
				if ((iCurrentViewMode == 0) && (ContactAccessor.alFavorites.size() == 0))
					mService.contactAccessor.LoadFavoritesList(false);
				else if ((iCurrentViewMode == 1) && (ContactAccessor.alHistory.size() == 0))
					mService.contactAccessor.LoadHistoryList(false);
				else if ((iCurrentViewMode == 2) && (ContactAccessor.alContacts.size() == 0))
					mService.contactAccessor.LoadContactsList(false);
			}
			// Alternative path: shows pbWait and loads the cursor on the calling thread, handing
			// it straight to updatecontactlist.
			if (bSearchAlternativeMethodShow) {
				pbWait.setVisibility(View.VISIBLE);
				if (mService != null && mService.contactAccessor != null) {
					Cursor c = mService.contactAccessor.ReloadListItems(sfilter, iCurrentViewMode, false, false);
					updatecontactlist(c);
				}
			} else {
				// An unfinished earlier search is cancelled with interruption so its result does
				// not compete with the new filter.
				if ((mSearchTask != null) && (mSearchTask.getStatus() != AsyncTask.Status.FINISHED))
					mSearchTask.cancel(true);
				mSearchTask = new SearchTask();
				mSearchTask.execute(sfilter);
			}

			Log.w("MainActivity", "recalculate - End");
		}
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (!mBigHintReady) return;
		if (mBottomNavigation) return;
		if (mShowT9Keyboard) return;
		if (!showBigGroupHint) return;
		//The adapter can be empty so in this case the Sections array is zero length.
		if (myAdapter.getSections().length <= 0) return;
		// Maps the first visible row to its section index and takes that section's label, so a
		// list whose sections are letters gives the letter at the top.
		String firstLetter = myAdapter.getSections()[myAdapter.getSectionForPosition(firstVisibleItem)].toString();
		if (!mBigHintShowing) {
			// Example: a call with "A" after "B" leaves the overlay hidden and stores "A"; the
			// next call that also reports "A" shows it.
			if (firstLetter.compareTo(mBigHintPrevLetter) == 0) {
				mBigHintShowing = true;
				mBigHintText.setVisibility(View.VISIBLE);
			}
		}
		// The text is updated even while the overlay is hidden, so it is already right when shown.
		mBigHintText.setText(firstLetter);

		// Restarting the delay means the removal runs one second after the last scroll callback,
		// not the first.
		uiHandler.removeCallbacks(mBigHintRemoveWindow);
		uiHandler.postDelayed(mBigHintRemoveWindow, 1000);
		mBigHintPrevLetter = firstLetter;
	}


	/**
	 * Clearing mBigHintShowing means the next onScroll must again see two matching letters before
	 * showing the overlay.
	 */
	private void removeBigHintWindow() {
		if (mBigHintShowing) {
			mBigHintShowing = false;
			mBigHintText.setVisibility(View.INVISIBLE);
		}
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A fling pauses every image load queue and may close the dial pad; any other state
		// resumes loading.
		if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
			myAdapter.imageLoader.stopProcessingQueueAll();
			if (hideDialpadOnScroll) {
				if (isDialpadShown()) toggleDialpad(false);
			}
			mBigHintReady = true;
		} else {
			myAdapter.imageLoader.startProcessingQueueAll();
			//The big letter hint is only shown while the list is flinging.
			mBigHintReady = false;
		}
	}


	@Override
	public void onClick(View view) {
		int iviewID = view.getId();
		// the list switches its mode itself too (its swipes, gestures): the buttons start from the mode shown
		if (mainList != null) iCurrentViewMode = mainList.currentTab;
		switch (iviewID) {
			// Pressing the button of the mode already shown calls ListViewGotoSection instead of
			// switching modes.
			case R.id.btnFavorites:
				if (CheckDialpadSwipe(iviewID)) {
					if (iCurrentViewMode == 0) ListViewGotoSection();
					else ChangeViewMode(0);
				}
				return;
			case R.id.btnHistory:
				if (CheckDialpadSwipe(iviewID)) {
					if (iCurrentViewMode == 1) ListViewGotoSection();
					else ChangeViewMode(1);
				}
				return;
			case R.id.btnContacts:
				if (CheckDialpadSwipe(iviewID)) {
					if (iCurrentViewMode == 2) ListViewGotoSection();
					else ChangeViewMode(2);
				}
				return;
			case R.id.btnDialpad:
				if (CheckDialpadSwipe(iviewID)) toggleDialpad(!isDialpadShown());
				toggleDrawable();
				return;
			case R.id.btnLeftCompact:
			case R.id.btnRightCompact:
				if (CheckDialpadSwipe(iviewID)) {
					// Left uses btnLeftCompact_ID and right uses btnRightCompact_ID; a stored ID
					// that is not one of the three mode buttons does nothing.
					int iID = iviewID == R.id.btnLeftCompact ? btnLeftCompact_ID : iviewID == R.id.btnRightCompact ? btnRightCompact_ID : 0;
					switch (iID) {
						case R.id.btnFavorites:
							ChangeViewMode(0);
							break;
						case R.id.btnHistory:
							ChangeViewMode(1);
							break;
						case R.id.btnContacts:
							ChangeViewMode(2);
							break;
					}
				}
				return;
			case R.id.btnMiddle0Compact:
			case R.id.btnMiddle1Compact:
				if (CheckDialpadSwipe(iviewID)) {
					// With text and the dial pad shown, the number is dialed; with text and the
					// pad hidden, the pad opens; with no text, the pad toggles.
					if (digitsView.getText().toString().trim().length() > 0) {
						if (isDialpadShown()) {
							String str = digitsView.getText().toString().trim();
							// Example: "12345" pressed on btnMiddle1Compact becomes "*2#12345";
							// text already starting with "*1#" or "*2#" is dialed unchanged.
							if (bottom_menu_compact_mode_dual && iDualSIMType == 1)
								if (!str.startsWith("*1#") && !str.startsWith("*2#"))
									str = (iviewID == R.id.btnMiddle0Compact ? "*1#" : "*2#") + str;
							doCall(str);
						} else toggleDialpad(true);
					} else toggleDialpad(!isDialpadShown());
				}
				toggleDrawable();
				return;
			case R.id.dialButton:
				if (CheckDialpadSwipe(iviewID)) {
					// Classic mode dials the typed text, or with none starts voice input if
					// enabled and shown, else toggles the pad; other modes only start voice input.
					if (bottom_menu_classic_mode) {
						if (digitsView.getText().toString().trim().length() > 0) {
							final String str = digitsView.getText().toString().trim();
							doCall(str);
						}
						else
							if (voice_recognize_enabled && show_voice_recognize_button)
								startVoiceRecognitionActivity();
							else
								toggleDialpad(!isDialpadShown());
					} else {
						if (voice_recognize_enabled) startVoiceRecognitionActivity();
					}
				}
				toggleDrawable();
				return;
			case R.id.digitsText:
				if (CheckDialpadSwipe(iviewID)) {
					// Dials straight from the text field only when the pad is shown, text exists
					// and bKeyboardExpandCallButton is set; otherwise a tap toggles the pad.
					if (isDialpadShown() && (digitsView.getText().toString().trim().length() > 0) && bKeyboardExpandCallButton)
						doCall(digitsView.getText().toString().trim());
					else
						toggleDialpad(!isDialpadShown());
				}
				toggleDrawable();
				return;
			case R.id.deleteButton:
				if (CheckDialpadSwipe(iviewID)) {
					keyPressed(KeyEvent.KEYCODE_DEL);
					// Deletion passes false to updateFilter, while every digit key below passes
					// true.
					updateFilter(false);
				}
				toggleDrawable();
				return;
			// Each dial key plays its DTMF tone, appends its key code through keyPressed, then
			// refreshes the filter.
			case R.id.button1:
				if (CheckDialpadSwipe(iviewID)) {
					playTone(ToneGenerator.TONE_DTMF_1);
					keyPressed(KeyEvent.KEYCODE_1);
					updateFilter(true);
				}
				toggleDrawable();
				return;
			case R.id.button2:
				if (CheckDialpadSwipe(iviewID)) {
					playTone(ToneGenerator.TONE_DTMF_2);
					keyPressed(KeyEvent.KEYCODE_2);
					updateFilter(true);
				}
				toggleDrawable();
				return;
			case R.id.button3:
				if (CheckDialpadSwipe(iviewID)) {
					playTone(ToneGenerator.TONE_DTMF_3);
					keyPressed(KeyEvent.KEYCODE_3);
					updateFilter(true);
				}
				toggleDrawable();
				return;
			case R.id.button4:
				if (CheckDialpadSwipe(iviewID)) {
					playTone(ToneGenerator.TONE_DTMF_4);
					keyPressed(KeyEvent.KEYCODE_4);
					updateFilter(true);
				}
				toggleDrawable();
				return;
			case R.id.button5:
				if (CheckDialpadSwipe(iviewID)) {
					playTone(ToneGenerator.TONE_DTMF_5);
					keyPressed(KeyEvent.KEYCODE_5);
					updateFilter(true);
				}
				toggleDrawable();
				return;
			case R.id.button6:
				if (CheckDialpadSwipe(iviewID)) {
					playTone(ToneGenerator.TONE_DTMF_6);
					keyPressed(KeyEvent.KEYCODE_6);
					updateFilter(true);
				}
				toggleDrawable();
				return;
			case R.id.button7:
				if (CheckDialpadSwipe(iviewID)) {
					playTone(ToneGenerator.TONE_DTMF_7);
					keyPressed(KeyEvent.KEYCODE_7);
					updateFilter(true);
				}
				toggleDrawable();
				return;
			case R.id.button8:
				if (CheckDialpadSwipe(iviewID)) {
					playTone(ToneGenerator.TONE_DTMF_8);
					keyPressed(KeyEvent.KEYCODE_8);
					updateFilter(true);
				}
				toggleDrawable();
				return;
			case R.id.button9:
				if (CheckDialpadSwipe(iviewID)) {
					playTone(ToneGenerator.TONE_DTMF_9);
					keyPressed(KeyEvent.KEYCODE_9);
					updateFilter(true);
				}
				toggleDrawable();
				return;
			case R.id.buttonstar:
				if (CheckDialpadSwipe(iviewID)) {
					playTone(ToneGenerator.TONE_DTMF_S);
					keyPressed(KeyEvent.KEYCODE_STAR);
					updateFilter(true);
				}
				toggleDrawable();
				return;
			case R.id.button0:
				if (CheckDialpadSwipe(iviewID)) {
					playTone(ToneGenerator.TONE_DTMF_0);
					keyPressed(KeyEvent.KEYCODE_0);
					updateFilter(true);
				}
				toggleDrawable();
				return;
			case R.id.buttonpound:
				if (CheckDialpadSwipe(iviewID)) {
					playTone(ToneGenerator.TONE_DTMF_P);
					keyPressed(KeyEvent.KEYCODE_POUND);
					updateFilter(true);
				}
				toggleDrawable();
				return;
			// Header taps pass the button ID of the current mode to ChangeViewSubMode, then break
			// rather than return, so they reach the list click handling at the end.
			case R.id.top_main_header_layout:
			case R.id.ib_mainModeIndicator:
			case R.id.ll_mainModeIndicator:
			case R.id.ll_main_header_title_subtitle:
				switch (iCurrentViewMode) {
					case 0:
						ChangeViewSubMode(R.id.btnFavorites);
						break;
					case 1:
						ChangeViewSubMode(R.id.btnHistory);
						break;
					case 2:
						ChangeViewSubMode(R.id.btnContacts);
						break;
				}
				break;
			case R.id.ib_mainOptionsMenu:
				openOptionsMenu();
				toggleDrawable();
				return;
			case R.id.keyboardUpDnView:
				if (CheckDialpadSwipe(iviewID)) toggleDialpad(!isDialpadShown());
				toggleDrawable();
				return;
			case R.id.call_button:
			case R.id.ibRightButton:
				break;
			// Views not listed here only refresh the drawable; call_button, the rows' right button
			// and the header cases are the only ones that fall through.
			default:
				toggleDrawable();
				return;
		}
		// Reached only by the header, mode indicator, call_button and right button cases; ClickAction runs with
		// 3 when CheckLVSwipe allows it.
		if (CheckLVSwipe(view)) ClickAction(view, 3);
	}


    /**
     * View holder created once per inflated row; bindView overwrites its data fields on every bind
     * because rows are recycled.
     */
    static final class MainListItemCache {
	     public View    		  	header;
	     public TextView    		headerText;
	     public ImageButton     	callButton;
	     public View 		        callView;
	     public View			    Divider;
	     public RoundedQuickContactBadge  	photoView;
	     public TextView  			nameView;
	     public TextView    		labelView;
	     public TextView    		dataView;
	     public TextView    		orgtitleView;
	     public View 		        calllogInfo;
	     public TextView 	        calllogTime;
	     public TextView 	        calllogCount;
         public ImageView          calllogType;
	     public TextView 	        calllogDualSIMName;	     
	     /**
	      * Set only in view mode 1; in other modes it keeps whatever the previous bind left.
	      */
	     public int                 callog_array_idx;
	     public String              number;
	     public String              id;
	     public String              contactid;
	     public LinearLayout        llExpandedContent;
	     public boolean		        bExpandedContent;
	     /**
	      * False for unknown or private entries, so handlers reading the tag can tell the row has
	      * no dialable number.
	      */
	     public boolean 		    cancall;
	}


    /**
     * The row's record: an old row's own MainListItemCache, or the same record the current list's
     * ContactInfoHolder keeps (its number as lookupKey, can-call as starred, the contact id as dataId).
     */
    private static MainListItemCache rowCache(View v) {
        if (!(v.getTag() instanceof ContactListFragment.ContactInfoHolder)) return (MainListItemCache) v.getTag();
        ContactListFragment.ContactInfoHolder holder = (ContactListFragment.ContactInfoHolder) v.getTag();
        MainListItemCache cache = new MainListItemCache();
        cache.number = holder.lookupKey;
        cache.cancall = holder.starred;
        cache.contactid = String.valueOf(holder.dataId);
        cache.llExpandedContent = holder.expandedContentLayout;
        cache.bExpandedContent = holder.expandedContentLayout.getVisibility() == View.VISIBLE;
        return cache;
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
        final MainListItemCache lviCache = rowCache(v);
        // A view without a row tag ends the method with no action.
        if (lviCache == null) return;

        switch (iAction)
        {
            case 1: // details
                // In call-log mode the details screen gets the row's call-log index; otherwise it
                // gets the contact id. Both start ActivityCalllogDetails for a result with request code
                // 103.
                if (iCurrentViewMode == 1)
                {
                    Intent intent = new Intent(MainActivity.this, ActivityCalllogDetails.class);
                    intent.putExtra("item_number", lviCache.number);
                    startActivityForResult(intent, 103);
                }
                else
                {
                    Intent intent = new Intent(MainActivity.this, ActivityCalllogDetails.class);
                    intent.putExtra("item_contact_id", Long.valueOf(lviCache.contactid));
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
                    Intent intent = new Intent(MainActivity.this, ActivityCalllogDetails.class);
                    intent.putExtra("item_contact_id", Long.valueOf(lviCache.contactid));
                    startActivityForResult(intent, 103);
                }
                break;
                
            case 3: // expand the list of the contact's numbers
                if ((!TextUtils.isEmpty(lviCache.number)) && (lviCache.cancall))
                {
                    // Each entry is either a bare number or "number\nlabel", built from the
                    // contact id and the row's own number.
                    final String[] items = ContactAccessor.MakeContactPhoneNumberList(lviCache.contactid, lviCache.number, MainActivity.this);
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
                            ensureVisible((AbsListView) v.getParent(), v);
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
                                    .setAdapter(new ru.lanlaren.acontactnextdonateedition.AlertDialogMultiChoiseAdapter(this, groupsName), null).setPositiveButton(R.string.Ok,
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
                    // The ids are read before the dialog opens, so confirming deletes the entries
                    // that belonged to the row at the time of asking: the row's own call, or the calls
                    // the list's grouping joined in it (the store's query of that grouping's number).
                    ContactListFragment.ContactInfoHolder row = (ContactListFragment.ContactInfoHolder) v.getTag();
                    int iGrouping = mainList.adapter.groupIndex;
                    final String strCalllogItemsCollapsed = iGrouping == 0 ? String.valueOf(row.rawId)
                            : dbService.callDatabase.queryCallLogIds(row.dataId, row.lookupKey, row.timestamp, iGrouping, row.rawId, false);
                    AlertDialog.Builder dcbuilder = new AlertDialog.Builder(this);
                    dcbuilder.setTitle(getString(R.string.alertdialog_delete_from_callog_title)).setMessage(R.string.alertdialog_delete_calllog_item).setCancelable(false)
                            .setPositiveButton(android.R.string.yes, new DeleteCallLogClickListener(this, strCalllogItemsCollapsed)).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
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
                            // Deletes the contact with all of its raw contacts and data rows.
                            getContentResolver().delete(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, curContactID),null,null);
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
                final String[] items = ContactAccessor.MakeContactPhoneNumberList(lviCache.contactid, lviCache.number, MainActivity.this);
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


    // Stops a running list fling through the hidden endFling method, when it is available.
    static class StopListFling {
        /**
         * Filled once by the static initializer when the class is first used, and shared by all
         * lists.
         */
        private static Field mFlingEndField = null;
        private static Method mFlingEndMethod = null;

        static {
            // Finds the private mFlingRunnable field of AbsListView, then the endFling method on
            // that field's declared type.
            try {
                mFlingEndField = AbsListView.class.getDeclaredField("mFlingRunnable");
                mFlingEndField.setAccessible(true);

                mFlingEndMethod = mFlingEndField.getType().getDeclaredMethod("endFling");
                mFlingEndMethod.setAccessible(true);
            }
            catch (Exception e) {
                // Any lookup failure leaves the method null, and stop() then does nothing even if
                // the field was found.
                mFlingEndMethod = null;
            }
        }

        public static void stop(ListView list) {
            if (mFlingEndMethod != null) {
                try {
                    // Reads this list's fling runnable and calls endFling on it; exceptions, such
                    // as a null runnable when no fling has run, are ignored.
                    mFlingEndMethod.invoke(mFlingEndField.get(list));
                } catch (Exception e) {
                }
            }
        }
    }


	/**
	 * Extends the row's rectangle downward by the heights of the bars shown at the bottom, so that
	 * requestChildRectangleOnScreen scrolls the row clear of them instead of just onto the screen.
	 */
	private void ensureVisible(final AbsListView parent, final View view) {
		int iFooterHeight = 0;
		View v = findViewById(R.id.bottom_navigator_menu);
		if(v.isShown()) iFooterHeight += v.getHeight();
		if(isDialpadShown()) iFooterHeight += v.getHeight();
		v = findViewById(R.id.dial_digits_delete);
		if(v.isShown()) iFooterHeight += v.getHeight();
		// Added whether or not that view is currently shown.
		iFooterHeight += findViewById(R.id.keyboardUpDnView).getHeight();

		final Rect rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom() + iFooterHeight);
		final View mView = view;
		// Posted, so the scroll request runs on a later turn of the message loop rather than
		// inside the current callback.
		parent.post(new Runnable() {
			@Override
			public void run() {
				parent.requestChildRectangleOnScreen(mView, rect, false);
			}
		});
	}


	/**
	 * iElementAct indexes iListItemsElementsActions, which must hold 11 entries; the stored value
	 * picks the branch, and values outside 0..10 do nothing.
	 */
	public void ClickAction(View view, int iElementAct) {
		// The list switches its mode itself (its buttons and swipes): the row's actions follow the mode shown.
		if (mainList != null) iCurrentViewMode = mainList.currentTab;
		MainListItemCache lviCache= rowCache(view);
		// Values 0..4 are passed unchanged as ActionWork codes, but only for rows that carry a
		// cache tag.
		if( (iListItemsElementsActions[iElementAct] >= 0) && (iListItemsElementsActions[iElementAct] <= 4) ) {
			if(lviCache != null) ActionWork(view, iListItemsElementsActions[iElementAct]);
		} else if(iListItemsElementsActions[iElementAct] == 5) { // контекстное меню
			// The menu opens only for callable rows with a non-empty number; otherwise the tap is
			// ignored.
			if( (lviCache != null) && !TextUtils.isEmpty(lviCache.number) && lviCache.cancall ) {
				AlertDialog.Builder cmbuilder = new AlertDialog.Builder(this);
				final View vi = view; //  для фиксации
		        // Builds 13 candidate action codes, filters them for this row and mode, then
		        // compacts the survivors into exact-size arrays.
		        int iCMItemsCount = 0, iCMMaxItemsCount = 13; //для определения действительного количества элементов в контекстном меню
		        int[] iCMItemsActTmp = new int[iCMMaxItemsCount]; // сразу создаём с максимальным количеством пунктов, лишнее потом удаляем
					String[] itemsSrc = getResources().getStringArray(R.array.items_context_menu);
					// Position ii pairs each code with itemsSrc[ii], so items_context_menu needs
					// at least 13 strings in this same order.
					iCMItemsActTmp[0] = 1;
					iCMItemsActTmp[1] = 2;
					iCMItemsActTmp[2] = 14;
					iCMItemsActTmp[3] = 4;
					iCMItemsActTmp[4] = 5;
					iCMItemsActTmp[5] = 6;
					iCMItemsActTmp[6] = 7;
					iCMItemsActTmp[7] = 12;
					iCMItemsActTmp[8] = 8;
					iCMItemsActTmp[9] = 13;
					iCMItemsActTmp[10] = 9;
					iCMItemsActTmp[11] = 10;
					iCMItemsActTmp[12] = 11;
					// проверяем
					for(int ii = 0; ii < iCMMaxItemsCount; ii++) {
				          // Counts each candidate up front and takes it back on removal, so after
				          // the loop the count equals the number kept.
				          iCMItemsCount++;
				          boolean bRemove = false;
						  switch(iCMItemsActTmp[ii]) {
				          	case 1:
								break;
							case 5:
								// Code 5 stays only for an existing contact viewed in history.
								if( ( (Long.valueOf(lviCache.contactid) < 0) || (iCurrentViewMode != 1) ) ) bRemove = true; // только в истории
				          		break;
							case 6:
								if( (Long.valueOf(lviCache.contactid) < 0) ) bRemove = true;
								break;
							case 7:
								// Code 7 needs an existing contact and is dropped only in
								// favorites with favorites submode 0; for example, mode 0 with
								// submode 1 keeps it.
								if( !((Long.valueOf(lviCache.contactid) >= 0) && ((iCurrentViewMode != 0) || (iCurrentFavoritesMode != 0)) ) ) bRemove = true;
								break;
							case 8:
								if( (Long.valueOf(lviCache.contactid) >= 0) ) bRemove = true; // только для не существующего контакта
								break;
							case 9:
								if( (Long.valueOf(lviCache.contactid) < 0) ) bRemove = true;
								break;
							case 10:
								if( (iCurrentViewMode != 1) ) bRemove = true; // только в истории
								break;
				          	case 11:
				          		if( (Long.valueOf(lviCache.contactid) < 0) ) bRemove = true;
				          		break;
				          	case 12:
								if( (Long.valueOf(lviCache.contactid) >= 0) ) bRemove = true; // только для не существующего контакта
								break;
							case 14:
								// Code 14 stays only when MakeContactPhoneNumberList returns two
								// or more numbers, so this queries mService every time the menu
								// opens.
								String itemsNumbers[] = ContactAccessor.MakeContactPhoneNumberList(lviCache.contactid, lviCache.number, this);
								if(itemsNumbers.length < 2) bRemove = true;
								break;
						  }
						  if(bRemove) {
				          	  // 0 serves as the removed marker because no candidate code is 0.
				          	  iCMItemsActTmp[ii] = 0; // удаляем - ставим неопределённое значение
				          	  iCMItemsCount--; // считаем
				          }
					}
					// Example: in history, for an existing contact with one number, codes 14, 12
					// and 8 are dropped, leaving 10 items.
					final String[] items = new String[iCMItemsCount]; // действительное количество для создания массива
					final int[] iCMItemsAct = new int[iCMItemsCount];
		            iCMItemsCount = 0; // переиспользуем для заполнения созданных массивов
					for(int ii = 0; ii < iCMMaxItemsCount; ii++) {
						  if(iCMItemsActTmp[ii] != 0) {
							  iCMItemsAct[iCMItemsCount] = iCMItemsActTmp[ii];
							  items[iCMItemsCount] = itemsSrc[ii];
				              iCMItemsCount++; // считаем - для определения позиции в массивах
						  }
					}
		    cmbuilder.setItems(items, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int item) {
		        	// The dialog's position indexes the compacted array, which stays parallel to
		        	// items.
		        	ActionWork(vi, iCMItemsAct[item]); // выбранный пункт обрабатывается в ActionWork
		        }
		    });
		    AlertDialog cmalert = cmbuilder.create();
		    cmalert.show();
			myApplication.themeDrawables.RemoveAlertDialogDivider(cmalert);
			}
		} else if(iListItemsElementsActions[iElementAct] == 6) { // следующий режим
			// Forward cycle: 0 goes to 1, 1 to 2, and 2 wraps to 0.
			if(iCurrentViewMode < 2) iCurrentViewMode++; else iCurrentViewMode = 0;
			ChangeViewMode(iCurrentViewMode);
		} else if(iListItemsElementsActions[iElementAct] == 7) { // предыдущий режим
			if(iCurrentViewMode > 0) iCurrentViewMode--; else iCurrentViewMode = 2;
			ChangeViewMode(iCurrentViewMode);
		} else if( (iListItemsElementsActions[iElementAct] == 8) || (iListItemsElementsActions[iElementAct] == 9) ) { // звонок с префиксом *1# или *2#
			if( (lviCache != null) && !TextUtils.isEmpty(lviCache.number) && lviCache.cancall ) {
				String snum = lviCache.number;
				if( snum.length() > 0 ) {
					// A number that already has a SIM prefix keeps it; for example, "*2#100"
					// tapped with action 8 stays "*2#100".
					if(!snum.startsWith("*1#") &&  !snum.startsWith("*2#")) {
						if(iListItemsElementsActions[iElementAct] == 8) snum = "*1#" + snum; else snum = "*2#" + snum;
					}
					doCall(snum);
				}
			}
		} else if(iListItemsElementsActions[iElementAct] == 10) {
			// Table value 10 maps to ActionWork code 14, the same code the context menu offers.
			if(lviCache != null) ActionWork(view, 14);
		}
	}

	
	//make Sections String[] from the adapter sections
	private String[] MakeSectionsStrings() {
		// Each section object is turned into a string with toString, in adapter order.
		android.widget.SectionIndexer indexer = mainList != null ? mainList.adapter : myAdapter;
		int nSectionAll = indexer.getSections().length;
        String[] strArray = new String[nSectionAll];
        for( int i = 0; i < nSectionAll; i++) strArray[i] =  indexer.getSections()[i].toString();
        return strArray;
	}


	//set visual change of view mode
	public void VisualChangeViewMode(int iDirection) {
		if(b_change_mode_animation) {
			// The direction is reduced to its sign: a positive value slides the list in from one
			// width to the right, while zero or a negative value slides it in from the left.
			iDirection = iDirection > 0 ? 1 : -1;
			//visual change
			TranslateAnimation translateAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 1f*iDirection,
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f);
		translateAnimation.setDuration(200);
		myContactList.startAnimation(translateAnimation);
		}
	}


	//set view mode
	//0-favs, 1-history, 2-contacts
	public void ChangeViewMode(int iMode) {
		if (mainList != null) {
			iCurrentViewMode = iMode;
			if (bAutosaveChangesModes) SavePreferencesStringKey("default_view_mode", String.valueOf(iCurrentViewMode));
			if (iCurrentViewMode == 1) {
				if (CheckNewMissedCalls()) cancelMissedCallNotification();
				if (CheckNewCalls()) resetNewCallsFlag();
			}
			toggleBottomNavigator();
			if (dbReady) mainList.selectTab(iCurrentViewMode);
			return;
		}
			iCurrentViewMode = iMode;
			// Saved as a string preference only while autosave is on.
			if(bAutosaveChangesModes) SavePreferencesStringKey("default_view_mode", String.valueOf(iCurrentViewMode));
		noMatches = false;
		mBottomNavigation = true;
		// Any running fling is stopped before the list is rebuilt for the new mode.
		StopListFling.stop(myContactList);
			removeBigHintWindow();
		if(iCurrentViewMode == 1) {
			mBigHintText.setTextSize(36);
			// Width is tied to the pixel text size: history uses the ratio 200/36 and the other
			// modes 70/53. For example, 36sp at density 2 gives 72px, so the width is 400px.
			mBigHintText.setMinWidth((int)(mBigHintText.getTextSize()*200/36));
			mBigHintText.setMaxWidth((int)(mBigHintText.getTextSize()*200/36));
		} else {
			mBigHintText.setTextSize(53);
			mBigHintText.setMinWidth((int)(mBigHintText.getTextSize()*70/53));
			mBigHintText.setMaxWidth((int)(mBigHintText.getTextSize()*70/53));
		}
		if (iCurrentViewMode == 1) { // при переключении на историю
			// Entering history clears the missed-call notification when the flag or the check
			// reports missed calls, then resets the new-calls flag if any are found.
			boolean bExistMissedCalls = CheckNewMissedCalls();
			if(bNewMissedCalls || bExistMissedCalls) cancelMissedCallNotification();
			if( CheckNewCalls() ) resetNewCallsFlag();
		}
		// The navigator and header are updated before recalculate runs.
		toggleBottomNavigator();
		recalculate();
	}


	/**
	 * Sets the 48dp icon for a navigator button id; any other id leaves the image unchanged.
	 */
	private void setCompactBottomNavigatorImageButton(ImageButton ib, int id) {
		switch (id) {
			case R.id.btnFavorites:
				ib.setImageDrawable(myApplication.themeDrawables.ic_grade_white_48dp);
				break;
			case R.id.btnHistory:
				ib.setImageDrawable(myApplication.themeDrawables.ic_history_white_48dp);
				break;
			case R.id.btnContacts:
				ib.setImageDrawable(myApplication.themeDrawables.ic_person_white_48dp);
				break;
		}
	}


	/**
	 * The current mode takes the middle slot and the other two are split left and right by the
	 * handedness flag; for example, in history with the left-hand flag set, contacts go left and
	 * favorites right.
	 */
	private void setCompactBottomNavigator() {
		int menuItem1, menuItem2, menuItem3;
						menuItem1 = R.id.btnContacts;
			menuItem2 = R.id.btnHistory;
			menuItem3 = R.id.btnFavorites;

		switch(iCurrentViewMode) {
			case 0:
				// Only the left and right images are set here; the middle id is just recorded.
				btnMiddleCompact_ID = menuItem3;
				btnLeftCompact_ID = bottom_menu_compact_mode_lefthand ? menuItem1 : menuItem2;
				btnRightCompact_ID = !bottom_menu_compact_mode_lefthand ? menuItem1 : menuItem2;
				break;
			case 1:
				btnMiddleCompact_ID = menuItem2;
				btnLeftCompact_ID = bottom_menu_compact_mode_lefthand ? menuItem1 : menuItem3;
				btnRightCompact_ID = !bottom_menu_compact_mode_lefthand ? menuItem1 : menuItem3;
				break;
			case 2:
				btnMiddleCompact_ID = menuItem1;
				btnLeftCompact_ID = bottom_menu_compact_mode_lefthand ? menuItem2 : menuItem3;
				btnRightCompact_ID = !bottom_menu_compact_mode_lefthand ? menuItem2 : menuItem3;
				break;
		}
		setCompactBottomNavigatorImageButton(btnLeftCompact, btnLeftCompact_ID);
		setCompactBottomNavigatorImageButton(btnRightCompact, btnRightCompact_ID);
	}


	/**
	 * In classic mode exactly one button is marked selected; the 24dp mode indicator is updated in
	 * every mode, and compact mode recomputes its slots before the header is rebuilt.
	 */
	private void toggleBottomNavigator() {
		switch(iCurrentViewMode) {
		case 0:
			//избранное
			if(bottom_menu_classic_mode) {
			btnHistory.setSelected(false);
			btnContacts.setSelected(false);
			btnFavorites.setSelected(true);
			}
			btnModeIndicator.setBackgroundDrawable(myApplication.themeDrawables.ic_grade_white_24dp);
			break;
		case 1:
			//история
			if(bottom_menu_classic_mode) {
			btnHistory.setSelected(true);
			btnContacts.setSelected(false);
			btnFavorites.setSelected(false);
			}
			btnModeIndicator.setBackgroundDrawable(myApplication.themeDrawables.ic_history_white_24dp);
			break;
		case 2:
			//контакты
			if(bottom_menu_classic_mode) {
			btnHistory.setSelected(false);
			btnContacts.setSelected(true);
			btnFavorites.setSelected(false);
			}
			btnModeIndicator.setBackgroundDrawable(myApplication.themeDrawables.ic_person_white_24dp);
			break;
		}
		if(!bottom_menu_classic_mode) setCompactBottomNavigator();
		SetMainHeader();
		ShowMainHeader();
	}


	/**
	 * The header reads "section / submode"; the submode index must be within its string array or
	 * the lookup throws.
	 */
	private void SetMainHeader() {
		switch(iCurrentViewMode) {
		case 0:
				sHeaderMain = getResources().getString(R.string.bottom_navigator_favorites) + " / " + getResources().getStringArray(R.array.favorites_modes)[iCurrentFavoritesMode];
				break;
		case 1:
				sHeaderMain = getResources().getString(R.string.bottom_navigator_history) + " / " + getResources().getStringArray(R.array.history_modes)[iCurrentHistroryMode];
				break;
		case 2:	sHeaderMain = getResources().getString(R.string.bottom_navigator_contacts) + " / ";
				// An empty group name shows the "all" string instead.
				if(sCurrentContactsGroup.length() > 0) sHeaderMain+= sCurrentContactsGroup; else sHeaderMain += getResources().getString(R.string.all);
			break;
		}
	}


	private void ShowMainHeader() {
	    tvHeaderMain.setText(sHeaderMain);
	}


	/**
	 * Parses prefixes in a fixed order: first *0# forces confirmation, then *1# or *2# picks SIM 1
	 * or 2, and text after "?" becomes the dialog message. For example, "*0#*2#100?Office" gives
	 * confirmation, SIM 2, number "100" and message "Office".
	 */
	private void doCall(String sItem) {
		removeAll(); // убираем всё ненужное с экрана
		// Clears any pressed state left on the delete button before dialling.
		deleteButton.setPressed(false); // reset pressed state
		String sBtnRec = sItem;
		if( !TextUtils.isEmpty(sBtnRec) ) { // если ничего не введено - ничего не делаем
			boolean bConfirmCall = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("confirm_before_call", false);
			// The length check means a bare "*0#" is not stripped and is passed on as the number
			// itself.
			if((sBtnRec.length() > 3) && sBtnRec.startsWith("*0#")) {bConfirmCall = true; sBtnRec = sBtnRec.substring(3);} // код подтверждения
			int iSimID;
			if( sBtnRec.length() > 3 ) {// коды выбора SIM *1# и *2#
				if( sBtnRec.startsWith("*1#") ) { iSimID = 1; sBtnRec = sBtnRec.substring(3);}
				else if( sBtnRec.startsWith("*2#") ) { iSimID = 2; sBtnRec = sBtnRec.substring(3);}
				else iSimID = 0;
			} else iSimID = 0;
			String sNumber, sText;
			// indexOf must be greater than 0, so a "?" at the very start is kept as part of the
			// number.
			if(sBtnRec.indexOf("?") > 0) { // текст после "?" показывается в диалоге
				sNumber = sBtnRec.substring(0, sBtnRec.indexOf("?"));
				sText = sBtnRec.substring(sBtnRec.indexOf("?") + 1).trim();
			} else {
				sNumber = sBtnRec;
				sText = "";
			}
			if(sNumber.length() > 0) { // номер должен быть введён, иначе ничего не делаем
				// The user's dial rules rewrite the number, and a rule's SIM serves when no code chose one,
				// as on the SIM screen (SelectSIMCardActivity) that the app's other calls go through.
				IdHolder rule = new IdHolder(0);
				if (dbService != null && dbService.callDatabase != null) sNumber = dbService.callDatabase.applyDialRules(sNumber, -1L, rule);
				if (iSimID == 0) iSimID = rule.id;
				if(!bConfirmCall) doCallProceed(sNumber, iSimID); else {
				    // Final copies let the anonymous listener capture the number and SIM id.
				    final String s = sNumber;
				    final int i = iSimID;
		        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        	builder.setTitle(getResources().getString(R.string.callto) + " " + sNumber);
		        	if(sText.length() > 0) builder.setMessage(sText);
		        	builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) {
		                    doCallProceed(s, i);
		                    dialog.cancel();
		                }
		        	}).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) {
		                     dialog.cancel();
		                }
		        	});
		        	AlertDialog alert = builder.create();
		        	alert.show();
					myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
				}
			}
		}
	}

  /**
   * Each holds one of R.id.btnFavorites, R.id.btnHistory or R.id.btnContacts, naming the mode a
   * compact side button stands for; a long press switches on these values, and any other value
   * changes no mode.
   */
  private static int btnLeftCompact_ID,btnRightCompact_ID;

    
  /**
   * Handled ids return true, which consumes the long press so the normal click does not also fire;
   * unmatched ids and the header ids return false.
   */
  public boolean onLongClick(View view)
  {
    boolean result=false;
    int iviewID=view.getId();
    switch (iviewID)
    {
      case R.id.call_button:
       // CheckLVSwipe decides whether ClickAction runs, but the press is consumed either way, and
       // this return skips the toggleDrawable call at the end.
       if (CheckLVSwipe(view))
        ClickAction(view,5);
       return(true);

      case R.id.ib_mainModeIndicator:
  	case R.id.top_main_header_layout:
           ListViewGotoSection();
           break;


      case R.id.btnFavorites:
      {
        result=true;
   	// result is already true, so a declined swipe check still consumes the press while leaving the
   	// mode unchanged.
   	if (!CheckDialpadSwipe(iviewID))
   	  break;
       // The view mode switches only when it differs, but the favorites mode dialog opens on every
       // long press.
       if (iCurrentViewMode!=0)
       ChangeViewMode(0);
       ChangeViewSubMode(view.getId());
      }
      break;

      case R.id.btnHistory:
      {
        result=true;
    	if (!CheckDialpadSwipe(iviewID))
     	  break;
    
        if (iCurrentViewMode!=1)
          ChangeViewMode(1);
         ChangeViewSubMode(view.getId());
      }
      break;

      case R.id.btnContacts:
       {
        result=true;
    	if (!CheckDialpadSwipe(iviewID))
     	  break;
     
        if (iCurrentViewMode!=2)
         ChangeViewMode(2);
       ChangeViewSubMode(view.getId());
       }
     break;

     case R.id.btnDialpad:
       result=true;
       // Only the swipe check runs here, and its return value is ignored.
       CheckDialpadSwipe(iviewID);
       break;
     
     case R.id.dialButton:
     {
       result=true;
       if (!CheckDialpadSwipe(iviewID))
     	 break;
  	  
      // Classic mode falls back to toggling the dialpad when voice search is off; non-classic mode
      // does nothing in that case.
      if (bottom_menu_classic_mode)
      {
        if (voice_recognize_enabled)
          startVoiceRecognitionActivity();
        else
          toggleDialpad(!isDialpadShown());
      }
      else
      {
    	if (voice_recognize_enabled)
    	  startVoiceRecognitionActivity();
      }
      break;
     }


      case R.id.btnRightCompact:
      case R.id.btnLeftCompact:
      {
        result=true;
        if (!CheckDialpadSwipe(iviewID))
    	  break;
        // The left button's id is the default and the right button overrides it; for example, a
        // right long press with btnRightCompact_ID equal to R.id.btnHistory calls
        // ChangeViewMode(1).
        int iID=btnLeftCompact_ID;
        bShowNavigationSections=true;
        if (view.getId()==R.id.btnRightCompact)
          iID=btnRightCompact_ID;
        switch (iID)
        {
          case R.id.btnFavorites:
          {
            ChangeViewMode(0);
          }
          break;

          case R.id.btnHistory:
          {
            ChangeViewMode(1);
          }
          break;

          case R.id.btnContacts:
          {
            ChangeViewMode(2);
          }
          break;
        }
      }
      break;
      
      case R.id.btnMiddle0Compact:
      case R.id.btnMiddle1Compact:
      {
        result=true;
        if (!CheckDialpadSwipe(iviewID))
    	  break;
        ListViewGotoSection();
      }
      break;
       
      case R.id.digitsText:
        result=true;
        if (!CheckDialpadSwipe(iviewID))
        	  break;
      // The menu is built from two flags, and the click listener maps positions by the same flags,
      // so both blocks must change together. Example: digits entered, empty clipboard, voice on
      // gives [new contact, copy, voice], and position 2 starts voice search.
      String sValue=digitsView.getText().toString().trim();
      boolean bNumberEntered=(sValue.length()>0);
      ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
      String[] itemsSrc=null;
      boolean bHasClipboardText=clipboard.hasText();
      if (bNumberEntered&&bHasClipboardText)
      {
  	    if (voice_recognize_enabled)
          itemsSrc=new String[]{getResources().getString(R.string.menu_new_contacts),getResources().getString(R.string.copy_to_clipboard),getResources().getString(R.string.paste_from_clipboard),getResources().getString(R.string.voice_search)};
        else
          itemsSrc=new String[]{getResources().getString(R.string.menu_new_contacts),getResources().getString(R.string.copy_to_clipboard),getResources().getString(R.string.paste_from_clipboard)};
      }	
      else
      if (bNumberEntered)
      {
      	if (voice_recognize_enabled)
          itemsSrc=new String[]{getResources().getString(R.string.menu_new_contacts),getResources().getString(R.string.copy_to_clipboard),getResources().getString(R.string.voice_search)};
        else
          itemsSrc=new String[]{getResources().getString(R.string.menu_new_contacts),getResources().getString(R.string.copy_to_clipboard)};
      }	
      else
      if (bHasClipboardText)
      {
     	if (voice_recognize_enabled)
          itemsSrc=new String[]{getResources().getString(R.string.paste_from_clipboard),getResources().getString(R.string.voice_search)};
        else
          itemsSrc=new String[]{getResources().getString(R.string.paste_from_clipboard)};
      }	
      else
      if (voice_recognize_enabled)
        itemsSrc=new String[]{getResources().getString(R.string.voice_search)};
      else
        return(true);
  
       AlertDialog.Builder cmbuilder = new AlertDialog.Builder(this);
          
      final String items[]=itemsSrc;
      // Final copies let the listener pick the same menu layout that was built, even if the
      // clipboard changes while the dialog is open.
      final boolean z=bNumberEntered;
      final boolean bHasClipboardText_=bHasClipboardText;
      
      cmbuilder.setItems(items, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int item)
        {
          ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
          String sValue="";
          if (z&&bHasClipboardText_)
          {
            if (item==0)
            {
  	  	      // Opens the insert-or-edit contact screen with the trimmed digits as the phone
  	  	      // number.
  	  	      Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
 	  		  intent.putExtra(android.provider.ContactsContract.Intents.Insert.PHONE, digitsView.getText().toString().trim());
 	  		  intent.setType("vnd.android.cursor.item/person");
 	  		  startActivity(intent);
            }
            else
            if (item==1)
 	        {
              sValue=digitsView.getText().toString().trim();
 	 	      clipboard.setText(sValue); 	 
 	  		  Toast.makeText(getApplicationContext(), sValue+ " "+getResources().getString(R.string.copy_to_clipboard_done), Toast.LENGTH_LONG).show();
 	  		}  
            else
            if (item==2)
 	        {
 	  		  // Pasting keeps only digits, '+', '*' and '#'; for example "+1 (555) 010-99" becomes
 	  		  // "+155501099". If nothing is left, the digits field is not touched.
 	  		  String sTmpValue=clipboard.getText().toString();
 	  		  for (int i=0;i<sTmpValue.length();i++)
 	  		  {
 	  		    char ch=sTmpValue.charAt(i);
 	  		    if (((ch>='0')&&(ch<='9'))||(ch=='+')||(ch=='*')||(ch=='#'))
 	  		      sValue+=ch;
 	  		  }
 	  		  if (sValue.length()>0)
 	  		  {
 	  	        digitsViewsetText(sValue);
 	  	        toggleDrawable();
 	  	      }  
 	        }
            else
 	       if (item==3)
 	       {
               startVoiceRecognitionActivity();
 	       }
  	    }
 	    else
 	    if (z)
 	    {
 	  	  if (item==0)
 	  	  {
 	  	    Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
	  		intent.putExtra(android.provider.ContactsContract.Intents.Insert.PHONE, digitsView.getText().toString().trim());
	  		intent.setType("vnd.android.cursor.item/person");
	  		startActivity(intent);
 	  	  }
 	  	  else
 	      if (item==1)
 	      {
 	  	    sValue=digitsView.getText().toString().trim();
	 	    clipboard.setText(sValue); 	 
	  		Toast.makeText(getApplicationContext(), sValue+" "+getResources().getString(R.string.copy_to_clipboard_done), Toast.LENGTH_LONG).show();
	  	  }
	  	  else
	  	  if (item==2)
          {
	  	    startVoiceRecognitionActivity();
	  	  }
 	    }
 	    else
 	    if(bHasClipboardText_)
        {
	  	  if (item==0)
	  	  {
	 	    String sTmpValue=clipboard.getText().toString();
 		    for (int i=0;i<sTmpValue.length();i++)
 		    {
 		      char ch=sTmpValue.charAt(i);
 		      if (((ch>='0')&&(ch<='9'))||(ch=='+')||(ch=='*')||(ch=='#'))
 		        sValue+=ch;
 		    }
 		    if (sValue.length()>0)
 		    {
 		      digitsViewsetText(sValue);
 		      toggleDrawable();
 		    }
	  	  }
	  	  else
	  	  if (item==1)
          {
 		     startVoiceRecognitionActivity();
          }
        }
 	    else
 	    if (item==0)
 	    {
 		  startVoiceRecognitionActivity();
 	    }
 	  }
        });
      // The divider removal is applied to the dialog after show has been called on it.
      final AlertDialog cmalert = cmbuilder.create();

      cmalert.show();
      myApplication.themeDrawables.RemoveAlertDialogDivider(cmalert);      
      break;
      
      case R.id.deleteButton:
        result=true;
        if (!CheckDialpadSwipe(iviewID))
      	  break;
        // Clears every digit in one step, then releases the button's pressed state.
        removeAll();
        deleteButton.setPressed(false); 
       break;
    
      case R.id.button1:
        result=true;
        if (!CheckDialpadSwipe(iviewID))
      	  break;
        // An empty number with voicemail available calls the voicemail: URI; with digits entered,
        // a long press on 1 does nothing more.
        int length = digitsView.getText().toString().trim().length(); 
        // пустой номер - звонок на голосовую почту
        if (length==0&&hasVoicemail())
	    {				
          Intent i = new Intent(Intent.ACTION_CALL);
          i.setData(Uri.parse("voicemail:"));
          startActivity(i);
          findViewById(R.id.button1).setPressed(false); 
        }  

        break;

        case R.id.button2:
          result=true;
          if (!CheckDialpadSwipe(iviewID))
        	  break;
          // Keys 2 to 9 read the number stored under speed_dial_btn_N, and doCall receives an
          // empty string when none is set.
          doCall(PreferenceManager.getDefaultSharedPreferences(this).getString("speed_dial_btn_2", ""));
          break;    
          
        case R.id.button3:
          result=true;
          if (!CheckDialpadSwipe(iviewID))
        	 break;
          doCall(PreferenceManager.getDefaultSharedPreferences(this).getString("speed_dial_btn_3", ""));
          break;    

        case R.id.button4:
          result=true;
          if (!CheckDialpadSwipe(iviewID))
        	 break;
          doCall(PreferenceManager.getDefaultSharedPreferences(this).getString("speed_dial_btn_4", ""));
          break;    

        case R.id.button5:
          result=true;
          if (!CheckDialpadSwipe(iviewID))
        	 break;
          doCall(PreferenceManager.getDefaultSharedPreferences(this).getString("speed_dial_btn_5", ""));
          break;    

        case R.id.button6:
          result=true;
          if (!CheckDialpadSwipe(iviewID))
        	 break;
          doCall(PreferenceManager.getDefaultSharedPreferences(this).getString("speed_dial_btn_6", ""));
          break;    

          case R.id.button7:
            result=true;
            if (!CheckDialpadSwipe(iviewID))
          	 break;
            doCall(PreferenceManager.getDefaultSharedPreferences(this).getString("speed_dial_btn_7", ""));
            break;    

  	    case R.id.button8:
            result=true;
            if (!CheckDialpadSwipe(iviewID))
          	  break;
           doCall(PreferenceManager.getDefaultSharedPreferences(this).getString("speed_dial_btn_8", ""));
           break;    

  	    case R.id.button9:
            result=true;
            if (!CheckDialpadSwipe(iviewID))
    	  	  break;
            doCall(PreferenceManager.getDefaultSharedPreferences(this).getString("speed_dial_btn_9", ""));
           break;
      	   
  	    case R.id.button0:
          result=true;
          if (!CheckDialpadSwipe(iviewID))
        	break;
        
          // A long press on 0 enters '+' and then refreshes the filter.
          keyPressed(KeyEvent.KEYCODE_PLUS);
          updateFilter(true);
          break;
        }  
        
        // Runs after every case that reaches a break, including declined swipe checks.
        toggleDrawable();
        return(result);
    }
  

  /**
   * The request code 105 identifies this recognition request when its result comes back through
   * onActivityResult.
   */
  private void startVoiceRecognitionActivity()
  {
    if (!voice_recognize_enabled)
      return;
    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
    // указание языковой модели
    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
    // Указание дополнительного текста в диалоге
    intent.putExtra(RecognizerIntent.EXTRA_PROMPT,getResources().getString(R.string.voice_search));
    // имя пакета, запросившего распознавание
    intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,getClass().getPackage().getName());

    startActivityForResult(intent,105);
  }


  /**
   * Opens a selection dialog for the given mode button id; any other id does nothing.
   */
  private void ChangeViewSubMode(int iBtnID) 
  {
    if (mainList != null)
    {
      // The current list's grouping (contacts, history, favorites), handled by ModeSelectListener.
      int[] arrays = {R.array.grouping_modes_favorites, R.array.grouping_modes_history, R.array.grouping_modes_contacts};
      int[] modes = {3, 2, 1};
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setItems(getResources().getStringArray(arrays[iCurrentViewMode]), new ModeSelectListener(this, modes[iCurrentViewMode]));
      activeDialog = builder.create();
      activeDialog.show();
      return;
    }
    switch (iBtnID)
    {
      case R.id.btnContacts:
      {
        // The first entry of the loaded list is overwritten with the localized "all" label, and an
        // empty list shows no dialog at all.
        final String sItems[]=mService.contactAccessor.LoadGroupsList();
  	    // группы!
        if (sItems.length>0)
        {
          sItems[0]=getResources().getString(R.string.all);
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setTitle(R.string.select_contact_group);
          builder.setItems(sItems, new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog, int item)
            {
 	      	  // An entry such as "Work (5)" yields "Work"; an entry without " (" after its first
 	      	  // character gives an empty group.
 	      	  if (sItems[item].indexOf(" (")>0)
   	            sCurrentContactsGroup=sItems[item].substring(0,sItems[item].indexOf(" ("));
   	          else
    	        sCurrentContactsGroup="";
  	      	  // The header is refreshed only when the contacts view is active, but the group is
  	      	  // saved and its items are reloaded in any view.
  	      	  if (iCurrentViewMode==2)
      	      {
    	        SetMainHeader();
                ShowMainHeader();
    	      }	
  	      	  SavePreferencesStringKey("contacts_group_default", sCurrentContactsGroup);
  	      	  mService.contactAccessor.LoadGroupItems(sCurrentContactsGroup);
  	      	  recalculate();
            }
          });
          final AlertDialog alert = builder.create();
          alert.show();
          myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
        }
        break;  
      }
      case R.id.btnHistory:
      {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.histoty_modes_title);
        builder.setItems(getResources().getStringArray(R.array.history_modes), new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int item)
          {
            // Picking the mode already in use does nothing, so nothing is saved or reloaded.
            if (iCurrentHistroryMode!=item)
        	{
              iCurrentHistroryMode=item;
              if (bAutosaveChangesModes)
                SavePreferencesStringKey("default_history_mode", String.valueOf(iCurrentHistroryMode));
              if (iCurrentViewMode==1)
              {
                SetMainHeader();
                ShowMainHeader();
              }
              // Regroups the stored call log in the new mode before the list is recalculated.
              mService.contactAccessor.GroupCalllogItems(ContactAccessor.alHistory,iCurrentHistroryMode,false);
              recalculate();
            }
          }
        });
        final AlertDialog alert = builder.create();
        alert.show();
        myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
        break;
      }
      case R.id.btnFavorites:
      {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.favorites_modes_title);
        builder.setItems(getResources().getStringArray(R.array.favorites_modes), new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int item)
          {
            if (iCurrentFavoritesMode!=item)
           	{
              iCurrentFavoritesMode=item;
              if (bAutosaveChangesModes)
                SavePreferencesStringKey("default_favorites_mode", String.valueOf(iCurrentFavoritesMode));
          	  if (iCurrentViewMode==0)
          	  {
           	    SetMainHeader();
                ShowMainHeader();
              }
              // Reloads the favorites for the new mode before the list is recalculated.
              mService.contactAccessor.LoadFavoritesList(iCurrentFavoritesMode);
              recalculate();
            }	
          }
        });
        final AlertDialog alert = builder.create();
        alert.show();
        myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
       break;
       }
    }
  }


  /**
   * Plays a DTMF tone for 150 ms, but only when tones are enabled and the ringer is neither silent
   * nor vibrate.
   */
  void playTone(int tone)
  {
    if (!mDTMFToneEnabled)
      return;
    
    // Also do nothing if the phone is in silent mode.
    // We need to re-check the ringer mode for *every* playTone() call,
    // rather than keeping a local flag that's updated in an onReceive()
    // callback from the RINGER_MODE_CHANGED_ACTION intent.
    AudioManager audioManager=(AudioManager)getSystemService(AUDIO_SERVICE);
    int ringerMode=audioManager.getRingerMode();
    if ((ringerMode==AudioManager.RINGER_MODE_SILENT)||(ringerMode==AudioManager.RINGER_MODE_VIBRATE))
      return;

    synchronized(mToneGeneratorLock)
    {
      // A missing generator only logs a warning, so a key press never fails for lack of a tone.
      if (mToneGenerator==null)
        Log.w("MainActivity","playTone: mToneGenerator == null, tone: "+tone);
      else
        mToneGenerator.startTone(tone,150);
    }
  }


  /**
   * Back closes an open dialpad; otherwise it clears entered digits and reopens the dialpad; with
   * no digits it goes to the home screen without finishing. Back always returns true, so the
   * default finish never runs.
   */
  @Override
  public boolean onKeyDown(int keyCode,KeyEvent event)
  {
    boolean ret=true;
    if (keyCode==KeyEvent.KEYCODE_BACK)
	{
      // закрываем диалпад (если открыт, естественно!)
      if (isDialpadShown())
        toggleDialpad(false);
      else
      {
    	if (digitsView.getText().toString().trim().length()!=0)
    	{
          removeAll();
          deleteButton.setPressed(false);
          toggleDialpad(true);
    	}
    	else
    	  finishToHome(false);
      }
    }
    else
      ret=super.onKeyDown(keyCode,event);
    return(ret);
  }

    
  /**
   * Starts the home screen in a new task; the activity is finished only when bFinish is true.
   */
  private void finishToHome(boolean bFinish)
  {
	// выходим в настоящий HOME
    Intent startMain = new Intent(Intent.ACTION_MAIN);
	startMain.addCategory(Intent.CATEGORY_HOME);
	startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	startActivity(startMain);
	if (bFinish)
      activityFinish();
  }


  /**
   * Starts from the default horizontal scale and lowers it in steps of 0.05 until the measured
   * text fits the field's inner width. If the width scales linearly, text measuring 300 px at 1.0
   * in a 250 px field stops at 0.80 (240 px), since 0.85 gives 255 px.
   */
  private void digitsViewsetText(String sText)
  {
    Paint mPaint=new Paint();
    mPaint.setTextSize(digitsView.getTextSize());
    float fFontScale=digitsViewDefaultFontScale;
    mPaint.setTextScaleX(fFontScale);
    int iTW=digitsView.getWidth()-digitsView.getPaddingLeft()-digitsView.getPaddingRight();
    // Before layout the width is 0, so no shrinking happens and the default scale is used.
    if (iTW>0)
    {
      while ((mPaint.measureText(sText,0,sText.length())>iTW)&&(fFontScale>0))
      {
        fFontScale-=0.05F;
        mPaint.setTextScaleX(fFontScale);
      }
    }
    // The view's scale is set only when it differs from the one last applied.
    if (digitsViewCurrentFontScale!=fFontScale)
    {
      digitsViewCurrentFontScale=fFontScale;
      digitsView.setTextScaleX(fFontScale);
    }
    digitsView.setText(sText);
  }


    
    /**
     * Applies a hardware or virtual key to the digits field after giving vibration feedback.
     * Digits, plus, star and pound are appended, delete removes the last character, and any other
     * key code leaves c at 0 so that nothing changes.
     */
    private void keyPressed(int keyCode) {
        vibrate();
        
        // 1 marks the delete key, 0 an unhandled key
        char c = 0;
        
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_1:
            	c = '1';
                break;
            case KeyEvent.KEYCODE_2:
            	c = '2';
                break;
            case KeyEvent.KEYCODE_3:
            	c = '3';
                break;
            case KeyEvent.KEYCODE_4:
            	c = '4';
                break;
            case KeyEvent.KEYCODE_5:
            	c = '5';
                break;
            case KeyEvent.KEYCODE_6:
            	c = '6';
                break;
            case KeyEvent.KEYCODE_7:
            	c = '7';
                break;
            case KeyEvent.KEYCODE_8:
            	c = '8';
                break;
            case KeyEvent.KEYCODE_9:
            	c = '9';
                break;
            case KeyEvent.KEYCODE_0:
            	c = '0';
                break;
            case KeyEvent.KEYCODE_DEL:
            	c = 1;
                break;
            case KeyEvent.KEYCODE_PLUS:
				c = '+';
                break;
            case KeyEvent.KEYCODE_STAR:
            	c = '*';
                break;
            case KeyEvent.KEYCODE_POUND:
            	c = '#';
                break;
        }

        // Any value above 1 is a real character. The current text is trimmed before appending
        // because an empty field holds a single space, so pressing 5 on " " gives "5" rather than
        // " 5".
        if (c > 1)
        {
            digitsViewsetText(digitsView.getText().toString().trim() + c);
        }
        else if (c == 1)
        {
            String sTmp = digitsView.getText().toString().trim();
            if(sTmp.length() > 0)
            {
            	sTmp = sTmp.substring(0,sTmp.length() - 1);
            }
            
        	// An emptied field is written back as a single space, never as "". For example,
        	// deleting from "1" gives "" and stores " ", which the trim calls in this class then
        	// treat as empty.
        	if(sTmp.length() > 0)
            { digitsViewsetText(sTmp); } else { digitsViewsetText(" "); }    	
        }
    }


    private synchronized void vibrate() 
    {
        if (prefVibrateOn) 
        {
            if (mVibrator == null) 
            {
                mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            }
            // A repeat index of -1 plays the pattern once without looping. mVibratePattern must
            // already have been filled by initVibrationPattern, or it is null here.
            mVibrator.vibrate(mVibratePattern, -1);
        }
    }


    /**
     * Vibrates for the given number of milliseconds without checking prefVibrateOn.
     */
    private synchronized void vibrate(int iMills) 
    {
        if (mVibrator == null) 
        {
            mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        }
            mVibrator.vibrate(iMills);
    }


    /**
     * Copies the int array resource into a long array, which is the form the pattern-based vibrate
     * call accepts. A null resource disables vibration, so the copy is skipped and the vibrate()
     * check stays false.
     */
    private void initVibrationPattern() 
    {
        int[] pattern = getResources().getIntArray(R.array.config_virtualKeyVibePattern);

        if (pattern == null) 
        {
            Log.e("MainActivity", "Vibrate pattern is null.");
            prefVibrateOn = false;
        }

        if (prefVibrateOn) 
        {
            mVibratePattern = new long[pattern.length];
            for (int i = 0; i < pattern.length; i++) 
            {
                mVibratePattern[i] = pattern[i];
            }
        }
    }

    
    /**
     * Returns false when the last touch on a list row was a swipe, so that onItemClick skips the
     * ordinary click. A right-to-left swipe calls ClickAction with 10 and a left-to-right swipe
     * with 9. Any other detected swipe direction just swallows the click.
     */
    public boolean CheckLVSwipe(View view)
    {
    	boolean bProcessClick = true;

        if (onLVItemTouchListener.swipeDetected())
        {
            bProcessClick = false;
            
            if (onLVItemTouchListener.getAction() == SwipeDetector.Action.RL)
            {
            	ClickAction(view,10);
            }
            else if (onLVItemTouchListener.getAction() == SwipeDetector.Action.LR) 
            {
            	ClickAction(view,9);
            }
        }
        
    	return bProcessClick;
    }

    

    /**
     * Looks up the swipe detector for the clicked view id and, if it saw a swipe, acts on that
     * swipe and returns false so the caller skips the click. An unknown id leaves bSwipDetected
     * false and returns true.
     */
    public boolean CheckDialpadSwipe(int id)
    {
    	boolean bProcessClick = true;
    	boolean bSwipDetected = false; 
    	
        SwipeDetector.Action aSwipe = SwipeDetector.Action.None;

        switch (id)
        {
            case R.id.btnFavorites :  
            case R.id.btnLeftCompact :  
            	bSwipDetected = onTouchListenerBtnFavorites.swipeDetected(); if(bSwipDetected) { aSwipe = onTouchListenerBtnFavorites.getAction(); }
            	break;
            case R.id.btnHistory :  
            case R.id.btnRightCompact :  
            	bSwipDetected = onTouchListenerBtnHistory.swipeDetected(); if(bSwipDetected) { aSwipe = onTouchListenerBtnHistory.getAction(); }
            	break;
            case R.id.btnContacts : 
            case R.id.btnMiddle0Compact : 
            	bSwipDetected = onTouchListenerBtnContacts.swipeDetected(); if(bSwipDetected) { aSwipe = onTouchListenerBtnContacts.getAction(); }
            	break;
            case R.id.btnDialpad :  
            case R.id.btnMiddle1Compact : 
            	bSwipDetected = onTouchListenerBtnKeyBoard.swipeDetected(); if(bSwipDetected) { aSwipe = onTouchListenerBtnKeyBoard.getAction(); }
            	break;
                
            case R.id.dialButton : 
            	bSwipDetected = onTouchListenerBtnDial.swipeDetected(); if(bSwipDetected) { aSwipe = onTouchListenerBtnDial.getAction(); }
            	break;
            case R.id.digitsText : 
            	bSwipDetected = onTouchListenerDigits.swipeDetected(); if(bSwipDetected) { aSwipe = onTouchListenerDigits.getAction(); }
            	break;
            case R.id.deleteButton : 
            	bSwipDetected = onTouchListenerBtnDelete.swipeDetected(); if(bSwipDetected) { aSwipe = onTouchListenerBtnDelete.getAction(); }
            	break;

            case R.id.button1: 
            	bSwipDetected = onTouchListener1.swipeDetected(); if(bSwipDetected) { aSwipe = onTouchListener1.getAction(); }
	        	break;
            case R.id.button2: 
            	bSwipDetected = onTouchListener2.swipeDetected(); if(bSwipDetected) { aSwipe = onTouchListener2.getAction(); }
	        	break;
            case R.id.button3: 
            	bSwipDetected = onTouchListener3.swipeDetected(); if(bSwipDetected) { aSwipe = onTouchListener3.getAction(); }
	        	break;
            case R.id.button4: 
            	bSwipDetected = onTouchListener4.swipeDetected(); if(bSwipDetected) { aSwipe = onTouchListener4.getAction(); }
	        	break;
            case R.id.button5: 
            	bSwipDetected = onTouchListener5.swipeDetected(); if(bSwipDetected) { aSwipe = onTouchListener5.getAction(); } 
	        	break;
            case R.id.button6: 
            	bSwipDetected = onTouchListener6.swipeDetected(); if(bSwipDetected) { aSwipe = onTouchListener6.getAction(); }
	        	break;
            case R.id.button7: 
            	bSwipDetected = onTouchListener7.swipeDetected(); if(bSwipDetected) { aSwipe = onTouchListener7.getAction(); }
	        	break;
            case R.id.button8: 
            	bSwipDetected = onTouchListener8.swipeDetected(); if(bSwipDetected) { aSwipe = onTouchListener8.getAction(); }
	        	break;
            case R.id.button9: 
            	bSwipDetected = onTouchListener9.swipeDetected(); if(bSwipDetected) { aSwipe = onTouchListener9.getAction(); }
	        	break;
            case R.id.buttonstar: 
            	bSwipDetected = onTouchListenerStar.swipeDetected(); if(bSwipDetected) { aSwipe = onTouchListenerStar.getAction(); }
	        	break;
            case R.id.button0: 
            	bSwipDetected = onTouchListener0.swipeDetected(); if(bSwipDetected) { aSwipe = onTouchListener0.getAction(); }
	        	break;
            case R.id.buttonpound: 
            	bSwipDetected = onTouchListenerPound.swipeDetected(); if(bSwipDetected) { aSwipe = onTouchListenerPound.getAction(); }
	        	break;

            case R.id.keyboardUpDnView:
        		bSwipDetected = onTouchListenerKeyboardUpDn.swipeDetected(); if(bSwipDetected) { aSwipe = onTouchListenerKeyboardUpDn.getAction(); }
                break;
        }

        if (bSwipDetected)
        {
        	bProcessClick = false;
        	// the list switches its mode itself too (its buttons): the swipe starts from the mode shown
        	if (mainList != null) iCurrentViewMode = mainList.currentTab;
        	
	        if (aSwipe == SwipeDetector.Action.RL)
	        {
	        	// A right-to-left swipe moves to the next mode with wraparound: 0 goes to 1, 1
	        	// goes to 2, and 2 goes to 0.
	        	if(iCurrentViewMode < 2){ iCurrentViewMode++; } else { iCurrentViewMode = 0; }
	        	
	        	ChangeViewMode(iCurrentViewMode);
	        }
	        else if (aSwipe == SwipeDetector.Action.LR)
	        {
	        	// A left-to-right swipe moves the opposite way: 2 goes to 1, 1 goes to 0, and 0
	        	// goes to 2.
	        	if(iCurrentViewMode > 0){ iCurrentViewMode--; } else { iCurrentViewMode = 2; }
	
	        	ChangeViewMode(iCurrentViewMode);
	        }
	        else if (aSwipe == SwipeDetector.Action.BT)
	        {
	        	// A bottom-to-top swipe only opens the keypad, and a top-to-bottom swipe only
	        	// closes it. Each is ignored when the keypad is already in the requested state.
	        	if(!isDialpadShown())
            	{
            		toggleDialpad(true);
            	}
	        }
	        else if (aSwipe == SwipeDetector.Action.TB)
	        {
	        	
	        	if(isDialpadShown())
            	{
            		toggleDialpad(false);
            	}
	        	
	        } 
        
        }
        
        return bProcessClick;
    }
    
    

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowid)
    {    	
		if (CheckLVSwipe(view))
		{
			ClickAction(view,0);
		}
    }

    
    
    private boolean isDialpadShown()
    {
        // Only VISIBLE counts as shown, so both INVISIBLE and GONE return false.
        return (findViewById(R.id.keypad).getVisibility() == View.VISIBLE);
    }

    
    /**
     * Updates the bottom-menu images and enabled states from two inputs: whether the digits field
     * holds non-blank text, and whether the keypad is visible. It must run after any change to
     * either of them, so that the dial, delete and middle buttons match the current state.
     */
    private void toggleDrawable()
    {
    	boolean EditText_Lenght = digitsView.getText().toString().trim().length() != 0;
    	if (EditText_Lenght) 
        {
            // Marks the digits view as selected only when there is text, the keypad is visible and
            // bKeyboardExpandCallButton is set.
            if(isDialpadShown() && bKeyboardExpandCallButton)
            	{ digitsView.setSelected(true); }
            else
            	{ digitsView.setSelected(false); }
            
            deleteButton.setEnabled(true);
            
            /////////////////////////////////////////////// CLASSIC MODE ///////////////////////////////////
            if(bottom_menu_classic_mode)
            {
	            dialButton.setSelected(true);
				dialButton.setImageDrawable(myApplication.themeDrawables.ic_call_gray_54dp);
            }
            /////////////////////////////////////////////// COMPACT MODE ///////////////////////////////////
            if(!bottom_menu_classic_mode)
            {
	            if(bottom_menu_compact_mode_dual && iDualSIMType == 1)
	            {
	            	if(isDialpadShown())
	            	{ 
				    	btnMiddle0Compact.setImageDrawable(myApplication.themeDrawables.ic_call_sim1_white_48dp); 
	            		// When the keypad is shown in dual-SIM compact mode, the middle area is
	            		// split into two buttons of equal width. For example, with
	            		// btnMiddleCompact_Width = 100, the two buttons are 100 wide each.
	            		btnMiddle0Compact.setLayoutParams(new LinearLayout.LayoutParams(btnMiddleCompact_Width,LinearLayout.LayoutParams.MATCH_PARENT));
	            		btnMiddle1Compact.setLayoutParams(new LinearLayout.LayoutParams(btnMiddleCompact_Width,LinearLayout.LayoutParams.MATCH_PARENT));
	            		btnMiddle1Compact.setVisibility(View.VISIBLE);
	            	}
	            	else
	            	{
	            		// When the keypad is hidden, one button spans both slots (200 in the same
	            		// example) and the second button is removed from the layout.
	            		btnMiddle0Compact.setLayoutParams(new LinearLayout.LayoutParams((btnMiddleCompact_Width*2),LinearLayout.LayoutParams.MATCH_PARENT));
	            		btnMiddle1Compact.setVisibility(View.GONE);
	            		btnMiddle0Compact.setImageDrawable(myApplication.themeDrawables.ic_keyboard_hide_white_48dp_rotated); 
	            	}
	            }
	            else
	            {
	            	if(isDialpadShown()){ btnMiddle0Compact.setImageDrawable(myApplication.themeDrawables.ic_call_white_48dp); } else { btnMiddle0Compact.setImageDrawable(myApplication.themeDrawables.ic_keyboard_hide_white_48dp_rotated); }
	            }
            }

        } 
    	else 
    	{
            digitsView.setSelected(false);
            deleteButton.setEnabled(false);
            /////////////////////////////////////////////// CLASSIC MODE ///////////////////////////////////
            if(bottom_menu_classic_mode)
            {
	            dialButton.setSelected(false);
	            // With no digits entered, the classic dial button shows the voice image only if
	            // voice recognition is both enabled and allowed to show. Otherwise it shows the
	            // keyboard image.
	            if (voice_recognize_enabled && show_voice_recognize_button) {
	                dialButton.setImageDrawable(myApplication.themeDrawables.ic_keyboard_voice_gray_54dp);
                } else {
	                dialButton.setImageDrawable(myApplication.themeDrawables.ic_keyboard_hide_gray_54dp);
                }
            }
            /////////////////////////////////////////////// COMPACT MODE ///////////////////////////////////
            if(!bottom_menu_classic_mode)
            {
            	// With no digits, dual-SIM compact mode always falls back to a single double-width
            	// middle button, whatever the keypad state.
            	if(bottom_menu_compact_mode_dual && iDualSIMType == 1)
            	{
            		btnMiddle0Compact.setLayoutParams(new LinearLayout.LayoutParams((btnMiddleCompact_Width*2),LinearLayout.LayoutParams.MATCH_PARENT));
            		btnMiddle1Compact.setVisibility(View.GONE);
            	}

            	if(isDialpadShown()){ btnMiddle0Compact.setImageDrawable(myApplication.themeDrawables.ic_keyboard_hide_white_48dp); } else { btnMiddle0Compact.setImageDrawable(myApplication.themeDrawables.ic_keyboard_hide_white_48dp_rotated); }
            }
        }
        
    }


    /**
     * Spins the view half a turn around its own center in 200 ms, speeding up as it goes. No
     * fill-after is set, so the view returns to its original orientation when the animation ends.
     */
    private void rotateView180(View v) 
    {

		Animation rotate = 
			   new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			 rotate.setDuration(200);
			 rotate.setRepeatCount(0);
			 rotate.setInterpolator(new AccelerateInterpolator());

			 AnimationSet myAnim = new AnimationSet(true);
			 
			 myAnim.addAnimation(rotate);
			 
			 v.startAnimation(myAnim);
    }
	
    
    
    /**
     * Walks the view tree depth-first and sets every view to GONE. Only leaf views are also made
     * non-clickable, so the clickable flags of groups stay unchanged.
     */
    private void hideTheChildren( View v )
    {
    	 if ( v instanceof ViewGroup )
    	 {
    	           int count = ((ViewGroup)v).getChildCount(); for ( int k = 0; k < count; k++ ) { hideTheChildren(((ViewGroup)v).getChildAt( k )); }
    	           v.setVisibility(View.GONE);
    	 }
    	 else
    	 {   
    		 v.setClickable(false);
    		 v.setVisibility(View.GONE);
    	 }
    	
    }


    /**
     * Mirror of hideTheChildren: every view becomes VISIBLE, and only leaf views are made
     * clickable.
     */
    private void showTheChildren ( View v )

    {
    	 if ( v instanceof ViewGroup )
    	 {
    	           int count = ((ViewGroup)v).getChildCount(); for ( int k = 0; k < count; k++ ) { showTheChildren(((ViewGroup)v).getChildAt( k )); }
    	           v.setVisibility(View.VISIBLE);
    	 }
    	 else
    	 { 
    		 v.setClickable(true);
    		 v.setVisibility(View.VISIBLE);
    	 }
    	
    }

	
	/**
	 * Sets the visibility of the keypad and the digits/delete row, and switches the background of
	 * the handle view. Then it recomputes the footer height and the button images, in that order,
	 * because both read isDialpadShown and need the new visibility. Hiding the keypad does not
	 * change the handle's clickable flag.
	 */
	private void toggleDialpad(boolean showDialPad)
	{
		if (mainList != null) {
			mainList.setKeyboardVisibility(showDialPad, true);
			return;
		}
    	View vdialPad = findViewById(R.id.keypad);
		View vdial_digits_delete = findViewById(R.id.dial_digits_delete);
		View vkeyboardUpDnView = findViewById(R.id.keyboardUpDnView);
		
		mShowT9Keyboard = showDialPad;

        if(mShowT9Keyboard)
        {
    	    vkeyboardUpDnView.setBackgroundDrawable(myApplication.themeDrawables.drawable_theme_drawable_bg_num_key_display);
        	
        	vdial_digits_delete.setVisibility(View.VISIBLE);
        	vdialPad.setVisibility(View.VISIBLE);
        	
        	vkeyboardUpDnView.setClickable(true);
        }
        else
        {
        	vdialPad.setVisibility(View.GONE);
        	vdial_digits_delete.setVisibility(View.GONE);
        	vkeyboardUpDnView.setBackgroundDrawable(myApplication.themeDrawables.drawable_theme_drawable_bg_num_key_down_display);
        }
        
        ContactsList_SetFooterHeight();
        toggleDrawable();
        

	}


	/**
	 * Sizes the list footer so that the last contacts can be scrolled clear of the menu, keypad
	 * and handle views that sit over the list. Heights come from getHeight, which reports the size
	 * from the last layout pass, so a view made visible just before this call may still report its
	 * old size.
	 */
	private void ContactsList_SetFooterHeight()
    {
    	int iFooterHeight = 0;

		int ibnmHeight = 0;
    	View v = findViewById(R.id.bottom_navigator_menu);
    	if(v.isShown())
		{ 
    		ibnmHeight = v.getHeight();
    		iFooterHeight += ibnmHeight;

		}
    	
    	if(isDialpadShown())
		{ 
    		int idpkHeight = v.getHeight();
    		iFooterHeight += idpkHeight;
		}
    	
    	v = findViewById(R.id.dial_digits_delete);
		if(v.isShown())
		{ 
			int idddHeight = v.getHeight();
			iFooterHeight += idddHeight;
		}
		
		int ikudvHeight = findViewById(R.id.keyboardUpDnView).getHeight();
		iFooterHeight += ikudvHeight;

		  // when the list is scrolled to its end, size the footer to fill the space below the last item
		  int last = myContactList.getLastVisiblePosition();
		  // Applies only when the last list item is visible and there is more than one item. In
		  // that case, the footer is sized to fill the space below the item before the last one,
		  // rather than being taken from the earlier sum.
		  if (last > 0 && last==myContactList.getCount()-1){
		    
		    int mCLHeight = 0;
		    int vLIBottom = 0;
		    
		    View vLI = myContactList.getChildAt(last-1);
		    
		    // When that row has no child view on screen, a fresh row view is built from the
		    // adapter to read its bottom.
		    if(vLI == null) vLI = myAdapter.getView(last-1, null, myContactList);
		    
		    if(vLI != null) vLIBottom = vLI.getBottom();
		    
		    mCLHeight = myContactList.getHeight();
		    
		    // Used only when the row's bottom lies strictly inside the list. For example, with a
		    // bottom menu of 100, a handle of 40, a list height of 1000 and a row bottom of 700,
		    // the footer becomes 440.
		    if ((vLIBottom > 0) && (vLIBottom < mCLHeight))
		    iFooterHeight = (ibnmHeight + ikudvHeight + mCLHeight) - vLIBottom;
		    
		  }
		
		ContactList_footerView.setHeight(iFooterHeight);
   }


    /**
     * Returns true only when the telephony service reports a non-empty voicemail number. A missing
     * permission or a null service is caught and yields false.
     */
    private boolean hasVoicemail() 
    {
    	boolean hasVoicemail = false;
    	TelephonyManager mgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
    	try 
    	{
    		String num = mgr.getVoiceMailNumber();
    		if (num != null && !num.equals("")) 
    		{
    			hasVoicemail = true;
    		}
    	} catch (SecurityException e) {
    		// no permissions, no voicemail!
    	} 
    	catch (NullPointerException e) 
    	{
    		// no telephony service, no voicemail
    	}
    	
    	return hasVoicemail;
    }



    /**
     * Runs on the UI thread from SearchTask.onPostExecute. It takes each new Cursor and then
     * performs header, scroll, footer and view mode steps in order.
     */
    private void updatecontactlist(Cursor cur)
    {
        Log.w("MainActivity","updatecontactlist - Start");
        Log.w("MainActivity","updatecontactlist - cursor count:"+ Long.toString(cur.getCount()) );

        if (cur.getCount() == 0) {
            noMatches = true;
        } else {
            noMatches = false;
        }

        if (myAdapter == null)
        {
            Log.w("MainActivity","updatecontactlist - myAdapter == null");
            // The first Cursor creates the adapter and is handed to the activity to manage; later
            // Cursors go through changeCursor.
            startManagingCursor(cur);
            myAdapter = new ContactListAdapter(this, cur);
        } else {
            myAdapter.changeCursor(cur);
            Log.w("MainActivity","updatecontactlist - myAdapter.changeCursor(cur="+ Long.toString(cur.getCount()) +") - End");
        }

        myContactList.invalidate();
        myContactList.setSelection(0);
        mBottomNavigation = false;
        pbWait.setVisibility(View.GONE);
        SetMainHeader();

        // The count is appended after SetMainHeader, so a list of 12 rows ends the header with "
        // (12)".
        sHeaderMain += " (" + String.valueOf(cur.getCount()) + ")";

        ShowMainHeader();
        Log.w("MainActivity","updatecontactlist - End");

        // Posted so the footer is sized after the list has handled the new rows, not before.
        myContactList.post(new Runnable() {
            @Override
            public void run() {
                ContactsList_SetFooterHeight();
            }
        });

        // Detect Change View Mode
        boolean bNotCurrentChangeViewMode = true;
        if (iPrevisionViewMode >= 0 && iPrevisionViewMode != iCurrentViewMode) {
            bNotCurrentChangeViewMode = false;
            // Passes the signed step between modes: going from mode 2 to mode 1 passes -1.
            VisualChangeViewMode(iCurrentViewMode - iPrevisionViewMode);
        }

        iPrevisionViewMode = iCurrentViewMode;

        // Need Navigation Sections
        if (bShowNavigationSections) {
            bShowNavigationSections = false;
            ListViewGotoSection();
        }

        // Detect search success
        if (noMatches && bNotCurrentChangeViewMode && search_auto_change_view_mode) {
            if (iManualSetViewMode < 0) { // Remember manual set view mode
                iManualSetViewMode = iCurrentViewMode;
            }
            // Modes 1 and 2 swap with each other and mode 0 goes to 2. For example, an empty
            // search in mode 2 asks for mode 1.
            if (iCurrentViewMode == 1) {
                ChangeViewMode(2);
            } else if (iCurrentViewMode == 2) {
                ChangeViewMode(1);
            } else if (iCurrentViewMode == 0) {
                ChangeViewMode(2);
            }
        }

        if (!programStartDone) {
        }
    }


    //---------------------------------------------------------------------------

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long rowid)
	{
		boolean isSwipe = CheckLVSwipe(view);
		// A long press always returns true, so it is consumed whether or not it was a swipe.
		if (isSwipe) {
			ClickAction(view, 2);
		}
		return true;
	}


    public void setTextViewFontAttributes(TextView tv,
										  boolean change,
										  int fontsize,
										  int typeface,
										  boolean wordwrap)
	{
		// The font size goes through setTextSize without a unit, which means scaled pixels. A
		// typeface code outside 0 to 3 leaves the current typeface as it is.
		if (tv != null && change) {
			tv.setTextSize(fontsize);
			tv.setSingleLine(!wordwrap);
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
				default:
					break;
			}
		}
	}


	private void VersionDescriptionSpannable(Spannable spannable, String text)
	{
		// Underlines and bolds the first line, up to the first newline.
		spannable.setSpan(new UnderlineSpan(),0,text.indexOf('\n'),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new StyleSpan(Typeface.BOLD),0,text.indexOf('\n'),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		int idx=0;//Quoted text
		int v_length = text.length();
		// Pairs quote marks and makes the text between each pair bold italic. For example, in x
		// "ab" the span covers ab. A quote with no partner ends the scan.
		while (0 < (idx = text.indexOf('"', idx))) {
			int idx1 = text.indexOf('"',idx+1);
			if (0 >= idx1) break;
			spannable.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), idx + 1, idx1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (idx1+1 < v_length) {
				idx = idx1 + 1;
			} else {
				break;
			}
		}

		idx=0; //Italic text
		// Text between one "..." and the next becomes italic. The span starts after the first
		// three dots and stops where the second set begins.
		while (0 < (idx = text.indexOf("...", idx))) {
			int idx1 = text.indexOf("...", idx + 3);
			if (0 >= idx1) break;
			spannable.setSpan(new StyleSpan(Typeface.ITALIC), idx+3, idx1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (idx1+1 < v_length) {
				idx = idx1 + 1;
			} else {
				break;
			}
		}

		idx=0; //Tags text
		// Each "->" is made bold italic. Stepping one character forward lets the next search find
		// the next arrow.
		while (0 < (idx = text.indexOf("->", idx))) {
			spannable.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), idx, idx+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (idx+1 < v_length) {
				idx++;
			} else {
				break;
			}
		}

		idx=0; //Little text
		while (0 < (idx = text.indexOf("\n \n", idx))) {
			// Each blank-line sequence is shrunk to 0.3 of normal size to give a small gap.
			spannable.setSpan(new RelativeSizeSpan((float) .3),idx,idx+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (idx+1 < v_length) {
				idx++;
			} else {
				break;
			}
		}
	}


	private String VersionToDate(String sVersion)
	{
		// After the second dot, one year digit, two month digits and two day digits are read. For
		// example, 1.2.30115 gives 3, 01 and 15, and Date(113, 0, 15) is 15 January 2013, since
		// Date counts years from 1900.
		String sDateString = sVersion.substring(sVersion.indexOf('.')+1);
		sDateString = sDateString.substring(sDateString.indexOf('.')+1);
		String yyyy = sDateString.substring(0,1);
		String mm = sDateString.substring(1,3);
		String dd = sDateString.substring(3,5);
		Date date = new Date(Integer.valueOf(yyyy)+110, Integer.valueOf(mm)-1, Integer.valueOf(dd));
		DateFormat formatter = DateFormat.getDateInstance(DateFormat.LONG,Locale.getDefault());
		return formatter.format(date);
	}


	class SearchTask extends AsyncTask<String, Integer, Cursor> {

		@Override
		protected Cursor doInBackground(String... filter) {
		  Cursor result = null;

		  if (isCancelled()) {
			  pbWait.setVisibility(View.GONE);
		  } else {
			  Log.w("MainActivity","SearchTask.doInBackground - Filter:"+filter[0]);
			  // The query runs off the UI thread with the view mode read at that moment.
			  result = mService.contactAccessor.ReloadListItems(filter[0], iCurrentViewMode, false, true);
		  }
		 	
		  return result;
		}

		@Override
		protected void onPreExecute()
        {
			pbWait.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onProgressUpdate(Integer... progress)
		{

		}
	
		@Override
		protected void onPostExecute(Cursor result) 
		{
			// A cancelled task never touches the list. It only hides the progress bar.
			if (isCancelled()) {
				pbWait.setVisibility(View.GONE);
			} else {
				updatecontactlist(result);
			}
		}
		
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			Log.w("MainActivity","SearchTask.doInBackground - Cancelled");
		}
	}

    
    
	private class ContactListAdapter extends ResourceCursorAdapter implements SectionIndexer {
    	
		/**
		 * Column positions that must match the projection order of every cursor given to this
		 * adapter.
		 */
		final int ITEM_ID_INDEX = 0;
	    final int DISPLAY_NAME_INDEX = 1;
	    final int PHONE_NUMBER_INDEX = 2;
	    final int PHONE_TYPE_INDEX = 3;
	    final int PHONE_LABEL_INDEX = 4;
	    final int PHOTO_ID_INDEX = 5;
	    final int CONTACT_ID_INDEX = 6;
	    final int ORG_TITLE_INDEX = 7;
	    final int CALLLOG_ID_TYPE = 8;
	    final int CALLLOG_ID_DATE = 9;
	    final int CALLLOG_ID_DURATION = 10;
	    final int MATCH_NAME_INDEX = 11;
	    final int MATCH_NUMBERINDEX = 12;
	    final int MATCH_ORGTITLE_INDEX = 13;
	    final int CALLLOG_ID_REPEATS = 14;
     	final int CALLLOG_ARRAY_ITEM_IDX = 15;
     	final int CALLLOG_SIMID = 16;
	    
	    private Context mContext;
	    private Drawable mDrawableIncoming;
	    private Drawable mDrawableOutgoing;
	    private Drawable mDrawableMissed;

	    private Drawable mDrawableIncomingSIM;
	    private Drawable mDrawableOutgoingSIM;
	    private Drawable mDrawableMissedSIM;

	    private Drawable mDrawableIncoming1;
	    private Drawable mDrawableOutgoing1;
	    private Drawable mDrawableMissed1;

	    private Drawable mDrawableIncoming2;
	    private Drawable mDrawableOutgoing2;
	    private Drawable mDrawableMissed2;

	    /**
	     * Icons chosen by action setting value; slots 0, 6 and 7 share the same image.
	     */
	    private Drawable [] mActionsItems = new Drawable [10];
	    
        public LVImageLoader imageLoader;
	    
	    public ContactListAdapter(Context context, Cursor cur) {
	        // autoRequery is false, so the adapter only changes data through changeCursor.
	        super(context, R.layout.recent_calls_list_item, cur, false);
	        
	        mContext = context;
	        
	        mDrawableIncoming = getResources().getDrawable(R.drawable.type_calllog_incoming);
	        mDrawableOutgoing = getResources().getDrawable(R.drawable.type_calllog_outgoing);
	        mDrawableMissed = getResources().getDrawable(R.drawable.type_calllog_missed);

	        mDrawableIncomingSIM = getResources().getDrawable(R.drawable.type_calllog_incoming_sim);
	        mDrawableOutgoingSIM = getResources().getDrawable(R.drawable.type_calllog_outgoing_sim);
	        mDrawableMissedSIM = getResources().getDrawable(R.drawable.type_calllog_missed_sim);

	        mDrawableIncoming1 = getResources().getDrawable(R.drawable.type_calllog_incoming1);
	        mDrawableOutgoing1 = getResources().getDrawable(R.drawable.type_calllog_outgoing1);
	        mDrawableMissed1 = getResources().getDrawable(R.drawable.type_calllog_missed1);

	        mDrawableIncoming2 = getResources().getDrawable(R.drawable.type_calllog_incoming2);
	        mDrawableOutgoing2 = getResources().getDrawable(R.drawable.type_calllog_outgoing2);
	        mDrawableMissed2 = getResources().getDrawable(R.drawable.type_calllog_missed2);
	        
	        mActionsItems[0] = myApplication.themeDrawables.ic_action_none_grey_48dp;
	        mActionsItems[1] = myApplication.themeDrawables.ic_chevron_right_grey_48dp;
	        mActionsItems[2] = myApplication.themeDrawables.ic_call_gray_48dp;
	        mActionsItems[3] = myApplication.themeDrawables.ic_action_numbers_list_grey_48dp;
	        mActionsItems[4] = myApplication.themeDrawables.ic_textsms_grey_48dp;
	        mActionsItems[5] = myApplication.themeDrawables.ic_arrow_drop_down_grey_48dp;
	        mActionsItems[6] = myApplication.themeDrawables.ic_action_none_grey_48dp;
	        mActionsItems[8] = myApplication.themeDrawables.ic_call_sim1_gray_48dp;
	        mActionsItems[7] = myApplication.themeDrawables.ic_action_none_grey_48dp;
	        mActionsItems[9] = myApplication.themeDrawables.ic_call_sim2_gray_48dp;
	        	        
			// The loader is built for the configured photo width and asked to fill its memory
			// cache before any row is bound.
			imageLoader = new LVImageLoader(context, listview_photo_width);
			imageLoader.ForceFillMemoryCache();
	    }

	    @Override
    	public View newView(Context context, Cursor cursor, ViewGroup parent) {
	        // The superclass inflates recent_calls_list_item; the rest of the method runs once per
	        // new row view.
	        final View view = super.newView(context, cursor, parent);
	        
	        MainListItemCache cache = new MainListItemCache();
		    cache.header = view.findViewById(R.id.header);
		    cache.headerText = (TextView) view.findViewById(R.id.header_text);
			setTextViewFontAttributes(cache.headerText, font_section_name_change_default,
					font_section_name_font_size, font_section_name_font_typeface, font_section_name_word_wrap);
		    // The padding override is applied only with the custom section font and is scaled from
		    // dp to pixels.
		    if( font_section_name_change_default)
		    	cache.headerText.setPadding(
					(int) (font_section_name_padding_left * metricsDensity), 
					(int) (font_section_name_padding_top * metricsDensity), 
					0, 
					(int) (font_section_name_padding_bottom * metricsDensity));
		    
		    cache.nameView = (TextView)view.findViewById(R.id.name);
			setTextViewFontAttributes(cache.nameView, font_first_last_name_change_default,
					font_first_last_name_font_size, font_first_last_name_font_typeface, font_first_last_name_word_wrap);
		    
		    cache.callView = view.findViewById(R.id.call_view);
		    cache.callButton = (ImageButton) view.findViewById(R.id.call_button);
		    // Replacing the layout params at a non-default width also sets the height to
		    // MATCH_PARENT, so the button spans the row's height.
		    if( listview_right_button_width != 48)
            	cache.callButton.setLayoutParams(new LinearLayout.LayoutParams(
            			(int) (listview_right_button_width * metricsDensity),
            			ViewGroup.LayoutParams.MATCH_PARENT));
		    
            cache.Divider = view.findViewById(R.id.divider);
            // Clicks and long clicks go to the activity, and touches go to the shared swipe
            // detector; the button's tag set in bindView identifies the row.
            if (cache.callButton != null) {
                 cache.callButton.setOnClickListener(MainActivity.this);
                 cache.callButton.setOnLongClickListener(MainActivity.this);
                 cache.callButton.setOnTouchListener(onLVItemTouchListener);
            }
            
            cache.labelView = (TextView)view.findViewById(R.id.label);
			setTextViewFontAttributes(cache.labelView, font_phonelabel_name_change_default,
					font_phonelabel_name_font_size, font_phonelabel_name_font_typeface, font_phonelabel_name_word_wrap);

			
            cache.dataView = (TextView)view.findViewById(R.id.data);
			setTextViewFontAttributes(cache.dataView, font_phonenumber_name_change_default,
					font_phonenumber_name_font_size, font_phonenumber_name_font_typeface, font_phonenumber_name_word_wrap);
			
            cache.orgtitleView = (TextView)view.findViewById(R.id.orgtitlename);
			setTextViewFontAttributes(cache.orgtitleView, font_orgtitle_name_change_default,
					font_orgtitle_name_font_size, font_orgtitle_name_font_typeface, font_orgtitle_name_word_wrap);
            
			cache.calllogInfo = view.findViewById(R.id.calllog_info);
			cache.calllogTime = (TextView)view.findViewById(R.id.calllog_time);
			cache.calllogCount = (TextView)view.findViewById(R.id.calllog_count);
			cache.calllogType = (ImageView)view.findViewById(R.id.calllog_type_icon);
			cache.calllogDualSIMName = (TextView)view.findViewById(R.id.calllog_dualsim_text);
            
            
            cache.photoView = (RoundedQuickContactBadge)view.findViewById(R.id.photo);
            cache.photoView.setOnTouchListener(onLVItemTouchListener);
            // The badge gets a reference to the activity, and the shared swipe detector also
            // receives its touches.
            cache.photoView.setMainActivity(MainActivity.this);
            
		    if( listview_photo_width != 56)
          	{
                // A custom photo size is applied as a square of listview_photo_width dp on both
                // sides.
                cache.photoView.setLayoutParams(new LinearLayout.LayoutParams(
                	(int) (listview_photo_width * metricsDensity),
                	(int) (listview_photo_width * metricsDensity)));
          	}
            
            cache.llExpandedContent = (LinearLayout) view.findViewById(R.id.list_item_expanded_content);
            
            // Storing the holder as the tag lets bindView and bindSectionHeader reach the child
            // views without searching for them again.
            view.setTag(cache);
            
	        return view;
	    }
    	
	    @Override
	    public void bindView(View view, Context context, Cursor cursor) {
        	
	    	MainListItemCache cache = (MainListItemCache)view.getTag();
        	
	    	String name = cursor.getString(DISPLAY_NAME_INDEX);

	    	cache.number = cursor.getString(PHONE_NUMBER_INDEX);
	    	// Reset on every bind because a recycled row may still carry false from an unknown or
	    	// private entry.
	    	cache.cancall = true;
	    	
	    	String number = cache.number; 
	    	
	    	// Set on every bind so the click handlers see this row's data, not the data of the row
	    	// the view showed before.
	    	cache.callButton.setTag(cache);
	    	if( bEnableRedefineActionsOnPhoto)
	        	cache.photoView.setTag(cache);
			
	    	// A recycled view may have been expanded, so each bind starts collapsed.
	    	cache.bExpandedContent = false;
	    	cache.llExpandedContent.setVisibility(View.GONE);
        	
	        if (bShowListItemRightButton) {
		    	cache.Divider.setVisibility(View.VISIBLE);
		    	cache.callButton.setVisibility(View.VISIBLE);
	      	} else {
		    	cache.Divider.setVisibility(View.GONE);
		    	cache.callButton.setVisibility(View.GONE);
	      	}

	        cache.id = cursor.getString(ITEM_ID_INDEX);
	        cache.contactid = cursor.getString(CONTACT_ID_INDEX);
	        
	        // With no digits typed the length is 0, which gives integer-offset highlighting
	        // nothing to mark.
	        int nPatternLen = digitsView.getText().toString().trim().length();
			
			// Example: if entry 3 of the action settings is 2, the button shows the call icon.
			cache.callButton.setImageDrawable(
					mActionsItems[ iListItemsElementsActions[3] ]);

			// true when only a real phone number is shown, so the photo can offer to add it
			boolean bNumberCanAdded = false;

	        if (!TextUtils.isEmpty(name)) {
				cache.nameView.setText(name, TextView.BufferType.SPANNABLE);

				// In smart-search mode the name match column is read as a string; otherwise it is
				// an integer start offset paired with nPatternLen.
				if( matchSearchType == 0)
				{
					highlightNameSmartSearch((Spannable) cache.nameView.getText(), cursor.getString(MATCH_NAME_INDEX));
				}
				else
				{
					highlightName((Spannable) cache.nameView.getText(), cursor.getInt(MATCH_NAME_INDEX), nPatternLen);
				}
	        	
	            // With no phone type the label is hidden; otherwise the platform builds the label
	            // text from the type, using the custom label for custom types.
	            if (!cursor.isNull(PHONE_TYPE_INDEX)) {
		        	cache.labelView.setVisibility(View.VISIBLE);
	                final int type = cursor.getInt(PHONE_TYPE_INDEX);
	                final String customLabel = cursor.getString(PHONE_LABEL_INDEX);
	                cache.labelView.setText(ContactsContract.CommonDataKinds.Phone.getTypeLabel(
	                		context.getResources(), type, customLabel));
	            } else {
		            cache.labelView.setVisibility(View.GONE);
	            }

	            // Number highlighting always uses the integer offset, whatever matchSearchType is.
	            cache.dataView.setText(number, TextView.BufferType.SPANNABLE);
				highlightName((Spannable) cache.dataView.getText(), cursor.getInt(MATCH_NUMBERINDEX), nPatternLen);
	            cache.dataView.setVisibility(View.VISIBLE);

				// The column is expected to be non-null; an empty string hides the organization
				// line.
				String orgstr = cursor.getString(ORG_TITLE_INDEX);
				if( orgstr.length() > 0)
				{
					cache.orgtitleView.setVisibility(View.VISIBLE);
		        	cache.orgtitleView.setText(orgstr, TextView.BufferType.SPANNABLE);
					if( matchSearchType == 0)
					{
						highlightNameSmartSearch((Spannable) cache.orgtitleView.getText(), cursor.getString(MATCH_ORGTITLE_INDEX));
					}
					else
					{
						highlightName((Spannable) cache.orgtitleView.getText(), cursor.getInt(MATCH_ORGTITLE_INDEX), nPatternLen);
					}
				}
				else 
		            cache.orgtitleView.setVisibility(View.GONE);
				
	        } else {
				// A row without a name shows its number, or a placeholder, in the name view, so
				// the secondary lines start hidden.
				cache.orgtitleView.setVisibility(View.GONE);
	        	cache.labelView.setVisibility(View.GONE);
	            cache.dataView.setVisibility(View.GONE);

	            // Display phone number
	            if( TextUtils.isEmpty(number) )
	            {
	    	    	// An empty number cannot be dialed, so the row is marked not callable and
	    	    	// shows the unknown placeholder.
	    	    	number = UNKNOWN_NUMBER_NAME;
	    	    	cache.cancall = false;
	            }
	            else if( number.equals("-1") )
	            {
	    	    	number = UNKNOWN_NUMBER_NAME;
	    	    	cache.cancall = false;
	            }
	            else if( number.equals("-2") )
	            {
	    	    	number = PRIVATE_NUMBER_NAME;
	    	    	cache.cancall = false;
	            }
	            else 
	            {
					// A real number also appears, highlighted, in the data line under the name.
					cache.dataView.setText(number, TextView.BufferType.SPANNABLE);
					highlightName((Spannable) cache.dataView.getText(), cursor.getInt(MATCH_NUMBERINDEX), nPatternLen);
		            cache.dataView.setVisibility(View.VISIBLE);
		            
		            bNumberCanAdded = true;
	            }
	            // The name view gets the real number, or the private or unknown placeholder chosen
	            // above.
	            cache.nameView.setText(number, TextView.BufferType.SPANNABLE);
	        }

	        if( iCurrentViewMode == 1) // view mode history
	        {
	        	// Only history rows read the call log columns; other modes hide the whole call log
	        	// block.
	        	cache.callog_array_idx = cursor.getInt(CALLLOG_ARRAY_ITEM_IDX);
	        	
	        	cache.calllogInfo.setVisibility(View.VISIBLE);
	            
	            int type = cursor.getInt(CALLLOG_ID_TYPE);
	            long date = cursor.getLong(CALLLOG_ID_DATE);
		        int numrepeats = cursor.getInt(CALLLOG_ID_REPEATS);
		        int isimidnum = cursor.getInt(CALLLOG_SIMID);
		        
		        // This value equals DateUtils.FORMAT_SHOW_TIME, so only the time of the call is
		        // shown.
		        int flags = 0x00000001;
		        
		        cache.calllogTime.setText(DateUtils.formatDateTime(context, date, flags));
	            // Set the call duration or repeat count.
	            long duration = cursor.getLong(CALLLOG_ID_DURATION);

	            // Example: a duration of 125 seconds gives m = 2 and s = 5, shown as "2:05"; under
	            // 60 seconds, m stays 0.
	            long m = 0;
			    if (duration  >= 60) {
					m = duration / 60;
				    duration = duration - (m * 60);
			    }
			    long s = duration;
			    String callCountText;
			    
		        // Grouped entries show their repeat count instead of a duration; for example, 3
		        // repeats shows "[3]".
		        if( numrepeats > 1)
		        	callCountText = "[" + Integer.toString(numrepeats) + "]";
		        else
		        	if (m == 300 && s == 0) {
		        		callCountText = "HBC";
		        	} else {
					    callCountText = String.format("%d:%02d", m, s);
			        }

	            cache.calllogCount.setText(callCountText);
	            
	            // SIM ids 1 to 50 use the SIM-styled icons plus the slot's name and background;
	            // any other id, including 0, uses the plain icons.
	            if( (isimidnum >= 1) && (isimidnum <= 50) )
	            {
                	cache.calllogDualSIMName.setVisibility(View.VISIBLE);
                    // Call types other than incoming, outgoing or missed keep whatever icon the
                    // recycled view already had.
                    switch (type) {
                        case CallLog.Calls.INCOMING_TYPE:
                        	cache.calllogType.setImageDrawable(mDrawableIncomingSIM);
                            break;

                        case CallLog.Calls.OUTGOING_TYPE:
                        	cache.calllogType.setImageDrawable(mDrawableOutgoingSIM);
                            break;

                        case CallLog.Calls.MISSED_TYPE:
                        	cache.calllogType.setImageDrawable(mDrawableMissedSIM);
                            break;
                            
                        default:
	                        break;
                    }
                	
                    cache.calllogDualSIMName.setText(sSIMSlotsNames[isimidnum-1]);
                    // The slot's stored value selects which shared background drawable frames the
                    // SIM name.
                    cache.calllogDualSIMName.setBackgroundDrawable(mSIMSlotsBackground[sSIMSlotsBGValues[isimidnum-1]]);
	            }
	            else
	            {
                	// INVISIBLE rather than GONE keeps the SIM label's space, so rows with and
                	// without a SIM id line up.
                	cache.calllogDualSIMName.setVisibility(View.INVISIBLE);
                    switch (type) {
                        case CallLog.Calls.INCOMING_TYPE:
                        	cache.calllogType.setImageDrawable(mDrawableIncoming);
                            break;

                        case CallLog.Calls.OUTGOING_TYPE:
                        	cache.calllogType.setImageDrawable(mDrawableOutgoing);
                            break;

                        case CallLog.Calls.MISSED_TYPE:
                        	cache.calllogType.setImageDrawable(mDrawableMissed);
                            break;
                            
                        default:
	                        break;
                    }
	            }
	        } else {
	        	cache.calllogInfo.setVisibility(View.GONE);
	        }

	        // Show the photo
	        if (showContactPictures ) {

	        	// This branch runs only when the photo carries no custom action. A contact id of 0
	        	// or more links the badge to that contact, and a negative id with a real number
	        	// lets the badge offer that number instead.
	        	if( !bEnableRedefineActionsOnPhoto)
	        	{
	        		// cache.contactid must parse as a long here, or this line throws.
	        		if( Long.valueOf(cache.contactid) >= 0 )
		        		cache.photoView.assignContactUri(Uri.parse("content://com.android.contacts/contacts/" + cache.contactid));
	        		else if( bNumberCanAdded )
	        			cache.photoView.assignContactFromPhone(number, true);
	        	}
	        	
	        	cache.photoView.setVisibility(View.VISIBLE);

	        	// A null or non-positive photo id shows the default picture, so a recycled row
	        	// never keeps another contact's photo.
	        	long photoId = -1;
	            if (!cursor.isNull(PHOTO_ID_INDEX)) {
	                photoId = cursor.getLong(PHOTO_ID_INDEX);
	            }
	            if (photoId > 0) {
	                // The loader sets the image on the badge, which makes the photo id the only
	                // lookup key it needs.
	                imageLoader.DisplayImage(photoId, cache.photoView);
	            } else {
	                cache.photoView.setImageResource(R.drawable.ic_contact_list_picture);
	            }
	        } else {
	            cache.photoView.setVisibility(View.GONE);
	        }        
	    }

	    /**
	     * Whether section headers are shown for the current view mode.
	     */
	    private boolean mDisplaySectionHeaders = true;
	    
	    /**
	     * Returns the superclass's view with its section header bound.
	     */
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // The superclass binds the row first, then the header is decided on top of it, because
	        // header visibility depends on the list position.
	        View v = super.getView(position, convertView, parent);
	        bindSectionHeader(v, position, mDisplaySectionHeaders);
	        return v;
	    }

	    /**
	     * Binds the section header for a position in the list. Handles hiding and showing the
	     * header based on if the list item is the first in a section.
	     *
	     * @param view list item view to bind header to
	     * @param position position of the header in the list
	     */
    	private void bindSectionHeader(View view, int position, boolean displaySectionHeaders) {
	        // Views without a holder, or without a header view, are left unchanged.
	        if( view != null )
	        {
		        MainListItemCache cache = (MainListItemCache)view.getTag();
		        if( cache != null && cache.header != null )
		        {
			        if (!displaySectionHeaders) {
			        	cache.header.setVisibility(View.GONE);
			        } else {
			            // getSectionForPosition gives -1 before the first section, and
			            // getPositionForSection(-1) then returns -1, so no header shows.
			            final int section = getSectionForPosition(position);
		
			            // Only the first row of a section can show the header, and only if the
			            // section's DATE text is non-empty.
			            if (getPositionForSection(section) == position) {
			                String title = ContactAccessor.alListSections.get(section).DATE;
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
	        }
	    }

	    @Override
	    public void changeCursor(Cursor cursor) {
	    	// Header visibility is recomputed on every cursor swap because the view mode or
	    	// grouping settings may have changed since the last one.
	    	super.changeCursor(cursor);
	    	
	    	if( iCurrentViewMode == 0) 
	    	{
	    		// Favorites grouping: 0 never shows headers, 3 always does, 1 shows them only in
	    		// favorites mode 0, and 2 only in favorites mode 1. Any other value keeps the
	    		// previous setting.
	    		if( iCurrentFavoritesShowGroupsMode == 0)
	    			mDisplaySectionHeaders = false;
	    		else if( iCurrentFavoritesShowGroupsMode == 3)
	    			mDisplaySectionHeaders = true;
	    		else if( iCurrentFavoritesShowGroupsMode == 1)
	    		{
	    			if( iCurrentFavoritesMode == 0)
	    				mDisplaySectionHeaders = true;
	    			else
		    			mDisplaySectionHeaders = false;
	    		}	    			
	    		else if( iCurrentFavoritesShowGroupsMode == 2)
	    		{
	    			if( iCurrentFavoritesMode == 1)
	    				mDisplaySectionHeaders = true;
	    			else
		    			mDisplaySectionHeaders = false;
	    		}	    			
	    	}
	    	else if( iCurrentViewMode == 2)
	    	{
	    		// The contacts list shows headers exactly when contact groups are enabled.
	    		if( bContactsShowGroups )
	    			mDisplaySectionHeaders = true;
	    		else
	    			mDisplaySectionHeaders = false;	    			
	    	}
	    	else
	    		mDisplaySectionHeaders = true;
	    }
	    
	    /**
	     * Returns the display name of the row the cursor points to.
	     */
	    @Override
	    public String convertToString(Cursor cursor) {
	        // The display name is also what filtering and auto-completion see as the row's text.
	        return cursor.getString(DISPLAY_NAME_INDEX);
	    }
	    
	    /**
	     * Returns the section headers array
	     */
	    @Override
	    public Object[] getSections() {
	        // The returned objects are the section entries themselves, so their toString decides
	        // what a fast-scroll index shows.
	        return ContactAccessor.alListSections.toArray();
	    }

	    /**
	     * Gets the position of the section with the given index
	     * @param sectionIndex the index of the section
	     * @return the position of the section with the given index
	     */
	    @Override
	    public  int getPositionForSection(int sectionIndex) {
	    	// Out-of-range indexes return -1, which no row position equals, so no header is shown
	    	// for them.
	    	if (sectionIndex < 0 || sectionIndex>=ContactAccessor.alListSections.size())
	    		return -1;
	    	return ContactAccessor.alListSections.get(sectionIndex).CURSORPOS;
	    }

	    /**
	     * Gets the section index for a given position in the list
	     * @param position the position in the list
	     * @return the section index for the given position in the list
	     */
	    @Override
	    public  int getSectionForPosition(int position) {
	        // Finds the last section that starts at or before position, assuming CURSORPOS rises
	        // with the section index. Example: with starts 0, 5 and 12 and position 7, the pivots
	        // 0, 1 and 2 end the search with start = 2, so the result is section 1.
	        int start = 0;
	        int end = ContactAccessor.alListSections.size();
	        while (start != end) { // binary search
	            // The pivot takes a quarter of the range, not half, so the search favors the left
	            // side.
	            int pivot = start + (end - start) / 4; // bias to the left
	            int value = getPositionForSection(pivot);
	            if (value <= position) {
	                start = pivot + 1;
	            } else {
	                end = pivot;
	            }
	        }
	        // Returns -1 when the list is empty or position comes before the first section start.
	        return start - 1;
	    }	    
     }



    /**
     * Runs the force close check in the background; onPostExecute runs on the UI thread and asks
     * the activity's managed dialog mechanism for the dialog with this id.
     */
    class CheckForceCloseTask extends AsyncTask<Void, Void, Boolean> {

        protected Boolean doInBackground(Void... params) {
            return mLogCollector.hasForceCloseHappened();
        }

        protected void onPostExecute(Boolean result) {

            if (result && !isFinishing()) {
                // Warns of the crash; yes collects the log and offers to send or store it.
                AlertDialog alert = new AlertDialog.Builder(MainActivity.this)
                        .setTitle(R.string.logcollector_warning)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(getString(R.string.logcollector_crashed) + getString(R.string.logcollector_store_or_send))
                        .setPositiveButton(android.R.string.yes, new ErrorLogOwner.Prompt(MainActivity.this))
                        .setNegativeButton(android.R.string.no, null)
                        .create();
                activeDialog = alert;
                alert.show();
            }
        }
    }



    /**
     * Matches the device against a fixed table of brand, model and product strings; a hit sets the
     * dual SIM mode, sets the type to 1, saves the mode and returns true, and a miss changes
     * nothing.
     */
    class TaskSetModelSpecificSettingsDualSIMMode extends AsyncTask<Void, Void, Boolean> {

        protected Boolean doInBackground(Void... params) {
            boolean retval = false;
            // The build values are trimmed and lowercased, and each literal is lowercased too, so
            // a model reported as "X-100 " matches the literal "X-100".
            String BuildBRAND = Build.BRAND.trim().toLowerCase();
            String BuildMODEL = Build.MODEL.trim().toLowerCase();
            String BuildPRODUCT = Build.PRODUCT.trim().toLowerCase();
            // The brand selects a branch first; inside it both model and product must match,
            // otherwise retval stays false.
            if (BuildBRAND.equals("lge")) {
                if (BuildMODEL.equals("LG-D325".toLowerCase()) && BuildPRODUCT.equals("w5ds_global_com".toLowerCase())) {
                    iManuaDualSIMMode = 5;
                    iDualSIMType = 1;
                    SavePreferencesStringKey("unknown_dualsim_test_modes", String.valueOf(iManuaDualSIMMode));
                    retval = true;
                }
                else if (BuildMODEL.equals("LG-D410".toLowerCase()) && BuildPRODUCT.equals("w7ds_global_com".toLowerCase())) {
                    iManuaDualSIMMode = 5;
                    iDualSIMType = 1;
                    SavePreferencesStringKey("unknown_dualsim_test_modes", String.valueOf(iManuaDualSIMMode));
                    retval = true;
                }
            } else if (BuildBRAND.equals("samsung")) {
                if (BuildMODEL.equals("GT-I9192".toLowerCase()) && BuildPRODUCT.equals("serranodsxx".toLowerCase())) {
                    iManuaDualSIMMode = 3;
                    iDualSIMType = 1;
                    SavePreferencesStringKey("unknown_dualsim_test_modes", String.valueOf(iManuaDualSIMMode));
                    retval = true;
                }
                else if (BuildMODEL.equals("GT-S7272".toLowerCase()) && BuildPRODUCT.equals("logandsxx".toLowerCase())) {
                    iManuaDualSIMMode = 3;
                    iDualSIMType = 1;
                    SavePreferencesStringKey("unknown_dualsim_test_modes", String.valueOf(iManuaDualSIMMode));
                    retval = true;
                }
                else if (BuildMODEL.equals("SM-G900FD".toLowerCase()) && BuildPRODUCT.equals("klteduosxx".toLowerCase())) {
                    iManuaDualSIMMode = 3;
                    iDualSIMType = 1;
                    SavePreferencesStringKey("unknown_dualsim_test_modes", String.valueOf(iManuaDualSIMMode));
                    retval = true;
                }
            } else if (BuildBRAND.equals("boost")) {
                if (BuildMODEL.equals("Boost".toLowerCase()) && BuildPRODUCT.equals("msm8625_d9".toLowerCase())) {
                    iManuaDualSIMMode = 3;
                    iDualSIMType = 1;
                    SavePreferencesStringKey("unknown_dualsim_test_modes", String.valueOf(iManuaDualSIMMode));
                    retval = true;
                }
            } else if (BuildBRAND.equals("sony")) {
                if (BuildMODEL.equals("C1605".toLowerCase()) && BuildPRODUCT.equals("C1605_1269-0354".toLowerCase())) {
                    iManuaDualSIMMode = 4;
                    iDualSIMType = 1;
                    SavePreferencesStringKey("unknown_dualsim_test_modes", String.valueOf(iManuaDualSIMMode));
                    retval = true;
                }
            } else if (BuildBRAND.equals("nubia")) {
                    if (BuildMODEL.equals("NX507J".toLowerCase()) && BuildPRODUCT.equals("NX507J".toLowerCase())) {
                        iManuaDualSIMMode = 4;
                        iDualSIMType = 1;
                        SavePreferencesStringKey("unknown_dualsim_test_modes", String.valueOf(iManuaDualSIMMode));
                        retval = true;
                       }
            } else if (BuildBRAND.equals("asus")) {
                if (BuildMODEL.equals("ASUS_T00J".toLowerCase()) && BuildPRODUCT.equals("WW_a501cg".toLowerCase())) {
                    iManuaDualSIMMode = 6;
                    iDualSIMType = 1;
                    SavePreferencesStringKey("unknown_dualsim_test_modes", String.valueOf(iManuaDualSIMMode));
                    retval = true;
                }
                else if (BuildMODEL.equals("PadFone T00C".toLowerCase()) && BuildPRODUCT.equals("WW_PadFone".toLowerCase())) {
                    iManuaDualSIMMode = 6;
                    iDualSIMType = 1;
                    SavePreferencesStringKey("unknown_dualsim_test_modes", String.valueOf(iManuaDualSIMMode));
                    retval = true;
                }
            } else if (BuildBRAND.equals("htc")) {
                if (BuildMODEL.equals("HTC Desire 600 dual sim".toLowerCase()) && BuildPRODUCT.equals("htc_europe".toLowerCase())) {
                    iManuaDualSIMMode = 4;
                    iDualSIMType = 1;
                    SavePreferencesStringKey("unknown_dualsim_test_modes", String.valueOf(iManuaDualSIMMode));
                    retval = true;
                }
            }


            return retval;
        }


        /**
         * On a match the boolean preference "set_model_specific_settings_for_DualSIM_mode" is set
         * to false before the notice is shown; onPostExecute already runs on the UI thread, so
         * runOnUiThread runs the block at once.
         */
        protected void onPostExecute(Boolean result) {
            if (result) {
                SavePreferencesBooleanKey("set_model_specific_settings_for_DualSIM_mode", false);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        AlertDialog.Builder dcbuilder = new AlertDialog.Builder(MainActivity.this);
                        dcbuilder.setTitle(getString(R.string.device_specific_settings_for_dualsim_mode_title))
                                .setMessage(getString(R.string.device_specific_settings_for_dualsim_mode_summary))
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                        AlertDialog alert = dcbuilder.create();
                        alert.show();
                        // Applied after show(), when the dialog's window content has been built.
                        myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
                    }

                });

            }
        }
    }



    // An empty parameter checks whether the installed version changed ("1" then shows its changes),
    // otherwise the parameter names the version whose changes are shown.
    class WhatsNewTask extends AsyncTask<String, Void, String> {

        /**
         * params[0] must not be null; an empty string means compare versions, anything else is
         * passed through as the header to show.
         */
        protected String doInBackground(String... params) {
            String s;
            if (params[0].length() == 0) {
                String ver = "";
                try {
                    ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    ver = "";
                }
                // Saved "2.1" with installed "2.2" gives "1", equal names give "" and no dialog; a
                // failed lookup leaves ver empty, so any non-empty saved name also gives "1".
                s = (!VERSION_NAME.equalsIgnoreCase(ver)) ? "1" : "";
            }
            else s = params[0];
            return s;
        }

        protected void onPostExecute(String result) {
            // An empty result shows nothing.
            if (result.length() > 0) {
                final String iResult = result;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                           String ver = "";
                           try {
                               ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                           } catch (PackageManager.NameNotFoundException e) {
                               ver = "";
                           }
                           // Refreshed here so the title and the saved preference use the
                           // installed version name.
                           VERSION_NAME = ver;

                        AlertDialog.Builder dcbuilder = new AlertDialog.Builder(MainActivity.this);
                        // Lines of the raw text resource; lines starting with "v2." are section
                        // headers, and lines before the first header form the top section.
                        String[] str = readRawTextFile(MainActivity.this, "whatsnew_text");
                        String changelog = "";
                        if ((iResult.equals("1")))
                            changelog = "v" + VERSION_NAME + "\n\n";
                        // bAdd means collecting lines, sStart is first the header sought and later
                        // the next header for ">>", sPrev is the header for "<<" and sCurrent is
                        // the header being shown.
                        boolean bAdd = false;
                        String sStart = "!!!";
                        String sPrev = "";
                        String sCurrent = "";
                        // Mode "1" collects the top section from the first line; otherwise sPrev
                        // "1" lets "<<" return to the top section from the first header.
                        if ((iResult.equals("1"))) {
                            bAdd = true;
                        } else {
                            sPrev = "1";
                            sStart = iResult;
                        }
                        // Trace with lines "a", "v2.3", "b", "v2.2", "c": mode "1" shows "a" with
                        // ">>" to "v2.3"; "v2.3" shows "b" with "<<" to "1" and ">>" to "v2.2";
                        // "v2.2" shows "c" with "<<" to "v2.3" and no ">>".
                        for (String string : str) {
                            if (bAdd) {
                                if (string.startsWith("v2.")) {
                                    sStart = string;
                                    bAdd = false;
                                    // Only '\n' characters are stripped, so a trailing "\n \n"
                                    // loses just its final newline.
                                    while (changelog.endsWith("\n")) {
                                        changelog = changelog.substring(0, changelog.length() - 1);
                                    }
                                    break;
                                } else if (string.length() > 0) changelog = changelog + string + "\n \n";
                            } else {
                                if (string.startsWith("v2.")) {
                                    if (string.equals(sStart)) {
                                        sCurrent = sStart;
                                        changelog = changelog + sCurrent + "\n\n";
                                        bAdd = true;
                                    } else {
                                        sPrev = string;
                                    }
                                }
                            }
                        }
                        // Reaching the end of the lines while still collecting means the shown
                        // section is the last one, so no ">>" button is offered.
                        if (bAdd) sStart = "";
                        // If the requested header never appears, nothing was collected and no
                        // dialog opens; mode "1" always has text because it starts with the
                        // version line.
                        if (changelog.length() > 0) {
                            // Only mode "1" records the version as seen, so the automatic dialog
                            // appears once after each version change.
                            if (iResult.equals("1")) SavePreferencesStringKey("VERSION_NAME", VERSION_NAME);
                            Spannable messageText = new SpannableString(changelog);
                            VersionDescriptionSpannable(messageText, changelog);
                            dcbuilder.setTitle((iResult.equals("1"))
                                    ? getResources().getString(R.string.app_name) + "\n" + VersionToDate(VERSION_NAME)
                                    : getResources().getString(R.string.about_program_change_log_title)
                                    + "\n" + VersionToDate(sCurrent))
                                    .setMessage(messageText)
                                    .setCancelable(false)
                                    .setPositiveButton(android.R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });
                            // "<<" with sPrev "1" returns to the top section as if the version had
                            // just changed.
                            if (sPrev.length() > 0) {
                                final String sPrevision = sPrev;
                                dcbuilder.setNeutralButton("<<",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                // A new task instance is needed for each click
                                                // because an AsyncTask can be executed only once.
                                                new WhatsNewTask().execute(sPrevision);
                                            }
                                        });
                            }
                            if (sStart.length() > 0) {
                                final String sNext = sStart;
                                dcbuilder.setNegativeButton(">>",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                new WhatsNewTask().execute(sNext);
                                            }
                                        });
                            }
                            final AlertDialog alert = dcbuilder.create();
                            alert.show();
                            myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
                            // Full screen sizing is also applied after show().
                            myApplication.themeDrawables.AlertDialogFullScreen(MainActivity.this, alert);
                        }
                    }

                });

            }
        }
    }

    // BEGIN-NEW
    public DBService dbService;
    public DBService contactsManager;
    public boolean serviceBound;
    public boolean dbReady;
    public ContactListFragment.ContactCursorAdapter contactAdapter;
    public ContactListFragment contentLayout;
    public ContactListFragment[] simSlots = new ContactListFragment[3];
    public MainGridView gridView;
    public int columnCount2;
    public long[] contactIds;
    public boolean[] expandedFlags;
    public HashMap<String, CisDescription> contactCache2 = new HashMap<String, CisDescription>();
    public HashMap<String, CallerInfo> contactCache3 = new HashMap<String, CallerInfo>();
    public boolean cisAvailable;
    public boolean cisReady;
    public boolean hasOciService;
    public app.settings.LogCollector contactOptions;
    public Drawable defaultIcon;
    public String[] labels;
    public Drawable[] iconDrawables;
    public Dialog activeDialog;
    public boolean animateChanges = true;
    public boolean autoFocus;
    public boolean isKeyboardOpen;
    public boolean isPaused;
    public boolean dirty;
    public boolean permissionRequestActive;
    public String lastSubtitle;
    public int selectionStart = -1;
    public int selectionEnd = -1;
    public static int buttonSize;

    public boolean bottomInterfaceVisible = true;
    public int dialPosition = -1;

    /**
     * The quick settings dialog: one row per setting, checked as the setting stands now; OK hands
     * the rows to OptionsApplyListener, which writes the changed ones and refreshes the list.
     */
    public class QuickSettingsTask {
        public MainActivity mainActivity = MainActivity.this;
        public MainActivity activity = MainActivity.this;
        public ArrayList<ActionItem> items = new ArrayList<ActionItem>();

        public MainActivity getActivity() {
            return mainActivity;
        }

        public void show() {
            String[] titles = getResources().getStringArray(R.array.quick_settings_titles);
            boolean[] values = {accountsOrdered, autoSpacingEnabled, searchStage == 1, dualSimSupported};
            items.clear();
            // count is the header text the adapter shows above an item (-1: none), choices its path in the settings
            for (int i = 0; i < values.length && i < titles.length; i++)
                items.add(new ActionItem(i, -1, null, titles[i], null, new String[0], values[i]));
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle(R.string.action_settings);
            ListView list = new ListView(MainActivity.this);
            list.setAdapter(new QuickSettingsAdapter(this, MainActivity.this, R.layout.quick_settings_list_item_layout, items, getLayoutInflater()));
            list.setOnItemClickListener(new SettingsItemClickListener(this));
            builder.setView(list);
            builder.setPositiveButton(android.R.string.ok, new OptionsApplyListener(this, items));
            builder.setNegativeButton(R.string.not_to_show, new OptimizationDialogListener(this));
            activeDialog = builder.create();
            activeDialog.show();
        }
    }

    /** The call-log facts of one list row, kept as the row's tag for the photo and e-mail actions. */
    public static class CallLogViewHolder {
        public long callId;
        public long dateMillis;
        public long durationSeconds;
        public int groupSize;
    }

    /** Loads the what's-new text of one version and shows it (WhatsNewDialogRunnable). */
    public class VersionCheckTask extends AsyncTask<String, Void, String> {
        public MainActivity activity = MainActivity.this;

        /**
         * An empty parameter compares the installed version with the one last started: "1" (the
         * top of what's new) after an update, unless the user turned the dialog off; any other
         * parameter is the version header to show.
         */
        @Override
        protected String doInBackground(String... params) {
            if (params[0].length() > 0) return params[0];
            String ver = "";
            try {
                ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                ver = "";
            }
            SharedPreferences prefs = getAppPreferences();
            boolean updated = !prefs.getString("VERSION_NAME", "-").equalsIgnoreCase(ver);
            if (updated) prefs.edit().putString("VERSION_NAME", ver).commit();
            return updated && prefs.getBoolean("show_dialog_whats_new_after_updating", true) ? "1" : "";
        }

        /** Shows what's new, or goes on with the next start-up prompt. */
        @Override
        protected void onPostExecute(String flag) {
            if (isFinishing()) return;
            if (flag.length() > 0) new WhatsNewDialogRunnable(this, flag).run();
            else chooseRecordingSource();
        }
    }

    /** Sets one ringtone on a list of contacts, with a progress dialog. */
    public class ContactsRingtoneTask extends AsyncTask<Void, Void, Void> {
        public List<Long> contacts;
        public ProgressDialog progressDialog;
        public String ringtone;

        public ContactsRingtoneTask(List<Long> contacts, String ringtone) {
            this.contacts = contacts;
            this.ringtone = ringtone;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            runOnUiThread(new ListProgressRunnable(this));
            android.content.ContentValues values = new android.content.ContentValues();
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtone);
            for (Long id : contacts)
                getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values,
                        ContactsContract.Contacts._ID + "=?", new String[] {String.valueOf(id)});
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            refreshContacts2();
        }
    }

    /** Counts a contact's use in the background. */
    public class RunCounterTask extends AsyncTask<Long, Void, Void> {
        @Override
        protected Void doInBackground(Long... ids) {
            for (Long id : ids) runOnUiThread(new NoOpRunnable(this, id));
            return null;
        }
    }

    public void forgetContact(CallLogViewHolder holder) {
        getContentResolver().delete(android.provider.CallLog.Calls.CONTENT_URI,
                android.provider.CallLog.Calls._ID + "=?", new String[] {String.valueOf(holder.callId)});
        refreshContacts2();
    }

    public void initMenusAndSettings() {
        setPreferences();
        invalidateOptionsMenu();
    }

    public void initSounds() {
        initVibrationPattern();
    }

    public void refreshSimSlots() {
        for (ContactListFragment slot : simSlots)
            if (slot != null) slot.invalidate();
    }

    public void scrollToPosition(int position) {
        if (gridView != null) gridView.setSelection(position < 0 ? 0 : position);
    }

    public void setDialpadEnabled(boolean enabled) {
        putBooleanPreference("dialpad_enabled", enabled);
        applyKeypadState(enabled, true);
    }

    public void applyKeypadState(boolean visible, boolean animate) {
        bottomInterfaceVisible = visible;
        View dialpad = findViewById(R.id.dialpad);
        if (dialpad != null) dialpad.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void updateBadgeVisibility() {
        badgesVisible = getBooleanPreference("show_badges", true);
        refreshSimSlots();
    }

    public void announceEntry(int position, String text, boolean force) {
        if (position >= 0) scrollToPosition(position);
    }

    public void startContactTask(long mode) {
        new RunCounterTask().execute(mode);
    }

    public SharedPreferences getAppPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public boolean getBooleanPreference(String key, boolean defValue) {
        return getAppPreferences().getBoolean(key, defValue);
    }

    public void putBooleanPreference(String key, boolean value) {
        getAppPreferences().edit().putBoolean(key, value).apply();
    }

    public void putIntPreference(String key, int value) {
        getAppPreferences().edit().putInt(key, value).apply();
    }

    public void saveStringPreference(String key, String value) {
        getAppPreferences().edit().putString(key, value).apply();
    }

    public void refreshContacts() {
        recalculate();
    }

    /** After a mode or setting change: the list takes its modes (filter, grouping) again and reloads. */
    public void refreshContacts2() {
        if (mainList != null && dbReady) {
            mainList.selectTab(mainList.currentTab);
            return;
        }
        recalculate();
    }

    public void restartApp(boolean force) {
        program_restart(force);
    }

    public void applyCurrentTheme() {
        FillThemeColors();
        refreshSimSlots();
    }

    public void applyListLayout() {
        for (ContactListFragment slot : simSlots)
            if (slot != null) slot.requestLayout();
    }

    public void restoreNavigators() {
        if (contactAdapter != null) contactAdapter.selectedIds.clear();
        recalculate();
    }

    public void updateContactCount() {
        if (contactAdapter != null) setTitle(getString(R.string.app_name));
    }

    public void refreshPreferenceCaches() {
        loadSettings();
    }

    public void loadHints() {
        showHints = getBooleanPreference("show_hints", true);
    }

    /**
     * The last step of the start-up prompts: the initial setup (quick settings) after an update,
     * then the system optimization prompts.
     */
    public void openDefaultAction() {
        if (getBooleanPreference("show_dialog_initial_setup_after_updating", false)) {
            new QuickSettingsTask().show();
            return;
        }
        showSystemOptimizationDialogs();
    }

    /**
     * Asks once which voice recorder records calls (ModeSelectListener), or never
     * (VoiceNeverClickListener); closing the prompt goes on with openDefaultAction.
     */
    public void chooseRecordingSource() {
        checkVoiceRecordingEnabled = getBooleanPreference("check_voice_recording_enabled", false);
        checkSelectVoiceRecorderEnabled = getBooleanPreference("check_select_voice_recorder_enabled", false);
        if (!checkVoiceRecordingEnabled || !checkSelectVoiceRecorderEnabled || isFinishing()) {
            openDefaultAction();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.start_voice_recorder_title);
        builder.setItems(R.array.voice_recorder_entries, new ModeSelectListener(this, 0));
        builder.setNegativeButton(R.string.never, new VoiceNeverClickListener(this));
        builder.setOnCancelListener(new RecordingListener(this));
        activeDialog = builder.create();
        activeDialog.show();
    }

    public void deleteCustomIcons() {
        java.io.File dir = new java.io.File(getFilesDir(), "icons");
        java.io.File[] files = dir.listFiles();
        if (files != null) for (java.io.File f : files) f.delete();
    }

    public void clearSearchText() {
        lastSearchQuery = "";
        recalculate();
    }

    public void showSearchKeyboard() {
        isKeyboardOpen = true;
    }

    public boolean isCallActive() {
        return callInProgress;
    }

    public boolean isIdVisible(long id) {
        return getAppPreferences().getLong("hint_shown_" + id, 0L) == 0L;
    }

    public void launchIntent(Intent intent) {
        try {
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Log.w(TAG, "no activity for " + intent);
        }
    }

    public void updateIfIdle(boolean force) {
        if (!callInProgress || force) recalculate();
    }

    public void updateLayoutMode(int mode) {
        currentMode = mode;
        applyListLayout();
    }

    public int computeBottomPadding(boolean withNavigator) {
        return withNavigator ? (int) (topMenuHeight * getResources().getDisplayMetrics().density + 0.5f) : 0;
    }

    public String getDisplayNumber(boolean formatted) {
        return strDialedNumber == null ? "" : strDialedNumber;
    }

    public void onDialogCancelled() {
        activeDialog = null;
    }

    public void onSwipeReset() {
        animateChanges = true;
    }

    public void showRestartDialog(String message) {
        program_restart(false);
    }

    public void checkPermissionsAndRefresh() {
        recalculate();
    }

    public void checkCriticalPermissions(boolean prompt) {
        permissionRequestActive = prompt;
    }

    /** Huawei/Honor (EMUI 8.1): asks to allow the app in the autostart manager. */
    public void showEmuiAutostartDialog() {
        emui810AutostartOptimizationNotifications = getBooleanPreference("emui810_autostart_optimization_notifications", true);
        if (!emui810AutostartOptimizationNotifications || !myApplication.isHonorOrHuawei) return;
        activeDialog = new AlertDialog.Builder(this).setTitle(R.string.start_autostart_title)
                .setMessage(R.string.start_autostart_message)
                .setPositiveButton(android.R.string.ok, new AutostartDialogListener(this))
                .setNegativeButton(R.string.never, new EmuiAutostartListener(this)).create();
        activeDialog.show();
    }

    /** MIUI 10+: asks to allow the app's notifications on the lock screen and pop-up windows. */
    public void showMiuiNotificationPrompt() {
        miui10plusNotificationOptimizationNotifications = getBooleanPreference("miui10plus_notification_optimization_notifications", true);
        if (!miui10plusNotificationOptimizationNotifications || TextUtils.isEmpty(myApplication.miuiVersionName)) return;
        activeDialog = new AlertDialog.Builder(this).setTitle(R.string.start_miui_notifications_title)
                .setMessage(R.string.start_miui_notifications_message)
                .setPositiveButton(android.R.string.ok, new NotificationOptimizationListener2(this))
                .setNegativeButton(R.string.never, new NotificationOptimizationListener(this)).create();
        activeDialog.show();
    }

    /**
     * The start-up prompts about the system's limits on background work, one at a time, each until
     * the user declines it: battery optimization, then MIUI autostart and notifications, then EMUI
     * autostart.
     */
    public void showSystemOptimizationDialogs() {
        if (isFinishing()) return;
        batteryOptimisationNotifications = getBooleanPreference("battery_optimisation_notifications", true);
        android.os.PowerManager pm = (android.os.PowerManager) getSystemService(Context.POWER_SERVICE);
        if (batteryOptimisationNotifications && pm != null && !pm.isIgnoringBatteryOptimizations(getPackageName())) {
            activeDialog = new AlertDialog.Builder(this).setTitle(R.string.startup_battery_optimization)
                    .setMessage(getString(R.string.startup_battery_optimization_message_basis) + "\n\n"
                            + getString(R.string.startup_battery_optimization_message_query))
                    .setPositiveButton(R.string.startup_battery_optimization_disable, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            launchIntent(new Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
                            dialog.cancel();
                        }
                    })
                    .setNeutralButton(R.string.later, new BatteryNeutralListener(this))
                    .setNegativeButton(R.string.never, new BatteryNegativeListener(this)).create();
            activeDialog.show();
            return;
        }
        miui10plusAutostartOptimizationNotifications = getBooleanPreference("miui10plus_autostart_optimization_notifications", true);
        if (miui10plusAutostartOptimizationNotifications && !TextUtils.isEmpty(myApplication.miuiVersionName)) {
            activeDialog = new AlertDialog.Builder(this).setTitle(R.string.start_autostart_title)
                    .setMessage(R.string.start_autostart_message)
                    .setPositiveButton(android.R.string.ok, new AutostartDisableListener(this))
                    .setNegativeButton(R.string.never, new AutostartDeclineListener(this)).create();
            activeDialog.show();
            return;
        }
        if (!TextUtils.isEmpty(myApplication.miuiVersionName)) {
            showMiuiNotificationPrompt();
            return;
        }
        showEmuiAutostartDialog();
    }

    /** What the offline caller-id service said about the number; the first time it is asked, and "nothing known" stands until it answers. */
    public CallerInfo findContactInfo(String number) {
        CallerInfo info = contactCache3.get(number);
        if (info == null && CallerInfo.startOciService(this, getPackageName(), number, null, null)) {
            contactCache3.put(number, info = new CallerInfo(number, false, null, null));
        }
        return info;
    }

    public void fillContactLookup(CallerInfo info) {
        if (info != null && info.number != null) contactCache3.put(info.number, info);
    }

    public void applyDefaultTheme(int themeId, boolean restart) {
        ThemeUtils.applyDefaultTheme(this, themeId, restart);
    }

    public void applyThemeFromUri(Uri uri, boolean silent, boolean checkConfiguration, int themeId, boolean restart) {
        ThemeUtils.applyTheme(this, uri.getPath(), silent, checkConfiguration, themeId, restart);
    }

    public String readSettingVersion(String name, String defValue) {
        return getAppPreferences().getString(name + "_version", defValue);
    }

    public void dispatchMenuAction(View view, int x, int y, int state, int menuId) {
        if (view != null) ClickAction(view, menuId);
    }

    public static void applyButtonBackgrounds(MainActivity activity) {
        activity.applyCurrentTheme();
    }

    public static void compileSearchQuery(String query) {
        ftsQueryText = query == null ? "" : query.toLowerCase();
    }

    public static void copyFontPrefs(MainActivity activity, String key, int value) {
        activity.putIntPreference(key, value);
    }

    public static void scrollItemIntoView(MainActivity activity, int position) {
        if (activity.gridView != null) activity.gridView.smoothScrollToPosition(position);
    }

    public static void updateRowTexts(MainActivity activity, int slot, int type, String line1, String line2, String line3, String line4, String line5, int color) {
        activity.refreshContacts2();
    }

    public static void adjustBottomInterface(MainActivity activity, View view, int left, int top, int right, int bottom, float scaleX, float scaleY, float alphaFrom, float alphaTo) {
        view.setPadding(left, top, right, bottom);
        view.setScaleX(scaleX);
        view.setScaleY(scaleY);
        view.setAlpha(alphaTo);
    }

    public String currentQuery;

    public static boolean isVersionTag(Context ctx, String line) {
        return line.startsWith("v2.");
    }

    public static String formatVersionDate(Context ctx, String version) {
        try {
            long updated = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).lastUpdateTime;
            return version + " (" + android.text.format.DateFormat.getDateFormat(ctx).format(new java.util.Date(updated)) + ")";
        } catch (PackageManager.NameNotFoundException e) {
            return version;
        }
    }

    /**
     * Reads the settings the main screen and its handlers keep in static fields, under the keys
     * the settings screen and the quick settings write.
     */
    public void loadSettings() {
        SharedPreferences prefs = getAppPreferences();
        accountsOrdered = prefs.getBoolean("name_order", false);
        autoSpacingEnabled = prefs.getBoolean("manual_insert_spaces_between_words", false);
        contactsGroupMode = prefs.getInt("default_grouping_mode_contacts", 0);
        alternateSortMode = prefs.getInt("default_grouping_mode_history", 0);
        defaultSortMode = prefs.getInt("default_grouping_mode_favorites", 0);
        favoritesFilterMode = defaultFilterMode = prefs.getInt("default_filtering_mode_favorites", 0);
        favoriteSortMode = defaultSortMode;
        contactsFilterMode = contactsGroupMode;
        // The call types the history list and its search show (the history's filter is "All calls"):
        // the provider's types 1-7 and the store's own 100-103.
        excludedKeys = searchOptions = new HashSet<String>(java.util.Arrays.asList("1", "2", "3", "4", "5", "6", "7", "100", "101", "102", "103"));
        dualSimSupported = prefs.getInt("dual_sim_settings_mode", 0) != 0;
        // the main list's rows: matched-text highlighting and the sizes of the call-log column and right button
        highlightItalic = prefs.getBoolean("matched_italics", false);
        boldMatch = prefs.getBoolean("matched_bold", true);
        colorMatch = prefs.getBoolean("matched_colour", false);
        highlightForegroundColor = Integer.parseInt(prefs.getString("matched_colour_choice", "-16777216"));
        backgroundMatch = prefs.getBoolean("matched_highlight", true);
        highlightBackColor = Integer.parseInt(prefs.getString("matched_highlight_choice", "-3355444"));
        callLogInfoWidth = prefs.getInt("listview_details_callloginfo_width", 42);
        callLogInfoRightMargin = 5;
        callTypeIconHeight = prefs.getInt("listview_calllog_type_button_height", 36);
        rightButtonWidth = prefs.getInt("listview_details_right_button_width", 48);
        listDividerHeight = prefs.getInt("dialogs_divider_height", 1);
        dialToneEnabled = prefs.getBoolean("dial_enable_dial_tone", false);
        searchStage = Integer.parseInt(prefs.getString("today_events_on_start", "2"));
        todayEventsOnContactDetails = Integer.parseInt(prefs.getString("today_events_on_contact_details", "2"));
        loadMode = Integer.parseInt(prefs.getString("today_events_on_call", "2"));
        navigatorMode = Integer.parseInt(prefs.getString("top_menu_mode", "0"));
        bottomMenuCompact = Integer.parseInt(prefs.getString("bottom_menu_mode", "1")) == 0;
        // Mode 0 is the classic bottom menu (favourites, history, contacts, dial pad buttons); the list reads it under both names.
        classicBottomMenu = bottomMenuCompact;
        flagN4 = prefs.getBoolean("show_mode_header", true);
        iconSize = Integer.parseInt(prefs.getString("photo_drawtype", "2"));
        scrollPosition = prefs.getInt("photo_drawtype_stroke_width", 0);
        selectedPosition = prefs.getInt("photo_drawtype_stroke_offset", 0);
        backgroundColor = prefs.getInt("photo_drawtype_stroke_color", -2143141310);
        checkVoiceRecordingEnabled = prefs.getBoolean("check_voice_recording_enabled", false);
        checkSelectVoiceRecorderEnabled = prefs.getBoolean("check_select_voice_recorder_enabled", false);
        batteryOptimisationNotifications = prefs.getBoolean("battery_optimisation_notifications", true);
        miui10plusAutostartOptimizationNotifications = prefs.getBoolean("miui10plus_autostart_optimization_notifications", true);
        miui10plusNotificationOptimizationNotifications = prefs.getBoolean("miui10plus_notification_optimization_notifications", true);
        emui810AutostartOptimizationNotifications = prefs.getBoolean("emui810_autostart_optimization_notifications", true);
        hasSimFilter = prefs.getBoolean("pseudo_recognition_of_outgoing_call_statuses", true);
        vibrateOnRing = prefs.getBoolean("vibrate_when_incoming_call_started", true);
        ringVibratePattern = vibrationPattern(prefs.getString("vibrate_when_incoming_call_started_pattern", "500"));
        vibrateOnAnswer = vibrateOnIncomingAnswer = prefs.getBoolean("vibrate_when_incoming_call_answered", true);
        answerVibratePattern = incomingAnswerVibration = vibrationPattern(prefs.getString("vibrate_when_incoming_call_answered_pattern", "100,100,100"));
        vibrateOnEnd = vibrateOnIncomingEnd = prefs.getBoolean("vibrate_when_incoming_call_ended", true);
        endVibratePattern = incomingEndVibration = vibrationPattern(prefs.getString("vibrate_when_incoming_call_ended_pattern", "100,100,200,200,100"));
        vibrateOnIncomingMissed = prefs.getBoolean("vibrate_when_missed_call", true);
        incomingMissedVibration = vibrationPattern(prefs.getString("vibrate_when_missed_call_pattern", "100,100,100,100,100,100,100,100,100"));
        vibrateOnIncomingRejected = prefs.getBoolean("vibrate_when_incoming_call_rejected", true);
        incomingRejectedVibration = vibrationPattern(prefs.getString("vibrate_when_incoming_call_rejected_pattern", "100,100,100"));
        vibrateOnIncomingBlocked = prefs.getBoolean("vibrate_when_incoming_call_blocked", true);
        incomingBlockedVibration = vibrationPattern(prefs.getString("vibrate_when_incoming_call_blocked_pattern", "100"));
        vibrateOnDialing = vibrateOnOutgoingDial = prefs.getBoolean("vibrate_when_outgoing_call_started", true);
        dialingVibratePattern = outgoingDialVibration = vibrationPattern(prefs.getString("vibrate_when_outgoing_call_started_pattern", "100"));
        vibrateOnOutgoingAlert = prefs.getBoolean("vibrate_when_outgoing_call_alerting", true);
        outgoingAlertVibration = vibrationPattern(prefs.getString("vibrate_when_outgoing_call_alerting_pattern", "500"));
        vibrateOnOutgoingAnswer = prefs.getBoolean("vibrate_when_outgoing_call_answered", true);
        outgoingAnswerVibration = vibrationPattern(prefs.getString("vibrate_when_outgoing_call_answered_pattern", "100,100,100"));
        vibrateOnOutgoingEnded = prefs.getBoolean("vibrate_when_outgoing_call_ended", true);
        outgoingEndedVibration = vibrationPattern(prefs.getString("vibrate_when_outgoing_call_ended_pattern", "100,100,200,200,100"));
        isSelectionLocked = prefs.getBoolean("vibrate_when_outgoing_call_not_answered", true);
        outgoingNotAnsweredVibration = vibrationPattern(prefs.getString("vibrate_when_outgoing_call_not_answered_pattern", "100,100,100,100,100,100,100,100,100"));
        vibrateOnOutgoingBusy = prefs.getBoolean("vibrate_when_outgoing_call_busy", true);
        outgoingBusyVibration = vibrationPattern(prefs.getString("vibrate_when_outgoing_call_busy_pattern", "1000"));
        vibrateOnOutgoingCancelled = prefs.getBoolean("vibrate_when_outgoing_call_cancelled", true);
        outgoingCancelledVibration = vibrationPattern(prefs.getString("vibrate_when_outgoing_call_cancelled_pattern", "100"));
        vibrateOnOutgoingRejected = prefs.getBoolean("vibrate_when_outgoing_call_rejected", true);
        outgoingRejectedVibration = vibrationPattern(prefs.getString("vibrate_when_outgoing_call_rejected_pattern", "500,500,500"));

        readListItemsActions(prefs);
    }

    /** A vibration pattern as the settings write it ("100,100,200"): a leading zero delay, then the given lengths. */
    public static long[] vibrationPattern(String text) {
        String[] parts = text.split(",");
        long[] pattern = new long[parts.length + 1];
        for (int i = 0; i < parts.length; i++) {
            try {
                pattern[i + 1] = Long.parseLong(parts[i].trim());
            } catch (NumberFormatException e) {
                pattern[i + 1] = 100;
            }
        }
        return pattern;
    }

    /** The buttons whose actions, icons and labels the settings configure (keys "cba_<button>_..."). */
    public static final String[] BUTTON_IDS = {
            "cba_bottommenu_contactsbutton",
            "cba_bottommenu_dialpadbutton",
            "cba_bottommenu_favoritesbutton",
            "cba_bottommenu_historybutton",
            "cba_bottommenu_leftbutton",
            "cba_bottommenu_middleleftbutton",
            "cba_bottommenu_middlerightbutton",
            "cba_bottommenu_rightbutton",
            "cba_dialpad_leftbutton",
            "cba_lists_expandeditem_action_button",
            "cba_lists_expandeditem_action_icon",
            "cba_lists_expandeditem_additional_button",
            "cba_lists_expandeditem_additional_button1",
            "cba_lists_expandeditem_additional_button2",
            "cba_lists_expandeditem_icon_alternate",
            "cba_lists_expandeditem_icon_sim1",
            "cba_lists_expandeditem_icon_sim2",
            "cba_lists_leftbutton",
            "cba_lists_rightbutton",
            "cba_topmenu_contactsbutton",
            "cba_topmenu_dialpadbutton",
            "cba_topmenu_favoritesbutton",
            "cba_topmenu_filteringbutton",
            "cba_topmenu_groupingbutton",
            "cba_topmenu_historybutton",
            "cba_topmenu_leftbutton",
            "cba_topmenu_menubutton",
            "cba_topmenu_middleleftbutton",
            "cba_topmenu_middlerightbutton",
            "cba_topmenu_modeheader",
            "cba_topmenu_modeicon",
            "cba_topmenu_rightbutton",
            "cba_topmenu_visiblitybutton",
    };

    /**
     * The screen's configurable parts: each button's configuration and the main menu's order, read
     * from the settings; the context menus' and channels' lists (which no part of the screen reads) and the
     * rows' item order start empty.
     */
    public void loadScreenConfiguration() {
        NullSafePreferences prefs = new NullSafePreferences(this);
        HashMap<String, ButtonConfig> configs = new HashMap<String, ButtonConfig>();
        // no view ids of their own (extra): the list's buttons are looked up by the list itself
        for (String id : BUTTON_IDS)
            configs.put(id, new ButtonConfig(id, id, false, new int[] {0, 0, 0}, new int[] {0, 0, 0}, new int[] {0, 0, 0},
                    true, new int[] {0, 0, 0}, false, 0, 0, 0, 0, new int[0]).loadPrefs(prefs));
        buttonConfigs = configs;
        if (cachedInfo == null) cachedInfo = new HashMap<String, Object>();
        if (clickableViewIds == null) clickableViewIds = new HashSet<Integer>();
        int[] menuIds = {7, 3, 1, 2, 8, 6, 0, 5, 9, 4};
        int[] menuTitles = {R.string.menu_goto, R.string.menu_favs, R.string.menu_call_log, R.string.menu_contacts,
                R.string.menu_view_mode_calllog, R.string.menu_new_contacts, R.string.menu_add_contacts,
                R.string.menu_clear_calllog, R.string.menu_edit_groups, R.string.menu_settings};
        mainMenuItems = new ArrayList<SavedListItem>();
        for (int i = 0; i < menuIds.length; i++)
            mainMenuItems.add(new SavedListItem("main_menu_items", getString(menuTitles[i]), i, menuIds[i], true).load(prefs));
        actionItems = new ArrayList<SavedListItem>();
        callLogMenuItems = new ArrayList<SavedListItem>();
        channelItems = new ArrayList<SavedListItem>();
        hiddenContacts = new ArrayList<SavedListItem>();
        listItemOrder = new ArrayList<SavedListItem>();
    }

    /**
     * The order of the header, navigator and dial-row buttons: the layout's order unless the user changed it.
     * Read from the screen's layout before the list (which puts its buttons in this order) is built.
     */
    public void loadButtonOrders() {
        NullSafePreferences prefs = new NullSafePreferences(this);
        View screen = getLayoutInflater().inflate(R.layout.main, null, false);
        dialRowItems = childOrder(screen, R.id.voicemailAndDialAndDelete, "dial_row_items", prefs);
        topHeaderItems = childOrder(screen, R.id.top_main_header_layout, "top_header_items", prefs);
        topMainMenuItems = childOrder(screen, R.id.top_navigator_menu_main, "top_main_menu_items", prefs);
        topCompactMenuItems = childOrder(screen, R.id.top_navigator_menu_compact, "top_compact_menu_items", prefs);
        bottomMainMenuItems = childOrder(screen, R.id.bottom_navigator_menu_main, "bottom_main_menu_items", prefs);
        bottomCompactMenuItems = childOrder(screen, R.id.bottom_navigator_menu_compact, "bottom_compact_menu_items", prefs);
    }

    /** The children of a layout of the screen, in the order the settings keep for them under the prefix. */
    private ArrayList<SavedListItem> childOrder(View screen, int layoutId, String prefix, NullSafePreferences prefs) {
        ArrayList<SavedListItem> items = new ArrayList<SavedListItem>();
        View layout = screen.findViewById(layoutId);
        if (layout instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) layout;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                String title = child.getId() != View.NO_ID ? getResources().getResourceEntryName(child.getId()) : String.valueOf(i);
                items.add(new SavedListItem(prefix, title, i, child.getId(), true).load(prefs));
            }
        }
        return items;
    }
    // END-NEW
    // BEGIN-GEN
    public static int accountFilterMode;
    public static boolean accountsOrdered;
    public static ArrayList<SavedListItem> actionItems;
    public static app.ui.EventsToast actionPanel;
    public static boolean add2CallButtonsInPhonesList;
    public static boolean allowEmail;
    public static boolean allowRecentRedial;
    public static String altRecentIds;
    public static int alternateSortMode;
    public static boolean animateScroll;
    public static boolean animationCacheEnabled;
    public static long[] answerVibratePattern;
    public static ActivityLock appSettings;
    public static boolean applyDialingRulesForSendCalls;
    public static boolean arrangeCallInfoByLayout;
    public static boolean autoBackup;
    public static int autoCreateDialRule;
    public static boolean autoDial2;
    public static boolean autoRunInBackground;
    public static boolean autoSpacingEnabled;
    public static int backgroundColor;
    public static boolean backgroundConfig;
    public static boolean backgroundMatch;
    public static int[] badgeBackgroundIndexes;
    public static int[] badgeColorIndexes;
    public static IconDrawables[] badgeIcons;
    public static String[] badgeLabels;
    public static boolean badgesVisible;
    public static int dialogItemPaddingTop;
    public static boolean batteryOptimisationNotifications;
    public static int blockedStyle;
    public static boolean boldMatch;
    public static ArrayList<SavedListItem> bottomCompactMenuItems;
    public static ArrayList<SavedListItem> bottomMainMenuItems;
    public static boolean bottomMenuCompact;
    public static int bottomOffset;
    public static HashMap<String, ButtonConfig> buttonConfigs;
    public static HashMap<String, Object> cachedInfo;
    public static boolean callDialogShown;
    public static boolean callInProgress;
    public static int callLogInfoRightMargin;
    public static int callLogInfoWidth;
    public static ArrayList<SavedListItem> callLogMenuItems;
    public static int callTypeIconHeight;
    public static boolean callogDateFormatEnabled;
    public static String callogDateFormatString;
    public static boolean callogRelativeDate;
    public static BackgroundSettings cbs_dialog_normal;
    public static ArrayList<SavedListItem> channelItems;
    public static boolean checkNavigationBar;
    public static boolean checkSelectVoiceRecorderEnabled;
    public static boolean checkVoiceRecordingEnabled;
    public static boolean classicBottomMenu;
    public static HashSet<Integer> clickableViewIds;
    public static int clr_theme_color_activity_backgroud;
    public static int clr_theme_color_dialog_background;
    public static int clr_theme_color_dialog_buttons_text;
    public static int clr_theme_color_dialog_divider;
    public static int clr_theme_color_dialog_list_divider;
    public static int clr_theme_color_dialog_secondary;
    public static int clr_theme_color_dialog_text;
    public static int clr_theme_color_dialog_title;
    public static int clr_theme_color_headerfooter_header;
    public static int clr_theme_color_headerfooter_icons;
    public static int clr_theme_color_headerfooter_text;
    public static int clr_theme_color_listview_buttons_divider;
    public static int clr_theme_color_listview_item_line1_color;
    public static int clr_theme_color_listview_item_line2_color;
    public static int clr_theme_color_listview_item_line3_color;
    public static int clr_theme_color_listview_list_divider;
    public static int clr_theme_color_listview_section_title;
    public static int clr_theme_color_numpad_digit_symbol;
    public static boolean colorMatch;
    public static boolean colorizeDualsimCallButtonsMenu;
    public static String columnCount;
    public static boolean compactLayout;
    public static boolean compactRows;
    public static boolean compactViewModeNumbersOfCallButton;
    public static int contactLimit;
    public static int contactsFilterMode;
    public static int contactsGroupMode;
    public static int currentMode;
    public static String customDateFormat;
    public static boolean customItemOrder;
    public static boolean customLowerCase;
    public static boolean customScrollFriction;
    public static int daysToDisable;
    public static boolean debugPreciseCallState;
    public static int defaultFilterMode;
    public static boolean defaultSearchLayoutStyle;
    public static int defaultSortMode;
    public static boolean defaultTopHeaderStyle;
    public static String dialNumber;
    public static ArrayList<SavedListItem> dialRowItems;
    public static boolean dialRulesChanged;
    public static boolean dialToneEnabled;
    public static int dialingMode;
    public static long[] dialingVibratePattern;
    public static boolean dialpadVibrate;
    public static int digitWidth;
    public static int dividerHeight;
    public static boolean dividerUseDrawable;
    public static boolean drawingCacheEnabled;
    public static boolean dualSimSupported;
    public static int dualSimTestMode;
    public static boolean emui810AutostartOptimizationNotifications;
    public static boolean enableSearch;
    public static boolean enableSwipeAnimationsInLists;
    public static boolean enable_dualsim_support;
    public static long[] endVibratePattern;
    public static Set<String> excludedKeys;
    public static int favoriteSortMode;
    public static int favoritesFilterMode;
    public static String filterText;
    public static int filterType;
    public static boolean flagN4;
    public static String footer;
    public static boolean formattingRulesChanged;
    public static String ftsQueryExtra = ""; // none until a search sets them (the section navigator reads both)
    public static String ftsQueryText = "";
    public static boolean gradientDividers;
    public static String groupFilterLabel;
    public static boolean hasError;
    public static boolean hasSimFilter;
    public static ArrayList<SavedListItem> hiddenContacts;
    public static String hiddenNumberLabel;
    public static boolean hideDuplicateNumberInCalls;
    public static boolean hideSearchBox;
    public static int highlightBackColor;
    public static boolean highlightBackground;
    public static int highlightBackgroundColor;
    public static boolean highlightBold;
    public static boolean highlightForeground;
    public static int highlightForegroundColor;
    public static boolean highlightItalic;
    public static boolean highlightPrefix;
    public static boolean highlight_calls_incoming_typeicon;
    public static int highlight_calls_incoming_typeicon_color;
    public static boolean highlight_calls_missed_typeicon;
    public static int highlight_calls_missed_typeicon_color;
    public static boolean highlight_calls_outgoing_typeicon;
    public static int highlight_calls_outgoing_typeicon_color;
    public static Object historyController;
    public static Object iabSkuDetails;
    public static int iconSize;
    public static long[] incomingAnswerVibration;
    public static long[] incomingBlockedVibration;
    public static long[] incomingEndVibration;
    public static long[] incomingMissedVibration;
    public static long[] incomingRejectedVibration;
    public static boolean inputCleared;
    public static boolean isAltSelectionLocked;
    public static boolean isLocked;
    public static boolean isSelectionLocked;
    public static boolean isStarredEnabled;
    public static boolean isSyncing;
    public static int itemPaddingBottom;
    public static int itemPaddingLeft;
    public static int itemPaddingRight;
    public static int itemPaddingTop;
    public static boolean keepScreenOn;
    public static int keyHeight;
    public static boolean lastCallTimeRecentOnly;
    public static String lastSearchQuery;
    public static String lastSearchQuery2 = "";
    public static long launchCount;
    public static int listDividerHeight;
    public static ArrayList<SavedListItem> listItemOrder;
    public static int dialogItemPaddingBottom;
    public static int listRowStyle;
    public static boolean lists_animation_cache_enabled;
    public static boolean lists_drawing_cache_enabled;
    public static boolean lists_scrolling_cache_enabled;
    public static int loadMode;
    public static boolean loaderActive;
    public static Object mActivityToast;
    public static ArrayList<SavedListItem> mainMenuItems;
    public static int dialogItemPaddingLeft;
    public static boolean measureSearchLayoutHeight;
    public static boolean miui10plusAutostartOptimizationNotifications;
    public static boolean miui10plusNotificationOptimizationNotifications;
    public static int navigatorMode;
    public static boolean navigatorOnTop;
    public static boolean needsListRefresh;
    public static boolean needsMenuRefresh;
    public static boolean needsSearchRefresh;
    public static boolean needsShortcutsCreation;
    public static long[] outgoingAlertVibration;
    public static long[] outgoingAnswerVibration;
    public static long[] outgoingBusyVibration;
    public static long[] outgoingCancelledVibration;
    public static long[] outgoingDialVibration;
    public static long[] outgoingEndedVibration;
    public static long[] outgoingNotAnsweredVibration;
    public static long[] outgoingRejectedVibration;
    public static boolean overlayFollowsFinger;
    public static boolean override_base_colors_of_theme;
    public static boolean override_dialogs_buttons;
    public static int photoDrawStrokeOffset;
    public static int photoDrawStrokeWidth;
    public static int photoDrawType;
    public static String recentIds;
    public static int rightButtonWidth;
    public static long[] ringVibratePattern;
    public static int scrollPosition;
    public static boolean searchHintEnabled;
    public static boolean searchHintSuppressed;
    public static int searchLayoutStyle;
    public static Set<String> searchOptions;
    public static int searchStage;
    public static int selectedPosition;
    public static boolean separatorSearchEnabled;
    public static boolean shadow_call_type_icons;
    public static boolean shadow_dualsim_call_buttons_list;
    public static boolean shadow_dualsim_call_buttons_menu;
    public static float shadow_size_call_type_icons;
    public static float shadow_size_dualsim_call_buttons_list;
    public static float shadow_size_dualsim_call_buttons_menu;
    public static boolean showCallCount = true;
    public static boolean showCallDuration;
    public static boolean showCallTime;
    public static boolean showCallTypeDescriptionMainlists;
    public static boolean showCallTypeDescriptionStatistics;
    public static boolean showCallTypeText;
    public static boolean showContactStats;
    public static boolean showContactStatsInCallLog;
    public static boolean showHints;
    public static boolean showLastCallTime;
    public static boolean showRelativeTime;
    public static boolean showTimeOnlyForRecentCalls;
    public static boolean skipAdjustedOutgoingVibration;
    public static int[] slotColorResources;
    public static String[] slotDescriptions;
    public static boolean swapNavigatorMenus;
    public static int todayEventsOnContactDetails;
    public static ArrayList<SavedListItem> topCompactMenuItems;
    public static ArrayList<SavedListItem> topHeaderItems;
    public static int topHeaderStyle;
    public static ArrayList<SavedListItem> topMainMenuItems;
    public static int topMenuHeight;
    public static String unknownDualSimMode;
    public static String unknownNumberLabel;
    public static boolean useCustomDateFormat;
    public static boolean useMainBottomNavigator;
    public static boolean vibrateOnAnswer;
    public static boolean vibrateOnDialing;
    public static boolean vibrateOnEnd;
    public static boolean vibrateOnIncomingAnswer;
    public static boolean vibrateOnIncomingBlocked;
    public static boolean vibrateOnIncomingEnd;
    public static boolean vibrateOnIncomingMissed;
    public static boolean vibrateOnIncomingRejected;
    public static boolean vibrateOnOutgoingAlert;
    public static boolean vibrateOnOutgoingAnswer;
    public static boolean vibrateOnOutgoingBusy;
    public static boolean vibrateOnOutgoingCancelled;
    public static boolean vibrateOnOutgoingDial;
    public static boolean vibrateOnOutgoingEnded;
    public static boolean vibrateOnOutgoingRejected;
    public static boolean vibrateOnRing;
    public static boolean wildcardSearchEnabled;
    public static boolean zeroAsSeparator;
    // END-GEN
}
