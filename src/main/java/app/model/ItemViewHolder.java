/*
 * Holds one row's view so it can be reused instead of looked up again.
 */
package app.model;

import android.view.View;

public class ItemViewHolder
{
    public View view;
}
