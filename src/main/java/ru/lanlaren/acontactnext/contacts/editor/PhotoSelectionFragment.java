/*
 * Shows the contact's photos in a grid that starts with two fixed cells: a take-photo button at
 * position 0 and an all-photos button at position 1. Each photo therefore sits at its list index
 * plus 2. The photo list and photoMode are restored in onCreate and written back in
 * onSaveInstanceState, which is why PhotoItem is parcelable. Tapping a button asks the host
 * activity to open the camera or gallery. Tapping a photo hands it to the editor as the primary
 * photo, returns to the editor and announces the choice for accessibility.
 */
package ru.lanlaren.acontactnext.contacts.editor;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

import account.AccountType;
import app.photo.PhotoManager;
import model.PhotoSource;
import ru.lanlaren.acontactnext.contacts.activities.CompactContactEditorActivity;
import ru.lanlaren.acontactnextdonateedition.R;
import app.editor.ContactEditorHelper;

/**
 * Fragment displaying a grid of the contact's photos, preceded by a button to take a photo
 * and a button to show all photos.
 */
public class PhotoSelectionFragment extends Fragment {

	/**
	 * Declares no methods; the click handler casts listener to CompactContactEditorActivity, so
	 * any non-null listener must be that activity.
	 */
	public interface PhotoSelectionHost {
    }

    /**
     * When null, tapping a photo only announces it; when set, its editorFragment and that
     * fragment's editorView must be CompactContactEditorFragment and CompactRawContactsEditorView.
     */
    public PhotoSelectionHost listener;

    /** The view that contains the photos */
    public GridView gridView;

