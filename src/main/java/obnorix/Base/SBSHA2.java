package obnorix.Base;

import app.crypto.support.ArrayHelper;

/*
 * Implements SHA-224, SHA-256, SHA-384 and SHA-512 hash algorithms
 */
public final class SBSHA2 {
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
	
	public static final TMessageDigest512 hashSHA512(byte[] buffer) {
		TMessageDigest512 result = new TMessageDigest512();		
		hashSHA512(buffer, 0, (buffer != null) ? buffer.length : 0).
			fpcDeepCopy(result);
		return result;
		
	}	

	
	public static final void hashSHA224(TSHA256Context context, byte[] buffer, 
		int startIndex, int size) {
		hashSHA256(context, buffer, startIndex, size);
		
	}
	
	public static final void hashSHA256(TSHA256Context context, byte[] buffer, 
		int startIndex, int size) {

		
 		// Workspace variables
		int[] W = new int[64];
		int index = 0, nbytecnt = 0;
        int offset = 0;
		
		offset = startIndex;
		if (size != 0) {
			context.Size += size & 0x0FFFFFFFFl;
			
		    index = context.BufSize;
			
		    if (index > 0) { //there is some data left in the block buffer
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
		    while (size >= 64) {
		    	//split the rest block in chunks of 64 bytes each and process them
		    	blockSHA256(buffer, offset, context, W);
		    	offset += 64;
		    	size -= 64;
		    }
		    context.BufSize = size; //store the remainder size
		    SBBufferUtils.sbMove(buffer, offset, context.Buffer, 0, size); //and append the remainder to the block buffer
		}
	}
	
	public static final void hashSHA384(TSHA512Context context, byte[] buffer, 
		int startIndex, int size) {
		hashSHA512(context, buffer, startIndex, size);
		
	}	
	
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
 
        do {
            W[index] = SBUtils.swapUInt32(buffer, startIndex + (index << 2));
            index = index + 1;
        } while (index < 16);
        // expand the message schedule
        index = 16;
        do {
            T10 = W[index - 2]; T11 = W[index - 15];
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
            T1 = C7 + (((C4 << 26) | (C4 >>> 6)) ^ ((C4 << 21) | (C4 >>> 11)) ^
            ((C4 << 7) | (C4 >>> 25)));
            T1 = T1 + ((C4 & C5) ^ (~C4 & C6));
            T1 = T1 + SHA256K[index] + W[index];
            T2 = ((C0 << 30) | (C0 >>> 2)) ^ ((C0 << 19) | (C0 >>> 13)) ^
            ((C0 << 10) | (C0 >>> 22));
            T2 = T2 + ((C0 & C1) ^ (C0 & C2) ^ (C1 & C2));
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
	
	public static final void blockSHA512(byte[] buffer, int startIndex, 
		TSHA512Context context, long[] W) {

		// Temporary working variables
		long C0, C1, C2, C3, C4, C5, C6, C7;
		long T1, T2, T10, T11;
        int index = 0, NumberofRounds=0;
 
        do {
            W[NumberofRounds] = SBUtils.swapInt64(buffer, startIndex + (index << 3));
            index = index + 1;
            NumberofRounds = NumberofRounds + 1;
        } while (NumberofRounds < 16);
 
        // expand the message schedule
        index = 16; NumberofRounds = 0;
 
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
	
	public static final TMessageDigest224 finalizeSHA224(TSHA256Context context) {
		TMessageDigest224 result = new TMessageDigest224();			
		shaDigest256To224(finalizeSHA256(context)).fpcDeepCopy(result);
		return result;
	}
	
	public static final TMessageDigest256 finalizeSHA256(TSHA256Context context) {
		TMessageDigest256 result = new TMessageDigest256();		
 		// Workspace variables
		int[] W = new int[64];
		// block zeros
		int blockzeros = 0;
		byte[] blockbuffer = (byte[]) ArrayHelper.resizeArray(new byte[0],
			new byte[128], false, true);
		SBBufferUtils.zeroBytes(blockbuffer);
 
        blockzeros = (64 - 8) - context.BufSize;
        if (blockzeros <= 0) {
            blockzeros = blockzeros + 64;
        }
        // copy the message block to the temporary buffer
        if (context.BufSize > 0) {
            SBBufferUtils.sbMove(context.Buffer, 0, blockbuffer, 0, context.BufSize);
        }   
        SBBufferUtils.writeInt64ToByteArrayBE((context.Size << 3), blockbuffer, 
        	context.BufSize + blockzeros);
		// Append with 1 at the end of the message
		blockbuffer[context.BufSize] = (byte)0x80; 
		blockSHA256(blockbuffer, 0, context, W);
		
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
	
	public static final TMessageDigest512 finalizeSHA512(TSHA512Context context) {
		TMessageDigest512 result = new TMessageDigest512();		
 		// Workspace variables
		long[] W = new long[80];

		byte[] buffer = (byte[]) ArrayHelper.resizeArray(new byte[0], 
			new byte[256], false, true);
		int zerosNeeded;
		SBBufferUtils.zeroBytes(buffer);
 
        zerosNeeded = (128 - 16) - context.BufSize;
        if (zerosNeeded <= 0) {
            zerosNeeded = zerosNeeded + 128;
        }
        // copy the message block to the temporary buffer
        if (context.BufSize > 0) {
            SBBufferUtils.sbMove(context.Buffer, 0, buffer, 0, context.BufSize);
        }            
 
        SBBufferUtils.writeInt64ToByteArrayBE(context.Size << 3, buffer, 
        	context.BufSize + zerosNeeded + 8);
 
        // Append with 1 at the end of the message
		buffer[context.BufSize] = (byte)0x80;
		blockSHA512(buffer, 0, context, W);
 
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
		ArrayHelper.loadIntArray("",
		SHA256K,64);

		ArrayHelper.loadLongArray("",
		SHA512K,80);
	}
}
