package io.syremex.xy.scene.file;

import io.syremex.colors.RGBA;
import io.syremex.files.DataFile;

import java.io.IOException;

/**
 * Renderer settings of a scene: int renderQuads, int renderTextures, RGBA clearColor, bool
 * clearColorBuffer. With 0 quads or 0 textures the scene gets an empty render.
 */
public class Rendering implements DataFile.Entity {

    public int renderQuads;
    /** At most {@link SceneAssets#MAX_TEXTURES_PER_SCENE}. */
    public int renderTextures;
    public RGBA clearColor = new RGBA();
    public boolean clearColorBuffer = true;

    @Override
    public void write(DataFile f) throws IOException {
        // The fields go out in the order read() takes them back; a change to one must be made in
        // the other.
        f.writeInt(renderQuads);
        f.writeInt(renderTextures);
        f.write(clearColor);
        f.writeBoolean(clearColorBuffer);
    }

    @Override
    public void read(DataFile f) throws IOException {
        renderQuads = f.readInt();
        // Clamped on read, so a file asking for 6 textures gets 4; values below the limit,
        // negative ones included, pass through unchanged.
        renderTextures = Math.min(f.readInt(), SceneAssets.MAX_TEXTURES_PER_SCENE);
        f.read(clearColor = new RGBA());
        clearColorBuffer = f.readBoolean();
    }
}
