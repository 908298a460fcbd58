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

/**
 * RC4 CryptoAPI encryption of binary Office documents (EncryptionInfo version 2.2 to 4.2): the key
 * of each block is SHA-1 over the SHA-1 of salt and UTF-16LE password, then the block number; 40-bit
 * keys are widened to 128 bits with zeros. Word streams are keyed every 512 bytes, Excel streams
 * every 1024; a PowerPoint persist object is one block, set by resetBlock without auto increment.
 */
public class TElOfficeBinaryRC4CryptoAPIEncryptionHandler extends TElOfficeBinaryCustomEncryptionHandler {
	TElRC4SymmetricCrypto FCrypto = null;
	TElSymmetricKeyMaterial FKeyMaterial = null;
	byte[] FSalt = SBUtils.emptyArray();
	byte[] FEncryptedVerifier = SBUtils.emptyArray();
	byte[] FEncryptedVerifierHash = SBUtils.emptyArray();
	String FPassword = "";
	int FKeySize = 128;
	int FBlock;
	long FBlockCount;
	long FBlockSize;
	boolean FKeyed;
	boolean FPasswordValid;
	boolean FPasswordChecked;

	public TElOfficeBinaryRC4CryptoAPIEncryptionHandler() {
		super();
	}

	public TElOfficeBinaryRC4CryptoAPIEncryptionHandler(TSBBaseObject aOwner) {
		super(aOwner);
	}

	@Override
	public void Destroy() {
		freeCrypto();
		super.Destroy();
	}

	@Override
	public String getName() {
		return "Binary RC4 CryptoAPI Encryption";
	}

	@Override
	public boolean canEncrypt(TSBOfficeBinaryDocumentType aDocumentType) {
		return aDocumentType.fpcOrdinal() >= 1;
	}

	@Override
	public boolean isStreamEncrypted(String aStreamPath, TSBOfficeBinaryDocumentType aDocumentType) {
		switch (aDocumentType.fpcOrdinal()) {
			case 1:
				return aStreamPath.equals("/1Table") || aStreamPath.equals("/0Table") || aStreamPath.equals("/WordDocument") || aStreamPath.equals("/Data");
			case 2:
				return aStreamPath.equals("/Workbook") || SBStrUtils.stringStartsWith(aStreamPath, "/_SX_DB_CUR/") || aStreamPath.equals("/Revision Log");
			case 3:
				return aStreamPath.equals("/PowerPoint Document") || aStreamPath.equals("/Pictures");
		}
		return false;
	}

	/** The summary information streams move into the encrypted summary stream. */
	@Override
	public boolean isStreamEncryptedInEncryptionStream(String aStreamPath, TSBOfficeBinaryDocumentType aDocumentType) {
		return aStreamPath.equals("/\u0005SummaryInformation") || aStreamPath.equals("/\u0005DocumentSummaryInformation");
	}

	@Override
	public boolean isStorageEncryptedInEncryptionStream(String aStoragePath, TSBOfficeBinaryDocumentType aDocumentType) {
		return false;
	}

	@Override
	public void resetBlock(TSBOfficeBinaryDocumentType aDocumentType, int aBlock, boolean aAutoIncrement) {
		FBlock = aBlock;
		FBlockSize = !aAutoIncrement ? Long.MAX_VALUE : (aDocumentType.fpcOrdinal() == 2 ? 1024 : 512);
		FBlockCount = FBlockSize;
		FKeyed = false;
	}

	@Override
	public void encryptBlock(TElStream aInStream, TElStream aOutStream, long aDataSize, boolean aReplaceMode) {
		if ((FSalt == null) || (FSalt.length == 0))
			generateEncryptionInfo();
		processBlock(aInStream, aOutStream, aDataSize, aReplaceMode);
	}

	@Override
	public void decryptBlock(TElStream aInStream, TElStream aOutStream, long aDataSize, boolean aReplaceMode) {
		if (!isPasswordValid())
			throw new EElOfficeSecurityError(733444, "Invalid password");
		processBlock(aInStream, aOutStream, aDataSize, aReplaceMode);
	}

