/*
 * Holds one theme's id, display title and ten color ints for shades 50 to 900, which
 * SwitchThemeActivity reads to paint its preview rows.
 */
package ru.lanlaren.acontactnextdonateedition;

public class ThemeColors {
	public int mId;
	public String mTitle;
	
	public int mColor50;
	public int mColor100;
	public int mColor200;
	public int mColor300;
	public int mColor400;
	public int mColor500;
	public int mColor600;
	public int mColor700;
	public int mColor800;
	public int mColor900;
	
	/**
	 * Package-private, so only this package builds instances; the arguments map one to one onto
	 * the fields, in order.
	 */
	ThemeColors (int thmemeId, String themeTitle, int color50, int color100, int color200, int color300, int color400, int color500, int color600, int color700, int color800, int color900)
	{
		mId = thmemeId;
		mTitle = themeTitle;
		
		mColor50 = color50;
		mColor100 = color100;
		mColor200 = color200;
		mColor300 = color300;
		mColor400 = color400;
		mColor500 = color500;
		mColor600 = color600;
		mColor700 = color700;
		mColor800 = color800;
		mColor900 = color900;
	}
}
