/*
 * Plain holder pairing an icon and a label with a package name and an index.
 */
package app.model;

import android.graphics.drawable.Drawable;

public class AppItem {
    public int index = 0;
    public Drawable icon = null;
    public String label = null;
    public String packageName = null;
}
