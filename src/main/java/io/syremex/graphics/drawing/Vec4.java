package io.syremex.graphics.drawing;

import io.syremex.math.geometry.Point;

/**
 * Four-component vector
 */
public class Vec4 {
    /** Value of first component */
    public float x;
    /** Value of second component */
    public float y;
    /** Value of third component */
    public float z;
    /** Value of fourth component */
    public float w;

    /**
     * Create vector
     */
    public Vec4() {this.x = 0; this.y = 0; this.z = 0; this.w = 0;}

    /**
     * Create vector
     * @param x Value of first component
     * @param y Value of second component
     * @param z Value of third component
     * @param w Value of fourth component
     */
    public Vec4 (float x, float y, float z, float w) {this.x = x; this.y = y; this.z = z; this.w = w;}

    /**
     * Set component values
     * @param x Value of first component
     * @param y Value of second component
     * @param z Value of third component
     * @param w Value of fourth component
     * @return This vector for the fluent interface
     */
    public Vec4 to (float x, float y, float z, float w) {this.x = x; this.y = y; this.z = z; this.w = w; return this;}

    /**
     * Set x and y
     * @param vector 2D vector
     * @return This for the fluent interface
     */
    public Vec4 xy (Point vector) {return xy(vector.x, vector.y);}

    /**
     * Set x and y
     * @param x Value of first component
     * @param y Value of second component
     * @return This for the fluent interface
     */
    public Vec4 xy(float x, float y) {this.x = x; this.y = y; return this;}

    /**
     * Set z and w
     * @param vector 2D vector
     * @return This for the fluent interface
     */
    public Vec4 zw (Point vector) {return zw(vector.x, vector.y);}

    /**
     * Set z and w
     * @param z Value of third component
     * @param w Value of fourth component
     * @return This for the fluent interface
     */
    public Vec4 zw(float z, float w) {this.z = z; this.w = w; return this;}

    /**
     * Set all components, x and y from a 2D vector
     * @param vector 2D vector
     * @param z Value of third component
     * @param w Value of fourth component
     * @return This for the fluent interface
     */
    public Vec4 to (Point vector, float z, float w) {x = vector.x; y = vector.y; this.z = z; this.w = w; return this;}

    /**
     * Set all components, z and w from a 2D vector
     * @param x Value of first component
     * @param y Value of second component
     * @param zw 2D vector
     * @return This for the fluent interface
     */
    public Vec4 to (float x, float y, Point zw) {this.x = x; this.y = y; this.z = zw.x; this.w = zw.y; return this;}

    /**
     * Set component values
     * @param vector Four-component vector.
     * @return This for the fluent interface
     */
    public Vec4 to (Vec4 vector) {return to(vector.x, vector.y, vector.z, vector.w);}

    /**
     * Add scalar
     * @param scalar All components
     * @return This for the fluent interface
     */
    public Vec4 add (float scalar) {return add(scalar, scalar, scalar, scalar);}

    /**
     * Sub scalar
     * @param scalar All components
     * @return This for the fluent interface
     */
    public Vec4 sub (float scalar) {return sub(scalar, scalar, scalar, scalar);}

    /**
     * Add to all components
     * @param x Value of first component
     * @param y Value of second component
     * @param z Value of third component
     * @param w Value of fourth component
     * @return This vector for the fluent interface
     */
    public Vec4 add(float x, float y, float z, float w) {this.x += x; this.y += y; this.z += z; this.w += w; return this;}

    /**
     * Add to all components
     * @param vector Four-component vector.
     * @return This vector for the fluent interface
     */
    public Vec4 add (Vec4 vector) {return add(vector.x, vector.y, vector.z, vector.w);}

    /**
     * Sub to all components
     * @param x Value of first component
     * @param y Value of second component
     * @param z Value of third component
     * @param w Value of fourth component
     * @return This vector for the fluent interface
     */
    public Vec4 sub(float x, float y, float z, float w) {this.x -= x; this.y -= y; this.z -= z; this.w -= w; return this;}

    /**
     * Sub to all components
     * @param vector Four-component vector.
     * @return This vector for the fluent interface
     */
    public Vec4 sub (Vec4 vector) {return sub(vector.x, vector.y, vector.z, vector.w);}
}
