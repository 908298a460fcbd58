/*
 * Holds the encoder's working state as public fields and allocates its fixed-size tables up front,
 * so outside code can fill a new instance without sizing anything. Field initializers create rc,
 * both match finders, the length encoders, saveState and the price tables. The constructor then
 * sizes the flat tables through ArrayHelper.resize, builds isMatch, isRep0Long and posSlotEncoder
 * row by row, and fills opt with 0x1000 separate TElOptimal objects. litProbs is not allocated
 * here and stays null.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.ArrayHelper;

class TElLzmaEnc extends DestructibleObject {

	public boolean writeEndMark;
	public boolean mtMode;
	public int dictSize;
	public boolean finished;
	public int state;
	public int pb;
	public int lp;
	public int lc;
	public int lpMask;
	public int pbMask;
	public int[] litProbs;
	public TElRangeEnc rc = new TElRangeEnc();
	public int[]	reps = new int[4];
	public byte[] pad = new byte[128];
	public boolean fastMode;
	public int lclp;
	public boolean multiThread;
	public TElMatchFinderMt matchFinderMt =  new TElMatchFinderMt();
	public TElMatchFinder matchFinderBase = new TElMatchFinder();
	public Object matchFinderObj;
	public IMatchFinder matchFinder = new IMatchFinder();
	public TElLenPriceEnc lenEnc = new TElLenPriceEnc();
	public TElLenPriceEnc repLenEnc = new TElLenPriceEnc();
	public int[][] posSlotPrices = new int[4][64];
	public int[][] distancesPrices = new int[4][128];
	public int[] 					 alignPrices = new int[16];
	public int 					 alignPriceCount;
	public int 					 distTableSize;
	public boolean 				 needInit;
	public byte[] 					 pad2 = new byte[128];
	public long 					 nowPos64;
	public TElSaveState			 saveState = new TElSaveState();
	public int 					 longestMatchLength;
	public int 					 numPairs;
	public int[] 					 matches;
	public int 					 numAvail;
	public int 					 numFastBytes;
	public int 					 additionalOffset;
	public int 					 optimumEndIndex;
	public int 					 optimumCurrentIndex;
	/**
	 * Holds 0x1000 (4096) slots that start null; the last loop in the constructor fills each of
	 * them.
	 */
	public TElOptimal[] 					 opt = new TElOptimal[0x1000];
	public int[][] 				 isMatch;
	public int[][] 				 isRep0Long;
	public int[] 					 isRep;
	public int[] 					 isRepG0;
	public int[] 					 isRepG1;
	public int[] 					 isRepG2;
	public int[][] 				 posSlotEncoder;
	public int[] 					 posEncoders;
	public int[] 					 posAlignEncoder;
	public int 					 matchPriceCount;
	public int[] 					 ProbPrices;
	public byte[] 					 g_FastPos;
	public int 					 res;

    static {
        fpc_init_typed_consts_helper();
    }
	
	public TElLzmaEnc() {		
    	this.ProbPrices = (int[]) ArrayHelper.resize(this.ProbPrices, new int[128], false, true);
    	this.matches = (int[]) ArrayHelper.resize(this.matches, new int[548], false, true);
    	this.isRep = (int[]) ArrayHelper.resize(this.isRep, new int[12], false, true);
    	this.isRepG0 = (int[]) ArrayHelper.resize(this.isRepG0, new int[12], false, true);
    	this.isRepG1 = (int[]) ArrayHelper.resize(this.isRepG1, new int[12], false, true);
    	this.isRepG2 = (int[]) ArrayHelper.resize(this.isRepG2, new int[12], false, true);
    	this.posAlignEncoder = (int[]) ArrayHelper.resize(this.posAlignEncoder, new int[16], false, true);
    	this.posEncoders = (int[]) ArrayHelper.resize(this.posEncoders, new int[114], false, true);
    	this.g_FastPos = (byte[]) ArrayHelper.resize(this.g_FastPos, new byte[2048], false, true);
    	// Each two-level table is built in two steps: the outer array is sized first, then the
    	// loop gives every row its own inner array, so no two rows share storage.
    	int[][] tmp = null;
    	int[][] rows = new int[12][];
    	ArrayHelper.initArray(rows, 0);
    	tmp = (int[][]) ArrayHelper.resize(this.isMatch, rows, false, true);
    	this.isMatch = (int[][]) tmp;
        // high2 is the last valid row index, 11 for 12 rows. The do-while starts i2 at -1 and
        // increments it before use, so it visits rows 0 through 11 and stops once i2 equals high2.
        // The null check yields -1 and skips the loop when there are no rows.
        int high2 = -1;
        high2 = this.isMatch != null ? this.isMatch.length - 1 : -1;
        if (high2 >= 0) {
            int i2 = -1;
            do {
            	i2++;
            	this.isMatch[i2] = (int[]) ArrayHelper.resize(this.isMatch[i2], new int[16], false, true);
            } while (high2 > i2);
        }
        rows = new int[12][];
        ArrayHelper.initArray(rows, 0);
        tmp = (int[][]) ArrayHelper.resize(this.isRep0Long, rows, false, true);
    	this.isRep0Long = (int[][]) tmp;
    	high2 = -1;
        high2 = this.isRep0Long != null ? this.isRep0Long.length - 1 : -1;
        if (high2 >= 0) {
            int i2 = -1;
            do {
            	i2++;
            	this.isRep0Long[i2] = (int[]) ArrayHelper.resize(this.isRep0Long[i2], new int[16], false, true);
            } while (high2 > i2);
        }
        // Same pattern as above, for four rows of 64 entries each.
        rows = new int[4][];
        ArrayHelper.initArray(rows, 0);
        tmp = (int[][]) ArrayHelper.resize(this.posSlotEncoder, rows, false, true);
    	this.posSlotEncoder = (int[][]) tmp;
    	high2 = -1;
        high2 = this.posSlotEncoder != null ? this.posSlotEncoder.length - 1 : -1;
        if (high2 >= 0) {
            int i2 = -1;
            do {
            	i2++;
            	this.posSlotEncoder[i2] = (int[]) ArrayHelper.resize(this.posSlotEncoder[i2], new int[64], false, true);
            } while (high2 > i2);
        }
        
        // Counts high1 from 0 to 0xFFF inclusive, 4096 steps, which matches the length of opt, so
        // every slot gets its own instance.
        int high1 = -1;
        do {
        	high1++;
        	this.opt[high1] = new TElOptimal();
        } while (high1 < 0xFFF);
	}

    public static void fpc_init_typed_consts_helper() {
    }
}
