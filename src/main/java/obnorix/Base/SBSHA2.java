/*
 * Computes SHA-224, SHA-256, SHA-384 and SHA-512 digests, either in one call on a byte range or
 * incrementally through a context object. Incremental use follows a fixed order. An initialize
 * method sets the chain values, zeroes the byte count and prepares the block buffer. Hash calls
 * then feed bytes, keeping partial blocks in the context and running full blocks through
 * blockSHA256 or blockSHA512, and a finalize method pads the tail, processes it and copies the
 * chain values into a digest object. SHA-224 and SHA-384 reuse the SHA-256 and SHA-512 buffering
 * and block code, differing only in their starting chain values and in the words dropped from the
 * final digest.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

/*
 * Implements SHA-224, SHA-256, SHA-384 and SHA-512 hash algorithms
 */
public final class SBSHA2 {
	/**
	 * A fresh context runs through initialize, hash and finalize, and the finished digest is
	 * deep-copied into the returned object; the other one-shot methods below follow the same three
	 * steps.
	 */
	public static final TMessageDigest224 hashSHA224(byte[] buffer, int startIndex, 
		int size) {
		TMessageDigest224 result = new TMessageDigest224();
		TSHA256Context context;
		
		context = new TSHA256Context();		
		initializeSHA224(context);
		
		hashSHA224(context, buffer, startIndex, size);
		
		finalizeSHA224(context).fpcDeepCopy(result);
		
		return result;
	}	
	
	public static final TMessageDigest256 hashSHA256(byte[] buffer, int startIndex, 
		int size) {
		TMessageDigest256 result = new TMessageDigest256();		
		TSHA256Context context;
		context = new TSHA256Context();		
		initializeSHA256(context);
		
		hashSHA256(context, buffer, startIndex, size);
		
		finalizeSHA256(context).fpcDeepCopy(result);
		return result;
	}	
	
	public static final TMessageDigest384 hashSHA384(byte[] buffer, int startIndex, 
		int size) {
		TMessageDigest384 result = new TMessageDigest384();		
		TSHA512Context context;
		context = new TSHA512Context();		
		
		initializeSHA384(context);
		
		hashSHA384(context, buffer, startIndex, size);
		
		finalizeSHA384(context).fpcDeepCopy(result);
		return result;
		
	}
	
	public static final TMessageDigest512 hashSHA512(byte[] buffer, int startIndex, 
		int size) {
		TMessageDigest512 result = new TMessageDigest512();		
		TSHA512Context context;
		context = new TSHA512Context();		
		
		initializeSHA512(context);
		
		hashSHA512(context, buffer, startIndex, size);
		
		finalizeSHA512(context).fpcDeepCopy(result);
		return result;
	}
	
	/**
	 * A null buffer is hashed as empty input: size 0 makes the hash step return without touching
	 * the buffer, so the result is the digest of zero bytes.
	 */
	public static final TMessageDigest512 hashSHA512(byte[] buffer) {
		TMessageDigest512 result = new TMessageDigest512();		
		hashSHA512(buffer, 0, (buffer != null) ? buffer.length : 0).
			fpcDeepCopy(result);
		return result;
		
	}	

	
	/**
	 * SHA-224 shares the SHA-256 buffering and compression, so the context must have been set up
	 * by initializeSHA224 for the result to be a SHA-224 digest.
	 */
	public static final void hashSHA224(TSHA256Context context, byte[] buffer, 
		int startIndex, int size) {
		hashSHA256(context, buffer, startIndex, size);
		
	}
	
