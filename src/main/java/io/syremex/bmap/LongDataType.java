/*
 * Holds one long entry, written as the LONG tag byte then the value; read fills only the value.
 */
package io.syremex.bmap;

import io.syremex.files.DataFile;

import java.io.IOException;

public class LongDataType extends DataType<Long> implements DataFile.Entity
{
	long value;

	@Override
	public Long get() { return value; }

	@Override
	public DataType<Long> set(final Long value) { super.set(value); this.value = value; return this; }

	@Override
	public int type() { return LONG; }

	@Override
	public void write(final DataFile file) throws IOException
	{
		file.writeByte((byte)type());
		file.writeLong(value);
	}

	/**
	 * The LONG tag is consumed by BinaryMapUtils.read before this runs, so only the value is read
	 * here.
	 */
	@Override
	public void read(final DataFile file) throws IOException { value = file.readLong(); }
}
