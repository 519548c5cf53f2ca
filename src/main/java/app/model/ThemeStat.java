package app.model;

/**
 * One built-in theme in the theme switcher's list: its colour family and shade (the sort keys),
 * style resource, name ("Red.Light") and the ten shades of its palette (50 to 900).
 */
public class ThemeStat {

    public final int firstKey;
    public final int secondKey;
    public final int styleId;
    public final String name;
    public final int color50, color100, color200, color300, color400, color500, color600, color700, color800, color900;

    public ThemeStat(int firstKey, int secondKey, int styleId, String name, int color50, int color100, int color200,
                     int color300, int color400, int color500, int color600, int color700, int color800, int color900) {
        this.firstKey = firstKey;
        this.secondKey = secondKey;
        this.styleId = styleId;
        this.name = name;
        this.color50 = color50;
        this.color100 = color100;
        this.color200 = color200;
        this.color300 = color300;
        this.color400 = color400;
        this.color500 = color500;
        this.color600 = color600;
        this.color700 = color700;
        this.color800 = color800;
        this.color900 = color900;
    }

    @Override
    public String toString() {
        return name;
    }
}
