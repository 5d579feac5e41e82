/*
 * A packable atlas node sized to a bitmap image and tagged with its string.
 */
package io.syremex.text;

public class TextImage extends AtlasNode {

    public String value;

    TextImage(io.syremex.text.api.BitmapImage image, String value) {
        super(image, 0, 0, image.getWidth(), image.getHeight());
        this.value = value;
    }
}
