package model;

import lookup.KeyLocation;

/** Custom button action keys (cba_<area>...) to their interface settings screen. */
public final class CbaKeyMap {

    public static KeyLocation find(String key) {
        return KeyLocation.find(key, "cba_", "interface_settings_screen_",
                "topmenu", "bottommenu", "dialpad", "lists", "mainmenu");
    }
}
