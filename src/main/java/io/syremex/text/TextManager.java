/*
 * A concrete text manager that installs a Bidi instance and a GlyphRender on construction and
 * registers each face it creates. The shorter constructors default scale to 1 and buffer size to
 * BUFFER_SIZE.
 */
package io.syremex.text;

import io.syremex.app.App;
import io.syremex.text.icu.Bidi;

public class TextManager extends TextManagerApi {

    public TextManager(App app) {
        this(app, 1f);
    }

    public TextManager(App app, float scale) {
        this(app, scale, BUFFER_SIZE);
    }

    public TextManager(App app, float scale, int bufferSize) {
        super(app, scale, bufferSize);
        bidi = new Bidi();
        glyphRender = new GlyphRender();
    }

    @Override
    public FontFace face(String file) {
        FontFace result = new FontFace(file);
        faces.add(result);
        return result;
    }
}
