/*
 * Holds a word's codepoints and width; set() is true when any codepoints exist.
 */
package io.syremex.text;

class TextWord {

	boolean spaced = true;
	int[] codepoints;
	float width;

	TextWord() {
	}

	TextWord(int[] word, float designedWidth) {
		this.codepoints = word;
		this.width = designedWidth;
	}

	boolean set() {
		return codepoints != null && codepoints.length > 0;
	}
}