	/**
	 * Feeds size bytes from buffer, starting at startIndex, into the running hash. Bytes that do
	 * not fill a 64-byte block wait in context.Buffer, with BufSize counting them, until a later
	 * call or finalizeSHA256 uses them. One W array serves every block of the call because
	 * blockSHA256 rewrites all 64 entries before reading any.
	 */
	public static final void hashSHA256(TSHA256Context context, byte[] buffer, 
		int startIndex, int size) {

		
 		// Workspace variables
		int[] W = new int[64];
		int index = 0, nbytecnt = 0;
        int offset = 0;
		
		offset = startIndex;
		if (size != 0) {
			// Size is the total byte count kept as a long; the mask widens size as an unsigned
			// 32-bit value before adding.
			context.Size += size & 0x0FFFFFFFFl;
			
		    index = context.BufSize;
			
		    if (index > 0) { //there is some data left in the block buffer
		        // Example: with 50 bytes buffered and size 20, nbytecnt is 14, so 14 bytes
		        // complete and process the buffered block and 6 remain; with size 10 instead, all
		        // 10 are appended, BufSize becomes 60 and the method returns.
		        nbytecnt = 64 - index; //how much more needed to fill up the block buffer
		        if (size < nbytecnt) {
		        	//append the data to the block buffer and store the new size of the block buffer
		            SBBufferUtils.sbMove(buffer, offset,  context.Buffer, index, size);
		            context.BufSize += size;
		            return;
		        }
		        // complete the block buffer
		        SBBufferUtils.sbMove(buffer, offset, context.Buffer, index, 
		        	nbytecnt);
		        blockSHA256(context.Buffer, 0, context, W); //process the filled block buffer
		        context.BufSize = 0; //reset the block buffer size
		        offset += nbytecnt;
		        size -= nbytecnt;		        
		    }
		    // Whole blocks are compressed straight from the caller's buffer without first being
		    // copied into the context.
		    while (size >= 64) {
		    	//split the rest block in chunks of 64 bytes each and process them
		    	blockSHA256(buffer, offset, context, W);
		    	offset += 64;
		    	size -= 64;
		    }
		    // The remainder is below 64 here, so it always fits the 64-byte context buffer.
		    context.BufSize = size; //store the remainder size
		    SBBufferUtils.sbMove(buffer, offset, context.Buffer, 0, size); //and append the remainder to the block buffer
		}
	}
	
	/**
	 * SHA-384 shares the SHA-512 buffering and compression; only the starting values from
	 * initializeSHA384 and the truncation in finalizeSHA384 differ.
	 */
	public static final void hashSHA384(TSHA512Context context, byte[] buffer, 
		int startIndex, int size) {
		hashSHA512(context, buffer, startIndex, size);
		
	}	
	
	/**
	 * Mirrors hashSHA256 with 128-byte blocks and the 80-entry W used by blockSHA512; for example,
	 * 100 buffered bytes plus 40 new ones give 28 bytes that complete a block and 12 that stay
	 * buffered.
	 */
	public static final void hashSHA512(TSHA512Context context, byte[] buffer, 
		int startIndex, int size) {
		
		
 		// Workspace variables
		long[] W = new long[80];
		int index = 0, nbytecnt = 0;
        int offset = 0;
		
		offset = startIndex;
		if (size != 0) {
			context.Size += size & 0x0FFFFFFFFl;
			
		    index = context.BufSize;
			
		    if (index > 0) { //there is some data left in the block buffer
		        nbytecnt = 128 - index; //how much more needed to fill up the block buffer
		        if (size < nbytecnt) {
		        	//append the data to the block buffer and store the new size of the block buffer
		            SBBufferUtils.sbMove(buffer, offset,  context.Buffer, index, size);
		            context.BufSize += size;
		            return;
		        }
		        // complete the block buffer
		        SBBufferUtils.sbMove(buffer, offset, context.Buffer, index, 
		        	nbytecnt);
		        blockSHA512(context.Buffer, 0, context, W); //process the filled block buffer
		        context.BufSize = 0; //reset the block buffer size
		        offset += nbytecnt;
		        size -= nbytecnt;		        
		    }
		    while (size >= 128) {
		    	// split the rest block in chunks of 128 bytes each and process them
		    	blockSHA512(buffer, offset, context, W);
		    	offset += 128;
		    	size -= 128;
		    }
		    context.BufSize = size; // store the remainder size
		    SBBufferUtils.sbMove(buffer, offset, context.Buffer, 0, size); //and append the remainder to the block buffer
		}
		
	}	
	
	/*
	 * Process one message block
	 * The 64-byte block is split into message words (integers), the message
	 * schedule is expanded and the chain values in the context are modified
	 * iteratively.
	 * 
	 * @param buffer Byte buffer to process 
	 * @param startIndex Starting index in byte buffer
	 * @param context SHA2-256 processing context
	 * @param W Temporary storage for integer array
	 */
	 
