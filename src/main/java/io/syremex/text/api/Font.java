package io.syremex.text.api;

import io.syremex.collections.Array;

/** Representative of the metrics of a particular font-size. **/
public interface Font {

	/** Add the given {@link FontFace} as a fallback.
	 * @param fallback The instance to add as a fallback. */
	void addFallback(FontFace fallback);

	/** Get a nested fallback font.
	 * @param index The index of the subfont object.
	 * @return The born font (fallback of a fallback) or this instance. */
	Font get(int index);

	/** Get the backing data.
	 * @return Font data object depending on the platform implementation. */
	Object get();

	/** Get the ascent of the data.
	 * @return The ascent of the data. */
	float getAscent();

	/** Get the descent of the data.
	 * @return The descent of the data. */
	float getDescent();

	/** Get the face referenced of this instance.
	 * @return The respective instance. */
	FontFace getFace();

	/** Get all fallbacks.
	 * @return {@link Array} with all fallbacks. */
	Array<Font> getFallbacks();

	/** Get the full height of the data (ascent + leading + descent).
	 * @return The height of the data. */
	float getHeight();

	/** Get the height of the data for the given value. */
	float getHeight(int value);

	/** Get the leading of the data.
	 * @return The leading of the data. */
	float getLeading();

	/** Get the amount of nested fallbacks fonts.
	 * @return The amount of nested fonts. */
	int size();

	/** Get the transformation of the given text with the rules of this (and their fallbacks) font.
	 * @param text The text to transform. It can't contain markup.
	 * @return The {@link String} with the transformation below. */
	String toString(String text);
}
