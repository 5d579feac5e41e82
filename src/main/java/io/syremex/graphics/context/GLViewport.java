package io.syremex.graphics.context;

/**
 * A GL viewport rectangle in window pixels, x and y from the bottom-left corner as GL counts them.
 */
public class GLViewport {

    /**
     * Mutable public fields; the copy constructor copies values, so later changes to the source do
     * not affect the copy.
     */
    public int x, y, width, height;

    public GLViewport() {}

    public GLViewport(GLViewport other) {
        set(other.x, other.y, other.width, other.height);
    }

    public void set(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

}
