/*
 * Computes 128-bit digests along two paths, the byte-oriented MD2 methods built on a 256-entry
 * substitution table and the MD5 methods built on a 64-step 32-bit round function. Each path has a
 * one-shot method over a byte array and a streaming form that keeps state in a context object. The
 * streaming form is called as initialize, then any number of update calls, then finalize. Updates
 * hold partial blocks in the context's Buffer and pass full blocks to md2ProcessBlock or
 * internalMD5, and finalize pads the tail. Each digest is returned as four words packed
 * little-endian from the final state.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public final class SBMD { 
    /**
     * Shared 256-entry byte table used by every MD2 step, filled once at class load. All indexes
     * into it are masked to 0..255 before use.
     */
    static byte[] substitutionBox;
    static {
        ArrayHelper.fillFromString(256, "", substitutionBox = new byte[256]);
    }

/**
 * The local names do not match their roles here. "checksum" holds the padded last partial block,
 * and "block" builds the running checksum. The first loop builds the checksum over the data blocks
 * and the padded tail. The second loop compresses the data blocks, then the padded tail, then the
 * checksum into the first 16 bytes of state.
 */
public static final TMessageDigest128 hashMD2(byte[] buf, int Length) { 
TMessageDigest128 result;
byte[] checksum = SBBufferUtils.newByteArray(16);
byte[] block = SBBufferUtils.newByteArray(16);
byte[] state = SBBufferUtils.newByteArray(48);
// The chaining byte for the checksum is set to zero once and carried across all blocks. It is not
// reset per block.
int cvar = 0;
int ptr = 0; int ctr = 0;      
    result = new TMessageDigest128();   
    // ctr is the number of bytes after the last whole 16-byte block. For example, Length 20 gives
    // ctr 4.
    ctr = Length & 15;   
    // XOR with 0x80000000 lets signed int comparisons order the values as unsigned. ctrFlipped >
    // MIN_VALUE therefore means ctr != 0.
    int ctrFlipped = ctr ^ 0x80000000;
    // Copy the trailing partial block and pad it with the pad length
    if (ctrFlipped > Integer.MIN_VALUE) {     
      SBBufferUtils.sbMove(buf, Length - ctr, checksum, 0, ctr);  
    }  
    // Always true, because ctr is at most 15. Slots ctr..15 get the value 16-ctr, so Length 20
    // pads 12 bytes of 12, and a multiple of 16 pads a full block of 16s.
    if (ctrFlipped <= (15 ^ 0x80000000)) { 
			for( ptr = ctr; ptr <= 15; ptr++ ) { 
				checksum[ptr] = (byte) (((16 - ctr) & 0x000000FF)); 
			} 
		} 
    int lengthFlipped = Length ^ 0x80000000;
    long tail = ctr & 0x00000000FFFFFFFFL;
    ptr = 0;
/* Process buffer blocks one after another */   
    while( true) { 
    		// next > Length (unsigned) means this block would pass the end of buf, so the padded
    		// tail is used in its place.
    		int next = ptr + 16;
    		
    		if( (next ^ 0x80000000) > lengthFlipped) { 
        	for( int j = 0; j < 16; j++ ) { 
            cvar = (block[j] = (byte) ((((substitutionBox[(checksum[j] & 0x000000FF) ^ cvar] & 0x000000FF) ^ (block[j] & 0x000000FF)) & 0x000000FF))) & 0x000000FF;  
        	} 
    		}else {
    		  for( int j = 0; j < 16; j++ ) { 
    		      cvar = (block[j] = (byte) ((((substitutionBox[(buf[ptr + j] & 0x000000FF) ^ cvar] & 0x000000FF) ^ (block[j] & 0x000000FF)) & 0x000000FF))) & 0x000000FF;
    		  } 
    		}
      // The loop runs floor(Length/16)+1 times. For Length 20 (tail 4), it stops when next reaches
      // 24+16-4-4, that is 32, after one data block and the padded tail.
      if( ( next & 0x00000000FFFFFFFFL)==(((Length + 16) & 0x00000000FFFFFFFFL) - tail)) break;  
      ptr = next;
    }  
    // Compress the data blocks, the padded tail and finally the checksum into the state
    ptr = 0;
    while (true) {
        int next = ptr + 16;
        if ((next ^ 0x80000000) > lengthFlipped) {  
            // ptr beyond Length means the data and tail are done, so the finished checksum in
            // "block" is compressed. Otherwise this is the padded tail.
            if (lengthFlipped < (ptr ^ 0x80000000)) {
                for (int j = 0; j < 16; j++) {
                    state[j + 16] = (byte) (block[j] & 0x000000FF);
                    state[j + 32] = (byte) ((((state[j] & 0x000000FF) ^ (block[j] & 0x000000FF)) & 0x000000FF));
                }
            } else {
                for (int j = 0; j < 16; j++) {
                    state[j + 16] = (byte) (checksum[j] & 0x000000FF);
                    state[j + 32] = (byte) ((((state[j] & 0x000000FF) ^ (checksum[j] & 0x000000FF)) & 0x000000FF));
                }
            }
          } else {
          for(int j = 0; j < 16; j++) {
        	  state[j + 16] = (byte) (buf[ptr + j] & 0x000000FF);
        	  state[j + 32] = (byte) ((((state[j] & 0x000000FF) ^ (buf[ptr + j] & 0x000000FF)) & 0x000000FF));
          }
         }
          // t restarts at 0 for each block. Each of the 18 passes chains every one of the 48 bytes
          // through the table, then adds the pass index.
          int t = 0;
          for(int k = 0; k < 18; k++) {
        	for(int j = 0; j < 48; j++) {
        		t = ((substitutionBox[t] & 0x000000FF) ^ (state[j] & 0x000000FF)) & 0x000000FF;
        		state[j] = (byte) t;
        	}
        	t = (t + k) & 0x000000FF; 
          }
      // This loop runs one block more than the first, for the checksum. For Length 20 it stops at
      // next 48, after three compressions.
      if( ( next & 0x00000000FFFFFFFFL)==(((Length + 32) & 0x00000000FFFFFFFFL) - tail)) break;      
      ptr = next;
    }  
  
  // Bytes 0..3 become A with byte 0 lowest, and likewise B, C and D from bytes 4..15.
  result.A = ((int)(state[2] & 0x000000FF)) << 16 | ((int)(state[3] & 0x000000FF)) << 24 | ((int)(state[1] & 0x000000FF)) << 8 | ((int)(state[0] & 0x000000FF));
  result.B = ((int)(state[6] & 0x000000FF)) << 16 | ((int)(state[7] & 0x000000FF)) << 24 | ((int)(state[5] & 0x000000FF)) << 8 | ((int)(state[4] & 0x000000FF));
  result.C = ((int)(state[10] & 0x000000FF)) << 16 | (((int)(state[11] & 0x000000FF)) << 24) | ((int)(state[9] & 0x000000FF)) << 8 | ((int)(state[8] & 0x000000FF));
  result.D = ((int)(state[14] & 0x000000FF)) << 16 | (((int)(state[15] & 0x000000FF)) << 24) | ((int)(state[13] & 0x000000FF)) << 8 | ((int)(state[12] & 0x000000FF));
  return result; 
}
 
