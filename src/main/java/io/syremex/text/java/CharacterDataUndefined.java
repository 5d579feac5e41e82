/*
 * Fallback table for code points outside the listed planes: zero properties, always unassigned,
 * and upper-casing returns the input unchanged.
 */
package io.syremex.text.java;

class CharacterDataUndefined extends CharacterData {
    static final CharacterData instance = new CharacterDataUndefined();

    private CharacterDataUndefined() {
    }

    int getProperties(int ch) {
        return 0;
    }

    int getType(int ch) {
        return Character.UNASSIGNED;
    }

    int toUpperCase(int ch) {
        return ch;
    }

}
