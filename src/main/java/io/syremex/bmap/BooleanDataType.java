/*
 * Holds one boolean entry, written as the BOOL tag byte and the value; read fills only the value,
 * after the caller consumed the tag.
 */
package io.syremex.bmap;

import io.syremex.files.DataFile;

import java.io.IOException;

public class BooleanDataType extends DataType<Boolean> implements DataFile.Entity
{
	boolean value;

	@Override
	public Boolean get() { return value; }

	/**
	 * The base set runs first, so listeners receive the old value.
	 */
	@Override
	public DataType<Boolean> set(final Boolean value) { super.set(value); this.value = value; return this; }

	@Override
	public int type() { return BOOL; }

	@Override
	public void write(final DataFile file) throws IOException
	{
		file.writeByte((byte)type());
		file.writeBoolean(value);
	}

	@Override
	public void read(final DataFile file) throws IOException
	{
		value = file.readBoolean();
	}
}