/**
 * A null buf is hashed as length 0. The digest from the two-argument form is then handed to
 * fpcDeepCopy with the new result object.
 */
public static final TMessageDigest128 hashMD5(byte[] buf)  { 
    TMessageDigest128 result = new TMessageDigest128();
    hashMD5(buf, buf != null ? buf.length : 0).fpcDeepCopy(result);
    return result; 
  } 

/**
 * Streaming MD2 update. Example: with BufSize 10 and length 30, the first 6 bytes complete the
 * buffer, which is processed. One full 16-byte block is then processed straight from buf, and the
 * last 8 bytes are buffered.
 */
public static final void hashMD2(TMD2Context context, byte[] buf, int offset, int length) {
	int gap = 0;
	context.Size += length;
  // gap is the number of bytes that fit in the buffer now, limited by what the caller supplied.
  gap = (int) SBUtils.min(16 - context.BufSize, (long) length);
  SBBufferUtils.sbMove(buf, offset, context.Buffer, context.BufSize, gap);
  context.BufSize += gap;
  // The buffer is still short of a block, so nothing is compressed yet and the bytes simply wait.
  if (context.BufSize < 16)
  	return;
  md2ProcessBlock(context, context.Buffer, 0);
  context.BufSize = 0;
  offset += gap;
  length -= gap;
  while( length >= 16 ) {
  	md2ProcessBlock(context, buf, offset);
  	offset += 16;
  	length -= 16;
  }
  // Fewer than 16 bytes remain. They start a fresh buffer, which the next update or finalizeMD2
  // consumes.
  SBBufferUtils.sbMove(buf, offset, context.Buffer, 0, length);
  context.BufSize = length;
}

/**
 * One-shot MD5. The last partial block, the 0x80 marker, the zero fill and the 8-byte
 * little-endian bit count are built into a 128-byte padding buffer. Blocks are read from buf until
 * its end, and then from one or both halves of that buffer.
 */
