/*
 * Keeps a set of Bundles keyed by strings alongside the superclass's saved state and carries them
 * through a Parcel.
 */
package app.state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import s.h_2;
import text.TextBuilder;

public class ExtendableSavedState extends r0.a_2 {
    /**
     * The ClassLoaderCreator lets the platform pass a class loader for unparcelling; the plain
     * overload passes null.
     */
    public static final Parcelable.Creator<ExtendableSavedState> CREATOR
            = new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {

        @Override
        public ExtendableSavedState createFromParcel(Parcel in) {
            return new ExtendableSavedState(in, null);
        }

        @Override
        public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
            return new ExtendableSavedState(in, loader);
        }

        @Override
        public ExtendableSavedState[] newArray(int size) {
            return new ExtendableSavedState[size];
        }
    };

    public final h_2<String, Bundle> states;

    /**
     * After the superclass has read its part, this reads a count, then that many keys, then that
     * many Bundles. The arrays are sized first because readStringArray and readTypedArray fill
     * existing arrays, whose lengths must match what was written.
     */
    public ExtendableSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
        int size = source.readInt();
        String[] keys = new String[size];
        source.readStringArray(keys);
        Bundle[] values = new Bundle[size];
        source.readTypedArray(values, Bundle.CREATOR);

        // Key i is paired with Bundle i.
        states = new h_2<>(size);
        for (int i = 0; i < size; i++) {
            states.put(keys[i], values[i]);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the constructor: b is written ahead of the count, the keys and the Bundles
        // that it reads after super returns. Changing only one side breaks restoring.
        dest.writeParcelable(b, flags);
        int size = states.d;
        dest.writeInt(size);
        String[] keys = new String[size];
        Bundle[] values = new Bundle[size];
        for (int i = 0; i < size; i++) {
            keys[i] = states.h(i);
            values[i] = states.k(i);
        }
        dest.writeStringArray(keys);
        dest.writeTypedArray(values, 0);
    }

    @Override
    public String toString() {
        // The identity hash in hex tells instances apart in logs.
        return TextBuilder.start("ExtendableSavedState{")
                .append(Integer.toHexString(System.identityHashCode(this)))
                .append(" states=").append(states)
                .append("}")
                .toString();
    }


}