	/** RC4 is its own inverse: both directions run the keystream of the current block over the data. */
	private void processBlock(TElStream aInStream, TElStream aOutStream, long aDataSize, boolean aReplaceMode) {
		if (!aReplaceMode && (SBStreams.streamBytesRemaining(aInStream) < aDataSize))
			throw new EElOfficeSecurityError(733460, "Insufficient data");
		if (FCrypto == null) {
			FKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
			FCrypto = new TElRC4SymmetricCrypto(28673, TSBSymmetricCryptoMode.cmDefault, FCryptoProviderManager, null);
			FCrypto.setKeyMaterial(FKeyMaterial);
			FCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
		}
		byte[] in = new byte[4096];
		long processed = 0;
		while (processed < aDataSize) {
			if (!FKeyed) {
				FKeyMaterial.setKey(generateEncryptionKey(FBlock));
				FCrypto.initializeEncryption();
				FKeyed = true;
			}
			int chunk = (int) Math.min(Math.min(FBlockCount, aDataSize - processed), in.length);
			if (!aReplaceMode)
				chunk = aInStream.read(in, 0, chunk);
			else
				ArrayHelper.fillBytes(in, chunk, (byte) 0);
			byte[][] out = { new byte[chunk] };
			int size = FCrypto.encryptUpdate(in, 0, chunk, out, 0, chunk);
			if (!aReplaceMode)
				aOutStream.write(out[0], 0, size);
			processed += chunk;
			FBlockCount -= chunk;
			if (FBlockCount == 0) {
				FBlockCount = FBlockSize;
				FBlock++;
				FKeyed = false;
			}
		}
	}

