/*
 * Pairs a camera transform with a 16-float matrix that multiplyMatrix rebuilds from it.
 */
package co.teldanex.darcade.framework;

import io.syremex.math.Matrix;
import io.syremex.math.geometry.Transform;

public class CameraMatrix {

    private final Transform transform = new Transform();
    private final float[] matrix = new float[16];

    public CameraMatrix() {
    }

    public CameraMatrix(Transform transform) {
        this.transform.to(transform);
        Matrix.identity(matrix);
    }

    public final Transform transform() {
        return transform;
    }

    public final float[] matrix() {
        return matrix;
    }

    /**
     * The position is negated only while the matrix is built, so the matrix uses the opposite
     * translation and the stored transform ends unchanged.
     */
    public void multiplyMatrix() {
        transform.p.mul(-1);
        Matrix.setTransform(transform, matrix);
        transform.p.mul(-1);
    }
}
