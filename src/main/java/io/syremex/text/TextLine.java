/*
 * A wrapped line holding its words and the width set by the layout. The word list is created on
 * the first add, and null means empty. toString prints the code points of each set word on its own
 * line.
 */
package io.syremex.text;

import io.syremex.collections.Array;

class TextLine {

    float width;
    Array<TextWord> words;

    void add(TextWord word) {
        if (words == null) words = new Array<>(16);
        words.add(word);
    }

    boolean empty() {
        return words == null;
    }

    @Override
    public String toString() {
        if (words == null) return "empty";

        StringBuilder result = new StringBuilder(words.size() * 16);
        for (TextWord word1 : words) {
            if (word1.set()) {
                for (int codepoint : word1.codepoints) {
                    result.appendCodePoint(codepoint);
                }
                result.append("\n");
            }
        }
        return result.toString();
    }
}
