/*
 * Runs the dialer screen. It registers itself as the click, long-click, scroll and list-item
 * listener for the keypad, header, navigation buttons and contact list, and adds SwipeDetector
 * touch listeners for swipe gestures. A call starts in doCallProceed, which does one of three
 * things: opens the number in the system contacts dialer, places a direct ACTION_CALL, or, for
 * dual-SIM type 1, picks a SIM (sometimes through a selection dialog) and hands off to doCallMTK.
 * doCallMTK reads the number back from the static strDialedNumber, so doCallProceed must store it
 * first. Every launch path sets bFinishOnPause before it starts an activity or sends a broadcast.
 */
package ru.lanlaren.acontactnextdonateedition;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The activity is its own listener for clicks, long clicks, list scrolling and list items, so each
 * handler must tell apart the views it receives.
 */
public class MainActivity extends Activity implements
    AbsListView.OnScrollListener, View.OnClickListener,
    View.OnLongClickListener, AdapterView.OnItemClickListener,
    AdapterView.OnItemLongClickListener {

    /**
     * Read by doCallProceed: 0 places a direct call, 3 shows the SIM selection dialog, 2 calls
     * doCallMTK(1), and any other value calls doCallMTK(0) when no SIM was given.
     */
    private int iDialMode;
    /**
     * Static hand-off between doCallProceed and doCallMTK. It is written before any dual-SIM
     * routing, and the dialog's row listeners read it later through doCallMTK.
     */
    public static String strDialedNumber = "";
    private ImageButton deleteButton;
    private ImageButton dialButton;
    private TextView digitsView;
    private ImageButton btnModeIndicator;
    private ImageButton btnLeftCompact;
    private ImageButton btnRightCompact;
    private ImageButton btnMiddle0Compact;
    private ImageButton btnMiddle1Compact;
    private Button btnDialpad;
    private Button btnFavorites;
    private Button btnHistory;
    private Button btnContacts;
    private ListView myContactList;
    /**
     * When true, doCallProceed skips all SIM handling and only opens the number in the contacts
     * app's dialer with ACTION_DIAL.
     */
    public static boolean bDialOverPhone;
    /**
     * Used only when iDualSIMSubType is -1. It picks one of six intent formats in doCallMTK, and
     * any value outside 1..6 shows a toast and places no call.
     */
    public static int iManuaDualSIMMode = 1;
    /**
     * When true, each launch path calls activityFinish right after starting the call.
     */
    public static boolean bFinishWhenCall = false;
    /**
     * 0 means calls never choose a SIM. 1 routes calls through doCallMTK, which returns at once
     * for any other value.
     */
    static int iDualSIMType = 0;
    /**
     * Chosen in doCallMTK: 0 and 3 use a simId extra, 4 uses a slot extra, 1 and 2 send a
     * broadcast, -1 defers to iManuaDualSIMMode, and anything else shows an error toast. Sub-type
     * 3 also skips the selection dialog in doCallProceed.
     */
    static int iDualSIMSubType = 0;
    /**
     * Default LG subscription; in manual mode 5 a call on another SIM first sends the SIM switching broadcast.
     */
    public static int LG_DEFAULT_SUBSCRIPTION = 0;


    /**
     * Set to true once filtering finds nothing. It lets updateFilter skip recalculation while
     * digits are only being appended.
     */
    private static boolean noMatches = false;

    /**
     * Colour of the middle stop in the transparent-to-colour-to-transparent divider gradients of
     * the SIM selection dialog.
     */
    public static int clr_theme_drawable_DividerDark;
    /**
     * Indexed by the numeric strings stored in the dualsim_simN_background_color preferences. The
     * defaults "0", "1" and "2" need at least three entries.
     */
    public static Drawable[] mSIMSlotsBackground;

    /**
     * One detector per view, except that btnDialpad and btnMiddle1Compact share
     * onTouchListenerBtnKeyBoard. Each compact button also shares the detector of its full-size
     * counterpart.
     */
    private final SwipeDetector onTouchListenerBtnDial = new SwipeDetector(true);
    private final SwipeDetector onTouchListenerBtnDelete = new SwipeDetector(true);
    private final SwipeDetector onTouchListenerDigits = new SwipeDetector(true);
    private final SwipeDetector onTouchListenerKeyboardUpDn = new SwipeDetector(true);
    private final SwipeDetector onTouchListenerBtnFavorites = new SwipeDetector(true);
    private final SwipeDetector onTouchListenerBtnHistory = new SwipeDetector(true);
    private final SwipeDetector onTouchListenerBtnContacts = new SwipeDetector(true);
    private final SwipeDetector onTouchListenerBtnKeyBoard = new SwipeDetector(true);
    /**
     * The list uses SwipeDetectorLV rather than SwipeDetector.
     */
    private final SwipeDetectorLV onLVItemTouchListener = new SwipeDetectorLV();

    /**
     * Set to true just before every call or dial launch. activityFinish moves the task to the
     * background only while it is still false.
     */
    private boolean bFinishOnPause = false;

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

    }