public static final TMessageDigest128 hashMD5(byte[] buf, int bufLength) {
	TMessageDigest128 result = new TMessageDigest128();
	byte[] lengthBytes = new byte[0];
	
	byte[] padding = new byte[0];
	int[] block = new int[0];
	int ptr = 0;
	int next = 0;
	int padLength = 0;
	try {
	  result.A = 1732584193;
	  result.B = -271733879;
	  result.C = -1732584194;
	  result.D = 271733878;
	  // The bit count is computed in 32-bit arithmetic and widened as unsigned, so only its low 32
	  // bits are stored.
	  long bitLength = (bufLength << 3) & 0x00000000FFFFFFFFL;
	  padding = SBBufferUtils.newByteArray(128);
	  SBBufferUtils.zeroBytes(padding);
	  int tail = bufLength & 0x3f;
	  // padLength makes tail+padLength equal 56 or 120. For example, tail 10 gives 46 (one padding
	  // block), and tail 60 gives -4, then 60, for two padding blocks.
	  padLength = 56 - tail;
	  if (padLength <= 0) padLength = 120 - tail;
	
	  // The marker at index tail sits just past the copied tail bytes, which fill 0..tail-1, so
	  // the copy does not overwrite it.
	  padding[tail] = -128;
	  SBBufferUtils.sbMove(buf, bufLength - tail, padding, 0, tail);
	
	  lengthBytes = SBBufferUtils.getByteArrayFromInt64LE(bitLength);
	  // The bit count fills bytes 56..63 or 120..127, ending the first or second padding block.
	  SBBufferUtils.sbMove(lengthBytes, 0, padding, tail + padLength, 8);
	
	  block = SBBufferUtils.newUInt32Array(16);
	  ptr = 0;
	  while (true) {
	    next = ptr + 64;
	    int lengthFlipped = bufLength ^ 0x80000000;
	    if ((next ^ 0x80000000) > lengthFlipped) {
	    	// Past the end of the input: take the first or second half of the padding buffer
	    	SBBufferUtils.sbMove(padding, lengthFlipped < (ptr ^ 0x80000000) ? (64) : (0), block, 0, 64);	      
	    } else {
	      SBBufferUtils.sbMove(buf, ptr, block, 0, 64);
	    }
	    // One-element arrays act as in/out parameters so that internalMD5 can return all four
	    // chaining words.
	    int[] refA = new int[1];
	    refA[0] = result.A;
	    int[] refB = new int[1];
	    refB[0] = result.B;
	    int[] refC = new int[1];
	    refC[0] = result.C;
	    int[] refD = new int[1];
	    refD[0] = result.D;
	    internalMD5(block, refA, refB, refC, refD);
	    result.A = refA[0];
	    result.B = refB[0];
	    result.C = refC[0];
	    result.D = refD[0];
	    // The loop ends after the block that holds the length field. For bufLength 60 this is at
	    // next 128, after the two padding blocks.
	    if (bufLength + padLength + 8 == next)
	      return result;
	    ptr = next;
	  }
	}finally {
    // Each working array is passed to SBUtils.releaseArray whether the method returns or throws.
    byte[][] lengthHolder = new byte[1][];
    ArrayHelper.initByteArrays(lengthHolder, 0);
    lengthHolder[0] = lengthBytes;
	  SBUtils.releaseArray(lengthHolder);
    byte[][] paddingHolder = new byte[1][];
    ArrayHelper.initByteArrays(paddingHolder, 0);
    paddingHolder[0] = padding;
	  SBUtils.releaseArray(paddingHolder);	   
    int[][] blockHolder = new int[1][];
    ArrayHelper.initIntArrays(blockHolder, 0);
    blockHolder[0] = block;
	  SBUtils.releaseArray(blockHolder, 0);
	}
	
}

/**
 * Streaming MD5 update. Bytes are first used to top up a partly filled Buffer, which is then
 * compressed. Whole 64-byte blocks follow straight from buf, and fewer than 64 leftover bytes are
 * saved in Buffer.
 */
