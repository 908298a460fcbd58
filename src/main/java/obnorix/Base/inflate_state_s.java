package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class inflate_state_s extends DestructibleObject
{
	public inflate_mode mode; //inflate_mode 
	public int last; // true if processing last block 
	/**
	 * A value of 3 sets both bits. A value of 0 expects neither wrapper.
	 */
	public int wrap; // bit 0 true for zlib, bit 1 true for gzip 
	public int havedict; // true if dictionary provided 
	public int check; // protected copy of check value 
	public int total; // protected copy of output count 
	// sliding window 
	public int wbits; // log base 2 of requested window size 
	/**
	 * The requested size is 2^wbits, e.g. wbits 15 asks for 32768 bytes.
	 */
	public int wsize; // window size or zero if not using window 
	/**
	 * Bounded by the window size. offset can reach back only this far.
	 */
	public int whave; // valid bytes in the window 
	public int Write; // window write index 
	public byte[] window; // allocated sliding window, if needed 
	// bit accumulator 
	public int hold; // input bit accumulator 
	/**
	 * Counts the valid bits in hold. An int accumulator carries at most 32.
	 */
	public int bits; // number of bits in "in" 
	// for string and stored block copying 
	public int Length; // literal or length of data to copy 
	public int offset; // distance back to copy string from 
	// for table and code decoding 
	public int extra; // extra bits needed 
	// fixed and dynamic code tables 
	public code[] lencode; // starting table for length/literal codes 
	public code[] distcode; // starting table for distance codes 
	/**
	 * The root lookup uses this many bits, e.g. 9 bits gives 512 root entries.
	 */
	public int lenbits; // index bits for lencode 
	/**
	 * Same rule as lenbits, applied to distcode.
	 */
	public int distbits; // index bits for distcode 
	// dynamic table building 
	public int ncode; // number of code length code lengths 
	public int nlen; // number of length code lengths 
	public int ndist; // number of distance code lengths 
	public int[] lens; // temporary storage for code lengths 
	public int[] work; // work area for code table building 
	public code[] codes; // space for code tables 
	public int distcodeoffset;
	public int have;
	public int next;

	static 
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() 
	{
	}

}
