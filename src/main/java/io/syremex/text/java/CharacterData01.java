package io.syremex.text.java;

/**
 * Characters of plane 1, the Supplementary Multilingual Plane, answered by java.lang.Character.
 */
class CharacterData01 extends CharacterData {
    static final CharacterData instance = new CharacterData01();

    private CharacterData01() {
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
