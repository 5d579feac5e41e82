package io.syremex.xy.scene.file;

import io.syremex.files.DataFile;

import java.io.IOException;

/**
 * Game loop settings of a scene: int type, int fps, int ups. Not the loop interface of
 * {@code io.syremex.game.core}.
 */
public class Loop implements DataFile.Entity {

    public static final int VARIABLE_TIME_STEP = 0;
    /** Fixed updates per second (ups) apart from the frames per second (fps). */
    public static final int FIXED_TIME_STEP = 1;

    public int type = VARIABLE_TIME_STEP;
    public int fps = 60;
    public int ups = 60;

    @Override
    public void write(DataFile f) throws IOException {
        // read must take the fields in this same order: type, fps, ups.
        f.writeInt(type);
        f.writeInt(fps);
        f.writeInt(ups);
    }

    @Override
    public void read(DataFile f) throws IOException {
        type = f.readInt();
        fps = f.readInt();
        ups = f.readInt();
    }
}
