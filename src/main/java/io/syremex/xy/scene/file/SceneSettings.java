package io.syremex.xy.scene.file;

import io.syremex.files.DataFile;

import java.io.IOException;

/**
 * Scene-wide settings: Rendering, Loop, long randomSeed, bool hasWorld then WorldDefinition.
 */
public class SceneSettings implements DataFile.Entity {

    public Rendering rendering = new Rendering();
    public Loop loop = new Loop();
    /** Null for a scene without physics. */
    public WorldDefinition worldDefinition;
    /** Seed for MathUtils' random numbers when the scene is shown; 0 leaves them alone. */
    public long randomSeed;

    @Override
    public void write(DataFile f) throws IOException {
        f.write(rendering);
        f.write(loop);
        f.writeLong(randomSeed);
        // writeBoolean hands back the value it wrote, so the world follows only when present.
        if (f.writeBoolean(worldDefinition != null)) f.write(worldDefinition);
    }

    @Override
    public void read(DataFile f) throws IOException {
        // Fresh instances on every read: a Rendering or Loop held elsewhere keeps its old values.
        f.read(rendering = new Rendering());
        f.read(loop = new Loop());
        randomSeed = f.readLong();
        // The flag decides whether a WorldDefinition follows, so null round-trips as false.
        worldDefinition = f.readBoolean() ? f.read(new WorldDefinition()) : null;
    }
}