public static final void hashMD5(TMD5Context context, byte[] buf, int length) {
	int[] block = new int[0];
	try {
	if (length != 0) {
    // length is added to Size as an unsigned 32-bit count. finalizeMD5 turns Size into the bit
    // count.
    long sizeIncrement = length & 0x00000000FFFFFFFFL;
    context.Size += sizeIncrement;
    int memSize1;
    int bufSize = context.BufSize;
    // BufSize is zero, so there is nothing to top up. memSize1 0 makes later reads start at
    // buf[0].
    if ((bufSize ^ 0x80000000) <= Integer.MIN_VALUE) {
    	memSize1 = 0;
    } else {
    memSize1 = 64 - bufSize;
    // The input does not fill the buffer, so it is appended and the call returns without
    // compressing.
    if ((length ^ 0x80000000) < (memSize1 ^ 0x80000000)) {
    	SBBufferUtils.sbMove(buf, 0, context.Buffer, bufSize, length);
      context.BufSize += length;
      return;
    }
      SBBufferUtils.sbMove(buf, 0, context.Buffer, bufSize, memSize1);
      length -= memSize1;
      block = SBBufferUtils.newUInt32Array(16);
      SBBufferUtils.sbMove(context.Buffer, 0, block, 0, 64);
      int[] refA = new int[1];
      refA[0] = context.A;
      int[] refB = new int[1];
      refB[0] = context.B;
      int[] refC = new int[1];
      refC[0] = context.C;
      int[] refD = new int[1];
      refD[0] = context.D;
      internalMD5(block, refA, refB, refC, refD);
      context.A = refA[0];
      context.B = refB[0];
      context.C = refC[0];
      context.D = refD[0];
      context.BufSize = 0;
    }
    // Makes sure block has 16 words, since it is still empty when the top-up path was skipped.
    block = (int[]) ArrayHelper.resizeArray(block, new int[16], false, true);  
    int processed = 0;
    while (true) {
        // -2147483584 is MIN_VALUE+64, so the test below means length < 64 unsigned.
        int lengthFlipped = length ^ 0x80000000;
        // Fewer than 64 bytes left: keep them buffered for the next call
        if (lengthFlipped < -2147483584) {
            // Saved only when bytes remain. A remainder of zero leaves BufSize at the zero it
            // already has.
            if (lengthFlipped > Integer.MIN_VALUE) {
                SBBufferUtils.sbMove(buf, memSize1 + processed, context.Buffer, 0, length);
                context.BufSize = length;
            }
            break;
        }
        // memSize1+processed skips the bytes already used to top up the buffer and the blocks
        // already compressed.
        SBBufferUtils.sbMove(buf, memSize1 + processed, block, 0, 64);
        int[] refA = new int[1];
        refA[0] = context.A;
        int[] refB = new int[1];
        refB[0] = context.B;
        int[] refC = new int[1];
        refC[0] = context.C;
        int[] refD = new int[1];
        refD[0] = context.D;
        internalMD5(block, refA, refB, refC, refD);
        context.A = refA[0];
        context.B = refB[0];
        context.C = refC[0];
        context.D = refD[0];
        processed += 64;
        length -= 64;
    }
  }
	}finally {  
    int[][] blockHolder = new int[1][];
    ArrayHelper.initIntArrays(blockHolder, 0);
    blockHolder[0] = block;
	  SBUtils.releaseArray(blockHolder, 0);	    
	}

}

/**
 * Pads with tmp bytes of value tmp, which always completes the buffered block. The 16-byte
 * checksum is then hashed as one last block, and the digest is read from State. Context is
 * modified, so initializeMD2 is needed before reuse.
 */
public static final TMessageDigest128 finalizeMD2(TMD2Context context) {
  TMessageDigest128 result = new TMessageDigest128();
  byte[] buf = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[16], false, true);
  int bufSize = context.BufSize;
  // tmp is between 1 and 16. With BufSize 5 it gives eleven bytes of 11, and an empty buffer gives
  // sixteen bytes of 16.
  int tmp = 16 - bufSize;
  int last = 15 - bufSize;
  if (last >= 0) {
  	  for (int i = 0; i <= last; i++) {
  		  buf[i] = (byte) (tmp & 0xFF);
  	  }
  }
  hashMD2(context, buf, 0, tmp);
  // The checksum is copied only after the padding update, so it already includes the padded block.
  SBBufferUtils.sbMove(context.Checksum, 0, buf, 0, 16);
  hashMD2(context, buf, 0, 16);
  byte[] state = context.State;
  result.A = ((int)(state[2] & 0x000000FF)) << 16 | ((int)(state[3] & 0x000000FF)) << 24 | ((int)(state[1] & 0x000000FF)) << 8 | ((int)(state[0] & 0x000000FF));
  result.B = ((int)(state[6] & 0x000000FF)) << 16 | ((int)(state[7] & 0x000000FF)) << 24 | ((int)(state[5] & 0x000000FF)) << 8 | ((int)(state[4] & 0x000000FF));
  result.C = ((int)(state[10] & 0x000000FF)) << 16 | ((int)(state[11] & 0x000000FF)) << 24 | ((int)(state[9] & 0x000000FF)) << 8 | ((int)(state[8] & 0x000000FF));
  result.D = ((int)(state[14] & 0x000000FF)) << 16 | ((int)(state[15] & 0x000000FF)) << 24 | ((int)(state[13] & 0x000000FF)) << 8 | ((int)(state[12] & 0x000000FF));
  byte[][] bufHolder = new byte[1][];
  ArrayHelper.initByteArrays(bufHolder, 0);
  bufHolder[0] = buf;
  SBUtils.releaseArray(bufHolder);
  return result;
}

/**
 * Writes the buffered bytes, the 0x80 marker and the 64-bit bit count into up to two 64-byte
 * blocks and compresses them. The final words are left in the context as well as in the result.
 */
