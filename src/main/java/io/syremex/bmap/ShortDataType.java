/*
 * Holds one short entry, written as the SHORT tag byte then the value; read expects the tag
 * already consumed.
 */
package io.syremex.bmap;

import io.syremex.files.DataFile;

import java.io.IOException;

public class ShortDataType extends DataType<Short> implements DataFile.Entity
{
	short value;

	@Override
	public Short get() { return value; }

	/**
	 * The base set runs before assignment, so the change listener is handed the old value.
	 */
	@Override
	public DataType<Short> set(final Short value) { super.set(value); this.value = value; return this; }

	@Override
	public int type() { return SHORT; }

	@Override
	public void write(final DataFile file) throws IOException
	{
		file.writeByte((byte)type());
		file.writeShort(value);
	}

	@Override
	public void read(final DataFile file) throws IOException
	{
		value = file.readShort();
	}
}
