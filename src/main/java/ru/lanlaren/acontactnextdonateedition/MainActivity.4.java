/*
 * Builds the main contact list and dialer screen. onCreate reads colors from styled attributes of
 * the chosen theme and paints the layers of the button, menu, dialog and list-section drawables
 * with them. It hands the results to myApplication.themeDrawables and fills the static SIM slot
 * background tables from themeColors. It then wires up the layout, the list, an overlay hint view
 * and the view mode. The first create in a process also registers a call-state listener and two
 * content observers, which share MyPhoneStateListenerEvent: a ringing or off-hook call sets it, a
 * call log change clears it, and while it is set, contact changes do not refresh the images cache.
 */
package ru.lanlaren.acontactnextdonateedition;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the list scroll, click, long-click and item listener interfaces itself, so the
 * activity instance can be passed wherever any of these listeners is expected.
 */
public class MainActivity extends Activity
    implements AbsListView.OnScrollListener, View.OnClickListener,
               View.OnLongClickListener, AdapterView.OnItemClickListener,
               AdapterView.OnItemLongClickListener {

  /**
   * Recomputed from SDK_INT at the start of every onCreate, so it reads false until the first
   * create has run.
   */
  public static boolean SDK_VER_GE_16 = false; // Android 4.1 or above

  // Theme colors
  public static int clr_theme_color_dialer_button_number;
  /**
   * Holds a color despite its name: onCreate resolves the theme_drawable_Divider attribute to a
   * resource id and reads that id with getColor.
   */
  public static int clr_theme_drawable_Divider;
  /**
   * Also a color; onCreate uses it as the stroke color of the dialog drop-shadow background.
   */
  public static int clr_theme_drawable_DividerDark;

  /**
   * Static, so it survives recreation of the activity. It is read from the default_view_mode
   * preference only in the first create of a process, and otherwise keeps the last value. The
   * initial 2 equals that preference's fallback.
   */
  private static int iCurrentViewMode = 2;

  /**
   * Wall-clock milliseconds, taken as the very first step of onCreate, before crash-log handling
   * and theme work.
   */
  private long programStartTime = 0;

  // View mode (history mode, favorites mode) dynamically changed by user
  public static int iCurrentHistroryMode = 0;
  /**
   * Like iCurrentHistroryMode, loaded from its preference (fallback "0") only in the first create;
   * later creates keep whatever value it holds.
   */
  public static int iCurrentFavoritesMode = 0;

  /**
   * Reset to false on every create and set true only inside the run-once block, so it marks the
   * one create that also did the process-wide setup.
   */
  public static boolean bLoadAfterCreateOnce = false;
  /**
   * Cleared at the end of the run-once block. Because it is static, the listener registration, the
   * observer registration and the DBService start never repeat when the activity is created again
   * in the same process.
   */
  public static boolean bRunCreateOnce = true;

  /**
   * Refreshed from GetDualSIMType on each create; only the value 0 lets the model-specific DualSIM
   * settings task run.
   */
  static int iDualSIMType = 0;

  /**
   * Static, so the listener registered with mTM in the first create stays referenced by every
   * later activity instance.
   */
  private static MyPhoneStateListener myPhoneStateListener = null;
  private static TelephonyManager mTM = null;

  /**
   * Both observers are created and registered once per process. They are inner classes, so each
   * one holds the activity instance that created it.
   */
  private  static MyRawContactsContentObserver myRawContactsContentObserver = null;
  private static MyCalllogContentObserver myCalllogContentObserver = null;

  /**
   * Created in a field initializer while the activity is constructed on the main thread, so
   * runnables posted to it run there, after the current onCreate returns.
   */
  private Handler mHandler = new Handler();
  /**
   * Set true by the posted runnable just before mBigHintText is added to the window, so it tells
   * whether that overlay has been attached.
   */
  private boolean mBigHintReady;
  /**
   * Inflated without a parent and added to the WindowManager as a window of its own rather than to
   * the activity layout; it starts INVISIBLE.
   */
  private TextView mBigHintText;
  private WindowManager mWindowManager;

  private boolean mShowT9Keyboard;
  /**
   * Static. When true, onCreate calls toggleDialpad(false); otherwise it sets mShowT9Keyboard to
   * true.
   */
  private static boolean hideT9OnStart;

  private TextView tvHeaderMain;
  private ProgressBar pbWait;

  private ListView myContactList;
  private ContactListAdapter myAdapter;

  private ImageButton dialButton;
  private ImageButton deleteButton;

  /**
   * Holds a single space, so it has one line of height; it is appended below the last list row.
   */
  private TextView ContactList_footerView;

  private TextView digitsView;
  /**
   * Both start at 1.0 in onCreate.
   */
  private float digitsViewDefaultFontScale, digitsViewCurrentFontScale;

  /**
   * True when at least one installed activity resolves ACTION_RECOGNIZE_SPEECH, and false on a
   * device with no recognizer.
   */
  private boolean voice_recognize_enabled;
  private boolean bOnPause;

  /**
   * Display density factor, set on each create before any drawable work. It converts dp values to
   * pixels; for example, the dialog corner radius is multiplied by it.
   */
  public static float metricsDensity = 0;

  public static int clr_theme_color_application_backgroud_color;

  public static int clr_theme_color_light_buttons_background;
  public static int clr_theme_color_light_buttons_foreground;

  public static int clr_theme_color_dark_buttons_background;
  public static int clr_theme_color_dark_buttons_foreground;

  public static int clr_theme_color_dialog_title_text;

  public static int clr_theme_color_light_buttons_background_startcolor;
  public static int clr_theme_color_listview_item_highlight;

  public static int clr_theme_color_dialer_button_primary;
  public static int clr_theme_color_dialer_button_secondary;

  public static int width_stroke_border;
  /**
   * Used as they stand when onCreate styles the dialog drop-shadow: the stroke width directly, the
   * corner radius after scaling by metricsDensity. Both are read only after
   * readOnCreatePreferences.
   */
  public static int dialogs_corners_radius;

  /**
   * When true, onCreate halves the contact list's scroll friction.
   */
  public static boolean little_friction_on_scrolling_lists = true;

  /**
   * Must hold at least 55 entries before the SIM slot loop runs, because that loop reads indices
   * 0, 3, …, 54. FillThemeColors is called before the loop in onCreate.
   */
  public static ArrayList<ThemeColors> themeColors;

  // SIM slot backgrounds: 19 colors, each in a light, dark and gradient variant
  public static Drawable[] mSIMSlotsBackground;
  /**
   * Parallel to mSIMSlotsBackground and indexed color*3+variant, where variant 0 is Light, 1 is
   * Dark and 2 is Gradient. The Gradient entry stores the 500 color, the same as Light.
   */
  public static int[] mSIMSlotsBackgroundColor;
  /**
   * Each entry is the color's title plus ".Light", ".Dark" or ".Gradient", indexed like the other
   * two arrays.
   */
  public static String[] mSIMSlotsBackgroundTitle;
  public static boolean b_forms_background_rounded_edge = true;
  /**
   * Forced true in onCreate when the device has no permanent menu key; otherwise it keeps its
   * value, and false hides ib_mainOptionsMenu.
   */
  public static boolean b_menu_button_on_screen = true;

  // Drawables for buttons used in the Theme
  private LayerDrawable ld_button_normal;
  private LayerDrawable ld_button_pressed;
  private LayerDrawable ld_button_selected;

  private LayerDrawable ld_button_dark_normal;
  private LayerDrawable ld_button_dark_pressed;
  private LayerDrawable ld_button_dark_selected;

  private LayerDrawable ld_menu_normal;
  private LayerDrawable ld_menu_pressed;

  private LayerDrawable ld_listview_section;
  private LayerDrawable ld_dialog_title;

  /**
   * Created first in onCreate, so a force close in the previous run is detected and its log saved
   * before any other startup work can fail.
   */
  private LogCollector mLogCollector;

  // Call log changes reset the phone state event flag
  private class MyCalllogContentObserver extends ContentObserver
  {
    /**
     * With a null Handler, onChange is called directly on the thread that delivers the
     * notification instead of being posted to a looper.
     */
    public MyCalllogContentObserver()
    {
      super(null);
    }

    @Override
    public boolean deliverSelfNotifications()
    {
      // Returning true means self-change notifications are delivered too.
      return true;
    }

    @Override
    public void onChange(boolean selfChange)
    {
      super.onChange(selfChange);
      Log.w("MainActivity", "MyContentObserverCalllog - Event");
      // Clearing the flag ends the call window, so raw contact changes that arrive after the call
      // log is written refresh the images cache again.
      MainActivity.MyPhoneStateListenerEvent = false;
    }
  }

  // Raw contacts changes refresh the images cache unless caused by a call
  private class MyRawContactsContentObserver extends ContentObserver
  {
    public MyRawContactsContentObserver()
    {
      super(null);
    }

    @Override
    public boolean deliverSelfNotifications()
    {
      return true;
    }

    @Override
    public void onChange(boolean selfChange)
    {
      super.onChange(selfChange);
      Log.w("MainActivity", "MyRawContactsContentObserver - Event");
      // Contact changes skip the cache refresh while the flag is set. For example, RINGING sets
      // it, a raw contact update that arrives then is ignored, the call log write clears the flag,
      // and the next update triggers a refresh.
      if (!MainActivity.MyPhoneStateListenerEvent)
      {
        // myAdapter is assigned in onCreate before the observers are registered, so it is set by
        // the time any change arrives; this call runs on the notifying thread.
        MainActivity.this.myAdapter.imageLoader.ForceCheckAndUpdateImagesCache();
      }
    }
  }

  private class MyPhoneStateListener extends PhoneStateListener
  {
    @Override
    public void onCallStateChanged(int state, String incomingNumber)
    {
      // Only RINGING and OFFHOOK set MyPhoneStateListenerEvent. IDLE only reads it, so the idle
      // vibration fires only after one of those states and before a call log change clears the
      // flag. Any other state value is ignored.
      switch (state)
      {
        case TelephonyManager.CALL_STATE_IDLE:
          if (MainActivity.MyPhoneStateListenerEvent && MainActivity.bVibrateWhenCall)
          {
            MainActivity.this.vibrate(50);
          }
          break;
        case TelephonyManager.CALL_STATE_RINGING:
          MainActivity.MyPhoneStateListenerEvent = true;
          // With bFinishWhenCall, the activity finishes as soon as a call starts ringing.
          if (MainActivity.bFinishWhenCall)
          {
            MainActivity.this.activityFinish();
          }
          break;
        case TelephonyManager.CALL_STATE_OFFHOOK:
          // OFFHOOK also covers calls placed from the device, so the flag is set even when no
          // RINGING state came first.
          MainActivity.MyPhoneStateListenerEvent = true;
          if (MainActivity.bVibrateWhenCall)
          {
            MainActivity.this.vibrate(50);
          }
          if (MainActivity.bFinishWhenCall)
          {
            MainActivity.this.activityFinish();
          }
          break;
        default:
          break;
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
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
    // so the attributes resolve against myApplication.mThemeId.
    super.onCreate(savedInstanceState);
    setTheme(myApplication.mThemeId);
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
    myApplication.themeDrawables = new ThemeDrawables(clr_theme_color_dark_buttons_foreground, clr_theme_color_light_buttons_foreground, clr_theme_color_dark_buttons_background, clr_theme_color_light_buttons_background);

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

    digitsView = (TextView) this.findViewById(R.id.digitsText);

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
    mHandler.post(new Runnable()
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

      // Start DBService
      Intent intent = new Intent(this, DBService.class);
      this.startService(intent);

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

}
