package io.syremex.files;

import io.syremex.log.Logger;
import io.syremex.util.Classes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;

/**
 * Wraps one input and/or one output stream. Each is set once, either explicitly or lazily on the
 * first read or write call.
 */
public class DataFile implements AutoCloseable {

	private DataInputStream fis;
	private DataOutputStream fos;
	private final String file;

	/**
	 * Without a path, streams must be set through the setFor* overloads. Otherwise the first read
	 * or write throws "not specified".
	 */
	public DataFile() {
		this(null);
	}

	public DataFile(String file) {
		this.file = file;
	}

	public void setForWriting() throws FileNotFoundException {
		if(file == null) throw new RuntimeException("output file not specified");
		setForWriting(new FileOutputStream(FileUtils.fileFromURI(file)));
	}

	public void setForReading() throws FileNotFoundException {
		if(file == null) throw new RuntimeException("input file not specified");
		setForReading(new FileInputStream(FileUtils.fileFromURI(file)));
	}

	/**
	 * A second call for the same direction throws AlreadySetException, so a DataFile cannot be
	 * reused for another target.
	 */
	public DataFile setForWriting(OutputStream outputStream) throws AlreadySetException{
		if(fos != null) throw new AlreadySetException("WRITE");
		fos = new DataOutputStream(outputStream);
		return this;
	}

	public DataFile setForReading(InputStream inputStream) throws AlreadySetException{
		if(fis != null) throw new AlreadySetException("READ");
		fis = new DataInputStream(inputStream);
		return this;
	}

	@Override
	public void close() {
		// Output is flushed before it is closed. Because of the else-if, an input stream is left
		// open when both streams are set.
		if(fos != null) {
			try {
				fos.flush();
			} catch (IOException e) {
				Logger.trace("couldn't flush output stream", e);
			}
			try {
				fos.close();
			} catch (IOException e) {
				Logger.trace("error closing output stream", e);
			}
		} else if (fis != null) {
			try {
				fis.close();
			} catch (IOException e) {
				Logger.trace("error closing input stream", e);
			}
		}
	}

	/**
	 * Opens the path given to the constructor on the first access in each direction.
	 */
	private void checkAndSetMode(boolean ifRead) throws FileNotFoundException {
		if(ifRead){
			if(fis == null) setForReading();
		} else {
			if(fos == null) setForWriting();
		}
	}

	/**
	 * Method to check if data in a read-only file is actually following an expected signature.<br>
	 * The Signature is just searched to check if you actually reading the correct data from the file.<br>
	 * Not needed, if all bytes are written/read from a fixed source and not saved to a file.<br>
	 * Expects the file to be in read mode already. This method only makes sense when called in a {@link Entity#read(DataFile)} implementation!
	 */
	public final boolean checkSignature(String signature) throws IOException, WrongFileSignature {
		// Reads straight from fis without checkAndSetMode, so read mode must already be set. Each
		// char takes 2 bytes, and reading stops at the first mismatch by throwing.
		final char[] s = signature.toCharArray();
		for (int i = 0; i < s.length; i++)
			if(s[i] != fis.readChar()) throw new WrongFileSignature("Unknown file signature in file: "+file);
		return true;
	}

	public final int skip(int skip) throws IOException {
		checkAndSetMode(true);
		return fis.skipBytes(skip);
	}

	public final String readString() throws IOException {
		checkAndSetMode(true);
		return fis.readUTF();
	}

	public final boolean readBoolean() throws IOException {
		checkAndSetMode(true);
		return fis.readBoolean();
	}

	public final float readFloat() throws IOException {
		checkAndSetMode(true);
		return fis.readFloat();
	}

	public final int readInt() throws IOException {
		checkAndSetMode(true);
		return fis.readInt();
	}

	public final long readLong() throws IOException {
		checkAndSetMode(true);
		return fis.readLong();
	}

	public final byte readByte() throws IOException {
		checkAndSetMode(true);
		return fis.readByte();
	}

	public final short readShort() throws IOException {
		checkAndSetMode(true);
		return fis.readShort();
	}

	public final char readChar() throws IOException {
		checkAndSetMode(true);
		return fis.readChar();
	}

