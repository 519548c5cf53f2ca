package model;

import lookup.KeyLocation;

/** Font style keys (font_<area>...) to the theme elements screen of that area. */
public final class FontKeyMap {

    public static KeyLocation find(String key) {
        return KeyLocation.find(key, "font_", "theme_elements_screen_",
                "topmenu", "bottommenu", "dialpad", "lists", "dialogs");
    }
}
