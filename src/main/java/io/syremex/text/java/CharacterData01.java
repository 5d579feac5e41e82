package io.syremex.text.java;

/**
 * Characters of plane 1, the Supplementary Multilingual Plane, answered by java.lang.Character.
 */
class CharacterData01 extends CharacterDataLatin1 {
    /**
     * The single shared instance; it answers exactly as CharacterDataLatin1 does.
     */
    static final CharacterData instance = new CharacterData01();
}
