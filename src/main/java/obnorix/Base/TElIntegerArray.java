/*
 * Stores ints in a growable array where FCount items are in use and FArray holds spare zeroed
 * slots beyond them. Items are appended with add, read and written by index with bounds checks
 * against FCount, and removed by shifting later items left. Capacity starts at
 * SB_INTARRAY_DEF_CAPACITY and grows by SB_INTARRAY_DEF_CAPACITY_STEP only when an add finds the
 * array full, and clear and removeAt never shrink it. selfTest drives these methods through a
 * fixed sequence and throws on the first failed check.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElIntegerArray extends TSBBaseObject
{
	/**
	 * Number of slots in use: indexes 0 to FCount-1 are valid, and FCount never exceeds
	 * FArray.length.
	 */
	protected int FCount;
	protected int[] FArray;


	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * When bPassed is false, throws an Exception whose message is "Assertion failed: " followed by
	 * sErrorMessage; otherwise it returns with no effect.
	 */
	public static final void selfTestAssert(SBUtilsNestedVars vars, boolean bPassed, String sErrorMessage) throws Exception
	{

		if (!bPassed)
		{
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concatStrings("Assertion failed: " , sErrorMessage, message);
			String err = message[0];
			throw new Exception(err);
		}
	}

	@Override
	public void Destroy()
	{
		// With an empty array and a zero count, a later add still works, because it grows from
		// length zero by one capacity step.
		FArray = new int[0];
		FCount = 0;
		super.Destroy();
	}

	/**
	 * Appends value and returns its index, which is the old count. When the array is full it grows
	 * by one capacity step and zeroes every slot from the new end down to FCount, so slots past
	 * the count stay zero.
	 */
	public final int add(int value)
	{
		int result;
		int i;

		if ((FCount + 1) > (FArray != null ? FArray.length : 0))
		{
			FArray = (int[]) ArrayHelper.resizeArray(FArray, new int[(FArray != null ? FArray.length : 0) + SBUtils.SB_INTARRAY_DEF_CAPACITY_STEP], false, true);
			for (i = (FArray != null ? FArray.length : 0) - 1; i >= FCount; i--)
				FArray[i] = 0;
		}

		FArray[FCount] = value;
		FCount ++;

		result = FCount - 1;
		return result;
	}

	public final void assign(TElIntegerArray src)
	{
		int i;

		// Clearing first makes assign replace this array's content rather than append to it. Each
		// item is then copied through add, so capacity grows as needed.
		clear();

		for (i = 0; i <= src.getCount() - 1; i++)
			add(src.getItems(i));
	}

	public final void clear()
	{
		int i;

		// Only used slots are zeroed and the capacity stays, so a later refill does not reallocate
		// until it passes the old length.
		for (i = FCount - 1; i >= 0; i--)
			FArray[i] = 0;
		FCount = 0;
	}

	/**
	 * Scans from index 0 and returns the first matching index, or -1 when the value is absent or
	 * the array is empty.
	 */
	public final int firstIndexOf(int value)
	{
		int result;
		int i;

		i = 0;
		while ((getCount() > i) && (getItems(i) != value))
			i++;
		if (getCount() <= i)
			result = -1;
		else
			result = i;
		return result;
	}

	public final int getCount()
	{
		int result;

		result = FCount;
		return result;
	}

	public final int getItem(int Index)
	{
		int result;

		// Bounds are checked against FCount, not the capacity, so spare zeroed slots cannot be
		// read.
		if ((Index >= FCount) || (Index < 0))
			throw new EObnoRixError("Index out of bounds");
		result = FArray[Index];
		return result;
	}

	public final int getItems(int Index)
	{
		int result;

		result = getItem(Index);
		return result;
	}

	public final void removeAt(int index)
	{
		int i;

		if ((index >= FCount) || (index < 0))
			throw new EObnoRixError("Index out of bounds");

		// Shifts each later item one place left, then zeroes the vacated last slot. For [5,6,7]
		// and index 0 the array becomes [6,7,0] with count 2.
		for (i = index; i <= FCount - 2; i ++)
			FArray[i] = FArray[i + 1];

		FArray[FCount - 1] = 0;
		FCount --;
	}

	public final boolean selfTest() throws Exception
	{
		boolean result;
		TElIntegerArray arr;
		int val;
		int i;
		SBUtilsNestedVars vars = new SBUtilsNestedVars();

		result = false;

		arr = new TElIntegerArray();
		try
		{
			selfTestAssert(vars, arr.getCount() == 0, "Initial count non-zero");
			selfTestAssert(vars, arr.add(7731) == 0, "First object add result bad");
			selfTestAssert(vars, arr.getCount() == 1, "Count bad after first object added");
			selfTestAssert(vars, arr.add(9) == 1, "Second object add result bad");
			selfTestAssert(vars, arr.getCount() == 2, "Count bad after second object added");
			selfTestAssert(vars, arr.getItems(0) == 7731, "First object bad");
			selfTestAssert(vars, arr.getItems(1) == 9, "Second object bad");
			arr.removeAt(0);
			selfTestAssert(vars, arr.getCount() == 1, "Count bad after first object removed");
			selfTestAssert(vars, arr.getItems(0) == 9, "Remaining object bad after first object removed");
			arr.removeAt(0);
			selfTestAssert(vars, arr.getCount() == 0, "Count bad after second object removed");

			// The loop bound is inclusive, so it adds CAPACITY + STEP + 8 values, counting up from
			// 1000, which forces the array past its first growth.
			for (i = 0; i <= (SBUtils.SB_INTARRAY_DEF_CAPACITY + SBUtils.SB_INTARRAY_DEF_CAPACITY_STEP + 7); i++)
			{
				val = i + 1000;
				arr.add(val);
			}

			selfTestAssert(vars, (arr.FArray != null ? arr.FArray.length : 0) == (SBUtils.SB_INTARRAY_DEF_CAPACITY + SBUtils.SB_INTARRAY_DEF_CAPACITY_STEP * 3), "Bad array capacity after adding a big number of ints");
			selfTestAssert(vars, (SBUtils.SB_INTARRAY_DEF_CAPACITY + SBUtils.SB_INTARRAY_DEF_CAPACITY_STEP + 8) == arr.getCount(), "Bad object count");

			for (i = 0; i <= (SBUtils.SB_INTARRAY_DEF_CAPACITY + SBUtils.SB_INTARRAY_DEF_CAPACITY_STEP + 7); i++)
			{
				val = i + 1000;
				selfTestAssert(vars, val == arr.getItems(i), "Bad object value");
			}

			// Removes 12 items from the end and 33 from the front, 45 in all. The count drops to
			// CAPACITY + STEP - 37 and the first remaining value is 1033.
			for (i = 0; i <= 11; i++)
				arr.removeAt(arr.getCount() - 1);

			for (i = 0; i <= 32; i++)
				arr.removeAt(0);

			selfTestAssert(vars, (SBUtils.SB_INTARRAY_DEF_CAPACITY + SBUtils.SB_INTARRAY_DEF_CAPACITY_STEP - 37) == arr.getCount(), "Count bad after batch removal");

			// the first 33 values were removed, so the remaining ones start at 1033
			for (i = 0; i <= (SBUtils.SB_INTARRAY_DEF_CAPACITY + SBUtils.SB_INTARRAY_DEF_CAPACITY_STEP - 38); i++)
			{
				val = i + 1033;
				selfTestAssert(vars, val == arr.getItems(i), "Bad object value");
			}

			result = true;
		}
		finally
		{
			// The finally block frees the test array whether the checks pass or one throws.
			Object[] arrRef = {arr};
			SBUtils.freeAndNil(arrRef);
			arr = (TElIntegerArray) arrRef[0];
		}

		return result;
	}

	public final void setItem(int Index, int value)
	{
		if ((Index >= FCount) || (Index < 0))
			throw new EObnoRixError("Index out of bounds");
		FArray[Index] = value;
	}

	public final void setItems(int Index, int value)
	{
		setItem(Index, value);
	}

	/**
	 * Returns the same count as getCount.
	 */
	public final int getCountValue()
	{
		int result;

		result = FCount;
		return result;
	}

	public TElIntegerArray()
	{

		FCount = 0;

		// Allocates the initial capacity and zeroes every slot, so the array starts empty with all
		// spare slots at zero.
		FArray = (int[]) ArrayHelper.resizeArray(FArray, new int[SBUtils.SB_INTARRAY_DEF_CAPACITY], false, true);
		int lastIndex = (FArray != null ? FArray.length : 0) - 1;
		if (lastIndex >= 0)
			for (int i = 0; i < lastIndex + 1; i++)
				FArray[i] = 0;
	}

	public static void fpc_init_typed_consts_helper()
	{

	}

	/** Frame of selfTestAssert's outer routine. */
	static final class SBUtilsNestedVars { }
}
