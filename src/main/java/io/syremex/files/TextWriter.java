package io.syremex.files;

import io.syremex.log.Logger;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * Writes UTF-8 text lines to a stream. With a null stream every call does nothing.
 */
public class TextWriter {

	private BufferedWriter writer;

	public TextWriter(OutputStream stream) {
		if (stream != null) writer = new BufferedWriter(new OutputStreamWriter(stream, StandardCharsets.UTF_8));
	}

	public void append(String text) {
		if (writer == null) return;
		try {
			// A null text is written as the word "null".
			writer.write(String.valueOf(text));
		} catch (IOException e) {
			Logger.trace("TextWriter", e);
		}
	}

	public void newLine() {
		if (writer == null) return;
		try {
			// Writes the platform line separator, "\n" on Android.
			writer.newLine();
		} catch (IOException e) {
			Logger.trace("TextWriter", e);
		}
	}

	/** Flushes and closes the stream; later calls do nothing. */
	public void save() {
		if (writer == null) return;
		try {
			writer.close();
		} catch (IOException e) {
			Logger.trace("TextWriter.save", e);
		}
		// Cleared even when close fails, so later calls never touch the closed writer.
		writer = null;
	}
}
