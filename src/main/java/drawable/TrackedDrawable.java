/*
 * A drawable that adds each instance to a caller-supplied set and whose constant state carries
 * that same set with the source, theming flag and sampling value, so every copy made through
 * newDrawable joins the set too. Loading is delegated to a LoadRequest built for the drawable's
 * DataSource.
 */
package drawable;

import android.graphics.drawable.Drawable;

import request.RequestBase;

import datasource.DataSource;

import loader.LoadRequest;

import java.util.HashSet;

import animation.BaseDrawable;

public class TrackedDrawable extends BaseDrawable {
    public TrackedDrawableState constantState;

    /**
     * A null set skips registration; the state stores the same set reference that was passed in.
     */
    public TrackedDrawable(HashSet< BaseDrawable > hashset, DataSource datasource, boolean b, float f) {
        super(datasource, b, f);
        constantState = new TrackedDrawableState(hashset, datasource, b, f);

        if (hashset != null) {
            hashset.add(this);
        }
    }

    @Override
    final public Drawable.ConstantState getConstantState() {
        return constantState;
    }

    @Override // BaseDrawable
    public RequestBase createRequest(DataSource datasource, RequestBase.RequestListener requestListener) {
        return new LoadRequest(datasource, requestListener);
    }

    /**
     * Wraps the string in a DataSource and otherwise matches the constructor.
     */
    static public TrackedDrawable create(HashSet< BaseDrawable > hashset, String str, boolean b, float sample) {
        DataSource source = new DataSource(str);

        return new TrackedDrawable(hashset, source, b, sample);
    }

    public static final class TrackedDrawableState extends Drawable.ConstantState {
        public HashSet< BaseDrawable > drawableSet;
        public final boolean mApplyTheming;
        public final float mSampling;
        public final DataSource mSource;

        public TrackedDrawableState(HashSet<BaseDrawable> hashset, DataSource datasource, boolean apply, float sampling) {
            this.drawableSet = hashset;
            this.mSource = datasource;
            this.mApplyTheming = apply;
            this.mSampling = sampling;
        }

        @Override // android.graphics.drawable.Drawable.ConstantState
        public int getChangingConfigurations() {
            // Returns 0, reporting no configuration changes that this state depends on.
            return 0;
        }

        @Override // android.graphics.drawable.Drawable.ConstantState
        public Drawable newDrawable() {
            return new TrackedDrawable(this.drawableSet, this.mSource, this.mApplyTheming, this.mSampling);
        }
    }
}
