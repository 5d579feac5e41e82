/*
 * Fits a virtual view with a fixed width or height to a screen or buffer size, keeps the aspect
 * ratio, and builds a 4x4 orthographic matrix for it. ratio holds virtual units per source unit,
 * and x and y place the view relative to the source area; adjust uses both to map screen
 * coordinates into view coordinates. The App-based resets also write into OGL's projection. The
 * Rectangle and Size variants only fill matrix, so set must follow them before the matrix takes
 * effect.
 */
package io.syremex.xy.utils;

import io.syremex.api.App;
import io.syremex.graphics.context.OGL;
import io.syremex.math.Matrix;
import io.syremex.math.dimension.Size;
import io.syremex.math.geometry.Point;
import io.syremex.math.geometry.Rectangle;
import io.syremex.math.geometry.Vector;

public class FixedOrthographicProjection extends Rectangle {

    /**
     * Values for the side-fixed argument: VERTICAL keeps the given height, HORIZONTAL keeps the
     * given width, and any other value, ANY included, uses the source size unchanged with ratio 1.
     */
    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;
    public static final int ANY = 2;

    public final float[] matrix = new float[16];

    /**
     * Taken from the fixed side and applied to the other side as well, which keeps the source
     * aspect ratio.
     */
    public float ratio;

    public FixedOrthographicProjection() {

    }

    @Deprecated
    public FixedOrthographicProjection(App app, float virtualSize, int fixedSide) {
        reset(app, virtualSize, fixedSide);
    }

    @Deprecated
    public FixedOrthographicProjection(App app, int fixedSide) {
        final Size size = app.canvas().size();

        // The canvas size itself is used as the view size, so for VERTICAL or HORIZONTAL the ratio
        // is the canvas size divided by the buffer size along that side.
        this.reset(app, fixedSide == VERTICAL ? size.height : size.width, fixedSide);
    }

    @Deprecated
    public FixedOrthographicProjection(App app, Size screenSize, int fixedSide) {
        this.reset(app, fixedSide == VERTICAL ? screenSize.height : screenSize.width, fixedSide);
    }

    public FixedOrthographicProjection(Size s, float viewSize, int fixedSide) {
        this.reset(s, viewSize, fixedSide);
    }

    public FixedOrthographicProjection(Rectangle screenBuffer, Size viewSize, int fixedSide) {
        this.reset(screenBuffer, viewSize, fixedSide);
    }

    /**
     * @param app - Application instance
     */
    public FixedOrthographicProjection(App app, float height, float scaleFactor) {
        // Example: buffer 800x600, height 300, scaleFactor 1: ratio = 300/600 = 0.5 and width =
        // 800*0.5 = 400, giving a 400x300 view anchored at the origin.
        this.width = app.canvas().buffer().width * scaleFactor;
        this.height = height;

        this.ratio = this.height / (app.canvas().buffer().height * scaleFactor);

        this.width *= this.ratio;

        Matrix.orthographic(matrix, 0, 0, width, this.height, 0f, 1f);

        Matrix.multiply(matrix, Matrix.identityMatrix(), OGL.projection());

    }

    /**
     * @param app Application instance
     */
    @Deprecated
    public void reset(App app, Size screenSize, int fixedDestination) {
        this.reset(app, fixedDestination == VERTICAL ? screenSize.height : screenSize.width, fixedDestination);
    }

    @Deprecated
    public void reset(App app, int fixedDestination) {
        final Size size = app.canvas().size();

        this.reset(app, fixedDestination == VERTICAL ? size.height : size.width, fixedDestination);
    }


    @Deprecated
    public void reset(App app, float height, float scaleFactor) {
        this.width = app.canvas().buffer().width * scaleFactor;
        this.height = height;

        this.ratio = this.height / (app.canvas().buffer().height * scaleFactor);

        this.width *= this.ratio;

        Matrix.orthographic(this.matrix, 0, 0, this.width, this.height, 0f, 1f);

        Matrix.multiply(this.matrix, Matrix.identityMatrix(), OGL.projection());

    }

