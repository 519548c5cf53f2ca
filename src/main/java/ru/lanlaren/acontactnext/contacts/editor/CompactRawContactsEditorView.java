/*
 * The compact editor's view of a contact's raw contacts: the photo (its source row and the view
 * showing it), the primary account and the anchors of the account and raw contact selectors. The
 * listener is the editor fragment that hears of changes.
 */
package ru.lanlaren.acontactnext.contacts.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.LinearLayout;

import java.util.List;

import account.Account2;
import model.AccountRecord;
import model.PhotoSource;
import ru.lanlaren.acontactnextdonateedition.R;

public class CompactRawContactsEditorView extends LinearLayout {
    /** Shows the contact photo; clearPhoto empties it, setFullSizedPhoto shows the chosen image. */
    public static class PhotoView extends ImageView {
        public Uri photoUri;

        public PhotoView(Context context) {
            super(context);
        }

        public void clearPhoto() {
            photoUri = null;
            setImageDrawable(null);
        }

        public void setFullSizedPhoto(Uri uri) {
            photoUri = uri;
            setImageURI(uri);
        }

        public void setPhoto(byte[] data) {
            Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
            setImageBitmap(bitmap);
        }
    }

    /** The contact's raw contacts, one row each (account name); the item id is the raw contact id. */
    public static class RawContactAccountAdapter extends BaseAdapter {
        public final Context context;
        public final List<AccountRecord> items;

        public RawContactAccountAdapter(Context context, List<AccountRecord> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public AccountRecord getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            Long id = items.get(position).getId();
            return id == null ? -1 : id;
        }

        @Override
        public android.view.View getView(int position, android.view.View convertView, ViewGroup parent) {
            TextView view = (TextView) (convertView != null ? convertView
                    : android.view.LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
            AccountRecord item = items.get(position);
            view.setText(item.getAccountName() != null ? item.getAccountName() : item.getAccountType());
            return view;
        }
    }

    public PhotoSource photoSource = new PhotoSource();
    public PhotoView photoView;
    public long photoRawContactId = -1;
    public Account2 primaryAccount;
    public Object listener;
    public android.view.View accountSelectorAnchor;
    public android.view.View rawContactSelectorAnchor;
    /** The editor of the contact's structured name; made from its layout on first use. */
    public ContactEditorView primaryNameEditorView;

    public CompactRawContactsEditorView(Context context) {
        this(context, null);
    }

    public CompactRawContactsEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        photoView = new PhotoView(context);
        addView(photoView);
        accountSelectorAnchor = photoView;
        rawContactSelectorAnchor = photoView;
    }

    /** Shows the photo bytes the photo source holds now. */
    public void refreshPhoto() {
        photoView.setPhoto(photoSource.getPhoto());
    }

    public Bitmap getCurrentPhotoBitmap() {
        Drawable drawable = photoView.getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    public long getPhotoRawContactId() {
        return photoRawContactId;
    }

    /** Makes the picked raw contact's photo the contact's photo. */
    public void setPrimaryPhoto(PhotoSelectionFragment.PhotoItem photo) {
        if (photo.photoSource != null)
            photoSource = photo.photoSource;
        photoRawContactId = photo.rawContactId;
        if (photo.photoUri != null)
            photoView.setFullSizedPhoto(photo.photoUri);
        else
            refreshPhoto();
    }

    public ContactEditorView getPrimaryNameEditorView() {
        if (primaryNameEditorView == null) {
            primaryNameEditorView = (ContactEditorView) android.view.LayoutInflater.from(getContext())
                    .inflate(R.layout.structured_name_editor_view, this, false);
        }
        return primaryNameEditorView;
    }
}
