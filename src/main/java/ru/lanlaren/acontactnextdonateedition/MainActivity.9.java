/*
 * Handles results that child screens return to the main contacts activity: a preference reload, a
 * section choice, a dial outcome and speech recognition. For the preference reload, it snapshots
 * every static setting, reloads them through setPreferences() and the contact accessor, then
 * compares old and new values. From that comparison it chooses an application restart, an activity
 * restart after a data reload, or a reread of the visible list. A section result scrolls the list,
 * and a dial result places a call or recalculates. Recognized speech has spoken symbol names
 * replaced and goes to startVoiceRecognitionResult, through a choice dialog when several
 * candidates exist. All settings are shared through static fields, so the snapshot must be taken
 * before the reload for the comparisons to mean anything.
 */
package ru.lanlaren.acontactnextdonateedition;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/**
 * Settings live in static fields, so all instances share one copy and the public ones are visible
 * across the package; the preference branch of onActivityResult diffs these fields before and
 * after a reload to decide how much must be refreshed.
 */
public class MainActivity extends Activity
  implements AbsListView.OnScrollListener, View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
  /**
   * Corner radius for dialogs; a change here or in width_stroke_border after a reload sets
   * bNeedApplicationRestart rather than triggering a lighter refresh.
   */
  public static int dialogs_corners_radius;
  public static int width_stroke_border;
  /**
   * Selects which list is on screen, starting at 2; in onActivityResult, 0 pairs with the
   * favorites reload, 1 with the call-log regrouping, SIM-slot checks and recalculate(), and 2
   * with the contacts-group reload.
   */
  private static int iCurrentViewMode = 2;
  /**
   * Fixed 50-entry tables indexed by SIM slot, starting as null names and zero values; the
   * preference branch copies all 50 names with new String(...), so every entry must be non-null by
   * then or the copy throws a NullPointerException.
   */
  public static String[] sSIMSlotsNames = new String[50];
  public static int[] sSIMSlotsBGValues = new int[50];
  /**
   * Name of the contacts group in use, starting empty; a change after a reload triggers
   * LoadGroupItems and, in view mode 2, a header refresh and a reread.
   */
  public static String sCurrentContactsGroup = "";
  public static boolean bShowListItemRightButton = true;
  public static boolean bEnableRedefineActionsOnPhoto = true;
  /**
   * This file only ever sets these two flags to true and never clears them, so once raised they
   * stay raised for the rest of this method and any later result.
   */
  public static boolean bNeedActivityRestart = false;
  public static boolean bNeedApplicationRestart = false;
  /**
   * A change to this or to the bottom-menu and call-button flags below, compared after a reload,
   * sets bNeedApplicationRestart.
   */
  public static boolean little_friction_on_scrolling_lists = true;
  public static boolean bottom_menu_classic_mode = false;
  public static boolean bottom_menu_compact_mode_dual = true;
  public static boolean bottom_menu_compact_mode_lefthand = true;
  public static boolean add_2_call_buttons_in_phones_list = true;
  public static boolean colorize_dualsim_call_buttons = true;
  /**
   * Sizes checked after a reload: a new bottom_menu_menu_height forces an application restart,
   * while new list button or photo widths only force a reread; a new photo width also refreshes
   * the image cache first.
   */
  public static int bottom_menu_menu_height = 48;
  public static int listview_right_button_width = 48;
  public static int listview_photo_width = 56;
  /**
   * A change of the match type counts as a data change: the contact accessor rebuilds its query
   * strings and alphabet and reloads all tables, then an activity restart is requested.
   */
  public static int matchSearchType;
  public static int photo_drawtype = 2;
  private static boolean showContactPictures;
  /**
   * Compared as sTempssearchAlphabet.equals(searchAlphabet), so the value held before the reload
   * must be non-null; the new value may be null and simply compares unequal.
   */
  private static String searchAlphabet;
  /**
   * Font settings come in groups per text element, each with an override flag, size, typeface,
   * word wrap and sometimes padding; a change to any member of a group marks the list for a
   * reread, which ends in an activity restart.
   */
  public static boolean font_keyb_port_numbers_change_default = false;
  public static int font_keyb_port_numbers_font_size = 34;
  public static int font_keyb_port_numbers_font_typeface = 0;
  public static boolean font_keyb_port_numbers_word_wrap = false;
  public static int font_keyb_port_numbers_padding_left = 5;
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
   * Communication channel padding is compared together with the channel name font group, so
   * changing a padding value alone is enough to trigger a reread.
   */
  public static boolean change_communication_channel_padding = false;
  public static int padding_left_communication_channel = 20;
  public static int padding_top_communication_channel = 0;
  public static int padding_bottom_communication_channel = 5;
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
  /**
   * Number handed back for request code 103; when the result code is 1 and this holds a non-empty
   * string, doCall dials it.
   */
  public static String strDialedNumber = "";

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
        // first position of section 2 and scrolls the list there.
        this.myContactList.setSelection(this.myAdapter.getPositionForSection(resultCode - 1));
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
}
