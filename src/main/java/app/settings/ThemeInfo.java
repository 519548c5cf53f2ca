/*
 * Plain holder for a theme's name, id and index; the constructor sets nothing, so every field
 * starts null or zero.
 */
package app.settings;

import ru.lanlaren.acontactnext.SwitchThemeActivity;

public class ThemeInfo {
	public String themeName;
	public int themeId;
	public int themeIndex;

	public ThemeInfo(SwitchThemeActivity activity) {
	}
}
