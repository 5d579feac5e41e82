/*
 * Loads a font from a url into a typeface and keeps a copy in the app cache under a fonts folder,
 * so later instances with the same url read the cached file instead. Every size shares the one
 * typeface, the pixel scaling factor is always 1 and kerning is always 0.
 */
package io.syremex.text;

import android.graphics.Typeface;

import io.syremex.app.Files;
import io.syremex.files.FileUtils;
import io.syremex.log.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FontFace implements io.syremex.text.api.FontFace {

    private String id;
    private Typeface font;

    private long info;

    {
        id = "";
        info = -1;
    }

    public FontFace(String url) {
        File root = new File(Files.cache(), "fonts");

        if (!root.exists()) {
            root.mkdirs();

            Logger.log("FontFace: create " + root.getAbsolutePath());
        }

        // The cache name is the absolute value of the url hash plus the extension FileUtils
        // reports; a hash of -123 with a ttf extension gives 123.ttf.
        id = Math.abs(url.hashCode()) + "." + FileUtils.getExtension(url);

        File file = new File(root, id);
        if (!file.exists()) {
            try (InputStream is = FileUtils.open(url)) {
                // The buffer is sized from available() with a lower bound, as available() may be
                // less than the whole stream; the loop keeps reading until end of stream.
                byte[] buffer = new byte[Math.max(is.available(), 8192)];

                try (BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file))) {
                    int read;
                    while ((read = is.read(buffer)) > 0)
                        os.write(buffer, 0, read);
                }

                Logger.log("FontFace: font loaded and cached " + file.getAbsolutePath());
            } catch (IOException e) {
                Logger.trace(e);

                // Deleting the partial file makes the next instance with this url fetch it again
                // rather than load a broken cache entry.
                file.delete();

                // On a read or write failure the default typeface stands in, and id keeps the
                // hashed name.
                font = Typeface.DEFAULT;
                return;
            }
        } else {
            Logger.log("FontFace: create from cache " + file.getAbsolutePath());
        }

        // The typeface is read from the cached file whether it was just written or was already
        // present.
        font = Typeface.createFromFile(file);

        Logger.log("FontFace: typeface loaded > " + font.toString());
    }

    @Override
    public String id() {
        return id;
    }

    @Override
    public Typeface get(int size) {
        // The size is ignored; one typeface serves every size, and the renderer applies the size
        // through Paint.
        return font;
    }

    @Override
    public float pixelScalingFactor(int size) {
        if (info == -1) {

        }

        return 1;
    }

    @Override
    public float kerning(int from, int to) {
        if (info == -1) {

        }

        return 0;
    }

    @Override
    public void free() {
        if (info == -1)
            return;

        info = -1;
    }
}
