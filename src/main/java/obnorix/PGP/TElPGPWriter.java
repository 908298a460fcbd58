/*
 * Produces PGP output by pulling input bytes through a read cache into a chain of processing
 * stages kept in FStreams, then pushing the last stage's output through a write cache to the
 * caller's stream. Option bits passed to createStreamSequence select the stages: enveloping,
 * compressing, encrypting and armoring, or a single clear-text signing stage. Signing first runs
 * calculateHash, which fills a hashing pool with one context per signing-capable key, then
 * calculateSignatures, which builds one signature per enabled key for the envelope to embed, so
 * the data is read twice: from a temporary copy or from the rewound input. The entry points sign,
 * encrypt, encryptAndSign and clearTextSign set FBytesLeft, build the chain and run it with
 * processStreamSequence. Its callbacks streamRead, streamWrite and streamFinish share the caches,
 * FBytesLeft and the FFinished flag.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBCustomFSAdapter;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElReadCachingStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTarWriterLow;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TElWriteCachingStream;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBString;

/**
 * Holds both the configuration and the state of the operation in progress. Every operation reuses
 * FStreams, FSignatures, FBytesLeft, FTempStream and the caches, so one operation must finish
 * before another starts on the same instance.
 */
public class TElPGPWriter extends TSBBaseObject
{

	/**
	 * When true, the entry points add option bit 16, which appends an armoring stage, and they
	 * fill a blank boundary with a default.
	 */
	protected boolean FArmor;

	/**
	 * Boundary handed to the armoring stage. A null or blank value is replaced at the start of an
	 * operation by PGP MESSAGE, or by PGP SIGNATURE for armored detached signatures, and the
	 * replacement stays in the field afterwards.
	 */
	protected String FArmorBoundary;

	/**
	 * Bytes still to feed into the chain. A positive count is decremented by streamRead, and eof
	 * is signalled when it reaches zero. A negative value marks an unknown length, and reading
	 * then stops at the first short read.
	 */
	protected long FBytesLeft;

	/**
	 * When true, the entry points add option bit 2, which inserts a compressing stage after the
	 * envelope.
	 */
	protected boolean FCompress;

	protected TElPGPKeyring FEncryptingKeys;

	protected String FFilename;

	/**
	 * Set by streamFinish when the last stage finishes. processStreamSequence keeps calling
	 * dataAvailable until it becomes true.
	 */
	protected boolean FFinished;

	/**
	 * Input and output of the current operation, owned by the caller. Destroy only drops these
	 * references.
	 */
	protected TElStream FInputStream;

	protected TElStream FOutputStream;

	protected boolean FPreserveFilePaths;

	protected TElPGPKeyring FSigningKeys;

	/**
	 * Running count of bytes read in the current operation, reset by processStreamSequence. It is
	 * reported as the progress position when the input length is unknown.
	 */
	protected long FTotalRead;

	protected boolean FUsePadding;

	protected TSBPGPKeyPassphraseEvent FOnKeyPassphrase = new TSBPGPKeyPassphraseEvent();

	protected TSBPGPProgressEvent FOnProgress = new TSBPGPProgressEvent();

	protected TSBPGPTemporaryStreamEvent FOnTemporaryStream = new TSBPGPTemporaryStreamEvent();

	/**
	 * Tells the cleanup in sign and encryptAndSign whether FTempStream is freed (true) or only
	 * emptied and rewound (false).
	 */
	protected TSBBoolean FDestroyTempStream = new TSBBoolean();

	/**
	 * Processing stages in data order. The first stage is wired to streamRead, and the last to
	 * streamWrite and streamFinish. The writer frees each stage in clearStreams.
	 */
	protected ArrayList FStreams = new ArrayList();

	protected TElStringList FArmorHeaders = new TElStringList();

	protected TElStringList FPassphrases = new TElStringList();

	protected TSBPGPProtectionType FProtection = TSBPGPProtectionType.ptNormal;

	/**
	 * Zero means the hash is chosen per key by selectSignatureHashAlgorithm. The clear-text
	 * signing stage uses 8 in place of zero.
	 */
	protected int FHashAlgorithm = 0;

	/**
	 * Zero drops the encryption stage even when bit 4 is requested. A non-zero value sets both the
	 * data algorithm and the passphrase algorithm of that stage.
	 */
	protected int FSymmetricKeyAlgorithm = 7;

	protected int FAEADAlgorithm = 0;

	/**
	 * Ordinal 0 copies the data into a temporary stream while hashing and re-reads that copy.
	 * Ordinal 1 rewinds the original input instead, which requires a seekable input.
	 */
	protected TSBPGPSignBufferingMethod FSignBufferingMethod = TSBPGPSignBufferingMethod.sbmRewind;

	/**
	 * Hash contexts filled by calculateHash, one per signing-capable key or subkey. signWithKey
	 * looks them up by algorithm and salt.
	 */
	protected TElPGPHashingPool FHashingPool = new TElPGPHashingPool();

	/**
	 * Temporary stream of the current operation. It is set by createTemporaryStream or by armored
	 * detached signing, and cleaned up in the finally blocks of sign and encryptAndSign.
	 */
	protected TElStream FTempStream = null;

	protected TSBPGPEncryptionType FEncryptionType = TSBPGPEncryptionType.etPublicKey;

	/**
	 * Signatures made by calculateSignatures. The writer owns them and frees them in
	 * clearSignatures, which sign and encryptAndSign call on exit.
	 */
	protected ArrayList FSignatures = new ArrayList();

	/**
	 * Enables one-pass signatures in the envelope and adds option bit 1024, which changes the
	 * encrypted protection value chosen in createStreamSequence.
	 */
	protected boolean FUseNewFeatures = true;

	/**
	 * Passed to every stage and signature. It also forces encrypted protection 0, forces hash 1
	 * when no hash is configured for keys other than algorithm 17, and makes version 4 keys
	 * produce version 3 signatures.
	 */
	boolean FUseOldPackets = false;

	protected boolean FInputIsText = false;

	protected boolean FTextCompatibilityMode = true;

	/**
	 * When true, a zero data length means an unknown length (-1) rather than the rest of the
	 * stream, so no stream size is queried.
	 */
	protected boolean FUndefInputLength = false;

	/**
	 * Kept within 1..9 by setCompressionLevel.
	 */
	int FCompressionLevel = 9;

	protected int FCompressionAlgorithm = 1;

	/**
	 * Optional adapter. When it is null, currentFSAdapter falls back to FDefaultFSAdapter. Destroy
	 * frees whichever adapter is assigned here.
	 */
	protected TElCustomFileSystemAdapter FFileSystemAdapter = null;

	protected TElCustomFileSystemAdapter FDefaultFSAdapter = new TElDiskFileSystemAdapter();

	/**
	 * Wraps the caller's input only while processStreamSequence runs. streamRead reads through it.
	 */
	TElReadCachingStream FReadCache = new TElReadCachingStream();

	/**
	 * Wraps the caller's output only while processStreamSequence runs. streamFinish flushes it
	 * before detaching.
	 */
	TElWriteCachingStream FWriteCache = new TElWriteCachingStream();

	/**
	 * Defaults to the moment the writer was constructed, not the start of each operation, unless
	 * setTimestamp changes it.
	 */
	protected Date FTimestamp = new Date();

	/**
	 * The method performs closing operations when the underlying stream is finished processing.
	 */
	public final void streamFinish(DestructibleObject sender)
	{
		// Flushed before the streams are detached, so bytes still held in the cache reach the
		// output.
		FWriteCache.flush();
		FReadCache.setStream(null);
		FWriteCache.setStream(null);
		// Ends the dataAvailable loop in processStreamSequence.
		FFinished = true;
	}

	/**
	 * The method asks the passphrase to specified key from the user.
	 */
	public final void streamKeyPassphrase(DestructibleObject sender, TElPGPCustomSecretKey key, TSBString passphrase,
			TSBBoolean cancel)
	{
		// Without a handler the request is cancelled, so the stage cannot unlock a protected key.
		if (FOnKeyPassphrase.method.method == null)
		{
			TSBBoolean.assign(true).fpcDeepCopy(cancel);
		}
		else
			FOnKeyPassphrase.invoke(this, key, passphrase, cancel);
	}

	/**
	 * The method reads data from the input stream.
	 */
	public final void streamRead(DestructibleObject sender, DestructibleObject receiver, byte[][] buffer, int count,
			int[] bytesRead, TSBBoolean eof)
	{
		// unknownSize is fixed from FBytesLeft at entry. A negative value switches eof detection
		// from counting down to spotting a short read.
		boolean unknownSize = false;
		TSBBoolean cancel = new TSBBoolean();
		if (FBytesLeft < 0)
			unknownSize = true;
		// With a known length the request is capped at the remaining bytes. Example: for
		// FBytesLeft 100 and count 64, the first call asks for 64 and leaves 36, and the second
		// asks for 36 and reaches 0.
		long toRead = count;
		if (FBytesLeft > 0)
			toRead = SBPGPUtils.min64(FBytesLeft, count);
		int readCount = FReadCache.read(buffer[0], 0, (int)toRead);
		// For an unknown length, eof is set when fewer bytes arrive than requested. Otherwise
		// FBytesLeft is decremented inside this expression, and eof is set once it is no longer
		// positive; in the example above this happens on the second call.
		TSBBoolean.assign(!(unknownSize ? readCount >= toRead : (FBytesLeft -= readCount) > 0)).fpcDeepCopy(eof);
		bytesRead[0] = readCount;
		FTotalRead += bytesRead[0];
		if (FOnProgress.method.method != null)
		{
			TSBBoolean.assign(false).fpcDeepCopy(cancel);
			// With a known length, position and size come from the input stream itself. With an
			// unknown length, the running total is reported and the size is given as -1.
			FOnProgress.invoke(this, (unknownSize ? FTotalRead : SBStreams.streamPosition(FInputStream)),
					(unknownSize ? -1 : SBStreams.streamSize(FInputStream)), cancel);
			// A cancel from the progress handler is folded into eof, so cancelling ends the input
			// exactly as reaching its end would.
			TSBBoolean.assign(TSBBoolean.or(eof, cancel)).fpcDeepCopy(eof);
		}
	}