	public static final void blockSHA256(byte[] buffer, 
        int startIndex, TSHA256Context context, int[] W) {
		// Temporary working variables
		int C0, C1, C2, C3, C4, C5, C6, C7;
		
		int T1, T2, T10, T11;
        int index = 0;
 
        // Reads 16 words at 4-byte steps, so 64 bytes from startIndex must be available in buffer.
        do {
            W[index] = SBUtils.swapUInt32(buffer, startIndex + (index << 2));
            index = index + 1;
        } while (index < 16);
        // expand the message schedule
        index = 16;
        do {
            T10 = W[index - 2]; T11 = W[index - 15];
            // Each shift pair is a rotation right: T10 is W[index-2] rotated by 17 and by 19,
            // XORed with it shifted right by 10, and T11 is W[index-15] rotated by 7 and 18, XORed
            // with a shift by 3.
            T10 = ((T10 << 15) | (T10 >>> 17)) ^ ((T10 << 13) | (T10 >>> 19)) ^ (T10 >>> 10);
            T11 = ((T11 << 25) | (T11 >>> 7)) ^ ((T11 << 14) | (T11 >>> 18)) ^ (T11 >>> 3);
            T1 = T10 + T11;
            T1 = T1 + W[index - 7];
            T1 = T1 + W[index - 16];
            W[index] = T1;
            index = index + 1;
        } while (index < 64);
        // compression rounds
        C0 = context.A; C1 = context.B; C2 = context.C;
        C3 = context.D; C4 = context.E; C5 = context.F;
        C6 = context.G; C7 = context.H;
        index = 0;
        do {
            // T1 adds H, E rotated right by 6, 11 and 25, the choice of F or G by the bits of E,
            // the round constant and the schedule word; Java int addition wraps modulo 2^32, which
            // is the modular addition the rounds need.
            T1 = C7 + (((C4 << 26) | (C4 >>> 6)) ^ ((C4 << 21) | (C4 >>> 11)) ^
            ((C4 << 7) | (C4 >>> 25)));
            T1 = T1 + ((C4 & C5) ^ (~C4 & C6));
            T1 = T1 + SHA256K[index] + W[index];
            // T2 is A rotated right by 2, 13 and 22, plus the majority of A, B and C.
            T2 = ((C0 << 30) | (C0 >>> 2)) ^ ((C0 << 19) | (C0 >>> 13)) ^
            ((C0 << 10) | (C0 >>> 22));
            T2 = T2 + ((C0 & C1) ^ (C0 & C2) ^ (C1 & C2));
            // The eight working values shift down one place per round, with only the new E and A
            // freshly computed.
            C7 = C6; C6 = C5; C5 = C4;
            C4 = C3 + T1;
            C3 = C2; C2 = C1; C1 = C0;
            C0 = T1 + T2;
            index = index + 1;
        } while (index < 64);
        // update chain values
        context.A += C0;
        context.B += C1;
        context.C += C2;
        context.D += C3;
        context.E += C4;
        context.F += C5;
        context.G += C6;
        context.H += C7;
        
	}
	
