/*
 * State record for a match finder whose public fields are set and used by outside code. Of its
 * arrays, only crc is allocated at construction, as 256 ints. hash and bufferBase stay null, and
 * stream starts null.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElMatchFinder extends DestructibleObject {
	public ISeqInStream stream;
	public int cyclicBufferSize;
	public int[] hash;
	public boolean streamEndWasReached;
	public boolean btMode;
	public boolean bigHash;
	public int directInputRem;
	public int numHashBytes;
	public int cyclicBufferPos;
	public int historySize;
	public int fixedHashSize;
	public int blockSize;
	public int keepSizeBefore;
	public int keepSizeAfter;
	public int numRefs;
	public int hashSizeSum;
	public boolean directInput;
	public int hashMask;
	public int lenLimit;
	public int posLimit;
	public int pos;
	public int son;
	public int matchMaxLen;
	public int streamPos;
	public int buffer;
	public int cutValue;
	public int res;
	public byte[] bufferBase;
	
	public int[] crc = new int[256];
	
	

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
    
}
