/*
 * Holds an expanded Camellia key as three int tables, K, KE and KW, and copies them from one
 * record to another for fpcDeepCopy and clone.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.Copyable;

public final class TSBCamelliaExpandedKey extends Copyable
{

	public int[][] K;
	public int[][] KE;
	public int[][] KW;


	public TSBCamelliaExpandedKey()
	{
		// With a dimensions array, newInstance allocates every row, so K is 24 rows of 2 zeroed
		// ints rather than null rows; KE gets 6 such rows and KW gets 4.
		int[] j2csArrayDim = {24, 2};
		K = (int[][]) java.lang.reflect.Array.newInstance(int.class, j2csArrayDim);
		int[] j2csArrayDim1 = {6, 2};
		KE = (int[][]) java.lang.reflect.Array.newInstance(int.class, j2csArrayDim1);
		int[] j2csArrayDim2 = {4, 2};
		KW = (int[][]) java.lang.reflect.Array.newInstance(int.class, j2csArrayDim2);
	}

	// Copies this key's arrays into the given record.
	@Override
	public final void fpcDeepCopy(Copyable __Dest)
	{
		// Throws ClassCastException if __Dest is any other Copyable type.
		final TSBCamelliaExpandedKey dest = (TSBCamelliaExpandedKey) __Dest;
		ArrayHelper.copyArray(K, dest.K, true, 2, 'I');
		ArrayHelper.copyArray(KE, dest.KE, true, 2, 'I');
		ArrayHelper.copyArray(KW, dest.KW, true, 2, 'I');
	}
    @Override
    public final Object clone()
    {
        // The constructor gives the copy its own tables before fpcDeepCopy copies this key's
        // arrays into it.
        TSBCamelliaExpandedKey o = new TSBCamelliaExpandedKey();
        fpcDeepCopy(o);

        return o;
    }
	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}


}
