package io.syremex.files;

import io.syremex.collections.Map;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class TextReaderTest {

    @Test
    public void parseReadsAResourceAndAppliesTheReplacements() {
        Map<String, String> flags = new Map<>(1);
        flags.put("desktop", "false");

        // The "desktop" flag set to "false" shows up in the result as "#define DESKTOP false".
        String text = new TextReader(flags).parse("res://io/syremex/files/text_reader_test.vert");

        // The non-ASCII é at the end must come back intact.
        assertEquals("#define DESKTOP false\nvoid main() {} // é\n", text);
        assertNull(new TextReader(flags).parse("res://io/syremex/files/missing.vert"));
    }

    @Test
    public void readWithoutReplacementsReturnsTheTextUnchanged() {
        // With no replacements, a placeholder-like "${kept}" passes through unchanged.
        String source = "uniform ${kept};";

        String text = new TextReader().read(new ByteArrayInputStream(source.getBytes(StandardCharsets.UTF_8)));

        assertEquals(source, text);
        assertNull(new TextReader().read(null));
    }
}
