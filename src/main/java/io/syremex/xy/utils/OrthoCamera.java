/*
 * A camera whose x and y are the view center: set() builds an orthographic matrix spanning width
 * by height around that point, with near 0.01 and far 1000. original keeps the unzoomed rectangle,
 * and scaling multiplies its size by scale, so zoom is measured against original rather than the
 * current size. move, translate and scaling only edit the rectangle. set() must run afterwards to
 * refresh the matrix that unproject reads.
 */
package io.syremex.xy.utils;

import io.syremex.graphics.context.GLViewport;
import io.syremex.graphics.context.OGL;
import io.syremex.math.Matrix;
import io.syremex.math.dimension.Size;
import io.syremex.math.geometry.Point;
import io.syremex.math.geometry.Rectangle;
import io.syremex.util.ToStringBuilder;

public class OrthoCamera extends Rectangle {

    /**
     * scale factor by zoom
     */
    public float scale = 1;

    /**
     * The unzoomed bounds; reset and scaling read from it.
     */
    private final Rectangle original = new Rectangle();
    private final float[] projection = new float[16];
    /**
     * Result buffer for the last unproject. getUnprojectedPoint and getUnprojectedPointCoords read
     * it, so its values change on the next unproject call.
     */
    private final float[] coords = new float[4];

    public OrthoCamera(float x, float y, float width, float height) {
        set(x, y, width, height);
        // Moves x,y forward by half of the size.
        center(1f); //set new scale factor and update
        set(); // update projection
    }

    public OrthoCamera(Size size, float height) {
        projection(size.width, size.height, height);
    }

    public OrthoCamera(Rectangle rec) {
        set(rec.x, rec.y, rec.width, rec.height);
        center(1f);
        set();
    }

    public void projection(int projectionDestX, int projectionDestY, float worldHeight) {
        // Width follows the destination aspect: 1280x720 with worldHeight 10 gives about 17.78 by
        // 10. reset then adopts original, including any x and y stored there earlier.
        original.size((float) projectionDestX / projectionDestY * worldHeight, worldHeight);
        reset();
    }

    /**
     * Also overwrites original and sets scale back to 1, so this call sets a new unzoomed baseline
     * that later resets return to.
     */
    @Override
    public void set(float x, float y, float width, float height) {
        super.set(x, y, width, height);

        original.set(x, y, width, height);

        this.scale = 1f;

        set();
    }

    public void setOriginal(float x, float y, float width, float height) {
        this.original.set(x, y, width, height);
    }

    /**
     * Make projection for current position
     */
    public void set() {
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
        this.set(original.x, original.y, original.width, original.height);
    }

    public void center(float scaleFactor) {
        this.scaling(scaleFactor);
        // Moves by half the scaled size, so a corner position turns into the center that set()
        // expects. For example, (0,0,800,600) ends up centered at (400,300).
        this.move(width * 0.5f, height * 0.5f);
    }

    public void move(Point p) {
        this.move(p.x, p.y);
    }

    public void move(float x, float y) {
        this.add(x, y);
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
        // The last translate sets the position outright, so the camera ends centered on (x, y)
        // with its size at original times scale.
        this.translate(-x, -y);
        this.scaling(scale);
        this.translate(x, y);
    }

    public void scaling(float scaleFactor) {
        this.scale = scaleFactor;
        this.size(original.width * scale, original.height * scale);
    }

    public void unproject(Point point) {
        GLViewport vp = OGL.getViewport();

        // Flips y from top-based screen coordinates to the viewport's bottom-based ones; the point
        // is changed in place.
        point.y = (vp.height - point.y);

        Matrix.unproject(point.x, point.y, 0.0f, projection, vp.x, vp.y, vp.width, vp.height, coords, 0);
        point.to(coords[0], coords[1]);
    }

    /**
     * Writes only into coords and leaves no point changed; getUnprojectedPoint returns the result.
     */
    public void unproject(float x, float y) {
        GLViewport vp = OGL.getViewport();

        Matrix.unproject(x, vp.height - y, 0.0f, projection, vp.x, vp.y, vp.width, vp.height, coords, 0);
    }

    public Point getUnprojectedPoint() {
        return new Point(coords[0], coords[1]);
    }

    public float[] getUnprojectedPointCoords() {
        return coords;
    }

    public float[] matrix() {
        return projection;
    }

    public Rectangle orthoProjection() {
        return this.original;
    }

    @Override
    public String toString() {
        // Prints the inverse of scale, so scale 0.5 shows as scaling 2.0.
        return new ToStringBuilder(this)
                .append(super.toString())
                .append("scaling", 1.0f / scale)
                .toString();
    }
}
