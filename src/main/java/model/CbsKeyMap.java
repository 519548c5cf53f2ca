package model;

import lookup.KeyLocation;

/** Custom background keys (cbs_<area>...) to their background settings screen. */
public final class CbsKeyMap {

    public static KeyLocation find(String key) {
        return KeyLocation.find(key, "cbs_", "custom_backgrounds_settings_screen_cbs_",
                "application", "headerfooter", "bottommenu", "listview", "numpad", "dialog", "incallui");
    }
}