	/**
	 * Processes one 128-byte block as blockSHA256 does, but with 64-bit words, an 80-word schedule
	 * and 80 rounds, with long addition wrapping modulo 2^64.
	 */
	public static final void blockSHA512(byte[] buffer, int startIndex, 
		TSHA512Context context, long[] W) {

		// Temporary working variables
		long C0, C1, C2, C3, C4, C5, C6, C7;
		long T1, T2, T10, T11;
        int index = 0, NumberofRounds=0;
 
        // Here index and NumberofRounds step together, so each of the 16 words is read 8 bytes
        // further on from startIndex.
        do {
            W[NumberofRounds] = SBUtils.swapInt64(buffer, startIndex + (index << 3));
            index = index + 1;
            NumberofRounds = NumberofRounds + 1;
        } while (NumberofRounds < 16);
 
        // expand the message schedule
        index = 16; NumberofRounds = 0;
 
        // index fills W[16] to W[79] while NumberofRounds counts the 64 steps; T10 uses rotations
        // by 19 and 61 with a shift of 6, and T11 rotations by 8 and 1 with a shift of 7.
        do {
            T10 = W[index - 2]; T11 = W[index - 15];
            T10 = ((T10 << 45) | (T10 >>> 19)) ^ ((T10 << 3) | (T10 >>> 61)) ^ (T10 >>> 6);
            T11 = ((T11 << 56) | (T11 >>> 8)) ^ ((T11 << 63) | (T11 >>> 1)) ^ (T11 >>> 7);
            T1 = T10 + T11;
            T1 = T1 + W[index - 7];
            T1 = T1 + W[index - 16];
 
            W[index] = T1;
            index = index + 1;
            NumberofRounds = NumberofRounds + 1;
 
        } while (NumberofRounds < 64);
 
        // compression rounds
        C0 = context.A; C1 = context.B; C2 = context.C;
        C3 = context.D; C4 = context.E; C5 = context.F;
        C6 = context.G; C7 = context.H;
 
        index = 0;
         do {
            // The rotations are by 14, 18 and 41 for E and by 28, 34 and 39 for A.
            T1 = C7 + (((C4 >>> 41) | (C4 << 23)) ^ ((C4 >>> 14) | (C4 << 50)) ^
            ((C4 >>> 18) | (C4 << 46)));
            T1 = T1 + ((C4 & C5) ^ (~C4 & C6));
            T1 = T1 + SHA512K[index] + W[index];
            T2 = ((C0 >>> 39) | (C0 << 25)) ^ ((C0 >>> 28) | (C0 << 36)) ^
            ((C0 >>> 34) | (C0 << 30));
            T2 = T2 + ((C0 & C1) ^ (C0 & C2) ^ (C1 & C2));
            C7 = C6; C6 = C5; C5 = C4;
            C4 = C3 + T1;
            C3 = C2; C2 = C1; C1 = C0;
            C0 = T1 + T2;
 
            index = index + 1;
 
        } while (index < 80);
 
        // update chain values
        context.A += C0;
        context.B += C1;
        context.C += C2;
        context.D += C3;
        context.E += C4;
        context.F += C5;
        context.G += C6;
        context.H += C7;
		
	}	
	
	/**
	 * Finalizes with the SHA-256 padding, then keeps the first seven 32-bit words of the result.
	 */
	public static final TMessageDigest224 finalizeSHA224(TSHA256Context context) {
		TMessageDigest224 result = new TMessageDigest224();			
		shaDigest256To224(finalizeSHA256(context)).fpcDeepCopy(result);
		return result;
	}
	
	/**
	 * Pads the buffered tail: a 0x80 byte after the data, zero bytes, then the bit length in the
	 * last 8 bytes of the final block. The padding blocks are compressed into the context's chain
	 * values without resetting Size or BufSize, so the context must be initialized again before
	 * reuse.
	 */
	public static final TMessageDigest256 finalizeSHA256(TSHA256Context context) {
		TMessageDigest256 result = new TMessageDigest256();		
 		// Workspace variables
		int[] W = new int[64];
		// block zeros
		int blockzeros = 0;
		// Two blocks of room, since the padding spills into a second 64-byte block when the tail
		// is long.
		byte[] blockbuffer = (byte[]) ArrayHelper.resizeArray(new byte[0],
			new byte[128], false, true);
		SBBufferUtils.zeroBytes(blockbuffer);
 
        // blockzeros places the length at offset 56 of the last block: with 10 bytes buffered it
        // is 46 and the length goes at 56; with 60 buffered it becomes 60 and the length goes at
        // 120.
        blockzeros = (64 - 8) - context.BufSize;
        if (blockzeros <= 0) {
            blockzeros = blockzeros + 64;
        }
        // copy the message block to the temporary buffer
        if (context.BufSize > 0) {
            SBBufferUtils.sbMove(context.Buffer, 0, blockbuffer, 0, context.BufSize);
        }   
        // Shifting left by 3 turns the byte count into the bit count that the padding records.
        SBBufferUtils.writeInt64ToByteArrayBE((context.Size << 3), blockbuffer, 
        	context.BufSize + blockzeros);
		// Append with 1 at the end of the message
		blockbuffer[context.BufSize] = (byte)0x80; 
		blockSHA256(blockbuffer, 0, context, W);
		
		// True when 56 or more bytes were buffered, the case where the length lands in the second
		// block.
		if ((context.BufSize + blockzeros + 8) > 64) {
			blockSHA256(blockbuffer, 64, context, W);
		}
		result.A1 = SBUtils.swapUInt32(context.A);
		result.B1 = SBUtils.swapUInt32(context.B);
		result.C1 = SBUtils.swapUInt32(context.C);
		result.D1 = SBUtils.swapUInt32(context.D);
		
		result.A2 = SBUtils.swapUInt32(context.E);
		result.B2 = SBUtils.swapUInt32(context.F);
		result.C2 = SBUtils.swapUInt32(context.G);
		result.D2 = SBUtils.swapUInt32(context.H);
		
		return result;
	}
	
