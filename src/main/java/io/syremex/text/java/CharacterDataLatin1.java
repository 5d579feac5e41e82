package io.syremex.text.java;

/**
 * Characters of Latin-1, U+0000 to U+00FF, answered by java.lang.Character; the tables of the
 * other assigned planes extend it.
 */
class CharacterDataLatin1 extends CharacterData {
    /**
     * Shared instance; the plane classes inherit every method unchanged.
     */
    static final CharacterData instance = new CharacterDataLatin1();

    CharacterDataLatin1() {
    }

    int getProperties(int ch) {
        // No property table is kept; nothing reads the properties.
        return 0;
    }

    int getType(int ch) {
        // Goes to the platform's tables, so this works for any code point, not only Latin-1.
        return java.lang.Character.getType(ch);
    }

    int toUpperCase(int ch) {
        return java.lang.Character.toUpperCase(ch);
    }
}
