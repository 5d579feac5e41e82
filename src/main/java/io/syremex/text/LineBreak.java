package io.syremex.text;

/**
 * a fake text word to mark linebreaks
 */
class LineBreak extends TextWord {
}