	/**
	 * Keeps the first six 64-bit words of the SHA-512 finalization, giving 384 bits.
	 */
	public static final TMessageDigest384 finalizeSHA384(TSHA512Context context) {
		TMessageDigest384 result = new TMessageDigest384();		
 		// Workspace variables
		TMessageDigest512 md = new TMessageDigest512();
		finalizeSHA512(context).fpcDeepCopy(md);
		result.A = md.A1;
		result.B = md.B1;
		result.C = md.C1;
		result.D = md.D1;
		result.E = md.A2;
		result.F = md.B2;
		
		return result;		
	}
	
	/**
	 * Pads as finalizeSHA256 does, with 128-byte blocks and a 16-byte length field in place of an
	 * 8-byte one.
	 */
	public static final TMessageDigest512 finalizeSHA512(TSHA512Context context) {
		TMessageDigest512 result = new TMessageDigest512();		
 		// Workspace variables
		long[] W = new long[80];

		byte[] buffer = (byte[]) ArrayHelper.resizeArray(new byte[0], 
			new byte[256], false, true);
		int zerosNeeded;
		SBBufferUtils.zeroBytes(buffer);
 
        // Example: with 10 bytes buffered zerosNeeded is 102 and one block is padded; with 112
        // buffered it becomes 128 and the padding fills a second block.
        zerosNeeded = (128 - 16) - context.BufSize;
        if (zerosNeeded <= 0) {
            zerosNeeded = zerosNeeded + 128;
        }
        // copy the message block to the temporary buffer
        if (context.BufSize > 0) {
            SBBufferUtils.sbMove(context.Buffer, 0, buffer, 0, context.BufSize);
        }            
 
        // The extra 8 skips the upper half of the 16-byte length field, which stays zero; only the
        // low 64 bits of the bit count are written, ending at byte 127 or 255.
        SBBufferUtils.writeInt64ToByteArrayBE(context.Size << 3, buffer, 
        	context.BufSize + zerosNeeded + 8);
 
        // Append with 1 at the end of the message
		buffer[context.BufSize] = (byte)0x80;
		blockSHA512(buffer, 0, context, W);
 
        // True when 112 or more bytes were buffered.
        if ((context.BufSize + zerosNeeded + 16) > 128) {
        	blockSHA512(buffer, 128, context, W);
        }
 
        result.A1 = SBUtils.swapInt64(context.A);
        result.B1 = SBUtils.swapInt64(context.B);
        result.C1 = SBUtils.swapInt64(context.C);
        result.D1 = SBUtils.swapInt64(context.D);
        
        result.A2 = SBUtils.swapInt64(context.E);
        result.B2 = SBUtils.swapInt64(context.F);
        result.C2 = SBUtils.swapInt64(context.G);
        result.D2 = SBUtils.swapInt64(context.H);

	    return result;
	}	

	/**
	 * The context buffer is reused and zeroed when it is already 64 bytes, otherwise replaced;
	 * Size and BufSize are reset, so a context can be used again after finalization.
	 */
	public static final void initializeSHA224(TSHA256Context context) {
		//SHA224 initialization vector
		context.Size = 0L;
		if (context.Buffer == null ||
			context.Buffer.length != 64)
			context.Buffer = SBBufferUtils.newByteArray
				(64);
		else
			SBBufferUtils.zeroBytes(context.Buffer);
		context.BufSize = 0;
		context.A = (int)0xc1059ed8;
		context.B = (int)0x367cd507;
		context.C = (int)0x3070dd17;
		context.D = (int)0xf70e5939;
		context.E = (int)0xffc00b31;
		context.F = (int)0x68581511;
		context.G = (int)0x64f98fa7;
		context.H = (int)0xbefa4fa4;			
	}
	
	public static final void initializeSHA256(TSHA256Context context) {
		//SHA256 initialization vector
		context.Size = 0L;
		if (context.Buffer == null || 
			context.Buffer.length != 64)
			context.Buffer = SBBufferUtils.newByteArray
				(64);
		else
			SBBufferUtils.zeroBytes(context.Buffer);
		context.BufSize = 0;
		context.A = (int)0x06A09E667;
		context.B = (int)0x0BB67AE85;
		context.C = (int)0x03C6EF372;
		context.D = (int)0x0A54FF53A;
		context.E = (int)0x0510E527F;
		context.F = (int)0x09B05688C;
		context.G = (int)0x01F83D9AB;
		context.H = (int)0x05BE0CD19;				
	}	

