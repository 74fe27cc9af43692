package com.zalnero.android.framework.control;

import com.zalnero.android.core.geometry.Point;

import java.util.Arrays;

/*
 * 用于存储  图元编辑的操作历史，用于实现图元编辑的前进功能与后退功能
 * */
public class EditPath
{
	public EditPath()
	{
		mEditUnits = new EditUnit[4];
		size = 0;
	}

	/**
	 * Writes at the position after the current one and sets size just past it, discarding any redo
	 * entries.
	 */
	public void addEditUnit(EditUnit editUnit)
	{
		this.mIndex++;
		this.add(mIndex, editUnit);
		size = mIndex + 1;
	}

	/**
	 * Returns the unit at the current position and steps back, so it yields the last applied unit
	 * first; null once nothing is left to undo.
	 */
	public EditUnit getPreEditUnit()
	{
		if (mIndex < 0)
		{
			return null;
		}

		return this.get(mIndex--);
	}

	/**
	 * Steps forward and returns that unit; null when nothing is left to redo.
	 */
	public EditUnit getNextEditUnit()
	{
		if (mIndex + 1 >= size)
		{
			return null;
		}
		mIndex++;
		return this.get(mIndex);
	}

	public void Clear()
	{
		this.clear();
		// Resets the position as well as the slots, so the next add writes at index 0.
		mIndex = -1;
	}

	public static class EditUnit
	{
		private EditPathType mEdittype;
		private Point mPoint;
		private int mCurrentIndex;

		public EditUnit(EditPathType editType, int currentIndex, Point node)
		{
			mEdittype = editType;
			mCurrentIndex = currentIndex;
			mPoint = node;
		}

		public EditPathType getEditType()
		{
			return mEdittype;
		}

		public int getCurrIndex()
		{
			return mCurrentIndex;
		}

		public Point getPoint()
		{
			return mPoint;
		}
	}

	private int size = 0;

	private EditUnit[] mEditUnits;

	private int mIndex = -1;

	/**
	 * Returns the grown capacity for the given current capacity.
	 */
	private int newCapacity(int capacity)
	{
		int increment;
		int newCapacity;
		if (capacity < 6)
		{
			increment = 12;
		}
		else
		{
			increment = capacity >> 1;
		}
		newCapacity = capacity + increment;
		return newCapacity;
	}

	/**
	 * Stores the specified object at the specified location, growing the
	 * array first when it is full.
	 * 
	 * @param location
	 *            the index at which to store the object.
	 * @param object
	 *            the object to store.
	 */
	private void add(int location, EditUnit object)
	{
		EditUnit[] array = this.mEditUnits;
		int size = this.size;
		// Growth happens only when size reaches the array length.
		if (size >= array.length)
		{
			int newSize = newCapacity(size);
			EditUnit[] newArray = new EditUnit[newSize];

			// Copy elements up to insertion point
			System.arraycopy(array, 0, newArray, 0, location);

			// Copy elements after insertion point
			System.arraycopy(array, location, newArray, location + 1, size
					- location);

			array = newArray;
			mEditUnits = array;
		}

		array[location] = object;
	}

	/**
	 * Returns the object at the specified location of this array.
	 * 
	 * @param location
	 *            the index of the object to return.
	 * @return the object at the specified location.
	 */
	private EditUnit get(int location)
	{
		return mEditUnits[location];
	}

	/**
	 * Removes all elements from this array, leaving it empty.
	 * 
	 */
	private void clear()
	{
		// Every slot is nulled, including any past size left over from undone units.
		if (size != 0)
		{
			Arrays.fill(mEditUnits, 0, mEditUnits.length, null);
			size = 0;
		}
	}

}
