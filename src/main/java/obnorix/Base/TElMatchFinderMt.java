/*
 * State record for a threaded match finder, made of public fields that outside code fills in.
 * Construction allocates only btDummy (128 bytes) and the two TElMtSync objects, btSync and
 * hashSync. MatchFinder, hashBuf, hash, crc and both function fields start null.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElMatchFinderMt extends DestructibleObject {
	public int[] hashBuf;
	public int hashBufPos;
	public int hashBufPosLimit; 
	public int hashNumAvail; 
	public int historySize;
	public int matchMaxLen;
	public int numHashBytes;
	public int pos;
	public int btBuf;
	public int btBufPos;
	public int btBufPosLimit;
	public int btNumAvailBytes;
	public int lzPos;
	
	/**
	 * Refers to a TElMatchFinder supplied from outside; this class never creates one.
	 */
	public TElMatchFinder MatchFinder;
    public byte[] btDummy = new byte[128];
    public TElMtSync btSync = new TElMtSync();
    public TMf_Mix_Matches_Func MixMatchesFunc;
    public int buffer;
    public int son;
    public TElMtSync hashSync = new TElMtSync();
    public TMf_GetHeads_Func GetHeadsFunc;    
	public int fixedHashSize;
	public int[] hash;
	public int[] crc;
	public int cyclicBufferSize;
	public int cutValue;
	public int cyclicBufferPos;
	public int pointerToCurPos;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
    
}
