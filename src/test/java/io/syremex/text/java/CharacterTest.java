package io.syremex.text.java;

import io.syremex.text.java.Character.UnicodeScript;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class CharacterTest {

    @Test
    public void scriptsThatSplitWordsInTextLayout() {
        assertEquals(UnicodeScript.LATIN, UnicodeScript.of('A'));
        assertEquals(UnicodeScript.HAN, UnicodeScript.of(0x6F22));       // 漢
        assertEquals(UnicodeScript.HIRAGANA, UnicodeScript.of(0x3072));  // ひ
        assertEquals(UnicodeScript.KATAKANA, UnicodeScript.of(0x30AB));  // カ
        assertEquals(UnicodeScript.COMMON, UnicodeScript.of(' '));
        assertEquals(UnicodeScript.UNKNOWN, UnicodeScript.of(0x110000));
    }

    @Test
    public void characterDataDispatchesByPlane() {
        assertSame(CharacterDataLatin1.instance, CharacterData.of('a'));
        assertSame(CharacterData00.instance, CharacterData.of(0x6F22));
        assertSame(CharacterData01.instance, CharacterData.of(0x1F600));
        assertSame(CharacterData02.instance, CharacterData.of(0x20000));
        assertSame(CharacterData0E.instance, CharacterData.of(0xE0100));
        assertSame(CharacterDataPrivateUse.instance, CharacterData.of(0xF0000));

        assertEquals('A', CharacterData.of('a').toUpperCase('a'));
        assertEquals(java.lang.Character.OTHER_LETTER, CharacterData.of(0x6F22).getType(0x6F22));
        assertEquals(java.lang.Character.NON_SPACING_MARK, CharacterData.of(0xE0100).getType(0xE0100));
        // The private-use table answers with this package's constants.
        assertEquals(java.lang.Character.PRIVATE_USE, CharacterData.of(0xF0000).getType(0xF0000));
        assertEquals(java.lang.Character.UNASSIGNED, CharacterData.of(0xFFFFE).getType(0xFFFFE));
    }
}