    /** Which photos exist on this contact, null while not yet loaded */
    public ArrayList<PhotoItem> photos;
    /** Photo mode, kept in the saved instance state */
    public int photoMode;


    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // State is read only when the fragment is recreated; on first creation photos stays null
        // and photoMode 0 until assigned, and a missing "photoMode" key also reads as 0.
        if (savedInstanceState != null) {
            photos = savedInstanceState.getParcelableArrayList("photos");
            photoMode = savedInstanceState.getInt("photoMode", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Needed for onOptionsItemSelected to receive the home button.
        setHasOptionsMenu(true);

        // Built here, after attach, because the PhotoAdapter constructor reads getActivity(); the
        // click listener below reads photos through this same instance.
        final PhotoAdapter adapter = new PhotoAdapter();

        final View view = inflater.inflate(R.layout.compact_photo_selection_fragment, container,
                false);
        gridView = (GridView) view.findViewById(R.id.grid_view);

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The host activity must implement ContactPhotoDialog.PhotoChangeListener, or
                // this cast throws on the first tap.
                final ContactPhotoDialog.PhotoChangeListener activity =
                        (ContactPhotoDialog.PhotoChangeListener)
                        PhotoSelectionFragment.this.getActivity();
                if (position == 0) {
                    activity.openCamera();
                } else if (position == 1) {
                    activity.openGallery();
                } else {
                    // getItem takes a photo index, so the two button cells are subtracted; a tap
                    // on position 4 selects photos.get(2).
                    final PhotoItem photoItem = (PhotoItem) adapter.getItem(position - 2);
                    // The editor view gets the photo and the editor fragment gets its raw contact
                    // id before switchToEditor runs.
                    if (PhotoSelectionFragment.this.listener != null) {
                    	((CompactRawContactsEditorView)
                                ((CompactContactEditorFragment)
                                        ((CompactContactEditorActivity)
                                                PhotoSelectionFragment.this.listener).editorFragment)
                                .editorView).setPrimaryPhoto(photoItem);
                    	((CompactContactEditorFragment)
                                ((CompactContactEditorActivity)
                                        PhotoSelectionFragment.this.listener).editorFragment)
                                .photoRawContactId = photoItem.rawContactId;
                    	((CompactContactEditorActivity)
                                PhotoSelectionFragment.this.listener).switchToEditor();
                    }
                    // The delegate drops accessibility-focus events sent up by the grid's
                    // children; the tapped cell then announces the photo's announcement text.
                    PhotoSelectionFragment.this.gridView.setAccessibilityDelegate(
                            new AnnouncementSuppressingDelegate(PhotoSelectionFragment.this));
                    ((ViewGroup) PhotoSelectionFragment.this.gridView.getChildAt(
                            position - PhotoSelectionFragment.this.gridView
                                    .getFirstVisiblePosition()))
                            .announceForAccessibility(photoItem.announcement);
                }
            }
        });

        // getRealMetrics gives the full display size, including system bar areas, so the column
        // count follows the physical width.
        final Display display = getActivity().getWindowManager().getDefaultDisplay();
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics);
        // Calculating how many items to show in the grid
        final float itemMinWidthDp = getResources().getDimension(
                R.dimen.photo_picker_item_ideal_width);

        // getDimension returns pixels, so this is how many ideal-width items fit across; 1080 /
        // 400 = 2.7, which rounds to 3 columns, while 2.4 would give 2.
        final float gridSpacing = displayMetrics.widthPixels / itemMinWidthDp;

        gridView.setNumColumns(Math.round(gridSpacing));

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home (up) button is handled, by behaving like back; other items go to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys match those read in onCreate; only the fields that PhotoItem.writeToParcel writes
        // survive the round trip.
        outState.putParcelableArrayList("photos", photos);
        outState.putInt("photoMode", photoMode);
        super.onSaveInstanceState(outState);
    }

    /** The adapter from the photos to the GridView */
    public final class PhotoAdapter extends BaseAdapter {
        public final Context context;
        public final LayoutInflater inflater;

        public PhotoAdapter() {
            context = getActivity();
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // There are two extra views - the button to take a photo and the button to view all photos
            return photos != null ? photos.size() + 2 : 2;
        }

        /**
         * Takes a photo index rather than a grid position, and returns null while photos is not
         * loaded.
         */
        @Override
        public Object getItem(int position) {
            return photos == null ? null : photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (photos == null && getItemViewType(position) == 2) {
                return null;
            }

            // Types 0 and 1 are the buttons. Button views are told apart from photo views because
            // they have no account_type child, so a recycled photo cell is not reused as a button.
            if (getItemViewType(position) == 0) {
                if (convertView == null ||
                        convertView.findViewById(R.id.account_type) != null) {
                    return inflater.inflate(R.layout.take_a_photo_button, null);
                } else {
                    return convertView;
                }
            } else if (getItemViewType(position) == 1) {
                if (convertView == null ||
                        convertView.findViewById(R.id.account_type) != null) {
                    return inflater.inflate(R.layout.all_photos_button, null);
                } else {
                    return convertView;
                }
            } else {
                // First two are special, so we need to move the position of the photo down
                position = position - 2;

                final View itemView;
                // A recycled view is reused only if it has an account_type child, meaning it was a
                // photo cell; otherwise a fresh item view is inflated.
                if (convertView == null ||
                        convertView.findViewById(R.id.account_type) == null) {
                    itemView = inflater.inflate(R.layout.compact_photo_selection_item, null);
                } else {
                    itemView = convertView;
                }

                // position is now a photo index, so grid position 2 shows photos.get(0).
                final PhotoItem photoItem = photos.get(position);

                final ImageView imageView = (ImageView) itemView.findViewById(R.id.image);
                // Image source in order of preference: the explicit photoUri, then a display-photo
                // id taken from photoSource, then the bitmap held by photoSource itself.
                if (photoItem.photoUri != null) {
                    ContactEditorHelper.loadThumbnail(
                            PhotoManager.getInstance(context),
                            imageView, photoItem.photoUri);
                } else {
                    final Long displayPhotoId = ContactEditorHelper.getLongData14(photoItem
                            .photoSource);
                    if (displayPhotoId != null) {
                        // The id is appended as the last path segment, so id 42 becomes
                        // DisplayPhoto.CONTENT_URI/42.
                        final Uri displayPhotoUri = ContactsContract.DisplayPhoto.CONTENT_URI
                                .buildUpon().appendPath(displayPhotoId.toString()).build();
                        ContactEditorHelper.loadThumbnail(
                                PhotoManager.getInstance(context),
                                imageView, displayPhotoUri);
                    } else {
                        imageView.setImageBitmap(ContactEditorHelper.getPhotoBitmap(
                                photoItem.photoSource));
                    }
                }

                final ImageView accountIcon = (ImageView) itemView.findViewById(R.id.account_type);
                // The icon, check mark and content description are set on every bind, since a
                // recycled view still carries the previous photo's values.
                final Drawable accountDrawable = AccountType.getIcon(
                        context, photoItem.accountTypeId,
                        photoItem.dataSetId, photoItem.accountName);
                accountIcon.setImageDrawable(accountDrawable);

                final ImageView selectionIcon = (ImageView) itemView.findViewById(R.id.check);
                selectionIcon.setVisibility(photoItem.selected ? View.VISIBLE : View.GONE);

                itemView.setContentDescription(photoItem.contentDescription);

                return itemView;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Maps a grid position to a view type: 0 and 1 for the buttons, 2 for every photo.
            if (position == 0) {
                return 0;
            } else if (position == 1) {
                return 1;
            } else {
                return 2;
            }
        }
    }

    /**
     * Parcelable description of one grid photo: its account, source or URI, selection state, size
     * and raw contact id. contentDescription, announcement, lookupKey and displayName are not
     * parceled and come back null after a restore.
     */
    public static final class PhotoItem implements Parcelable {
        public String accountTypeId;
        public String dataSetId;
        public String accountName;

        public int photoWidth = -1;
        public int photoHeight = -1;

        public PhotoSource photoSource;
        public Uri photoUri;
        public boolean selected;

        public String contentDescription;
        public String announcement;

        public long rawContactId;

        public String lookupKey;
        public String displayName;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order must match the read order in PhotoItem(Parcel) exactly; selected is
            // stored as 1 or 0.
            dest.writeString(accountTypeId);
            dest.writeString(dataSetId);
            dest.writeString(accountName);
            dest.writeParcelable(photoSource, flags);
            dest.writeInt(selected ? 1 : 0);
            dest.writeInt(photoWidth);
            dest.writeInt(photoHeight);
            dest.writeParcelable(photoUri, flags);
            dest.writeLong(rawContactId);
        }

        private PhotoItem(Parcel in) {
            // This class loader is passed so the nested PhotoSource and Uri parcelables can be
            // created.
            final ClassLoader classLoader = PhotoItem.class.getClassLoader();
            accountTypeId = in.readString();
            dataSetId = in.readString();
            accountName = in.readString();
            photoSource = in.readParcelable(classLoader);
            selected = in.readInt() == 1;
            photoWidth = in.readInt();
            photoHeight = in.readInt();
            photoUri = in.readParcelable(classLoader);
            rawContactId = in.readLong();
        }

        public PhotoItem() { }

        /**
         * Used by getParcelableArrayList in onCreate to rebuild the saved list.
         */
        public static final Parcelable.Creator<PhotoItem> CREATOR =
                new Parcelable.Creator<PhotoItem>() {
            @Override
            public PhotoItem createFromParcel(Parcel in) {
                return new PhotoItem(in);
            }

            @Override
            public PhotoItem[] newArray(int size) {
                return new PhotoItem[size];
            }
        };
    }
}
