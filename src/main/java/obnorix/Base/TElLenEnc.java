/*
 * Holds five integer tables allocated to fixed sizes in the constructor: one entry each for choice
 * and choice2, 128 each for low and mid, and 256 for high.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

class TElLenEnc extends DestructibleObject
{
	public int[] choice;
	public int[] choice2;
	public int[] low;
	public int[] mid;
	public int[] high;

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElLenEnc()
	{
		choice = (int[]) ArrayHelper.resizeArray(choice, new int[1],  false, true) ;
		choice2 = (int[]) ArrayHelper.resizeArray(choice2, new int[1],  false, true) ;
		low = (int[]) ArrayHelper.resizeArray(low, new int[128],  false, true) ;
		mid = (int[]) ArrayHelper.resizeArray(mid, new int[128],  false, true) ;
		high = (int[]) ArrayHelper.resizeArray(high, new int[256],  false, true) ;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
