/*
 * Holds an ordered list of binary map entries and serializes it as its ARRAY tag byte, an element
 * count and then each element with its own tag. Elements come in as boxed primitives, which are
 * wrapped through BinaryMapUtils.getEncapsulated, or as ready entries and nested maps; each
 * wrapper created here is bound to the same owning BinaryMapFile. Reading assumes the caller has
 * already consumed this array's own tag byte, as BinaryMapUtils.read does.
 */
package io.syremex.bmap;

import io.syremex.collections.Array;
import io.syremex.collections.Map;
import io.syremex.files.DataFile;

import java.io.IOException;

public class ArrayDataType extends DataType<Array<DataType>> implements DataFile.Entity
{
	private Array<DataType> array;

	/**
	 * The empty list is created before the owner is bound, so the new array takes the next index
	 * from the file's counter.
	 */
	public static ArrayDataType create(final BinaryMapFile bmap) { return new ArrayDataType().set().setBMap(bmap); }

	@Override
	public Array<DataType> get() { return array; }

	/**
	 * Replaces the backing list directly without calling the base set, so no change listener is
	 * notified.
	 */
	@Override
	public DataType<Array<DataType>> set(final Array<DataType> value)
	{
		array = value;

		return this;
	}

	public ArrayDataType set() { array = new Array<>(2); return this; }

	/**
	 * A null backing array counts as empty.
	 */
	public int size() { return array == null ? 0 : array.size; }

	/** Adds a singular primitive data type to this array. */
	public void add(final Object primitive)
	{
		// Maps and arrays are refused here; a nested map must be created through map() so it is
		// bound to the same owner.
		if(primitive instanceof Map) throw new IllegalArgumentException
		(
			"Only primitive data types can be set with this method. " +
			"Use ArrayDataType#map() for maps"
		);

		if(primitive instanceof Array) throw new IllegalArgumentException
		(
			"Multilevel arrays are not supported yet!"
		);

		// Values that are not one of the seven supported primitive types are rejected.
		final DataType encapsulated = BinaryMapUtils.getEncapsulated(primitive, bmap);
		// A null value also ends here, since getEncapsulated matches no type for it.
		if(encapsulated == null) throw new IllegalArgumentException
		(
			"Unsupported primitive data type"
		);
		array.add(encapsulated);
	}

	public void add(final DataType t) { array.add(t); }

	/**
	 * The new map is appended empty and returned so the caller can fill it in place.
	 */
	public MapDataType map()
	{
		final MapDataType map = MapDataType.create(bmap);
		array.add(map);
		return map;
	}

	@Override
	public String toString() { return array == null ? null : array.toString(); }

	public DataType get(final int index) { return array.get(index); }
	public MapDataType getMap(final int index)
	{
		// Only this getter checks bounds and returns null for an index outside 0 to size-1; the
		// typed getters below cast whatever element is stored and throw ClassCastException on a
		// type mismatch.
		if(index < 0 || index >= array.size) return null;

		return (MapDataType)array.get(index);
	}
	public ArrayDataType getArray(final int index) { return (ArrayDataType)array.get(index); }
	public StringDataType getString(final int index) { return (StringDataType)array.get(index); }
	public FloatDataType getFloat(final int index) { return (FloatDataType)array.get(index); }
	public LongDataType getLong(final int index) { return (LongDataType)array.get(index); }
	public IntegerDataType getInteger(final int index) { return (IntegerDataType)array.get(index); }
	public ShortDataType getShort(final int index) { return (ShortDataType)array.get(index); }
	public ByteDataType getByte(final int index) { return (ByteDataType)array.get(index); }
	public BooleanDataType getBoolean(final int index) { return (BooleanDataType)array.get(index); }

	@Override
	public int type() { return ARRAY; }

	@Override
	public void write(final DataFile file) throws IOException
	{
		file.writeByte((byte)type());

		// The element loop is skipped, so only the tag and a zero count are written.
		if(array == null) { file.writeInt(0); return; }

		file.writeInt(array.size);

		for(int i = 0; i < array.size; i++)
			BinaryMapUtils.write(file, array.get(i));
	}

	@Override
	public void read(final DataFile file) throws IOException
	{
		// Each element read below starts with its own tag byte, which BinaryMapUtils.read consumes
		// to pick the entry class.
		final int size = file.readInt();
		// On a zero count the array becomes a new empty one.
		if(size == 0) { set(); return; }

		array = new Array<>(size);

		for(int i = 0; i < size; i++)
			array.add(BinaryMapUtils.read(file, bmap));
	}
}
