package io.syremex.text.java;

/**
 * Characters of plane 2, the Supplementary Ideographic Plane, answered by java.lang.Character.
 */
class CharacterData02 extends CharacterData {
    static final CharacterData instance = new CharacterData02();

    private CharacterData02() {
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
