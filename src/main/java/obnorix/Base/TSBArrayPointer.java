/*
 * Acts as a movable cursor over a TSBDataArray. Reads and writes address Base_Array at Index plus
 * Offset, and the offset can be set or advanced.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TSBArrayPointer extends DestructibleObject
{
	public TSBDataArray Base_Array;
	public int Offset;

	public final long getAtPtr()
	{
		return Base_Array.getArrayData(Offset);
	}

	public final long getData(int Index)
	{
		// Example: with Offset 3, getData(2) reads element 5; after incOffset(2), getAtPtr also
		// reads element 5.
		return Base_Array.getArrayData(Index + Offset);
	}

	public final void incOffset(int aValue)
	{
		Offset += aValue;
	}

	public final void setAtPtr(long Value)
	{
		// setArrayData takes the value first and the position second.
		Base_Array.setArrayData(Value, Offset);
	}

	public final void setData(long Value, int Index)
	{
		Base_Array.setArrayData(Value, Index + Offset);
	}

	public final void setOffset(int aValue)
	{
		Offset = aValue;
	}

	public TSBArrayPointer(TSBDataArray Array, String Padding)
	{
		Base_Array = Array;
		Offset = 0;
	}

	public TSBArrayPointer()
	{
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
