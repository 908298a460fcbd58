/*
 * Protects data-storage objects. Object content is encrypted in CTR mode through chunked
 * encrypting and decrypting streams, and can be authenticated either by one whole-object digest or
 * by per-block digests. The data key is wrapped for recipients by key protection handlers, and
 * everything is serialized as ASN.1 security metadata plus an optionally signed trailer. On write,
 * writeObject obtains key material, encrypts the protected user data, layers the streams, wraps
 * the key and saves metadata, then re-saves it once digests produced by the write are known. On
 * read, prepareDecryption unwraps the key through the first handler that has it, and
 * prepareReadStream builds the stream chain. readObject or readBlock then compare the digests
 * gathered while reading with those that internalLoad and internalLoadTrailer placed in shared
 * fields such as FAuthDigests, FAuthDigestValue and FSerializedMetadata.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TaggedFields;

import obnorix.Base.ArrayList;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCRC;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBPKCS7;
import obnorix.Base.SBPKCS7Utils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElMessageSigner;
import obnorix.Base.TElMessageVerifier;
import obnorix.Base.TElPKCS7Issuer;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElStream;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TElSymmetricKeyAndBlockLengths;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;

public class TElDefaultDataStorageSecurityHandler extends TElCustomDataStorageSecurityHandler
{
	/**
	 * OID of the authentication digest; saveAuthInfo refreshes it from FAuthDigestAlgInt on every
	 * save, and processAuthInfo sets it from loaded metadata.
	 */
	protected byte[] FAuthDigestAlgOID;
	protected byte[] FAuthDigestAlgParams;
	/**
	 * Whole-object digest used by basic authentication. It is filled by the encrypting stream's
	 * hash callback or by writeObject after a write, and by processAuthInfo or internalLoadTrailer
	 * on load. Reads compare the decrypting stream's hash with it.
	 */
	protected byte[] FAuthDigestValue;
	/**
	 * Cached MAC key kept together with FCachedEncryptionKey and FCachedIV; generateKeyAndIV
	 * reuses all three as soon as any one of them is non-empty.
	 */
	protected byte[] FCachedMACKey;
	/**
	 * DER OCTET STRING holding the data IV. prepareKeyEncryption writes it, internalSave stores it
	 * as the data encryption algorithm parameters, and prepareDecryption unwraps the IV from it.
	 */
	protected byte[] FDataEncryptionAlgorithmParams;
	/**
	 * Recipient certificates; prepareKeyEncryption puts them all into one enveloped-data key
	 * handler, and prepareDecryption and canDecrypt hand them to such handlers for unwrapping.
	 */
	protected TElCustomCertStorage FEncryptionCertificates;
	/**
	 * When set, internalSaveTrailer signs the trailer and prepareSigning drops extended
	 * authentication; the same storage is given to the verifier when reading a signed trailer.
	 */
	protected TElCustomCertStorage FSigningCertificates;
	protected TSBDataStorageSecHandlerSignatureFoundEvent FOnSignatureFound = new TSBDataStorageSecHandlerSignatureFoundEvent();
	protected TSBDataStorageSecHandlerSigningPreparedEvent FOnSigningPrepared = new TSBDataStorageSecHandlerSigningPreparedEvent();
	/**
	 * Data cipher identifier; prepareEncryption rejects it unless getOIDByAlgorithm maps it to an
	 * OID. The value 28682 is handled apart throughout: empty key and IV, a plain key handler, and
	 * user data copied without encryption.
	 */
	protected int FDataEncryptionAlgorithmInt = 28677;
	/**
	 * Key-wrapping algorithm. The value 32767 counts as not set, and prepareKeyEncryption refuses
	 * it as soon as certificates or generic keys need wrapping.
	 */
	protected int FKeyEncryptionAlgorithm = 32767;
	/**
	 * Key protection handlers in metadata order. This object owns them and frees them in
	 * clearKeyProtectionHandlers and reset.
	 */
	protected ArrayList FKeyProtectionHandlers = new ArrayList();
	//Data properties
	protected TElRelativeDistinguishedName FDataProps;
	//Data size
	protected long FDataSize;
	//Authentication
	protected TSBDSDataAuthInfoType FAuthInfoType;
	/**
	 * Ordinal 0 stores block digests in metadata (local), 1 appends them after the data, 2 embeds
	 * one after each block; saveAuthInfo and processAuthInfo use this mapping.
	 */
	protected TSBDSDigestLocation FAuthDigestLocation;
	protected int FAuthDigestAlgInt;
	/**
	 * Plaintext bytes covered by each block digest in extended mode; every block offset and count
	 * computation divides by it, so it must be positive.
	 */
	protected long FAuthBlockSize;
	/**
	 * Bytes per block digest; it is also the stride of embedded and appended digests in the raw
	 * data.
	 */
	protected int FAuthHashSize;
	/**
	 * Length of the random MAC key that generateKeyAndIV creates for authenticated streams.
	 */
	protected int FAuthKeyLen;
	/**
	 * TElDSDataBlockHash records for the local digest location, one per block, at offsets 0, B, 2B
	 * and so on. This object owns and frees them.
	 */
	protected ArrayList FAuthDigests;
	// When set to true, key material will be cached and used for all further operations
	protected boolean FCacheEncryptionKey;
	//Key memory
	protected byte[] FCachedEncryptionKey;
	protected byte[] FCachedIV;
	/**
	 * Symmetric wrapping keys, each of which gets its own encrypted-data key handler. A non-empty
	 * list also satisfies the key material check in prepareEncryption.
	 */
	protected TElByteArrayList FGenericEncryptionKeys;
	//ASN.1 format version
	protected int FVersion;
	//Object encoding
	protected TElCustomDataStorageEncodingHandler FEncodingHandler;
	/**
	 * True only when processDataInfo created FEncodingHandler through the factory, so that
	 * releaseEncodingHandler frees it. Handlers supplied by the caller are only dropped.
	 */
	protected boolean FReleaseEncodingHandler;
	//Protected user data
	protected byte[] FEncryptedProtectedUserData;
	/**
	 * Plaintext protected user data. encryptProtectedUserData turns it into
	 * FEncryptedProtectedUserData, and tryDecryptProtectedUserData fills it from that field.
	 */
	protected byte[] FDecryptedProtectedUserData;
	protected byte[] FUnprotectedUserData;
	/**
	 * Metadata bytes last produced by internalSave or read by internalLoad. calculateMetadataHash
	 * hashes exactly these bytes, so a trailer hash is only valid against that metadata.
	 */
	protected byte[] FSerializedMetadata;
	// Signature
	protected int FSignatureHashAlgorithm;
	// Space reserved in the trailer
	protected int FExtraTrailerSpace;
	/**
	 * Set by verifyAndExtractContent after each verification attempt; internalLoadTrailer clears
	 * it before parsing.
	 */
	protected boolean FSignatureFound;
	protected TElMessageVerifier FSignatureVerifier;
	/**
	 * Result code of the last signature verification, or -1 when no signature was verified.
	 */
	protected int FSignatureVerificationResult;
	/**
	 * True only when the trailer supplied a whole-object digest that matched the auth algorithm
	 * while basic authentication was in effect.
	 */
	protected boolean FObjectIntegrityRecordAvailable;
	protected boolean FMetadataIntegrityRecordAvailable;
	/**
	 * Decrypting stream of a read in progress. getProcessingStream hands it out instead of
	 * building a second one, and releaseProcessingStream leaves it alone. It is set only inside
	 * readObject and readBlock and cleared in their finally blocks.
	 */
	protected TElStream FCurrDecStream;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Appends a property SEQUENCE {OID, value} to ASN1Cs1. Value is already complete DER from
	 * generateHashStructure, so its tag is written without a header and its bytes enter the output
	 * unchanged. internalLoadTrailer reads such pairs back as {OID, hash structure}.
	 */
	public static final void addOIDValuePair(DataStorageSaveUnsignedTrailerContentVars Context, TElASN1ConstrainedTag ASN1Cs1, byte[] OID, byte[] Value)
	{
		TElASN1ConstrainedTag ASN1Cs2 = (TElASN1ConstrainedTag)ASN1Cs1.getField(ASN1Cs1.addField(true));
		TElASN1SimpleTag ASN1Sp = (TElASN1SimpleTag)TaggedFields.addTaggedField(ASN1Cs2, (byte)48, false);
		ASN1Sp.setTagId((byte)6);
		ASN1Sp.setContent(OID);
		ASN1Sp = (TElASN1SimpleTag)ASN1Cs2.getField(ASN1Cs2.addField(false));
		ASN1Sp.setWriteHeader(false);
		ASN1Sp.setContent(Value);
	}

	/**
	 * Copies an object under new metadata. prepareSigning and prepareEncryption settle the auth
	 * type and key material, prepareKeyEncryption wraps that key and stores the IV in the
	 * algorithm parameters, and save() produces the metadata handed to dsRawCopyObject. Key, IV
	 * and MAC key are wiped in the finally block whether or not the copy succeeds.
	 */
	@Override
	public TElCustomDataStorageObject copyObject(TElCustomDataStorage DataStorage, TElCustomDataStorageObject AnObject, DestructibleObject AnOwner)
	{
		TElCustomDataStorageObject Result;
		prepareSigning();
		byte[][] KeyRef = new byte[][]{new byte[0]};
		byte[][] IVRef = new byte[][]{new byte[0]};
		byte[][] MACKeyRef = new byte[][]{new byte[0]};
		prepareEncryption(KeyRef, IVRef, MACKeyRef);
		byte[] Key = KeyRef[0];
		byte[] IV = IVRef[0];
		byte[] MACKey = MACKeyRef[0];
		try
		{
			prepareKeyEncryption(Key, IV, MACKey);
			byte[] Metadata = save();
			try
			{
				Result = DataStorage.dsRawCopyObject(AnObject, AnOwner, Metadata, false, new TSBDataStorageProgressFunc(DataStorage, "dsDefaultProgressFunc", new Class[]{TSBDataStorageOperation.class, long.class, long.class, DestructibleObject.class, TSBBoolean.class}));
			}
			finally
			{
				SBUtils.releaseArray(new byte[][]{Metadata});
			}
		}
		finally
		{
			SBUtils.releaseArray(new byte[][]{Key});
			SBUtils.releaseArray(new byte[][]{IV});
			SBUtils.releaseArray(new byte[][]{MACKey});
		}
		return Result;
	}

	/**
	 * During readObject or readBlock it returns the in-progress decrypting stream, so the storage
	 * and this handler share one stream. Otherwise it unwraps the key again and builds a new
	 * stream over the whole object (offset 0, size 0). releaseProcessingStream frees such a stream
	 * and checks its basic digest.
	 */
	@Override
	public TElStream getProcessingStream(TElCustomDataStorage DataStorage, TElStream Stream, TElCustomDataStorageObject AnObject, DestructibleObject AnOwner)
	{
		TElStream Result = FCurrDecStream;
		if (Result == null)
		{
			byte[][] KeyRef = new byte[][]{new byte[0]};
			byte[][] IVRef = new byte[][]{new byte[0]};
			byte[][] MACKeyRef = new byte[][]{new byte[0]};
			prepareDecryption(KeyRef, IVRef, MACKeyRef);
			Result = prepareReadStream(KeyRef[0], IVRef[0], MACKeyRef[0], Stream, 0L, 0L);
		}
		return Result;
	}

	/**
	 * Registered by prepareWriteStream for basic authentication. It copies the encrypting stream's
	 * final hash into FAuthDigestValue so the next save() records it. Any other sender empties the
	 * value.
	 */
	public final void handleEncStreamHashResultAvailable(DestructibleObject Sender)
	{
		if (!(Sender instanceof TElChunkedEncryptingStream))
		{
			FAuthDigestValue = new byte[0];
		}
		else
		{
			FAuthDigestValue = SBBufferUtils.cloneArray(((TElChunkedEncryptingStream)Sender).getHashResult());
		}
	}

	/**
	 * Reads Size plaintext bytes starting at Offset, decrypting them and, in extended mode,
	 * checking each block's digest. Size is first clamped to the end of the data: with FDataSize
	 * 5000, Offset 4096 and Size 2048, Remaining is 904 and Size becomes 904. Any error in the
	 * body is rethrown unchanged.
	 */
	@Override
	public void readBlock(TElCustomDataStorage DataStorage, long Offset, long Size, TElStream Stream, long[] Result, TElCustomDataStorageObject AnObject, DestructibleObject AnOwner)
	{
		try
		{
			byte[] HashBuf = new byte[0];
			// Encoding handlers that cannot decode from an arbitrary position make block reads
			// impossible, so they are refused before any key is unwrapped.
			if ((FEncodingHandler != null) && !FEncodingHandler.isFeatureSupported(TSBEncodingHandlerFeature.ehfRandomAccessDecoding))
			{
				throw new EElDataStorageSecurityHandlerError("Random access to encoded objects is not supported");
			}
			long Remaining = FDataSize - Offset;
			if (Remaining < Size)
			{
				Size = Remaining;
			}
			byte[][] KeyRef = new byte[][]{new byte[0]};
			byte[][] IVRef = new byte[][]{new byte[0]};
			byte[][] MACKeyRef = new byte[][]{new byte[0]};
			prepareDecryption(KeyRef, IVRef, MACKeyRef);
			byte[] Key = KeyRef[0];
			byte[] IV = IVRef[0];
			byte[] MACKey = MACKeyRef[0];
			// The stream is built with the plaintext offset and size; prepareReadStream scales
			// them itself when digests are embedded.
			TElStream DecStream = prepareReadStream(Key, IV, MACKey, Stream, Offset, Size);
			try
			{
				// Publishing the stream lets getProcessingStream return this same stream to the
				// storage during the raw read.
				FCurrDecStream = DecStream;
				// Embedded digests enlarge each block by the hash size
				if ((FAuthInfoType.fpcOrdinal() == 2) && (FAuthDigestLocation.fpcOrdinal() == 2))
				{
					// Stored blocks each carry a digest, so the raw range grows. With block 1024,
					// hash 16, Offset 2048 and Size 3000: BlockCount is 2999/1024+1 = 3,
					// FullBlockSize is 1040, Size becomes 3120 and Offset becomes 2*1040 = 2080.
					long BlockSize = FAuthBlockSize;
					long BlockCount = (Size - 1L) / BlockSize + 1L;
					long FullBlockSize = FAuthHashSize + BlockSize;
					Size = BlockCount * FullBlockSize;
					Offset = Offset / BlockSize * FullBlockSize;
				}
				// ReadCount starts from the caller's Result value and comes back holding the
				// number of raw bytes actually read.
				long[] ReadCount = new long[]{Result[0]};
				// The progress callback names the storage's dsDefaultProgressFunc together with
				// the parameter types it takes.
				TSBDataStorageProgressFunc ProgressFunc = new TSBDataStorageProgressFunc(DataStorage, "dsDefaultProgressFunc", new Class[]{TSBDataStorageOperation.class, long.class, long.class, DestructibleObject.class, TSBBoolean.class});
				DataStorage.dsSafeRawReadBlock(Offset, Size, DecStream, ReadCount, AnObject, this, AnOwner, ProgressFunc);
				Result[0] = ReadCount[0];
				int I;
				int Stop;
				if ((FAuthInfoType.fpcOrdinal() == 2) && (FAuthDigestLocation.fpcOrdinal() == 2) && (Result[0] != 0L))
				{
					// Fewer bytes than requested means the range ended in a partial block, so both
					// stream layers are finalized to flush and check that last block.
					if ((Result[0] < Size) && (DecStream instanceof TElChunkedDecryptingStream))
					{
						((TElChunkedDecryptingStream)DecStream).finalizeOutput();
						if (((TElChunkedDecryptingStream)DecStream).getDestStream() instanceof TElAuthenticatedDataReadStream)
						{
							((TElAuthenticatedDataReadStream)((TElChunkedDecryptingStream)DecStream).getDestStream()).finalizeOutput();
						}
					}
					// Excluding the embedded digests from the read count
					long ReadSize = Result[0];
					long HashSize = FAuthHashSize;
					// The raw count includes one digest per stored block. Reading 3120 raw bytes
					// with block 1024 and hash 16 gives 3119/1040+1 = 3 digests, so 3120 - 48 =
					// 3072 plaintext bytes are reported.
					Result[0] = ReadSize - ((ReadSize - 1L) / (FAuthBlockSize + HashSize) + 1L) * HashSize;
				}
				else if ((FAuthInfoType.fpcOrdinal() == 2) && (FAuthDigestLocation.fpcOrdinal() == 1) && (Result[0] != 0L))
				{
					// With appended digests the data stream only collects the digests it computed;
					// the stored ones are fetched separately from after the data and compared
					// here.
					if (DecStream instanceof TElChunkedDecryptingStream)
					{
						((TElChunkedDecryptingStream)DecStream).finalizeOutput();
						if (((TElChunkedDecryptingStream)DecStream).getDestStream() instanceof TElAuthenticatedDataReadStream)
						{
							((TElAuthenticatedDataReadStream)((TElChunkedDecryptingStream)DecStream).getDestStream()).finalizeOutput();
						}
					}
					// Appended digests are stored after the data
					long HashSize = FAuthHashSize;
					long BlockSize = FAuthBlockSize;
					// Digests follow the FDataSize data bytes in block order. With FDataSize
					// 10000, Offset 2048, block 1024 and hash 16, DigestsOffset is 10000 + 2*16 =
					// 10032, and a Size of 3000 gives DigestsSize 16*3 = 48.
					long DigestsOffset = FDataSize + Offset / BlockSize * HashSize;
					long DigestsSize = HashSize * ((Size - 1L) / BlockSize + 1L);
					TElMemoryStream DigestsStream = new TElMemoryStream();
					try
					{
						// The digests are encrypted under the same key and IV in CTR mode, so a
						// separate decrypting stream positioned at DigestsOffset writes their
						// plaintext into DigestsStream.
						TElChunkedDecryptingStream DigestsDecStream = new TElChunkedDecryptingStream(DigestsStream, FDataEncryptionAlgorithmInt, TSBSymmetricCryptoMode.cmCTR, Key, IV, DigestsOffset, DigestsSize, null, false);
						try
						{
							// The byte count returned here is discarded; a short digest read is
							// caught by the length check against the cached digest count below.
							DataStorage.dsSafeRawReadBlock(DigestsOffset, DigestsSize, DigestsDecStream, new long[]{0L}, AnObject, this, AnOwner, new TSBDataStorageProgressFunc());
						}
						finally
						{
							SBUtils.freeAndNil(new Object[]{DigestsDecStream});
						}
						if (((TElChunkedDecryptingStream)DecStream).getDestStream() instanceof TElAuthenticatedDataReadStream)
						{
							TElAuthenticatedDataReadStream DestStream = (TElAuthenticatedDataReadStream)((TElChunkedDecryptingStream)DecStream).getDestStream();
							int Count = DestStream.getCachedDigests().getCount();
							// Each block the data stream authenticated needs exactly one stored
							// digest, so a count mismatch fails before any digest is compared.
							if (FAuthHashSize * Count != SBStreams.streamSize(DigestsStream))
							{
								throw new EElDataStorageSecurityHandlerError("Data authentication failed");
							}
							DigestsStream.setPosition(0L);
							// Digest is a single FAuthHashSize buffer that is refilled for each
							// stored digest in turn.
							byte[] Digest = (byte[])ArrayHelper.setLength(HashBuf, new byte[FAuthHashSize], false, true);
							Stop = DestStream.getCachedDigests().getCount() - 1;
							for (I = 0; I <= Stop; I++)
							{
								if (DigestsStream.read(Digest, 0, (Digest != null ? Digest.length : 0)) != FAuthHashSize)
								{
									throw new EElDataStorageSecurityHandlerError("Data authentication failed");
								}
								if (!SBBufferUtils.compareContent(Digest, DestStream.getCachedDigests().getItem(I)))
								{
									throw new EElDataStorageSecurityHandlerError("Data authentication failed");
								}
							}
						}
					}
					finally
					{
						SBUtils.freeAndNil(new Object[]{DigestsStream});
					}
				}
				else if ((FAuthInfoType.fpcOrdinal() == 2) && (FAuthDigestLocation.fpcOrdinal() == 0) && (Result[0] != 0L))
				{
					// The local location keeps all block digests in metadata, already loaded into
					// FAuthDigests by processAuthInfo.
					if (DecStream instanceof TElChunkedDecryptingStream)
					{
						((TElChunkedDecryptingStream)DecStream).finalizeOutput();
						if (((TElChunkedDecryptingStream)DecStream).getDestStream() instanceof TElAuthenticatedDataReadStream)
						{
							((TElAuthenticatedDataReadStream)((TElChunkedDecryptingStream)DecStream).getDestStream()).finalizeOutput();
						}
					}
					if (((TElChunkedDecryptingStream)DecStream).getDestStream() instanceof TElAuthenticatedDataReadStream)
					{
						TElAuthenticatedDataReadStream DestStream = (TElAuthenticatedDataReadStream)((TElChunkedDecryptingStream)DecStream).getDestStream();
						long BlockSize = FAuthBlockSize;
						// Local digests are indexed by absolute block number. With block 1024,
						// Offset 3072 and Size 2000: FirstBlock is 3, LastIndex is 1999/1024 = 1
						// and BlockCount is 2, so FAuthDigests items 3 and 4 must exist and match
						// the two cached digests.
						long FirstBlock = Offset / BlockSize;
						long LastIndex = (Size - 1L) / BlockSize;
						long BlockCount = LastIndex + 1L;
						// The second condition keeps the loop below from indexing past the digests
						// loaded from metadata.
						if ((DestStream.getCachedDigests().getCount() != BlockCount) || (FirstBlock + BlockCount > FAuthDigests.getCount()))
						{
							throw new EElDataStorageSecurityHandlerError("Data authentication failed");
						}
						Stop = (int)LastIndex;
						for (I = 0; I <= Stop; I++)
						{
							if (!SBBufferUtils.compareContent(((TElDSDataBlockHash)FAuthDigests.getItem((int)(FirstBlock + I))).getHash(), DestStream.getCachedDigests().getItem(I)))
							{
								throw new EElDataStorageSecurityHandlerError("Data authentication failed");
							}
						}
					}
				}
			}
			finally
			{
				// FCurrDecStream is cleared before the stream is freed so getProcessingStream
				// cannot hand out a freed stream; key material is wiped even when authentication
				// throws.
				FCurrDecStream = null;
				SBUtils.freeAndNil(new Object[]{DecStream});
				SBUtils.releaseArray(new byte[][]{Key});
				SBUtils.releaseArray(new byte[][]{IV});
				SBUtils.releaseArray(new byte[][]{MACKey});
			}
		}
		catch (Throwable Error)
		{
			// rethrow lets checked exceptions pass through unchanged even though this method
			// declares none.
			throw rethrow(Error);
		}
	}

	/**
	 * Reads and decrypts the whole object through the storage's raw reader, then checks
	 * authentication. Basic mode compares the decrypting stream's hash with FAuthDigestValue.
	 * Extended mode with local digests compares every block digest collected during the read with
	 * FAuthDigests, count first. Keys come from prepareDecryption, so metadata and handlers must
	 * already be loaded.
	 */
	@Override
	public void readObject(TElCustomDataStorage DataStorage, TElStream Stream, TElCustomDataStorageObject AnObject, DestructibleObject AnOwner) throws ClassNotFoundException
	{
		SBUtils.emptyArray();
		byte[][] KeyRef = new byte[][]{new byte[0]};
		byte[][] IVRef = new byte[][]{new byte[0]};
		byte[][] MACKeyRef = new byte[][]{new byte[0]};
		prepareDecryption(KeyRef, IVRef, MACKeyRef);
		byte[] Key = KeyRef[0];
		byte[] IV = IVRef[0];
		byte[] MACKey = MACKeyRef[0];
		TElStream DecStream = prepareReadStream(Key, IV, MACKey, Stream, 0L, 0L);
		try
		{
			// The inner finally clears FCurrDecStream even when the raw read throws, so the stream
			// never stays published after the read.
			FCurrDecStream = DecStream;
			try
			{
				DataStorage.dsSafeRawReadObject(DecStream, AnObject, this, AnOwner, new TSBDataStorageProgressFunc(DataStorage, "dsDefaultProgressFunc", new Class[]{TSBDataStorageOperation.class, long.class, long.class, DestructibleObject.class, TSBBoolean.class}));
			}
			finally
			{
				FCurrDecStream = null;
			}
			// finalizeOutput flushes the last partial chunk, so the hash and cached digests cover
			// all data before they are compared.
			if (DecStream instanceof TElChunkedDecryptingStream)
			{
				((TElChunkedDecryptingStream)DecStream).finalizeOutput();
				// Without an authenticated layer, the only check possible is the basic
				// whole-object hash; other auth types pass without a comparison here.
				if (!(((TElChunkedDecryptingStream)DecStream).getDestStream() instanceof TElAuthenticatedDataReadStream))
				{
					if ((FAuthInfoType.fpcOrdinal() == 1) && !SBBufferUtils.compareContent(((TElChunkedDecryptingStream)DecStream).getHashResult(), FAuthDigestValue))
					{
						throw new EElDataStorageSecurityHandlerError("Data authentication failed");
					}
				}
				else
				{
					TElAuthenticatedDataReadStream DestStream = (TElAuthenticatedDataReadStream)((TElChunkedDecryptingStream)DecStream).getDestStream();
					// Finalizing the authenticated layer completes the last block's digest, so its
					// cached digest count can match the count in metadata.
					DestStream.finalizeOutput();
					if ((FAuthInfoType.fpcOrdinal() == 2) && (FAuthDigestLocation.fpcOrdinal() == 0))
					{
						if (FAuthDigests.getCount() != DestStream.getCachedDigests().getCount())
						{
							throw new EElDataStorageSecurityHandlerError("Data authentication failed");
						}
						int I;
						int Stop = DestStream.getCachedDigests().getCount() - 1;
						for (I = 0; I <= Stop; I++)
						{
							if (!SBBufferUtils.compareContent(DestStream.getCachedDigests().getItem(I), ((TElDSDataBlockHash)FAuthDigests.getItem(I)).getHash()))
							{
								throw new EElDataStorageSecurityHandlerError("Data authentication failed");
							}
						}
					}
				}
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{DecStream});
			SBUtils.releaseArray(new byte[][]{Key});
			SBUtils.releaseArray(new byte[][]{IV});
			SBUtils.releaseArray(new byte[][]{MACKey});
		}
	}

	/**
	 * Only confirms that the storage holds security metadata for the object, throwing
	 * EElDataStorageError when it does not; the fetched bytes are wiped without being parsed.
	 */
	public final void readSecurityInfo(TElCustomDataStorage DataStorage, TElCustomDataStorageObject AnObject, DestructibleObject AnOwner)
	{
		byte[][] MetadataRef = new byte[][]{new byte[0]};
		boolean Found = DataStorage.dsGetSecMetadata(AnObject, AnOwner, MetadataRef);
		byte[] Metadata = MetadataRef[0];
		if (!Found)
		{
			throw new EElDataStorageError("Object does not exist");
		}
		SBUtils.releaseArray(new byte[][]{Metadata});
	}

	/**
	 * Writes the auth record as {OID, OCTET STRING}, where the octet string wraps the DER of a
	 * mode-specific SEQUENCE; processAuthInfo parses this shape. Basic mode holds
	 * {AlgorithmIdentifier, OCTET digest}. Extended mode holds {AlgorithmIdentifier, INTEGER block
	 * size, INTEGER hash size, ENUMERATED location}, plus a SEQUENCE of block digests for the
	 * local location. No authentication leaves the octet string empty.
	 */
	public final void saveAuthInfo(TElASN1ConstrainedTag Tag)
	{
		byte[] Encoded = new byte[0];
		TElASN1SimpleTag OIDTag = (TElASN1SimpleTag)TaggedFields.addTaggedField(Tag, (byte)48, false);
		OIDTag.setTagId((byte)6);
		TElASN1SimpleTag ValueTag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
		ValueTag.setTagId((byte)4);
		// Ordinal 0 is the no-authentication case, written by the else branch with the none OID.
		if (FAuthInfoType.fpcOrdinal() != 0)
		{
			if (getAuthInfoType().fpcOrdinal() == 1)
			{
				OIDTag.setContent(TByteArrayConst.assign_2(SBDataStorage.SB_OID_ELDOS_AUTHINFO_BASIC));
				TElASN1ConstrainedTag AuthTag = new TElASN1ConstrainedTag();
				try
				{
					AuthTag.setTagId((byte)48);
					// FAuthDigestAlgOID is reassigned from FAuthDigestAlgInt as a side effect, so
					// the field always matches what was written.
					SBPKCS7Utils.saveAlgorithmIdentifier((TElASN1ConstrainedTag)AuthTag.getField(AuthTag.addField(true)), FAuthDigestAlgOID = SBConstants.getOIDByAlgorithm(FAuthDigestAlgInt), FAuthDigestAlgParams, (byte)0, true);
					TElASN1SimpleTag DigestTag = (TElASN1SimpleTag)AuthTag.getField(AuthTag.addField(false));
					DigestTag.setTagId((byte)4);
					DigestTag.setContent(FAuthDigestValue);
					byte[][] Buffer = new byte[][]{Encoded};
					int[] SizeRef = new int[]{0};
					// saveToBuffer runs twice: the first call, on an empty buffer, reports the
					// needed size in SizeRef. After the buffer is resized to that size, the second
					// call writes the encoding, and the result is trimmed to the final size.
					AuthTag.saveToBuffer(Buffer, 0, SizeRef);
					Buffer[0] = (byte[])ArrayHelper.setLength(Buffer[0], new byte[SizeRef[0]], false, true);
					AuthTag.saveToBuffer(Buffer, 0, SizeRef);
					byte[] Content = (byte[])ArrayHelper.setLength(Buffer[0], new byte[SizeRef[0]], false, true);
					ValueTag.setContent(SBBufferUtils.cloneArray(Content));
					SBUtils.releaseArray(new byte[][]{Content});
				}
				finally
				{
					SBUtils.freeAndNil(new Object[]{AuthTag});
				}
			}
			else if (getAuthInfoType().fpcOrdinal() == 2)
			{
				OIDTag.setContent(TByteArrayConst.assign_2(SBDataStorage.SB_OID_ELDOS_AUTHINFO_EXTENDED));
				TElASN1ConstrainedTag AuthTag = new TElASN1ConstrainedTag();
				try
				{
					AuthTag.setTagId((byte)48);
					SBPKCS7Utils.saveAlgorithmIdentifier((TElASN1ConstrainedTag)AuthTag.getField(AuthTag.addField(true)), FAuthDigestAlgOID = SBConstants.getOIDByAlgorithm(FAuthDigestAlgInt), FAuthDigestAlgParams, (byte)0, true);
					SBASN1Tree.asn1WriteInteger64((TElASN1SimpleTag)AuthTag.getField(AuthTag.addField(false)), FAuthBlockSize);
					SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag)AuthTag.getField(AuthTag.addField(false)), FAuthHashSize);
					TElASN1SimpleTag LocationTag = (TElASN1SimpleTag)AuthTag.getField(AuthTag.addField(false));
					// Enum ordinals become stored location codes (0 local, 1 appended, 2
					// embedded); processAuthInfo maps the codes back. Any other ordinal is
					// refused.
					byte Location;
					if (FAuthDigestLocation.fpcOrdinal() == 0)
					{
						Location = SBDataStorage.SB_DIGEST_LOCATION_LOCAL;
					}
					else if (FAuthDigestLocation.fpcOrdinal() == 1)
					{
						Location = SBDataStorage.SB_DIGEST_LOCATION_APPENDED_TO_DATA;
					}
					else if (FAuthDigestLocation.fpcOrdinal() == 2)
					{
						Location = SBDataStorage.SB_DIGEST_LOCATION_EMBEDDED_TO_DATA;
					}
					else
					{
						throw new EElAuthInfoError("Internal error");
					}
					SBASN1Tree.asn1WriteInteger(LocationTag, Location & 0xFF);
					// The tag becomes ENUMERATED after the integer is written, which is the type
					// processAuthInfo checks for in field 3.
					LocationTag.setTagId((byte)10);
					// Only the local location stores block digests in metadata; appended and
					// embedded digests travel with the data itself.
					if (FAuthDigestLocation.fpcOrdinal() == 0)
					{
						TElASN1ConstrainedTag DigestsTag = (TElASN1ConstrainedTag)AuthTag.getField(AuthTag.addField(true));
						DigestsTag.setTagId((byte)48);
						int I;
						int Stop = FAuthDigests.getCount() - 1;
						for (I = 0; I <= Stop; I++)
						{
							TElASN1SimpleTag DigestTag = (TElASN1SimpleTag)DigestsTag.getField(DigestsTag.addField(false));
							DigestTag.setTagId((byte)4);
							DigestTag.setContent(((TElDSDataBlockHash)FAuthDigests.getItem(I)).getHash());
						}
					}
					byte[][] Buffer = new byte[][]{Encoded};
					int[] SizeRef = new int[]{0};
					AuthTag.saveToBuffer(Buffer, 0, SizeRef);
					Buffer[0] = (byte[])ArrayHelper.setLength(Buffer[0], new byte[SizeRef[0]], false, true);
					AuthTag.saveToBuffer(Buffer, 0, SizeRef);
					byte[] Content = (byte[])ArrayHelper.setLength(Buffer[0], new byte[SizeRef[0]], false, true);
					ValueTag.setContent(SBBufferUtils.cloneArray(Content));
					SBUtils.releaseArray(new byte[][]{Content});
				}
				finally
				{
					SBUtils.freeAndNil(new Object[]{AuthTag});
				}
			}
		}
		else
		{
			OIDTag.setContent(TByteArrayConst.assign_2(SBDataStorage.SB_OID_ELDOS_AUTHINFO_NONE));
			ValueTag.setContent(SBUtils.emptyArray());
		}
	}

	/**
	 * Writes INTEGER data size and the data properties. Version 2 adds the encoding handler as an
	 * AlgorithmIdentifier, or NULL when there is none, and a user data SEQUENCE, or NULL when both
	 * user data arrays are empty. Version 1 output has only the first two fields, which is why
	 * prepareWriteStream raises FVersion to 2 when user data exists.
	 */
	public final void saveDataInfo(TElASN1ConstrainedTag Tag)
	{
		SBASN1Tree.asn1WriteInteger64((TElASN1SimpleTag)TaggedFields.addTaggedField(Tag, (byte)48, false), FDataSize);
		TElASN1ConstrainedTag PropsTag = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
		FDataProps.saveToTag(PropsTag);
		if (FVersion >= 2)
		{
			if (FEncodingHandler == null)
			{
				((TElASN1SimpleTag)Tag.getField(Tag.addField(false))).setTagId((byte)5);
			}
			else
			{
				byte[] OID = FEncodingHandler.getOID();
				byte[] Params = FEncodingHandler.internalSave();
				SBPKCS7Utils.saveAlgorithmIdentifier((TElASN1ConstrainedTag)Tag.getField(Tag.addField(true)), OID, Params, (byte)0, true);
				SBUtils.releaseArray(new byte[][]{OID});
				SBUtils.releaseArray(new byte[][]{Params});
			}
			// The NULL placeholder keeps field positions fixed, matching processDataInfo, which
			// accepts either NULL or a SEQUENCE in these slots.
			if (((FEncryptedProtectedUserData == null) || (FEncryptedProtectedUserData.length <= 0)) && ((FUnprotectedUserData == null) || (FUnprotectedUserData.length <= 0)))
			{
				((TElASN1SimpleTag)Tag.getField(Tag.addField(false))).setTagId((byte)5);
				return;
			}
			TElASN1ConstrainedTag UserDataTag = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
			UserDataTag.setTagId((byte)48);
			if ((FUnprotectedUserData != null) && (FUnprotectedUserData.length > 0))
			{
				// Unprotected/non-encrypted user data
				TElASN1SimpleTag DataTag = (TElASN1SimpleTag)UserDataTag.getField(UserDataTag.addField(false));
				// Tag byte -128 is 0x80, the context-specific [0] primitive tag. processDataInfo
				// expects unprotected data under [0] and protected data under [1] (0x81), in that
				// order.
				DataTag.setTagId((byte)-128);
				DataTag.setContent(SBBufferUtils.cloneArray(FUnprotectedUserData));
			}
			if ((FEncryptedProtectedUserData != null) && (FEncryptedProtectedUserData.length > 0))
			{
				// Protected user data
				TElASN1SimpleTag DataTag = (TElASN1SimpleTag)UserDataTag.getField(UserDataTag.addField(false));
				DataTag.setTagId((byte)-127);
				// Only the encrypted form is written, so encryptProtectedUserData must have run
				// with the current key for this field to match the current protected data.
				DataTag.setContent(SBBufferUtils.cloneArray(FEncryptedProtectedUserData));
			}
		}
	}

	/**
	 * Encodes one handler as {OID, OCTET STRING of handler.save()}, the shape processKeyInfo
	 * checks before recreating the handler through the factory by that OID.
	 */
	public final void saveKeyInfo(TElDSCustomKeyProtectionHandler Handler, TElASN1ConstrainedTag Tag)
	{
		TElASN1SimpleTag OIDTag = (TElASN1SimpleTag)TaggedFields.addTaggedField(Tag, (byte)48, false);
		OIDTag.setTagId((byte)6);
		OIDTag.setContent(Handler.getOID());
		TElASN1SimpleTag ValueTag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
		ValueTag.setTagId((byte)4);
		ValueTag.setContent(Handler.save());
	}

	@Override
	public void writeObject(TElCustomDataStorage DataStorage, TElStream Stream, long Size, TElCustomDataStorageObject AnObject, DestructibleObject AnOwner) throws ClassNotFoundException
	{
		try
		{
			byte[] Metadata = new byte[0];
			// FDataSize counts only bytes actually available: Size 0 means the rest of the stream,
			// and Size 5000 with 3000 bytes remaining gives 3000.
			FDataSize = Size != 0L ? SBUtils.min(Size, SBStreams.streamBytesRemaining(Stream)) : SBStreams.streamBytesRemaining(Stream);
			// The order is fixed: settle the auth type, produce key material, encrypt protected
			// user data with it, and build the write stream (which may raise FVersion). Only then
			// is the key wrapped and metadata saved, because save() serializes the version,
			// encrypted user data, handlers and IV parameters that these steps set.
			prepareSigning();
			byte[][] KeyRef = new byte[][]{new byte[0]};
			byte[][] IVRef = new byte[][]{new byte[0]};
			byte[][] MACKeyRef = new byte[][]{new byte[0]};
			prepareEncryption(KeyRef, IVRef, MACKeyRef);
			byte[] Key = KeyRef[0];
			byte[] IV = IVRef[0];
			byte[] MACKey = MACKeyRef[0];
			// This needs this write's key and IV, since the user data key and IV are derived from
			// them.
			encryptProtectedUserData(Key, IV);
			TElStream EncStream = prepareWriteStream(Key, IV, MACKey, Stream, 0L, Size);
			try
			{
				prepareKeyEncryption(Key, IV, MACKey);
				Metadata = save();
				TSBDataStorageProgressFunc ProgressFunc = new TSBDataStorageProgressFunc(DataStorage, "dsDefaultProgressFunc", new Class[]{TSBDataStorageOperation.class, long.class, long.class, DestructibleObject.class, TSBBoolean.class});
				DataStorage.dsSafeRawWriteObject(EncStream, 0L, Metadata, AnObject, this, AnOwner, ProgressFunc);
				// In embedded metadata mode the metadata is not rewritten after the data, so
				// digests produced by the write are not stored through this path.
				if (!DataStorage.getEmbeddedMetadataMode())
				{
					if (FAuthInfoType.fpcOrdinal() == 1)
					{
						if (EncStream instanceof TElChunkedEncryptingStream)
						{
							// The encrypting stream's final hash exists only after the write, so
							// metadata is saved a second time with it.
							FAuthDigestValue = ((TElChunkedEncryptingStream)EncStream).getHashResult();
						}
						Metadata = save();
						DataStorage.dsSetSecMetadata(Metadata, AnObject, AnOwner);
					}
					else if ((FAuthInfoType.fpcOrdinal() == 2) && (FAuthDigestLocation.fpcOrdinal() == 0) && (EncStream instanceof TElChunkedEncryptingStream) && (((TElChunkedEncryptingStream)EncStream).getSourceStream() instanceof TElAuthenticatedDataWriteStream))
					{
						// Local block digests also exist only after the write. Old records are
						// freed and replaced by one per cached digest, at offsets 0, B, 2B and so
						// on, before metadata is saved again.
						TElAuthenticatedDataWriteStream SourceStream = (TElAuthenticatedDataWriteStream)((TElChunkedEncryptingStream)EncStream).getSourceStream();
						int I;
						int Stop = FAuthDigests.getCount() - 1;
						for (I = 0; I <= Stop; I++)
						{
							((TElDSDataBlockHash)FAuthDigests.getItem(I)).Free();
						}
						FAuthDigests.clear();
						Stop = SourceStream.getCachedDigests().getCount() - 1;
						long BlockOffset = 0L;
						for (I = 0; I <= Stop; I++)
						{
							FAuthDigests.add_2(new TElDSDataBlockHash(BlockOffset, SourceStream.getCachedDigests().getItem(I)));
							BlockOffset += FAuthBlockSize;
						}
						Metadata = save();
						DataStorage.dsSetSecMetadata(Metadata, AnObject, AnOwner);
					}
				}
			}
			finally
			{
				// EncStream is freed, and metadata and all key buffers are wiped, even when the
				// write throws.
				SBUtils.freeAndNil(new Object[]{EncStream});
				SBUtils.releaseArray(new byte[][]{Metadata});
				SBUtils.releaseArray(new byte[][]{Key});
				SBUtils.releaseArray(new byte[][]{IV});
				SBUtils.releaseArray(new byte[][]{MACKey});
			}
		}
		catch (Throwable Error)
		{
			throw rethrow(Error);
		}
	}

	/**
	 * Expands Key into Size bytes with the HMAC form of DigestAlgorithm: A1 = HMAC(Label), block i
	 * = HMAC(A_i || Label), A_{i+1} = HMAC(A_i). With a 20-byte digest and Size 48, Iterations is
	 * 47/20 = 2, three blocks give 60 bytes and 48 are kept. Size 0 still computes one block
	 * (-1/20 is 0 in Java) and returns an empty array. A hash with no HMAC counterpart, reported
	 * as 32767, is rejected.
	 */
	public static final byte[] prf(DataStorageGenerateProtectedUserDataParamsVars Context, int DigestAlgorithm, byte[] Key, byte[] Label, int Size)
	{
		byte[] Result = new byte[0];
		int Iterations, I, HashSize;
		byte[] Operand;
		byte[] Digest;
		int HMACAlgorithm;
		TElHMACKeyMaterial SymmKey;
		TElHashFunction HashFunction;

		HMACAlgorithm = SBConstants.getHMACAlgorithmByHashAlgorithm(DigestAlgorithm);
		if (HMACAlgorithm == 32767)
		{
			throw new EElDataStorageSecurityHandlerError("Unsupported HMAC algorithm");
		}
		// The digest size is given in bits, so shifting right by 3 converts it to bytes, the unit
		// every block offset below uses.
		HashSize = TElHashFunction.getDigestSizeBits(TElHashFunction.class, DigestAlgorithm, null) >>> 3;
		Iterations = (Size - 1) / HashSize;
		Result = (byte[])ArrayHelper.setLength(Result, new byte[(Iterations + 1) * HashSize], false, true);

		SymmKey = new TElHMACKeyMaterial(null);
		SymmKey.setKey(Key);
		HashFunction = new TElHashFunction(HMACAlgorithm, SymmKey);
		HashFunction.update(Label);
		// Operand starts as HMAC of the label alone and then advances once per output block.
		Operand = HashFunction.finish();
		try
		{
			for (I = 0; I <= Iterations; I++)
			{
				// One HMAC object computes both the output block and the next Operand, so it is
				// reset before each use to drop earlier input.
				HashFunction.reset();
				HashFunction.update(Operand);
				HashFunction.update(Label);
				Digest = HashFunction.finish();
				SBBufferUtils.sbMove(Digest, 0, Result, I * HashSize, HashSize);
				SBUtils.releaseArray(new byte[][]{Digest});
				HashFunction.reset();
				HashFunction.update(Operand);
				Operand = HashFunction.finish();
			}
			SBUtils.freeAndNil(new Object[]{HashFunction});
			SBUtils.freeAndNil(new Object[]{SymmKey});
			return (byte[])ArrayHelper.setLength(Result, new byte[Size], false, true);
		}
		finally
		{
			SBUtils.releaseArray(new byte[][]{Operand});
		}
	}

	/**
	 * Parses the {AlgorithmIdentifier, OCTET STRING} pair written by generateHashStructure. Both
	 * outputs start empty. The result is true only when the shape matches and the algorithm
	 * identifier parses, but Hash is filled whenever the shape matches, so callers must check the
	 * result before trusting it.
	 */
	public static final boolean readHashStructure(DataStorageInternalLoadTrailerVars Context, TElASN1CustomTag vASN1CustomTag, byte[][] /* Out */ AlgorithmIdentifier, byte[][] /* Out */ Hash)
	{
		boolean Result = false;
		byte[] HashAlgParams = new byte[0];

		AlgorithmIdentifier[0] = SBUtils.emptyArray();
		Hash[0] = SBUtils.emptyArray();
		if (vASN1CustomTag.checkType((byte)48, true))
		{
			TElASN1ConstrainedTag tempTag = (TElASN1ConstrainedTag)vASN1CustomTag;
			if ((tempTag.getCount() == 2) && (tempTag.getField(0).checkType((byte)48, true)) && (tempTag.getField(1).checkType((byte)4, false)))
			{
				byte[][] AlgRef = new byte[][]{AlgorithmIdentifier[0]};
				byte[][] ParamsRef = new byte[][]{HashAlgParams};
				int Res = SBPKCS7Utils.processAlgorithmIdentifier(tempTag.getField(0), AlgRef, ParamsRef, false);
				AlgorithmIdentifier[0] = AlgRef[0];
				Result = Res == 0;
				Hash[0] = ((TElASN1SimpleTag)tempTag.getField(1)).getContent();
			}
		}
		return Result;
	}

	/**
	 * Encodes SEQUENCE {AlgorithmIdentifier with empty parameters, OCTET STRING copy of Digest},
	 * using the same size-then-write double call; Context.Size ends up holding the encoded length.
	 */
	public static final byte[] generateHashStructure(DataStorageSaveUnsignedTrailerContentVars Context, int DigestAlgorithm, byte[] Digest)
	{
		byte[] Result = new byte[0];
		TElASN1ConstrainedTag tempTag = new TElASN1ConstrainedTag();
		try
		{
			tempTag.setTagId((byte)48);
			TElASN1ConstrainedTag tent = (TElASN1ConstrainedTag)tempTag.getField(tempTag.addField(true));
			tent.setTagId((byte)48);
			SBPKCS7Utils.saveAlgorithmIdentifier(tent, SBConstants.getOIDByAlgorithm(DigestAlgorithm), SBUtils.emptyArray(), (byte)0, true);
			TElASN1SimpleTag tempTag2 = (TElASN1SimpleTag)tempTag.getField(tempTag.addField(false));
			tempTag2.setTagId((byte)4);
			tempTag2.setContent(SBBufferUtils.cloneArray(Digest));

			Context.Size = 0;
			byte[][] Buffer = new byte[][]{Result};
			int[] SizeRef = new int[]{Context.Size};
			tempTag.saveToBuffer(Buffer, 0, SizeRef);
			Buffer[0] = (byte[])ArrayHelper.setLength(Buffer[0], new byte[Context.Size = SizeRef[0]], false, true);
			SizeRef[0] = Context.Size;
			tempTag.saveToBuffer(Buffer, 0, SizeRef);
			return (byte[])ArrayHelper.setLength(Buffer[0], new byte[Context.Size = SizeRef[0]], false, true);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{tempTag});
		}
	}

	/**
	 * Defaults: no authentication, local digests, 1024-byte blocks with 16-byte digests and
	 * 16-byte MAC keys, version 1, no key caching. reset() later sets block and hash size to 0 and
	 * uses a different signature hash value, so these values hold only until the first reset.
	 */
	public TElDefaultDataStorageSecurityHandler()
	{
		super();
		FDataProps = new TElRelativeDistinguishedName();
		FDataSize = 0;
		FDataProps.clear();
		FAuthInfoType = TSBDSDataAuthInfoType.aitNone;
		FAuthDigestLocation = TSBDSDigestLocation.dlLocal;
		FAuthDigestAlgInt = 28932;
		FAuthBlockSize = 1024;
		FAuthHashSize = 16;
		FAuthKeyLen = 16;
		FAuthDigests = new ArrayList();
		FCacheEncryptionKey = false;
		FCachedEncryptionKey = SBUtils.emptyArray();
		FCachedIV = SBUtils.emptyArray();
		FGenericEncryptionKeys = new TElByteArrayList();
		FVersion = 1;
		FEncodingHandler = null;
		FReleaseEncodingHandler = false;
		FEncryptedProtectedUserData = SBUtils.emptyArray();
		FDecryptedProtectedUserData = SBUtils.emptyArray();
		FUnprotectedUserData = SBUtils.emptyArray();
		FSerializedMetadata = SBUtils.emptyArray();
		FSignatureHashAlgorithm = 28932;
		FExtraTrailerSpace = 0;
		FSignatureFound = false;
		FSignatureVerifier = new TElMessageVerifier(null);
		FSignatureVerificationResult = -1;
		FObjectIntegrityRecordAvailable = false;
		FMetadataIntegrityRecordAvailable = false;
		FCurrDecStream = null;
	}

	/**
	 * Creates an instance through the class-method invoker. An invoker naming AClass's
	 * create__fpcvirtualclassmethod__ with a Class parameter is deep-copied into a fresh invoker,
	 * and its invoke casts the returned object to this type.
	 */
	public static TElDefaultDataStorageSecurityHandler create(Class AClass)
	{
		CreateInvoker invoker = new CreateInvoker();
		new CreateInvoker(AClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	/**
	 * Ignores AClass and always builds this type with default settings.
	 */
	public static TElDefaultDataStorageSecurityHandler create__fpcvirtualclassmethod__(Class AClass)
	{
		return new TElDefaultDataStorageSecurityHandler();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * reset() runs first, so digest records, key handlers and an owned encoding handler are freed
	 * while their lists still exist. Then the lists, properties and verifier are freed, and every
	 * cached key and user data array is released before the base destructor runs.
	 */
	@Override
	public void Destroy()
	{
		reset();
		Object[] Ref = new Object[]{FAuthDigests};
		SBUtils.freeAndNil(Ref);
		FAuthDigests = (ArrayList)Ref[0];
		Ref = new Object[]{FKeyProtectionHandlers};
		SBUtils.freeAndNil(Ref);
		FKeyProtectionHandlers = (ArrayList)Ref[0];
		Ref = new Object[]{FGenericEncryptionKeys};
		SBUtils.freeAndNil(Ref);
		FGenericEncryptionKeys = (TElByteArrayList)Ref[0];
		Ref = new Object[]{FDataProps};
		SBUtils.freeAndNil(Ref);
		FDataProps = (TElRelativeDistinguishedName)Ref[0];
		Ref = new Object[]{FSignatureVerifier};
		SBUtils.freeAndNil(Ref);
		FSignatureVerifier = (TElMessageVerifier)Ref[0];
		byte[][] BytesRef = new byte[][]{FCachedEncryptionKey};
		SBUtils.releaseArray(BytesRef);
		FCachedEncryptionKey = BytesRef[0];
		BytesRef = new byte[][]{FCachedIV};
		SBUtils.releaseArray(BytesRef);
		FCachedIV = BytesRef[0];
		BytesRef = new byte[][]{FEncryptedProtectedUserData};
		SBUtils.releaseArray(BytesRef);
		FEncryptedProtectedUserData = BytesRef[0];
		BytesRef = new byte[][]{FDecryptedProtectedUserData};
		SBUtils.releaseArray(BytesRef);
		FDecryptedProtectedUserData = BytesRef[0];
		BytesRef = new byte[][]{FUnprotectedUserData};
		SBUtils.releaseArray(BytesRef);
		FUnprotectedUserData = BytesRef[0];
		BytesRef = new byte[][]{FSerializedMetadata};
		SBUtils.releaseArray(BytesRef);
		FSerializedMetadata = BytesRef[0];
		super.Destroy();
	}

	/**
	 * Appends a big-endian CRC32 of InputData, computed with seed -16842461, to a copy: 10 input
	 * bytes give 14, with the CRC in bytes 10..13. extractKey checks and strips exactly this form.
	 * The user data checksum uses an unseeded CRC, so the two forms are not interchangeable. Null
	 * input counts as empty and yields just the four CRC bytes.
	 */
	public final byte[] addChecksumToKey(byte[] InputData)
	{
		byte[] Result = new byte[0];
		byte[] Checksum;
		int Size;
		if (InputData != null)
		{
			Size = InputData.length;
		}
		else
		{
			Size = 0;
		}
		Checksum = SBBufferUtils.getByteArrayFromDWordBE(SBCRC.crc32(InputData, 0, Size, -16842461));
		Result = (byte[])ArrayHelper.setLength(Result, new byte[Size + 4], false, true);
		SBBufferUtils.sbMove(InputData, 0, Result, 0, Size);
		// The CRC32 stored in big endian
		SBBufferUtils.sbMove(Checksum, 0, Result, Size, 4);
		SBUtils.releaseArray(new byte[][]{Checksum});
		return Result;
	}

	/**
	 * Appends a big-endian unseeded CRC32 of the data; checkAndTrimChecksumFromProtUserData checks
	 * and removes it after decryption.
	 */
	public final byte[] addChecksumToProtUserData(byte[] InputData)
	{
		byte[] Result;
		byte[] Checksum;
		Checksum = SBBufferUtils.getByteArrayFromDWordBE(SBCRC.crc32(InputData, 0, (InputData != null ? InputData.length : 0)));
		Result = SBBufferUtils.sbConcatArrays(InputData, Checksum);
		SBUtils.releaseArray(new byte[][]{Checksum});
		return Result;
	}

	/**
	 * Returns the new handler's index; the list, and so this object, owns the handler from then on
	 * and frees it on clear or reset.
	 */
	public final int addKeyProtectionHandler(TElDSCustomKeyProtectionHandler KeyProtectionHandler)
	{
		return FKeyProtectionHandlers.add_2(KeyProtectionHandler);
	}

	/**
	 * Copies authentication and data settings from another default handler by round-tripping them
	 * through ASN.1: the source serializes its auth and data info, and this object parses them, so
	 * only what those records carry is copied. FVersion is copied first because processDataInfo
	 * chooses its layout by FVersion.
	 */
	@Override
	public void assignAuthSettings(TElCustomDataStorageSecurityHandler AnotherObject)
	{
		if (!(AnotherObject instanceof TElDefaultDataStorageSecurityHandler))
		{
			throw new EElDataStorageSecurityHandlerError("Unsupported security handler type");
		}
		FVersion = ((TElDefaultDataStorageSecurityHandler)AnotherObject).FVersion;

		TElASN1ConstrainedTag AuthTag = new TElASN1ConstrainedTag();
		TElASN1ConstrainedTag DataTag = new TElASN1ConstrainedTag();

		try
		{
			((TElDefaultDataStorageSecurityHandler)AnotherObject).saveAuthInfo(AuthTag);
			((TElDefaultDataStorageSecurityHandler)AnotherObject).saveDataInfo(DataTag);
			processDataInfo(DataTag);
			processAuthInfo(AuthTag);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{AuthTag});
			SBUtils.freeAndNil(new Object[]{DataTag});
		}
	}

	/**
	 * Hashes only FSerializedMetadata, so the result reflects the last internalSave or
	 * internalLoad; empty metadata is hashed as empty input.
	 */
	public final byte[] calculateMetadataHash(int HashAlgorithm)
	{
		TElHashFunction HashFunction = new TElHashFunction(HashAlgorithm, (TElCustomCryptoProvider) null);

		try
		{
			HashFunction.update(FSerializedMetadata, 0, (FSerializedMetadata != null ? FSerializedMetadata.length : 0));
			return HashFunction.finish();
		}
		finally
		{
			HashFunction.Free();
		}
	}

	/**
	 * A raw copy keeps the data encrypted, so it is allowed only between default handlers that use
	 * the same data cipher.
	 */
	@Override
	public boolean canCopyWith(TElCustomDataStorageSecurityHandler AnotherHandler)
	{
		boolean Result = false;
		Result = (AnotherHandler instanceof TElDefaultDataStorageSecurityHandler) && (((TElDefaultDataStorageSecurityHandler)AnotherHandler).FDataEncryptionAlgorithmInt == FDataEncryptionAlgorithmInt);
		return Result;
	}

	/**
	 * Besides answering, it configures each handler it visits: enveloped-data handlers get
	 * FEncryptionCertificates, and encrypted-data handlers get a fresh copy of
	 * FGenericEncryptionKeys, before keyAvailable is asked. It stops at the first handler that
	 * reports a key. Algorithm 28682 answers true without touching any handler.
	 */
	@Override
	public boolean canDecrypt()
	{
		boolean Result = false;
		int i;
		int genKeyIdx;
		if (FDataEncryptionAlgorithmInt == 28682)
		{
			Result = true;
		}
		else
		{
			Result = false;
			for (i = 0; i <= getKeyProtectionHandlerCount() - 1; i++)
			{
				if (getKeyProtectionHandlers(i) instanceof TElDSEnvelopedDataKeyProtectionHandler)
				{
					((TElDSEnvelopedDataKeyProtectionHandler)getKeyProtectionHandlers(i)).setCertStorage(FEncryptionCertificates);
				}
				else
				{
					if (getKeyProtectionHandlers(i) instanceof TElDSEncryptedDataKeyProtectionHandler)
					{
						((TElDSEncryptedDataKeyProtectionHandler)getKeyProtectionHandlers(i)).getGenericKeys().clear();
						for (genKeyIdx = 0; genKeyIdx <= FGenericEncryptionKeys.getCount() - 1; genKeyIdx++)
						{
							((TElDSEncryptedDataKeyProtectionHandler)getKeyProtectionHandlers(i)).getGenericKeys().add(FGenericEncryptionKeys.getItem(genKeyIdx));
						}
					}
				}
				if (getKeyProtectionHandlers(i).keyAvailable())
				{
					Result = true;
					break;
				}
			}
		}
		return Result;
	}

	/**
	 * Always true; missing key material is reported later, when prepareEncryption runs.
	 */
	@Override
	public boolean canEncrypt()
	{
		boolean Result = false;
		Result = true;
		return Result;
	}

	/**
	 * Checks the trailing four bytes as a big-endian unseeded CRC32 of everything before them and
	 * returns the rest. Fewer than four bytes, null included, fail with "Bad user data checksum".
	 * For a 14-byte input, the CRC of bytes 0..9 must equal bytes 10..13 read big-endian.
	 */
	public final byte[] checkAndTrimChecksumFromProtUserData(byte[] InputData)
	{
		byte[] Result = new byte[0];
		int Size;
		if (InputData != null)
		{
			Size = InputData.length;
		}
		else
		{
			Size = 0;
		}
		if (Size < 4)
		{
			throw new EElDataStorageSecurityHandlerError("Bad user data checksum");
		}
		int ExpectedCRC = SBCRC.crc32(InputData, 0, Size - 4);
		int ActualCRC = ((int)InputData[Size - 4] & 0xFF) << 24 | ((int)InputData[Size - 3] & 0xFF) << 16 | ((int)InputData[Size - 2] & 0xFF) << 8 | ((int)InputData[Size - 1] & 0xFF);
		if (ActualCRC != ExpectedCRC)
		{
			throw new EElDataStorageSecurityHandlerError("Bad user data checksum");
		}
		Result = SBBufferUtils.cloneArray(InputData, 0, Size - 4);
		return Result;
	}

	/**
	 * Clears the cached key material here and in every key handler, so the next generateKeyAndIV
	 * produces new random material.
	 */
	@Override
	public void clearCache()
	{
		int i;
		int Stop;

		Stop = getKeyProtectionHandlerCount() - 1;
		if (Stop >= 0)
		{
			for (i = 0; i <= Stop; i++)
			{
				getKeyProtectionHandlers(i).clearCache();
			}
		}
		FCachedEncryptionKey = SBUtils.emptyArray();
		FCachedIV = SBUtils.emptyArray();
		FCachedMACKey = SBUtils.emptyArray();
	}

	/**
	 * Frees every handler before emptying the list, because the list owns them;
	 * prepareKeyEncryption calls this before adding the handlers for a new key.
	 */
	public final void clearKeyProtectionHandlers()
	{
		int i;
		int Stop;

		Stop = FKeyProtectionHandlers.getCount() - 1;
		if (Stop >= 0)
		{
			for (i = 0; i <= Stop; i++)
			{
				((TElDSCustomKeyProtectionHandler)FKeyProtectionHandlers.getItem(i)).Free();
			}
		}
		FKeyProtectionHandlers.clear();
	}

	/**
	 * Returns a new handler with default settings; nothing from this instance is copied.
	 */
	@Override
	public TElCustomDataStorageSecurityHandler createInstance()
	{
		TElCustomDataStorageSecurityHandler Result = null;

		Result = new TElDefaultDataStorageSecurityHandler();
		return Result;
	}

	/**
	 * Encrypts FDecryptedProtectedUserData into FEncryptedProtectedUserData, the form saveDataInfo
	 * writes. Key and IV are derived from the data key and IV by prf under the labels "key" and
	 * "iv". A CRC32 is appended before the padded encryption, so a wrong key is detected on
	 * decryption. Algorithm 28682 copies the data as it is, and empty input gives empty output.
	 */
	public final void encryptProtectedUserData(byte[] KeyMaterial, byte[] IV)
	{
		try
		{
			byte[] Data = new byte[0];
			SBUtils.emptyArray();
			if ((FDecryptedProtectedUserData != null) && (FDecryptedProtectedUserData.length > 0))
			{
				if (getDataEncryptionAlgorithm() != 28682)
				{
					byte[][] KeyRef = new byte[][]{new byte[0]};
					byte[][] KeyIVRef = new byte[][]{new byte[0]};
					generateProtectedUserDataParams(KeyMaterial, IV, KeyRef, KeyIVRef);
					byte[] Key = KeyRef[0];
					byte[] KeyIV = KeyIVRef[0];
					try
					{
						TElSymmetricCrypto SymmCrypto;
						// The factory only creates the cipher and is freed right away; the cipher
						// itself is freed in the outer finally.
						TElSymmetricCryptoFactory SymmCryptoFactory = new TElSymmetricCryptoFactory();
						try
						{
							SymmCrypto = SymmCryptoFactory.createInstance(getDataEncryptionAlgorithm(), TSBSymmetricCryptoMode.cmDefault);
						}
						finally
						{
							SBUtils.freeAndNil(new Object[]{SymmCryptoFactory});
						}
						try
						{
							TElSymmetricKeyMaterial SymmKey = new TElSymmetricKeyMaterial(null);
							try
							{
								// PKCS#5 padding allows any data length;
								// tryDecryptProtectedUserData sets the same padding so the two
								// sides agree.
								SymmCrypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
								SymmKey.setKey(Key);
								SymmKey.setIV(KeyIV);

								// Insert 4-byte checksum
								byte[] Data2 = addChecksumToProtUserData(FDecryptedProtectedUserData);

								// Extra room for the padding
								int size;
								if (Data2 != null)
								{
									size = Data2.length;
								}
								else
								{
									size = 0;
								}
								size += 64;
								Data = (byte[])ArrayHelper.setLength(Data, new byte[size], false, true);
								SymmCrypto.setKeyMaterial(SymmKey);

								int length2 = Data2 != null ? Data2.length : 0;
								byte[][] DataRef = new byte[][]{Data};
								SymmCrypto.encrypt(Data2, 0, length2, DataRef, 0, size);
								byte[] Encrypted = DataRef[0];
								FEncryptedProtectedUserData = SBBufferUtils.cloneArray(Encrypted, 0, size);
								SBUtils.releaseArray(new byte[][]{Encrypted});
							}
							finally
							{
								SBUtils.freeAndNil(new Object[]{SymmKey});
							}
						}
						finally
						{
							SBUtils.freeAndNil(new Object[]{SymmCrypto});
						}
					}
					finally
					{
						SBUtils.releaseArray(new byte[][]{Key});
						SBUtils.releaseArray(new byte[][]{KeyIV});
					}
				}
				else
				{
					FEncryptedProtectedUserData = SBBufferUtils.cloneArray(FDecryptedProtectedUserData);
				}
			}
			else
			{
				FEncryptedProtectedUserData = new byte[0];
			}
		}
		catch (Throwable Error)
		{
			throw rethrow(Error);
		}
	}

	/**
	 * Reverse of addChecksumToKey: checks the seeded big-endian CRC over all but the last four
	 * bytes and returns those bytes. Fewer than four bytes, or a CRC mismatch, throw "Bad key
	 * material", so a wrongly unwrapped key is caught here instead of turning into garbled data.
	 */
	public final byte[] extractKey(byte[] KeyMaterial)
	{
		byte[] Result = new byte[0];

		int Size;
		int CRC;
		int ActualCRC;

		if ((KeyMaterial == null) || (KeyMaterial.length < 4))
		{
			throw new EElDataStorageSecurityHandlerError("Bad key material");
		}

		if (KeyMaterial != null)
		{
			Size = KeyMaterial.length;
		}
		else
		{
			Size = 0;
		}
		CRC = SBCRC.crc32(KeyMaterial, 0, Size - 4, -16842461);
		// The CRC32 stored in big endian
		ActualCRC = ((int)KeyMaterial[Size - 4] & 0xFF) << 24 | ((int)KeyMaterial[Size - 3] & 0xFF) << 16 | ((int)KeyMaterial[Size - 2] & 0xFF) << 8 | ((int)KeyMaterial[Size - 1] & 0xFF);

		if (ActualCRC != CRC)
		{
			throw new EElDataStorageSecurityHandlerError("Bad key material");
		}

		Result = SBBufferUtils.cloneArray(KeyMaterial, 0, Size - 4);

		return Result;
	}

	/**
	 * Fills Key, IV and MACKey. Cached material, set by an earlier call with caching on or by
	 * setDataEncryptionKey, is returned and, unless caching is on, forgotten after this single
	 * use. Otherwise it makes a random MAC key of FAuthKeyLen bytes and a random key and IV of the
	 * cipher's default lengths; algorithm 28682 gets an empty key and IV.
	 */
	public final void generateKeyAndIV(byte[][] /* IN / OUT */ Key, byte[][] /* IN / OUT */ IV, byte[][] /* IN / OUT */ MACKey)
	{
		TElSymmetricCryptoFactory SymmCryptoFactory = null;
		TElSymmetricKeyAndBlockLengths ParamRec = null;

		// Cached material is reused when any part of it is present
		if (((FCachedEncryptionKey != null) && (FCachedEncryptionKey.length > 0)) || ((FCachedIV != null) && (FCachedIV.length > 0)) || ((FCachedMACKey != null) && (FCachedMACKey.length > 0)))
		{
			// Clones are returned so callers can wipe their copies, as every caller here does in
			// finally, without erasing the cache.
			Key[0] = SBBufferUtils.cloneArray(FCachedEncryptionKey);
			IV[0] = SBBufferUtils.cloneArray(FCachedIV);
			MACKey[0] = SBBufferUtils.cloneArray(FCachedMACKey);
			// Without caching, material from setDataEncryptionKey serves exactly one operation,
			// and the following call generates fresh keys.
			if (!FCacheEncryptionKey)
			{
				FCachedEncryptionKey = SBUtils.emptyArray();
				FCachedIV = SBUtils.emptyArray();
				FCachedMACKey = SBUtils.emptyArray();
			}
			return;
		}
		// A fresh random MAC key is made for every new key set, even for algorithm 28682, because
		// authenticated streams take a MAC key regardless of the cipher.
		MACKey[0] = (byte[])ArrayHelper.setLength(MACKey[0], new byte[FAuthKeyLen], false, true);
		SBRandom.sbRndGenerate(MACKey[0], 0, (MACKey[0] != null ? MACKey[0].length : 0));

		// Algorithm 28682 takes no key or IV, so only the MAC key is produced and cached.
		if (FDataEncryptionAlgorithmInt == 28682)
		{
			Key[0] = SBUtils.emptyArray();
			IV[0] = SBUtils.emptyArray();
			if (FCacheEncryptionKey)
			{
				FCachedEncryptionKey = SBBufferUtils.cloneArray(Key[0]);
				FCachedIV = SBBufferUtils.cloneArray(IV[0]);
				FCachedMACKey = SBBufferUtils.cloneArray(MACKey[0]);
			}
			return;
		}
		SymmCryptoFactory = new TElSymmetricCryptoFactory();

		try
		{
			ParamRec = new TElSymmetricKeyAndBlockLengths();
			SymmCryptoFactory.getDefaultKeyAndBlockLengths(FDataEncryptionAlgorithmInt, ParamRec);
			Key[0] = (byte[])ArrayHelper.setLength(Key[0], new byte[ParamRec.KeyLen], false, true);
			SBRandom.sbRndGenerate(Key[0], 0, (Key[0] != null ? Key[0].length : 0));
			IV[0] = (byte[])ArrayHelper.setLength(IV[0], new byte[ParamRec.BlockLen], false, true);
			SBRandom.sbRndGenerate(IV[0], 0, (IV[0] != null ? IV[0].length : 0));
			if (FCacheEncryptionKey)
			{
				FCachedEncryptionKey = SBBufferUtils.cloneArray(Key[0]);
				FCachedIV = SBBufferUtils.cloneArray(IV[0]);
				FCachedMACKey = SBBufferUtils.cloneArray(MACKey[0]);
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{SymmCryptoFactory});
		}
	}

	/**
	 * Derives the user data key and IV from the data key and IV with prf, using the fixed hash
	 * value 28932. Each output is as long as its input, so a 16-byte IV yields a 16-byte derived
	 * IV. encryptProtectedUserData and tryDecryptProtectedUserData both call this, so the
	 * derivation must stay identical for both.
	 */
	public final void generateProtectedUserDataParams(byte[] KeyMaterial, byte[] IV, byte[][] /* IN / OUT */ Key, byte[][] /* IN / OUT */ KeyIV)
	{
		DataStorageGenerateProtectedUserDataParamsVars Context = new DataStorageGenerateProtectedUserDataParamsVars();
		Key[0] = prf(Context, 28932, KeyMaterial, SBUtils.bytesOfString("key"), (KeyMaterial != null ? KeyMaterial.length : 0));
		KeyIV[0] = prf(Context, 28932, IV, SBUtils.bytesOfString("iv"), (IV != null ? IV.length : 0));
	}

	public long getAuthBlockSize()
	{
		long Result = 0;
		Result = FAuthBlockSize;
		return Result;
	}

	public int getAuthDigestAlgorithm()
	{
		int Result = 0;
		Result = FAuthDigestAlgInt;
		return Result;
	}

	public TSBDSDigestLocation getAuthDigestLocation()
	{
		TSBDSDigestLocation Result = TSBDSDigestLocation.dlLocal;
		Result = FAuthDigestLocation;
		return Result;
	}

	public int getAuthHashSize()
	{
		int Result = 0;
		Result = FAuthHashSize;
		return Result;
	}

	public TSBDSDataAuthInfoType getAuthInfoType()
	{
		TSBDSDataAuthInfoType Result = TSBDSDataAuthInfoType.aitNone;
		Result = FAuthInfoType;
		return Result;
	}

	public int getAuthKeyLen()
	{
		int Result = 0;
		Result = FAuthKeyLen;
		return Result;
	}

	public boolean getCacheEncryptionKey()
	{
		boolean Result = false;
		Result = FCacheEncryptionKey;
		return Result;
	}

	/**
	 * Index runs across the certificate IDs of all enveloped-data handlers, in handler order. With
	 * handlers holding 2 and 3 IDs, Index 3 is the second ID of the second handler. Returns null
	 * when Index is negative or not below getCertIDCount.
	 */
	public final TElPKCS7Issuer getCertID(int Index)
	{
		TElPKCS7Issuer Result = null;
		int I;
		int J;
		int Counter;
		int Stop;
		int StopJ;
		TElDSEnvelopedDataKeyProtectionHandler Handler;

		Counter = 0;
		Stop = FKeyProtectionHandlers.getCount() - 1;
		if (Stop >= 0)
		{
			for (I = 0; I <= Stop; I++)
			{
				if (getKeyProtectionHandlers(I) instanceof TElDSEnvelopedDataKeyProtectionHandler)
				{
					Handler = (TElDSEnvelopedDataKeyProtectionHandler)getKeyProtectionHandlers(I);
					StopJ = Handler.getCertIDCount() - 1;
					if (StopJ >= 0)
					{
						for (J = 0; J <= StopJ; J++)
						{
							if (Index == Counter)
							{
								Result = Handler.getCertID(J);
								break;
							}
							Counter++;
						}
					}
					if (Result != null)
					{
						return Result;
					}
				}
			}
		}
		return Result;
	}

	/**
	 * Sums certificate IDs over enveloped-data handlers only; other handler types add nothing,
	 * matching the indexing getCertID uses.
	 */
	public final int getCertIDCount()
	{
		int Result = 0;
		int I;
		int Stop;

		Result = 0;
		Stop = FKeyProtectionHandlers.getCount() - 1;
		if (Stop >= 0)
		{
			for (I = 0; I <= Stop; I++)
			{
				if (getKeyProtectionHandlers(I) instanceof TElDSEnvelopedDataKeyProtectionHandler)
				{
					Result += ((TElDSEnvelopedDataKeyProtectionHandler)getKeyProtectionHandlers(I)).getCertIDCount();
				}
			}
		}
		return Result;
	}

	public int getDataEncryptionAlgorithm()
	{
		int Result = 0;
		Result = FDataEncryptionAlgorithmInt;
		return Result;
	}

	/**
	 * Unwraps the current key through the handlers and exports it as DER SEQUENCE {OCTET key,
	 * OCTET IV, OCTET MAC key}, the exact form setDataEncryptionKey accepts. The unwrapped arrays
	 * are wiped after encoding.
	 */
	@Override
	public byte[] getDataEncryptionKey()
	{
		byte[] Result = new byte[0];
		byte[][] KeyRef = new byte[][]{new byte[0]};
		byte[][] IVRef = new byte[][]{new byte[0]};
		byte[][] MACKeyRef = new byte[][]{new byte[0]};
		TElASN1ConstrainedTag tmpASN1Tag;
		TElASN1SimpleTag tmpASN1Field;

		prepareDecryption(KeyRef, IVRef, MACKeyRef);
		byte[] Key = KeyRef[0];
		byte[] IV = IVRef[0];
		byte[] MACKey = MACKeyRef[0];
		tmpASN1Tag = new TElASN1ConstrainedTag();
		try
		{
			tmpASN1Tag.setTagId((byte)48);
			tmpASN1Field = (TElASN1SimpleTag)tmpASN1Tag.getField(tmpASN1Tag.addField(false));
			tmpASN1Field.setTagId((byte)4);
			tmpASN1Field.setContent(Key);
			tmpASN1Field = (TElASN1SimpleTag)tmpASN1Tag.getField(tmpASN1Tag.addField(false));
			tmpASN1Field.setTagId((byte)4);
			tmpASN1Field.setContent(IV);
			tmpASN1Field = (TElASN1SimpleTag)tmpASN1Tag.getField(tmpASN1Tag.addField(false));
			tmpASN1Field.setTagId((byte)4);
			tmpASN1Field.setContent(MACKey);
			byte[][] Buffer = new byte[][]{Result};
			int[] SizeRef = new int[]{0};
			tmpASN1Tag.saveToBuffer(Buffer, 0, SizeRef);
			Buffer[0] = (byte[])ArrayHelper.setLength(Buffer[0], new byte[SizeRef[0]], false, true);
			tmpASN1Tag.saveToBuffer(Buffer, 0, SizeRef);
			return (byte[])ArrayHelper.setLength(Buffer[0], new byte[SizeRef[0]], false, true);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{tmpASN1Tag});
			SBUtils.releaseArray(new byte[][]{Key});
			SBUtils.releaseArray(new byte[][]{IV});
			SBUtils.releaseArray(new byte[][]{MACKey});
		}
	}

	public long getDataSize()
	{
		long Result = 0;
		Result = FDataSize;
		return Result;
	}

	@Override
	public String getDescription()
	{
		String Result;
		Result = "Default data storage security handler (Example Corp.)";

		return Result;
	}

	public TElCustomDataStorageEncodingHandler getEncodingHandler()
	{
		TElCustomDataStorageEncodingHandler Result = null;
		Result = FEncodingHandler;
		return Result;
	}

	public TElCustomCertStorage getEncryptionCertificates()
	{
		TElCustomCertStorage Result = null;
		Result = FEncryptionCertificates;
		return Result;
	}

	public int getExtraTrailerSpace()
	{
		int Result = 0;
		Result = FExtraTrailerSpace;
		return Result;
	}

	/**
	 * Reading the first key adds an empty entry when the list is empty, so the count becomes 1.
	 * prepareEncryption then checks the key encryption algorithm, and prepareKeyEncryption builds
	 * an encrypted-data handler for that empty key.
	 */
	public final byte[] getGenericEncryptionKey()
	{
		byte[] Result = new byte[0];
		if (FGenericEncryptionKeys.getCount() == 0)
		{
			FGenericEncryptionKeys.add(SBUtils.emptyArray());
		}
		Result = FGenericEncryptionKeys.getItem(0);
		return Result;
	}

	/**
	 * True when any current handler is an encrypted-data handler, whether created by
	 * prepareKeyEncryption or loaded from metadata.
	 */
	public final boolean getGenericEncryptionKeyUsed()
	{
		boolean Result = false;
		int i;
		int Stop;

		Result = false;
		Stop = FKeyProtectionHandlers.getCount() - 1;
		if (Stop >= 0)
		{
			for (i = 0; i <= Stop; i++)
			{
				if (getKeyProtectionHandlers(i) instanceof TElDSEncryptedDataKeyProtectionHandler)
				{
					Result = true;
					break;
				}
			}
		}
		return Result;
	}

	public TElByteArrayList getGenericEncryptionKeys()
	{
		TElByteArrayList Result = null;
		Result = FGenericEncryptionKeys;
		return Result;
	}

	public int getKeyEncryptionAlgorithm()
	{
		int Result = 0;
		Result = FKeyEncryptionAlgorithm;
		return Result;
	}

	public final TElDSCustomKeyProtectionHandler getKeyProtectionHandler(int Index)
	{
		TElDSCustomKeyProtectionHandler Result = null;
		Result = (TElDSCustomKeyProtectionHandler)FKeyProtectionHandlers.getItem(Index);
		return Result;
	}

	public final int getKeyProtectionHandlerCount()
	{
		int Result = 0;
		Result = FKeyProtectionHandlers.getCount();
		return Result;
	}

	/**
	 * Same lookup as getKeyProtectionHandler; the loops in this class go through this name.
	 */
	public final TElDSCustomKeyProtectionHandler getKeyProtectionHandlers(int Index)
	{
		TElDSCustomKeyProtectionHandler Result = null;
		Result = getKeyProtectionHandler(Index);
		return Result;
	}

	/**
	 * Upper estimate of trailer size: twice (digest bytes + 64). With signing certificates, each
	 * certificate's size plus 16 is added, and 1024 more. FExtraTrailerSpace is added last. For a
	 * 32-byte digest without signing, that is (32+64)<<1 = 192 bytes plus the extra space.
	 * FAuthDigestAlgInt is used because saveUnsignedTrailerContent hashes with it.
	 */
	@Override
	public int getMaxTrailerSize()
	{
		int Result = 0;
		int I;
		int Stop;

		Result = ((TElHashFunction.getDigestSizeBits(TElHashFunction.class, FAuthDigestAlgInt, null) >>> 3) + 64) << 1;

		if (FSigningCertificates != null)
		{
			Stop = FSigningCertificates.getCount() - 1;
			if (Stop >= 0)
			{
				for (I = 0; I <= Stop; I++)
				{
					Result += FSigningCertificates.getCertificate(I).getCertificateSize() + 16;
				}
			}
			Result += 1024;
		}
		Result += FExtraTrailerSpace;
		return Result;
	}

	public boolean getMetadataIntegrityRecordAvailable()
	{
		boolean Result = false;
		Result = FMetadataIntegrityRecordAvailable;
		return Result;
	}

	@Override
	public byte[] getOID()
	{
		byte[] Result = new byte[0];
		Result = TByteArrayConst.assign_2(SBDataStorage.SB_OID_ELDOS_SECINFO_DEFAULT);
		return Result;
	}

	public boolean getObjectIntegrityRecordAvailable()
	{
		boolean Result = false;
		Result = FObjectIntegrityRecordAvailable;
		return Result;
	}

	/**
	 * Returns a copy, so changing the returned event does not change the handler; use
	 * setOnSignatureFound to install one.
	 */
	public TSBDataStorageSecHandlerSignatureFoundEvent getOnSignatureFound()
	{
		TSBDataStorageSecHandlerSignatureFoundEvent Result = null;
		Result = new TSBDataStorageSecHandlerSignatureFoundEvent();
		FOnSignatureFound.fpcDeepCopy(Result);
		return Result;
	}

	public TSBDataStorageSecHandlerSigningPreparedEvent getOnSigningPrepared()
	{
		TSBDataStorageSecHandlerSigningPreparedEvent Result = null;
		Result = new TSBDataStorageSecHandlerSigningPreparedEvent();
		FOnSigningPrepared.fpcDeepCopy(Result);
		return Result;
	}

	/**
	 * Decrypts lazily when only the encrypted form is held, for example when the key handlers were
	 * not yet loaded while data info was processed. Returns an empty array when decryption is not
	 * possible. The array returned is the internal one, not a copy.
	 */
	public final byte[] getProtectedUserData()
	{
		byte[] Result = new byte[0];
		if ((FDecryptedProtectedUserData != null) && (FDecryptedProtectedUserData.length > 0))
		{
			Result = FDecryptedProtectedUserData;
		}
		else
		{
			if ((FEncryptedProtectedUserData != null) && (FEncryptedProtectedUserData.length > 0))
			{
				tryDecryptProtectedUserData();
				Result = FDecryptedProtectedUserData;
			}
		}
		return Result;
	}

	public boolean getSignatureFound()
	{
		boolean Result = false;
		Result = FSignatureFound;
		return Result;
	}

	public int getSignatureHashAlgorithm()
	{
		int Result = 0;
		Result = FSignatureHashAlgorithm;
		return Result;
	}

	public int getSignatureVerificationResult()
	{
		int Result = 0;
		Result = FSignatureVerificationResult;
		return Result;
	}

	public TElMessageVerifier getSignatureVerifier()
	{
		TElMessageVerifier Result = null;
		Result = FSignatureVerifier;
		return Result;
	}

	public TElCustomCertStorage getSigningCertificates()
	{
		TElCustomCertStorage Result = null;
		Result = FSigningCertificates;
		return Result;
	}

	/**
	 * Returns the stored array itself, without copying.
	 */
	public byte[] getUnprotectedUserData()
	{
		byte[] Result = new byte[0];
		Result = FUnprotectedUserData;
		return Result;
	}

	/**
	 * Parses security metadata: one SEQUENCE of at least five fields, namely INTEGER version (1 or
	 * 2), data info, data encryption AlgorithmIdentifier, SEQUENCE of key info records, and auth
	 * info. Later fields are ignored. Handlers built from the metadata are appended to
	 * FKeyProtectionHandlers, and the raw bytes are kept for the trailer's metadata hash. Any
	 * structural problem throws "Bad security info".
	 */
	@Override
	public void internalLoad(byte[] Data)
	{
		TElASN1ConstrainedTag tmpASN1Tag;
		TElASN1ConstrainedTag RootTag;

		tmpASN1Tag = new TElASN1ConstrainedTag();
		try
		{
			if (!tmpASN1Tag.loadFromBuffer(Data, 0, (Data != null ? Data.length : 0)))
			{
				throw new EElDataStorageError("Bad security info");
			}
			if ((tmpASN1Tag.getCount() != 1) || (!tmpASN1Tag.getField(0).checkType((byte)48, true)))
			{
				throw new EElDataStorageError("Bad security info");
			}
			RootTag = (TElASN1ConstrainedTag)tmpASN1Tag.getField(0);
			// Fewer than five fields means one of the required parts is missing; every later field
			// access assumes indexes 0 to 4 exist.
			if (RootTag.getCount() < 5)
			{
				throw new EElDataStorageError("Bad security info");
			}
			if (!RootTag.getField(0).checkType((byte)2, false))
			{
				throw new EElDataStorageError("Bad security info");
			}
			FVersion = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)RootTag.getField(0));
			// Only versions 1 and 2 are accepted
			if ((FVersion < 1) || (FVersion > 2))
			{
				throw new EElDataStorageError("Bad security info");
			}
			if (!RootTag.getField(1).checkType((byte)48, true))
			{
				throw new EElDataStorageError("Bad security info");
			}
			// The key handlers of this metadata are read after data info, so protected user data
			// usually cannot be decrypted yet; getProtectedUserData retries later.
			processDataInfo((TElASN1ConstrainedTag)RootTag.getField(1));
			// Data encryption algorithm
			byte[][] AlgOIDRef = new byte[][]{new byte[0]};
			byte[][] AlgParamsRef = new byte[][]{new byte[0]};
			int Res = SBPKCS7Utils.processAlgorithmIdentifier(RootTag.getField(2), AlgOIDRef, AlgParamsRef, false);
			byte[] AlgOID = AlgOIDRef[0];
			byte[] AlgParams = AlgParamsRef[0];
			if (Res != 0)
			{
				throw new EElDataStorageError("Bad security info");
			}
			FDataEncryptionAlgorithmParams = AlgParams;
			SBUtils.releaseArray(new byte[][]{AlgParams});
			// The IV stays in FDataEncryptionAlgorithmParams, which prepareDecryption unwraps
			// later; the algorithm value comes from the OID.
			FDataEncryptionAlgorithmInt = SBConstants.getAlgorithmByOID(AlgOID, false);
			SBUtils.releaseArray(new byte[][]{AlgOID});
			// Key info
			if (!RootTag.getField(3).checkType((byte)48, true))
			{
				throw new EElDataStorageError("Bad security info");
			}
			TElASN1ConstrainedTag tmpASN1Tag1 = (TElASN1ConstrainedTag)RootTag.getField(3);
			int i;
			int Stop;

			Stop = tmpASN1Tag1.getCount() - 1;
			if (Stop >= 0)
			{
				for (i = 0; i <= Stop; i++)
				{
					if (!tmpASN1Tag1.getField(i).checkType((byte)48, true))
					{
						throw new EElDataStorageError("Bad security info");
					}
					processKeyInfo((TElASN1ConstrainedTag)tmpASN1Tag1.getField(i));
				}
			}

			// Authenticated block parameters
			if (!RootTag.getField(4).checkType((byte)48, true))
			{
				throw new EElDataStorageError("Bad security info");
			}
			processAuthInfo((TElASN1ConstrainedTag)RootTag.getField(4));
			FSerializedMetadata = SBBufferUtils.cloneArray(Data);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{tmpASN1Tag});
		}
	}

	/**
	 * Reads the trailer: SEQUENCE {INTEGER 1, SEQUENCE {OID, content}}, where content is either a
	 * plain SEQUENCE of properties (data OID) or a signed message whose verified content holds
	 * that SEQUENCE. Each property {OID, hash structure} can supply the whole-object digest or a
	 * metadata hash. Shapes that do not match are skipped silently; only a failed signature or a
	 * wrong metadata hash throws.
	 */
	@Override
	public void internalLoadTrailer(byte[] Data)
	{
		DataStorageInternalLoadTrailerVars Context = new DataStorageInternalLoadTrailerVars();
		byte[] AlgID = new byte[0];
		byte[] DHash = new byte[0];
		TElASN1ConstrainedTag tmpASN1Tag;
		TElASN1ConstrainedTag ASN1Tag2 = null;
		TElASN1ConstrainedTag ContentTag;
		TElASN1ConstrainedTag PropertiesTag;
		TElASN1ConstrainedTag Tag4;
		byte[] MetadataHash;
		int HashAlgorithm = 28932;

		// Results from any earlier trailer are cleared first, so stale flags or digests cannot
		// survive a trailer that lacks them.
		FSignatureFound = false;
		FSignatureVerificationResult = -1;
		FObjectIntegrityRecordAvailable = false;
		FMetadataIntegrityRecordAvailable = false;
		FAuthDigestValue = new byte[0];
		MetadataHash = new byte[0];
		tmpASN1Tag = new TElASN1ConstrainedTag();
		try
		{
			if (tmpASN1Tag.loadFromBuffer(Data, 0, (Data != null ? Data.length : 0)))
			{
				// Unwrapping ContentInfo
				if ((tmpASN1Tag.getCount() == 1) && (tmpASN1Tag.getField(0).checkType((byte)48, true)))
				{
					ContentTag = (TElASN1ConstrainedTag)tmpASN1Tag.getField(0);
					// The outer version INTEGER must be exactly 1 and must be followed by the
					// content SEQUENCE; anything else leaves every flag false.
					if ((ContentTag.getCount() == 2) && (ContentTag.getField(0).checkType((byte)2, false)) && (SBBufferUtils.compareContent(((TElASN1SimpleTag)ContentTag.getField(0)).getContent(), SBBufferUtils.getByteArrayFromByte((byte)1))) && (ContentTag.getField(1).checkType((byte)48, true)))
					{
						ContentTag = (TElASN1ConstrainedTag)ContentTag.getField(1);
						if ((ContentTag.getCount() == 2) && (ContentTag.getField(0).checkType((byte)6, false)) && (ContentTag.getField(1).checkType((byte)48, true)))
						{
							PropertiesTag = null;
							if (SBBufferUtils.compareContent(((TElASN1SimpleTag)ContentTag.getField(0)).getContent(), SBPKCS7.SB_OID_PKCS7_DATA))
							{
								// unsigned data (no digital signature)
								PropertiesTag = (TElASN1ConstrainedTag)ContentTag.getField(1);
							}
							else if (SBBufferUtils.compareContent(((TElASN1SimpleTag)ContentTag.getField(0)).getContent(), SBPKCS7.SB_OID_PKCS7_SIGNED_DATA))
							{
								// signed data
								byte[] Content = verifyAndExtractContent((TElASN1ConstrainedTag)ContentTag.getField(1));
								// Content comes from verifyAndExtractContent, which throws when
								// the signature check finally fails, so bytes under the
								// signed-data OID are never read unverified. It must decode to
								// exactly one SEQUENCE to supply properties.
								ASN1Tag2 = new TElASN1ConstrainedTag();
								if (ASN1Tag2.loadFromBuffer(Content, 0, (Content != null ? Content.length : 0)) && (ASN1Tag2.getCount() == 1) && ASN1Tag2.getField(0).checkType((byte)48, true))
								{
									PropertiesTag = (TElASN1ConstrainedTag)ASN1Tag2.getField(0);
								}
							}
							if (PropertiesTag != null)
							{
								int i;
								int Stop;

								Stop = PropertiesTag.getCount() - 1;
								for (i = 0; i <= Stop; i++)
								{
									if (PropertiesTag.getField(i).checkType((byte)48, true))
									{
										Tag4 = (TElASN1ConstrainedTag)PropertiesTag.getField(i);
										if ((Tag4.getCount() == 2) && (Tag4.getField(0).checkType((byte)6, false)))
										{
											if (SBBufferUtils.compareContent(((TElASN1SimpleTag)Tag4.getField(0)).getContent(), SBDataStorage.SB_OID_ELDOS_TRAILER_PROPERTY_DATA_HASH))
											{
												byte[][] AlgIDRef = new byte[][]{AlgID};
												byte[][] DHashRef = new byte[][]{DHash};
												boolean Found = readHashStructure(Context, Tag4.getField(1), AlgIDRef, DHashRef);
												AlgID = AlgIDRef[0];
												DHash = DHashRef[0];
												// The whole-object digest is kept only under basic
												// authentication and only when its algorithm equals
												// the loaded auth digest algorithm; otherwise
												// FAuthDigestValue stays empty.
												if (Found && (SBConstants.getAlgorithmByOID(AlgID, false) == FAuthDigestAlgInt) && (FAuthInfoType.fpcOrdinal() == 1))
												{
													FAuthDigestValue = SBBufferUtils.cloneArray(DHash);
													FObjectIntegrityRecordAvailable = true;
												}
											}
											else if (SBBufferUtils.compareContent(((TElASN1SimpleTag)Tag4.getField(0)).getContent(), SBDataStorage.SB_OID_ELDOS_TRAILER_PROPERTY_METADATA_HASH))
											{
												byte[][] AlgIDRef = new byte[][]{AlgID};
												byte[][] DHashRef = new byte[][]{DHash};
												boolean Found = readHashStructure(Context, Tag4.getField(1), AlgIDRef, DHashRef);
												AlgID = AlgIDRef[0];
												DHash = DHashRef[0];
												if (Found)
												{
													// The metadata hash may use its own algorithm, which
													// is recorded here for the comparison after parsing.
													HashAlgorithm = SBConstants.getAlgorithmByOID(AlgID, false);
													MetadataHash = SBBufferUtils.cloneArray(DHash);
													FMetadataIntegrityRecordAvailable = true;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{tmpASN1Tag});
			if (ASN1Tag2 != null)
			{
				SBUtils.freeAndNil(new Object[]{ASN1Tag2});
			}
		}

		// Basic integrity confirmation
		if ((MetadataHash != null) && (MetadataHash.length > 0) && !SBBufferUtils.compareContent(calculateMetadataHash(HashAlgorithm), MetadataHash))
		{
			// Reached only when a metadata hash was found and the hash of FSerializedMetadata
			// under that hash's algorithm differs from it.
			throw new EElDataStorageSecurityHandlerError("Metadata digest mismatch");
		}
	}

	/**
	 * Writes the metadata SEQUENCE in the order internalLoad reads it: version, data info, data
	 * encryption AlgorithmIdentifier with FDataEncryptionAlgorithmParams, one key info per
	 * handler, then auth info. The bytes are also kept in FSerializedMetadata, so a trailer saved
	 * afterwards hashes exactly this metadata.
	 */
	@Override
	public byte[] internalSave()
	{
		byte[] Result = new byte[0];
		TElASN1ConstrainedTag tmpASN1Tag;

		tmpASN1Tag = new TElASN1ConstrainedTag();
		try
		{
			tmpASN1Tag.setTagId((byte)48);
			SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag)tmpASN1Tag.getField(tmpASN1Tag.addField(false)), FVersion);

			saveDataInfo((TElASN1ConstrainedTag)tmpASN1Tag.getField(tmpASN1Tag.addField(true)));

			// FDataEncryptionAlgorithmParams carries the IV, so prepareKeyEncryption must have run
			// first for prepareDecryption to recover the IV from saved metadata.
			SBPKCS7Utils.saveAlgorithmIdentifier((TElASN1ConstrainedTag)tmpASN1Tag.getField(tmpASN1Tag.addField(true)), SBConstants.getOIDByAlgorithm(FDataEncryptionAlgorithmInt), FDataEncryptionAlgorithmParams, (byte)0, true);
			// Saving encrypted keys
			TElASN1ConstrainedTag tmpASN1Tag2 = (TElASN1ConstrainedTag)tmpASN1Tag.getField(tmpASN1Tag.addField(true));
			tmpASN1Tag2.setTagId((byte)48);
			int i;
			int Stop;
			TElASN1ConstrainedTag tmpASN1Tag3;

			Stop = FKeyProtectionHandlers.getCount() - 1;
			if (Stop >= 0)
			{
				for (i = 0; i <= Stop; i++)
				{
					tmpASN1Tag3 = (TElASN1ConstrainedTag)tmpASN1Tag2.getField(tmpASN1Tag2.addField(true));
					// Handlers are written in list order, which processKeyInfo restores on load.
					saveKeyInfo((TElDSCustomKeyProtectionHandler)FKeyProtectionHandlers.getItem(i), tmpASN1Tag3);
				}
			}

			saveAuthInfo((TElASN1ConstrainedTag)tmpASN1Tag.getField(tmpASN1Tag.addField(true)));
			byte[][] Buffer = new byte[][]{Result};
			int[] SizeRef = new int[]{0};
			tmpASN1Tag.saveToBuffer(Buffer, 0, SizeRef);
			Buffer[0] = (byte[])ArrayHelper.setLength(Buffer[0], new byte[SizeRef[0]], false, true);
			tmpASN1Tag.saveToBuffer(Buffer, 0, SizeRef);
			Result = (byte[])ArrayHelper.setLength(Buffer[0], new byte[SizeRef[0]], false, true);
			FSerializedMetadata = SBBufferUtils.cloneArray(Result);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{tmpASN1Tag});
		}
		return Result;
	}

	/**
	 * Builds the trailer that internalLoadTrailer reads. With no signing storage, the content is
	 * the unsigned property SEQUENCE under the data OID. With a storage, at least one certificate
	 * must have a private key, and the content is the signed message under the signed-data OID.
	 * Content bytes are already full DER, so the field is written without its own header.
	 */
	@Override
	public byte[] internalSaveTrailer()
	{
		byte[] Result = new byte[0];
		byte[] tmpUnsigned;
		byte[] tmpContent;
		TElASN1ConstrainedTag ASN1Cs1;
		TElASN1ConstrainedTag ASN1Cs2;
		TElASN1SimpleTag ASN1Sp;
		boolean DoSign;
		int i;
		int Stop;

		DoSign = false;
		// A storage without any private key, an empty one included, throws instead of falling back
		// to unsigned output.
		if (FSigningCertificates != null)
		{
			Stop = FSigningCertificates.getCount() - 1;
			for (i = 0; i <= Stop; i++)
			{
				if (FSigningCertificates.getCertificate(i).getPrivateKeyExists())
				{
					DoSign = true;
					break;
				}
			}
			if (!DoSign)
			{
				throw new EElDataStorageSecurityHandlerError("No signing-capable certificate found");
			}
		}
		ASN1Cs1 = new TElASN1ConstrainedTag();
		try
		{
			ASN1Cs1.setTagId((byte)48);

			ASN1Sp = (TElASN1SimpleTag)ASN1Cs1.getField(ASN1Cs1.addField(false));
			ASN1Sp.setTagId((byte)2);
			ASN1Sp.setContent(SBBufferUtils.getByteArrayFromByte((byte)1));
			// Content info
			ASN1Cs2 = (TElASN1ConstrainedTag)ASN1Cs1.getField(ASN1Cs1.addField(true));
			ASN1Cs2.setTagId((byte)48);
			// OID
			ASN1Sp = (TElASN1SimpleTag)ASN1Cs2.getField(ASN1Cs2.addField(false));
			ASN1Sp.setTagId((byte)6);
			if (!DoSign)
			{
				ASN1Sp.setContent(TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_DATA));
			}
			else
			{
				ASN1Sp.setContent(TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_SIGNED_DATA));
			}
			// Content
			tmpUnsigned = saveUnsignedTrailerContent();
			tmpContent = DoSign ? signContent(tmpUnsigned) : tmpUnsigned;
			ASN1Sp = (TElASN1SimpleTag)ASN1Cs2.getField(ASN1Cs2.addField(false));
			ASN1Sp.setWriteHeader(false);
			ASN1Sp.setContent(tmpContent);

			// Finally building the trailer
			byte[][] Buffer = new byte[][]{Result};
			int[] SizeRef = new int[]{0};
			ASN1Cs1.saveToBuffer(Buffer, 0, SizeRef);
			Buffer[0] = (byte[])ArrayHelper.setLength(Buffer[0], new byte[SizeRef[0]], false, true);
			ASN1Cs1.saveToBuffer(Buffer, 0, SizeRef);
			return (byte[])ArrayHelper.setLength(Buffer[0], new byte[SizeRef[0]], false, true);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{ASN1Cs1});
		}
	}

	/**
	 * Asks handlers in order for the wrapped key, configuring each first: certificates for
	 * enveloped-data handlers, a fresh copy of the generic keys for encrypted-data ones.
	 * FKeyEncryptionAlgorithm takes the algorithm of the last configured handler. An exception
	 * from a handler moves on to the next one unless defaultExceptionHandler asks for it to be
	 * rethrown.
	 */
	public final void prepareDecryption(byte[][] /* IN / OUT */ Key, byte[][] /* IN / OUT */ IV, byte[][] /* IN / OUT */ MACKey)
	{
		byte[] EncryptionKey;
		byte[] TmpEncryptionKey;
		int I;
		int Stop;
		int J;
		TElASN1ConstrainedTag tmpASN1Tag;
		TElASN1ConstrainedTag KeyTag;

		Stop = getKeyProtectionHandlerCount() - 1;
		if (Stop >= 0)
		{
			for (I = 0; I < Stop; I++)
			{
			}
		}
		EncryptionKey = new byte[0];
		Stop = getKeyProtectionHandlerCount() - 1;
		for (I = 0; I <= Stop; I++)
		{
			if (getKeyProtectionHandlers(I) instanceof TElDSEnvelopedDataKeyProtectionHandler)
			{
				((TElDSEnvelopedDataKeyProtectionHandler)getKeyProtectionHandlers(I)).setCertStorage(FEncryptionCertificates);
				FKeyEncryptionAlgorithm = ((TElDSEnvelopedDataKeyProtectionHandler)getKeyProtectionHandlers(I)).getAlgorithm();
			}
			else
			{
				if (getKeyProtectionHandlers(I) instanceof TElDSEncryptedDataKeyProtectionHandler)
				{
					((TElDSEncryptedDataKeyProtectionHandler)getKeyProtectionHandlers(I)).getGenericKeys().clear();
					for (J = 0; J <= FGenericEncryptionKeys.getCount() - 1; J++)
					{
						((TElDSEncryptedDataKeyProtectionHandler)getKeyProtectionHandlers(I)).getGenericKeys().add(FGenericEncryptionKeys.getItem(J));
					}
					FKeyEncryptionAlgorithm = ((TElDSEncryptedDataKeyProtectionHandler)getKeyProtectionHandlers(I)).getAlgorithm();
				}
			}
			try
			{
				if (getKeyProtectionHandlers(I).keyAvailable())
				{
					EncryptionKey = getKeyProtectionHandlers(I).getKey();
					break;
				}
			}
			catch (Exception E)
			{
				if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
				{
					throw E;
				}
			}
		}
		// A missing key is fatal except for algorithm 28682, which needs no data key.
		if (((EncryptionKey == null) || (EncryptionKey.length == 0)) && (FDataEncryptionAlgorithmInt != 28682))
		{
			throw new EElDataStorageSecurityHandlerError("Failed to extract key material");
		}

		// Content of the key is encoded as follows:
		// Key        Octetstring,
		// MACKey     Octetstring

		TmpEncryptionKey = extractKey(EncryptionKey);
		try
		{
			tmpASN1Tag = new TElASN1ConstrainedTag();
			try
			{
				if (!tmpASN1Tag.loadFromBuffer(TmpEncryptionKey, 0, (TmpEncryptionKey != null ? TmpEncryptionKey.length : 0)))
				{
					throw new EElDataStorageSecurityHandlerError("Failed to extract key material");
				}
				if ((tmpASN1Tag.getCount() != 1) || (!tmpASN1Tag.getField(0).checkType((byte)48, true)))
				{
					throw new EElDataStorageSecurityHandlerError("Failed to extract key material");
				}
				KeyTag = (TElASN1ConstrainedTag)tmpASN1Tag.getField(0);
				if ((KeyTag.getCount() != 2) || (!KeyTag.getField(0).checkType((byte)4, false)) || (!KeyTag.getField(1).checkType((byte)4, false)))
				{
					throw new EElDataStorageSecurityHandlerError("Failed to extract key material");
				}
				// Key and MAC key come back in the order prepareKeyEncryption encoded them; the
				// unwrapped blob must hold exactly these two octet strings.
				Key[0] = ((TElASN1SimpleTag)KeyTag.getField(0)).getContent();
				MACKey[0] = ((TElASN1SimpleTag)KeyTag.getField(1)).getContent();
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{tmpASN1Tag});
			}

			// The IV is kept in the algorithm parameters
			IV[0] = SBASN1Tree.unformatAttributeValue(FDataEncryptionAlgorithmParams, new int[1]);
		}
		finally
		{
			SBUtils.releaseArray(new byte[][]{EncryptionKey});
			SBUtils.releaseArray(new byte[][]{TmpEncryptionKey});
		}
	}

	/**
	 * Checks that the key can be wrapped (certificates or generic keys are needed unless the
	 * algorithm is 28682), that the data algorithm has an OID, and that the key encryption
	 * algorithm has one when generic keys exist. Only then does it call generateKeyAndIV, so a
	 * failed check leaves the key cache untouched.
	 */
	public final void prepareEncryption(byte[][] /* IN / OUT */ Key, byte[][] /* IN / OUT */ IV, byte[][] /* IN / OUT */ MACKey)
	{
		if ((FDataEncryptionAlgorithmInt != 28682) && ((FEncryptionCertificates == null) || (FEncryptionCertificates.getCount() == 0)) && (FGenericEncryptionKeys.getCount() == 0))
		{
			throw new EElDataStorageSecurityHandlerError("No encryption key material found");
		}

		byte[] OID = SBConstants.getOIDByAlgorithm(FDataEncryptionAlgorithmInt);
		if ((OID == null) || (OID.length == 0))
		{
			throw new EElDataStorageSecurityHandlerError("Unsupported data encryption algorithm");
		}
		if (FGenericEncryptionKeys.getCount() > 0)
		{
			OID = SBConstants.getOIDByAlgorithm(FKeyEncryptionAlgorithm);
			if ((OID == null) || (OID.length == 0))
			{
				throw new EElDataStorageSecurityHandlerError("Unsupported key encryption algorithm");
			}
		}

		byte[][] ByteArrayTypeResealing = new byte[1][];
		ByteArrayTypeResealing[0] = Key[0];
		byte[][] ByteArrayTypeResealing2 = new byte[1][];
		ByteArrayTypeResealing2[0] = IV[0];
		byte[][] ByteArrayTypeResealing3 = new byte[1][];
		ByteArrayTypeResealing3[0] = MACKey[0];
		generateKeyAndIV(ByteArrayTypeResealing, ByteArrayTypeResealing2, ByteArrayTypeResealing3);
		Key[0] = ByteArrayTypeResealing[0];
		IV[0] = ByteArrayTypeResealing2[0];
		MACKey[0] = ByteArrayTypeResealing3[0];
	}

	/**
	 * Wraps the data key for every recipient. It encodes SEQUENCE {OCTET Key, OCTET MACKey},
	 * appends the seeded CRC32, and gives the blob to new handlers: one enveloped-data handler for
	 * all encryption certificates, one encrypted-data handler per generic key, and a plain handler
	 * for algorithm 28682. The IV is not wrapped; it goes into FDataEncryptionAlgorithmParams,
	 * which internalSave writes in the clear.
	 */
	public final void prepareKeyEncryption(byte[] Key, byte[] IV, byte[] MACKey)
	{
		int i;
		int Stop;

		if ((FDataEncryptionAlgorithmInt != 28682) && ((FEncryptionCertificates == null) || (FEncryptionCertificates.getCount() == 0)) && (FGenericEncryptionKeys.getCount() == 0))
		{
			throw new EElDataStorageSecurityHandlerError("No encryption key material found");
		}

		// Key is encoded as follows:
		// Key        Octetstring,
		// MACKey     Octetstring
		byte[] KeyFld = SBASN1Tree.formatAttributeValue(4, Key);
		byte[] MACKeyFld = SBASN1Tree.formatAttributeValue(4, MACKey);
		byte[] Fields = SBBufferUtils.sbConcatArrays(KeyFld, MACKeyFld);
		byte[] Res = addChecksumToKey(SBASN1Tree.formatAttributeValue(48, Fields));

		SBUtils.releaseArray(new byte[][]{KeyFld});
		SBUtils.releaseArray(new byte[][]{MACKeyFld});
		SBUtils.releaseArray(new byte[][]{Fields});

		try
		{
			// Save IV to algorithm parameters
			FDataEncryptionAlgorithmParams = SBASN1Tree.formatAttributeValue(4, IV);

			// Existing handlers, including any loaded from earlier metadata, are freed, so only
			// the recipients of this key appear in the saved metadata.
			clearKeyProtectionHandlers();

			// All encryption certificates share a single enveloped-data handler that receives the
			// whole storage.
			if ((FEncryptionCertificates != null) && (FEncryptionCertificates.getCount() > 0))
			{
				if (FKeyEncryptionAlgorithm == 32767)
				{
					throw new EElDataStorageSecurityHandlerError("Key encryption algorithm is not set");
				}
				TElDSEnvelopedDataKeyProtectionHandler tmpEnvelopedDataKeyProtectionHandler = new TElDSEnvelopedDataKeyProtectionHandler();
				tmpEnvelopedDataKeyProtectionHandler.setCertStorage(FEncryptionCertificates);
				tmpEnvelopedDataKeyProtectionHandler.setAlgorithm(FKeyEncryptionAlgorithm);
				// For key encryption algorithm 28676 the handler is set to 128 bits in the key.
				if (FKeyEncryptionAlgorithm == 28676)
				{
					tmpEnvelopedDataKeyProtectionHandler.setBitsInKey(128);
				}

				tmpEnvelopedDataKeyProtectionHandler.setKey(Res);
				addKeyProtectionHandler(tmpEnvelopedDataKeyProtectionHandler);
			}

			Stop = FGenericEncryptionKeys.getCount() - 1;
			// Each generic key gets its own handler, so any single one of them can unwrap the data
			// key on read.
			for (i = 0; i <= Stop; i++)
			{
				if (FKeyEncryptionAlgorithm == 32767)
				{
					throw new EElDataStorageSecurityHandlerError("Key encryption algorithm is not set");
				}
				TElDSEncryptedDataKeyProtectionHandler tmpEncryptedDataKeyProtectionHandler = new TElDSEncryptedDataKeyProtectionHandler();

				tmpEncryptedDataKeyProtectionHandler.setEncryptionKey(FGenericEncryptionKeys.getItem(i));
				tmpEncryptedDataKeyProtectionHandler.setAlgorithm(FKeyEncryptionAlgorithm);
				if (FKeyEncryptionAlgorithm == 28676)
				{
					tmpEncryptedDataKeyProtectionHandler.setBitsInKey(128);
				}

				tmpEncryptedDataKeyProtectionHandler.setKey(Res);
				addKeyProtectionHandler(tmpEncryptedDataKeyProtectionHandler);
			}
			// For algorithm 28682 the blob is kept by a plain handler, so prepareDecryption still
			// finds the MAC key.
			if (FDataEncryptionAlgorithmInt == 28682)
			{
				// Plain key handler for the no-encryption mode
				TElDSPlainKeyProtectionHandler tmpPlainKeyProtectionHandler = new TElDSPlainKeyProtectionHandler();

				tmpPlainKeyProtectionHandler.setKey(Res);
				addKeyProtectionHandler(tmpPlainKeyProtectionHandler);
			}
		}
		finally
		{
			SBUtils.releaseArray(new byte[][]{Res});
		}
	}

	/**
	 * Builds the read chain: a CTR decrypting stream writes plaintext into Result, which is Stream
	 * itself, an authenticated read stream that checks block digests before passing data on to
	 * Stream, or a decoding stream from FEncodingHandler. Basic authentication turns on hashing in
	 * the decrypting stream, and the caller owns and frees the returned stream.
	 */
	public final TElStream prepareReadStream(byte[] Key, byte[] IV, byte[] MACKey, TElStream Stream, long AStartOffset, long ASize)
	{
		TElStream Result;
		TElAuthenticatedDataReadStream vStream;
		TSBAuthenticatedDataDigestsLocation Location = TSBAuthenticatedDataDigestsLocation.addlNoDigests;
		boolean RandomAccess;
		long SizeParam;
		long StartOffsetParam;
		TElChunkedDecryptingStream tmpDecryptingStream;

		SizeParam = ASize;
		StartOffsetParam = AStartOffset;
		if (FEncodingHandler == null)
		{
			if (FAuthInfoType.fpcOrdinal() != 2)
			{
				Result = Stream;
				RandomAccess = false;
			}
			else
			{
				if (FAuthBlockSize == 0)
				{
					throw new EElDataStorageSecurityHandlerError("Bad block size");
				}
				if ((AStartOffset % FAuthBlockSize) != 0)
				{
					throw new EElDataStorageSecurityHandlerError("Offset should be a multiple of block size");
				}
				// Size must be block-aligned unless the range reaches FDataSize: with FDataSize
				// 5000, block 1024, offset 4096 and size 904, the call is accepted because
				// 4096+904 is not below 5000.
				if (((ASize % FAuthBlockSize) != 0) && (AStartOffset + ASize < FDataSize))
				{
					throw new EElDataStorageSecurityHandlerError("Size should be a multiple of block size");
				}
				if (FAuthDigestLocation.fpcOrdinal() == 1)
				{
					// A whole-object read finds appended digests right after the data in the
					// stream; a partial read gets them externally, because readBlock fetches and
					// compares them itself.
					if ((AStartOffset == 0) && (ASize == 0))
					{
						Location = TSBAuthenticatedDataDigestsLocation.addlAppended;
					}
					else
					{
						Location = TSBAuthenticatedDataDigestsLocation.addlExternal;
					}
				}
				else if (FAuthDigestLocation.fpcOrdinal() == 2)
				{
					Location = TSBAuthenticatedDataDigestsLocation.addlEmbedded;
				}
				else
				{
					Location = TSBAuthenticatedDataDigestsLocation.addlExternal;
				}
				// AStartOffset / FAuthBlockSize is passed as the index of the first block in the
				// range.
				vStream = new TElAuthenticatedDataReadStream(Stream, FAuthDigestAlgInt, FAuthBlockSize, FAuthHashSize, Location, MACKey, AStartOffset / FAuthBlockSize, null);
				if (FAuthDigestLocation.fpcOrdinal() == 2)
				{
					long FullBlockSize = FAuthHashSize + FAuthBlockSize;
					// With embedded digests the raw range is scaled to whole stored blocks. With
					// block 1024, hash 16, offset 1024 and size 1500, SizeParam is 2*1040 = 2080
					// and StartOffsetParam is 1040.
					SizeParam = ((ASize - 1L) / FAuthBlockSize + 1L) * FullBlockSize;
					StartOffsetParam = FullBlockSize * (AStartOffset / FAuthBlockSize);
				}
				RandomAccess = true;
				Result = vStream;
			}
		}
		else
		{
			// Try using FEncodingHandler
			Result = FEncodingHandler.createDecodingStream(Stream, false);
			RandomAccess = true;
		}
		// CTR mode with an explicit start offset lets decryption begin at StartOffsetParam without
		// processing the bytes before it.
		tmpDecryptingStream = new TElChunkedDecryptingStream(Result, FDataEncryptionAlgorithmInt, TSBSymmetricCryptoMode.cmCTR, Key, IV, StartOffsetParam, SizeParam, null, RandomAccess);
		if (FAuthInfoType.fpcOrdinal() == 1)
		{
			tmpDecryptingStream.setHashAlgorithm(FAuthDigestAlgInt);
		}
		return tmpDecryptingStream;
	}

	/**
	 * When signing certificates are set, extended authentication is switched to none, while basic
	 * and none are kept; so writeObject and copyObject never write per-block digests for a signed
	 * object.
	 */
	public final void prepareSigning()
	{
		if ((FSigningCertificates != null) && (FAuthInfoType.fpcOrdinal() != 0) && (FAuthInfoType.fpcOrdinal() != 1))
		{
			FAuthInfoType = TSBDSDataAuthInfoType.aitNone;
		}
	}

	/**
	 * Write-side counterpart of prepareReadStream: a CTR encrypting stream feeds Result, which is
	 * Stream, an encoding stream, or an authenticated write stream that adds block digests.
	 * Without extended auth, an encoding handler forces version 2 so the handler is recorded in
	 * data info, refuses non-zero offsets, and passes size -1 to the encrypting stream.
	 */
	public final TElStream prepareWriteStream(byte[] Key, byte[] IV, byte[] MACKey, TElStream Stream, long AStartOffset, long ASize)
	{
		TElStream Result;
		TSBAuthenticatedDataDigestsLocation Location = TSBAuthenticatedDataDigestsLocation.addlNoDigests;
		TElChunkedEncryptingStream tmpEncryptingStream;
		boolean RandomAccess;
		long SizeParam;

		SizeParam = ASize;
		if (FAuthInfoType.fpcOrdinal() == 2)
		{
			// Extended authentication with an encoding handler is refused unless that handler
			// supports random-access encoding.
			if ((FEncodingHandler != null) && !FEncodingHandler.isFeatureSupported(TSBEncodingHandlerFeature.ehfRandomAccessEncoding))
			{
				throw new EElDataStorageSecurityHandlerError("Extended authentication information is not supported by the selected encoding handler");
			}
		}
		if (FAuthInfoType.fpcOrdinal() != 2)
		{
			if (FEncodingHandler == null)
			{
				Result = Stream;
				RandomAccess = false;
			}
			else
			{
				if (AStartOffset != 0)
				{
					throw new EElDataStorageEncodingHandlerError("Random access to encoded objects is not supported");
				}
				Result = FEncodingHandler.createEncodingStream(Stream, ASize, false);
				FVersion = 2;
				SizeParam = -1L;
				RandomAccess = true;
			}
		}
		else
		{
			if (FAuthBlockSize == 0)
			{
				throw new EElDataStorageSecurityHandlerError("Bad block size");
			}
			if ((AStartOffset % FAuthBlockSize) != 0)
			{
				throw new EElDataStorageSecurityHandlerError("Offset should be a multiple of block size");
			}
			if (FAuthDigestLocation.fpcOrdinal() == 1)
			{
				Location = TSBAuthenticatedDataDigestsLocation.addlAppended;
			}
			else if (FAuthDigestLocation.fpcOrdinal() == 2)
			{
				Location = TSBAuthenticatedDataDigestsLocation.addlEmbedded;
			}
			else
			{
				Location = TSBAuthenticatedDataDigestsLocation.addlExternal;
			}
			Result = new TElAuthenticatedDataWriteStream(Stream, FAuthDigestAlgInt, FAuthBlockSize, FAuthHashSize, Location, MACKey, AStartOffset / FAuthBlockSize, ASize, null);
			RandomAccess = true;
		}
		// Correcting the version
		if (((FDecryptedProtectedUserData != null) && (FDecryptedProtectedUserData.length > 0)) || ((FUnprotectedUserData != null) && (FUnprotectedUserData.length > 0)))
		{
			// saveDataInfo writes user data only for version 2 and above, so the version must be
			// raised before metadata is saved.
			FVersion = 2;
		}
		tmpEncryptingStream = new TElChunkedEncryptingStream(Result, FDataEncryptionAlgorithmInt, TSBSymmetricCryptoMode.cmCTR, Key, IV, AStartOffset, SizeParam, null, RandomAccess);
		if (FAuthInfoType.fpcOrdinal() == 1)
		{
			tmpEncryptingStream.setHashAlgorithm(FAuthDigestAlgInt);
			// The callback stores the final hash in FAuthDigestValue once the stream reports it.
			tmpEncryptingStream.setOnHashResultAvailable(new TNotifyEvent(this, "handleEncStreamHashResultAvailable", new Class[]{DestructibleObject.class}));
		}
		// FAuthDigestValue is cleared here so a digest from an earlier object is never saved; for
		// basic authentication the hash callback fills it later.
		FAuthDigestValue = new byte[0];
		return tmpEncryptingStream;
	}

	/**
	 * Parses the record saveAuthInfo writes and sets the auth mode, the digest algorithm and, for
	 * extended mode, the block size, hash size and digest location. An unknown OID leaves every
	 * setting unchanged. Malformed content throws EElAuthInfoError. For the local location, each
	 * stored digest is appended to FAuthDigests with offsets 0, B, 2B and so on.
	 */
	public final void processAuthInfo(TElASN1ConstrainedTag MetaStruct)
	{
		byte[] AlgID = new byte[0];
		byte[] AlgParams = new byte[0];
		TElASN1ConstrainedTag tmpASN1Tag;
		TElASN1ConstrainedTag InfoTag;
		int LocationValue;

		if ((MetaStruct.getCount() != 2) || (!MetaStruct.getField(0).checkType((byte)6, false)) || (!MetaStruct.getField(1).checkType((byte)4, false)))
		{
			throw new EElAuthInfoError("Bad data authentication info");
		}
		byte[] AuthOID = ((TElASN1SimpleTag)MetaStruct.getField(0)).getContent();
		byte[] AuthData = ((TElASN1SimpleTag)MetaStruct.getField(1)).getContent();
		try
		{
			if (SBBufferUtils.compareContent(AuthOID, SBDataStorage.SB_OID_ELDOS_AUTHINFO_NONE))
			{
				FAuthInfoType = TSBDSDataAuthInfoType.aitNone;
			}
			else if (SBBufferUtils.compareContent(AuthOID, SBDataStorage.SB_OID_ELDOS_AUTHINFO_BASIC))
			{
				FAuthInfoType = TSBDSDataAuthInfoType.aitBasic;
				tmpASN1Tag = new TElASN1ConstrainedTag();
				try
				{
					if (!tmpASN1Tag.loadFromBuffer(AuthData, 0, (AuthData != null ? AuthData.length : 0)))
					{
						throw new EElAuthInfoError("Bad data authentication info");
					}
					if ((tmpASN1Tag.getCount() != 1) || !tmpASN1Tag.getField(0).checkType((byte)48, true))
					{
						throw new EElAuthInfoError("Bad data authentication info");
					}
					InfoTag = (TElASN1ConstrainedTag)tmpASN1Tag.getField(0);
					if ((InfoTag.getCount() != 2) || (!InfoTag.getField(0).checkType((byte)48, true)) || (!InfoTag.getField(1).checkType((byte)4, false)))
					{
						throw new EElAuthInfoError("Bad data authentication info");
					}
					// Digest algorithm
					byte[][] AlgIDRef = new byte[][]{AlgID};
					byte[][] AlgParamsRef = new byte[][]{AlgParams};
					int Res = SBPKCS7Utils.processAlgorithmIdentifier(InfoTag.getField(0), AlgIDRef, AlgParamsRef, false);
					byte[] DigestAlgID = AlgIDRef[0];
					byte[] DigestAlgParams = AlgParamsRef[0];
					if (Res != 0)
					{
						throw new EElAuthInfoError("Bad data authentication info");
					}
					FAuthDigestAlgOID = DigestAlgID;
					FAuthDigestAlgParams = DigestAlgParams;
					FAuthDigestValue = ((TElASN1SimpleTag)InfoTag.getField(1)).getContent();
					FAuthDigestAlgInt = SBConstants.getAlgorithmByOID(DigestAlgID, false);
				}
				finally
				{
					SBUtils.freeAndNil(new Object[]{tmpASN1Tag});
				}
			}
			else if (SBBufferUtils.compareContent(AuthOID, SBDataStorage.SB_OID_ELDOS_AUTHINFO_EXTENDED))
			{
				FAuthInfoType = TSBDSDataAuthInfoType.aitExtended;
				tmpASN1Tag = new TElASN1ConstrainedTag();
				try
				{
					if (!tmpASN1Tag.loadFromBuffer(AuthData, 0, (AuthData != null ? AuthData.length : 0)))
					{
						throw new EElAuthInfoError("Bad data authentication info");
					}
					if ((tmpASN1Tag.getCount() != 1) || !tmpASN1Tag.getField(0).checkType((byte)48, true))
					{
						throw new EElAuthInfoError("Bad data authentication info");
					}
					InfoTag = (TElASN1ConstrainedTag)tmpASN1Tag.getField(0);
					if ((InfoTag.getCount() < 4) || (!InfoTag.getField(0).checkType((byte)48, true)) || (!InfoTag.getField(1).checkType((byte)2, false)) || (!InfoTag.getField(2).checkType((byte)2, false)) || (!InfoTag.getField(3).checkType((byte)10, false)))
					{
						throw new EElAuthInfoError("Bad data authentication info");
					}
					// Digest algorithm
					byte[][] AlgIDRef = new byte[][]{AlgID};
					byte[][] AlgParamsRef = new byte[][]{AlgParams};
					int Res = SBPKCS7Utils.processAlgorithmIdentifier(InfoTag.getField(0), AlgIDRef, AlgParamsRef, false);
					byte[] DigestAlgID = AlgIDRef[0];
					byte[] DigestAlgParams = AlgParamsRef[0];
					if (Res != 0)
					{
						throw new EElAuthInfoError("Bad data authentication info");
					}
					FAuthDigestAlgOID = DigestAlgID;
					FAuthDigestAlgInt = SBConstants.getAlgorithmByOID(DigestAlgID, false);
					SBUtils.releaseArray(new byte[][]{DigestAlgID});
					FAuthDigestAlgParams = DigestAlgParams;
					SBUtils.releaseArray(new byte[][]{DigestAlgParams});
					// Read as a 64-bit integer to match asn1WriteInteger64 in saveAuthInfo.
					FAuthBlockSize = SBASN1Tree.asn1ReadInteger64((TElASN1SimpleTag)InfoTag.getField(1));
					long BlockOffset = 0L;
					// A block size of zero or less is refused because every block offset and count
					// computation divides by it.
					if (FAuthBlockSize <= 0)
					{
						throw new EElAuthInfoError("Bad data authentication info");
					}
					FAuthHashSize = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)InfoTag.getField(2));
					LocationValue = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)InfoTag.getField(3));
					TSBDSDigestLocation Location;
					if ((SBDataStorage.SB_DIGEST_LOCATION_LOCAL & 0xFF) == LocationValue)
					{
						Location = TSBDSDigestLocation.dlLocal;
					}
					else if ((SBDataStorage.SB_DIGEST_LOCATION_APPENDED_TO_DATA & 0xFF) == LocationValue)
					{
						Location = TSBDSDigestLocation.dlAppended;
					}
					else if ((SBDataStorage.SB_DIGEST_LOCATION_EMBEDDED_TO_DATA & 0xFF) == LocationValue)
					{
						Location = TSBDSDigestLocation.dlEmbedded;
					}
					else
					{
						throw new EElAuthInfoError("Bad data authentication info");
					}
					FAuthDigestLocation = Location;
					// Only the local location must have a fifth field holding the digests;
					// appended and embedded layouts keep them with the data.
					if (Location.fpcOrdinal() == 0)
					{
						// Locally stored block digests
						if ((InfoTag.getCount() < 5) || (!InfoTag.getField(4).checkType((byte)48, true)))
						{
							throw new EElAuthInfoError("Bad data authentication info");
						}
						TElASN1ConstrainedTag DigestsTag = (TElASN1ConstrainedTag)InfoTag.getField(4);
						int i;
						int Stop;

						Stop = DigestsTag.getCount() - 1;
						for (i = 0; i <= Stop; i++)
						{
							if (!DigestsTag.getField(i).checkType((byte)4, false))
							{
								throw new EElAuthInfoError("Bad data authentication info");
							}
							FAuthDigests.add_2(new TElDSDataBlockHash(BlockOffset, ((TElASN1SimpleTag)DigestsTag.getField(i)).getContent()));
							BlockOffset += FAuthBlockSize;
						}
					}
				}
				finally
				{
					SBUtils.freeAndNil(new Object[]{tmpASN1Tag});
				}
			}
		}
		finally
		{
			SBUtils.releaseArray(new byte[][]{AuthOID});
			SBUtils.releaseArray(new byte[][]{AuthData});
		}
	}

	/**
	 * Reads data info in the layout selected by FVersion, so FVersion must be set beforehand.
	 * Version 1 needs exactly INTEGER size and properties. Version 2 needs at least three fields:
	 * the third is NULL or an AlgorithmIdentifier that yields an owned encoding handler, and an
	 * optional fourth SEQUENCE holds user data. Any other version reads nothing.
	 */
	public final void processDataInfo(TElASN1ConstrainedTag tmpASN1Tag1)
	{
		byte[] AlgOID = new byte[0];
		byte[] AlgParams = new byte[0];

		if (FVersion == 1)
		{
			if ((tmpASN1Tag1.getCount() != 2) || (!tmpASN1Tag1.getField(0).checkType((byte)2, false)) || (!tmpASN1Tag1.getField(1).checkType((byte)48, true)))
			{
				throw new EElDataStorageError("Bad security info");
			}
			FDataSize = SBASN1Tree.asn1ReadInteger64((TElASN1SimpleTag)tmpASN1Tag1.getField(0));

			FDataProps.loadFromTag((TElASN1ConstrainedTag)tmpASN1Tag1.getField(1), false);
		}
		else if (FVersion == 2)
		{
			if ((tmpASN1Tag1.getCount() < 3) || (!tmpASN1Tag1.getField(0).checkType((byte)2, false)) || (!tmpASN1Tag1.getField(1).checkType((byte)48, true)))
			{
				throw new EElDataStorageError("Bad security info");
			}
			FDataSize = SBASN1Tree.asn1ReadInteger64((TElASN1SimpleTag)tmpASN1Tag1.getField(0));

			FDataProps.loadFromTag((TElASN1ConstrainedTag)tmpASN1Tag1.getField(1), false);

			if (!tmpASN1Tag1.getField(2).checkType((byte)48, true))
			{
				if (!tmpASN1Tag1.getField(2).checkType((byte)5, false))
				{
					throw new EElDataStorageError("Bad security info");
				}
			}
			else
			{
				// Encoding handler
				byte[][] AlgOIDRef = new byte[][]{AlgOID};
				byte[][] AlgParamsRef = new byte[][]{AlgParams};
				int Res = SBPKCS7Utils.processAlgorithmIdentifier(tmpASN1Tag1.getField(2), AlgOIDRef, AlgParamsRef, false);
				byte[] HandlerOID = AlgOIDRef[0];
				byte[] HandlerParams = AlgParamsRef[0];
				if (Res != 0)
				{
					throw new EElDataStorageError("Bad security info");
				}

				// Any previously owned handler is freed before the factory-made one replaces it,
				// and ownership is recorded so releaseEncodingHandler frees it later.
				releaseEncodingHandler();
				FEncodingHandler = SBDataStorage.dataStorageEncodingHandlersFactory().createInstance(HandlerOID, HandlerParams);
				FReleaseEncodingHandler = true;

				SBUtils.releaseArray(new byte[][]{HandlerOID});
				SBUtils.releaseArray(new byte[][]{HandlerParams});
			}
			if ((tmpASN1Tag1.getCount() >= 4) && tmpASN1Tag1.getField(3).checkType((byte)48, true))
			{
				TElASN1ConstrainedTag ASN1Cs3 = (TElASN1ConstrainedTag)tmpASN1Tag1.getField(3);
				// I2 is where protected data may sit: 1 when [0] unprotected data comes first,
				// otherwise 0, so a SEQUENCE holding only [1] protected data is also read.
				int I2 = 1;
				if ((ASN1Cs3.getCount() <= 0) || !ASN1Cs3.getField(0).checkType((byte)-128, false))
				{
					I2 = 0;
				}
				else
				{
					// Unprotected/non-encrypted user data
					FUnprotectedUserData = ((TElASN1SimpleTag)ASN1Cs3.getField(0)).getContent();
				}
				if ((ASN1Cs3.getCount() > I2) && (ASN1Cs3.getField(I2).checkType((byte)-127, false)))
				{
					// Protected user data
					FEncryptedProtectedUserData = ((TElASN1SimpleTag)ASN1Cs3.getField(I2)).getContent();
				}
			}
		}
		// Runs for every version; when the encrypted form is empty this empties the decrypted form
		// too, and when handlers are missing it leaves the data encrypted.
		tryDecryptProtectedUserData();
	}

	/**
	 * Recreates one key handler from {OID, OCTET data} through the factory. A handler whose load
	 * fails is freed and the exception rethrown, so FKeyProtectionHandlers holds only loaded
	 * handlers, in metadata order.
	 */
	public final void processKeyInfo(TElASN1ConstrainedTag tmpASN1Tag1)
	{
		byte[] AlgOID;
		byte[] AlgData;
		TElDSCustomKeyProtectionHandler NewHandler;

		if ((tmpASN1Tag1.getCount() != 2) || (!tmpASN1Tag1.getField(0).checkType((byte)6, false)) || (!tmpASN1Tag1.getField(1).checkType((byte)4, false)))
		{
			throw new EElDataStorageError("Bad key info record");
		}
		AlgOID = ((TElASN1SimpleTag)tmpASN1Tag1.getField(0)).getContent();
		AlgData = ((TElASN1SimpleTag)tmpASN1Tag1.getField(1)).getContent();
		try
		{
			NewHandler = SBDataStorage.keyProtectionHandlersFactory().createInstance(AlgOID);
			try
			{
				NewHandler.load(AlgData);
			}
			catch (Throwable E)
			{
				SBUtils.freeAndNil(new Object[]{NewHandler});
				throw E;
			}
			FKeyProtectionHandlers.add_2(NewHandler);
		}
		finally
		{
			SBUtils.releaseArray(new byte[][]{AlgOID});
			SBUtils.releaseArray(new byte[][]{AlgData});
		}
	}

	/**
	 * Frees the handler only when this object owns it, otherwise just drops the reference; either
	 * way ownership is cleared, so the next handler starts as not owned.
	 */
	public final void releaseEncodingHandler()
	{
		if ((FEncodingHandler == null) || (!FReleaseEncodingHandler))
		{
			FEncodingHandler = null;
		}
		else
		{
			Object[] Ref = new Object[]{FEncodingHandler};
			SBUtils.freeAndNil(Ref);
			FEncodingHandler = (TElCustomDataStorageEncodingHandler)Ref[0];
		}
		FReleaseEncodingHandler = false;
	}

	/**
	 * Frees a processing stream that getProcessingStream built outside a read. The in-progress
	 * stream of readObject or readBlock is left for them to free. Before freeing, basic
	 * authentication compares the stream's final hash with FAuthDigestValue, and the stream is
	 * freed even when that check throws.
	 */
	@Override
	public void releaseProcessingStream(TElStream Value)
	{
		if ((FCurrDecStream != Value) && (Value instanceof TElChunkedDecryptingStream))
		{
			try
			{
				((TElChunkedDecryptingStream)Value).finalizeOutput();
				if ((FAuthInfoType.fpcOrdinal() == 1) && !SBBufferUtils.compareContent(((TElChunkedDecryptingStream)Value).getHashResult(), FAuthDigestValue))
				{
					throw new EElDataStorageSecurityHandlerError("Data authentication failed");
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{Value});
			}
		}
	}

	/**
	 * Returns to a blank state: frees digest records and key handlers, clears generic keys and
	 * properties, releases an owned encoding handler and clears signature results. Block and hash
	 * sizes become 0, unlike the constructor's 1024 and 16, so extended authentication fails with
	 * "Bad block size" until setAuthBlockSize is called. Cached keys, user data and certificate
	 * storages stay as they are.
	 */
	@Override
	public void reset()
	{
		super.reset();
		int i;
		int Stop;

		Stop = FAuthDigests.getCount() - 1;
		if (Stop >= 0)
		{
			for (i = 0; i <= Stop; i++)
			{
				((TElDSDataBlockHash)FAuthDigests.getItem(i)).Free();
			}
		}
		FAuthDigests.clear();
		Stop = FKeyProtectionHandlers.getCount() - 1;
		if (Stop >= 0)
		{
			for (i = 0; i <= Stop; i++)
			{
				((TElDSCustomKeyProtectionHandler)FKeyProtectionHandlers.getItem(i)).Free();
			}
		}
		FKeyProtectionHandlers.clear();
		FGenericEncryptionKeys.clear();
		FDataProps.clear();
		FDataSize = 0;
		FAuthInfoType = TSBDSDataAuthInfoType.aitNone;
		FAuthDigestLocation = TSBDSDigestLocation.dlLocal;
		FAuthDigestAlgInt = 28932;
		FAuthBlockSize = 0;
		FAuthHashSize = 0;
		FVersion = 1;
		FSerializedMetadata = SBUtils.emptyArray();
		releaseEncodingHandler();
		FKeyEncryptionAlgorithm = 32767;
		FSignatureHashAlgorithm = 28929;
		FSignatureFound = false;
		FSignatureVerificationResult = -1;
		FObjectIntegrityRecordAvailable = false;
		FMetadataIntegrityRecordAvailable = false;
		FCurrDecStream = null;
	}

	/**
	 * Builds the SEQUENCE of trailer properties: the whole-object digest for basic authentication
	 * when one is known, and always a hash of FSerializedMetadata under FAuthDigestAlgInt.
	 * Metadata must be saved before the trailer; otherwise the hash covers older bytes and
	 * internalLoadTrailer reports a digest mismatch.
	 */
	public final byte[] saveUnsignedTrailerContent()
	{
		byte[] Result = new byte[0];
		TElASN1ConstrainedTag tmpASN1Tag;
		DataStorageSaveUnsignedTrailerContentVars Context = new DataStorageSaveUnsignedTrailerContentVars();

		Context.savedSize = 0;
		tmpASN1Tag = new TElASN1ConstrainedTag();
		try
		{
			tmpASN1Tag.setTagId((byte)48);
			if (getAuthInfoType().fpcOrdinal() == 1)
			{
				if ((FAuthDigestValue != null) && (FAuthDigestValue.length > 0))
				{
					addOIDValuePair(Context, tmpASN1Tag, TByteArrayConst.assign_2(SBDataStorage.SB_OID_ELDOS_TRAILER_PROPERTY_DATA_HASH), generateHashStructure(Context, FAuthDigestAlgInt, FAuthDigestValue));
				}
			}
			// Metadata hash
			byte[] OID = TByteArrayConst.assign_2(SBDataStorage.SB_OID_ELDOS_TRAILER_PROPERTY_METADATA_HASH);
			int HashAlgorithm = FAuthDigestAlgInt;
			addOIDValuePair(Context, tmpASN1Tag, OID, generateHashStructure(Context, HashAlgorithm, calculateMetadataHash(HashAlgorithm)));

			Context.Size = 0;
			byte[][] Buffer = new byte[][]{Result};
			int[] SizeRef = new int[]{Context.Size};
			tmpASN1Tag.saveToBuffer(Buffer, 0, SizeRef);
			Buffer[0] = (byte[])ArrayHelper.setLength(Buffer[0], new byte[Context.Size = SizeRef[0]], false, true);
			SizeRef[0] = Context.Size;
			tmpASN1Tag.saveToBuffer(Buffer, 0, SizeRef);
			return (byte[])ArrayHelper.setLength(Buffer[0], new byte[Context.Size = SizeRef[0]], false, true);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{tmpASN1Tag});
		}
	}

	public void setAuthBlockSize(long Value)
	{
		FAuthBlockSize = Value;
	}

	public void setAuthDigestAlgorithm(int Value)
	{
		FAuthDigestAlgInt = Value;
	}

	public void setAuthDigestLocation(TSBDSDigestLocation Value)
	{
		FAuthDigestLocation = Value;
	}

	public void setAuthHashSize(int Value)
	{
		FAuthHashSize = Value;
	}

	public void setAuthInfoType(TSBDSDataAuthInfoType Value)
	{
		FAuthInfoType = Value;
	}

	public void setAuthKeyLen(int Value)
	{
		FAuthKeyLen = Value;
	}

	public void setCacheEncryptionKey(boolean Value)
	{
		FCacheEncryptionKey = Value;
	}

	public void setDataEncryptionAlgorithm(int Value)
	{
		FDataEncryptionAlgorithmInt = Value;
	}

	/**
	 * Accepts the SEQUENCE {OCTET key, OCTET IV, OCTET MAC key} that getDataEncryptionKey produces
	 * and stores the three parts in the cache, so the next generateKeyAndIV returns them instead
	 * of random material (once, unless caching is on). Any other shape throws "Bad key material"
	 * and leaves the cache as it was.
	 */
	@Override
	public void setDataEncryptionKey(byte[] Value)
	{
		boolean Result = false;
		TElASN1ConstrainedTag tmpASN1Tag;
		TElASN1ConstrainedTag KeyTag;

		tmpASN1Tag = new TElASN1ConstrainedTag();
		try
		{
			Result = false;
			if (tmpASN1Tag.loadFromBuffer(Value))
			{
				if ((tmpASN1Tag.getCount() == 1) && (tmpASN1Tag.getField(0).checkType((byte)48, true)))
				{
					KeyTag = (TElASN1ConstrainedTag)tmpASN1Tag.getField(0);
					if ((KeyTag.getCount() == 3) && (KeyTag.getField(0).checkType((byte)4, false)) && (KeyTag.getField(1).checkType((byte)4, false)) && (KeyTag.getField(2).checkType((byte)4, false)))
					{
						Result = true;
						FCachedEncryptionKey = ((TElASN1SimpleTag)KeyTag.getField(0)).getContent();
						FCachedIV = ((TElASN1SimpleTag)KeyTag.getField(1)).getContent();
						FCachedMACKey = ((TElASN1SimpleTag)KeyTag.getField(2)).getContent();
					}
				}
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{tmpASN1Tag});
		}

		if (!Result)
		{
			throw new EElDataStorageSecurityHandlerError("Bad key material");
		}
	}

	/**
	 * A handler passed in here is never freed by this object, because releaseEncodingHandler
	 * clears ownership. Passing the current handler again keeps whatever ownership it already had.
	 */
	public final void setEncodingHandler(TElCustomDataStorageEncodingHandler Value)
	{
		// If the handler is changed and the old one was created by the object, release the former
		if (FEncodingHandler != Value)
		{
			releaseEncodingHandler();
		}
		FEncodingHandler = Value;
	}

	public final void setEncryptionCertificates(TElCustomCertStorage Value)
	{
		FEncryptionCertificates = Value;
	}

	public void setExtraTrailerSpace(int Value)
	{
		FExtraTrailerSpace = Value;
	}

	/**
	 * Replaces only slot 0, creating it when the list is empty; any further generic keys stay in
	 * place. The array is stored as given.
	 */
	public final void setGenericEncryptionKey(byte[] Value)
	{
		if (FGenericEncryptionKeys.getCount() == 0)
		{
			FGenericEncryptionKeys.add(SBUtils.emptyArray());
		}
		FGenericEncryptionKeys.setItem(0, Value);
	}

	public void setKeyEncryptionAlgorithm(int Value)
	{
		FKeyEncryptionAlgorithm = Value;
	}

	public void setOnSignatureFound(TSBDataStorageSecHandlerSignatureFoundEvent Value)
	{
		Value.fpcDeepCopy(FOnSignatureFound);
	}

	public void setOnSigningPrepared(TSBDataStorageSecHandlerSigningPreparedEvent Value)
	{
		Value.fpcDeepCopy(FOnSigningPrepared);
	}

	/**
	 * Stores a copy and drops the encrypted form, so the next write encrypts the new value with
	 * that write's key and getProtectedUserData returns it directly.
	 */
	public final void setProtectedUserData(byte[] Value)
	{
		FEncryptedProtectedUserData = new byte[0];
		FDecryptedProtectedUserData = SBBufferUtils.cloneArray(Value);
	}

	public void setSignatureHashAlgorithm(int Value)
	{
		FSignatureHashAlgorithm = Value;
	}

	public final void setSigningCertificates(TElCustomCertStorage Value)
	{
		FSigningCertificates = Value;
	}

	/**
	 * Stores the array as given, without copying; a null or empty value means no unprotected user
	 * data is written.
	 */
	public void setUnprotectedUserData(byte[] Value)
	{
		FUnprotectedUserData = Value;
	}

	/**
	 * Signs InputData with FSignatureHashAlgorithm, the current UTC time and included
	 * certificates; FOnSigningPrepared may adjust the signer before signing. sign runs twice,
	 * first with an empty buffer to learn the size, then into a buffer of that size, and the
	 * result is trimmed to the final size.
	 */
	public final byte[] signContent(byte[] InputData)
	{
		TSBInteger Size = new TSBInteger();
		byte[] Result = new byte[0];
		TElMessageSigner Signer = new TElMessageSigner(null);

		try
		{
			Signer.setHashAlgorithm(FSignatureHashAlgorithm);
			Signer.setSigningTime(SBDateUtils.utcNow());
			Signer.setCertStorage(FSigningCertificates);
			Signer.setIncludeCertificates(true);
			Signer.setSigningOptions((short)49);
			if (FOnSigningPrepared.method.method != null)
			{
				FOnSigningPrepared.invoke(this, Signer);
			}
			TSBInteger.assign(0).fpcDeepCopy(Size);
			Signer.sign(InputData, 0, (InputData != null ? InputData.length : 0), Result, 0, Size, false);
			byte[] Buffer = (byte[])ArrayHelper.setLength(Result, new byte[TSBInteger.assign(Size)], false, true);
			Signer.sign(InputData, 0, (InputData != null ? InputData.length : 0), Buffer, 0, Size, false);
			return (byte[])ArrayHelper.setLength(Buffer, new byte[TSBInteger.assign(Size)], false, true);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{Signer});
		}
	}

	/**
	 * Fills FDecryptedProtectedUserData from FEncryptedProtectedUserData with the same derived key
	 * and IV that encryptProtectedUserData uses. When canDecrypt is false nothing changes. A bad
	 * checksum yields empty data unless defaultExceptionHandler asks for the error to be rethrown.
	 * Algorithm 28682 copies the bytes, and an empty encrypted value empties the decrypted one.
	 */
	public final void tryDecryptProtectedUserData()
	{
		try
		{
			byte[] Data2 = new byte[0];
			if ((FEncryptedProtectedUserData != null) && (FEncryptedProtectedUserData.length > 0))
			{
				if (getDataEncryptionAlgorithm() == 28682)
				{
					FDecryptedProtectedUserData = SBBufferUtils.cloneArray(FEncryptedProtectedUserData);
				}
				else if (canDecrypt())
				{
					byte[][] DataRef = new byte[][]{new byte[0]};
					byte[][] IVRef = new byte[][]{new byte[0]};
					byte[][] MACKeyRef = new byte[][]{new byte[0]};
					prepareDecryption(DataRef, IVRef, MACKeyRef);
					byte[] Data = DataRef[0];
					byte[] IV = IVRef[0];
					byte[] MACKey = MACKeyRef[0];
					byte[][] KeyRef = new byte[][]{new byte[0]};
					byte[][] KeyIVRef = new byte[][]{new byte[0]};
					generateProtectedUserDataParams(Data, IV, KeyRef, KeyIVRef);
					byte[] Key = KeyRef[0];
					byte[] KeyIV = KeyIVRef[0];
					try
					{
						TElSymmetricCrypto SymmCrypto;
						TElSymmetricCryptoFactory SymmCryptoFactory = new TElSymmetricCryptoFactory();
						try
						{
							SymmCrypto = SymmCryptoFactory.createInstance(getDataEncryptionAlgorithm(), TSBSymmetricCryptoMode.cmDefault);
						}
						finally
						{
							SBUtils.freeAndNil(new Object[]{SymmCryptoFactory});
						}
						try
						{
							TElSymmetricKeyMaterial SymmKey = new TElSymmetricKeyMaterial(null);
							try
							{
								SymmCrypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
								SymmKey.setKey(Key);
								SymmKey.setIV(KeyIV);

								int size;
								if (FEncryptedProtectedUserData != null)
								{
									size = FEncryptedProtectedUserData.length;
								}
								else
								{
									size = 0;
								}
								size += 32;
								Data2 = (byte[])ArrayHelper.setLength(Data2, new byte[size], false, true);
								SymmCrypto.setKeyMaterial(SymmKey);

								byte[] Encrypted = FEncryptedProtectedUserData;
								int length2 = Encrypted != null ? Encrypted.length : 0;
								byte[][] Data2Ref = new byte[][]{Data2};
								SymmCrypto.decrypt(Encrypted, 0, length2, Data2Ref, 0, size);
								byte[] Decrypted = Data2Ref[0];

								// Checking and trimming checksum
								try
								{
									// A wrong derived key or damaged ciphertext shows up here as a
									// checksum mismatch, not as a decryption error.
									FDecryptedProtectedUserData = checkAndTrimChecksumFromProtUserData(SBBufferUtils.cloneArray(Decrypted, 0, size));
								}
								catch (Exception E)
								{
									if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
									{
										throw E;
									}
									FDecryptedProtectedUserData = new byte[0];
								}
								SBUtils.releaseArray(new byte[][]{Decrypted});
							}
							finally
							{
								SBUtils.freeAndNil(new Object[]{SymmKey});
							}
						}
						finally
						{
							SBUtils.freeAndNil(new Object[]{SymmCrypto});
						}
					}
					finally
					{
						SBUtils.releaseArray(new byte[][]{Data});
						SBUtils.releaseArray(new byte[][]{IV});
						SBUtils.releaseArray(new byte[][]{MACKey});
						SBUtils.releaseArray(new byte[][]{Key});
						SBUtils.releaseArray(new byte[][]{KeyIV});
					}
				}
			}
			else
			{
				FDecryptedProtectedUserData = new byte[0];
			}
		}
		catch (Throwable Error)
		{
			throw rethrow(Error);
		}
	}

	/**
	 * Re-encodes the signed-content tag, verifies it against the signing certificate storage and
	 * returns the signed content. Each attempt records FSignatureFound and the result code and
	 * calls FOnSignatureFound. A failed attempt is repeated only when the event sets its continue
	 * flag to true. A final non-zero code throws with that code.
	 */
	public final byte[] verifyAndExtractContent(TElASN1ConstrainedTag signedContent)
	{
		TSBInteger Size = new TSBInteger();
		TSBBoolean tmpShouldContinue = new TSBBoolean();
		byte[] Result = new byte[0];
		byte[] SigData = new byte[0];
		int Code;

		TSBInteger.assign(0).fpcDeepCopy(Size);
		// Same size-then-write double call as elsewhere: the first saveToBuffer call reports the
		// size, and the second fills the resized buffer.
		signedContent.saveToBuffer(SigData, 0, Size);
		byte[] SigBuffer = (byte[])ArrayHelper.setLength(SigData, new byte[TSBInteger.assign(Size)], false, true);
		signedContent.saveToBuffer(SigBuffer, 0, Size);
		SigData = (byte[])ArrayHelper.setLength(SigBuffer, new byte[TSBInteger.assign(Size)], false, true);

		FSignatureVerifier.setCertStorage(getSigningCertificates());

		do
		{
			TSBInteger.assign(0).fpcDeepCopy(Size);
			FSignatureVerifier.verify(SigData, 0, (SigData != null ? SigData.length : 0), Result, 0, Size);
			byte[] Buffer = (byte[])ArrayHelper.setLength(Result, new byte[TSBInteger.assign(Size)], false, true);
			Code = FSignatureVerifier.verify(SigData, 0, (SigData != null ? SigData.length : 0), Buffer, 0, Size);
			Result = (byte[])ArrayHelper.setLength(Buffer, new byte[TSBInteger.assign(Size)], false, true);
			// The continue flag is reset to false before each event call, so without a handler, or
			// with one that leaves it alone, a failure ends the loop after one attempt.
			TSBBoolean.assign(false).fpcDeepCopy(tmpShouldContinue);
			FSignatureFound = true;
			FSignatureVerificationResult = Code;
			if (FOnSignatureFound.method.method != null)
			{
				FOnSignatureFound.invoke(this, Code == 0, Code, FSignatureVerifier, tmpShouldContinue);
			}
			// The verification is repeated while the event handler asks to continue
		}
		while ((Code != 0) && !TSBBoolean.not(tmpShouldContinue));
		FSignatureVerificationResult = Code;

		if (Code != 0)
		{
			throw new EElDataStorageSecurityHandlerError("Signature validation failed (%d)", new Object[]{Code});
		}
		return Result;
	}

	@Override
	public void writeBlock(TElCustomDataStorage DataStorage, TElStream Stream, long Offset, long Size, long[] /* out */ Result, TElCustomDataStorageObject AnObject, DestructibleObject AnOwner)
	{
	}

	/**
	 * Throws any Throwable without wrapping it: the cast to T is erased, so checked exceptions
	 * pass through methods that do not declare them. The RuntimeException return type lets callers
	 * write "throw rethrow(e)" to end a branch.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable Thrown) throws T
	{
		throw (T)Thrown;
	}

	/**
	 * Invoker that create uses; invoke calls the bound method with an empty argument array and
	 * casts the result to this handler type.
	 */
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord method) {super(method); }

		public CreateInvoker(Object target, String methodName, Class[] parameters) {super(target, methodName, parameters); }

		public CreateInvoker() {}

		public final TElDefaultDataStorageSecurityHandler invoke() {return (TElDefaultDataStorageSecurityHandler)invokeObjectFunc(new Object[0]);}
	}
}
