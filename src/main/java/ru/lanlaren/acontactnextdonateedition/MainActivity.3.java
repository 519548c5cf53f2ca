/*
 * Builds a shared catalogue of colour themes, paints GradientDrawable backgrounds, and loads raw
 * text resources as arrays of lines. FillThemeColors reads every palette colour through the
 * activity's Resources and stores the result in the static themeColors list, which stays null
 * until the method has run on a live instance and can then be read from anywhere. The two drawable
 * helpers choose between a solid fill and a two-stop gradient from the static flags SDK_VER_GE_16
 * and b_buttons_background_use_gradient, so those flags must be set first. readRawTextFile stands
 * apart and returns the trimmed lines of a named raw resource.
 */
package ru.lanlaren.acontactnextdonateedition;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The activity implements the scroll, click, long-click, item-click and item-long-click listener
 * interfaces, so it can register itself as the listener on its own views and lists instead of
 * creating separate listener objects. Its static fields belong to the class, not to one instance,
 * so a recreated activity sees whatever values an earlier instance left in them.
 */
public class MainActivity extends Activity implements AbsListView.OnScrollListener, View.OnClickListener,
		View.OnLongClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Defaults to false and is not assigned anywhere in this class. Until other code sets it,
	 * fillDrawable_GradientDrawable always takes its solid-colour branch. Because it is public and
	 * static, one assignment affects every later call from any instance.
	 */
	public static boolean SDK_VER_GE_16;

	/**
	 * Null until FillThemeColors runs. After that it holds 58 entries in a fixed order, so any
	 * code that looks up a theme by its position in the list depends on the order of the add calls
	 * below. The field is static and public, so any code can replace or change the list.
	 */
	public static ArrayList<ThemeColors> themeColors;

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
	 * Public and static, so a change made anywhere applies to every later call of
	 * fillDrawable_GradientDrawable. It only has an effect when SDK_VER_GE_16 is also true. With
	 * this default of true, a gradient is drawn once the platform flag is set.
	 */
	public static boolean b_buttons_background_use_gradient = true;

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

}
