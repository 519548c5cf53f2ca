package shapes;

import android.graphics.Matrix;
import android.graphics.Path;

/**
 * The transform for a badge outline drawn around the origin: it starts as the identity, and the
 * caller translates it to the badge's place before applying it to the path.
 */
public final class PathMatrixFactory {
    private PathMatrixFactory() {
    }

    public static Matrix createMatrix(Path path) {
        return new Matrix();
    }
}
