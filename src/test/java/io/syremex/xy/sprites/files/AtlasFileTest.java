/*
 * Writes an AtlasFile through a DataFile into an in-memory byte stream, reads the bytes back into
 * a fresh AtlasFile and checks the texture name and the second region's place, size and texture
 * coordinates.
 */
package io.syremex.xy.sprites.files;

import io.syremex.files.DataFile;
import io.syremex.graphics.textures.TextureAtlas;
import io.syremex.graphics.textures.TextureRegion;
import io.syremex.math.dimension.Size;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;

public class AtlasFileTest {

    @Test
    public void regionsWrittenReadBackAtTheSamePlace() throws Exception {
        AtlasFile file = new AtlasFile();
        file.texture = "sprites.png";
        file.size = new Size(128, 64);
        // Four ints per region, x, y, width, height, in a 128 by 64 texture: region 1 is at (32,
        // 16) and 48 by 48.
        file.atlas = new TextureAtlas(new int[] { 0, 0, 32, 32, 32, 16, 48, 48 }, 128, 64);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataFile out = new DataFile().setForWriting(bytes);
        file.write(out);
        // Closed before the bytes are taken, so all the written data is in the buffer.
        out.close();

        AtlasFile read = new AtlasFile();
        DataFile in = new DataFile().setForReading(new ByteArrayInputStream(bytes.toByteArray()));
        read.read(in);
        in.close();

        assertEquals("sprites.png", read.texture);
        assertEquals(2, read.atlas.size());
        TextureRegion r = read.atlas.get(1);
        assertEquals(32f, r.origin().x, 0f);
        assertEquals(16f, r.origin().y, 0f);
        assertEquals(48, r.size().height);
        // v.x is y divided by the texture height: 16 / 64 = 0.25.
        assertEquals(0.25f, r.v.x, 1e-6f);
    }
}
