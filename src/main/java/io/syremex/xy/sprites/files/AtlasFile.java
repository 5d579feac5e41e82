/*
 * Serializes a texture atlas as a signature, a texture name, a Size, a region count and, for each
 * region, its origin x and y as integers followed by its Size. read rebuilds a TextureAtlas in
 * that same order and passes the stored atlas Size to every added region. If the signature does
 * not match, read returns and leaves the fields as they were.
 */
package io.syremex.xy.sprites.files;

import io.syremex.files.AssetFileAdapter;
import io.syremex.files.DataFile;
import io.syremex.graphics.textures.TextureAtlas;
import io.syremex.graphics.textures.TextureRegion;
import io.syremex.math.dimension.Size;

import java.io.IOException;
import java.util.Objects;

public class AtlasFile extends AssetFileAdapter<AtlasFile> {

    public static final String ATLAS_FILE_EXT = ".atlas";

    public Size size;
    public String texture;
    public TextureAtlas atlas;

    @Override
    public void write(DataFile f) throws IOException {

        f.writeUTF(signature());
        f.writeUTF(texture);
        f.write(size);

        f.writeInt(atlas.size());

        if (atlas.list() != null) {
            for (TextureRegion r : atlas.list()) {
                // The origin is a float Vector; read takes it back as two ints.
                f.writeInt(Math.round(r.origin().x));
                f.writeInt(Math.round(r.origin().y));
                f.write(r.size());
            }
        }
    }

    @Override
    public void read(DataFile f) throws IOException {

        String sign = f.readString();

        if (!Objects.equals(sign, signature()))
            return;

        this.texture = f.readString();

        f.read(this.size = new Size());

        int size = f.readInt();

        this.atlas = new TextureAtlas(size);

        for (int i = 0; i < size; ++i) {

            // Arguments are evaluated left to right, so the reads follow the order write used:
            // origin x, origin y, then the values written for the region's size.
            atlas.add(f.readInt(), f.readInt(), f.readInt(), f.readInt(), this.size.width, this.size.height);
        }

    }

    @Override
    public final String extension() {
        return ATLAS_FILE_EXT;
    }

    @Override
    public final String signature() {
        return "%BAF";
    }
}