	/**
	 * Forwards temporary stream requests of the processing streams to the OnTemporaryStream event.
	 */
	public final void streamTempStream(DestructibleObject sender, TElPGPCreateStreamEventParams eventParams)
	{
		// Cleared first, so a request without a handler yields null, which leaves the choice of
		// stream to the requesting stage.
		eventParams.Stream = null;
		if (FOnTemporaryStream.method.method != null)
			FOnTemporaryStream.invoke(this, eventParams);
	}

	/**
	 * Meant for internal purposes only.<br>The method writes data to the output stream.
	 */
	public final void streamWrite(DestructibleObject sender, DestructibleObject receiver, byte[] buffer, int offset,
			int count)
	{
		// Output goes through the write cache, and streamFinish flushes it at the end.
		FWriteCache.write(buffer, offset, count);
	}

	public TElPGPWriter()
	{
		this(null);
	}

	public TElPGPWriter(DestructibleObject owner1)
	{
	}

	/**
	 * Copies the packet style, the chosen hash, the version rule, the current UTC creation time
	 * and the key's salt into the signature. The hash and salt chosen here are what signWithKey
	 * then uses to pick a context from the hashing pool.
	 */
	public static final void prepareSignature(SigningContext context, TElPGPSignature signature,
			TElPGPCustomSecretKey secretKey)
	{
		signature.setUseOldPackets(context.owner.FUseOldPackets);
		signature.setHashAlgorithm(context.owner.selectSignatureHashAlgorithm(secretKey));
		// Keys of version 5 and above sign with a signature of their own version, as do version 4
		// keys unless old packets are requested; all other keys get version 3 signatures.
		signature.setVersion(secretKey.getVersion() >= 5
				|| (secretKey.getVersion() == 4 && !context.owner.FUseOldPackets)
				? (byte)(secretKey.getVersion() & 0xff) : (byte)3);
		signature.setCreationTime(SBPGPUtils.utcTime());
		signature.setSalt(secretKey.getSalt());
	}

	/**
	 * Returns true with the passphrase filled in when the key already holds a valid one, or when
	 * the handler supplies one without cancelling. Returns false when no handler is assigned.
	 */
	public final static boolean requestKeyPassphrase(final SigningContext context, final TElPGPCustomSecretKey secretKey,
			final TSBString passphrase)
	{
		boolean result = false;
		TSBBoolean cancel = new TSBBoolean();
		if (secretKey.passphraseValid())
		{
			TSBString.assign(secretKey.getPassphrase()).fpcDeepCopy(passphrase);
			result = true;
		}
		else
		{
			// if event handler is assigned - request user's password to open private key
			if (context.owner.FOnKeyPassphrase.method.method != null)
			{
				TSBBoolean.assign(false).fpcDeepCopy(cancel);
				context.owner.FOnKeyPassphrase.invoke(context.owner, secretKey, passphrase, cancel);
				// The result is the negation of the handler's cancel flag, so leaving cancel false
				// means the passphrase is accepted for a signing attempt.
				result = TSBBoolean.not(cancel);
			}
		}
		return result;
	}

	/**
	 * Returns a new signature or throws EElPGPWriterException; it never returns null. Keys with
	 * protection ordinal 0 sign once. Protected keys loop, asking for a passphrase each round,
	 * until signing succeeds or no passphrase is obtained.
	 */
	public final static TElPGPSignature signWithKey(final SigningContext context, final TElPGPCustomSecretKey secretKey)
	{
		TSBString passphrase = new TSBString();
		TElPGPSignature signature = new TElPGPSignature();
		boolean success = false;
		boolean textSignature = context.owner.FInputIsText;
		if (secretKey.getProtection().fpcOrdinal() == 0)
		{
			try
			{
				prepareSignature(context, signature, secretKey);
				int sigIndex;
				sigIndex = context.owner.FHashingPool.getContextByAlgorithm(signature.getHashAlgorithm(),
						signature.getSalt());
				// No pool context matches this signature's algorithm and salt. The signature is
				// switched to the algorithm of context 0, so the recorded hash matches the context
				// actually used.
				if (sigIndex < 0)
				{
					signature.setHashAlgorithm(SBPGPUtils.translateMDAlgorithmToPGP(context.owner.FHashingPool.getHashFunctions(0).getAlgorithm()));
					sigIndex = 0;
				}
				// A clone is signed, so whatever signing does to the hash context does not reach
				// the pooled context that other keys may share.
				secretKey.sign((TElHashFunction)context.owner.FHashingPool
						.getHashFunctions(sigIndex).clone(), signature, textSignature ? 1 : 0);
				success = true;
			}
			catch (Exception e)
			{
				success = false;
				// Exceptions that the default handler flags escape unchanged. Others leave success
				// false and end in the generic failure below.
				if (SBBaseClasses.defaultExceptionHandler(e, context.owner.getInternalObjectID()))
				{
					throw e;
				}
			}
		}
		else
		{
			do
			{
				// stop when no passphrase can be obtained
				if (!requestKeyPassphrase(context, secretKey, passphrase))
				{
					break;
				}
				try
				{
					// Stored on the key before signing so the key can be unlocked. A wrong
					// passphrase surfaces as EElPGPUserException and leads to another round.
					secretKey.setPassphrase(TSBString.assign(passphrase));
					prepareSignature(context, signature, secretKey);
					int sigIndex;
					sigIndex = context.owner.FHashingPool.getContextByAlgorithm(signature.getHashAlgorithm(),
							signature.getSalt());
					if (sigIndex < 0)
					{
						signature.setHashAlgorithm(SBPGPUtils.translateMDAlgorithmToPGP(context.owner.FHashingPool
								.getHashFunctions(0).getAlgorithm()));
						sigIndex = 0;
					}
					secretKey.sign((TElHashFunction)context.owner.FHashingPool.getHashFunctions(sigIndex).clone(),
							signature, textSignature ? 1 : 0);
					success = true;
				}
				catch (EElPGPUserException e)
				{
					// The failure is only logged at debug level, and the loop then asks for a
					// passphrase again.
					success = false;
					if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
						SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, context.owner
								.getInternalObjectID(), "PGP", "SBPGP", "TElPGPWriter",
								"CalculateSignatures", e);
				}
			}
			while (!success);
			// The passphrase is released whether signing succeeded or not.
			SBUtils.releaseString(passphrase);
		}
		if (!success)
		{
			Object[] tempVar = new Object[]{signature};
			// The unfinished signature is freed before the error is thrown, because no list holds
			// it yet.
			SBUtils.freeAndNil(tempVar);
			signature = (TElPGPSignature)tempVar[0];
			throw new EElPGPWriterException("Signing failed (secret key mismatch/passphrase not provided?)");
		}
		else
			return signature;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Clears instance and frees resources.
	 */
	@Override
	public void Destroy()
	{
		// Stages and signatures are freed through their own clear methods before the lists that
		// hold them are released.
		clearStreams();
		clearSignatures();
		Object[] tempVar = new Object[]{FSignatures};
		SBUtils.freeAndNil(tempVar);
		FSignatures = (ArrayList)tempVar[0];
		Object[] tempVar1 = new Object[]{FHashingPool};
		SBUtils.freeAndNil(tempVar1);
		FHashingPool = (TElPGPHashingPool)tempVar1[0];
		Object[] tempVar2 = new Object[]{FStreams};
		SBUtils.freeAndNil(tempVar2);
		FStreams = (ArrayList)tempVar2[0];
		Object[] tempVar3 = new Object[]{FArmorHeaders};
		SBUtils.freeAndNil(tempVar3);
		FArmorHeaders = (TElStringList)tempVar3[0];
		Object[] tempVar4 = new Object[]{FPassphrases};
		SBUtils.freeAndNil(tempVar4);
		FPassphrases = (TElStringList)tempVar4[0];
		Object[] tempVar5 = new Object[]{FDefaultFSAdapter};
		SBUtils.freeAndNil(tempVar5);
		FDefaultFSAdapter = (TElCustomFileSystemAdapter)tempVar5[0];
		Object[] tempVar6 = new Object[]{FReadCache};
		SBUtils.freeAndNil(tempVar6);
		FReadCache = (TElReadCachingStream)tempVar6[0];
		Object[] tempVar7 = new Object[]{FWriteCache};
		SBUtils.freeAndNil(tempVar7);
		FWriteCache = (TElWriteCachingStream)tempVar7[0];
		String[] tempVar8 = new String[1];
		ArrayHelper.fillStrings(tempVar8, 0);
		tempVar8[0] = FArmorBoundary;
		SBUtils.releaseString(tempVar8);
		FArmorBoundary = tempVar8[0];
		String[] tempVar9 = new String[1];
		ArrayHelper.fillStrings(tempVar9, 0);
		tempVar9[0] = FFilename;
		SBUtils.releaseString(tempVar9);
		FFilename = tempVar9[0];
		// Input, output and temporary stream references are only dropped here, because their
		// owners free them.
		FInputStream = null;
		FOutputStream = null;
		FTempStream = null;
		// The assigned adapter is freed, so an adapter passed to setFileSystemAdapter must not be
		// freed by its supplier as well.
		Object[] tempVar10 = new Object[]{FFileSystemAdapter};
		SBUtils.freeAndNil(tempVar10);
		FFileSystemAdapter = (TElCustomFileSystemAdapter)tempVar10[0];
		super.Destroy();
	}

