/*
 * Holds one copy of every table the encoder model uses, with each array except litProbs allocated
 * up front at a fixed size. litProbs stays null until it is assigned elsewhere, and reps holds
 * four entries.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

// snapshot of the encoder model state
class TElSaveState extends DestructibleObject
{
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public int 	state;
	public int[]	reps = new int[4];
	public int[][] isMatch;
	public int[]   isRep;
	public int[]   isRepG0;
	public int[]   isRepG1;
	public int[]   isRepG2;
	public int[][] isRep0Long;
	public int[][] posSlotEncoder;
	public int[]   posEncoders;
	public int[]   posAlignEncoder;
	public TElLenPriceEnc lenEnc;
	public TElLenPriceEnc repLenEnc;
	public int[]   litProbs;
	
	public TElSaveState()
	{
		// The 12 rows each get their own 16-entry array, so a copy can be written into any row
		// without allocating.
		isMatch = new int[12][];
		for (int j = 0; j < 12; j++)
		{
			isMatch[j] = new int [16];
		}
		
		isRep = new int[12];
		isRepG0 = new int[12];
		isRepG1 = new int[12];
		isRepG2 = new int[12];

		isRep0Long = new int[12][];
		for (int j = 0; j < 12; j++)
		{
			isRep0Long[j] = new int [16];
		}
		
		// Four rows of 64 entries each.
		posSlotEncoder = new int[4][];
		for (int j = 0; j < 4; j++)
		{
			posSlotEncoder[j] = new int [64];
		}
		posEncoders = new int[114];
		posAlignEncoder = new int[16];
		
		lenEnc = new TElLenPriceEnc();
		repLenEnc = new TElLenPriceEnc();
	}
	
	public static void fpc_init_typed_consts_helper() {}
}
