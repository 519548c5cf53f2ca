package png;

import java.util.HashSet;

import animation.BaseDrawable;
import datasource.DataSource;

/**
 * A PNG or animated PNG (APNG) file as a drawable the application animates.
 * Stand-in: APNG decoding is not available here, so it shows the first frame (BitmapFactory) and keeps
 * the animation state of BaseDrawable.
 */
public class PngDrawable extends BaseDrawable {
    public PngDrawable(HashSet<BaseDrawable> set, DataSource source, boolean crop, float density) {
        super(source, crop, density);
        if (set != null) {
            set.add(this);
        }
    }

    public static PngDrawable create(HashSet<BaseDrawable> set, String path, boolean crop, float density) {
        return new PngDrawable(set, new DataSource(path), crop, density);
    }
}