	public final byte[] readBytes(int number) throws IOException {
		checkAndSetMode(true);
		final byte[] bytes = new byte[number];
		// A single read may return fewer bytes than requested; any unread tail of the array stays
		// zero.
		fis.read(bytes, 0, number);
		return bytes;
	}

	@SuppressWarnings("unchecked")
	public final <T> T read(Entity entity) throws IOException {
		checkAndSetMode(true);
		entity.read(this);
		return (T) entity;
	}

	/**
	 * Prepares the file for a clear signature. 2 bytes per char
	 */
	public final void writeSignature(String signature) throws IOException {
		checkAndSetMode(false);
		final char[] arr = signature.toCharArray();
		// Writes 2 bytes per char, matching checkSignature. Example: "ABC" takes 6 bytes.
		for (int i = 0; i < arr.length; i++) fos.writeChar(arr[i]);
	}

	public final void writeUTF(String value) throws IOException {
		checkAndSetMode(false);
		fos.writeUTF(value);
	}

	/**
	 * Returns the value so the write can be used inline in a condition.
	 */
	public final boolean writeBoolean(boolean value) throws IOException {
		checkAndSetMode(false);
		fos.writeBoolean(value);
		return value;
	}

	public final void writeFloat(float value) throws IOException {
		checkAndSetMode(false);
		fos.writeFloat(value);
	}

	public final void writeLong(long value) throws IOException {
		checkAndSetMode(false);
		fos.writeLong(value);
	}

	public final void writeInt(int value) throws IOException {
		checkAndSetMode(false);
		fos.writeInt(value);
	}

	public final void writeByte(byte value) throws IOException {
		checkAndSetMode(false);
		fos.writeByte(value);
	}

	public final void writeShort(short value) throws IOException {
		checkAndSetMode(false);
		fos.writeShort(value);
	}

	public final void writeChar(char value) throws IOException {
		checkAndSetMode(false);
		fos.writeChar(value);
	}

	public final void write(byte[] arr) throws IOException {
		checkAndSetMode(false);
		// A null array writes nothing.
		if(arr != null) fos.write(arr);
	}

	public final void write(Entity savable) throws IOException {
		checkAndSetMode(false);
		savable.write(this);
	}

	public final int size(){
		// Counts the bytes written through fos. Returns 0 when not in write mode.
		return fos != null ? fos.size() : 0;
	}

	public final byte[] encodeString(String string) {
		if(string == null) return null;
		// Uses the platform default charset. Without Base64, the raw bytes are returned.
		return Classes.isPresent("java.util.Base64") ? Base64.getEncoder().encode(string.getBytes()) : string.getBytes();
	}

	public final String decodeString(String string) {
		// Null decodes to "", while encodeString turns null into null.
		if(string == null) return "";
		return Classes.isPresent("java.util.Base64") ? new String(Base64.getDecoder().decode(string)) : string;
	}

	public static class AlreadySetException extends RuntimeException {

		AlreadySetException(String type) {
			super("Already set to \""+type+"\"");
		}

	}

	public static class WrongFileSignature extends Exception {

		public WrongFileSignature(String msg) {
			super(msg);
		}

	}

	/**
	 * Can be saved to any {@link DataFile} type and loaded from it.
	 */
	public interface Entity {

		/**
		 * Reads the data
		 * @throws IOException
		 *            may happen on an invalid format or a failing stream.
		 */
		void read(DataFile file) throws IOException;

		/**
		 * @return a version number to provide legacy formats
		 */
		default int version() { return 0; }

		/**
		 * Writes all data to the file.
		 */
		void write(DataFile file) throws IOException;

		/**
		 * Can be used to check the file signature/identifier.<br>
		 * @return "yourspecialpackage.YourEntity" by default of the class name, or any user defined signature. Can be used for filtering over entities
		 */
		default String signature() { return getClass().getName(); }

		/**
		 * @return null by default. Can be used for filtering over entities
		 */
		default String extension() { return null; }

		/**
		 * @return the number of bytes written by {@link #write(DataFile)}
		 */
		default int getBytesSize() {
			// A discarding stream only counts bytes. Write errors are ignored, so the size is
			// whatever was written up to the failure.
			DataFile file = new DataFile();
			file.setForWriting(FileUtils.nullOutputStream());
			try {
				write(file);
			} catch (IOException e) {}
			int size = file.size();
			file.close();
			return size;
		}
	}
}