	/**
	 * This internal method computes the hash of provided data to later use it in signature.
	 * 
	 * @param input The stream containing the data to hash.
	 * @param output The stream that receives a copy of the hashed data, or {@code null}.
	 * @param dataLen length of the data to process, 0 for the rest of the input stream.
	 */
	public final void calculateHash(TElStream input, TElStream output, long dataLen)
	{
		byte[] buffer = new byte[0];
		int newLength = 0;
		long pos = 0;
		boolean undefSize = false;
		int i = 0;
		int sigIndex = 0;
		// Zero length means the rest of the input from its current position, or an unknown length
		// when FUndefInputLength is set.
		if (dataLen == 0)
		{
			if (!FUndefInputLength)
			{
				pos = SBStreams.streamPosition(input);
				dataLen = SBStreams.streamSize(input) - pos;
			}
			else
			{
				dataLen = -1;
				undefSize = true;
			}
		}
		// The pool is rebuilt on every call, so contexts from an earlier operation never mix with
		// this one.
		FHashingPool.clear();
		// create hashing contexts
		for (i = 0; i <= FSigningKeys.getSecretCount() - 1; i++)
		{
			// Every signing-capable key and subkey gets a context with a freshly generated salt,
			// whether or not it is enabled. Disabled keys are skipped only later, in
			// calculateSignatures.
			if (SBPGPUtils.isPublicKeySigningAlgorithm(FSigningKeys.getSecretKeys(i).getPublicKeyAlgorithm()))
			{
				sigIndex = selectSignatureHashAlgorithm(FSigningKeys.getSecretKeys(i));
				FHashingPool.add(sigIndex,
						FSigningKeys.getSecretKeys(i).generateSalt(sigIndex), true);
			}
			for (sigIndex = 0; sigIndex <= FSigningKeys.getSecretKeys(i).getSubkeyCount() - 1; sigIndex++)
				if (SBPGPUtils.isPublicKeySigningAlgorithm(FSigningKeys.getSecretKeys(i).getSubkey(sigIndex)
						.getPublicKeyAlgorithm()))
				{
					newLength = selectSignatureHashAlgorithm(FSigningKeys.getSecretKeys(i).getSubkey(
							sigIndex));
					FHashingPool.add(newLength,
							FSigningKeys.getSecretKeys(i).getSubkey(sigIndex).generateSalt(newLength), true);
				}
		}
		// Recomputed here, so a negative length passed in, such as FBytesLeft of -1 from
		// encryptAndSign, also selects the read-until-empty loop.
		undefSize = dataLen < 0;
		FHashingPool.setDataIsText(FInputIsText);
		FHashingPool.setCompMode(FTextCompatibilityMode);
		FHashingPool.reset();
		// One 64 KiB buffer is reused for every chunk.
		buffer = (byte[])ArrayHelper.resizeArray(buffer, new byte[65536], false, true);
		do
		{
			// Example: dataLen 150000 reads 65536, 65536 and then 18928 bytes, after which dataLen
			// is 0 and the loop stops. With an unknown size, the loop ends only when read returns
			// 0.
			newLength = 65536;
			if (!undefSize)
			{
				newLength = (int) SBPGPUtils.min64(65536, dataLen);
			}
			newLength = input.read(buffer, 0, newLength);
			FHashingPool.update(buffer, 0, newLength);
			// The optional output receives each chunk as it is hashed. This is how sign and
			// encryptAndSign build the temporary copy that is read a second time.
			if (output != null)
				output.write(buffer, 0, newLength);
			dataLen -= newLength;
		}
		while (!(!undefSize ? dataLen <= 0 : newLength == 0));
		// finalize hashing
		FHashingPool.nFinalize();
		byte[][] tempVar = new byte[1][];
		ArrayHelper.fillByteArrays(tempVar, 0);
		tempVar[0] = buffer;
		// The buffer is released once hashing is finalized.
		SBUtils.releaseArray(tempVar);
	}

	/**
	 * Computes signatures by all private keys provided in the signing keyring.
	 */
	public final void calculateSignatures()
	{
		TElPGPSecretKey secretKey = null;
		TElPGPCustomSecretKey subkey = null;
		TElPGPSignature signature = null;
		SigningContext context = new SigningContext();
		context.owner = this;
		// Earlier signatures are freed first, so the list holds only this run's results.
		clearSignatures();
		// With no signing keyring the list stays empty. sign and encryptAndSign reject a missing
		// keyring before they get here.
		if (context.owner.FSigningKeys != null)
			// sign with each suitable private key
			for (int i = 0; i <= context.owner.FSigningKeys.getSecretCount() - 1; i++)
			{
				secretKey = context.owner.FSigningKeys.getSecretKeys(i);
				// sign by main key
				if (SBPGPUtils.isPublicKeySigningAlgorithm(secretKey.getPublicKeyAlgorithm()) && secretKey.getEnabled())
				{
					signature = signWithKey(context, secretKey);
					// sign OK
					if (signature != null)
						context.owner.FSignatures.add_2(signature);
				}
				for (int j = 0; j <= secretKey.getSubkeyCount() - 1; j++)
				{
					subkey = secretKey.getSubkey(j);
					if (SBPGPUtils.isPublicKeySigningAlgorithm(subkey.getPublicKeyAlgorithm()) && subkey
							.getEnabled())
					{
						signature = signWithKey(context, subkey);
						// sign OK
						if (signature != null)
							context.owner.FSignatures.add_2(signature);
					}
				}
			}
	}

	/**
	 * Clears the list of created signatures.
	 */
	public final void clearSignatures()
	{
		// Frees every signature the writer owns, then empties the list. This runs before each
		// signing pass and on exit from sign and encryptAndSign.
		for (int i = 0; i <= FSignatures.getCount() - 1; i++)
			((TElPGPSignature)FSignatures.getItem(i)).Free();
		FSignatures.clear();
	}

	/**
	 * Clears the streams used in processing.
	 */
	public final void clearStreams()
	{
		// Frees every stage of the previous chain, then empties the list.
		for (int i = 0; i <= FStreams.getCount() - 1; i++)
			((TElPGPStream)FStreams.getItem(i)).Free();
		FStreams.clear();
	}

