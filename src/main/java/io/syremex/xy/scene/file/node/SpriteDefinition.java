package io.syremex.xy.scene.file.node;

import io.syremex.colors.RGBA;
import io.syremex.files.DataFile;
import io.syremex.math.dimension.Size;
import io.syremex.math.geometry.Transform;

import java.io.IOException;

/**
 * Visual state of a node's sprite, copied by {@code SceneNodeSprite.set(SpriteDefinition)}.
 * read/write carry the sprite payload only, the layout SceneNodeSprite reads and writes too:
 * int textureIndex, int regionIndex, Size size, Transform transform, RGBA color, then the flags
 * inverted, propagate, animate, loop, random, overrideDefaults. {@link #spriteNameReference} is
 * written by NodeDefinition right after the payload.
 */
public class SpriteDefinition implements DataFile.Entity {

    /** Index into {@code SceneAssets.spritesNames}. */
    public int spriteNameReference;
    /** Render texture slot, equal to the texture's {@code renderIndex}. */
    public int textureIndex;
    public int regionIndex;
    public Size size = new Size();
    public Transform transform = new Transform();
    /**
     * The default is white with alpha 1, and read() replaces it with the file's colour.
     */
    public RGBA color = new RGBA(255, 255, 255, 1f);
    public boolean inverted;
    public boolean propagate;
    public boolean animate;
    public boolean loop;
    public boolean random;
    public boolean overrideDefaults;

    @Override
    public void write(DataFile f) throws IOException {
        // This order is the sprite payload layout SceneNodeSprite shares, so both sides must
        // change together.
        f.writeInt(textureIndex);
        f.writeInt(regionIndex);
        f.write(size);
        f.write(transform);
        f.write(color);
        f.writeBoolean(inverted);
        f.writeBoolean(propagate);
        f.writeBoolean(animate);
        f.writeBoolean(loop);
        f.writeBoolean(random);
        f.writeBoolean(overrideDefaults);
    }

    @Override
    public void read(DataFile f) throws IOException {
        textureIndex = f.readInt();
        regionIndex = f.readInt();
        // Fresh objects are read into, so nothing from a previously read sprite carries over into
        // size, transform or color.
        f.read(size = new Size());
        // Transform.read keeps the current value of every part the file leaves out.
        f.read(transform = new Transform());
        f.read(color = new RGBA());
        inverted = f.readBoolean();
        propagate = f.readBoolean();
        animate = f.readBoolean();
        loop = f.readBoolean();
        random = f.readBoolean();
        overrideDefaults = f.readBoolean();
    }
}
