/*
 * Stores a tree of binary map entries under one root map and reads or writes it as a signature, a
 * version number and the root entry. Every entry bound to this file draws its index from numData
 * and reports value changes through fireDataChange to the optional listener. find walks the tree
 * along a dotted path.
 */
package io.syremex.bmap;

import io.syremex.files.AssetFileAdapter;
import io.syremex.files.DataFile;

import java.io.IOException;
import java.util.regex.Pattern;

public class BinaryMapFile extends AssetFileAdapter<BinaryMapFile>
{
	private static final char CLOSING_BRACKET = ']';
	private static final char OPENING_BRACKET = '[';
	private static final Pattern DOT = Pattern.compile("\\.");

	/**
	 * Root entry; stays null until set or a successful read.
	 */
	MapDataType map;
	/**
	 * DataType.setBMap uses its current value as the new entry's index and then increments it.
	 */
	int numData;

	private OnDataChange onChangeListener;

	void fireDataChange(final DataType type, final Object oldValue, final Object newValue)
	{
		if(onChangeListener == null) return;

		onChangeListener.onChange(type, oldValue, newValue);
	}

	public int getNumData() { return numData; }

	public void setOnChangeListener(final OnDataChange listener) { onChangeListener = listener; }

	public MapDataType get() { return map; }
	/**
	 * Binding happens before assignment, so the root also takes the next index.
	 */
	public void set(final MapDataType map) { map.setBMap(this); this.map = map; }

	/** Resolves a dot separated path such as <code>a.b[2].c</code> to its data entry. */
	public DataType find(final String string)
	{
		final String[] path = DOT.split(string.trim(), 0);

		MapDataType current = map;

		int index = 0;

		for(String key : path)
		{
			// The last segment is looked up directly in the current map, so brackets on it are not
			// parsed. Example "a.b[2].c": "a" selects a map, "b[2]" selects element 2 of array
			// "b", and "c" is returned from that map.
			if(++index >= path.length) return current.get(key);

			final int last = key.length() - 1;
			int arrayIndex = -1;

			if(key.charAt(last) == CLOSING_BRACKET)
			{
				final int open = key.indexOf(OPENING_BRACKET);
				final String id = key.substring(open + 1, last);
				key = key.substring(0, open);
				arrayIndex = Integer.parseInt(id.trim());
			}

			final DataType type = current.get(key);

			if(type.type() == DataType.MAP)
			{
				current = (MapDataType)type;
			} else
			{
				final ArrayDataType array = (ArrayDataType)type;

				current = (MapDataType)array.get(arrayIndex);
			}
		}

		// Reached only when splitting yields no segments, such as for a string made only of dots.
		return null;
	}

	@Override
	public void write(final DataFile file) throws IOException
	{
		file.writeSignature(signature());
		file.writeInt(version());
		file.write(map);
	}

	@Override
	public void read(final DataFile file) throws IOException
	{
		// On a signature mismatch the method returns and leaves the root as it was.
		try { file.checkSignature(signature()); }
		catch (final DataFile.WrongFileSignature exc) { return; }

		// The version is read only to step past it.
		file.readInt();
		map = (MapDataType)BinaryMapUtils.read(file, this);
	}

	@Override
	public String extension() { return ".jbm"; }

	@Override
	public String signature() { return "JBMF"; }

	@Override
	public int version() { return 1;	}
}
