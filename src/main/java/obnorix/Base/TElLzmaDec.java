/*
 * Plain state holder whose public fields are read and written by outside code, with no logic of
 * its own. The constructor allocates only reps (4 ints) and tempBuf (20 bytes), so probs, dic and
 * bufBase stay null until something else assigns them.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.ArrayHelper;

public class TElLzmaDec extends DestructibleObject {
	public TElLzmaProps prop;
	public int[] probs;
	public byte[] dic;
	public int dicBufSize;
	public int dicPos;
	public int code;
	public int range;
	public int processedPos;
	public int checkDicSize;
	public int state;
	public int[] reps;
	public int remainLen;
	public int needFlush;
	public int needInitState;
	public int numProbs;
	public int tempBufSize;
	public byte[] tempBuf;
	
	public int buf;
	public byte[] bufBase;


    static {
        fpc_init_typed_consts_helper();
    }

    public TElLzmaDec() {
    	this.reps = (int[]) ArrayHelper.resize(this.reps, new int[4], false, true);
    	this.tempBuf = (byte[]) ArrayHelper.resize(this.tempBuf, new byte[20], false, true);
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
