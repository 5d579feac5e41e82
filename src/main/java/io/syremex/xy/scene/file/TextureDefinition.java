package io.syremex.xy.scene.file;

import io.syremex.files.DataFile;
import io.syremex.graphics.textures.Texture;
import io.syremex.graphics.textures.TextureAtlas;
import io.syremex.graphics.textures.TextureLoader;
import io.syremex.graphics.textures.TextureSettings;
import io.syremex.log.Logger;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A texture of a scene: UTF textureName (the PNG's file name under the textures folder, with its
 * extension), int renderIndex, int minFilter, int magFilter, int wrapS, int wrapT, bool mipmaps.
 * GameAssets fills texture and atlas; texture is shared by identity between scenes that use the
 * same file.
 */
public class TextureDefinition implements DataFile.Entity {

    public String textureName;
    /** The render texture slot, in [0, MAX_TEXTURES_PER_SCENE); sprites name it as textureIndex. */
    public int renderIndex;
    public TextureSettings settings = new TextureSettings();

    /**
     * Volatile because loader threads set it and the GL thread reads it.
     */
    public volatile Texture texture;
    public volatile TextureAtlas atlas;
    /** True once the texture is on the GPU. */
    public final AtomicBoolean loaded = new AtomicBoolean();

    /**
     * On the GL thread: creates the GL texture object for the decoded {@link #texture}, keeping
     * its pixels for {@link #loadTexture()}. Nothing to do without a texture or once loaded.
     */
    public void createTexture() {
        // Copied once so the whole call works on one texture even if the field changes meanwhile.
        Texture t = texture;
        if (t == null || loaded.get()) return;
        TextureLoader.create(t, settings.target, settings.minFilter, settings.maxFilter,
                settings.wrapS, settings.wrapT, settings.mipmaps, true);
    }

    /**
     * On the GL thread, after {@link #createTexture()}: uploads the decoded pixels and drops them.
     * Nothing to do without a texture or once loaded.
     */
    public void loadTexture() {
        Texture t = texture;
        if (t == null || loaded.get()) return;
        // A null buffer means the PNG did not decode.
        if (t.data.buffer != null) {
            TextureLoader.read(t, true);
            // Dropped after upload so the pixels are not held in memory along with the GPU copy.
            t.data.buffer = null;
        } else {
            // The PNG did not decode; GameAssets has logged why.
            Logger.warn("Texture '" + textureName + "' has no pixels to upload.");
        }
        // Set even with no pixels, so later calls return at once instead of warning every time.
        loaded.set(true);
    }

    @Override
    public void write(DataFile f) throws IOException {
        f.writeUTF(textureName);
        f.writeInt(renderIndex);
        f.writeInt(settings.minFilter);
        // maxFilter fills the magFilter place of the layout; settings.target is not stored and
        // keeps its TextureSettings default.
        f.writeInt(settings.maxFilter);
        f.writeInt(settings.wrapS);
        f.writeInt(settings.wrapT);
        f.writeBoolean(settings.mipmaps);
    }

    @Override
    public void read(DataFile f) throws IOException {
        textureName = f.readString();
        // Read in the exact order write() puts the fields.
        renderIndex = f.readInt();
        settings.minFilter = f.readInt();
        settings.maxFilter = f.readInt();
        settings.wrapS = f.readInt();
        settings.wrapT = f.readInt();
        settings.mipmaps = f.readBoolean();
    }
}
