/*
 * Holds one int entry, written as the INT tag byte then the value; read expects the tag already
 * consumed.
 */
package io.syremex.bmap;

import io.syremex.files.DataFile;

import java.io.IOException;

public class IntegerDataType extends DataType<Integer> implements DataFile.Entity
{
	int value;

	@Override
	public Integer get() { return value; }

	/**
	 * The listener sees the previous value because assignment follows the base set; before any set
	 * or read it is 0.
	 */
	@Override
	public DataType<Integer> set(final Integer value) { super.set(value); this.value = value; return this; }

	@Override
	public int type() { return INT; }

	@Override
	public void write(final DataFile file) throws IOException
	{
		file.writeByte((byte)type());
		file.writeInt(value);
	}

	@Override
	public void read(final DataFile file) throws IOException
	{
		value = file.readInt();
	}
}
