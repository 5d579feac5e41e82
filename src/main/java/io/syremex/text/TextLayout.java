/*
 * Breaks a string into words and wraps them greedily into lines that fit the rectangle's width.
 * Words end at spaces and line breaks, after each kana, and after a Han character unless kana
 * follows; other scripts run until whitespace. Each glyph adds (advance + kerning) times the
 * manager scale, and each line adds the font height times that scale to height. If a glyph is
 * still loading, word breaking stops and set becomes false.
 */
package io.syremex.text;

import io.syremex.collections.Array;
import io.syremex.math.geometry.Rectangle;
import io.syremex.text.java.Character.UnicodeScript;

/**
 * contains logic related to text layouts
 */
class TextLayout {

    private Glyphs glyphs;
    /**
     * Taken from the rectangle, not measured; getWidth returns the widest line.
     */
    float width;
    float height;
    Array<TextLine> lines;
    private Array<TextWord> words;
    Rectangle bounds = new Rectangle();
    boolean set = true;

    TextLayout(String text, Glyphs glyphs, Rectangle rectangle) {
        this.glyphs = glyphs;
        this.width = rectangle.width;
        this.bounds.set(rectangle);
        // Must run before setLines, which reads the words it builds.
        breakIntoWords(text, glyphs);
        setLines(words, rectangle.width);
    }

    public final float getWidth() {
        float result = 0;
        for (TextLine textLine : lines) if (textLine.width > result) result = textLine.width;
        return result;
    }

    public final float getHeight() {
        return height;
    }

    private void setLines(Array<TextWord> words, float targetWidth) {

        Glyph space = glyphs.getGlyph(Glyphs.s);
        Array<TextLine> lines = new Array<>(16);
        TextLine line = new TextLine();

        int l = words.size();
        float lineWidth = 0;
        for (int i = 0; i < l; i++) {
            TextWord word = words.get(i);
            // Every line break closes the current line, so consecutive breaks leave empty lines.
            if (word instanceof LineBreak) {
                lines.add(line);
                line = new TextLine();
                height += glyphs.font.getHeight() * glyphs.manager.getScale();
                if (line.width > targetWidth) targetWidth = line.width;
                lineWidth = 0;
            } else if (word.set()) {

                // A spaced word reserves the width of a trailing space glyph.
                float wordWidth = word.width + (word.spaced ? space.width : 0);

                // Greedy wrap: with target 100, a line at 80 and a word of 30, the total of 110
                // overflows, so the word starts a new line at width 30. An empty line keeps an
                // over-wide word anyway.
                if (lineWidth + wordWidth > targetWidth) {
                    if (line.words != null) {
                        lines.add(line);
                        // A line wider than the target, caused by a single over-wide word, raises
                        // the target for the lines that follow.
                        if (line.width > targetWidth) targetWidth = line.width;
                        line = new TextLine();
                        height += glyphs.font.getHeight() * glyphs.manager.getScale();
                    }
                    lineWidth = 0;
                }
                line.add(word);
                lineWidth += wordWidth;
                line.width = lineWidth;
                // After the last word, its trailing space is removed and the final line is kept.
                if (i + 1 >= l) {
                    line.width -= word.spaced ? space.width : 0;
                    lines.add(line);
                    if (line.width > targetWidth) targetWidth = line.width;
                    height += glyphs.font.getHeight() * glyphs.manager.getScale();
                }
            }
        }
        this.lines = lines;
    }

    private void breakIntoWords(String text, Glyphs glyphs) {

        words = new Array<>(64);

        Array<Integer> wordGlyphs = new Array<>(64);

        int code_point;
        // Empty text uses 0 only to seed the script; the loop does not run.
        if (text.isEmpty()) code_point = 0;
        else code_point = text.codePointAt(0);
        float kerning = 0;
        float wordWidth = 0f;
        UnicodeScript script = UnicodeScript.of(code_point);
        UnicodeScript next_script;

        int next_point;

        loop:
        for (int i = 0, l = text.length(); i < l; ) {

            next_script = script;

            // Index advances by the code point's char count, so a surrogate pair is one step.
            if ((i += Character.charCount(code_point)) < l) {
                next_point = text.codePointAt(i);
                next_script = UnicodeScript.of(next_point);
            } else {
                // -1 marks the end of the text and leaves next_script equal to script.
                next_point = -1;
            }

            // Spaces and line breaks end the current word, if it has glyphs; tabs fall through
            // and are treated as glyphs.
            if (code_point == '\n' || code_point == Glyphs.r || code_point == ' ') {
                if (!wordGlyphs.isEmpty()) words.add(new TextWord(wordGlyphs.toIntArray(), wordWidth));
                wordGlyphs.clear();

                wordWidth = 0f;

                if (code_point == '\n' || code_point == Glyphs.r) {
                    words.add(new LineBreak());
                }

            } else {
                // No kerning is applied before a break, a space, a tab or the end of the text.
                if (next_point == -1
                        || next_point == '\n'
                        || next_point == Glyphs.r
                        || next_point == ' '
                        || next_point == Glyphs.t) {
                    kerning = 0f;
                } else {
                    kerning = glyphs.kerning(code_point, next_point);
                }

                Glyph g = glyphs.getGlyph(code_point);
                // Stops the whole layout (set = false) at the first glyph not yet drawable that is
                // still expected to become displayable; glyphs that can never be displayed are skipped.
                if (!g.drawable()) {
                    if (g.displayable()) {
                        set = false;
                        break loop;
                    }
                }

                // With advance 10, kerning -1 and scale 2, a glyph adds 18; undrawable glyphs add
                // 0 and are left out of the word.
                float glyphWidth = g.drawable() ? (g.advance + kerning) * glyphs.manager.getScale() : 0f;
                if (g.drawable()) wordGlyphs.add(code_point);

                wordWidth += glyphWidth;

                // The last non-whitespace character flushes the pending word.
                if (next_point == -1) {
                    // last word
                    if (!wordGlyphs.isEmpty()) words.add(new TextWord(wordGlyphs.toIntArray(), wordWidth));
                } else if (script == UnicodeScript.HAN) {
                    // A Han character followed by kana stays in the word; otherwise the word
                    // closes, and it is spaced only when the next script is not Han.
                    if (next_script != UnicodeScript.HIRAGANA && next_script != UnicodeScript.KATAKANA) {
                        TextWord word = new TextWord(wordGlyphs.toIntArray(), wordWidth);
                        word.spaced = next_script != UnicodeScript.HAN; // non-han glyphs need a space
                        words.add(word);
                        wordGlyphs.clear();
                        wordWidth = 0;
                    }
                } else if (script == UnicodeScript.HIRAGANA || script == UnicodeScript.KATAKANA) {
                    // Each kana closes its own word, which is spaced only when a space follows.
                    TextWord word = new TextWord(wordGlyphs.toIntArray(), wordWidth);
                    word.spaced = next_point == ' ';
                    words.add(word);
                    wordGlyphs.clear();
                    wordWidth = 0;
                }
            }
            // The lookahead becomes the current code point, so each code point is read only once.
            code_point = next_point;
            script = next_script;
        }
    }
}
