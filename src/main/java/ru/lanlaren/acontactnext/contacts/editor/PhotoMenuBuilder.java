/*
 * Builds the entries of the contact photo popup menu from photoMode bit flags. With bit 0x10 set
 * it lists fullscreen photo and video actions, but only while editing the user's profile in
 * CompactContactEditorActivity with an editor fragment present; every other case yields an empty
 * list. Without that bit it offers remove, take and pick according to the flags, plus export when
 * the profile editor has an exportable photo. Each PhotoMenuItem pairs an id, which
 * PhotoMenuItemClickListener switches on, with the label the menu shows.
 */
package ru.lanlaren.acontactnext.contacts.editor;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import java.util.ArrayList;

import ru.lanlaren.acontactnext.contacts.activities.CompactContactEditorActivity;
import ru.lanlaren.acontactnextdonateedition.R;
import utils.IntentUtils;

public class PhotoMenuBuilder {

    /**
     * Never returns null, though the list may be empty; context must be a
     * CompactContactEditorActivity for the fullscreen and export entries to appear.
     */
    public static ArrayList<PhotoMenuItem> buildMenuItems(Context context, int photoMode, boolean isEditingUserProfile) {
        final boolean hasRawPhotos;
        final boolean hasDisplayPhotos;
        final boolean hasDisplayVideos;
        final boolean hasRawVideos;

        // 0x10: menu for the fullscreen photo and video
        if ((photoMode & 0x10) > 0) {
            if (isEditingUserProfile && context instanceof CompactContactEditorActivity) {
                final CompactContactEditorFragment compactContactEditorFragment = (CompactContactEditorFragment)
                        ((CompactContactEditorActivity) context).editorFragment;

                if (compactContactEditorFragment != null) {
                    hasDisplayPhotos = true;
                    hasDisplayVideos = true;

                    // A fullscreen photo counts if it exists and was not removed, or if
                    // fullscreenPhotoChanged is set; a photo that exists, was removed and was not
                    // changed gives false. Videos follow the same rule.
                    hasRawPhotos = (compactContactEditorFragment.hasFullscreenPhoto
                            && !compactContactEditorFragment.fullscreenPhotoRemoved)
                            || compactContactEditorFragment.fullscreenPhotoChanged;
                    hasRawVideos = (compactContactEditorFragment.hasFullscreenVideo
                            && !compactContactEditorFragment.fullscreenVideoRemoved)
                            || compactContactEditorFragment.fullscreenVideoChanged;
                } else {
                    hasDisplayPhotos = false;
                    hasDisplayVideos = false;

                    hasRawPhotos = false;
                    hasRawVideos = false;
                }
            } else {
                hasDisplayPhotos = false;
                hasDisplayVideos = false;

                hasRawPhotos = false;
                hasRawVideos = false;
            }

            // Entry order is fixed: view photo, view video, remove photo, remove video, select
            // photo, select video, export photo, export video. A profile with a fullscreen photo
            // and no video gets view photo, remove photo, select photo, select video and export
            // photo.
            final ArrayList<PhotoMenuItem> menuItems = new ArrayList<PhotoMenuItem>(4);

            if (hasDisplayPhotos && hasRawPhotos)
                menuItems.add(
                        new PhotoMenuItem(PhotoMenuItem.MENU_VIEW_PRIMARY_PHOTO, context.getString(R.string.show_fullscreen_photo)));
            if (hasDisplayVideos && hasRawVideos)
                menuItems.add(
                        new PhotoMenuItem(PhotoMenuItem.MENU_VIEW_PRIMARY_VIDEO, context.getString(R.string.show_fullscreen_video)));
            if (hasDisplayPhotos && hasRawPhotos)
                menuItems.add(
                        new PhotoMenuItem(PhotoMenuItem.MENU_REMOVE_PRIMARY_PHOTO,
                        context.getString(R.string.delete_fullscreen_photo)));
            if (hasDisplayVideos && hasRawVideos)
                menuItems.add(
                        new PhotoMenuItem(PhotoMenuItem.MENU_REMOVE_PRIMARY_VIDEO,
                        context.getString(R.string.delete_fullscreen_video)));
            // Select entries need only the display flag, so they appear even with no existing
            // photo or video; view, remove and export also need the raw flag.
            if (hasDisplayPhotos)
                menuItems.add(
                        new PhotoMenuItem(PhotoMenuItem.MENU_TAKE_PRIMARY_PHOTO,
                        context.getString(R.string.select_fullscreen_photo)));
            if (hasDisplayVideos)
                menuItems.add(
                        new PhotoMenuItem(PhotoMenuItem.MENU_TAKE_PRIMARY_VIDEO,
                        context.getString(R.string.select_fullscreen_video)));
            if (hasDisplayPhotos && hasRawPhotos)
                menuItems.add(
                        new PhotoMenuItem(PhotoMenuItem.MENU_EXPORT_PRIMARY_PHOTO,
                        context.getString(R.string.export_fullscreen_photo_to_file)));
            if (hasDisplayVideos && hasRawVideos)
                menuItems.add(
                        new PhotoMenuItem(PhotoMenuItem.MENU_EXPORT_PRIMARY_VIDEO,
                        context.getString(R.string.export_fullscreen_video_to_file)));
            return menuItems;
        } else {
            final boolean showExportMenu;
            if (isEditingUserProfile && context instanceof CompactContactEditorActivity) {
                final CompactContactEditorFragment compactContactEditorFragment = (CompactContactEditorFragment)
                        ((CompactContactEditorActivity) context).editorFragment;

                // Export requires the profile editor in CompactContactEditorActivity, a non-null
                // fragment and an exportable photo.
                showExportMenu = compactContactEditorFragment != null
                        && compactContactEditorFragment.hasExportablePhoto();
            } else {
                showExportMenu = false;
            }

            final ArrayList<PhotoMenuItem> menuItems = new ArrayList<PhotoMenuItem>(4);
            // 2: the existing photo can be removed
            if ((photoMode & 2) > 0) {
                menuItems.add(new PhotoMenuItem(PhotoMenuItem.MENU_REMOVE_PHOTO, context.getString(R.string.removePhoto)));
            }

            // 4: a photo can be taken or picked; 8: it replaces an existing photo
            if ((photoMode & 4) > 0) {
                final boolean hasExistingPhoto = (photoMode & 8) > 0;
                // Bit 8 changes only the labels, not which entries appear.
                final String takePhoto = context.getString(hasExistingPhoto ? R.string.take_new_photo : R.string.take_photo);
                final String pickPhoto = context.getString(hasExistingPhoto ? R.string.pick_new_photo : R.string.pick_photo);
                // Take is listed only when some app handles ACTION_IMAGE_CAPTURE; pick has no such
                // check. With photoMode 2|4|8 and a camera app, the list is remove photo, take new
                // photo, pick new photo.
                if (IntentUtils.canHandle(context, new Intent(MediaStore.ACTION_IMAGE_CAPTURE))) {
                    menuItems.add(new PhotoMenuItem(PhotoMenuItem.MENU_TAKE_A_PHOTO, takePhoto));
                }
                menuItems.add(new PhotoMenuItem(PhotoMenuItem.MENU_PICK_A_PHOTO, pickPhoto));
            }

            if (showExportMenu) {
                menuItems.add(new PhotoMenuItem(PhotoMenuItem.MENU_EXPORT_PHOTO_TO_FILE, context.getString(R.string.export_photo_to_file)));
            }

            return menuItems;
        }
    }

