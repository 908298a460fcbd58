/*
 * Decrypts the ciphertext written into it and sends the plaintext to a destination stream, and can
 * hash that plaintext on the way. A constructor builds the cipher from an algorithm number and a
 * mode, then loads the key and IV. It can also start partway into the data by advancing the IV and
 * consuming keystream. Each write decrypts as much as it can, holding back partial blocks in a
 * spool for block modes. finalizeOutput must follow the last write: it decrypts the held final
 * block and closes the hash. The stream cannot be read, and seeking only reports the current
 * position.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElRC4SymmetricCrypto;
import obnorix.Base.TElStream;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBProgressEvent;
import obnorix.Base.TSBSeekOrigin;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;

public class TElChunkedDecryptingStream extends TElStream
{
	/**
	 * @exclude
	 */
	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();

	/**
	 * @exclude
	 */
	TSBSymmetricCryptoMode FMode;
	/**
	 * @exclude
	 */
	TElSymmetricCrypto FCrypto;
	/**
	 * @exclude
	 */
	TElSymmetricKeyMaterial FKeyMaterial;
	/**
	 * @exclude
	 */
	TElStream FDestStream;
	/**
	 * @exclude
	 */
	long FRead;
	/**
	 * @exclude
	 */
	long FWritten;
	/**
	 * @exclude
	 */
	byte[] FSpool;
	/**
	 * @exclude
	 */
	boolean FFinalized;
	/**
	 * @exclude
	 */
	int FHashAlgorithm;
	/**
	 * @exclude
	 */
	TElHashFunction FHashFunction;
	/**
	 * @exclude
	 */
	byte[] FHashResult;
	/**
	 * @exclude
	 */
	boolean FExpectFinalize;

	/**
	 * @exclude
	 */
	boolean FReleaseDestStream;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElChunkedDecryptingStream()
	{
		super();
	}

	public TElChunkedDecryptingStream(TElStream DestStream, int Algorithm, TSBSymmetricCryptoMode Mode, byte[] Key, byte[] IV, long Offset, long DataLen, TElCustomCryptoProviderManager CryptoProviderManager, boolean ReleaseDestStream)
	{
		super();
		int Pads = 0;
		byte[] _IV = new byte[0];
		byte[] _Out = new byte[0];

		// Algorithm 28673 always runs in the default mode and gets no IV, so it can only start at
		// offset zero.
		if ((Algorithm == 28673) && (Offset != 0))
			throw new EElChunkedDecryptingStreamError("Algorithm does not support random access");

		TElSymmetricCryptoFactory fact =  new TElSymmetricCryptoFactory();
		try
		{
			fact.setCryptoProviderManager(CryptoProviderManager);
			// For algorithm 28673 the Mode argument is ignored.
			FMode = (Algorithm == 28673) ? TSBSymmetricCryptoMode.cmDefault : Mode;
			FCrypto = fact.createInstance(Algorithm, FMode);
		}
		finally
		{
			Object[] __refObj0 = new Object[] {fact};
			// The factory is needed only to create the cipher, and it is freed even if
			// createInstance throws.
			SBUtils.freeAndNil(__refObj0);
			fact = (TElSymmetricCryptoFactory)__refObj0[0];

		} // finally
		;
		// A null instance means the factory could not provide this algorithm and mode, so
		// construction stops before any key material is built.
		if (FCrypto == null)
		{
			Object[] __tempVar0 = new Object [] {Algorithm};
			throw new EElChunkedDecryptingStreamError("Unsupported algorithm: %d", __tempVar0);
		}

		FKeyMaterial = new TElSymmetricKeyMaterial(CryptoProviderManager, null);
		FKeyMaterial.setKey(SBBufferUtils.cloneArray(Key));
		if (Algorithm != 28673)
		{
			// For mode ordinal 3, except with algorithm 28682, a start at Offset is reached by
			// shifting the IV by whole blocks and keeping the remainder in Pads. For example,
			// Offset 100 with 16-byte blocks gives Blocks 6 and Pads 4.
			if ((FMode.fpcOrdinal() == 3) && (Algorithm != 28682))
			{
				long Blocks = Offset / FCrypto.getBlockSize();
				Pads = (int)(Offset % FCrypto.getBlockSize());
				FKeyMaterial.setIV(SBEncStream.shiftCTRModeIV(IV, Blocks));
			}
			else
			{
				// Other modes use the IV as given and do not act on Offset.
				FKeyMaterial.setIV(SBBufferUtils.cloneArray(IV));
				Pads = 0;
			}

		}

		FCrypto.setKeyMaterial(FKeyMaterial);
		FCrypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
		// On a TElRC4SymmetricCrypto instance, 1536 keystream bytes are skipped before any data is
		// decrypted.
		if (FCrypto instanceof TElRC4SymmetricCrypto)
			((TElRC4SymmetricCrypto)(FCrypto)).setSkipKeystreamBytes(1536);

		FCrypto.initializeDecryption();

		FDestStream = DestStream;
		FRead = 0;
		FWritten = 0;
		FSpool = new byte[0];
		// The Pads bytes are decrypted into a scratch buffer whose output is never used, so that
		// only the cipher state advances. When Pads is 0 this call does nothing.
		if (FCrypto.getMode().fpcOrdinal() == 3)
		{
			// Skip the keystream bytes of the offset inside the first block
			byte[] _In = (byte[])ArrayHelper.resizeArray(_IV, new byte[Pads], false, true);
			byte[] _PadOut = (byte[])ArrayHelper.resizeArray(_Out, new byte[Pads], false, true);
			byte[][] __refSBArr0 = new byte[1][];
			ArrayHelper.clearArraySlot(__refSBArr0, 0);
			__refSBArr0[0] = _PadOut;
			FCrypto.decryptUpdate(_In, 0, Pads, __refSBArr0, 0, Pads);
		}

		FFinalized = false;
		// 32767 leaves hashing off until setHashAlgorithm picks an algorithm. The hash object is
		// created lazily in updateHash or finalizeHash.
		FHashAlgorithm = 32767;
		FHashFunction = null;
		FHashResult = SBUtils.emptyArray();

		// PKCS5 padding goes with FExpectFinalize being true, and setExpectFinalize keeps the two
		// in step.
		FExpectFinalize = true;

		// Decides whether Destroy also frees the destination stream.
		FReleaseDestStream = ReleaseDestStream;
	}

	public TElChunkedDecryptingStream(TElStream DestStream, int Algorithm, TSBSymmetricCryptoMode Mode, byte[] Key, byte[] IV, long DataLen, TElCustomCryptoProviderManager CryptoProviderManager, boolean ReleaseDestStream)
	{
		this(DestStream, Algorithm, Mode, Key, IV, 0L, DataLen, CryptoProviderManager, ReleaseDestStream);
	}

	/**
	 * Fixes the mode to CBC (the default mode for algorithm 28673) and always starts at offset
	 * zero. Key and IV are set without cloneArray, and no keystream bytes are skipped.
	 */
	public TElChunkedDecryptingStream(TElStream DestStream, int Algorithm, byte[] Key, byte[] IV, long DataLen, TElCustomCryptoProviderManager CryptoProviderManager, boolean ReleaseDestStream)
	{
		super();
		Object fact = null;

		fact = new TElSymmetricCryptoFactory();
		try
		{
			TSBSymmetricCryptoMode DefaultMode = TSBSymmetricCryptoMode.cmDefault;

			((TElSymmetricCryptoFactory)(fact)).setCryptoProviderManager(CryptoProviderManager);
			FMode = (Algorithm == 28673) ? TSBSymmetricCryptoMode.cmDefault : TSBSymmetricCryptoMode.cmCBC;
			FCrypto = ((TElSymmetricCryptoFactory)(fact)).createInstance(Algorithm, FMode);
		}
		finally
		{
			Object[] __refObj0 = new Object[] {fact};
			SBUtils.freeAndNil(__refObj0);
			fact = __refObj0[0];

		} // finally
		;

		if (FCrypto == null)
		{
			Object[] __tempVar0 = new Object [] {Algorithm};
			throw new EElChunkedDecryptingStreamError("Unsupported algorithm: %d", __tempVar0);
		}

		FKeyMaterial = new TElSymmetricKeyMaterial(CryptoProviderManager, null);
		FKeyMaterial.setKey(Key);
		FKeyMaterial.setIV(IV);
		FCrypto.setKeyMaterial(FKeyMaterial);
		FCrypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
		FCrypto.initializeDecryption();
		FDestStream = DestStream;
		FRead = 0;
		FWritten = 0;
		FSpool = new byte[0];

		FFinalized = false;

		FHashAlgorithm = 32767;
		FHashFunction = null;
		FHashResult = SBUtils.emptyArray();

		FExpectFinalize = true;

		FReleaseDestStream = ReleaseDestStream;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		// The cipher, key material and hash object are freed and both buffers are released. The
		// destination stream is freed only if the constructor was told to own it.
		Object[] __refObj0 = new Object[] {FCrypto};
		SBUtils.freeAndNil(__refObj0);
		FCrypto = (TElSymmetricCrypto)__refObj0[0];
		Object[] __refObj1 = new Object[] {FKeyMaterial};
		SBUtils.freeAndNil(__refObj1);
		FKeyMaterial = (TElSymmetricKeyMaterial)__refObj1[0];
		Object[] __refObj2 = new Object[] {FHashFunction};
		SBUtils.freeAndNil(__refObj2);
		FHashFunction = (TElHashFunction)__refObj2[0];
		byte[][] __refSBArr0 = new byte[1][];
		ArrayHelper.clearArraySlot(__refSBArr0, 0);
		__refSBArr0[0] = FSpool;
		SBUtils.releaseArray(__refSBArr0);
		FSpool = __refSBArr0[0];
		byte[][] __refSBArr1 = new byte[1][];
		ArrayHelper.clearArraySlot(__refSBArr1, 0);
		__refSBArr1[0] = FHashResult;
		SBUtils.releaseArray(__refSBArr1);
		FHashResult = __refSBArr1[0];

		if (FReleaseDestStream)
		{
			Object[] __refObj3 = new Object[] {FDestStream};
			SBUtils.freeAndNil(__refObj3);
			FDestStream = (TElStream)__refObj3[0];
		}

		super.Destroy();
	}

	public final void finalizeHash()
	{
		// Creating the hash object here means that when hashing is on but no plaintext was ever
		// written, finish still yields a digest. With no algorithm set, FHashResult stays the
		// empty array.
		if (FHashFunction == null && FHashAlgorithm != 32767)
			FHashFunction = new TElHashFunction(FHashAlgorithm, (TElCustomCryptoProvider)null);
		if (FHashFunction != null)
			FHashResult = FHashFunction.finish();

	}

	public final void finalizeOutput()
	{
		byte[] _IV = new byte[0];

		int OutLen = 0;

		// Only block modes other than ordinal 3 hold data back, so a non-empty spool here means
		// the ciphertext did not end on a block boundary.
		if (FCrypto.getMode().fpcOrdinal() != 3 && !FCrypto.getIsStreamCipher())
		{
			if (FSpool != null && FSpool.length > 0)
				throw new EElChunkedDecryptingStreamError("Unexpected end of data");

			// One block of room is given to finalizeDecryption, and OutLen is replaced by the byte
			// count it reports.
			OutLen = FCrypto.getBlockSize();
			byte[] _Buf = (byte[])ArrayHelper.resizeArray(_IV, new byte[OutLen], false, true);
			byte[][] __refSBArr0 = new byte[1][];
			ArrayHelper.clearArraySlot(__refSBArr0, 0);
			__refSBArr0[0] = _Buf;
			OutLen = FCrypto.finalizeDecryption(__refSBArr0, 0, OutLen);
			_IV = __refSBArr0[0];
			
			FDestStream.write(_IV, 0, OutLen);
			updateHash(_IV, 0, OutLen);
		}

		// The hash is finished only after the final plaintext has been fed in, so getHashResult is
		// meaningful only after this call.
		finalizeHash();

		FFinalized = true;
	}

	public TElStream getDestStream()
	{
		return FDestStream;
	}

	public boolean getExpectFinalize()
	{
		return FExpectFinalize;
	}

	public int getHashAlgorithm()
	{
		return FHashAlgorithm;
	}

	public byte[] getHashResult()
	{
		return FHashResult;
	}

	@Override
	public long getLength()
	{
		long Result = 0;

		Result = FWritten;
		return Result;
	}

	public TSBProgressEvent getOnProgress()
	{
		TSBProgressEvent OnProgress = new TSBProgressEvent();

		// The caller receives a deep copy, not the handler held here.
		FOnProgress.fpcDeepCopy(OnProgress);
		return OnProgress;
	}

	@Override
	public long getPosition()
	{
		long Result = 0;

		Result = FWritten;
		return Result;
	}

	@Override
	public int read(byte[] Buffer, int Offset, int Count)
	{
		throw new EElChunkedDecryptingStreamError("Stream is not readable");
	}

	@Override
	public long seek(long Offset, TSBSeekOrigin Origin)
	{
		long Result = 0;
		Result = 0;
		// Ordinal 2 seeks from the end, ordinal 1 from the current position
		if (((Origin.fpcOrdinal() == 2) && (Offset == 0)) || ((Origin.fpcOrdinal() == 1) && (Offset == 0)))
			Result = FWritten;

		return Result;
	}

	public final void setExpectFinalize(boolean Value)
	{
		FExpectFinalize = Value;
		// With finalization off, the cipher uses no padding, so a chunk that is not the last is
		// decrypted without expecting a padded tail.
		if (!Value)
			FCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
		else
			FCrypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);

	}

	public void setHashAlgorithm(int Value)
	{
		FHashAlgorithm = Value;
	}

	@Override
	public void setLength(long Length)
	{
	}

	public void setOnProgress(TSBProgressEvent Value)
	{
		Value.fpcDeepCopy(FOnProgress);
	}

	@Override
	public void setPosition(long Position)
	{
	}

	public final void updateHash(byte[] Buffer, int Offset, int Count)
	{
		// write and finalizeOutput call this on the plaintext they produce. Once the hash object
		// exists, a later setHashAlgorithm does not replace it.
		if (FHashFunction == null && FHashAlgorithm != 32767)
			FHashFunction = new TElHashFunction(FHashAlgorithm, (TElCustomCryptoProvider)null);
		if (FHashFunction != null)
			FHashFunction.update(Buffer, Offset, Count);

	}

	@Override
	public void write(byte[] Buffer, int Offset, int Count)
	{
		byte[] _Out = new byte[0];
		int OutLen = 0;
		int InLen = 0;
		int RealLen = 0;
		int FSBLen = 0;

		// Block modes other than ordinal 3 decrypt whole blocks only. The chunk is added to the
		// spool, the largest block-multiple prefix is decrypted, and the remainder waits. For
		// example, a 37-byte spool with 16-byte blocks decrypts 32 bytes and keeps 5.
		if (FCrypto.getMode().fpcOrdinal() != 3 && !FCrypto.getIsStreamCipher())
		{
			writeToSpool(Buffer, Offset, Count);
			if (FSpool != null)
				InLen = FSpool.length;
			else
				InLen = 0;
			FSBLen = FCrypto.getBlockSize();
			RealLen = (InLen / FCrypto.getBlockSize()) * FSBLen;
			byte[] _Buf = (byte[])ArrayHelper.resizeArray(_Out, new byte[RealLen], false, true);
			byte[][] __refSBArr0 = new byte[1][];
			ArrayHelper.clearArraySlot(__refSBArr0, 0);
			__refSBArr0[0] = _Buf;
			OutLen = FCrypto.decryptUpdate(FSpool, 0, RealLen, __refSBArr0, 0, RealLen);
			_Out = __refSBArr0[0];
			
			FDestStream.write(_Out, 0, OutLen);
			updateHash(_Out, 0, OutLen);
			// The leftover tail is moved to the front before the spool is shrunk to its length.
			if (InLen > RealLen)
				SBBufferUtils.sbMove(FSpool, RealLen, FSpool, 0, InLen - RealLen);
			FSpool = (byte[])ArrayHelper.resizeArray(FSpool, new byte[InLen - RealLen], false, true);
		}
		else
		{
			// Mode ordinal 3 and stream ciphers decrypt each chunk whole with no buffering, into
			// an output buffer of Count bytes.
			byte[] _Buf = (byte[])ArrayHelper.resizeArray(_Out, new byte[Count], false, true);
			byte[][] __refSBArr1 = new byte[1][];
			ArrayHelper.clearArraySlot(__refSBArr1, 0);
			__refSBArr1[0] = _Buf;
			OutLen = FCrypto.decryptUpdate(Buffer, Offset, Count, __refSBArr1, 0, Count);
			_Out = __refSBArr1[0];
			
			FDestStream.write(_Out, 0, OutLen);
			updateHash(_Out, 0, OutLen);
		}
	}

	/**
	 * Appends Count bytes from Data at Offset to the end of the spool and grows it to fit. A null
	 * spool counts as empty.
	 */
	public final void writeToSpool(byte[] Data, int Offset, int Count)
	{
		int OldSpoolLen = 0;

		if (FSpool != null)
			OldSpoolLen = FSpool.length;
		else
			OldSpoolLen = 0;
		FSpool = (byte[])ArrayHelper.resizeArray(FSpool, new byte[OldSpoolLen + Count], false, true);
		SBBufferUtils.sbMove(Data, Offset, FSpool, OldSpoolLen, Count);
	}
}
