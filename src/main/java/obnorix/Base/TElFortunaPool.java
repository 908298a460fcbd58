package obnorix.Base;

import app.crypto.support.ArrayHelper;

/**
 * A Fortuna pool.
 */
class TElFortunaPool extends TSBBaseObject {
	// The pool's context.
	TSHA256Context FContext;
	// The number of bytes that have been put through the pool.
	int FProcessed;
	
	public TElFortunaPool() {
		FContext = new TSHA256Context();
		FProcessed = 0;
		SBSHA2.initializeSHA256(FContext);
	}
	
	/**
	 * Returns the pool's output value.
	 */
	public final byte[] getValue() {
		// Reading the value restarts the pool: the count is cleared and a fresh SHA-256 context
		// begins.
		byte[] result = SBBufferUtils.digestToByteArray256(SBSHA2.finalizeSHA256(FContext));
		FProcessed = 0;
		SBSHA2.initializeSHA256(FContext);
		return result;
	}
	
	public int getProcessed() {
		return FProcessed;
	}
	
	/**
	 * Processes the data, adding it to the whole.
	 */
	public final void processData(byte source, byte[] data) {
		int src, len;
		
		byte[] buffer;
		src = source & 255;
		// The full length counts; an empty input is skipped.
		len = (data != null? data.length : 0);
		if (len == 0) {
			return;			
		}
		// Longer input is replaced by its 32-byte SHA-256 digest, so at most 32 bytes enter the
		// pool per call.
		if (len > 32) {
			buffer = SBBufferUtils.digestToByteArray256(SBSHA2.hashSHA256(data, 0, (data != null? data.length : 0)));
			len = ((buffer != null? buffer.length : 0)) & 255;
		} else {
			buffer = data;
		}
		
		// Each record is prefixed with its source byte and length byte, so the same bytes from
		// different sources or of different lengths hash differently.
		byte[] tmp = SBBufferUtils.newByteArray(2);
		tmp[0] = (byte)src;
		tmp[1] = (byte)len;
		SBSHA2.hashSHA256(FContext, tmp, 0, 2);
		SBSHA2.hashSHA256(FContext, buffer, 0, len);
		
		byte[][] tmpArrayReference1 = new byte[1][];
		ArrayHelper.resetElement(tmpArrayReference1, 0);
		tmpArrayReference1[0] = tmp;
		SBUtils.releaseArray(tmpArrayReference1);
		
		// FProcessed counts the bytes actually hashed, 32 for a digested input, not the caller's
		// length.
		FProcessed += len;
		// Only the digest copy is released, never the caller's array.
		if (data != buffer) {
			
			byte[][] tmpArrayReference2 = new byte[1][];
			ArrayHelper.resetElement(tmpArrayReference2, 0);
			tmpArrayReference2[0] = buffer;
			SBUtils.releaseArray(tmpArrayReference2);
		}
	}
	
	public static void fpc_init_typed_consts_helper () {
	}
	
	
	static {
		fpc_init_typed_consts_helper();
	}

	
}
