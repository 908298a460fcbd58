/*
 * Holds a mutable state record as public fields with no logic beyond construction, so every reader
 * and writer works on the fields directly. The fixed-size arrays are allocated when the object is
 * created, each sized as its written bound plus one, e.g. inUse has 257 entries and selector has
 * 18003. The TSB* buffers, strm and the elements of len, code and rfreq start null until assigned.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

class EState extends DestructibleObject {
  public int mode; 
  public int state; 
  public int state_in_ch; 
  public int state_in_len; 
  public int rNToGo; 
  public int rTPos; 
  public int bsBuff; 
  public int bsLive; 
  public int blockSize100k; 
  public int blockNo; 
  public int origPtr; 
  public int nblock; 
  public int nblockMAX; 
  public int state_out_pos; 
  public int nInUse; 
  public boolean[] inUse = new boolean[256 + 1]; 
  public byte[] unseqToSeq = new byte[256 + 1]; 
  public int blockCRC;
  public int combinedCRC;
  public int verbosity; 
  public int workFactor; 
  public TSBUInt32Array arr1;
  public TSBUInt32Array arr2;
  public TSBUInt32ArrayPointer ptr;
  public TSBByteonUInt32Array block;
  public TSBUInt16onUInt32Array mtfv;
  public TSBByteonUInt32Array zbits;
  public int nMTF; 
  public int[] mtfFreq = new int[258 + 1]; 
  public byte[] selector = new byte[18002 + 1]; 
  public byte[] selectorMtf = new byte[18002 + 1]; 
  public TSBByteArray[] len = new TSBByteArray[7]; 
  public TSBInt32Array[] code = new TSBInt32Array[7]; 
  public TSBInt32Array[] rfreq = new TSBInt32Array[7]; 
  public TSBUInt32Array ftab;
  public int numZ; 
  /**
   * Holds 259 rows of 5 ints each, all zero at creation.
   */
  public int[][] len_pack = new int[256 + 3][5]; 
  public bz_stream strm; 
  public int avail_in_expect; 
  public EState() {
    super();
  }

  // Static initializers

  static {
    fpc_init_typed_consts_helper();

  }

  // Initializes typed constants

  public static void fpc_init_typed_consts_helper() {
  }

}
