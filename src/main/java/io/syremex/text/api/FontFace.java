package io.syremex.text.api;

/**
 * Platform font face; free releases its resources.
 */
public interface FontFace {

	void free();

	/** Get a nested fallback font.
	 * @param index The index of the subfont object.
	 * @return The born font (fallback of a fallback). */
	Object get(int index);

	/** Get the name/word-id of this instance.
	 * @return {@link String} with the given id. */
	String id();

	/** Get the kerning needed for two consecutive characters (pairs).
	 * @param p1 The first character.
	 * @param p2 The second character.
	 * @return A float to modify the space between the given characters. */
	float kerning(int p1, int p2);

	/** Get the overflow of a character-size in this instance.
	 * @param charWidth The size of the character.
	 * @return The given number multiplied by a scale. */
	float pixelScalingFactor(int charWidth);
}
