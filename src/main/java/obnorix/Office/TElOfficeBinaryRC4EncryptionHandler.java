/*
 * Encrypts and decrypts the streams of binary Office documents with RC4. The key comes from a
 * password, a 16-byte salt and a block number, and the password is checked against an encrypted
 * verifier and an encrypted verifier hash. The header values come in through loadFromStream or are
 * made by generateEncryptionInfo, and they go out through saveToStream. A caller sets the
 * password, calls resetBlock to set the block number and size, then feeds data through
 * encryptBlock or decryptBlock, which rekey the cipher whenever a block's bytes run out.
 * FEncryptionKey caches the current block key, and setPassword, resetBlock, reset, loadFromStream
 * and setCryptoProviderManager all release it so the next block call derives it again.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElRC4SymmetricCrypto;
import obnorix.Base.TElStream;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;

public class TElOfficeBinaryRC4EncryptionHandler extends TElOfficeBinaryCustomEncryptionHandler {
	/**
	 * Cipher and key material shared by encryptBlock and decryptBlock. They are created by the
	 * first of those calls and rebuilt by setCryptoProviderManager, and the RC4 keystream position
	 * carries over from one call to the next within a block.
	 */
	TElRC4SymmetricCrypto FCrypto = null;
	TElSymmetricKeyMaterial FKeyMaterial = null;
	/**
	 * Hash object reused by generateEncryptionKey, which resets it before each derivation stage.
	 */
	TElHashFunction FHashFunc = null;
	/**
	 * An empty salt means no encryption header is loaded or generated yet: isPasswordValid then
	 * throws, while encryptBlock and saveToStream generate a new header.
	 */
	byte[] FSalt = SBUtils.emptyArray();
	byte[] FEncryptedVerifier = SBUtils.emptyArray();
	byte[] FEncryptedVerifierHash = SBUtils.emptyArray();
	String FPassword = "";
	/**
	 * Key for the current block; when it is empty, the next block loop derives it again and
	 * restarts the cipher.
	 */
	byte[] FEncryptionKey = SBUtils.emptyArray();
	/**
	 * Current block number, which feeds the third stage of generateEncryptionKey.
	 */
	int FBlock;
	/**
	 * Bytes left in the current block before the key changes; it counts down from FBlockSize.
	 */
	long FBlockCount;
	int FBlockSize;
	/**
	 * Sized to FBlockSize by resetBlock; a chunk never exceeds FBlockCount, which never exceeds
	 * FBlockSize, so each chunk fits.
	 */
	byte[] FBlockInBuffer = SBUtils.emptyArray();
	byte[] FBlockOutBuffer = SBUtils.emptyArray();
	/**
	 * Only meaningful once FPasswordChecked is true; both are cleared together by setPassword,
	 * reset and loadFromStream.
	 */
	boolean FPasswordValid;
	boolean FPasswordChecked;

@Override
public   boolean isStreamEncrypted(String aStreamPath, TSBOfficeBinaryDocumentType aDocumentType)
{
    boolean Result;
Result = false
  ;
    // ordinal 1: Word document streams, ordinal 2: Excel workbook streams
    switch (aDocumentType.fpcOrdinal()) {
    	case 1:
    		Result = (aStreamPath.equals("/1Table") || aStreamPath.equals("/0Table") || aStreamPath.equals("/WordDocument") || aStreamPath.equals("/Data"));
    		break;
    	case 2:
    		// Prefix match, so every stream under the /_SX_DB_CUR/ storage counts as encrypted.
    		Result = (aStreamPath.equals("/Workbook") || SBStrUtils.stringStartsWith(aStreamPath, "/_SX_DB_CUR/") || aStreamPath.equals("/Revision Log"));
    		break;
    }
    return Result;
}

public TElOfficeBinaryRC4EncryptionHandler()
  {
  	super();

  }

public TElOfficeBinaryRC4EncryptionHandler(TSBBaseObject AOwner)
  {
  	super(AOwner);

  }

/**
 * Frees the owned hash, cipher and key-material objects and releases all six byte buffers before
 * the base class finishes. The key and password go through the release overloads that take true.
 */