public static final TMessageDigest128 finalizeMD5(TMD5Context context) {

	TMessageDigest128 result = new TMessageDigest128();
	byte[] padded = new byte[128];
	int[] block = new int[0];
	byte[] lengthBytes = new byte[0];
	try {
  SBBufferUtils.zeroBytes(padded, 0, 128);
  long bitLength = context.Size << 3;
  int bufSize = context.BufSize;
  int memSize3 = 56 - bufSize;
  // With BufSize 20 the length goes at byte 56, giving one block. With BufSize 60 it goes at byte
  // 120, giving two.
  if (memSize3 <= 0) memSize3 = 120 - bufSize;
  if ((bufSize ^ 0x80000000) > Integer.MIN_VALUE) SBBufferUtils.sbMove(context.Buffer, 0, padded, 0, bufSize);
  padded[context.BufSize] = -128;   
  int longMem4 = memSize3 + context.BufSize;
  lengthBytes = SBBufferUtils.getByteArrayFromInt64LE(bitLength);
  SBBufferUtils.sbMove(lengthBytes, 0, padded, longMem4, 8);
  block = SBBufferUtils.newUInt32Array(16);
  SBBufferUtils.sbMove(padded, 0, block, 0, 64);
  int[] refA = new int[1];
  refA[0] = context.A;
  int[] refB = new int[1];
  refB[0] = context.B;
  int[] refC = new int[1];
  refC[0] = context.C;
  int[] refD = new int[1];
  refD[0] = context.D;
  internalMD5(block, refA, refB, refC, refD);
  context.A = refA[0];
  context.B = refB[0];
  context.C = refC[0];
  context.D = refD[0];
  // The padding spilled into a second block
  if (((longMem4 + 8) ^ 0x80000000) > -2147483584) {
    // Reached when longMem4+8 exceeds 64 unsigned, that is when the length field lies in the
    // second half, which happens when BufSize is 56 or more.
    SBBufferUtils.sbMove(padded, 64, block, 0, 64);
    int[] secondA = new int[1];
    secondA[0] = context.A;
    int[] secondB = new int[1];
    secondB[0] = context.B;
    int[] secondC = new int[1];
    secondC[0] = context.C;
    int[] secondD = new int[1];
    secondD[0] = context.D;
    internalMD5(block, secondA, secondB, secondC, secondD);
    context.A = secondA[0];
    context.B = secondB[0];
    context.C = secondC[0];
    context.D = secondD[0];
  }
	  result.A = context.A;
	  result.B = context.B;
	  result.C = context.C;
	  result.D = context.D;
		}finally {  
	    int[][] blockHolder = new int[1][];
	    ArrayHelper.initIntArrays(blockHolder, 0);
	    blockHolder[0] = block;
		  SBUtils.releaseArray(blockHolder, 0);	
      byte[][] lengthHolder = new byte[1][];
      ArrayHelper.initByteArrays(lengthHolder, 0);
      lengthHolder[0] = lengthBytes;
      SBUtils.releaseArray(lengthHolder);
    }  
    return result;
}

/**
 * Only 16 bytes of State are cleared, which is all that md2ProcessBlock reads from it or writes
 * back.
 */
public static final void initializeMD2(TMD2Context context) {
  context.Size = 0L;
  ArrayHelper.fillBytes(context.Checksum, 16, (byte) 0);
  ArrayHelper.fillBytes(context.Buffer, 16, (byte) 0);
  ArrayHelper.fillBytes(context.State, 16, (byte) 0);
  context.BufSize = 0;
}

/**
 * Sets the same four starting words that the one-shot hashMD5 loads.
 */
public static final void initializeMD5(TMD5Context context) {
	
  context.Size = 0L;
  SBBufferUtils.zeroBytes(context.Buffer, 0, 64);
  context.BufSize = 0;
  context.A = 1732584193;
  context.B = -271733879;
  context.C = -1732584194;
  context.D = 271733878;
}

/**
 * Compresses one 16-word block into the four chaining words. Each of the 64 steps combines a block
 * word, a bitwise function of the other three registers and a constant into one register with
 * IntMath.sumFour. The step then rotates that register left and adds the register that follows it.
 * The incoming values are added back at the end.
 */
