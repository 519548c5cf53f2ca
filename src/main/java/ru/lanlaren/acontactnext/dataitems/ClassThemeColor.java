/*
 * Holds one named theme colour entry that Simple XML writes as child elements. The default
 * constructor sets black colours and dash placeholders, and the other constructor copies one
 * colour into both colour fields.
 */
package ru.lanlaren.acontactnext.dataitems;

import android.graphics.Color;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class ClassThemeColor {
    @Element
    public int color;
    @Element
    public int themecolor;
    @Element
    public String Name;
    @Element
    public String ID;

    public ClassThemeColor(){
        color = Color.BLACK;
        themecolor = Color.BLACK;
        Name = "-";
        ID = "-";
    }

    public ClassThemeColor(String _ID, String _Name, int _themecolor) {
        this.color = _themecolor;
        this.themecolor = _themecolor;
        this.Name = _Name;
        this.ID = _ID;
    }
}
