/*
 * Holds and serializes a sprite animation definition: texture name, per-frame atlas region indices
 * with durations, a frame rate, and the loop and random flags. write emits the signature and
 * texture name, a frame count, interleaved index and duration pairs, then frameRate, loop and
 * random; read consumes the same order. readHeader checks the signature and reads only the texture
 * name, so a caller can stop after the header. A wrong signature leaves every field unchanged.
 */
package io.syremex.xy.sprites.files;

import io.syremex.files.AssetFileAdapter;
import io.syremex.files.DataFile;

import java.io.IOException;

public class SpritesFile extends AssetFileAdapter<SpritesFile> {

    public static final String EXTENSION = ".sprite";

    public String textureName;
    public int[] frameRegionIndex;
    public float[] frameDuration;

    public boolean loop;
    public boolean random;

    public int frameRate;

    public SpritesFile(String fileName) {
        super.setFileName(fileName);
    }

    public SpritesFile() {
    }

    @Override
    public void write(DataFile f) throws IOException {
        f.writeUTF(signature());
        f.writeUTF(textureName);

        int total = this.frameRegionIndex.length;

        f.writeInt(total);

        // Each index is followed by its duration, so frameDuration must hold at least as many
        // entries as frameRegionIndex.
        for (int i = 0; i < this.frameRegionIndex.length; ++i) {

            f.writeInt(frameRegionIndex[i]);
            f.writeFloat(frameDuration[i]);
        }

        f.writeInt(frameRate);
        f.writeBoolean(loop);
        f.writeBoolean(random);
    }

    @Override
    public void read(DataFile f) throws IOException {
        if (!readHeader(f)) return;

        int total = f.readInt();

        // Both arrays are sized from the stored count, so they always have equal length when read
        // returns.
        frameRegionIndex = new int[total];
        frameDuration = new float[total];

        for (int i = 0; i < frameRegionIndex.length; ++i) {

            frameRegionIndex[i] = f.readInt();
            frameDuration[i] = f.readFloat();
        }

        frameRate = f.readInt();
        loop = f.readBoolean();
        random = f.readBoolean();
    }

    public boolean readHeader(DataFile f) throws IOException {

        String sign = f.readString();

        if (!sign.equals(signature()))
            return false;

        textureName = f.readString();

        return true;
    }

    public String textureName() {
        return textureName;

    }

    @Override
    public String extension() {
        return EXTENSION;
    }

    @Override
    public String signature() {
        return "%SSAF";
    }

    @Override
    public int version() {
        return 2;
    }
}
