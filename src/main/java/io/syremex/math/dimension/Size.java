package io.syremex.math.dimension;

import io.syremex.files.DataFile;

import java.io.IOException;

/**
 * Width and height in whole pixels. Stored as two ints, width then height; read() must keep the
 * same order.
 */
public class Size implements DataFile.Entity {
    public int width;
    public int height;

    /**
     * Both are 0.
     */
    public Size() {
    }

    public Size(int width, int height) {
        set(width, height);
    }

    public Size(Size size) {
        set(size);
    }

    public void set(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A null size leaves this one unchanged. */
    public void set(Size size) {
        if (size == null) return;
        set(size.width, size.height);
    }

    @Override
    public void read(DataFile file) throws IOException {
        // Must read in the same order write uses: width, then height.
        width = file.readInt();
        height = file.readInt();
    }

    @Override
    public void write(DataFile file) throws IOException {
        file.writeInt(width);
        file.writeInt(height);
    }
}
