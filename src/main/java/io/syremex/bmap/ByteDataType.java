/*
 * Holds one byte entry, written as the BYTE tag byte then the value; read expects the tag already
 * consumed.
 */
package io.syremex.bmap;

import io.syremex.files.DataFile;

import java.io.IOException;

public class ByteDataType extends DataType<Byte> implements DataFile.Entity
{
	byte value;

	@Override
	public Byte get() { return value; }

	/**
	 * Calling the base set before assigning lets the listener see the previous value through
	 * get().
	 */
	@Override
	public DataType<Byte> set(final Byte value) { super.set(value); this.value = value; return this; }

	@Override
	public int type() { return BYTE; }

	@Override
	public void write(final DataFile file) throws IOException
	{
		file.writeByte((byte)type());
		file.writeByte(value);
	}

	@Override
	public void read(final DataFile file) throws IOException
	{
		value = file.readByte();
	}

}
