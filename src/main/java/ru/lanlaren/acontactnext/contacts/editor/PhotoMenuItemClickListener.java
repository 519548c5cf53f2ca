/*
 * Routes a tap in the photo popup menu to the listener according to the tapped item's id, then
 * dismisses the popup.
 */
package ru.lanlaren.acontactnext.contacts.editor;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;

import java.util.ArrayList;

import photo.PhotoEditorHandler;
import app.callfilter.web.CommonUtils;

public class PhotoMenuItemClickListener implements AdapterView.OnItemClickListener {

    public final ArrayList<PhotoMenuBuilder.PhotoMenuItem> items;
    public final PhotoMenuBuilder.PhotoMenuListener listener;
    public final ListPopupWindow popup;

    public PhotoMenuItemClickListener(ArrayList<PhotoMenuBuilder.PhotoMenuItem> items, PhotoMenuBuilder.PhotoMenuListener listener, ListPopupWindow popup) {
        super();
        this.items = items;
        this.listener = listener;
        this.popup = popup;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Take and pick require listener to also implement PhotoEditorHandler.PhotoActionListener;
        // any id other than these three falls through with no action.
        switch (items.get(position).id) {
            case PhotoMenuBuilder.PhotoMenuItem.MENU_TAKE_A_PHOTO:
                ((PhotoEditorHandler.PhotoActionListener) listener).onTakePhotoChosen();
                break;
            case PhotoMenuBuilder.PhotoMenuItem.MENU_PICK_A_PHOTO:
                ((PhotoEditorHandler.PhotoActionListener) listener).onPickPhotoChosen();
                break;
            case PhotoMenuBuilder.PhotoMenuItem.MENU_REMOVE_PHOTO:
                listener.onRemovePhoto();
                break;
        }
        // Reached for every id, so the popup closes even when nothing was dispatched.
        CommonUtils.dismissPopup(popup);
    }
}
