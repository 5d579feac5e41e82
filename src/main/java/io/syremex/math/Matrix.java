package io.syremex.math;

import io.syremex.math.geometry.Transform;

/**
 * Operations on 4x4 column-major GL matrices held in float[16], done by android.opengl.Matrix and
 * android.opengl.GLU.
 */
public final class Matrix {

    private static final float[] IDENTITY = {
            1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1
    };

    /** Orthographic projection; the same as orthoM with the arguments in another order. */
    public static void orthographic(float[] m, float left, float bottom, float right, float top, float near, float far) {
        // orthoM takes left, right, bottom, top. Here bottom comes before right.
        android.opengl.Matrix.orthoM(m, 0, left, right, bottom, top, near, far);
    }

    /** out = a × b; out may be a or b. */
    public static void multiply(float[] a, float[] b, float[] out) {
        // multiplyMM leaves the result undefined when the output overlaps an input, so in that
        // case the product goes through a temporary array.
        if (out == a || out == b) {
            float[] temp = new float[16];
            android.opengl.Matrix.multiplyMM(temp, 0, a, 0, b, 0);
            System.arraycopy(temp, 0, out, 0, 16);
        } else {
            android.opengl.Matrix.multiplyMM(out, 0, a, 0, b, 0);
        }
    }

    public static void identity(float[] m) {
        System.arraycopy(IDENTITY, 0, m, 0, 16);
    }

    /** A shared identity matrix: read it, never write to it. */
    public static float[] identityMatrix() {
        // This is the same array that identity, unproject and project read. A write to it would
        // corrupt all three.
        return IDENTITY;
    }

    public static void copy(float[] from, float[] to) {
        System.arraycopy(from, 0, to, 0, 16);
    }

    /**
     * Sets m to translate(p) × rotate(a) × scale(s). The rotation comes from the angle t.a, since
     * Transform.to() copies a but not the vector r.
     */
    public static void setTransform(Transform t, float[] m) {
        float c = MathUtils.cos(t.a);
        float s = MathUtils.sin(t.a);
        identity(m);
        // Column-major layout. m[0] and m[1] are the scaled, rotated x axis, m[4] and m[5] the y
        // axis, and m[12] and m[13] the translation. With a = π/2 and s = (2, 1), the result is
        // m[0] 0, m[1] 2, m[4] −1 and m[5] 0.
        m[0] = c * t.s.x;
        m[1] = s * t.s.x;
        m[4] = -s * t.s.y;
        m[5] = c * t.s.y;
        m[12] = t.p.x;
        m[13] = t.p.y;
    }

    /**
     * Maps window coordinates back through the inverse of mvp; out[offset..offset+3] receives
     * x, y, z, w.
     */
    public static void unproject(float winX, float winY, float winZ, float[] mvp, int vpX, int vpY, int vpW, int vpH, float[] out, int offset) {
        // IDENTITY is passed as model-view and mvp as projection, so GLU inverts mvp alone.
        android.opengl.GLU.gluUnProject(winX, winY, winZ, IDENTITY, 0, mvp, 0, new int[]{vpX, vpY, vpW, vpH}, 0, out, offset);
    }

    /** Maps object coordinates through mvp to window coordinates in out[offset..offset+2]. */
    public static void project(float objX, float objY, float objZ, float[] mvp, int vpX, int vpY, int vpW, int vpH, float[] out, int offset) {
        android.opengl.GLU.gluProject(objX, objY, objZ, IDENTITY, 0, mvp, 0, new int[]{vpX, vpY, vpW, vpH}, 0, out, offset);
    }
}
