package io.syremex.text.java;

/**
 * Characters of plane 2, the Supplementary Ideographic Plane, answered by java.lang.Character.
 */
class CharacterData02 extends CharacterDataLatin1 {
    /**
     * The single shared instance; every lookup goes to the inherited java.lang.Character calls.
     */
    static final CharacterData instance = new CharacterData02();
}
