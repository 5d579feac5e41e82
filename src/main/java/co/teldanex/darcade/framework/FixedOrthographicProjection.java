/*
 * Centres a projection rectangle on the origin, with one side fixed in world units and the other
 * scaled to the viewport's aspect, and keeps a matching orthographic matrix.
 */
package co.teldanex.darcade.framework;

import io.syremex.math.Matrix;
import io.syremex.math.dimension.Size;
import io.syremex.math.geometry.Rectangle;

public class FixedOrthographicProjection extends Rectangle {

    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;
    public static final int ANY = 2;

    public float ratio;

    public final float[] matrix = new float[16];

    public FixedOrthographicProjection(final Size viewport, float size, int type) {
        reset(viewport, size, type);
    }


    public final void reset(final Size viewport, float size, int type) {
        x = 0;
        y = 0;

        // With an 800x600 viewport and size 16, HORIZONTAL gives ratio 0.02 and a 16x12 area. Any
        // type other than HORIZONTAL or VERTICAL uses the viewport size with ratio 1.
        if (type == HORIZONTAL) {
            width = size;
            height = viewport.height;
            ratio = (width / viewport.width);
            height *= ratio;

        } else if (type == VERTICAL) {
            width = viewport.width;
            height = size;
            ratio = (height / viewport.height);
            width *= ratio;
        } else {
            width = viewport.width;
            height = viewport.height;
            ratio = 1;
        }

        x = -width * 0.5f;
        y = -height * 0.5f;

        Matrix.orthographic(matrix, -width * 0.5f, -height * 0.5f, width * 0.5f, height * 0.5f, 0, 1);
    }

    public void copy(float[] to) {
        Matrix.copy(matrix, to);
    }

}