@Override
public void Destroy()
  {
    Object[] hashFuncRef = new Object[1];
	hashFuncRef[0] = FHashFunc;
	SBUtils.freeAndNil(hashFuncRef);

	FHashFunc = (TElHashFunction)hashFuncRef[0];
	Object[] cryptoRef = new Object[1];
	cryptoRef[0] = FCrypto;
	SBUtils.freeAndNil(cryptoRef);

	FCrypto = (TElRC4SymmetricCrypto)cryptoRef[0];
	Object[] keyMaterialRef = new Object[1];
	keyMaterialRef[0] = FKeyMaterial;
	SBUtils.freeAndNil(keyMaterialRef);

	FKeyMaterial = (TElSymmetricKeyMaterial)keyMaterialRef[0];

	byte[][] saltRef = new byte[1][];
	ArrayHelper.initArrays(saltRef, 0);
	saltRef[0] = FSalt;
	SBUtils.releaseArray(saltRef);

	FSalt = saltRef[0];

	byte[][] encryptedVerifierRef = new byte[1][];
	ArrayHelper.initArrays(encryptedVerifierRef, 0);
	encryptedVerifierRef[0] = FEncryptedVerifier;
	SBUtils.releaseArray(encryptedVerifierRef);

	FEncryptedVerifier = encryptedVerifierRef[0];

	byte[][] encryptedVerifierHashRef = new byte[1][];
	ArrayHelper.initArrays(encryptedVerifierHashRef, 0);
	encryptedVerifierHashRef[0] = FEncryptedVerifierHash;
	SBUtils.releaseArray(encryptedVerifierHashRef);

	FEncryptedVerifierHash = encryptedVerifierHashRef[0];

	byte[][] encryptionKeyRef = new byte[1][];
	ArrayHelper.initArrays(encryptionKeyRef, 0);
	encryptionKeyRef[0] = FEncryptionKey;
	SBUtils.releaseArray(encryptionKeyRef, true);

	FEncryptionKey = encryptionKeyRef[0];

	byte[][] blockInBufferRef = new byte[1][];
	ArrayHelper.initArrays(blockInBufferRef, 0);
	blockInBufferRef[0] = FBlockInBuffer;
	SBUtils.releaseArray(blockInBufferRef);

	FBlockInBuffer = blockInBufferRef[0];

	byte[][] blockOutBufferRef = new byte[1][];
	ArrayHelper.initArrays(blockOutBufferRef, 0);
	blockOutBufferRef[0] = FBlockOutBuffer;
	SBUtils.releaseArray(blockOutBufferRef);

	FBlockOutBuffer = blockOutBufferRef[0];

	String[] passwordRef = new String[1];
	ArrayHelper.initStrings(passwordRef, 0);
	passwordRef[0] = FPassword;
	SBUtils.releaseString(passwordRef, true);

	FPassword = passwordRef[0];

	super.Destroy();
  }

/**
 * Accepts the same two document types that isStreamEncrypted handles.
 */
@Override
public boolean canEncrypt(TSBOfficeBinaryDocumentType aDocumentType)
{
    boolean Result;
    Result = ((aDocumentType.fpcOrdinal() == 1) || (aDocumentType.fpcOrdinal() == 2));
    return Result;
  }

/**
 * Decrypts aDataSize bytes in chunks that never cross a block boundary, rekeying with the next
 * block number each time FBlockCount reaches zero. In replace mode nothing is read or written, but
 * the keystream still advances over aDataSize bytes.
 */
@Override
public void decryptBlock(TElStream aInStream, TElStream aOutStream, long aDataSize, boolean aReplaceMode)
{
    long ProcessedSize;
	long ChunkSize;
	int RC4ChunkSize;
	int DecryptedSize;
	// isPasswordValid throws when no salt is loaded, so a header must be loaded before decryption.
	if ( ! isPasswordValid())
		throw new EElOfficeSecurityError(733444, "Invalid password");
	// Replace mode reads nothing from aInStream, so the size check is skipped there.
	if ( ! (aReplaceMode)  && (SBStreams.streamBytesRemaining(aInStream) < aDataSize))
		throw new EElOfficeSecurityError(733460, "Insufficient data");
	// initializing the RC4 crypto object
	if (FCrypto == null) {
		FKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
		FCrypto = new TElRC4SymmetricCrypto(28673, TSBSymmetricCryptoMode.cmDefault, FCryptoProviderManager, null);
		FCrypto.setKeyMaterial(FKeyMaterial);
		FCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
	}
	// decryption procedure
	ProcessedSize = 0;
	while (ProcessedSize < aDataSize) {
		// Both tests are needed because isPasswordValid leaves FEncryptionKey cached while a
		// freshly created FKeyMaterial still has no key, so testing FEncryptionKey alone would
		// skip loading the key and initializing the cipher.
		if (((FEncryptionKey == null) || (FEncryptionKey.length == 0)) || ((FKeyMaterial.getKey() == null) || (FKeyMaterial.getKey().length == 0))) { // a new block
			FKeyMaterial.setKey(generateEncryptionKey(FBlock));
			FCrypto.initializeDecryption();
		}
		// decrypting the current block
		ChunkSize = FBlockCount <= aDataSize - ProcessedSize ? FBlockCount : aDataSize - ProcessedSize;
		if (! (aReplaceMode))
			RC4ChunkSize = (int) aInStream.read(FBlockInBuffer, 0, (int)ChunkSize);
		else {
			// The cipher still runs over this many bytes, so the keystream stays aligned with the
			// data that was skipped.
			RC4ChunkSize = (int)ChunkSize;
			SBBufferUtils.fillChar(FBlockInBuffer, 0, (byte)RC4ChunkSize, (byte)0);
		}
		byte[][] blockOutBufferRef = new byte[1][];
		ArrayHelper.initArrays(blockOutBufferRef, 0);
		blockOutBufferRef[0] = FBlockOutBuffer;
		DecryptedSize = FCrypto.decryptUpdate(FBlockInBuffer, 0, RC4ChunkSize, blockOutBufferRef, 0, FBlockSize);
		FBlockOutBuffer = blockOutBufferRef[0];
		if (! (aReplaceMode))
			aOutStream.write(FBlockOutBuffer, 0, DecryptedSize);
		// Advances by the count actually read, so a short read is finished on a later pass.
		ProcessedSize = ProcessedSize + RC4ChunkSize;
		FBlockCount = FBlockCount - RC4ChunkSize;
		// checking if the whole block has been processed
		if (FBlockCount == 0) {
			byte[][] FEncryptionKeyRef = new byte[1][];
			ArrayHelper.initArrays(FEncryptionKeyRef, 0);
			FEncryptionKeyRef[0] = FEncryptionKey;
			SBUtils.releaseArray(FEncryptionKeyRef, true);
			FEncryptionKey = FEncryptionKeyRef[0];
			FBlockCount = FBlockSize;
			FBlock = FBlock + 1;
		}
	}
}

