/*
 * The photo data row of a raw contact being edited: its column values (data15 holds the photo bytes),
 * whether the user changed it and whether the photo may be set. Parcelable, so a photo choice
 * survives the selector's saved state.
 */
package model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import app.model.DataValues;

public class PhotoSource extends DataValues implements Parcelable {
    public boolean modified;
    public boolean photoEnabled = true;

    public PhotoSource() { }

    /** Drops the stored photo bytes so the next put starts from an empty photo. */
    public void flush() {
        values.remove("data15");
    }

    public void setPhotoEnabled(boolean enabled) {
        photoEnabled = enabled;
    }

    public byte[] getPhoto() {
        return values.getAsByteArray("data15");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(values, flags);
        dest.writeInt(modified ? 1 : 0);
        dest.writeInt(photoEnabled ? 1 : 0);
    }

    private PhotoSource(Parcel in) {
        values = in.readParcelable(ContentValues.class.getClassLoader());
        modified = in.readInt() == 1;
        photoEnabled = in.readInt() == 1;
    }

    public static final Parcelable.Creator<PhotoSource> CREATOR = new Parcelable.Creator<PhotoSource>() {
        @Override
        public PhotoSource createFromParcel(Parcel in) {
            return new PhotoSource(in);
        }

        @Override
        public PhotoSource[] newArray(int size) {
            return new PhotoSource[size];
        }
    };
}
