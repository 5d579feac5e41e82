/*
 * Compares Matrix with Android's own matrix math: setTransform builds a 4x4 from a Transform whose
 * angle was copied, and project followed by unproject returns the world point.
 */
package io.syremex.math;

import io.syremex.math.geometry.Transform;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MatrixTest {

    @Test
    public void setTransformRotatesByTheAngle() {
        Transform t = new Transform();
        // to() copies the angle but not the rotation vector r, as CameraMatrix does.
        Transform rotated = new Transform();
        rotated.rotate((float) Math.PI / 2);
        t.to(rotated);
        t.p.x = 10;
        float[] m = new float[16];
        float[] p = new float[4];

        Matrix.setTransform(t, m);
        // A quarter turn takes (1, 0) to (0, 1), and p.x = 10 then moves it to (10, 1).
        android.opengl.Matrix.multiplyMV(p, 0, m, 0, new float[]{1, 0, 0, 1}, 0);

        assertEquals(10f, p[0], 1e-5f);
        assertEquals(1f, p[1], 1e-5f);
    }

    @Test
    public void unprojectReversesProject() {
        float[] mvp = new float[16];
        Matrix.orthographic(mvp, 0, 0, 320, 240, 0.01f, 100f);
        float[] window = new float[4];
        float[] world = new float[4];

        // The 320 x 240 view fills a 640 x 480 viewport, two pixels per unit, so (40, 30) lands at
        // (80, 60).
        Matrix.project(40, 30, 0, mvp, 0, 0, 640, 480, window, 0);
        Matrix.unproject(window[0], window[1], window[2], mvp, 0, 0, 640, 480, world, 0);

        assertEquals(80f, window[0], 1e-3f);
        assertEquals(60f, window[1], 1e-3f);
        assertEquals(40f, world[0], 1e-3f);
        assertEquals(30f, world[1], 1e-3f);
    }
}