/**
 * Mirror of decryptBlock for encryption. It generates a fresh header first when no salt exists and
 * needs no password check.
 */
@Override
public void encryptBlock(TElStream aInStream, TElStream aOutStream, long aDataSize, boolean aReplaceMode)
{
    long ProcessedSize;
	long ChunkSize;
	int RC4ChunkSize;
	int EncryptedSize;
	if ((FSalt == null) || (FSalt.length == 0)) {
		generateEncryptionInfo();
		// generateEncryptionInfo leaves the block 0 key cached in FEncryptionKey without loading
		// it into FKeyMaterial or initializing FCrypto; clearing it makes the loop take the rekey
		// branch.
		FEncryptionKey = new byte[0];
	}
	if ( ! (aReplaceMode)  && (SBStreams.streamBytesRemaining(aInStream) < aDataSize))
		throw new EElOfficeSecurityError(733460, "Insufficient data");
	// initializing the RC4 crypto object
	if (FCrypto == null) {
		FKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
		FCrypto = new TElRC4SymmetricCrypto(28673, TSBSymmetricCryptoMode.cmDefault, FCryptoProviderManager, null);
		FCrypto.setKeyMaterial(FKeyMaterial);
		FCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
	}
	// encryption procedure
	ProcessedSize = 0;
	while (ProcessedSize < aDataSize) {
		// Unlike decryptBlock, only FEncryptionKey is tested, so the cache must be empty whenever
		// the cipher has not been set up for the current block.
		if ((FEncryptionKey == null) || (FEncryptionKey.length == 0)) { // a new block
			FKeyMaterial.setKey(generateEncryptionKey(FBlock));
			FCrypto.initializeEncryption();
		}
		// encrypting the current block
		ChunkSize = FBlockCount <= aDataSize - ProcessedSize ? FBlockCount : aDataSize - ProcessedSize;
		if (! (aReplaceMode))
			RC4ChunkSize = (int) aInStream.read(FBlockInBuffer, 0, (int)ChunkSize);
		else {
			RC4ChunkSize = (int)ChunkSize;
			ArrayHelper.fillBytes(FBlockInBuffer, RC4ChunkSize, (byte)0);
		}
		byte[][] blockOutBufferRef = new byte[1][];
		ArrayHelper.initArrays(blockOutBufferRef, 0);
		blockOutBufferRef[0] = FBlockOutBuffer;
		EncryptedSize = FCrypto.encryptUpdate(FBlockInBuffer, 0, RC4ChunkSize, blockOutBufferRef, 0, FBlockSize);
		FBlockOutBuffer = blockOutBufferRef[0];
		if (! (aReplaceMode))
			aOutStream.write(FBlockOutBuffer, 0, EncryptedSize);
		ProcessedSize = ProcessedSize + RC4ChunkSize;
		FBlockCount = FBlockCount - RC4ChunkSize;
		// checking if the whole block has been encrypted
		if (FBlockCount == 0) {
			byte[][] FEncryptionKeyRef = new byte[1][];
			ArrayHelper.initArrays(FEncryptionKeyRef, 0);
			FEncryptionKeyRef[0] = FEncryptionKey;
			SBUtils.releaseArray(FEncryptionKeyRef, true);
			FEncryptionKey = FEncryptionKeyRef[0];
			FBlockCount = FBlockSize;
			FBlock = FBlock + 1;
		}
	}
}

