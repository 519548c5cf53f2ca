/*
 * Closes a path's current contour and returns a new identity matrix.
 */
package app.avatar;

import android.graphics.Matrix;
import android.graphics.Path;

public final class PathMatrixFactory {

    public static Matrix closePathToMatrix(Path path) {
        path.close();
        return new Matrix();
    }

}
