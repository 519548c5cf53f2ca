/*
 * Part of the dialer's main activity: static helpers that strip a phone number down to dialable
 * symbols and paint matched ranges of a contact name with spans chosen by static style flags, plus
 * one-time preference migrations that each run only while their preference flag is still true and
 * then clear it. Broadcast receivers store the default subscription, show or dismiss a single
 * shared loading dialog, and trigger recalculate() on a reload event. The bound DBService also
 * triggers recalculate() once it connects, and mBound tells whether mService may be used.
 */
package ru.lanlaren.acontactnextdonateedition;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.io.File;

public class MainActivity extends Activity implements AbsListView.OnScrollListener, View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Static, so it is readable without an activity instance; the subscription receiver overwrites
     * it.
     */
    public static int LG_DEFAULT_SUBSCRIPTION = 0;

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
        
    // Match Style Variable
    private static final StyleSpan ITALIC_STYLE = new StyleSpan(Typeface.ITALIC);
    /**
     * A single shared span instance; setSpan on a Spannable that already holds it moves it, so
     * applyHighlight gives each style to only one range per name.
     */
    private static final StyleSpan BOLD_STYLE = new StyleSpan(Typeface.BOLD);

    /**
     * Style switches read by the static highlight helpers; each true flag adds one span type to a
     * matched range.
     */
    private static boolean matchedDigits;
    private static int imatchedDigitsColor;
    private static ForegroundColorSpan matchedDigitsColor;
    private static boolean matchedBold;
    private static boolean matchedHighlight;
    private static int imatchedHighlightColor;
    private static BackgroundColorSpan matchedHighlightColor;
    private static boolean matchedItalics;
    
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
    private final SwipeDetectorLV onLVItemTouchListener = new SwipeDetectorLV();
    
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
    
    public ProgressDialog dialogLoading;
    
    DBService mService;
    boolean mBound = false;
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, 
            IBinder service) {
        
            // The binder must be DBService.LocalBinder, or this cast throws ClassCastException.
            DBService.LocalBinder binder = (DBService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
            // The list is recalculated as soon as the service is available.
            recalculate();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // mService keeps its last value; only mBound marks whether it is still connected.
            mBound = false;
        }
    };    
    
    boolean programStartDone=false;
    private long programStartTime;
    private TextView tvHeaderMain;
    
    BroadcastReceiver onReloadListEvent = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            // Ignores a null intent; any non-null intent triggers recalculate().
            if (intent==null) return;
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
    private Handler mHandler = new Handler();
    private SearchTask mSearchTask = new SearchTask();

    private BigHintRemoveWindow mBigHintRemoveWindow = new BigHintRemoveWindow();
    private String mBigHintPrevLetter = "";
    private boolean mBottomNavigation = false;
    private float fBottomInterfaceScale = 1.0f;
    private float fBottomInterfaceScaleLabels = 1.0f;
    private int iPrevisionViewMode = -1;

    /**
     * Posted through mHandler, it runs removeBigHintWindow() later; one instance is held in
     * mBigHintRemoveWindow, and Handler.removeCallbacks matches by instance, so reusing it lets a
     * pending removal be cancelled.
     */
    private final class BigHintRemoveWindow implements Runnable {
        @Override
        public void run() {
            removeBigHintWindow();
        }
    }
}
