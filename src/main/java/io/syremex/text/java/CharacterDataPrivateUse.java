/*
 * Answers for the private-use planes with no property bits and identity upper-casing.
 */
package io.syremex.text.java;

class CharacterDataPrivateUse extends CharacterData {
    static final CharacterData instance = new CharacterDataPrivateUse();

    private CharacterDataPrivateUse() {
    }

    int getProperties(int ch) {
        return 0;
    }

    int getType(int ch) {
        // Masking off bit 0 matches low halves FFFE and FFFF, e.g. 0xFFFFF, which report
        // unassigned.
        return (ch & 0xfffe) == 0xfffe ? Character.UNASSIGNED : Character.PRIVATE_USE;
    }

    int toUpperCase(int ch) {
        return ch;
    }
}
