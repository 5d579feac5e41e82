/*
 * Checks that UnicodeScript.of puts a sample Latin letter, ideograph, hiragana, katakana and space
 * into their scripts; the space falls in COMMON.
 */
package io.syremex.text.java;

import io.syremex.text.java.Character.UnicodeScript;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CharacterTest {

    @Test
    public void scriptsThatSplitWordsInTextLayout() {
        assertEquals(UnicodeScript.LATIN, UnicodeScript.of('A'));
        assertEquals(UnicodeScript.HAN, UnicodeScript.of(0x6F22));       // 漢
        assertEquals(UnicodeScript.HIRAGANA, UnicodeScript.of(0x3072));  // ひ
        assertEquals(UnicodeScript.KATAKANA, UnicodeScript.of(0x30AB));  // カ
        assertEquals(UnicodeScript.COMMON, UnicodeScript.of(' '));
    }
}
