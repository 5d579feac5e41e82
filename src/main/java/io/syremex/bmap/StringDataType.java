/*
 * Holds one string entry, written as the STRING tag byte and the text; read fills only the text.
 */
package io.syremex.bmap;

import io.syremex.files.DataFile;

import java.io.IOException;

public class StringDataType extends DataType<String> implements DataFile.Entity
{
	String value;

	@Override
	public String get() { return value; }

	@Override
	public DataType<String> set(final String string) { super.set(string); value = string; return this; }

	@Override
	public int type() { return STRING; }

	@Override
	public void write(final DataFile file) throws IOException
	{
		file.writeByte((byte)type());
		// Written with writeUTF and read back with readString; get() returns null before any set
		// or read.
		file.writeUTF(value);
	}

	@Override
	public void read(final DataFile file) throws IOException
	{
		value = file.readString();
	}
}
