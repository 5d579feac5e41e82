package io.syremex.files;

import io.syremex.collections.Map;
import io.syremex.log.Logger;
import io.syremex.util.Buffers;
import io.syremex.util.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads UTF-8 text and, when built with replacements, substitutes each {@code ${key}} with its
 * value through {@link Strings#replaceBy(String, Map)}. Every key used in the text must be in the
 * map; an unknown key becomes the word "null".
 */
public class TextReader {

	private final Map<String, String> replacements;

	/** Returns texts unchanged. */
	public TextReader() {
		this(null);
	}

	public TextReader(Map<String, String> replacements) {
		this.replacements = replacements;
	}

	/**
	 * Reads the text at a URI or path opened by {@link FileUtils#open(String)}, e.g.
	 * "res://shaders/sprites_render.vert" for a class path resource.
	 *
	 * @return the text, or null if it can't be opened or read
	 */
	public String parse(String uri) {
		return read(FileUtils.open(uri));
	}

	/**
	 * Reads the stream to its end and closes it.
	 *
	 * @return the text, or null for a null stream or a failed read
	 */
	public String read(InputStream stream) {
		// FileUtils.open gives null for a source it cannot open, which ends up here.
		if (stream == null) return null;
		try {
			// Malformed UTF-8 bytes are replaced by U+FFFD rather than failing the read.
			String text = StandardCharsets.UTF_8.decode(Buffers.toByteBuffer(stream)).toString();
			// Keys are replaced after decoding, so a value containing ${...} is not expanded
			// again.
			return replacements == null ? text : Strings.replaceBy(text, replacements);
		} catch (IOException e) {
			Logger.trace("TextReader.read", e);
			return null;
		}
	}
}
