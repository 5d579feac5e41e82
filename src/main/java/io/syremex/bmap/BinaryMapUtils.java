/*
 * Converts between plain Java values, text and the typed entries of a binary map, and dispatches
 * serialization on the type tag. write hands each entry to the DataFile by its concrete class, and
 * each entry's own write emits its tag byte; read consumes that byte here and creates an empty
 * entry of the matching class, bound to the owner, for the file to fill. getEncapsulated wraps
 * boxed primitives without firing change events.
 */
package io.syremex.bmap;

import io.syremex.files.DataFile;
import io.syremex.util.Strings;

import java.io.IOException;

public final class BinaryMapUtils
{
	public static Object parse(final String string, final int type)
	{
		// Empty text gives null; otherwise malformed numbers throw NumberFormatException, and BOOL
		// yields true only for "true" ignoring case. Types without a text form, such as ARRAY and
		// MAP, give null.
		if(Strings.isEmpty(string)) return null;

		switch(type)
		{
			case DataType.BOOL: return Boolean.parseBoolean(string);
			case DataType.BYTE: return Byte.parseByte(string);
			case DataType.SHORT: return Short.parseShort(string);
			case DataType.INT: return Integer.parseInt(string);
			case DataType.LONG: return Long.parseLong(string);
			case DataType.FLOAT: return Float.parseFloat(string);
			case DataType.STRING: return string;
		}

		return null;
	}

	public static void write(final DataFile file, final DataType type) throws IOException
	{
		// A tag outside the listed cases writes nothing.
		switch(type.type())
		{
			case DataType.BOOL: file.write((BooleanDataType)type); break;
			case DataType.BYTE: file.write((ByteDataType)type); break;
			case DataType.SHORT: file.write((ShortDataType)type); break;
			case DataType.INT: file.write((IntegerDataType)type); break;
			case DataType.LONG: file.write((LongDataType)type); break;
			case DataType.FLOAT: file.write((FloatDataType)type); break;
			case DataType.STRING: file.write((StringDataType)type); break;
			case DataType.ARRAY: file.write((ArrayDataType)type); break;
			case DataType.MAP: file.write((MapDataType)type); break;
		}
	}

	public static DataType read(final DataFile file, final BinaryMapFile owner) throws IOException
	{
		// Each branch binds the owner before reading, so entries take indices in the order they
		// appear in the file. An unknown tag, including NULL, consumes one byte and returns null.
		switch(file.readByte())
		{
			case DataType.BOOL: return(DataType)file.read((DataFile.Entity)new BooleanDataType().setBMap(owner));
			case DataType.BYTE: return(DataType)file.read((DataFile.Entity)new ByteDataType().setBMap(owner));
			case DataType.SHORT: return(DataType)file.read((DataFile.Entity)new ShortDataType().setBMap(owner));
			case DataType.INT: return(DataType)file.read((DataFile.Entity)new IntegerDataType().setBMap(owner));
			case DataType.LONG: return(DataType)file.read((DataFile.Entity)new LongDataType().setBMap(owner));
			case DataType.FLOAT: return(DataType)file.read((DataFile.Entity)new FloatDataType().setBMap(owner));
			case DataType.STRING: return(DataType)file.read((DataFile.Entity)new StringDataType().setBMap(owner));
			case DataType.ARRAY: return(DataType)file.read((DataFile.Entity)new ArrayDataType().setBMap(owner));
			case DataType.MAP: return(DataType)file.read((DataFile.Entity)new MapDataType().setBMap(owner));
		}

		return null;
	}

	public static DataType getEncapsulated(final Object obj, final BinaryMapFile owner)
	{
		// The value is set before the owner is bound, so DataType.set sees no owner and no change
		// event fires for the wrap. Any other class, or null, returns null.
		if(obj instanceof Boolean) return new BooleanDataType().set((Boolean)obj).setBMap(owner);
		if(obj instanceof Byte) return new ByteDataType().set((Byte)obj).setBMap(owner);
		if(obj instanceof Short) return new ShortDataType().set((Short)obj).setBMap(owner);
		if(obj instanceof Integer) return new IntegerDataType().set((Integer)obj).setBMap(owner);
		if(obj instanceof Long) return new LongDataType().set((Long)obj).setBMap(owner);
		if(obj instanceof Float) return new FloatDataType().set((Float)obj).setBMap(owner);
		if(obj instanceof String) return new StringDataType().set((String)obj).setBMap(owner);

		return null;
	}
}
