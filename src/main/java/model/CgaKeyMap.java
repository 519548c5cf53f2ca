package model;

import lookup.KeyLocation;

/** Custom gesture action keys (cga_...) to the edge gestures screen. */
public final class CgaKeyMap {

    public static KeyLocation find(String key) {
        return key.startsWith("cga_") ? new KeyLocation("interface_settings_screen_edge_gestures") : null;
    }
}
