/*
 * Each code point is sent to the property table for its range, and that table answers for its
 * properties, general category and upper-case mapping. Callers get a singleton from of(ch) and
 * then query it with the same code point.
 */
package io.syremex.text.java;

abstract class CharacterData {

    static CharacterData of(int ch) {
        if ((ch >>> 8) == 0) {  // fast-path
            return CharacterDataLatin1.instance;
        } else {
            // Shifting by 16 gives the Unicode plane, e.g. 0x1F600 >>> 16 = 1. Planes 3 to 13,
            // values above plane 16 and negative inputs all fall to the default.
            switch (ch >>> 16) {  //plane 00-16
                case(0):
                    return CharacterData00.instance;
                case(1):
                    return CharacterData01.instance;
                case(2):
                    return CharacterData02.instance;
                case(14):
                    return CharacterData0E.instance;
                case(15):   // Private Use
                case(16):   // Private Use
                    return CharacterDataPrivateUse.instance;
                default:
                    return CharacterDataUndefined.instance;
            }
        }
    }

    abstract int getProperties(int ch);

    abstract int getType(int ch);

    abstract int toUpperCase(int ch);
}
