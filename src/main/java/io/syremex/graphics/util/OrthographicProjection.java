/*
 * Holds a rectangle together with a 16-float orthographic matrix built from it. Every constructor
 * funnels into the four-argument reset, which stores the bounds and then rebuilds the matrix with
 * near 0.01 and far 100.
 */
package io.syremex.graphics.util;

import io.syremex.graphics.context.OGL;
import io.syremex.math.Matrix;
import io.syremex.math.dimension.Size;
import io.syremex.math.geometry.Rectangle;

public class OrthographicProjection extends Rectangle {

    public final float[] matrix = new float[16];

    public OrthographicProjection(float width, float height) {
        reset(width, height);
    }

    public OrthographicProjection(float x, float y, float width, float height) {
        reset(x, y, width, height);
    }

    public OrthographicProjection(Size size) {
        this(size.width, size.height);
    }

    public void reset(float width, float height) {
        reset(0, 0, width, height);
    }

    public void reset(float x, float y, float width, float height) {
        set(x, y, width, height);
        // y is passed negated, so the matrix uses -y while the stored rectangle keeps y as given.
        Matrix.orthographic(matrix, x, -y, width, height, 0.01f, 100f);
    }

    public void set() {
        final float[] m = new float[16];
        Matrix.identity(m);

        // Combines the stored matrix with a freshly built identity matrix and the array returned
        // by OGL.projection().
        Matrix.multiply(matrix, m, OGL.projection());
    }

}
