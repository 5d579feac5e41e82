/*
 * Holds one float entry, written as the FLOAT tag byte then the value; read fills only the value.
 */
package io.syremex.bmap;

import io.syremex.files.DataFile;

import java.io.IOException;

public class FloatDataType extends DataType<Float> implements DataFile.Entity
{
	float value;

	@Override
	public Float get() { return value; }

	/**
	 * Notification precedes assignment, so oldValue is the value held until now; a fresh entry
	 * reports 0.0.
	 */
	@Override
	public DataType<Float> set(final Float value) { super.set(value); this.value = value; return this; }

	@Override
	public int type() { return FLOAT; }

	@Override
	public void write(final DataFile file) throws IOException
	{
		file.writeByte((byte)type());
		file.writeFloat(value);
	}

	@Override
	public void read(final DataFile file) throws IOException
	{
		value = file.readFloat();
	}
}
