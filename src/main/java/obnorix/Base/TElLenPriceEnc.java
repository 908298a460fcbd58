/*
 * Bundles a TElLenEnc with 16 counters and a 16 by 272 integer price table. The constructor
 * creates the 16 row slots, then sizes each row to 272 entries by looping over prices.length.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

class TElLenPriceEnc extends DestructibleObject
{
	public int tableSize;
	public int[] counters;
	public TElLenEnc p;
	public int[][] prices;

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElLenPriceEnc()
	{
		counters = new int[16];
		p = new TElLenEnc();
		int[][] NewPrices = new int[16][];
		ArrayHelper.initArray(NewPrices, 0);
		prices = (int[][]) ArrayHelper.resizeArray(prices, NewPrices,  false, true) ;
		for (int i = 0; i <= (prices != null ? prices.length : 0) - 1; i++)
		{
			prices[i] = (int[]) ArrayHelper.resizeArray(prices[i], new int[272],  false, true) ;
		}
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
