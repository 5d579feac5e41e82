package io.syremex.bmap;

/** Generic data type used for binary map files. */
public abstract class DataType<T>
{
	/**
	 * These ids are written as the leading byte of every entry, so changing them breaks existing
	 * files.
	 */
	public static final byte NULL = 0;
	public static final byte BOOL = 1;
	public static final byte BYTE = 2;
	public static final byte SHORT = 3;
	public static final byte INT = 4;
	public static final byte LONG = 5;
	public static final byte FLOAT = 6;
	public static final byte STRING = 7;
	public static final byte ARRAY = 8;
	public static final byte MAP = 9;

	BinaryMapFile bmap;

	/** The index of this entry in the corresponding DataFile, counted from 0 in assignment order. */
	int index;

	/** Sets the owning {@link BinaryMapFile} of this {@link DataType}. */
	@SuppressWarnings("unchecked")
	final <D extends DataType<T>> D setBMap(final BinaryMapFile bmap)
	{
		// Without an owner the entry gets no index and sends no change notifications.
		if(bmap == null) return(D)this;

		this.bmap = bmap;
		// Each attached entry takes the next counter value, so a file's first entry gets 0 and its
		// third gets 2.
		index = bmap.numData++;

		return(D)this;
	}

	/** Gets the value of type {@code T} associated with this data entry. */
	public abstract T get();

	/**
	 * Sets the value of type {@code T} for this data entry. If an owning {@link BinaryMapFile} is set,
	 * its {@link OnDataChange#onChange(DataType, Object, Object)} listener will be notified.
	 */
	public DataType<T> set(final T value)
	{
		// Notification happens before subclasses store the value, so get() still returns the old
		// value here.
		if(bmap != null)
		bmap.fireDataChange(this, get(), value);

		return this;
	}

	/** The type identifier of this data entry. */
	public abstract int type();

	/** The index of this entry in the corresponding DataFile, counted from 0 in assignment order. */
	public int index() { return index; }

	@Override
	public String toString()
	{
		final T value = get();

		return value == null ? null : value.toString();
	}
}