	private byte[] sha1(byte[] a, byte[] b) {
		TElHashFunction hashFunc = new TElHashFunction(28929, (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
		try {
			hashFunc.update(a, 0, a.length);
			hashFunc.update(b, 0, b.length);
			return hashFunc.finish();
		} finally {
			SBUtils.freeAndNil(new Object[] { hashFunc });
		}
	}

	public final byte[] generateEncryptionKey(int aBlock) {
		byte[] block = new byte[4];
		byte[][] blockRef = { block };
		SBOfficeBinaryCore.uInt32ToBuffer(blockRef, 0, aBlock);
		byte[] hash = sha1(sha1(FSalt, SBUtils.getBytesUTF16LEStr(FPassword)), blockRef[0]);
		byte[] key = new byte[FKeySize == 40 ? 16 : FKeySize / 8];
		System.arraycopy(hash, 0, key, 0, FKeySize / 8);
		return key;
	}

	/** The verifier and its SHA-1 run through one RC4 stream under the key of block 0. */
	private byte[] cryptVerifier(byte[] verifierAndHash) {
		TElSymmetricKeyMaterial keyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
		TElRC4SymmetricCrypto crypto = new TElRC4SymmetricCrypto(28673, TSBSymmetricCryptoMode.cmDefault, FCryptoProviderManager, null);
		try {
			keyMaterial.setKey(generateEncryptionKey(0));
			crypto.setKeyMaterial(keyMaterial);
			crypto.setPadding(TSBSymmetricCipherPadding.cpNone);
			crypto.initializeEncryption();
			byte[][] out = { new byte[verifierAndHash.length] };
			crypto.encryptUpdate(verifierAndHash, 0, verifierAndHash.length, out, 0, verifierAndHash.length);
			return out[0];
		} finally {
			SBUtils.freeAndNil(new Object[] { crypto });
			SBUtils.freeAndNil(new Object[] { keyMaterial });
		}
	}

	public final void generateEncryptionInfo() {
		FSalt = new byte[16];
		byte[] verifier = new byte[16];
		SBRandom.sbRndGenerate(FSalt, 16);
		SBRandom.sbRndGenerate(verifier, 16);
		byte[] encrypted = cryptVerifier(SBBufferUtils.sbConcatArrays(verifier, sha1(verifier, SBUtils.emptyArray())));
		FEncryptedVerifier = SBBufferUtils.cloneArray(encrypted, 0, 16);
		FEncryptedVerifierHash = SBBufferUtils.cloneArray(encrypted, 16, encrypted.length - 16);
		FPasswordValid = true;
		FPasswordChecked = true;
	}

	public final boolean isPasswordValid() {
		if ((FSalt == null) || (FSalt.length == 0))
			throw new EElOfficeSecurityError(733196, "Document is not encrypted");
		if (!FPasswordChecked) {
			byte[] decrypted = cryptVerifier(SBBufferUtils.sbConcatArrays(FEncryptedVerifier, FEncryptedVerifierHash));
			byte[] hash = sha1(SBBufferUtils.cloneArray(decrypted, 0, 16), SBUtils.emptyArray());
			FPasswordValid = (decrypted.length >= 16 + hash.length) && SBBufferUtils.compareMem(decrypted, 16, hash, 0, hash.length);
			FPasswordChecked = true;
		}
		return FPasswordValid;
	}

	@Override
	public void loadFromStream(TElStream aInStream, TSBOfficeBinaryDocumentType aDocumentType) {
		TElOfficeEncryptionInfoV2 encryptionInfo = new TElOfficeEncryptionInfoV2();
		try {
			encryptionInfo.getEncryptionVerifier().setExpectedEncryptedVerifierHashSize(20);
			encryptionInfo.loadFromStream(aInStream);
			if (encryptionInfo.getEncryptionHeader().getAlgID() != 0x6801)
				throw new EElOfficeSecurityError(733448, "Unsupported encryption algorithm");
			FKeySize = encryptionInfo.getEncryptionHeader().getKeySize() == 0 ? 40 : encryptionInfo.getEncryptionHeader().getKeySize();
			FSalt = encryptionInfo.getEncryptionVerifier().getSalt();
			FEncryptedVerifier = encryptionInfo.getEncryptionVerifier().getEncryptedVerifier();
			FEncryptedVerifierHash = encryptionInfo.getEncryptionVerifier().getEncryptedVerifierHash();
			FPasswordChecked = false;
		} finally {
			SBUtils.freeAndNil(new Object[] { encryptionInfo });
		}
	}

	@Override
	public void saveToStream(TElStream aOutStream, TSBOfficeBinaryDocumentType aDocumentType) {
		if ((FSalt == null) || (FSalt.length == 0))
			generateEncryptionInfo();
		TElOfficeEncryptionInfoV2 encryptionInfo = new TElOfficeEncryptionInfoV2();
		try {
			// fCryptoAPI
			encryptionInfo.setEncryptionHeaderFlags(4);
			TElOfficeEncryptionHeader header = encryptionInfo.getEncryptionHeader();
			header.setFlags(4);
			header.setAlgID(0x6801);
			header.setAlgIDHash(0x8004);
			header.setKeySize(FKeySize);
			header.setProviderType(1);
			header.setCSPName("Microsoft Enhanced Cryptographic Provider v1.0");
			TElOfficeEncryptionVerifier verifier = encryptionInfo.getEncryptionVerifier();
			verifier.setSalt(FSalt);
			verifier.setEncryptedVerifier(FEncryptedVerifier);
			verifier.setVerifierHashSize(20);
			verifier.setEncryptedVerifierHash(FEncryptedVerifierHash);
			encryptionInfo.saveToStream(aOutStream);
		} finally {
			SBUtils.freeAndNil(new Object[] { encryptionInfo });
		}
	}

	@Override
	public TSBOfficeVersion getEncryptionVersionInfo() {
		TSBOfficeVersion result = new TSBOfficeVersion();
		result.Major = 4;
		result.Minor = 2;
		return result;
	}

	@Override
	public boolean isEncryptionVersionSupported(TSBOfficeVersion aVersion, TSBOfficeDocumentFormat aDocumentFormat) {
		int major = aVersion.Major & 0xFFFF;
		return (aDocumentFormat.fpcOrdinal() == 1) && (major >= 2) && (major <= 4) && ((aVersion.Minor & 0xFFFF) == 2);
	}

	@Override
	public void reset() {
		FPassword = "";
		FPasswordChecked = false;
		FSalt = new byte[0];
		FEncryptedVerifier = new byte[0];
		FEncryptedVerifierHash = new byte[0];
		FKeyed = false;
	}

	@Override
	public void setCryptoProviderManager(TElCustomCryptoProviderManager value) {
		super.setCryptoProviderManager(value);
		freeCrypto();
	}

	private void freeCrypto() {
		SBUtils.freeAndNil(new Object[] { FCrypto });
		SBUtils.freeAndNil(new Object[] { FKeyMaterial });
		FCrypto = null;
		FKeyMaterial = null;
		FKeyed = false;
	}

	public final void setPassword(String value) {
		if ((value == null) || (value.length() <= 0))
			throw new EElOfficeSecurityError(733466, "Password is too short");
		if (value.length() > 255)
			throw new EElOfficeSecurityError(733467, "Password is too long");
		FPassword = value;
		FPasswordChecked = false;
		FKeyed = false;
	}

	public static TElOfficeBinaryRC4CryptoAPIEncryptionHandler create(Class newClassType) {
		CreateInvoker invoker = new CreateInvoker();
		new CreateInvoker(newClassType, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static TElOfficeBinaryRC4CryptoAPIEncryptionHandler create__fpcvirtualclassmethod__(Class newClassType) {
		return new TElOfficeBinaryRC4CryptoAPIEncryptionHandler();
	}

	public static final class CreateInvoker extends VirtualClassMethodInvoker {
		public CreateInvoker() {
		}

		public CreateInvoker(Object anInvoker, String aMethodName, Class[] parameterTypes) {
			super(anInvoker, aMethodName, parameterTypes);
		}

		public CreateInvoker(MethodRecord aRecord) {
			super(aRecord);
		}

		public final TElOfficeBinaryRC4CryptoAPIEncryptionHandler invoke() {
			return (TElOfficeBinaryRC4CryptoAPIEncryptionHandler) invokeObjectFunc(new Object[0]);
		}
	}
}
