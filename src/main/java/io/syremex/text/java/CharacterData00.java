package io.syremex.text.java;

/**
 * Characters of the Basic Multilingual Plane above Latin-1, answered by java.lang.Character.
 */
class CharacterData00 extends CharacterData {
    static final CharacterData instance = new CharacterData00();

    private CharacterData00() {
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
