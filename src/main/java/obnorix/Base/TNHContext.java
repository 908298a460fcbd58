/*
 * Holds a key, a data array, two int counters and a long array of state. fpcInitializeRec gives
 * every array length zero.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final class TNHContext extends Copyable
{
	public byte[] NH_Key;
	public byte[] Data;
	public int Next_Data_Empty;
	public int Bytes_Hashed;
	public long[] State;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public void fpcInitializeRec()
	{
		NH_Key = new byte[0];
		Data = new byte[0];
		State = new long[0];
	}

	@Override
	public void fpcDeepCopy(Copyable __Dest)
	{
		// Every array is copied by reference, so the copy and this instance share NH_Key, Data and
		// State. Only the two int counters are independent.
		TNHContext result = (TNHContext) __Dest;
		result.NH_Key = this.NH_Key;
		result.Data = this.Data;
		result.Next_Data_Empty = this.Next_Data_Empty;
		result.Bytes_Hashed = this.Bytes_Hashed;
		result.State = this.State;
	}
}
