package io.syremex.text.java;

/**
 * Characters of plane 14, the Supplementary Special-purpose Plane, answered by
 * java.lang.Character.
 */
class CharacterData0E extends CharacterData {
    static final CharacterData instance = new CharacterData0E();

    private CharacterData0E() {
    }

    int getProperties(int ch) {
        // No property table is kept; nothing reads the properties.
        return 0;
    }

    int getType(int ch) {
        return java.lang.Character.getType(ch);
    }

    int toUpperCase(int ch) {
        return java.lang.Character.toUpperCase(ch);
    }
}