    public static final class PhotoMenuItem {

        public final int id;
        public final String label;

        /**
         * Ids must stay distinct because PhotoMenuItemClickListener dispatches on them; only take,
         * pick and remove are handled there.
         */
        static final int MENU_TAKE_A_PHOTO = 1;
        static final int MENU_PICK_A_PHOTO = 2;
        static final int MENU_REMOVE_PHOTO = 3;
        static final int MENU_EXPORT_PHOTO_TO_FILE = 12;
        static final int MENU_EXPORT_PRIMARY_VIDEO = 5;
        static final int MENU_TAKE_PRIMARY_PHOTO = 6;
        static final int MENU_REMOVE_PRIMARY_PHOTO = 7;
        static final int MENU_TAKE_PRIMARY_VIDEO = 8;
        static final int MENU_REMOVE_PRIMARY_VIDEO = 9;
        static final int MENU_VIEW_PRIMARY_PHOTO = 10;
        static final int MENU_VIEW_PRIMARY_VIDEO = 11;
        static final int MENU_EXPORT_PRIMARY_PHOTO = 4;

        public PhotoMenuItem(int id, String label) {
            super();
            this.id = id;
            this.label = label;
        }

        /**
         * ArrayAdapter renders items through toString, so this is the text shown in the menu.
         */
        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Callback for the remove entry; take and pick also require
     * PhotoEditorHandler.PhotoActionListener on the same object.
     */
    public interface PhotoMenuListener {
        void onRemovePhoto();
    }

}