/**
 * Creates a new random 16-byte salt and 16-byte verifier, hashes the verifier, and stores both
 * encrypted under the block 0 key derived from FPassword with the new salt.
 */
public final void generateEncryptionInfo()
{
    byte[] HashedVerifier;
	byte[] DecryptedVerifier;
	HashedVerifier = new byte[0];
	DecryptedVerifier = new byte[0];
	try {
		// The salt is set before generateEncryptionKey runs below, because key derivation hashes
		// FSalt.
		FSalt = (byte[])(ArrayHelper.resizeArray(FSalt, new byte[16], false, true));
		DecryptedVerifier = (byte[])(ArrayHelper.resizeArray(DecryptedVerifier, new byte[16], false, true));
		SBRandom.sbRndGenerate(FSalt, FSalt != null ? FSalt.length : 0);
		SBRandom.sbRndGenerate(DecryptedVerifier, DecryptedVerifier != null ? DecryptedVerifier.length : 0);
		TElHashFunction hashFunc = new TElHashFunction(28930, (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
		try {
			hashFunc.update(DecryptedVerifier, 0, DecryptedVerifier != null ? DecryptedVerifier.length : 0);
			HashedVerifier = hashFunc.finish();
		}
		finally {
			Object[] hashFuncRef = new Object[1];
			hashFuncRef[0] = hashFunc;
			SBUtils.freeAndNil(hashFuncRef);

			hashFunc = (TElHashFunction)hashFuncRef[0];
		}
		TElSymmetricKeyMaterial keyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
		TElRC4SymmetricCrypto crypto = new TElRC4SymmetricCrypto(28673, TSBSymmetricCryptoMode.cmDefault, FCryptoProviderManager, null);
		try {
			// initializing the crypto
			keyMaterial.setKey(generateEncryptionKey(0));
			crypto.setKeyMaterial(keyMaterial);
			crypto.setPadding(TSBSymmetricCipherPadding.cpNone);
			crypto.initializeEncryption();
			// encrypting the verifier
			FEncryptedVerifier = (byte[])(ArrayHelper.resizeArray(FEncryptedVerifier, new byte[DecryptedVerifier != null ? DecryptedVerifier.length : 0], false, true));
			int encryptedVerifierSize = FEncryptedVerifier != null ? FEncryptedVerifier.length : 0;
			byte[][] encryptedVerifierOut = new byte[1][];
			ArrayHelper.initArrays(encryptedVerifierOut, 0);
			encryptedVerifierOut[0] = FEncryptedVerifier;
			// The verifier and then its hash are encrypted with one cipher instance, so the hash
			// uses the keystream that follows the verifier's 16 bytes; isPasswordValid must
			// decrypt them in the same order with one instance.
			crypto.encryptUpdate(DecryptedVerifier, 0, DecryptedVerifier != null ? DecryptedVerifier.length : 0, encryptedVerifierOut, 0, encryptedVerifierSize);
			FEncryptedVerifier = encryptedVerifierOut[0];
			// encrypting the verifier hash
			FEncryptedVerifierHash = (byte[])(ArrayHelper.resizeArray(FEncryptedVerifierHash, new byte[HashedVerifier != null ? HashedVerifier.length : 0], false, true));
			int encryptedVerifierHashSize = FEncryptedVerifierHash != null ? FEncryptedVerifierHash.length : 0;
			byte[][] encryptedVerifierHashOut = new byte[1][];
			ArrayHelper.initArrays(encryptedVerifierHashOut, 0);
			encryptedVerifierHashOut[0] = FEncryptedVerifierHash;
			crypto.encryptUpdate(HashedVerifier, 0, HashedVerifier != null ? HashedVerifier.length : 0, encryptedVerifierHashOut, 0, encryptedVerifierHashSize);
			FEncryptedVerifierHash = encryptedVerifierHashOut[0];
		}
		finally {
			Object[] cryptoRef = new Object[1];
			cryptoRef[0] = crypto;
			SBUtils.freeAndNil(cryptoRef);

			crypto = (TElRC4SymmetricCrypto)cryptoRef[0];
			Object[] keyMaterialRef = new Object[1];
			keyMaterialRef[0] = keyMaterial;
			SBUtils.freeAndNil(keyMaterialRef);

			keyMaterial = (TElSymmetricKeyMaterial)keyMaterialRef[0];
		}
	}
	finally {
		byte[][] DecryptedVerifierRef = new byte[1][];
		ArrayHelper.initArrays(DecryptedVerifierRef, 0);
		DecryptedVerifierRef[0] = DecryptedVerifier;
		SBUtils.releaseArray(DecryptedVerifierRef);

		byte[][] HashedVerifierRef = new byte[1][];
		ArrayHelper.initArrays(HashedVerifierRef, 0);
		HashedVerifierRef[0] = HashedVerifier;
		SBUtils.releaseArray(HashedVerifierRef);

	}
}

/**
 * Derives the key for block aBlock in three hash stages: hash the password, hash 5 bytes of that
 * together with the salt 16 times, then hash 5 bytes of the result with the 4-byte block number,
 * and keep 16 bytes. The result is cached in FEncryptionKey.
 */
public final byte[] generateEncryptionKey(int aBlock)
{
    byte[] Result;
	int I;
	byte[] HashedKey;
	byte[] BlockValue;
	BlockValue = new byte[0];
	try {
		Result = FEncryptionKey;
		// A cached key is reused only when it is non-empty and aBlock equals FBlock; otherwise the
		// key is recomputed.
		if ((Result == null) || (Result.length <= 0) || (FBlock != aBlock)) {
			if (FHashFunc != null)
				FHashFunc.reset();
			else {
				FHashFunc = new TElHashFunction(28930, (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
			}
			// first stage
			BlockValue = SBUtils.getBytesUTF16LEStr(FPassword);
			FHashFunc.update(BlockValue, 0, BlockValue != null ? BlockValue.length : 0);
			HashedKey = FHashFunc.finish();
			FHashFunc.reset();
			// second stage
			I = -1;
			do {
				I = I + 1;
				// Needs a hash output of at least 5 bytes, since only the first 5 are used here
				// and in the third stage.
				FHashFunc.update(HashedKey, 0, 5);
				FHashFunc.update(FSalt, 0, FSalt != null ? FSalt.length : 0);
			}
			while ( ! (I >= 15));
			HashedKey = FHashFunc.finish();
			FHashFunc.reset();
			// third stage
			FHashFunc.update(HashedKey, 0, 5);
			// Reuses BlockValue as a 4-byte buffer that uInt32ToBuffer fills with aBlock.
			BlockValue = (byte[])(ArrayHelper.resizeArray(BlockValue, new byte[4], false, true));
			byte[][] blockValueOut = new byte[1][];
			ArrayHelper.initArrays(blockValueOut, 0);
			blockValueOut[0] = BlockValue;
			SBOfficeBinaryCore.uInt32ToBuffer(blockValueOut, 0, aBlock);
			BlockValue = blockValueOut[0];
			FHashFunc.update(BlockValue, 0, BlockValue != null ? BlockValue.length : 0);
			// set real key value
			Result = (byte[])(ArrayHelper.resizeArray(FHashFunc.finish(), new byte[16], false, true));
			// FEncryptionKey receives the value from cloneArray, not the Result reference itself,
			// because the cache is later released on its own.
			FEncryptionKey = SBBufferUtils.cloneArray(Result);
		}
    }
	finally {
	    byte[][] BlockValueRef = new byte[1][];
		ArrayHelper.initArrays(BlockValueRef, 0);
		BlockValueRef[0] = BlockValue;
		SBUtils.releaseArray(BlockValueRef);

	}

    return Result;
}

@Override
public String getName()
  {
    String Result;
Result = "Binary RC4 Encryption" ;
    return Result;
  }

public String getPassword()
{
    String Result;
Result = FPassword ;
    return Result;
  }

@Override
public TSBOfficeVersion getEncryptionVersionInfo()
{
    TSBOfficeVersion Result;
	Result = new TSBOfficeVersion();
	Result.Major = 1;
	Result.Minor = 1;

    return Result;
  }

/**
 * Only the document format with ordinal 1 and version 1.1 (the pair that getEncryptionVersionInfo
 * reports) is accepted; Major and Minor are compared on their low 16 bits.
 */
@Override
public boolean isEncryptionVersionSupported(TSBOfficeVersion aVersion, TSBOfficeDocumentFormat aDocumentFormat)
{
    boolean Result;
    Result = ((aDocumentFormat.fpcOrdinal() == 1) && ((aVersion.Major & 0xFFFF) == 1) && ((aVersion.Minor & 0xFFFF) == 1));

    return Result;
  }

/**
 * Decrypts the stored verifier and verifier hash with the block 0 key, hashes the decrypted
 * verifier, and compares that hash with the decrypted hash. The outcome is cached until the
 * password or header changes.
 */
public final boolean isPasswordValid()
{
    boolean Result;
	byte[] DecryptedVerifier;
	byte[] DecryptedVerifierHash;
	byte[] HashedVerifier;
	DecryptedVerifier = new byte[0];
	DecryptedVerifierHash = new byte[0];
	HashedVerifier = new byte[0];
    // The salt check comes before the cache check, so a handler with no header always throws, even
    // after an earlier check.
    if ((FSalt == null) || (FSalt.length == 0))
		throw new EElOfficeSecurityError(733196, "Document is not encrypted");
	try {
		if ( ! (FPasswordChecked)) {
			TElSymmetricKeyMaterial keyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
			TElRC4SymmetricCrypto crypto = new TElRC4SymmetricCrypto(28673, TSBSymmetricCryptoMode.cmDefault, FCryptoProviderManager, null);
			try {
				// initializing the crypto
				keyMaterial.setKey(generateEncryptionKey(0));
				crypto.setKeyMaterial(keyMaterial);
				crypto.setPadding(TSBSymmetricCipherPadding.cpNone);
				crypto.initializeDecryption();
				// decrypting the verifier
				DecryptedVerifier = (byte[])(ArrayHelper.resizeArray(DecryptedVerifier, new byte[FEncryptedVerifier != null ? FEncryptedVerifier.length : 0], false, true));
				int decryptedVerifierSize = DecryptedVerifier != null ? DecryptedVerifier.length : 0;
				byte[][] decryptedVerifierOut = new byte[1][];
				ArrayHelper.initArrays(decryptedVerifierOut, 0);
				decryptedVerifierOut[0] = DecryptedVerifier;
				crypto.decryptUpdate(FEncryptedVerifier, 0, FEncryptedVerifier != null ? FEncryptedVerifier.length : 0, decryptedVerifierOut, 0, decryptedVerifierSize);
				DecryptedVerifier = decryptedVerifierOut[0];
				// decrypting the verifier hash
				DecryptedVerifierHash = (byte[])(ArrayHelper.resizeArray(DecryptedVerifierHash, new byte[FEncryptedVerifierHash != null ? FEncryptedVerifierHash.length : 0], false, true));
				int decryptedVerifierHashSize = DecryptedVerifierHash != null ? DecryptedVerifierHash.length : 0;
				byte[][] decryptedVerifierHashOut = new byte[1][];
				ArrayHelper.initArrays(decryptedVerifierHashOut, 0);
				decryptedVerifierHashOut[0] = DecryptedVerifierHash;
				crypto.decryptUpdate(FEncryptedVerifierHash, 0, FEncryptedVerifierHash != null ? FEncryptedVerifierHash.length : 0, decryptedVerifierHashOut, 0, decryptedVerifierHashSize);
				DecryptedVerifierHash = decryptedVerifierHashOut[0];
			}
			finally {
				Object[] cryptoRef = new Object[1];
				cryptoRef[0] = crypto;
				SBUtils.freeAndNil(cryptoRef);

				crypto = (TElRC4SymmetricCrypto)cryptoRef[0];
				Object[] keyMaterialRef = new Object[1];
				keyMaterialRef[0] = keyMaterial;
				SBUtils.freeAndNil(keyMaterialRef);

				keyMaterial = (TElSymmetricKeyMaterial)keyMaterialRef[0];
			}
			TElHashFunction hashFunc = new TElHashFunction(28930, (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
			try {
				hashFunc.update(DecryptedVerifier, 0, DecryptedVerifier != null ? DecryptedVerifier.length : 0);
				HashedVerifier = hashFunc.finish();
			}
			finally {
				Object[] hashFuncRef = new Object[1];
				hashFuncRef[0] = hashFunc;
				SBUtils.freeAndNil(hashFuncRef);

				hashFunc = (TElHashFunction)hashFuncRef[0];
			}
			// Compares as many bytes as the computed hash has.
			FPasswordValid = SBBufferUtils.compareMem(DecryptedVerifierHash, 0, HashedVerifier, 0, HashedVerifier != null ? HashedVerifier.length : 0);
			FPasswordChecked = true;
		}
		Result = FPasswordValid;
	}
	finally {
	    byte[][] DecryptedVerifierRef = new byte[1][];
		ArrayHelper.initArrays(DecryptedVerifierRef, 0);
		DecryptedVerifierRef[0] = DecryptedVerifier;
		SBUtils.releaseArray(DecryptedVerifierRef);

		byte[][] DecryptedVerifierHashRef = new byte[1][];
		ArrayHelper.initArrays(DecryptedVerifierHashRef, 0);
		DecryptedVerifierHashRef[0] = DecryptedVerifierHash;
		SBUtils.releaseArray(DecryptedVerifierHashRef);

		byte[][] HashedVerifierRef = new byte[1][];
		ArrayHelper.initArrays(HashedVerifierRef, 0);
		HashedVerifierRef[0] = HashedVerifier;
		SBUtils.releaseArray(HashedVerifierRef);

	}

    return Result;
  }

/**
 * This handler keeps no encrypted storage inside the encryption stream; both such queries return
 * false for every path.
 */
@Override
public boolean isStorageEncryptedInEncryptionStream(String aStoragePath, TSBOfficeBinaryDocumentType aDocumentType)
{
    boolean Result;
    Result = false;
    return Result;
  }

@Override
public boolean isStreamEncryptedInEncryptionStream(String aStreamPath, TSBOfficeBinaryDocumentType aDocumentType)
{
    boolean Result;
Result = false
  ;
    return Result;
  }

/**
 * Reads a version 1 encryption header and takes its salt, verifier and verifier hash as the state
 * for key derivation and password checks.
 */
@Override
public void loadFromStream(TElStream aInStream, TSBOfficeBinaryDocumentType aDocumentType)
{
    //local variables
	TElOfficeEncryptionInfoV1 encryptionInfo;
	encryptionInfo = new TElOfficeEncryptionInfoV1();
	try {
		encryptionInfo.loadFromStream(aInStream);
		FSalt = encryptionInfo.getSalt();
		FEncryptedVerifier = encryptionInfo.getEncryptedVerifier();
		FEncryptedVerifierHash = encryptionInfo.getEncryptedVerifierHash();
		// Force password re-check, encryption key re-generation.
		FPasswordChecked = false;
		FEncryptionKey = new byte[0];
	}
	finally {
		Object[] encryptionInfoRef = new Object[1];
		encryptionInfoRef[0] = encryptionInfo;
		SBUtils.freeAndNil(encryptionInfoRef);

		encryptionInfo = (TElOfficeEncryptionInfoV1)encryptionInfoRef[0];
	}
}

/**
 * Clears the password and header so the handler looks unencrypted. The block number, block size
 * and buffers are left as they are.
 */
@Override
public void reset()
{
    FPassword = "";
	FPasswordChecked = false;
	// cleaning up the encryption data holders
	FSalt = new byte[0];
	FEncryptedVerifier = new byte[0];
	FEncryptedVerifierHash = new byte[0];
	byte[][] FEncryptionKeyRef = new byte[1][];
	ArrayHelper.initArrays(FEncryptionKeyRef, 0);
	FEncryptionKeyRef[0] = FEncryptionKey;
	SBUtils.releaseArray(FEncryptionKeyRef, true);
	FEncryptionKey = FEncryptionKeyRef[0];
}

/**
 * Starts block aBlock with a full block count and fresh buffers. This must run before encryptBlock
 * or decryptBlock, because while FBlockSize and FBlockCount are zero each pass handles zero bytes.
 */
@Override
public void resetBlock(TSBOfficeBinaryDocumentType aDocumentType, int aBlock, boolean aAutoIncrement)
{
    // FBlock is set before the argument check, so it has already changed when the exception for a
    // false aAutoIncrement is thrown.
    FBlock = aBlock;
	if ( ! (aAutoIncrement))
		throw new EElOfficeSecurityError(733470, "Unsupported auto increment parameter value");
	// setting the block size
	FBlockSize = aDocumentType.fpcOrdinal() == 1 ? 512 : 1024;
	FBlockCount = FBlockSize;
	FBlockInBuffer = (byte[])(ArrayHelper.resizeArray(FBlockInBuffer, new byte[FBlockSize], false, true));
	FBlockOutBuffer = (byte[])(ArrayHelper.resizeArray(FBlockOutBuffer, new byte[FBlockSize], false, true));
	byte[][] FEncryptionKeyRef = new byte[1][];
	ArrayHelper.initArrays(FEncryptionKeyRef, 0);
	FEncryptionKeyRef[0] = FEncryptionKey;
	SBUtils.releaseArray(FEncryptionKeyRef, true);
	FEncryptionKey = FEncryptionKeyRef[0];
}

/**
 * Writes the version 1 header, generating a new salt and verifier first if none exist. That uses
 * the current FPassword, so the password should be set before this call.
 */
@Override
public void saveToStream(TElStream aOutStream, TSBOfficeBinaryDocumentType aDocumentType)
{
    //local variables
	TElOfficeEncryptionInfoV1 encryptionInfo;
    if ((FSalt == null) || (FSalt.length == 0))
		generateEncryptionInfo();
	encryptionInfo = new TElOfficeEncryptionInfoV1();
	try {
		encryptionInfo.setSalt(FSalt);
		encryptionInfo.setEncryptedVerifier(FEncryptedVerifier);
		encryptionInfo.setEncryptedVerifierHash(FEncryptedVerifierHash);
		encryptionInfo.saveToStream(aOutStream);
	}
	finally {
		Object[] encryptionInfoRef = new Object[1];
		encryptionInfoRef[0] = encryptionInfo;
		SBUtils.freeAndNil(encryptionInfoRef);

		encryptionInfo = (TElOfficeEncryptionInfoV1)encryptionInfoRef[0];
	}
}

/**
 * Rebuilds only the hash and cipher objects that already exist so that they use the new provider
 * manager. The new key material has no key, and the key cache is released, so the next block call
 * rekeys.
 */
@Override
public void setCryptoProviderManager(TElCustomCryptoProviderManager value)
{
    super.setCryptoProviderManager(value);
	if (FHashFunc != null) {
		Object[] hashFuncRef = new Object[1];
		hashFuncRef[0] = FHashFunc;
		SBUtils.freeAndNil(hashFuncRef);

		FHashFunc = (TElHashFunction)hashFuncRef[0];
		FHashFunc = new TElHashFunction(28930, (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
	}
	if (FCrypto != null) {
		Object[] cryptoRef = new Object[1];
		cryptoRef[0] = FCrypto;
		SBUtils.freeAndNil(cryptoRef);

		FCrypto = (TElRC4SymmetricCrypto)cryptoRef[0];
		Object[] keyMaterialRef = new Object[1];
		keyMaterialRef[0] = FKeyMaterial;
		SBUtils.freeAndNil(keyMaterialRef);

		FKeyMaterial = (TElSymmetricKeyMaterial)keyMaterialRef[0];
		FKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
		FCrypto = new TElRC4SymmetricCrypto(28673, TSBSymmetricCryptoMode.cmDefault, FCryptoProviderManager, null);
		FCrypto.setKeyMaterial(FKeyMaterial);
		FCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
	}
	byte[][] FEncryptionKeyRef = new byte[1][];
	ArrayHelper.initArrays(FEncryptionKeyRef, 0);
	FEncryptionKeyRef[0] = FEncryptionKey;
	SBUtils.releaseArray(FEncryptionKeyRef, true);
	FEncryptionKey = FEncryptionKeyRef[0];
}

/**
 * Accepts 1 to 255 characters. A new password invalidates the cached check result and the key.
 */
public final void setPassword(String value)
{
    if ((value == null) || (value.length() <= 0))
		throw new EElOfficeSecurityError(733466, "Password is too short");
	if ((value != null) && (value.length() > 255))
		throw new EElOfficeSecurityError(733467, "Password is too long");
	FPassword = value;
	FPasswordChecked = false;
	byte[][] FEncryptionKeyRef = new byte[1][];
	ArrayHelper.initArrays(FEncryptionKeyRef, 0);
	FEncryptionKeyRef[0] = FEncryptionKey;
	SBUtils.releaseArray(FEncryptionKeyRef, true);
	FEncryptionKey = FEncryptionKeyRef[0];
}

  /**
   * Builds an invoker for the static method named create__fpcvirtualclassmethod__ on newClassType,
   * then calls it and casts the result to this class.
   */
  public static TElOfficeBinaryRC4EncryptionHandler create(Class newClassType)
  {
    __fpc_virtualclassmethod_pv_t209 invoker = new __fpc_virtualclassmethod_pv_t209();
    new __fpc_virtualclassmethod_pv_t209(newClassType, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(invoker);
    return invoker.invoke();
  }

  /**
   * Ignores newClassType and always builds this class with the parameterless constructor.
   */
  public static TElOfficeBinaryRC4EncryptionHandler create__fpcvirtualclassmethod__(Class newClassType)
  {
    return new TElOfficeBinaryRC4EncryptionHandler();
  }

  /**
   * Typed wrapper over VirtualClassMethodInvoker whose invoke casts the returned object to this
   * handler class.
   */
  public static final class __fpc_virtualclassmethod_pv_t209 extends VirtualClassMethodInvoker
  {
    public __fpc_virtualclassmethod_pv_t209()
    {
    }

    public __fpc_virtualclassmethod_pv_t209(Object anInvoker, String aMethodName, Class[] parameterTypes)
    {
      super(anInvoker, aMethodName, parameterTypes);
    }

    public __fpc_virtualclassmethod_pv_t209(MethodRecord aRecord)
    {
      super(aRecord);
    }

    public final TElOfficeBinaryRC4EncryptionHandler invoke()
    {
      return (TElOfficeBinaryRC4EncryptionHandler) invokeObjectFunc(new Object [0]);
    }
  }
  
  public static void fpc_init_typed_consts_helper() 
  {
  }
  static {
    fpc_init_typed_consts_helper();
  }
}