public static final void internalMD5(int[] block, int[] a, int[] b, int[] c, int[] d) {
  int a0 = a[0];
  int b0 = b[0];
  int c0 = c[0];
  int d0 = d[0];

  // Round 1
  int p = ~b0 & d0 | b0 & c0;
  // Round 1 uses the select function and block words 0..15 in order, with rotations of 7, 12, 17
  // and 22.
  a0 = IntMath.sumFour(block[0], p, -680876936, a0);
  a0 = (int) ((a0 << 7 | a0 >>> 25) + b0);

  p = ~a0 & c0 | a0 & b0;
  d0 = IntMath.sumFour(block[1], p, -389564586, d0);
  d0 = (int) ((d0 << 12 | d0 >>> 20) + a0);

  p = ~d0 & b0 | d0 & a0;
  c0 = IntMath.sumFour(block[2], p, 606105819, c0);
  c0 = (int) ((c0 << 17 | c0 >>> 15) + d0);

  p = ~c0 & a0 | c0 & d0;
  b0 = IntMath.sumFour(block[3], p, -1044525330, b0);
  b0 = (int) ((b0 << 22 | b0 >>> 10) + c0);

  p = ~b0 & d0 | b0 & c0;
  a0 = IntMath.sumFour(block[4], p, -176418897, a0);
  a0 = (int) ((a0 << 7 | a0 >>> 25) + b0);

  p = ~a0 & c0 | a0 & b0;
  d0 = IntMath.sumFour(block[5], p, 1200080426, d0);
  d0 = (int) ((d0 << 12 | d0 >>> 20) + a0);

  p = ~d0 & b0 | d0 & a0;
  c0 = IntMath.sumFour(block[6], p, -1473231341, c0);
  c0 = (int) ((c0 << 17 | c0 >>> 15) + d0);

  p = ~c0 & a0 | c0 & d0;
  b0 = IntMath.sumFour(block[7], p, -45705983, b0);
  b0 = (int) ((b0 << 22 | b0 >>> 10) + c0);

  p = ~b0 & d0 | b0 & c0;
  a0 = IntMath.sumFour(block[8], p, 1770035416, a0);
  a0 = (int) ((a0 << 7 | a0 >>> 25) + b0);

  p = ~a0 & c0 | a0 & b0;
  d0 = IntMath.sumFour(block[9], p, -1958414417, d0);
  d0 = (int) ((d0 << 12 | d0 >>> 20) + a0);

  p = ~d0 & b0 | d0 & a0;
  c0 = IntMath.sumFour(block[10], p, -42063, c0);
  c0 = (int) ((c0 << 17 | c0 >>> 15) + d0);

  p = ~c0 & a0 | c0 & d0;
  b0 = IntMath.sumFour(block[11], p, -1990404162, b0);
  b0 = (int) ((b0 << 22 | b0 >>> 10) + c0);

  p = ~b0 & d0 | b0 & c0;
  a0 = IntMath.sumFour(block[12], p, 1804603682, a0);
  a0 = (int) ((a0 << 7 | a0 >>> 25) + b0);

  p = ~a0 & c0 | a0 & b0;
  d0 = IntMath.sumFour(block[13], p, -40341101, d0);
  d0 = (int) ((d0 << 12 | d0 >>> 20) + a0);

  p = d0 & a0 | ~d0 & b0;
  c0 = IntMath.sumFour(block[14], p, -1502002290, c0);
  c0 = (int) ((c0 << 17 | c0 >>> 15) + d0);

  p = c0 & d0 | ~c0 & a0;
  b0 = IntMath.sumFour(block[15], p, 1236535329, b0);
  b0 = (int) ((b0 << 22 | b0 >>> 10) + c0);

  // Round 2
  p = c0 & ~d0 | b0 & d0;
  // Round 2 visits words starting at 1 and stepping by 5 mod 16, with rotations of 5, 9, 14 and
  // 20.
  a0 = IntMath.sumFour(p, block[1], -165796510, a0);
  a0 = (int) ((a0 << 5 | a0 >>> 27) + b0);

  p = b0 & ~c0 | a0 & c0;
  d0 = IntMath.sumFour(p, block[6], -1069501632, d0);
  d0 = (int) ((d0 << 9 | d0 >>> 23) + a0);

  p = ~b0 & a0 | d0 & b0;
  c0 = IntMath.sumFour(p, block[11], 643717713, c0);
  c0 = (int) ((c0 << 14 | c0 >>> 18) + d0);

  p = ~a0 & d0 | c0 & a0;
  b0 = IntMath.sumFour(p, block[0], -373897302, b0);
  b0 = (int) ((b0 << 20 | b0 >>> 12) + c0);

  p = ~d0 & c0 | b0 & d0;
  a0 = IntMath.sumFour(p, block[5], -701558691, a0);
  a0 = (int) ((a0 << 5 | a0 >>> 27) + b0);

  p = ~c0 & b0 | a0 & c0;
  d0 = IntMath.sumFour(p, block[10], 38016083, d0);
  d0 = (int) ((d0 << 9 | d0 >>> 23) + a0);

  p = ~b0 & a0 | d0 & b0;
  c0 = IntMath.sumFour(p, block[15], -660478335, c0);
  c0 = (int) ((c0 << 14 | c0 >>> 18) + d0);

  p = ~a0 & d0 | c0 & a0;
  b0 = IntMath.sumFour(p, block[4], -405537848, b0);
  b0 = (int) ((b0 << 20 | b0 >>> 12) + c0);

  p = ~d0 & c0 | b0 & d0;
  a0 = IntMath.sumFour(p, block[9], 568446438, a0);
  a0 = (int) ((a0 << 5 | a0 >>> 27) + b0);

  p = ~c0 & b0 | a0 & c0;
  d0 = IntMath.sumFour(p, block[14], -1019803690, d0);
  d0 = (int) ((d0 << 9 | d0 >>> 23) + a0);

  p = ~b0 & a0 | d0 & b0;
  c0 = IntMath.sumFour(p, block[3], -187363961, c0);
  c0 = (int) ((c0 << 14 | c0 >>> 18) + d0);  

  p = ~a0 & d0 | c0 & a0;
  b0 = IntMath.sumFour(p, block[8], 1163531501, b0);
  b0 = (int) ((b0 << 20 | b0 >>> 12) + c0);

  p = ~d0 & c0 | b0 & d0;
  a0 = IntMath.sumFour(p, block[13], -1444681467, a0);
  a0 = (int) ((a0 << 5 | a0 >>> 27) + b0);

  p = ~c0 & b0 | a0 & c0;
  d0 = IntMath.sumFour(p, block[2], -51403784, d0);
  d0 = (int) ((d0 << 9 | d0 >>> 23) + a0);

  p = ~b0 & a0 | d0 & b0;
  c0 = IntMath.sumFour(p, block[7], 1735328473, c0);
  c0 = (int) ((c0 << 14 | c0 >>> 18) + d0);

  p = ~a0 & d0 | c0 & a0;
  b0 = IntMath.sumFour(p, block[12], -1926607734, b0);
  b0 = (int) ((b0 << 20 | b0 >>> 12) + c0);

  // Round 3
  p = b0 ^ c0 ^ d0;
  // Round 3 starts at word 5 and steps by 3, with rotations of 4, 11, 16 and 23.
  a0 = IntMath.sumFour(block[5], p, -378558, a0);
  a0 = (int) ((a0 << 4 | a0 >>> 28) + b0);

  p = a0 ^ b0 ^ c0;
  d0 = IntMath.sumFour(block[8], p, -2022574463, d0);
  d0 = (int) ((d0 << 11 | d0 >>> 21) + a0);

  p = d0 ^ a0 ^ b0;
  c0 = IntMath.sumFour(block[11], p, 1839030562, c0);
  c0 = (int) ((c0 << 16 | c0 >>> 16) + d0);

  p = c0 ^ d0 ^ a0;
  b0 = IntMath.sumFour(block[14], p, -35309556, b0);
  b0 = (int) ((b0 << 23 | b0 >>> 9) + c0);

  p = b0 ^ c0 ^ d0;
  a0 = IntMath.sumFour(block[1], p, -1530992060, a0);
  a0 = (int) ((a0 << 4 | a0 >>> 28) + b0);

  p = a0 ^ b0 ^ c0;
  d0 = IntMath.sumFour(block[4], p, 1272893353, d0);
  d0 = (int) ((d0 << 11 | d0 >>> 21) + a0);  

  p = d0 ^ a0 ^ b0;
  c0 = IntMath.sumFour(block[7], p, -155497632, c0);
  c0 = (int) ((c0 << 16 | c0 >>> 16) + d0);

  p = c0 ^ d0 ^ a0;
  b0 = IntMath.sumFour(block[10], p, -1094730640, b0);
  b0 = (int) ((b0 << 23 | b0 >>> 9) + c0);

  p = b0 ^ c0 ^ d0;
  a0 = IntMath.sumFour(block[13], p, 681279174, a0);
  a0 = (int) ((a0 << 4 | a0 >>> 28) + b0);

  p = a0 ^ b0 ^ c0;
  d0 = IntMath.sumFour(block[0], p, -358537222, d0);
  d0 = (int) ((d0 << 11 | d0 >>> 21) + a0);

  p = d0 ^ a0 ^ b0;
  c0 = IntMath.sumFour(block[3], p, -722521979, c0);
  c0 = (int) ((c0 << 16 | c0 >>> 16) + d0);

  p = c0 ^ d0 ^ a0;
  b0 = IntMath.sumFour(block[6], p, 76029189, b0);
  b0 = (int) ((b0 << 23 | b0 >>> 9) + c0);

  p = b0 ^ c0 ^ d0;
  a0 = IntMath.sumFour(block[9], p, -640364487, a0);
  a0 = (int) ((a0 << 4 | a0 >>> 28) + b0);

  p = a0 ^ b0 ^ c0;
  d0 = IntMath.sumFour(block[12], p, -421815835, d0);
  d0 = (int) ((d0 << 11 | d0 >>> 21) + a0);

  p = d0 ^ a0 ^ b0;
  c0 = IntMath.sumFour(block[15], p, 530742520, c0);
  c0 = (int) ((c0 << 16 | c0 >>> 16) + d0);

  p = c0 ^ d0 ^ a0;
  b0 = IntMath.sumFour(block[2], p, -995338651, b0);
  b0 = (int) ((b0 << 23 | b0 >>> 9) + c0);

  // Round 4
  p = (~d0 | b0) ^ c0;
  // Round 4 starts at word 0 and steps by 7, with rotations of 6, 10, 15 and 21.
  a0 = IntMath.sumFour(block[0], p, -198630844, a0);
  a0 = (int) ((a0 << 6 | a0 >>> 26) + b0);

  p = (~c0 | a0) ^ b0;
  d0 = IntMath.sumFour(block[7], p, 1126891415, d0);
  d0 = (int) ((d0 << 10 | d0 >>> 22) + a0);

  p = (~b0 | d0) ^ a0;
  c0 = IntMath.sumFour(block[14], p, -1416354905, c0);
  c0 = (int) ((c0 << 15 | c0 >>> 17) + d0);

  p = (~a0 | c0) ^ d0;
  b0 = IntMath.sumFour(block[5], p, -57434055, b0);
  b0 = (int) ((b0 << 21 | b0 >>> 11) + c0);

  p = (~d0 | b0) ^ c0;
  a0 = IntMath.sumFour(block[12], p, 1700485571, a0);
  a0 = (int) ((a0 << 6 | a0 >>> 26) + b0);

  p = (~c0 | a0) ^ b0;
  d0 = IntMath.sumFour(block[3], p, -1894986606, d0);
  d0 = (int) ((d0 << 10 | d0 >>> 22) + a0);

  p = (~b0 | d0) ^ a0;
  c0 = IntMath.sumFour(block[10], p, -1051523, c0);
  c0 = (int) ((c0 << 15 | c0 >>> 17) + d0);

  p = (~a0 | c0) ^ d0;
  b0 = IntMath.sumFour(block[1], p, -2054922799, b0);
  b0 = (int) ((b0 << 21 | b0 >>> 11) + c0);

  p = (~d0 | b0) ^ c0;
  a0 = IntMath.sumFour(block[8], p, 1873313359, a0);
  a0 = (int) ((a0 << 6 | a0 >>> 26) + b0);

  p = (~c0 | a0) ^ b0;
  d0 = IntMath.sumFour(block[15], p, -30611744, d0);
  d0 = (int) ((d0 << 10 | d0 >>> 22) + a0);

  p = (~b0 | d0) ^ a0;
  c0 = IntMath.sumFour(block[6], p, -1560198380, c0);
  c0 = (int) ((c0 << 15 | c0 >>> 17) + d0);

  p = (~a0 | c0) ^ d0;
  b0 = IntMath.sumFour(block[13], p, 1309151649, b0);
  b0 = (int) ((b0 << 21 | b0 >>> 11) + c0);

  p = (~d0 | b0) ^ c0;
  a0 = IntMath.sumFour(block[4], p, -145523070, a0);
  a0 = (int) ((a0 << 6 | a0 >>> 26) + b0);

  p = (~c0 | a0) ^ b0;
  d0 = IntMath.sumFour(block[11], p, -1120210379, d0);
  d0 = (int) ((d0 << 10 | d0 >>> 22) + a0);

  p = (~b0 | d0) ^ a0;
  c0 = IntMath.sumFour(block[2], p, 718787259, c0);
  c0 = (int) ((c0 << 15 | c0 >>> 17) + d0);

  p = (~a0 | c0) ^ d0;
  b0 = IntMath.sumFour(block[9], p, -343485551, b0);
  b0 = (int) ((b0 << 21 | b0 >>> 11) + c0);

  // The feed-forward adds the round output to the values the caller passed in, giving the new
  // chaining state.
  a[0] += a0;
  b[0] += b0;
  c[0] = c[0] + c0;
  d[0] = d[0] + d0;
}

