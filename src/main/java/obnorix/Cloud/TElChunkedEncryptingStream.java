/*
 * Wraps a source stream as a read-only stream that returns its bytes encrypted with a symmetric
 * cipher, pulling input only as callers read. Each read first hands back ciphertext spooled from
 * earlier calls, then reads the source in chunks of up to 32768 bytes, encrypts each chunk, copies
 * what fits and spools the rest. When the source runs dry or the expected input length is reached,
 * the cipher is finalized with PKCS5 padding, the optional hash over the plaintext is finished and
 * the hash-ready event fires, once. Length and position report the precomputed output size and the
 * bytes delivered so far.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElRC4SymmetricCrypto;
import obnorix.Base.TElStream;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBProgressEvent;
import obnorix.Base.TSBSeekOrigin;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;

public class TElChunkedEncryptingStream extends TElStream
{
	TNotifyEvent FOnHashResultAvailable = new TNotifyEvent();
	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
	TSBSymmetricCryptoMode FMode;
	TElSymmetricCrypto FCrypto;
	TElSymmetricKeyMaterial FKeyMaterial;
	TElStream FSourceStream;
	/**
	 * Plaintext bytes taken from the source stream so far.
	 */
	long FRead;
	/**
	 * Ciphertext bytes handed to callers so far; returned as the position.
	 */
	long FWritten;
	/**
	 * Ciphertext already produced but not yet returned because the caller's buffer was full.
	 */
	byte[] FSpool;
	/**
	 * Expected plaintext input length, or -1 when it is unknown.
	 */
	long FTotalIn;
	/**
	 * Predicted ciphertext length, or -1 when the input length is unknown.
	 */
	long FTotalOut;
	boolean FFinalized;
	int FHashAlgorithm;
	TElHashFunction FHashFunction;
	byte[] FHashResult;
	boolean FReleaseSourceStream;
	
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() 
	{
	}
	
	/**
	 * Frees the cipher, key material and hash function, and releases the spool and hash buffers.
	 * The source stream is freed only when this stream was built to own it.
	 */
	public void Destroy()
	{
		Object[] o1 = {FCrypto};
		SBUtils.freeAndNil(o1);
		FCrypto = (TElSymmetricCrypto)o1[0];
		Object[] o2 = {FKeyMaterial};
		SBUtils.freeAndNil(o2);
		FKeyMaterial = (TElSymmetricKeyMaterial)o2[0];
		Object[] o3 = {FHashFunction};
		SBUtils.freeAndNil(o3);
		FHashFunction = (TElHashFunction)o3[0];
		byte[][] b1 = new byte[1][];
		ArrayHelper.clearElement(b1, 0);
		b1[0] = FSpool;
		SBUtils.releaseArray(b1);
		FSpool = b1[0];
		byte[][] b2 = new byte[1][];
		ArrayHelper.clearElement(b2, 0);
		b2[0] = FHashResult;
		SBUtils.releaseArray(b2);
		FHashResult = b2[0];
		if (FReleaseSourceStream)
		{
			Object[] o4 = {FSourceStream};
			SBUtils.freeAndNil(o4);
			FSourceStream = (TElStream)o4[0];
		}
		super.Destroy();
	}
	
	/**
	 * A hash function is created here if an algorithm is set but no data was ever hashed, so empty
	 * input still yields a digest. The event fires even when hashing is off, in which case the
	 * result stays empty.
	 */
	public final void finalizeHash()
	{
		// 32767: no hash algorithm selected
		if (FHashFunction == null && FHashAlgorithm != 32767)
			FHashFunction = new TElHashFunction(FHashAlgorithm, (TElCustomCryptoProvider)null);
		if (FHashFunction != null)
			FHashResult = FHashFunction.finish();
		if (FOnHashResultAvailable.method.method != null)
			FOnHashResultAvailable.invoke(this);
	}
	
	public boolean getFinalized()
	{
		boolean result;
		result = FFinalized;
		return result;
	}
	
	public int getHashAlgorithm()
	{
		int result;
		result = FHashAlgorithm;
		return result;
	}
	
	public byte[] getHashResult()
	{
		byte[] result;
		result = FHashResult;
		return result;
	}
	
	public long getLength()
	{
		long result;
		result = FTotalOut;
		return result;
	}
	
	/**
	 * Returns a copy, so changing the returned event does not change the installed handler.
	 */
	public TNotifyEvent getOnHashResultAvailable()
	{
		TNotifyEvent result = new TNotifyEvent();
		FOnHashResultAvailable.fpcDeepCopy(result);
		return result;
	}
	
	public TSBProgressEvent getOnProgress()
	{
		TSBProgressEvent result = new TSBProgressEvent();
		FOnProgress.fpcDeepCopy(result);
		return result;
	}
	
	public long getPosition()
	{
		long result;
		result = FWritten;
		return result;
	}
	
	public TElStream getSourceStream()
	{
		TElStream result;
		result = FSourceStream;
		return result;
	}
	
	public int read(byte[] buffer, int index, int count)
	{
		int result;
		byte[] buf = new byte[32768];
		TSBBoolean stop = new TSBBoolean();
		byte[][] outbuf = new byte[1][];
		outbuf[0] = new  byte[0];
		int outoffs;
		int outlen = 0;
		int bufLen;
		int tmpRetVal;
		int tmpRetVal2;
		// Spooled ciphertext is delivered first and counts toward the position.
		result = readFromSpool(buffer, index, count);
		FWritten += (long)(result);
		index += result;
		count -= result;
		while (true)
		{
			if (count <= 0)
				break;
			// With a known total, the chunk is capped at the remaining expected input, so source
			// bytes past the limit are never consumed. Example: a total of 40000 with 32768
			// already read gives a 7232-byte chunk.
			if (FTotalIn == -1)
				bufLen = 32768;
			else
			bufLen = (int)(SBUtils.min((long)(FTotalIn - FRead), 32768));
			bufLen = (FSourceStream.read(buf, 0, bufLen));
			FRead += (long)(bufLen);
			// The stop flag is reset before every progress callback; a handler sets it to cancel,
			// which raises an error.
			TSBBoolean.assign(false).fpcDeepCopy(stop);
			if (FOnProgress.method.method != null)
				FOnProgress.invoke(this, FTotalIn, FRead, stop);
			if (TSBBoolean.assign(stop))
				throw new EElChunkedEncryptingStreamError("Cancelled by user");
			if (bufLen > 0)
			{
				outoffs = 0;
				// The first call passes an output size of zero and its return is taken as the
				// needed buffer size, with zero falling back to one block. The second call does
				// the actual encryption.
				tmpRetVal = FCrypto.encryptUpdate(buf, 0, bufLen, outbuf, 0, outoffs);
				if (tmpRetVal == 0)
					tmpRetVal2 = FCrypto.getBlockSize();
				else
				tmpRetVal2 = tmpRetVal;
				outbuf[0] = ((byte[])ArrayHelper.reuseArray(outbuf[0], new  byte[tmpRetVal2], false, true));
				outlen = FCrypto.encryptUpdate(buf, 0, bufLen, outbuf, 0, tmpRetVal2);
				// The hash covers the plaintext, not the ciphertext.
				updateHash(buf, 0, bufLen);
				outbuf[0] = ((byte[])ArrayHelper.reuseArray(outbuf[0], new  byte[outlen], false, true));
			}
			// Finalization runs once, when the source returns nothing or the read count reaches
			// the expected total.
			if (((bufLen == 0) || (FTotalIn == FRead)) && !FFinalized)
			{
				// The final padded output is appended after any ciphertext from this pass. The
				// buffer grows by one block, then is trimmed to the real length.
				outoffs = ((bufLen > 0) && (outbuf[0] != null))?outbuf[0].length:0;
				outbuf[0] = ((byte[])ArrayHelper.reuseArray(outbuf[0], new  byte[outoffs + FCrypto.getBlockSize()], false, true));
				outlen = FCrypto.finalizeEncryption(outbuf, outoffs, FCrypto.getBlockSize());
				outlen = outoffs + outlen;
				outbuf[0] = ((byte[])ArrayHelper.reuseArray(outbuf[0], new  byte[outlen], false, true));
				finalizeHash();
				FFinalized = true;
			}
			else
			if (FFinalized)
				outlen = 0;
			// Only as much as the caller asked for is copied; the surplus goes to the spool for
			// the next read.
			bufLen = (int)(SBUtils.min((long)(outlen), (long)(count)));
			SBBufferUtils.sbMove(outbuf[0], 0, buffer, index, bufLen);
			index += bufLen;
			FWritten += (long)(bufLen);
			result += (long)(bufLen);
			count -= bufLen;
			if (bufLen < outlen)
				writeToSpool(outbuf[0], bufLen, outlen - bufLen);
			// Reading stops once the cipher is finalized and nothing remains spooled.
			if (FFinalized && ((FSpool == null) || (FSpool.length == 0)))
				break;
		}
		return result;
	}
	
	/**
	 * Only a zero offset is honoured: from the end it reports the length, and from the current
	 * position it reports the position. Any other request returns 0 and moves nothing.
	 */
	public long seek(long offset, TSBSeekOrigin origin)
	{
		long result;
		// ordinal 2: from end, ordinal 1: from current position
		if ((origin.fpcOrdinal() == 2) && (offset == 0))
			result = FTotalOut;
		else
		if ((origin.fpcOrdinal() == 1) && (offset == 0))
			result = FWritten;
		else
			result = 0;
		return result;
	}
	
	public void setHashAlgorithm(int value)
	{
		FHashAlgorithm = value;
	}
	
	public void setLength(long value)
	{
	}
	
	public void setOnHashResultAvailable(TNotifyEvent value)
	{
		value.fpcDeepCopy(FOnHashResultAvailable);
	}
	
	public void setOnProgress(TSBProgressEvent value)
	{
		value.fpcDeepCopy(FOnProgress);
	}
	
	public void setPosition(long value)
	{
	}
	
	/**
	 * The hash function is created on the first data, so the algorithm must be set before the
	 * first read for the digest to cover all input.
	 */
	public final void updateHash(byte[] buf, int offset, int bufLen)
	{
		if (FHashFunction == null && FHashAlgorithm != 32767)
			FHashFunction = new TElHashFunction(FHashAlgorithm, (TElCustomCryptoProvider)null);
		if (FHashFunction != null)
			FHashFunction.update(buf, offset, bufLen);
	}
	
	public void write(byte[] buffer, int index, int count)
	{
	}
	
	/**
	 * Appends count bytes of value, starting at index, to the end of the spool.
	 */
	public final void writeToSpool(byte[] value, int index, int count)
	{
		int oldLen;
		oldLen = (FSpool != null)?FSpool.length:0;
		FSpool = ((byte[])ArrayHelper.reuseArray(FSpool, new  byte[oldLen + count], false, true));
		SBBufferUtils.sbMove(value, index, FSpool, oldLen, count);
	}
	
	/**
	 * Copies up to count bytes from the front of the spool, shifts the rest down and shrinks the
	 * spool. Returns 0 when the spool is empty.
	 */
	public final int readFromSpool(byte[] value, int index, int count)
	{
		int result;
		int len;
		len = (int)(SBUtils.min((long)(count), (long)((FSpool != null)?FSpool.length:0)));
		SBBufferUtils.sbMove(FSpool, 0, value, index, len);
		SBBufferUtils.sbMove(FSpool, len, FSpool, 0, ((FSpool != null)?FSpool.length:0) - len);
		FSpool = ((byte[])ArrayHelper.reuseArray(FSpool, new  byte[((FSpool != null)?FSpool.length:0) - len], false, true));
		result = len;
		return result;
	}
	
	public TElChunkedEncryptingStream(TElStream sourceStream, int algorithm, TSBSymmetricCryptoMode mode, byte[] key, byte[] iv, long offset, long length, TElCustomCryptoProviderManager manager, boolean releaseSourceStream)
	{
		super();
		TElSymmetricCryptoFactory factory;
		byte[] buf;
		byte[] b;
		long blockindex;
		int blockoffs;
		long tmpRetVal;
		long tmpRetVal2;
		byte[] tmpVar = new byte[0];
		byte[] tmpVar0 = new byte[0];
		
		// This one algorithm id rejects a nonzero start offset and is always run in the default
		// mode.
		if ((algorithm == 28673) && (offset != 0))
			throw new EElChunkedEncryptingStreamError("Algorithm does not support random access");
		factory = new TElSymmetricCryptoFactory();
		try
		{
			factory.setCryptoProviderManager(manager);
			if (algorithm != 28673)
				mode = mode;
			else
				mode = TSBSymmetricCryptoMode.cmDefault;
			FMode = mode;
			// The factory is needed only to create the cipher and is freed in the finally block
			// even if creation fails.
			FCrypto = factory.createInstance(algorithm, mode);
		}
		finally
		{
			Object[] o = {factory};
			SBUtils.freeAndNil(o);
		}
		if (FCrypto == null)
			throw new EElChunkedEncryptingStreamError("Unsupported algorithm: %d", new Object[] {algorithm});
		FKeyMaterial = new TElSymmetricKeyMaterial(manager, null);
		FKeyMaterial.setKey(SBBufferUtils.cloneArray(key));
		if (algorithm != 28673)
		{
			// ordinal 3: CTR mode
			if ((mode.fpcOrdinal() == 3) && (algorithm != 28682))
			{
				blockindex = offset / FCrypto.getBlockSize();
				blockoffs = (int)(offset % FCrypto.getBlockSize());
				FKeyMaterial.setIV(SBEncStream.shiftCTRModeIV(iv, blockindex));
			}
			else
			{
				FKeyMaterial.setIV(SBBufferUtils.cloneArray(iv));
				blockoffs = 0;
			}
		}
		else
			blockoffs = 0;
		// Key material and padding must be in place before initializeEncryption.
		FCrypto.setKeyMaterial(FKeyMaterial);
		FCrypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
		if (FCrypto instanceof TElRC4SymmetricCrypto)
			((TElRC4SymmetricCrypto)FCrypto).setSkipKeystreamBytes(1536);
		FCrypto.initializeEncryption();
		FSourceStream = sourceStream;
		FRead = 0;
		FWritten = 0;
		FSpool = new  byte[0];
		// A length of 0 means all remaining source bytes and -1 means unknown. Any other value is
		// capped at what remains, for example 100 requested with 60 remaining gives 60.
		if (length != 0)
		{
			if (length == -1)
				FTotalIn = -1;
			else
			{
				tmpRetVal = SBStreams.streamBytesRemaining(sourceStream);
				FTotalIn = SBUtils.min(length, tmpRetVal);
			}
		}
		else
		{
			tmpRetVal2 = SBStreams.streamBytesRemaining(sourceStream);
			FTotalIn = tmpRetVal2;
		}
		// Stream ciphers, CTR mode and unknown lengths produce output as long as the input.
		// Otherwise the length rounds up to the next whole block and always adds at least one: 32
		// bytes with 16-byte blocks gives 48, and 20 gives 32.
		if (FCrypto.getBlockSize() == 1 || (FCrypto.getBlockSize() == 0) || (FCrypto.getMode().fpcOrdinal() == 3) || (FTotalIn == -1))
		{
			FTotalOut = FTotalIn;
			if (FCrypto.getMode().fpcOrdinal() == 3)
			{
				// advance the keystream to the offset inside the starting block
				b = ((byte[])ArrayHelper.reuseArray(tmpVar0, new  byte[blockoffs], false, true));
				buf = ((byte[])ArrayHelper.reuseArray(tmpVar, new  byte[blockoffs], false, true));
				byte[][] outVar = new byte[1][];
				outVar[0] = buf;
				FCrypto.encryptUpdate(b, 0, blockoffs, outVar, 0, blockoffs);
			}
		}
		else
		{
			FTotalOut = (long)(FTotalIn / FCrypto.getBlockSize() + 1) * FCrypto.getBlockSize();
		}
		FFinalized = false;
		// Hashing stays off until setHashAlgorithm chooses an algorithm.
		FHashAlgorithm = 32767;
		FHashFunction = null;
		FHashResult = SBUtils.emptyArray();
		FReleaseSourceStream = releaseSourceStream;
	}
	
	/**
	 * Same as the full constructor with a start offset of 0.
	 */
	public TElChunkedEncryptingStream(TElStream sourceStream, int algorithm, TSBSymmetricCryptoMode mode, byte[] key, byte[] iv, long length, TElCustomCryptoProviderManager manager, boolean releaseSourceStream)
	{
			this(sourceStream, algorithm, mode, key, iv, 0, length, manager, releaseSourceStream);
	}
	
	/**
	 * Uses CBC for every algorithm except the one kept in its default mode. This constructor has
	 * no start offset, IV shifting or keystream skip, and its output-length rule has no CTR case.
	 */
	public TElChunkedEncryptingStream(TElStream sourceStream, int algorithm, byte[] key, byte[] iv, long length, TElCustomCryptoProviderManager manager, boolean releaseSourceStream)
	{
		super();
		TSBSymmetricCryptoMode mode;
		TElSymmetricCryptoFactory factory;
		long tmpRetVal;
		long tmpRetVal2;
		
		mode = TSBSymmetricCryptoMode.cmDefault;
		factory = new TElSymmetricCryptoFactory();
		try
		{
			factory.setCryptoProviderManager(manager);
			if (algorithm == 28673)
				mode = mode;
			else
				mode = TSBSymmetricCryptoMode.cmCBC;
			FMode = mode;
			FCrypto = factory.createInstance(algorithm, mode);
		}
		finally
		{
			Object[] o = {factory};
			SBUtils.freeAndNil(o);
		}
		if (FCrypto == null)
			throw new EElChunkedEncryptingStreamError("Unsupported algorithm: %d", new Object[] {algorithm});
		FKeyMaterial = new TElSymmetricKeyMaterial(manager, null);
		FKeyMaterial.setKey(SBBufferUtils.cloneArray(key));
		FKeyMaterial.setIV(SBBufferUtils.cloneArray(iv));
		FCrypto.setKeyMaterial(FKeyMaterial);
		FCrypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
		FCrypto.initializeEncryption();
		FSourceStream = sourceStream;
		FRead = 0;
		FWritten = 0;
		FSpool = new  byte[0];
		if (length != 0)
		{
			if (length == -1)
				FTotalIn = -1;
			else
			{
				tmpRetVal = SBStreams.streamBytesRemaining(sourceStream);
				FTotalIn = SBUtils.min(length, tmpRetVal);
			}
		}
		else
		{
			tmpRetVal2 = SBStreams.streamBytesRemaining(sourceStream);
			FTotalIn = tmpRetVal2;
		}
		if (FCrypto.getBlockSize() == 1 || (FCrypto.getBlockSize() == 0) || (FTotalIn == -1))
			FTotalOut = FTotalIn;
		else
			FTotalOut = (long)(FTotalIn / FCrypto.getBlockSize() + 1) * FCrypto.getBlockSize();
		FFinalized = false;
		FHashAlgorithm = 32767;
		FHashFunction = null;
		FHashResult = SBUtils.emptyArray();
		FReleaseSourceStream = releaseSourceStream;
	}
	
	/**
	 * Leaves every field at its default value; no cipher or source is set.
	 */
	public TElChunkedEncryptingStream()
	{
		super();
	}
}
