/*
 * A plain holder pairing a label and integer id with a drawable icon.
 */
package app.model;

import android.graphics.drawable.Drawable;

public class IconEntry
{
    public IconEntry(String label, int id, Drawable icon)
    {
        this.label = label;
        this.id = id;
        this.icon = icon;
    }

    public String label;
    public int id;
    public Drawable icon;
}
