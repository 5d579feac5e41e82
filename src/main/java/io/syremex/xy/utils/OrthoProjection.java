/*
 * A center-based orthographic rectangle like OrthoCamera, with movement sign reversed: move
 * subtracts its offset, and center passes negated half sizes to it, so centering still adds half
 * the size. zoomOn jumps straight to the point, then rescales from original. unproject passes the
 * stored matrix and the current viewport to OGL. Size and position changes need set() before the
 * matrix reflects them.
 */
package io.syremex.xy.utils;

import io.syremex.graphics.context.OGL;
import io.syremex.math.Matrix;
import io.syremex.math.dimension.Size;
import io.syremex.math.geometry.Point;
import io.syremex.math.geometry.Rectangle;
import io.syremex.util.ToStringBuilder;

public class OrthoProjection extends Rectangle {

    /**
     * scale factor by zoom
     */
    public float scale = 1;

    private final Rectangle original = new Rectangle();
    private final float[] projection = new float[16];
    private final float[] coords = new float[4];


    public OrthoProjection(float x, float y, float width, float height) {
        this.set(x, y, width, height);
        this.center(1f); //set new scale factor and update
        this.set(); // update projection
    }

    public OrthoProjection(Size size, float height) {
        this.projection(size.width, size.height, height);
    }

    public OrthoProjection(Rectangle rec) {
        this.set(rec.x, rec.y, rec.width, rec.height);
        this.center(1f);
        this.set();
    }


    public void projection(int projectionDestX, int projectionDestY, float worldHeight) {
        // Example: 1024x768 with worldHeight 6 gives a width of 8.
        this.original.size((float) projectionDestX / projectionDestY * worldHeight, worldHeight);
        this.reset();
    }

    @Override
    public void set(float x, float y, float width, float height) {
        super.set(x, y, width, height);

        // Rewrites original and scale as well, so a later reset returns to this rectangle.
        this.original.set(x, y, width, height);

        this.scale = 1f;

        this.set();
    }

    public void setOriginal(float x, float y, float width, float height) {
        this.original.set(x, y, width, height);
    }

    /**
     * Set projection
     */
    public final void set() {
        float left = this.x - (this.width * 0.5f);
        float bottom = this.y - (this.height * 0.5f);

        Matrix.orthographic(this.projection, left, bottom, left + this.width, bottom + this.height, 0.01f, 1000f);
    }

    public final void set(float[] projection) {
        float left = this.x - (this.width * 0.5f);
        float bottom = this.y - (this.height * 0.5f);

        Matrix.orthographic(projection, left, bottom, left + this.width, bottom + this.height, 0.01f, 1000f);
    }

    public void reset() {
        this.set(this.original.x, this.original.y, this.original.width, this.original.height);
    }

    public void center(float scale) {
        this.scaling(scale);
        // Example: after set(0,0,800,600), center(1) calls move(-400,-300), which adds 400 and 300
        // and leaves the center at (400,300).
        this.move(-this.width * 0.5f, -this.height * 0.5f);
    }

    public void move(Point p) {
        this.move(p.x, p.y);
    }

    public void move(float x, float y) {
        // Subtracts the offset: move(10, 0) shifts the view 10 units toward negative x.
        this.add(-x, -y);
    }

    public void translate(Point p) {
        this.translate(p.x, p.y);
    }

    public void translate(float x, float y) {
        this.to(x, y);
    }

    public void zoomOn(Point p, float scale) {
        this.zoomOn(p.x, p.y, scale);
    }

    public void zoomOn(float x, float y, float scale) {
        this.translate(x, y);
        // The point becomes the new center at once, and the size becomes original times scale.
        this.scaling(scale);
    }

    public void scaling(float scale) {
        this.scale = scale;
        // Scale is absolute: calling scaling(2) twice still gives twice the original size, not
        // four times.
        this.size(this.original.width * this.scale, this.original.height * this.scale);
    }

    public void unproject(Point p) {
        // Uses the stored matrix, so call set() first if the rectangle has changed.
        OGL.unproject(p, OGL.getViewport(), this.projection);
    }

    public float[] matrix() {
        return this.projection;
    }

    public Rectangle orthoProjection() {
        return this.original;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append(super.toString())
                .append("scaling", 1.0f / this.scale)
                .toString();
    }
}