	/**
	 * Same setup as initializeSHA512 with a 128-byte buffer, differing only in the eight starting
	 * chain values.
	 */
	public static final void initializeSHA384(TSHA512Context context) {
		//SHA384 initialization vector
		context.Size = 0L;
		if (context.Buffer == null || 
			context.Buffer.length != 128)
			context.Buffer = SBBufferUtils.newByteArray
				(128);
		else
			SBBufferUtils.zeroBytes(context.Buffer);		
		context.BufSize = 0;
		context.A = 0xcbbb9d5dc1059ed8L;
		context.B = 0x629a292a367cd507L;
		context.C = 0x9159015a3070dd17L;
		context.D = 0x152fecd8f70e5939L;
		context.E = 0x67332667ffc00b31L;
		context.F = 0x8eb44a8768581511L;
		context.G = 0xdb0c2e0d64f98fa7L;
		context.H = 0x47b5481dbefa4fa4L;			
	}	

	// Initialize values
	public static final void initializeSHA512(TSHA512Context context) {
		// SHA512 initialization vector
		context.Size = 0L;
		if (context.Buffer == null || 
			context.Buffer.length != 128)
			context.Buffer = SBBufferUtils.newByteArray
				(128);
		else
			SBBufferUtils.zeroBytes(context.Buffer);
		context.BufSize = 0;
		context.A = 0x6A09E667F3BCC908L;
		context.B = 0xBB67AE8584CAA73BL;
		context.C = 0x3C6EF372FE94F82BL;
		context.D = 0xA54FF53A5F1D36F1L;
		context.E = 0x510E527FADE682D1L;
		context.F = 0x9B05688C2B3E6C1FL;
		context.G = 0x1F83D9ABFB41BD6BL;
		context.H = 0x5BE0CD19137E2179L;				
	}
	
	/**
	 * Copies seven of the eight 32-bit words, dropping the last one, so 224 bits remain.
	 */
	public static final TMessageDigest224 shaDigest256To224(TMessageDigest256 md) {
		TMessageDigest224 result = new TMessageDigest224();		
		result.A1 = md.A1;
		result.B1 = md.B1;
		result.C1 = md.C1;
		result.D1 = md.D1;
		result.A2 = md.A2;
		result.B2 = md.B2;
		result.C2 = md.C2;
		return result;
	}	
	
	/*
	 * Constants for SHA-224 and SHA-256 algorithms 
	 */
	static int[] SHA256K = new int[64];

	/*
	 * Constants for SHA-384 and SHA-512 algorithms 
	 */
	
