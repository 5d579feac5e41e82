package io.syremex.xy.scene.file;

import io.syremex.files.DataFile;
import io.syremex.math.geometry.Vector;

import java.io.IOException;

/**
 * Physics world of a scene: Vector gravity, float pixelRatio, float timeStep, int
 * velocityIterations, int positionIterations, bool allowSleep. Gravity is in world units; node
 * positions and sizes are in pixels, pixelRatio pixels to one world unit.
 */
public class WorldDefinition implements DataFile.Entity {

    /**
     * Pulls 10 world units per second squared downward along y.
     */
    public Vector gravity = new Vector(0, -10);
    /** Pixels per world unit. */
    public float pixelRatio = 1;
    /** Length of one physics step in seconds. */
    public float timeStep = 1 / 60f;
    /**
     * Solver passes per step; more give steadier contacts at a higher cost per step.
     */
    public int velocityIterations = 8;
    public int positionIterations = 3;
    public boolean allowSleep = true;

    public WorldDefinition() {
    }

    public float pixelRatio() {
        return pixelRatio;
    }

    /** Scale from world units to pixels, the same as {@link #pixelRatio()}. */
    public float worldToPixel() {
        return pixelRatio;
    }

    /** Scale from pixels to world units. */
    public float pixelToWorld() {
        // With pixelRatio 32 this is 0.03125, so 64 pixels are 2 world units; a ratio of 0 gives
        // Infinity, not an exception.
        return 1 / pixelRatio;
    }

    @Override
    public void write(DataFile f) throws IOException {
        f.write(gravity);
        f.writeFloat(pixelRatio);
        f.writeFloat(timeStep);
        f.writeInt(velocityIterations);
        f.writeInt(positionIterations);
        f.writeBoolean(allowSleep);
    }

    @Override
    public void read(DataFile f) throws IOException {
        // A fresh Vector so a gravity vector shared elsewhere is not overwritten.
        f.read(gravity = new Vector());
        pixelRatio = f.readFloat();
        timeStep = f.readFloat();
        velocityIterations = f.readInt();
        positionIterations = f.readInt();
        allowSleep = f.readBoolean();
    }
}
