package io.syremex.bmap;

/**
 * Receives changes from the entries of a BinaryMapFile that has this listener set.
 */
public interface OnDataChange
{
	/** Invoked when the value of a data entry was changed. */
	void onChange(DataType type, Object oldValue, Object newValue);
}