/**
 * Compresses the 16 bytes at buf[offset] into context.State and then folds them into
 * context.Checksum. The caller must supply 16 readable bytes starting at offset.
 */
public static final void md2ProcessBlock(TMD2Context context, byte[] buf, int offset) {
	
// The 48-byte working table holds the current state, then the block, then their XOR.
byte[] stateTable = new byte[48];
SBBufferUtils.sbMove(context.State, 0, stateTable, 0, 16);
SBBufferUtils.sbMove(buf, offset, stateTable, 16, 16);

for (int i = 0; i < 16; i++) {
	stateTable[i + 32] = (byte) ((((buf[i + offset] & 0xFF) ^ (context.State[i] & 0xFF)) & 0xFF));
}

int checksumValue = 0;

for (int k = 0; k < 18; k++) 
{
    for (int j = 0; j < 48; j++) {
        checksumValue = (stateTable[j] = (byte) ((((substitutionBox[checksumValue] & 0xFF) ^ (stateTable[j] & 0xFF)) & 0xFF))) & 0xFF;
    }
    // After each pass the chain byte is increased by the pass index (0..17) modulo 256.
    checksumValue = (checksumValue + k) & 0xFF;                      
    
}

// Only the first 16 bytes of the table are kept as the new state.
SBBufferUtils.sbMove(stateTable, 0, context.State, 0, 16);

// Update the running checksum with this block
int checksumAddend = context.Checksum[15] & 0xFF;
// Each checksum byte is XORed with a table entry indexed by the previous checksum byte XOR the
// message byte. The chain starts from Checksum[15], which carries the value over from the previous
// block.
for (int i = 0; i < 16; i++) {
	int index = checksumAddend ^ (buf[i + offset] & 0xFF);
	checksumAddend = (context.Checksum[i] = (byte) ((((substitutionBox[index] & 0xFF) ^ (context.Checksum[i] & 0xFF)) & 0xFF))) & 0xFF;
}
 			
}

}
