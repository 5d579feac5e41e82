/*
 * Holds string-keyed binary map entries and serializes them as a MAP tag, an entry count and then
 * each key followed by its tagged value. Primitive values are wrapped through
 * BinaryMapUtils.getEncapsulated, while array and map create nested entries bound to the same
 * owning BinaryMapFile, so the whole tree shares one index counter and change listener. As with
 * arrays, reading assumes the caller already consumed this map's tag byte.
 */
package io.syremex.bmap;

import io.syremex.collections.Array;
import io.syremex.collections.Map;
import io.syremex.files.DataFile;

import java.io.IOException;

public class MapDataType extends DataType<Map<String, DataType>> implements DataFile.Entity
{
	private Map<String, DataType> map;

	/**
	 * Leaves the backing map null, so keyed access throws until set() or read supplies one; create
	 * instead starts empty and binds the owner.
	 */
	public static MapDataType instance() { return new MapDataType(); }
	public static MapDataType create(final BinaryMapFile bmap) { return new MapDataType().set().setBMap(bmap); }

	/**
	 * Returns true whenever a backing map exists, even one with no entries.
	 */
	public boolean isNotEmpty() { return map != null; }

	@Override
	public Map<String, DataType> get() { return map; }

	@Override
	public MapDataType set(final Map<String, DataType> value)
	{
		map = value;
		return this;
	}

	public MapDataType set() { map = new Map<>(4); return this; }

	public DataType get(final String key) { return map.get(key);	}
	public MapDataType getMap(final String key) { return(MapDataType)map.get(key);	}
	public ArrayDataType getArray(final String key) { return(ArrayDataType)map.get(key); }
	public StringDataType getString(final String key) { return(StringDataType)map.get(key); }
	public FloatDataType getFloat(final String key) { return(FloatDataType)map.get(key); }
	public LongDataType getLong(final String key) { return(LongDataType)map.get(key); }
	public IntegerDataType getInteger(final String key) { return(IntegerDataType)map.get(key); }
	public ShortDataType getShort(final String key) { return(ShortDataType)map.get(key); }
	public ByteDataType getByte(final String key) { return(ByteDataType)map.get(key); }
	public BooleanDataType getBoolean(final String key) { return(BooleanDataType)map.get(key); }

	/** Sets a primitive data type to this map. */
	public MapDataType set(final String key, final Object value)
	{
		// An existing key keeps its entry and updates it in place, which notifies the change
		// listener; the value must then match that entry's type, or its typed set throws
		// ClassCastException.
		final DataType t = map.get(key);

		if(t != null) { t.set(value); return this; }

		if(value instanceof Map) throw new IllegalArgumentException
		(
			"Only primitive data types can be set with this method. " +
			"Use MapDataType#map(String) for maps"
		);

		if(value instanceof Array) throw new IllegalArgumentException
		(
			"Only primitive data types can be set with this method. " +
			"Use MapDataType#array(String) for arrays"
		);

		// Unsupported value types are rejected.
		final DataType encapsulated = BinaryMapUtils.getEncapsulated(value, bmap);
		if(encapsulated == null) throw new IllegalArgumentException
		(
			"Unsupported primitive data type"
		);
		map.put(key, encapsulated);

		return this;
	}

	public MapDataType set(final String key, final DataType value)
	{
		// Stores the given entry as is, replacing any previous one without a change event.
		map.put(key, value);
		return this;
	}

	public ArrayDataType array(final String key)
	{
		// Any entry already under the key is replaced by the new empty array.
		final ArrayDataType array = ArrayDataType.create(bmap);
		map.put(key, array);
		return array;
	}

	public MapDataType map(final String key)
	{
		final MapDataType map = MapDataType.create(bmap);
		this.map.put(key, map);
		return map;
	}

	@Override
	public String toString() { return map == null ? null : map.toString(); }

	@Override
	public int type() { return MAP; }

	@Override
	public void write(final DataFile file) throws IOException
	{
		file.writeByte((byte)type());

		// A null map writes a zero count, and reading it back gives an empty map.
		if(map == null) { file.writeInt(0);	return;	}

		// Keys go out with writeUTF and come back with readString, the same pairing StringDataType
		// uses.
		file.writeInt(map.size);

		final Map.Entries<String, DataType> entries = map.entries();

		while(entries.hasNext)
		{
			final Map.Entry<String, DataType> entry = entries.next();
			file.writeUTF(entry.key);
			BinaryMapUtils.write(file, entry.value);
		}
	}

	@Override
	public void read(final DataFile file) throws IOException
	{
		final int size = file.readInt();
		// A zero count yields an empty map rather than null.
		if(size == 0) { set(); return; }

		map = new Map<>(size);

		for(int i = 0; i < size; i++)
			map.put(file.readString(), BinaryMapUtils.read(file, bmap));
	}
}
