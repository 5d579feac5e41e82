package io.syremex.text.api;

/**
 * Platform pixel storage; call flush after changing pixels so the texture sees them.
 */
public interface BitmapImage {

	/** Update the texture with new pixel data.
	 **/
	void flush();

	/** Get the pixel data of this image.
	 * @return Pixel data object depending on the platform implementation. */
	Object get();

	/** Get the width of this image, in pixels.
	 * @return The width of the image. */
	int getWidth();

	/** Get the height of this image, in pixels.
	 * @return The height of the image. */
	int getHeight();
}
