/*
 * Drives a screen built from a contact list and a numeric keypad that can be shown or hidden. Key
 * codes become characters in the digits field. When a click arrives, the swipe detector attached
 * to the tapped view (or to a list row) is checked first, so a swipe can cycle the view mode, show
 * or hide the keypad, or trigger a row action instead of the click. The keypad's visibility drives
 * both the bottom-menu button images and the list footer's height. Because of this, toggleDialpad
 * recomputes both after every visibility change.
 */
package ru.lanlaren.acontactnextdonateedition;

import android.app.Activity;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class MainActivity extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener, View.OnClickListener, View.OnLongClickListener  {

    /**
     * Cycles through 0, 1 and 2 on horizontal swipes and starts at 2. Being static, it keeps its
     * value for as long as the class stays loaded, not just for one activity instance.
     */
    private static int iCurrentViewMode = 2;
    private ListView myContactList;
    private ContactListAdapter myAdapter;
    private TextView ContactList_footerView;

    public static boolean show_voice_recognize_button = true;

    public static boolean bKeyboardExpandCallButton = false;

    /**
     * Chooses between the classic bottom menu (a single dial button) and the compact one (middle
     * buttons). toggleDrawable updates only the set of buttons that matches this flag.
     */
    public static boolean bottom_menu_classic_mode = false;
	/**
	 * Takes effect only together with iDualSIMType == 1, which is when toggleDrawable may split
	 * the middle area into two buttons.
	 */
	public static boolean bottom_menu_compact_mode_dual = true;

    private TextView digitsView;

    private ImageButton dialButton;

    private ImageButton btnMiddle0Compact;
    private ImageButton btnMiddle1Compact;
    /**
     * Width of one middle compact button. When only one middle button is visible, it is given
     * twice this width so that it fills the space of both.
     */
    public static int btnMiddleCompact_Width;
    
    private ImageButton deleteButton;

	/**
	 * When false, the no-argument vibrate() does nothing. initVibrationPattern also clears it when
	 * the resource pattern is missing.
	 */
	private boolean prefVibrateOn;

	
	private boolean mShowT9Keyboard;

	/**
	 * Fetched lazily on first use by either vibrate method, so it may stay null if vibration is
	 * never requested.
	 */
	private Vibrator mVibrator;
	private long[] mVibratePattern;
	
	/**
	 * Only the value 1 is tested in the code shown. With that value, the compact dual mode shows
	 * two middle buttons while the keypad is visible.
	 */
	static int iDualSIMType = 0;

    private boolean voice_recognize_enabled;

	
    /**
     * One detector per touchable view, so that each click can ask whether the gesture on that
     * particular view was a swipe. CheckDialpadSwipe maps view ids to these fields, and some
     * classic and compact buttons share a detector.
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


    /**
     * Shared by list rows and read by CheckLVSwipe when a row click arrives.
     */
    private final SwipeDetectorLV onLVItemTouchListener = new SwipeDetectorLV();

    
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
            
            if (onLVItemTouchListener.getAction() == SwipeDetectorLV.Action.RL)
            {
            	ClickAction(view,10);
            }
            else if (onLVItemTouchListener.getAction() == SwipeDetectorLV.Action.LR) 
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
    
}