    /**
     * @param app       Application instance
     * @param viewSize  virtual screen size
     * @param sideFixed VERTICAL means solid height and scalable width,
     *                  HORIZONTAL - height will be scaled, but width solid
     */
    @Deprecated
    public void reset(App app, float viewSize, int sideFixed) {
        this.x = 0f;
        this.y = 0f;

        float screenWidth = app.canvas().buffer().width;
        float screenHeight = app.canvas().buffer().height;

        if (sideFixed == HORIZONTAL) {
            this.width = viewSize;
            this.height = screenHeight;

            this.ratio = this.width / screenWidth;

            this.height *= this.ratio;

        } else if (sideFixed == VERTICAL) {
            this.width = screenWidth;
            this.height = viewSize;

            this.ratio = this.height / screenHeight;

            this.width *= this.ratio;
        } else {
            this.width = screenWidth;
            this.height = screenHeight;

            this.ratio = 1;
        }

        // Centers horizontally: when the view is wider than the screen, x goes negative by half
        // the surplus. y stays 0 in this variant, unlike the Rectangle and Size resets.
        this.x = (screenWidth - this.width) * 0.5f;

        Matrix.orthographic(this.matrix, this.x, this.y, this.x + this.width, this.y + this.height, 0f, 1f);
        Matrix.copy(matrix, OGL.projection());

    }

    /**
     * Picks the view size along the fixed side: height for VERTICAL, width otherwise. ANY ignores
     * this value anyway.
     */
    public void reset(Rectangle screenBuffer, Size viewSize, final int fixedDestination) {
        this.reset(screenBuffer, fixedDestination == VERTICAL ? viewSize.height : viewSize.width,
                fixedDestination);
    }

    public final void reset(Rectangle screenBuffer, float viewSize, final int sideFixed) {
        this.x = 0f;
        this.y = 0f;

        final Rectangle b = screenBuffer;

        float screenWidth = b.width;
        float screenHeight = b.height;

        // Example with HORIZONTAL, screen 1920x1080 and viewSize 960: ratio = 960/1920 = 0.5 and
        // height = 1080*0.5 = 540, giving a 960x540 view.
        if (sideFixed == HORIZONTAL) {
            this.width = viewSize;
            this.height = screenHeight;

            this.ratio = this.width / screenWidth;

            this.height *= this.ratio;

        } else if (sideFixed == VERTICAL) {
            this.width = screenWidth;
            this.height = viewSize;

            this.ratio = this.height / screenHeight;

            this.width *= this.ratio;
        } else {
            this.width = screenWidth;
            this.height = screenHeight;

            this.ratio = 1;
        }

        // Continuing the example: x = (1920-960)*0.5 = 480 and y = -(1080-540)*0.5 = -270, so the
        // matrix spans 480..1440 horizontally and -270..270 vertically.
        this.x = (screenWidth - this.width) * 0.5f;
        this.y = -(screenHeight - this.height) * 0.5f;

        Matrix.orthographic(this.matrix, this.x, this.y, this.x + this.width, this.y + this.height, 0f, 1f);
    }

    /**
     * Same computation as the Rectangle overload, with the source dimensions taken from a Size.
     */
    public final void reset(Size virtualSize, float viewSize, final int sideFixed) {
        this.x = 0f;
        this.y = 0f;

        final Size b = virtualSize;

        float screenWidth = b.width;
        float screenHeight = b.height;

        if (sideFixed == HORIZONTAL) {
            this.width = viewSize;
            this.height = screenHeight;

            this.ratio = this.width / screenWidth;

            this.height *= this.ratio;

        } else if (sideFixed == VERTICAL) {
            this.width = screenWidth;
            this.height = viewSize;

            this.ratio = this.height / screenHeight;

            this.width *= this.ratio;
        } else {
            this.width = screenWidth;
            this.height = screenHeight;

            this.ratio = 1;
        }

        this.x = (screenWidth - this.width) * 0.5f;
        this.y = -(screenHeight - this.height) * 0.5f;

        Matrix.orthographic(this.matrix, this.x, this.y, this.x + this.width, this.y + this.height, 0f, 1f);
    }

    /**
     * adjust vector to projection
     */
    public final void adjust(Vector vector) {

        // Scales a screen-space vector into view units, then offsets it by the view origin. For
        // example, ratio 0.5 and x 480 map screen x 100 to 530.
        vector.mul(this.ratio);
        vector.add(this.x, this.y);
    }

    /**
     * set current projection to OpenGl
     */
    public void set() {
        // Applies the stored matrix to OGL's projection. This is needed after the Rectangle and
        // Size resets, because they only fill matrix.
        Matrix.multiply(matrix, Matrix.identityMatrix(), OGL.projection());
    }

    public final float width() {
        return this.width;
    }

    public final float height() {
        return this.height;
    }

    public final void unproject(Point point) {
        // Delegates to OGL and does not read this object's matrix or ratio.
        OGL.unproject(point);
    }
}
