package io.syremex.math.dimension;

import io.syremex.files.DataFile;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;

public class SizeTest {

    @Test
    public void writesTwoIntsThatReadBackAsASize() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataFile out = new DataFile().setForWriting(bytes);
        out.write(new Size(640, 480));
        out.close();

        DataFile in = new DataFile().setForReading(new ByteArrayInputStream(bytes.toByteArray()));
        Size size = in.read(new Size());
        in.close();

        assertEquals(8, bytes.size());
        assertEquals(640, size.width);
        assertEquals(480, size.height);
    }
}
