/*
 * Handles the dialer screen's long presses, its Back key and a few helpers. Long presses on the
 * mode buttons pick a view mode (0 favorites, 1 history, 2 contacts) and open a dialog to choose a
 * contact group, history mode or favorites mode; long presses on digit keys call stored speed-dial
 * numbers, and the digits field offers a clipboard and voice menu. Nearly every long-press branch
 * first asks CheckDialpadSwipe and does nothing further when it returns false, and most paths end
 * in toggleDrawable. Dialog choices update the public static mode fields, and may save them with
 * SavePreferencesStringKey before reloading data through mService.contactAccessor and calling
 * recalculate. playTone uses the ToneGenerator only under mToneGeneratorLock, and
 * digitsViewsetText narrows the text so a number fits its field.
 */
package ru.lanlaren.acontactnextdonateedition;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity
extends Activity
implements AbsListView.OnScrollListener, View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
  private TextView digitsView;
  private ImageButton deleteButton;
  private ImageButton dialButton;
  /**
   * Name of the contact group chosen in the group dialog; it is set to an empty string when the
   * chosen entry has no " (" after its first character, which includes the "all" entry, and it is
   * saved under contacts_group_default.
   */
  public static String sCurrentContactsGroup="";
  private ImageButton btnLeftCompact;
  private ImageButton btnRightCompact;
  private Button btnContacts;
  private Button btnDialpad;
  private Button btnFavorites;
  private Button btnHistory;
  private float digitsViewCurrentFontScale;
  private float digitsViewDefaultFontScale;
  /**
   * Each holds one of R.id.btnFavorites, R.id.btnHistory or R.id.btnContacts, naming the mode a
   * compact side button stands for; a long press switches on these values, and any other value
   * changes no mode.
   */
  private static int btnLeftCompact_ID,btnRightCompact_ID;
  private ImageButton btnMiddle0Compact;
  private ImageButton btnMiddle1Compact;
  public static boolean bShowNavigationSections=false;

  // 0 - избранное, 1 - история, 2 - контакты
  private static int iCurrentViewMode=2;
  /**
   * In classic mode a long press on dialButton toggles the dialpad when voice search is off;
   * otherwise that press can only start voice search.
   */
  public static boolean bottom_menu_classic_mode=false;
  /**
   * Index into R.array.history_modes, which is the position picked in the history dialog.
   */
  public static int iCurrentHistroryMode=0;
  public static int iCurrentFavoritesMode=0;

  /**
   * When true, the history and favorites mode picks are written to preferences as strings.
   */
  private boolean bAutosaveChangesModes;

  /**
   * Gates every voice-search menu entry and startVoiceRecognitionActivity itself.
   */
  private boolean voice_recognize_enabled;

  private ToneGenerator mToneGenerator;
  /**
   * playTone checks mToneGenerator for null and calls startTone inside this lock, so both steps
   * see the same instance.
   */
  private Object mToneGeneratorLock=new Object();
  /**
   * When false, playTone returns at once without querying the ringer mode.
   */
  private static boolean mDTMFToneEnabled;

  DBService mService;
    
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
}
