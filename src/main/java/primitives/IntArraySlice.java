/*
 * Presents the positions from start (inclusive) to end (exclusive) of an int array as a fixed-size
 * List of Integer. Reads and writes go straight to the backing array, so a change made through set
 * is seen by every slice over the same array. Slices compare and hash element by element.
 */
package primitives;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

import v3.AppLog;

/**
 * Fixed-size list view over a range of an int array.
 */
public final class IntArraySlice extends AbstractList implements RandomAccess, Serializable {
	/**
	 * The constructor stores the array as given, without copying it, so the slice and its creator
	 * share the same storage.
	 */
	public final int[] data;
	public final int start, end;

	public IntArraySlice(int[] data, int start, int end) {
		this.data = data;
		this.start = start;
		this.end = end;
	}

	public final boolean contains(Object o) {
		if (o instanceof Integer && indexOf(o) != -1) return true;
		return false;
	}

	/**
	 * When both lists are slices, the values are compared pairwise without boxing; any other list
	 * goes to AbstractList.equals. For example, positions 2 to 4 of {9,1,2,3} equal positions 0 to
	 * 2 of {2,3}.
	 */
	public final boolean equals(Object o) {
		if (o == this) return true;
		if (o instanceof IntArraySlice) {
			IntArraySlice r = (IntArraySlice) o;
			int length = end - start;
			if (r.end - r.start != length) return false;
			for (int i = 0; i < length; i++)
				if (data[start + i] != r.data[r.start + i]) return false;
			return true;
		}
		return super.equals(o);
	}

	public final Object get(int index) {
		AppLog.checkElementIndex(index, end - start);
		return data[start + index];
	}

	/**
	 * Integer.hashCode is the int itself, so this loop gives the same value as List.hashCode and
	 * stays consistent with equals. For {1,2}: 31*1+1=32, then 31*32+2=994.
	 */
	@Override public final int hashCode() {
		int h = 1;
		for (int i = start; i < end; i++)
			h = 31 * h + data[i];
		return h;
	}

	/**
	 * The match is found at an absolute array position, and subtracting start turns it into a list
	 * index. With start=2, a match at data[4] returns 2.
	 */
	public final int indexOf(Object o) {
		if (o instanceof Integer) {
			int value = (Integer) o;
			for (int i = start; i < end; i++)
				if (data[i] == value) return i - start;
		}
		return -1;
	}

	public final boolean isEmpty() {
		return end == start;
	}

	public final int lastIndexOf(Object o) {
		if (o instanceof Integer) {
			int value = (Integer) o;
			for (int i = end - 1; i >= start; i--)
				if (data[i] == value) return i - start;
		}
		return -1;
	}

	/**
	 * The cast runs before the index check, so a non-Integer argument throws ClassCastException
	 * even when the index is valid.
	 */
	public final Object set(int index, Object o) {
		Integer value = (Integer) o;
		AppLog.checkElementIndex(index, end - start);
		int position = start + index;
		int old = data[position];
		data[position] = value;
		return old;
	}

	public final int size() {
		return end - start;
	}

	/**
	 * fromIndex and toIndex are relative to this slice, and start is added to turn them into array
	 * positions. An empty range returns the shared empty list rather than a slice.
	 */
	public final List subList(int fromIndex, int toIndex) {
		AppLog.checkPositionIndexes(fromIndex, toIndex, end - start);
		if (fromIndex == toIndex) return Collections.emptyList();
		return new IntArraySlice(data, fromIndex + start, start + toIndex);
	}

	@Override public final String toString() {
		if (end == start) return "[]";
		// The buffer is sized at about five characters per element.
		StringBuilder sb = new StringBuilder((end - start) * 5);
		sb.append('[');
		sb.append(data[start]);
		for (int i = start + 1; i < end; i++)
			sb.append(", ").append(data[i]);
		return sb.append(']').toString();
	}
}
