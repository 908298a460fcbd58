/*
 * Plain mutable record with only public fields and no methods, so what each field means rests on
 * the code that fills and reads it. The fixed-size arrays are allocated on construction. strm, tt,
 * ll16, ll4 and the save_g* references start null, as do the entries of len, limit, base and perm,
 * and each must be assigned before use.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

class DState extends DestructibleObject
{
	public bz_stream strm;
	public int state;
	public byte state_out_ch;
	public int state_out_len;
	/**
	 * Starts with its own TSBBoolean instance rather than null.
	 */
	public TSBBoolean blockRandomised = new TSBBoolean();
	public int rNToGo;
	public int rTPos;
	public int bsBuff;
	public int bsLive;
	public int blockSize100k;
	public boolean smallDecompress;
	public int currBlockNo;
	public int verbosity;
	public int origPtr;
	public int tPos;
	public int k0;
	public int[] unzftab = new int[257];
	public int nblock_used;
	public int[] cftab = new int[258];
	public int[] cftabCopy = new int[258];
	public TSBUInt32Array tt;
	public TSBUInt16Array ll16;
	public TSBByteArray ll4;
	public int storedBlockCRC;
	public int storedCombinedCRC;
	public int calculatedBlockCRC;
	public int calculatedCombinedCRC;
	public int nInUse;
	public boolean[] inUse = new boolean[257];
	public boolean[] inUse16 = new boolean[17];
	public byte[] seqToUnseq = new byte[257];
	public byte[] mtfa = new byte[4097];
	public int[] mtfbase = new int[17];
	public byte[] selector = new byte[18003];
	public byte[] selectorMtf = new byte[18003];
	/**
	 * These four arrays hold seven null slots each; only the containers exist until code stores
	 * elements in them.
	 */
	public TSBByteArray[] len = new TSBByteArray[7];
	public TSBInt32Array[] limit = new TSBInt32Array[7];
	public TSBInt32Array[] base = new TSBInt32Array[7];
	public TSBInt32Array[] perm = new TSBInt32Array[7];
	public int[] minLens = new int[7];
	/**
	 * The save_ group, like the other scalars, starts at zero or null.
	 */
	public int save_i;
	public int save_j;
	public int save_t;
	public int save_alphaSize;
	public int save_nGroups;
	public int save_nSelectors;
	public int save_EOB;
	public int save_groupNo;
	public int save_groupPos;
	public int save_nextSym;
	public int save_nblockMAX;
	public int save_nblock;
	public int save_es;
	public int save_N;
	public int save_curr;
	public int save_zt;
	public int save_zn;
	public int save_zvec;
	public int save_zj;
	public int save_gSel;
	public int save_gMinlen;
	public TSBInt32Array save_gLimit;
	public TSBInt32Array save_gBase;
	public TSBInt32Array save_gPerm;
	
	public DState()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
