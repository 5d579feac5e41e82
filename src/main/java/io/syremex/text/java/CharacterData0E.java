package io.syremex.text.java;

/**
 * Characters of plane 14, the Supplementary Special-purpose Plane, answered by
 * java.lang.Character.
 */
class CharacterData0E extends CharacterDataLatin1 {
    /**
     * The single shared instance; its answers come from the inherited Latin-1 methods.
     */
    static final CharacterData instance = new CharacterData0E();
}