	/**
	 * Writes a clear-text signed message to the output stream.
	 */
	public final void clearTextSign(TElStream input, TElStream output, long dataLen)
	{
		long pos = 0;
		SBUtils.checkLicenseKey();
		// Throws EElLicenseError when a license key is set but does not include package 2.
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(2))
		{
			throw new EElLicenseError(
					"Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		if (1 - SBUtils.getTimeLen() != 0)
		{
			SBPGPUtils.tickCounter();
		}
		// FBytesLeft drives streamRead. It is the remaining size of a seekable input, -1 when the
		// length is undefined, or the given dataLen.
		if (dataLen == 0)
		{
			if (!FUndefInputLength)
			{
				pos = SBStreams.streamPosition(input);
				FBytesLeft = SBStreams.streamSize(input) - pos;
			}
			else
			{
				dataLen = -1;
				FBytesLeft = dataLen;
			}
		}
		else
			FBytesLeft = dataLen;
		// Option 32 builds only the clear-text signing stage. That stage signs with FSigningKeys
		// and requests passphrases through streamKeyPassphrase; calculateHash and
		// calculateSignatures are not used on this path.
		createStreamSequence(32);
		processStreamSequence(input, output);
	}

	/**
	 * Clear-text signs the input file and writes the result to the output file.
	 */
	public final void clearTextSignFile(String inputFile, String outputFile)
	{
		TElStream input = null;
		TElStream output = null;
		TElCustomFileSystemAdapter adapter = currentFSAdapter();
		TElVFSOutputFileStream fileStream = new TElVFSOutputFileStream();
		fileStream.Stream = null;
		// The input is opened with mode 1 and deny-write sharing. A non-zero result code raises an
		// adapter error naming the file.
		int result = adapter.getFileStream(inputFile, 1,
				TSBFileShareMode.ssmDenyWrite, fileStream);
		if (result != 0)
			SBCustomFSAdapter.raiseVFSAdapterError(result, inputFile);
		input = fileStream.Stream;
		fileStream.Stream = null;
		// The output is opened with mode 4 and exclusive sharing. The same holder object is reused
		// after its stream has been taken.
		result = adapter.getFileStream(outputFile, 4,
				TSBFileShareMode.ssmExclusive, fileStream);
		// If the output cannot be opened, the input that is already open is freed before the error
		// is raised.
		if (result != 0)
		{
			Object[] tempVar = new Object[]{input};
			SBUtils.freeAndNil(tempVar);
			input = (TElStream)tempVar[0];
			SBCustomFSAdapter.raiseVFSAdapterError(result, outputFile);
		}
		output = fileStream.Stream;
		// The try block makes sure both streams and the holder are freed even if signing fails.
		try
		{
			clearTextSign(input, output, 0);
		}
		finally
		{
			Object[] tempVar1 = new Object[]{input};
			SBUtils.freeAndNil(tempVar1);
			input = (TElStream)tempVar1[0];
			Object[] tempVar2 = new Object[]{output};
			SBUtils.freeAndNil(tempVar2);
			output = (TElStream)tempVar2[0];
			Object[] tempVar3 = new Object[]{fileStream};
			SBUtils.freeAndNil(tempVar3);
			fileStream = (TElVFSOutputFileStream)tempVar3[0];
		}
	}

	/**
	 * Creates the sequence of writable streams used in data processing. 
	 */
	public final void createStreamSequence(int options)
	{
		TElPGPStream previous = null;
		TElPGPStream newStream = null;
		int i = 0;
		// Any previous chain is freed, so every operation gets fresh stages.
		clearStreams();
		// clear-text signing uses a single signing stream
		if ((options & 32) != 0)
		{
			TElPGPSigningStream _newStream = new TElPGPSigningStream();
			newStream = _newStream;
			newStream.setUseOldPackets(FUseOldPackets);
			// Here a hash of 0 means unset, and this stage substitutes 8 instead of choosing a
			// hash per key.
			_newStream.setHashAlgorithm(FHashAlgorithm == 0 ? 8 : FHashAlgorithm);
			_newStream.setKeyring(FSigningKeys);
			_newStream.setOnKeyPassphrase(new TSBPGPKeyPassphraseEvent(this, "streamKeyPassphrase",
					new Class[]{DestructibleObject.class, TElPGPCustomSecretKey.class, TSBString.class,
							TSBBoolean.class}));
			_newStream.getHeaders().assign(FArmorHeaders);
		}
		else
		{
			// enveloping stream for the literal data
			if ((options & 1) != 0)
			{
				TElPGPEnvelopingStream _newStream = new TElPGPEnvelopingStream();
				previous = _newStream;
				previous.setUseOldPackets(FUseOldPackets);
				_newStream.setOnTemporaryStream(new TSBPGPTemporaryStreamEvent(this, "streamTempStream",
						new Class[]{DestructibleObject.class, TElPGPCreateStreamEventParams.class}));
				_newStream.setFilename(FFilename);
				_newStream.setTimestamp(FTimestamp);
				_newStream.setTextMode(FInputIsText);
				// Bit 8 attaches the current FSignatures to the envelope. They must already exist,
				// which is why callers run calculateSignatures before building the chain.
				if ((options & 8) != 0)
				{
					for (i = 0; i <= FSignatures.getCount() - 1; i++)
						_newStream.addSignature((TElPGPSignature)FSignatures.getItem(i));
					_newStream.setUseOnePassSignatures(FUseNewFeatures);
				}
				// The envelope is the first stage, so processStreamSequence later wires streamRead
				// to it.
				FStreams.add_2(previous);
			}
			// add compression if needed
			if ((options & 2) != 0)
			{
				TElPGPCompressingStream _newStream = new TElPGPCompressingStream();
				_newStream.setUseOldPackets(FUseOldPackets);
				_newStream.setOnTemporaryStream(new TSBPGPTemporaryStreamEvent(this, "streamTempStream",
						new Class[]{DestructibleObject.class, TElPGPCreateStreamEventParams.class}));
				_newStream.setCompressionLevel(FCompressionLevel);
				_newStream.setAlgorithm(FCompressionAlgorithm);
				// Each new stage becomes the pass-to target of the stage before it, and list order
				// matches this linking order.
				if (previous != null)
					previous.setPassTo(_newStream);
				FStreams.add_2(_newStream);
				previous = _newStream;
			}
			// add encryption if needed
			if ((options & 4) != 0 && FSymmetricKeyAlgorithm != 0)
			{
				TElPGPEncryptingStream _newStream = new TElPGPEncryptingStream();
				_newStream.setUseOldPackets(FUseOldPackets);
				_newStream.setOnTemporaryStream(new TSBPGPTemporaryStreamEvent(this, "streamTempStream",
						new Class[]{DestructibleObject.class, TElPGPCreateStreamEventParams.class}));
				// Encryption type ordinal 0 sets the keyring only, ordinal 1 sets the passphrases
				// only, and ordinal 2 sets both.
				if (getEncryptionType().fpcOrdinal() == 0 || getEncryptionType().fpcOrdinal() == 2)
				{
					_newStream.setKeyring(FEncryptingKeys);
				}
				if (FEncryptionType.fpcOrdinal() == 1 || FEncryptionType.fpcOrdinal() == 2)
				{
					_newStream.getPassphrases().assign(FPassphrases);
				}
				_newStream.setProtection(FProtection);
				_newStream.setAlgorithm(FSymmetricKeyAlgorithm);
				_newStream.setPassphraseAlgorithm(FSymmetricKeyAlgorithm);
				_newStream.setAEADAlgorithm(FAEADAlgorithm);
				_newStream.setUsePadding(FUsePadding);
				// Protection rules. Without a keyring, the value is 2 with bit 1024 and 1 without
				// it. With a keyring, the value is 2 when every key is version 6, 2 or 1 for mixed
				// versions, and 1 or 0 when every key is version 3. Example: keys of versions 6
				// and 4 give v6count 1 and v3Count 0, so the value is 2 with bit 1024 and 1
				// without. An empty keyring makes both counts equal 0, so it gets 2.
				if (!FUseOldPackets)
				{
					if (_newStream.getKeyring() == null)
					{
						if ((options & 1024) != 0)
							_newStream.setEncryptedProtection((short)2);
						else
						{
							_newStream.setEncryptedProtection((short)1);
						}
					}
					else
					{
						// scan key versions
						int v3Count = 0;
						int v6count = 0;
						for (i = 0; i <= _newStream.getKeyring().getPublicCount() - 1; i++)
						{
							if (_newStream.getKeyring().getPublicKeys(i)
									.getVersion() == 3)
								v3Count++;
							if (_newStream.getKeyring().getPublicKeys(i)
									.getVersion() == 6)
								v6count++;
						}
						if (v6count == _newStream.getKeyring().getPublicCount())
						{
							_newStream.setEncryptedProtection((short)2);
						}
						else
						{
							if (v3Count != _newStream.getKeyring().getPublicCount())
							{
								if ((options & 1024) != 0)
								{
									_newStream.setEncryptedProtection((short)2);
								}
								else
								{
									_newStream.setEncryptedProtection((short)1);
								}
							}
							else
							{
								if ((options & 1024) != 0)
								{
									_newStream.setEncryptedProtection((short)1);
								}
								else
								{
									_newStream.setEncryptedProtection((short)0);
								}
							}
						}
					}
				}
				else
				{
					// Old packets always get protection 0, whatever the keys or options.
					_newStream.setEncryptedProtection((short)0);
				}
				if (previous != null)
					previous.setPassTo(_newStream);
				FStreams.add_2(_newStream);
				previous = _newStream;
			}
			// Without bit 16 the chain is complete. The earlier stages were already added, and the
			// method returns before the shared add at the end.
			if ((options & 16) == 0)
				return;
			// add Radix-64 encoding at the end of processing chain
			TElPGPArmoringStream _newStream = new TElPGPArmoringStream();
			newStream = _newStream;
			_newStream.setBoundary(FArmorBoundary);
			_newStream.getHeaders().assign(FArmorHeaders);
			// A CRC is saved only when some signature is below version 6. With no signatures, as
			// in plain encryption, it stays off.
			_newStream.setSaveCRC(false);
			for (i = 0; i <= FSignatures.getCount() - 1; i++)
			{
				if ((((TElPGPSignature)FSignatures.getItem(i)).getVersion() & 0xFF) < 6)
				{
					_newStream.setSaveCRC(true);
					break;
				}
			}
			if (previous != null)
				previous.setPassTo(_newStream);
		}
		// Adds the last stage, which is either the clear-text signing stage or the armoring stage.
		FStreams.add_2(newStream);
	}

	/**
	 * Creates a temporary stream used to buffer the input data while signing.
	 */
	public final TElStream createTemporaryStream()
	{
		TElStream result = null;
		TElPGPCreateStreamEventParams eventParams;
		// Reset first. Only the fallback memory stream, or a handler that sets FreeOnFinish, makes
		// the writer free the stream later.
		TSBBoolean.assign(false).fpcDeepCopy(FDestroyTempStream);
		if (FOnTemporaryStream.method.method != null)
		{
			eventParams = new TElPGPCreateStreamEventParams();
			try
			{
				eventParams.Stream = null;
				eventParams.FreeOnFinish = false;
				FOnTemporaryStream.invoke(this, eventParams);
				result = eventParams.Stream;
				TSBBoolean.assign(eventParams.FreeOnFinish).fpcDeepCopy(FDestroyTempStream);
			}
			finally
			{
				Object[] tempVar = new Object[]{eventParams};
				SBUtils.freeAndNil(tempVar);
				eventParams = (TElPGPCreateStreamEventParams)tempVar[0];
			}
		}
		// Fallback used when no handler is assigned or the handler left Stream null. The writer
		// owns this memory stream.
		if (result == null)
		{
			result = new TElMemoryStream();
			TSBBoolean.assign(true).fpcDeepCopy(FDestroyTempStream);
		}
		// Recorded so the finally blocks of sign and encryptAndSign can clean it up.
		FTempStream = result;
		return result;
	}

	public final TElCustomFileSystemAdapter currentFSAdapter()
	{
		// A null custom adapter means the disk adapter created with the writer is used.
		return FFileSystemAdapter == null ? FDefaultFSAdapter : FFileSystemAdapter;
	}

	/**
	 * This method encrypts the data from the input stream.
	 */
	public final void encrypt(TElStream input, TElStream output, long dataLen)
	{
		long pos = 0;
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(2))
		{
			throw new EElLicenseError(
					"Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		if (1 - SBUtils.getTimeLen() != 0)
		{
			SBPGPUtils.tickCounter();
		}
		// 5 is envelope plus encryption (1|4), and 7 adds compression (bit 2). Bit 1024 is added
		// with new features and bit 16 with armor, so compressed, armored output with new features
		// uses 7|1024|16 = 1047.
		int opts = !FCompress ? 5 : 7;
		if (FUseNewFeatures)
			opts |= 1024;
		if (FArmor)
		{
			opts |= 16;
			// The default boundary is written back into the field, so later operations see it too.
			String boundary = SBStrUtils.stringTrim(FArmorBoundary);
			if (boundary == null || boundary.length() == 0)
				FArmorBoundary = "PGP MESSAGE";
		}
		// As in clearTextSign, FBytesLeft becomes the remaining size, -1 for an undefined length,
		// or the given length.
		if (dataLen == 0)
		{
			if (!FUndefInputLength)
			{
				pos = SBStreams.streamPosition(input);
				FBytesLeft = SBStreams.streamSize(input) - pos;
			}
			else
			{
				dataLen = -1;
				FBytesLeft = dataLen;
			}
		}
		else
			FBytesLeft = dataLen;
		createStreamSequence(opts);
		processStreamSequence(input, output);
	}

	/**
	 * The method encrypts the data and signs it by the set of private keys in one step.
	 */
	public final void encryptAndSign(TElStream input, TElStream output, long dataLen)
	{
		long pos = 0;
		int options = 0;
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(2))
		{
			throw new EElLicenseError(
					"Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		// Rejected before any work, because the signing pass needs the signing keyring.
		if (FSigningKeys == null)
		{
			throw new EElPGPWriterException("Keyring property is not assigned");
		}
		if (1 - SBUtils.getTimeLen() != 0)
		{
			SBPGPUtils.tickCounter();
		}
		if (dataLen == 0)
		{
			if (!FUndefInputLength)
			{
				pos = SBStreams.streamPosition(input);
				FBytesLeft = SBStreams.streamSize(input) - pos;
			}
			else
			{
				dataLen = -1;
				FBytesLeft = dataLen;
			}
		}
		else
			FBytesLeft = dataLen;
		try
		{
			TElStream tempStream;
			// if input stream is not to be buffered during encryption
			if (FSignBufferingMethod.fpcOrdinal() != 0)
			{
				tempStream = null;
				pos = SBStreams.streamPosition(input);
			}
			else
			{
				tempStream = createTemporaryStream();
				// pos is taken before the copy is written, so rewinding later lands at the start
				// of this copy.
				pos = tempStream.getPosition();
			}
			// FBytesLeft is passed by value, so hashing leaves it unchanged for the second read
			// through streamRead.
			calculateHash(input, tempStream, FBytesLeft);
			calculateSignatures();
			// Ordinal 1 keeps the original input. Any other ordinal switches to the temporary copy
			// made during hashing.
			if (FSignBufferingMethod.fpcOrdinal() != 1)
			{
				input = tempStream;
			}
			// Rewinding is needed because hashing has already consumed the data once.
			SBStreams.setStreamPosition(input, pos);
			// 13 is envelope, encryption and embedded signatures (1|4|8). 1037 is 13 plus bit
			// 1024.
			options = !FUseNewFeatures ? 13 : 1037;
			if (FCompress)
				options |= 2;
			if (FArmor)
			{
				options |= 16;
				String boundary = SBStrUtils.stringTrim(FArmorBoundary);
				if (boundary == null || boundary.length() == 0)
					FArmorBoundary = "PGP MESSAGE";
			}
			createStreamSequence(options);
			processStreamSequence(input, output);
		}
		finally
		{
			// A temporary stream the writer owns is freed. Otherwise it is only emptied and
			// rewound, and its lifetime stays with whoever supplied it.
			if (FTempStream != null)
			{
				if (!TSBBoolean.assign(FDestroyTempStream))
				{
					FTempStream.setLength(0);
					FTempStream.setPosition(0);
				}
				else
				{
					Object[] tempVar = new Object[]{FTempStream};
					SBUtils.freeAndNil(tempVar);
					FTempStream = (TElStream)tempVar[0];
				}
			}
			// Signatures are freed on every exit, including failures.
			clearSignatures();
		}
	}

	/**
	 * This method encrypts and signs the data from the input file.
	 */
	public final void encryptAndSignFile(String inputFile, String outputFile)
	{
		TElStream input = null;
		TElStream output = null;
		TElCustomFileSystemAdapter adapter = currentFSAdapter();
		TElVFSOutputFileStream fileStream = new TElVFSOutputFileStream();
		fileStream.Stream = null;
		// The input is opened with mode 1 and deny-write sharing, as in clearTextSignFile.
		int result = adapter.getFileStream(inputFile, 1,
				TSBFileShareMode.ssmDenyWrite, fileStream);
		if (result != 0)
			SBCustomFSAdapter.raiseVFSAdapterError(result, inputFile);
		input = fileStream.Stream;
		fileStream.Stream = null;
		result = adapter.getFileStream(outputFile, 4,
				TSBFileShareMode.ssmExclusive, fileStream);
		// If the output cannot be opened, the input is freed before the error is raised, so no
		// stream is left open.
		if (result != 0)
		{
			Object[] tempVar = new Object[]{input};
			SBUtils.freeAndNil(tempVar);
			input = (TElStream)tempVar[0];
			SBCustomFSAdapter.raiseVFSAdapterError(result, outputFile);
		}
		output = fileStream.Stream;
		// encryptAndSign runs with length 0, which covers the whole file or an unknown length,
		// depending on FUndefInputLength.
		try
		{
			encryptAndSign(input, output, 0);
		}
		finally
		{
			Object[] tempVar1 = new Object[]{input};
			SBUtils.freeAndNil(tempVar1);
			input = (TElStream)tempVar1[0];
			Object[] tempVar2 = new Object[]{output};
			SBUtils.freeAndNil(tempVar2);
			output = (TElStream)tempVar2[0];
			Object[] tempVar3 = new Object[]{fileStream};
			SBUtils.freeAndNil(tempVar3);
			fileStream = (TElVFSOutputFileStream)tempVar3[0];
		}
	}

	/**
	 * This method encrypts and signs the files provided on the streams from the input list into one output stream.
	 */
	public final void encryptAndSignFiles(TElStringList inputStreamNames, ArrayList inputStreams,
			String outputStreamName, TElStream outputStream)
	{
		try
		{
			TSBBoolean useTempStream = new TSBBoolean();
			// useTempStream is filled in by packFilesToTar and says whether the tar stream must be
			// freed here.
			if (SBStrUtils.stringIsEmpty(outputStreamName))
			{
				// The name is required even when outputStream is supplied, because it becomes the
				// envelope filename.
				throw new EElPGPWriterException("The output stream must have some name");
			}
			TElStream tarStream = packFilesToTar(inputStreamNames, inputStreams, useTempStream);
			try
			{
				String oldFN = "";
				TElStream output = outputStream;
				// create output stream if needed
				if (outputStream == null)
				{
					output = new TElFileStream(outputStreamName, "rw", false);
					outputStreamName = SBStrUtils.sbExtractFileName(outputStreamName);
				}
				try
				{
					// fix filename in specs
					oldFN = FFilename;
					// For this call, the envelope filename becomes the output name with a tar
					// extension, and the old value is set back afterwards.
					FFilename = SBStrUtils.replaceExt(outputStreamName, "tar");
					// encrypt
					encryptAndSign(tarStream, output, 0);
					// restore specs
					FFilename = oldFN;
				}
				finally
				{
					// close output stream
					if (outputStream == null)
					{
						Object[] tempVar = new Object[]{output};
						SBUtils.freeAndNil(tempVar);
						output = (TElStream)tempVar[0];
					}
				}
			}
			finally
			{
				// The tar stream is freed only when packFilesToTar reported that the writer owns
				// it.
				if (TSBBoolean.assign(useTempStream))
				{
					Object[] tempVar1 = new Object[]{tarStream};
					SBUtils.freeAndNil(tempVar1);
					tarStream = (TElStream)tempVar1[0];
				}
			}
		}
		catch (Throwable e)
		{
			// The original throwable is rethrown without wrapping.
			throw sneakyThrow(e);
		}
	}

	/**
	 * This method encrypts the data from the input file.
	 */
	public final void encryptFile(String inputFile, String outputFile)
	{
		TElStream input = null;
		TElStream output = null;
		TElCustomFileSystemAdapter adapter = currentFSAdapter();
		TElVFSOutputFileStream fileStream = new TElVFSOutputFileStream();
		fileStream.Stream = null;
		// Same opening rules as encryptAndSignFile: mode 1 with deny-write for the input, mode 4
		// with exclusive sharing for the output.
		int result = adapter.getFileStream(inputFile, 1,
				TSBFileShareMode.ssmDenyWrite, fileStream);
		if (result != 0)
			SBCustomFSAdapter.raiseVFSAdapterError(result, inputFile);
		input = fileStream.Stream;
		fileStream.Stream = null;
		result = adapter.getFileStream(outputFile, 4,
				TSBFileShareMode.ssmExclusive, fileStream);
		if (result != 0)
		{
			Object[] tempVar = new Object[]{input};
			SBUtils.freeAndNil(tempVar);
			input = (TElStream)tempVar[0];
			SBCustomFSAdapter.raiseVFSAdapterError(result, outputFile);
		}
		output = fileStream.Stream;
		try
		{
			// encrypt runs with length 0, so the whole file or an unknown length is processed,
			// depending on FUndefInputLength.
			encrypt(input, output, 0);
		}
		finally
		{
			Object[] tempVar1 = new Object[]{input};
			SBUtils.freeAndNil(tempVar1);
			input = (TElStream)tempVar1[0];
			Object[] tempVar2 = new Object[]{output};
			SBUtils.freeAndNil(tempVar2);
			output = (TElStream)tempVar2[0];
			Object[] tempVar3 = new Object[]{fileStream};
			SBUtils.freeAndNil(tempVar3);
			fileStream = (TElVFSOutputFileStream)tempVar3[0];
		}
	}

	/**
	 * This method encrypts the files provided on the streams from the input list into one output stream.
	 */
	public final void encryptFiles(TElStringList inputStreamNames, ArrayList inputStreams,
			String outputStreamName, TElStream outputStream)
	{
		TSBBoolean useTempStream = new TSBBoolean();
		TElCustomFileSystemAdapter adapter = currentFSAdapter();
		TElVFSOutputFileStream fileStream = new TElVFSOutputFileStream();
		if (SBStrUtils.stringIsEmpty(outputStreamName))
		{
			throw new EElPGPWriterException("The output stream must have some name");
		}
		// The archive of all inputs is built first, so name and stream mismatches fail before any
		// output is opened.
		TElStream tarStream = packFilesToTar(inputStreamNames, inputStreams, useTempStream);
		try
		{
			String oldFN = "";
			TElStream output = outputStream;
			int result = 0;
			// create output stream if needed
			if (outputStream == null)
			{
				// Unlike encryptAndSignFiles, the output file is opened through the file system
				// adapter, with mode 4 and deny-write sharing.
				result = adapter.getFileStream(outputStreamName, 4,
						TSBFileShareMode.ssmDenyWrite, fileStream);
				if (result != 0)
					SBCustomFSAdapter.raiseVFSAdapterError(result, outputStreamName);
				output = fileStream.Stream;
				// Only the file-name part is kept for the envelope filename set below.
				outputStreamName = SBStrUtils.sbExtractFileName(outputStreamName);
			}
			try
			{
				// fix filename in specs
				oldFN = FFilename;
				// As in encryptAndSignFiles, the envelope filename is switched to a tar name only
				// for this call.
				FFilename = SBStrUtils.replaceExt(outputStreamName, "tar");
				// encrypt
				encrypt(tarStream, output, 0);
				// restore specs
				FFilename = oldFN;
			}
			finally
			{
				// close output stream
				if (outputStream == null)
				{
					Object[] tempVar = new Object[]{output};
					SBUtils.freeAndNil(tempVar);
					output = (TElStream)tempVar[0];
				}
			}
		}
		finally
		{
			// The tar stream is freed only when the writer owns it.
			if (TSBBoolean.assign(useTempStream))
			{
				Object[] tempVar2 = new Object[]{tarStream};
				SBUtils.freeAndNil(tempVar2);
				tarStream = (TElStream)tempVar2[0];
			}
		}
	}

	public int getAEADAlgorithm()
	{
		return FAEADAlgorithm;
	}

	public boolean getArmor()
	{
		return FArmor;
	}

	public String getArmorBoundary()
	{
		return FArmorBoundary;
	}

	public TElStringList getArmorHeaders()
	{
		return FArmorHeaders;
	}

	public boolean getCompress()
	{
		return FCompress;
	}

	public int getCompressionAlgorithm()
	{
		return FCompressionAlgorithm;
	}

	public int getCompressionLevel()
	{
		return FCompressionLevel;
	}

	/**
	 * Keyring with public keys used in encryption process.
	 */
	public TElPGPKeyring getEncryptingKeys()
	{
		return FEncryptingKeys;
	}

	public TSBPGPEncryptionType getEncryptionType()
	{
		return FEncryptionType;
	}

	public TElCustomFileSystemAdapter getFileSystemAdapter()
	{
		return FFileSystemAdapter;
	}

	/**
	 * The name of file used in enveloping stream metadata.
	 */
	public String getFilename()
	{
		return FFilename;
	}

	/**
	 * Hash algorithm to be used when writing signatures.
	 */
	public int getHashAlgorithm()
	{
		return FHashAlgorithm;
	}

	public boolean getInputIsText()
	{
		return FInputIsText;
	}

	/**
	 * Occurs if the private key requires a password to unlock it.
	 */
	public TSBPGPKeyPassphraseEvent getOnKeyPassphrase()
	{
		// Returns a copy of the handler, so changing the returned object does not change the
		// writer; use setOnKeyPassphrase instead.
		TSBPGPKeyPassphraseEvent _r = new TSBPGPKeyPassphraseEvent();
		FOnKeyPassphrase.fpcDeepCopy(_r);
		return _r;
	}

	/**
	 * This event occurs every time when a chunk of data is processed. 
	 */
	public TSBPGPProgressEvent getOnProgress()
	{
		// Returns a copy of the progress handler; setOnProgress changes the one that is used.
		TSBPGPProgressEvent _r = new TSBPGPProgressEvent();
		FOnProgress.fpcDeepCopy(_r);
		return _r;
	}

	public TSBPGPTemporaryStreamEvent getOnTemporaryStream()
	{
		// Returns a copy of the handler. The same handler serves createTemporaryStream,
		// packFilesToTar and requests from the stages.
		TSBPGPTemporaryStreamEvent _r = new TSBPGPTemporaryStreamEvent();
		FOnTemporaryStream.fpcDeepCopy(_r);
		return _r;
	}

	/**
	 * Passphrases used when writing symmetrically encrypted data.
	 */
	public TElStringList getPassphrases()
	{
		return FPassphrases;
	}

	/**
	 * Preserve file paths when composing file lists
	 */
	public boolean getPreserveFilePaths()
	{
		// Affects only caller-supplied streams in packFilesToTar. Files opened by name are always
		// stored under their bare file name.
		return FPreserveFilePaths;
	}

	/**
	 * Protection setting passed to the encrypting stream.
	 */
	public TSBPGPProtectionType getProtection()
	{
		return FProtection;
	}

	public TSBPGPSignBufferingMethod getSignBufferingMethod()
	{
		return FSignBufferingMethod;
	}

	public TElPGPKeyring getSigningKeys()
	{
		return FSigningKeys;
	}

	/**
	 * Symmetric cipher to use for data encryption.
	 */
	public int getSymmetricKeyAlgorithm()
	{
		return FSymmetricKeyAlgorithm;
	}

	public boolean getTextCompatibilityMode()
	{
		return FTextCompatibilityMode;
	}

	/**
	 * Timestamp used in enveloping stream metadata.
	 */
	public Date getTimestamp()
	{
		return FTimestamp;
	}

	public boolean getUndefInputLength()
	{
		return FUndefInputLength;
	}

	public boolean getUseNewFeatures()
	{
		return FUseNewFeatures;
	}

	public boolean getUseOldPackets()
	{
		return FUseOldPackets;
	}

	/**
	 * Whether the encrypting stream uses padding.
	 */
	public boolean getUsePadding()
	{
		return FUsePadding;
	}

	/**
	 * The method is used to combine multiple files into one tar stream.
	 */
	public final TElStream packFilesToTar(TElStringList inputStreamNames, ArrayList inputStreams,
			TSBBoolean usingTempStream)
	{
		TElStream result = null;
		TElTarWriterLow tarWriter = null;
		TElPGPCreateStreamEventParams eventParams;
		TElStream input = null;
		TElCustomFileSystemAdapter adapter = currentFSAdapter();
		// every input stream needs a name
		if (inputStreamNames == null || inputStreams != null && inputStreamNames.getCount() < inputStreams
				.getCount())
		{
			throw new EElPGPWriterException("All input streams must have corresponding names");
		}
		// usingTempStream tells the caller whether to free the returned stream. It is true for the
		// fallback memory stream or when the handler sets FreeOnFinish.
		TSBBoolean.assign(false).fpcDeepCopy(usingTempStream);
		// create temporary stream for TAR
		if (FOnTemporaryStream.method.method == null)
			result = null;
		else
		{
			eventParams = new TElPGPCreateStreamEventParams();
			try
			{
				eventParams.Stream = null;
				eventParams.FreeOnFinish = false;
				FOnTemporaryStream.invoke(this, eventParams);
				result = eventParams.Stream;
				TSBBoolean.assign(eventParams.FreeOnFinish).fpcDeepCopy(usingTempStream);
			}
			finally
			{
				Object[] tempVar = new Object[]{eventParams};
				SBUtils.freeAndNil(tempVar);
				eventParams = (TElPGPCreateStreamEventParams)tempVar[0];
			}
		}
		if (result == null)
		{
			result = new TElMemoryStream();
			TSBBoolean.assign(true).fpcDeepCopy(usingTempStream);
		}
		// The tar writer appends entries to result, which is either the handler's stream or a new
		// memory stream.
		tarWriter = new TElTarWriterLow(result);
		try
		{
			// Entries follow the name list. Without a stream for an index, the named file is
			// opened through the adapter with mode 1 and deny-write sharing, and closed after it
			// is added.
			for (int i = 0; i <= inputStreamNames.getCount() - 1; i++)
			{
				TElVFSOutputFileStream fileStream;
				if (inputStreams == null || inputStreams.getItem(i) == null)
				{
					try
					{
						fileStream = new TElVFSOutputFileStream();
						fileStream.Stream = null;
						int result1 = adapter.getFileStream(inputStreamNames.getString(i),
								1, TSBFileShareMode.ssmDenyWrite, fileStream);
						if (result1 != 0)
							SBCustomFSAdapter.raiseVFSAdapterError(result1, inputStreamNames.getString(i));
						input = fileStream.Stream;
						try
						{
							// Stored under its file-name part only and stamped with the current
							// UTC time.
							tarWriter.addFile(input, SBStrUtils.sbExtractFileName(inputStreamNames.getString(i)),
									SBDateUtils.utcNow(), 0);
						}
						finally
						{
							Object[] tempVar1 = new Object[]{fileStream};
							SBUtils.freeAndNil(tempVar1);
							fileStream = (TElVFSOutputFileStream)tempVar1[0];
							Object[] tempVar2 = new Object[]{input};
							SBUtils.freeAndNil(tempVar2);
							input = (TElStream)tempVar2[0];
						}
					}
					catch (Exception e)
					{
						// The default handler decides whether the original exception escapes.
						// Otherwise it is replaced by a Failed to open error that names the file.
						if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
						{
							throw e;
						}
						throw new EElPGPWriterException(
								SBStrUtils.format("Failed to open %s", new Object[]{inputStreamNames.getString(i)}));
					}
				}
				else
				{
					// Supplied streams are read from their current position. Their entry name
					// keeps the full path only when PreserveFilePaths is set.
					tarWriter.addFile((TElStream)inputStreams.getItem(i),
							getPreserveFilePaths() ? inputStreamNames.getString(i)
									: SBStrUtils.sbExtractFileName(inputStreamNames.getString(i)),
							SBDateUtils.utcNow(), 0);
				}
			}
		}
		finally
		{
			// Flushed even on failure, before the tar writer is freed.
			tarWriter.flush();
			Object[] tempVar3 = new Object[]{tarWriter};
			SBUtils.freeAndNil(tempVar3);
			tarWriter = (TElTarWriterLow)tempVar3[0];
		}
		// Rewound so the caller reads the archive from its start.
		SBStreams.setStreamPosition(result, 0);
		return result;
	}

	/**
	 * This method processes the sequence of streams providing the processing for the input stream.
	 */
	public final void processStreamSequence(TElStream input, TElStream output)
	{
		try
		{
			// check if there are streams in list
			int streamCount = FStreams.getCount();
			// An empty chain returns at once and writes nothing.
			if (streamCount == 0)
				return;
			// seed the random generator
			SBRandom.sbRndSeed(SBUtils.emptyArray());
			try
			{
				// The caches are bound to the caller's streams only for this call; the finally
				// block detaches them again.
				FInputStream = input;
				FOutputStream = output;
				FReadCache.setStream(FInputStream);
				FWriteCache.setStream(FOutputStream);
				// link the ends of the stream chain to the writer's caches
				((TElPGPStream)FStreams.getItem(0)).setOnRead(new TSBPGPReadEvent(this, "streamRead",
						new Class[]{DestructibleObject.class, DestructibleObject.class, Class.forName("[[B"),
								int.class, Class.forName("[I"), TSBBoolean.class}));
				((TElPGPStream)FStreams.getItem(streamCount - 1))
						.setOnWrite(new TSBPGPWriteEvent(this, "streamWrite",
								new Class[]{DestructibleObject.class, DestructibleObject.class, Class.forName("[B"),
										int.class, int.class}));
				((TElPGPStream)FStreams.getItem(streamCount - 1)).setOnFinish(new TNotifyEvent(this, "streamFinish",
						new Class[]{DestructibleObject.class}));
				// Reset before processing, so only streamFinish from this run ends the loop and
				// FTotalRead counts only this input.
				FFinished = false;
				FTotalRead = 0;
				((TElPGPStream)FStreams.getItem(0)).process(null, null);
				// process all data
				while (!FFinished)
					((TElPGPStream)FStreams.getItem(0)).dataAvailable();
			}
			finally
			{
				FReadCache.setStream(null);
				FWriteCache.setStream(null);
			}
		}
		catch (Throwable fpcExceptionObject)
		{
			// Checked exceptions, such as those from Class.forName, and all other failures leave
			// this method unwrapped.
			throw sneakyThrow(fpcExceptionObject);
		}
	}

	/**
	 * This method chooses the hash algorithm used to sign with the given key.
	 */
	public final int selectSignatureHashAlgorithm(TElPGPCustomSecretKey sKey)
	{
		int result = 0;
		// Key algorithm 17 uses the configured hash only when its digest is at least as long as
		// the key's own hash. Example: a 160-bit key hash with a configured 256-bit hash picks the
		// configured one, while the reverse keeps the key's hash.
		if (sKey.getPublicKeyAlgorithm() == 17)
		{
			// the configured hash is used only if its digest is not shorter than the key's own hash
			if (FHashAlgorithm != 0)
			{
				if (SBUtils.getDigestSizeBits(SBPGPUtils.translateMDAlgorithmFromPGP(sKey.getKeyHashAlgorithm())) <= SBUtils
						.getDigestSizeBits(SBPGPUtils.translateMDAlgorithmFromPGP(FHashAlgorithm)))
					result = FHashAlgorithm;
				else
					result = sKey.getKeyHashAlgorithm();
			}
			else
			{
				result = sKey.getKeyHashAlgorithm();
			}
		}
		else
		{
			if (FHashAlgorithm == 0)
			{
				// With no configured hash, old packets force 1 for every algorithm other than 17.
				if (FUseOldPackets)
				{
					result = 1;
				}
				else
				{
					// Algorithm 19 takes its hash from the key's curve, algorithms 22, 27 and 28
					// use 10, and every other algorithm uses 8.
					switch (sKey.getPublicKeyAlgorithm())
					{
						case 19 :
							result = SBPGPUtils.hashAlgorithmByPGPCurve(sKey.getCurve());
							break;
						case 22 :
						case 27 :
						case 28 :
							result = 10;
							break;
						default:
							result = 8;
							break;
					}
				}
			}
			else
			{
				// A configured hash applies unchanged to every key whose algorithm is not 17.
				result = FHashAlgorithm;
			}
		}
		return result;
	}

	public void setAEADAlgorithm(int value)
	{
		FAEADAlgorithm = value;
	}

	public void setArmor(boolean value)
	{
		FArmor = value;
	}

	public void setArmorBoundary(String value)
	{
		FArmorBoundary = value;
	}

	public void setCompress(boolean value)
	{
		FCompress = value;
	}

	public void setCompressionAlgorithm(int value)
	{
		FCompressionAlgorithm = value;
	}

	public final void setCompressionLevel(int value)
	{
		// Values outside 1..9 are ignored, and the previous level is kept.
		if (value < 1 || value > 9)
			return;
		FCompressionLevel = value;
	}

	public final void setEncryptingKeys(TElPGPKeyring value)
	{
		// Stores a reference only. The keyring is neither copied nor freed by the writer.
		if (FEncryptingKeys != value)
			FEncryptingKeys = value;
	}

	public void setEncryptionType(TSBPGPEncryptionType value)
	{
		FEncryptionType = value;
	}

	/**
	 * The custom file system adapter to use for opening files.
	 */
	public final void setFileSystemAdapter(TElCustomFileSystemAdapter value)
	{
		// The writer frees this adapter in Destroy.
		FFileSystemAdapter = value;
	}

	public void setFilename(String value)
	{
		FFilename = value;
	}

	public void setHashAlgorithm(int value)
	{
		FHashAlgorithm = value;
	}

	public void setInputIsText(boolean value)
	{
		FInputIsText = value;
	}

	public void setOnKeyPassphrase(TSBPGPKeyPassphraseEvent value)
	{
		// Copies the handler into the existing field object rather than keeping the passed one.
		value.fpcDeepCopy(FOnKeyPassphrase);
	}

	public void setOnProgress(TSBPGPProgressEvent value)
	{
		value.fpcDeepCopy(FOnProgress);
	}

	public void setOnTemporaryStream(TSBPGPTemporaryStreamEvent value)
	{
		value.fpcDeepCopy(FOnTemporaryStream);
	}

	public void setPreserveFilePaths(boolean value)
	{
		FPreserveFilePaths = value;
	}

	public void setProtection(TSBPGPProtectionType value)
	{
		FProtection = value;
	}

	public void setSignBufferingMethod(TSBPGPSignBufferingMethod value)
	{
		FSignBufferingMethod = value;
	}

	/**
	 * Keyring with private keys used for signing data.
	 */
	public final void setSigningKeys(TElPGPKeyring value)
	{
		// Stores a reference only. It must be assigned before sign or encryptAndSign, which reject
		// a null keyring.
		if (FSigningKeys != value)
			FSigningKeys = value;
	}

	public void setSymmetricKeyAlgorithm(int value)
	{
		FSymmetricKeyAlgorithm = value;
	}

	public void setTextCompatibilityMode(boolean value)
	{
		FTextCompatibilityMode = value;
	}

	public void setTimestamp(Date value)
	{
		FTimestamp = value;
	}

	public void setUndefInputLength(boolean value)
	{
		FUndefInputLength = value;
	}

	public void setUseNewFeatures(boolean value)
	{
		FUseNewFeatures = value;
	}

	public void setUseOldPackets(boolean value)
	{
		FUseOldPackets = value;
	}

	public void setUsePadding(boolean value)
	{
		FUsePadding = value;
	}

	/**
	 * The method signs the data in the input stream.
	 *  
	 * @param input The input stream. 
	 * @param output The output stream.
	 * @param detachedSignature Pass {@code true} to create detached signature. Pass {@code false} to create regular signed message.
	 * @param dataLen Number of bytes to sign.
	 */
	public final void sign(TElStream input, TElStream output, boolean detachedSignature, long dataLen)
	{
		long pos = 0;
		int i = 0;
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(2))
		{
			throw new EElLicenseError(
					"Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		// Rejected before hashing, since there would be no keys to sign with.
		if (FSigningKeys == null)
		{
			throw new EElPGPWriterException("Keyring property is not assigned");
		}
		if (1 - SBUtils.getTimeLen() != 0)
		{
			SBPGPUtils.tickCounter();
		}
		try
		{
			// regular signed message
			if (!detachedSignature)
			{
				TElStream tempStream;
				// A non-zero ordinal reads the input a second time after rewinding it to pos.
				// Ordinal 0 copies the data into a temporary stream during hashing.
				if (FSignBufferingMethod.fpcOrdinal() != 0)
				{
					tempStream = null;
					pos = SBStreams.streamPosition(input);
				}
				else
				{
					tempStream = createTemporaryStream();
					// pos is taken before the copy is written, so rewinding lands at the start of
					// this copy.
					pos = SBStreams.streamPosition(tempStream);
				}
				// dataLen is passed as given; zero makes calculateHash read the rest of the input,
				// or read until it is empty.
				calculateHash(input, tempStream, dataLen);
				calculateSignatures();
				if (FSignBufferingMethod.fpcOrdinal() != 1)
				{
					input = tempStream;
				}
				SBStreams.setStreamPosition(input, pos);
				// Set after the rewind: either the given length, or the remaining size of the
				// stream now being read, which for the temporary copy is the whole copy.
				if (dataLen != 0)
					FBytesLeft = dataLen;
				else if (!FUndefInputLength)
				{
					pos = SBStreams.streamPosition(input);
					FBytesLeft = SBStreams.streamSize(input) - pos;
				}
				else
					FBytesLeft = -1;
				// 9 is envelope plus embedded signatures (1|8), and 11 adds compression. Signing
				// alone never sets the encryption bit.
				i = !FCompress ? 9 : 11;
				if (FArmor)
				{
					i |= 16;
					String boundary = SBStrUtils.stringTrim(FArmorBoundary);
					if (boundary == null || boundary.length() == 0)
						FArmorBoundary = "PGP MESSAGE";
				}
				createStreamSequence(i);
			}
			else
			{
				// Detached signing hashes without keeping a copy, because only the signatures are
				// written.
				calculateHash(input, null, dataLen);
				calculateSignatures();
				// An empty signature list means no enabled signing-capable key was found, so
				// nothing would be written.
				if (FSignatures.getCount() == 0)
				{
					throw new EElPGPWriterException("No secret keys");
				}
				// Unarmored detached signatures go straight to output, one after another. The
				// finally block still runs after the return.
				if (!FArmor)
				{
					for (i = 0; i <= FSignatures.getCount() - 1; i++)
						((TElPGPSignature)FSignatures.getItem(i)).saveToStream(output);
					return;
				}
				else
				{
					String boundary = SBStrUtils.stringTrim(FArmorBoundary);
					if (boundary == null || boundary.length() == 0)
						FArmorBoundary = "PGP SIGNATURE";
					// Only the armoring stage is built, and the serialized signatures become its
					// input.
					createStreamSequence(16);
					// copy all signature data to temporary stream
					FTempStream = new TElMemoryStream();
					// The writer owns this memory stream, so the finally block frees it.
					TSBBoolean.assign(true).fpcDeepCopy(FDestroyTempStream);
					for (i = 0; i <= FSignatures.getCount() - 1; i++)
						((TElPGPSignature)FSignatures.getItem(i)).saveToStream(FTempStream);
					SBStreams.setStreamPosition(FTempStream, 0);
					// FBytesLeft is the total size of the serialized signatures, so streamRead
					// stops after them.
					FBytesLeft = SBStreams.streamSize(FTempStream);
					// set the temporary stream as input stream
					input = FTempStream;
				}
			}
			processStreamSequence(input, output);
		}
		finally
		{
			if (FTempStream != null)
			{
				if (!TSBBoolean.assign(FDestroyTempStream))
				{
					FTempStream.setLength(0);
					FTempStream.setPosition(0);
				}
				else
				{
					Object[] tempVar = new Object[]{FTempStream};
					SBUtils.freeAndNil(tempVar);
					FTempStream = (TElStream)tempVar[0];
				}
			}
			clearSignatures();
		}
	}

	/**
	 * This method signs the file with the set of private keys found in signing keyring.
	 * 
	 * @param inputFile Name of file to sign.
	 * @param outputFile The name of file to store to.
	 * @param detachedSignature Set it to {@code true} to create a detached signature.
	 */

	public final void signFile(String inputFile, String outputFile, boolean detachedSignature)
	{
		TElStream input = null;
		TElStream output = null;
		int result = 0;
		TElCustomFileSystemAdapter adapter = currentFSAdapter();
		TElVFSOutputFileStream fileStream = new TElVFSOutputFileStream();
		fileStream.Stream = null;
		// Same opening rules as the other file variants. The input is freed if the output cannot
		// be opened.
		result = adapter.getFileStream(inputFile, 1,
				TSBFileShareMode.ssmDenyWrite, fileStream);
		if (result != 0)
			SBCustomFSAdapter.raiseVFSAdapterError(result, inputFile);
		input = fileStream.Stream;
		fileStream.Stream = null;
		result = adapter.getFileStream(outputFile, 4,
				TSBFileShareMode.ssmExclusive, fileStream);
		if (result != 0)
		{
			Object[] tempVar = new Object[]{input};
			SBUtils.freeAndNil(tempVar);
			input = (TElStream)tempVar[0];
			SBCustomFSAdapter.raiseVFSAdapterError(result, outputFile);
		}
		output = fileStream.Stream;
		try
		{
			// A length of 0 signs the whole file, or reads until empty when FUndefInputLength is
			// set.
			sign(input, output, detachedSignature, 0);
		}
		finally
		{
			Object[] tempVar1 = new Object[]{input};
			SBUtils.freeAndNil(tempVar1);
			input = (TElStream)tempVar1[0];
			Object[] tempVar2 = new Object[]{output};
			SBUtils.freeAndNil(tempVar2);
			output = (TElStream)tempVar2[0];
			Object[] tempVar3 = new Object[]{fileStream};
			SBUtils.freeAndNil(tempVar3);
			fileStream = (TElVFSOutputFileStream)tempVar3[0];
		}
	}

	/**
	 * This method signs the files provided on the streams from the input list into one output stream.
	 */
	public final void signFiles(TElStringList inputStreamNames, ArrayList inputStreams,
			String outputStreamName, TElStream outputStream)
	{
		try
		{
			TSBBoolean useTempStream = new TSBBoolean();
			if (SBStrUtils.stringIsEmpty(outputStreamName))
			{
				// The name is required even when outputStream is supplied, because it becomes the
				// envelope filename.
				throw new EElPGPWriterException("The output stream must have some name");
			}
			TElStream tarStream = packFilesToTar(inputStreamNames, inputStreams, useTempStream);
			try
			{
				String oldFN = "";
				TElStream output = outputStream;
				// create output stream if needed
				if (outputStream == null)
				{
					// With a null outputStream, a file is created under the given name and closed
					// below. Only its file-name part is used for the envelope.
					output = new TElFileStream(outputStreamName, "rw", false);
					outputStreamName = SBStrUtils.sbExtractFileName(outputStreamName);
				}
				try
				{
					// fix filename in specs
					oldFN = FFilename;
					// The envelope filename becomes the output name with a tar extension for this
					// call only. sign then runs as a regular signed message, not a detached
					// signature.
					FFilename = SBStrUtils.replaceExt(outputStreamName, "tar");
					// sign
					sign(tarStream, output, false, 0);
					// restore specs
					FFilename = oldFN;
				}
				finally
				{
					// close output stream
					if (outputStream == null)
					{
						Object[] tempVar = new Object[]{output};
						SBUtils.freeAndNil(tempVar);
						output = (TElStream)tempVar[0];
					}
				}
			}
			finally
			{
				// The tar stream is freed only when packFilesToTar reported that the writer owns
				// it.
				if (TSBBoolean.assign(useTempStream))
				{
					Object[] tempVar1 = new Object[]{tarStream};
					SBUtils.freeAndNil(tempVar1);
					tarStream = (TElStream)tempVar1[0];
				}
			}
		}
		catch (Throwable e)
		{
			throw sneakyThrow(e);
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The unchecked cast lets a checked throwable escape. The declared RuntimeException return
		// lets callers write throw sneakyThrow(e), so the compiler treats that path as ending.
		throw (T) thrown;
	}
}
