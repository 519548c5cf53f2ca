/*
 * Shared constants: a broadcast action string, a slot limit, and the preference keys and file
 * names for the bottom-menu icons.
 */
package ru.lanlaren.acontactnextdonateedition;

public class ProgramConstants {
	public static final String RELOADLIST_EVENT = "ru.lanlaren.acontactnextdonateedition.RELOADLIST"; 
	
	public final static int MAX_DUALSIM_SLOT_NUMBER = 50;
	
	/**
	 * Nine preference keys, one per bottom-menu icon: SIM 1 call, SIM 2 call, call, dialpad,
	 * contacts, favorites, history, keyboard hide and keyboard show.
	 */
	public static final String KEY_CALL__SIM1_ICON_IMAGE = "bottom_menu_call_sim1_select_icon";
	public static final String KEY_CALL__SIM2_ICON_IMAGE = "bottom_menu_call_sim2_select_icon";
	public static final String KEY_CALL_ICON_IMAGE = "bottom_menu_call_select_icon";
	public static final String KEY_DIALPAD_ICON_IMAGE = "bottom_menu_dialpad_select_icon";
	public static final String KEY_CONTACTS_ICON_IMAGE = "bottom_menu_contacts_select_icon";
	public static final String KEY_FAVORITES_ICON_IMAGE = "bottom_menu_favorites_select_icon";
	public static final String KEY_HISTORY_ICON_IMAGE = "bottom_menu_history_select_icon";
	public static final String KEY_KBD_HIDE_ICON_IMAGE = "bottom_menu_kbd_hide_select_icon";
	public static final String KEY_KBD_SHOW_ICON_IMAGE = "bottom_menu_kbd_show_select_icon";


	/**
	 * Folder name; the nine PNG file names below cover the same icons as the nine keys above, in
	 * the same order.
	 */
	public static final String PATH_IMAGE_FOLDER = "aContactNext";


	public static final String PATH_CALL_SIM1_ICON_IMAGE = "call_sim1.png";
	public static final String PATH_CALL_SIM2_ICON_IMAGE = "call_sim2.png";
	public static final String PATH_CALL_ICON_IMAGE = "call.png";
	public static final String PATH_DIALPAD_ICON_IMAGE = "dialpad.png";
	public static final String PATH_CONTACTS_ICON_IMAGE = "contacts.png";
	public static final String PATH_FAVORITES_ICON_IMAGE = "favorites.png";
	public static final String PATH_HISTORY_ICON_IMAGE = "history.png";
	public static final String PATH_KBD_HIDE_ICON_IMAGE = "kbd_hide.png";
	public static final String PATH_KBD_SHOW_ICON_IMAGE = "kbd_show.png";
	
}
