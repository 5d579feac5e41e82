package io.syremex.text.java;

/**
 * Characters of the Basic Multilingual Plane above Latin-1, answered by java.lang.Character.
 */
class CharacterData00 extends CharacterDataLatin1 {
    /**
     * The single shared instance; every query falls through to the Latin-1 methods.
     */
    static final CharacterData instance = new CharacterData00();
}