	static long[] SHA512K = new long[80];
	static {
		// fill the round constant tables
		ArrayHelper.loadIntArray("\u428a\u2f98\u7137\u4491\ub5c0\ufbcf\ue9b5\udba5\u3956\uc25b\u59f1\u11f1\u923f\u82a4\uab1c\u5ed5\ud807\uaa98\u1283\u5b01\u2431\u85be\u550c\u7dc3\u72be\u5d74\u80de\ub1fe\u9bdc\u06a7\uc19b\uf174\ue49b\u69c1\uefbe\u4786\u0fc1\u9dc6\u240c\ua1cc\u2de9\u2c6f\u4a74\u84aa\u5cb0\ua9dc\u76f9\u88da\u983e\u5152\ua831\uc66d\ub003\u27c8\ubf59\u7fc7\uc6e0\u0bf3\ud5a7\u9147\u06ca\u6351\u1429\u2967\u27b7\u0a85\u2e1b\u2138\u4d2c\u6dfc\u5338\u0d13\u650a\u7354\u766a\u0abb\u81c2\uc92e\u9272\u2c85\ua2bf\ue8a1\ua81a\u664b\uc24b\u8b70\uc76c\u51a3\ud192\ue819\ud699\u0624\uf40e\u3585\u106a\ua070\u19a4\uc116\u1e37\u6c08\u2748\u774c\u34b0\ubcb5\u391c\u0cb3\u4ed8\uaa4a\u5b9c\uca4f\u682e\u6ff3\u748f\u82ee\u78a5\u636f\u84c8\u7814\u8cc7\u0208\u90be\ufffa\ua450\u6ceb\ubef9\ua3f7\uc671\u78f2",
		SHA256K,64);

		// SHA512K receives 80 entries, one per compression round of blockSHA512, just as SHA256K
		// receives the 64 entries indexed by the rounds of blockSHA256.
		ArrayHelper.loadLongArray("\u428a\u2f98\ud728\uae22\u7137\u4491\u23ef\u65cd\ub5c0\ufbcf\uec4d\u3b2f\ue9b5\udba5\u8189\udbbc\u3956\uc25b\uf348\ub538\u59f1\u11f1\ub605\ud019\u923f\u82a4\uaf19\u4f9b\uab1c\u5ed5\uda6d\u8118\ud807\uaa98\ua303\u0242\u1283\u5b01\u4570\u6fbe\u2431\u85be\u4ee4\ub28c\u550c\u7dc3\ud5ff\ub4e2\u72be\u5d74\uf27b\u896f\u80de\ub1fe\u3b16\u96b1\u9bdc\u06a7\u25c7\u1235\uc19b\uf174\ucf69\u2694\ue49b\u69c1\u9ef1\u4ad2\uefbe\u4786\u384f\u25e3\u0fc1\u9dc6\u8b8c\ud5b5\u240c\ua1cc\u77ac\u9c65\u2de9\u2c6f\u592b\u0275\u4a74\u84aa\u6ea6\ue483\u5cb0\ua9dc\ubd41\ufbd4\u76f9\u88da\u8311\u53b5\u983e\u5152\uee66\udfab\ua831\uc66d\u2db4\u3210\ub003\u27c8\u98fb\u213f\ubf59\u7fc7\ubeef\u0ee4\uc6e0\u0bf3\u3da8\u8fc2\ud5a7\u9147\u930a\ua725\u06ca\u6351\ue003\u826f\u1429\u2967\u0a0e\u6e70\u27b7\u0a85\u46d2\u2ffc\u2e1b\u2138\u5c26\uc926\u4d2c\u6dfc\u5ac4\u2aed\u5338\u0d13\u9d95\ub3df\u650a\u7354\u8baf\u63de\u766a\u0abb\u3c77\ub2a8\u81c2\uc92e\u47ed\uaee6\u9272\u2c85\u1482\u353b\ua2bf\ue8a1\u4cf1\u0364\ua81a\u664b\ubc42\u3001\uc24b\u8b70\ud0f8\u9791\uc76c\u51a3\u0654\ube30\ud192\ue819\ud6ef\u5218\ud699\u0624\u5565\ua910\uf40e\u3585\u5771\u202a\u106a\ua070\u32bb\ud1b8\u19a4\uc116\ub8d2\ud0c8\u1e37\u6c08\u5141\uab53\u2748\u774c\udf8e\ueb99\u34b0\ubcb5\ue19b\u48a8\u391c\u0cb3\uc5c9\u5a63\u4ed8\uaa4a\ue341\u8acb\u5b9c\uca4f\u7763\ue373\u682e\u6ff3\ud6b2\ub8a3\u748f\u82ee\u5def\ub2fc\u78a5\u636f\u4317\u2f60\u84c8\u7814\ua1f0\uab72\u8cc7\u0208\u1a64\u39ec\u90be\ufffa\u2363\u1e28\ua450\u6ceb\ude82\ubde9\ubef9\ua3f7\ub2c6\u7915\uc671\u78f2\ue372\u532b\uca27\u3ece\uea26\u619c\ud186\ub8c7\u21c0\uc207\ueada\u7dd6\ucde0\ueb1e\uf57d\u4f7f\uee6e\ud178\u06f0\u67aa\u7217\u6fba\u0a63\u7dc5\ua2c8\u98a6\u113f\u9804\ubef9\u0dae\u1b71\u0b35\u131c\u471b\u28db\u77f5\u2304\u7d84\u32ca\uab7b\u40c7\u2493\u3c9e\ube0a\u15c9\ubebc\u431d\u67c4\u9c10\u0d4c\u4cc5\ud4be\ucb3e\u42b6\u597f\u299c\ufc65\u7e2a\u5fcb\u6fab\u3ad6\ufaec\u6c44\u198c\u4a47\u5817",
		SHA512K,80);
	}
}
