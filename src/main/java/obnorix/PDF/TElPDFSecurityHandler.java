package obnorix.PDF;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.Base.TSBSymmetricCryptoMode;
import obnorix.DC.TElDCParameters;

/**
 * Base of the PDF security handlers (password, public key, PAdES). The document binds a handler
 * to itself through FDocument, loads and saves the /Encrypt and signature dictionaries through
 * the Base and Custom hooks, and encrypts or decrypts each string and stream through
 * encryptObject and decryptObject. Subclasses give the key (generateEncryptionKey) and may take a
 * block over through the begin/encrypt/decrypt/end hooks; the base does the standard RC4 and AES
 * crypt filters otherwise. Signature handlers override the hashing and signing members.
 */
public abstract class TElPDFSecurityHandler extends TSBBaseObject
{
	protected TElPDFDocument FDocument;
	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	protected int FStreamEncryptionAlgorithm;
	protected int FStringEncryptionAlgorithm;
	protected int FStreamEncryptionKeyBits;
	protected int FStringEncryptionKeyBits;
	protected boolean FEncryptMetadata;
	protected int FFilterV;
	protected int FFilterLength;
	protected TElPDFObject FMetadata;
	protected String FCustomName;
	protected byte[] FKey;

	public TElPDFSecurityHandler()
	{
		initialize();
	}

	@Override
	public void Destroy()
	{
		finalizeHandler();
		super.Destroy();
	}

	/**
	 * Sets up a fresh handler; subclasses create their own members after calling it.
	 */
	public void initialize()
	{
		FDocument = null;
		FCryptoProviderManager = null;
		FCustomName = SBStrUtils.EmptyString;
		FStreamEncryptionAlgorithm = 28673;
		FStringEncryptionAlgorithm = 28673;
		FStreamEncryptionKeyBits = 128;
		FStringEncryptionKeyBits = 128;
		FEncryptMetadata = true;
		FFilterV = 0;
		FFilterLength = 0;
		FMetadata = null;
		FKey = null;
	}

	/**
	 * Forgets what was loaded from or computed for a document.
	 */
	public void reset()
	{
		FFilterV = 0;
		FFilterLength = 0;
		FMetadata = null;
		FKey = null;
	}

	public void finalizeHandler()
	{
		byte[][] keyRef = { FKey };
		SBUtils.releaseArray(keyRef);
		FKey = null;
		FDocument = null;
	}

	public abstract String getName();

	public abstract String getDescription();

	public String getCustomName()
	{
		return FCustomName;
	}

	public void setCustomName(String value)
	{
		FCustomName = value;
	}

	public TElPDFDocument getDocument()
	{
		return FDocument;
	}

	/** The bound document's catalog, its new indirect objects and references to them. */
	public final TElPDFDictionary getDocumentCatalog()
	{
		return FDocument.getDocumentCatalog();
	}

	public final TElPDFIndirect createIndirectObject(TElPDFObject object, int[] objNumber, int[] genNumber)
	{
		return FDocument.createIndirectObject(object, objNumber, genNumber);
	}

	public final TElPDFRef createReference(int objectNumber, int genNumber)
	{
		return FDocument.createReference(objectNumber, genNumber);
	}

	public TElCustomCryptoProviderManager getCryptoProviderManager()
	{
		return FCryptoProviderManager;
	}

	public void setCryptoProviderManager(TElCustomCryptoProviderManager value)
	{
		FCryptoProviderManager = value;
	}

	public boolean getEncryptMetadata()
	{
		return FEncryptMetadata;
	}

	public void setEncryptMetadata(boolean value)
	{
		FEncryptMetadata = value;
	}

	public int getStreamEncryptionAlgorithm()
	{
		return FStreamEncryptionAlgorithm;
	}

	public void setStreamEncryptionAlgorithm(int value)
	{
		FStreamEncryptionAlgorithm = value;
	}

	public int getStringEncryptionAlgorithm()
	{
		return FStringEncryptionAlgorithm;
	}

	public void setStringEncryptionAlgorithm(int value)
	{
		FStringEncryptionAlgorithm = value;
	}

	public int getStreamEncryptionKeyBits()
	{
		return FStreamEncryptionKeyBits;
	}

	public void setStreamEncryptionKeyBits(int value)
	{
		FStreamEncryptionKeyBits = value;
	}

	public int getStringEncryptionKeyBits()
	{
		return FStringEncryptionKeyBits;
	}

	public void setStringEncryptionKeyBits(int value)
	{
		FStringEncryptionKeyBits = value;
	}

	public boolean isEncryptionHandler()
	{
		return false;
	}

	public boolean isSignatureHandler()
	{
		return false;
	}

	public boolean isPublicKeyHandler()
	{
		return false;
	}

	public boolean isEncryptionFormatSupported(String format)
	{
		return false;
	}

	public boolean isSignatureFormatSupported(String format)
	{
		return false;
	}

	/**
	 * -1 when the document needs no Adobe extension level for this handler's encryption.
	 */
	public int getEncryptionAdobeExtensionLevel()
	{
		return -1;
	}

	// ---- encryption ----

	/**
	 * The document key; the per-object keys are derived from it.
	 */
	public byte[] generateEncryptionKey()
	{
		return SBUtils.emptyArray();
	}

	/**
	 * Chooses the /Encrypt version (V) and key length from the stream and string algorithms:
	 * 1 for 40-bit RC4, 2 for longer RC4, 4 for AES-128 (alone or with RC4), 5 for AES-256.
	 */
	public void initializeEncryption(TElPDFFile file)
	{
		FKey = null;
		if ((FStreamEncryptionAlgorithm == 28679) || (FStringEncryptionAlgorithm == 28679))
		{
			FFilterV = 5;
			FFilterLength = 256;
			FStreamEncryptionKeyBits = 256;
			FStringEncryptionKeyBits = 256;
		}
		else if ((FStreamEncryptionAlgorithm == 28677) || (FStringEncryptionAlgorithm == 28677))
		{
			FFilterV = 4;
			FFilterLength = 128;
			if (FStreamEncryptionAlgorithm == 28677)
				FStreamEncryptionKeyBits = 128;
			if (FStringEncryptionAlgorithm == 28677)
				FStringEncryptionKeyBits = 128;
		}
		else
		{
			FFilterLength = FStreamEncryptionKeyBits;
			FFilterV = (FFilterLength == 40) ? 1 : 2;
			FStringEncryptionKeyBits = FStreamEncryptionKeyBits;
		}
	}

	public void beginEncryption(TElPDFObject obj)
	{
	}

	public void beginDecryption(TElPDFObject obj)
	{
	}

	/**
	 * A handler that does the crypt itself returns true with its output; false leaves the block
	 * to the standard crypt filter.
	 */
	public boolean encryptBlock(byte[] inBuf, int inOffset, int inSize, byte[][] outBuf, int outOffset, int[] outSize)
	{
		return false;
	}

	public boolean decryptBlock(byte[] inBuf, int inOffset, int inSize, byte[][] outBuf, int outOffset, int[] outSize)
	{
		return false;
	}

	public boolean endEncryption(byte[][] outBuf, int outOffset, int[] outSize)
	{
		return false;
	}

	public boolean endDecryption(byte[][] outBuf, int outOffset, int[] outSize)
	{
		return false;
	}

	public void encryptObject(TElPDFObject obj)
	{
		cryptObject(obj, true);
	}

	public void decryptObject(TElPDFObject obj)
	{
		cryptObject(obj, false);
	}

	/**
	 * Encrypts or decrypts a string's value or a stream's raw data in place. The metadata
	 * stream stays plain when EncryptMetadata is off.
	 */
	protected void cryptObject(TElPDFObject obj, boolean encrypt)
	{
		boolean isStream = obj instanceof TElPDFStream;
		if (!isStream && !(obj instanceof TElPDFString))
			return;
		if (isStream && !FEncryptMetadata && (FMetadata != null) && (metadataStream() == obj))
			return;
		// nor are the strings of the /Encrypt dictionary itself (PDF 7.6.2)
		TElPDFObject encryptDict = (FDocument != null) ? encryptDictionary() : null;
		for (TElPDFObject p = obj; (p != null) && (encryptDict != null); p = p.getParent())
			if (p == encryptDict)
				return;
		// nor is a signature dictionary's /Contents (PDF 7.6.1)
		TElPDFObject parent = obj.getParent();
		if ((parent instanceof TElPDFDictionary) && (((TElPDFDictionary)parent).getItemByName("ByteRange") != null) && (((TElPDFDictionary)parent).getItemByName("Contents") == obj))
			return;
		byte[] data = isStream ? ((TElPDFStream)obj).getStream() : ((TElPDFString)obj).getBinaryValue();
		int size = (data != null) ? data.length : 0;
		// Only decryption has a step before the block: the password handler refuses beginEncryption
		// and the public-key handler's does nothing.
		if (!encrypt)
			beginDecryption(obj);
		byte[][] out = new byte[1][];
		out[0] = new byte[0];
		int[] outSize = new int[1];
		boolean done = encrypt ? encryptBlock(data, 0, size, out, 0, outSize) : decryptBlock(data, 0, size, out, 0, outSize);
		byte[] result;
		if (done)
		{
			byte[][] tail = new byte[1][];
			tail[0] = new byte[0];
			int[] tailSize = new int[1];
			if (encrypt)
				endEncryption(tail, 0, tailSize);
			else
				endDecryption(tail, 0, tailSize);
			result = new byte[outSize[0] + tailSize[0]];
			System.arraycopy(out[0], 0, result, 0, outSize[0]);
			System.arraycopy(tail[0], 0, result, outSize[0], tailSize[0]);
		}
		else
		{
			int alg = isStream ? FStreamEncryptionAlgorithm : FStringEncryptionAlgorithm;
			result = standardCrypt(alg, objectKey(obj, alg), data, encrypt);
		}
		if (isStream)
			((TElPDFStream)obj).setStream(result);
		else
			((TElPDFString)obj).setBinaryValue(result);
	}

	private TElPDFObject encryptDictionary()
	{
		TElPDFObject e = FDocument.getPDFFile().getTrailer().getItemByName("Encrypt");
		if ((e instanceof TElPDFRef) && (((TElPDFRef)e).getObj() != null))
			e = ((TElPDFRef)e).getObj().getObj();
		return e;
	}

	private TElPDFObject metadataStream()
	{
		TElPDFObject m = FMetadata;
		if ((m instanceof TElPDFRef) && (((TElPDFRef)m).getObj() != null))
			m = ((TElPDFRef)m).getObj().getObj();
		return m;
	}

	/**
	 * The key of one object: for AES-256 the document key itself; otherwise MD5 over the document
	 * key, the low three bytes of the object number, the low two of the generation and, for AES,
	 * "sAlT", cut to the key length plus five bytes, 16 at most.
	 */
	protected byte[] objectKey(TElPDFObject obj, int alg)
	{
		if ((FKey == null) || (FKey.length == 0))
			FKey = generateEncryptionKey();
		if (alg == 28679)
			return FKey;
		TElPDFObject p = obj;
		while ((p != null) && !(p instanceof TElPDFIndirect))
			p = p.getParent();
		int num = (p != null) ? ((TElPDFIndirect)p).getObjNumber() : 0;
		int gen = (p != null) ? ((TElPDFIndirect)p).getGenNumber() : 0;
		byte[] buf = new byte[FKey.length + ((alg == 28677) ? 9 : 5)];
		System.arraycopy(FKey, 0, buf, 0, FKey.length);
		int n = FKey.length;
		buf[n] = (byte)num;
		buf[n + 1] = (byte)(num >> 8);
		buf[n + 2] = (byte)(num >> 16);
		buf[n + 3] = (byte)gen;
		buf[n + 4] = (byte)(gen >> 8);
		if (alg == 28677)
		{
			buf[n + 5] = 0x73;
			buf[n + 6] = 0x41;
			buf[n + 7] = 0x6C;
			buf[n + 8] = 0x54;
		}
		TElHashFunction md5 = new TElHashFunction(28930, (TElCustomCryptoProvider)null);
		byte[] digest;
		try
		{
			md5.update(buf);
			digest = md5.finish();
		}
		finally
		{
			Object[] md5Ref = { md5 };
			SBUtils.freeAndNil(md5Ref);
		}
		int len = Math.min(FKey.length + 5, 16);
		byte[] key = new byte[len];
		System.arraycopy(digest, 0, key, 0, len);
		return key;
	}

	/**
	 * RC4 over the whole data, or AES-CBC with the 16-byte IV in front of the ciphertext.
	 * 28672 (Identity) passes the data through.
	 */
	protected byte[] standardCrypt(int alg, byte[] key, byte[] data, boolean encrypt)
	{
		int size = (data != null) ? data.length : 0;
		if ((alg != 28673) && (alg != 28677) && (alg != 28679))
			return data;
		if (alg == 28673)
		{
			return encrypt
				? TElSymmetricCrypto.encrypt(TElSymmetricCrypto.class, alg, key, SBUtils.emptyArray(), TSBSymmetricCryptoMode.cmDefault, data)
				: TElSymmetricCrypto.decrypt(TElSymmetricCrypto.class, alg, key, SBUtils.emptyArray(), TSBSymmetricCryptoMode.cmDefault, data);
		}
		if (encrypt)
		{
			byte[] iv = new byte[16];
			SBRandom.sbRndGenerate(iv, 0, 16);
			byte[] enc = TElSymmetricCrypto.encrypt(TElSymmetricCrypto.class, alg, key, iv, TSBSymmetricCryptoMode.cmCBC, data);
			byte[] result = new byte[16 + enc.length];
			System.arraycopy(iv, 0, result, 0, 16);
			System.arraycopy(enc, 0, result, 16, enc.length);
			return result;
		}
		if (size < 16)
			throw new EElPDFSecurityHandlerError(721188, "Invalid encrypted data");
		byte[] iv = new byte[16];
		System.arraycopy(data, 0, iv, 0, 16);
		return TElSymmetricCrypto.decrypt(TElSymmetricCrypto.class, alg, key, iv, TSBSymmetricCryptoMode.cmCBC, data, 16, size - 16);
	}

	/**
	 * Reads V and Length from the /Encrypt dictionary, and the filter name when the document
	 * names its own.
	 */
	public void loadBaseEncryptionProps(TElPDFDictionary encDict)
	{
		FFilterV = SBPDFCore.getIntObjectFromDictionary(encDict, "V", 0, false);
		FFilterLength = SBPDFCore.getIntObjectFromDictionary(encDict, "Length", 40, false);
		String filter = SBPDFCore.getNameObjectFromDictionary(encDict, "Filter", "", false);
		FCustomName = (SBStrUtils.compareStr(filter, getName()) == 0) ? SBStrUtils.EmptyString : filter;
	}

	public void loadCustomEncryptionProps(TElPDFDictionary encDict)
	{
	}

	/**
	 * Takes the metadata stream's reference from the catalog, so that EncryptMetadata can keep it
	 * plain.
	 */
	public void loadBaseDocumentInfo(TElPDFFile file)
	{
		FMetadata = null;
		if (FDocument == null)
			return;
		TElPDFDictionary catalog = FDocument.getDocumentCatalog();
		if (catalog != null)
			FMetadata = catalog.getItemByName("Metadata");
	}

	public void loadCustomDocumentInfo(TElPDFFile file)
	{
	}

	/**
	 * Reads the crypt filters named by StmF and StrF: CFM V2 is RC4, AESV2 AES-128, AESV3
	 * AES-256; Identity or None leave the data plain.
	 */
	public void loadBaseCipherInfo(TElPDFDictionary cfDict, String stmF, String strF)
	{
		int[] bits = { FStreamEncryptionKeyBits };
		FStreamEncryptionAlgorithm = loadCryptFilter(cfDict, stmF, bits);
		FStreamEncryptionKeyBits = bits[0];
		bits[0] = FStringEncryptionKeyBits;
		FStringEncryptionAlgorithm = loadCryptFilter(cfDict, strF, bits);
		FStringEncryptionKeyBits = bits[0];
	}

	private int loadCryptFilter(TElPDFDictionary cfDict, String name, int[] keyBits)
	{
		if ((name == null) || (name.length() == 0) || (SBStrUtils.compareStr(name, "Identity") == 0))
			return 28672;
		TElPDFDictionary filter = SBPDFCore.getDictionaryObjectFromDictionary(cfDict, name, false);
		if (filter == null)
			throw new EElPDFSecurityHandlerError(721187, "Invalid security handler information");
		String cfm = SBPDFCore.getNameObjectFromDictionary(filter, "CFM", "None", false);
		int length = SBPDFCore.getIntObjectFromDictionary(filter, "Length", 0, false);
		if (SBStrUtils.compareStr(cfm, "V2") == 0)
		{
			if (length == 0)
				length = FFilterLength / 8;
			keyBits[0] = (length <= 16) ? length * 8 : length;
			return 28673;
		}
		if (SBStrUtils.compareStr(cfm, "AESV2") == 0)
		{
			keyBits[0] = 128;
			return 28677;
		}
		if (SBStrUtils.compareStr(cfm, "AESV3") == 0)
		{
			keyBits[0] = 256;
			return 28679;
		}
		if (SBStrUtils.compareStr(cfm, "None") == 0)
			return 28672;
		throw new EElPDFSecurityHandlerError(721159, "Unsupported algorithm: " + cfm);
	}

	public void loadCustomCipherInfo(TElPDFDictionary cfDict, String stmF, String strF)
	{
	}

	public void saveCustomEncryptionProps(TElPDFDictionary dict)
	{
	}

	/**
	 * Completes the /Encrypt dictionary after the handler's own entries: Filter when the handler
	 * wrote none, and for V 4 and 5 the crypt filters (CF, StmF, StrF), each named by the
	 * handler through saveCustomCipherInfo.
	 */
	public void saveBaseEncryptionProps(TElPDFDictionary dict)
	{
		if (dict.getItemByName("Filter") == null)
		{
			String customName = getCustomName();
			SBPDFCore.addNameObjectToDictionary(dict, "Filter", ((customName == null) || (customName.length() == 0)) ? getName() : customName);
		}
		if (FFilterV < 4)
			return;
		TElPDFFile file = (FDocument != null) ? FDocument.getPDFFile() : null;
		TElPDFDictionary cf = new TElPDFDictionary(file);
		cf.setRender(true);
		String stmName = saveCryptFilter(file, cf, FStreamEncryptionAlgorithm, FStreamEncryptionKeyBits,
			(FStreamEncryptionAlgorithm == FStringEncryptionAlgorithm) ? TSBPDFEncryptionSubject.pesAll : TSBPDFEncryptionSubject.pesStreams);
		String strName = (FStreamEncryptionAlgorithm == FStringEncryptionAlgorithm) ? stmName
			: saveCryptFilter(file, cf, FStringEncryptionAlgorithm, FStringEncryptionKeyBits, TSBPDFEncryptionSubject.pesStrings);
		dict.add(SBUtils.bytesOfString("CF"), cf);
		SBPDFCore.addNameObjectToDictionary(dict, "StmF", stmName);
		SBPDFCore.addNameObjectToDictionary(dict, "StrF", strName);
	}

	private String saveCryptFilter(TElPDFFile file, TElPDFDictionary cf, int alg, int keyBits, TSBPDFEncryptionSubject subject)
	{
		String[] name = { (subject == TSBPDFEncryptionSubject.pesStrings) ? "StdStrCF" : "StdCF" };
		if (alg == 28672)
			return "Identity";
		TElPDFDictionary filter = new TElPDFDictionary(file);
		filter.setRender(true);
		SBPDFCore.addNameObjectToDictionary(filter, "Type", "CryptFilter");
		SBPDFCore.addNameObjectToDictionary(filter, "CFM", (alg == 28673) ? "V2" : ((alg == 28677) ? "AESV2" : "AESV3"));
		SBPDFCore.addNameObjectToDictionary(filter, "AuthEvent", "DocOpen");
		SBPDFCore.addIntObjectToDictionary(filter, "Length", keyBits / 8);
		saveCustomCipherInfo(filter, subject, name);
		cf.add(SBUtils.bytesOfString(name[0]), filter);
		return name[0];
	}

	public void saveCustomCipherInfo(TElPDFDictionary cfInfo, TSBPDFEncryptionSubject subject, String[] filterName)
	{
	}

	// ---- signing and verifying ----

	/**
	 * Reads nothing common: each signature handler loads its own entries.
	 */
	public void loadBaseSignatureProps(TElPDFDictionary sigDict, short signatureType)
	{
	}

	public void loadCustomSignatureProps(TElPDFDictionary sigDict, short signatureType)
	{
	}

	/**
	 * Writes the signature dictionary's Filter: the custom name when one is set, the handler's
	 * name otherwise.
	 */
	public void saveBaseSignatureProps(TElPDFDictionary sigDict)
	{
		String customName = getCustomName();
		SBPDFCore.addNameObjectToDictionary(sigDict, "Filter", ((customName == null) || (customName.length() == 0)) ? getName() : customName);
	}

	public void saveCustomSignatureProps(TElPDFDictionary sigDict)
	{
	}

	public int getEstimatedSignatureSize(boolean forAsync)
	{
		return 0;
	}

	public void preInitializeSigning(TElPDFFile file)
	{
	}

	public void initializeSigning(TElPDFFile file)
	{
	}

	public void initializeVerifying(TElPDFFile file)
	{
	}

	public void beginHashCalculation()
	{
	}

	public boolean hashBlock(byte[] block, int offset, int size)
	{
		return false;
	}

	public byte[] endHashCalculation()
	{
		return SBUtils.emptyArray();
	}

	public byte[] signHash(byte[] hash, int offset, int size)
	{
		return SBUtils.emptyArray();
	}

	public boolean validateHash(byte[] hash, int offset, int size)
	{
		return false;
	}

	public void signingCompleted(TElPDFObject sigObject)
	{
	}

	public boolean getSignatureInfo(String[] name, String[] signer, String[] algorithm)
	{
		return false;
	}

	public byte[] updateSignature(TSBBoolean isComplete, TSBBoolean hasAsyncData)
	{
		return SBUtils.emptyArray();
	}

	public byte[] addSignatureTimestamp()
	{
		return SBUtils.emptyArray();
	}

	public byte[] initiateAsyncSign(byte[] inBuf, int inOffset, int inSize, TSBDCAsyncSignMethod asyncSignMethod, TElDCParameters extraParams, byte[] additionalData, TElDCAsyncState[] state)
	{
		throw new EElPDFSecurityHandlerError(720898, "Not implemented");
	}

	public byte[] completeAsyncSign(byte[] inBuf, TElDCAsyncState state)
	{
		throw new EElPDFSecurityHandlerError(720898, "Not implemented");
	}

	public byte[] extractAsyncData(TElDCAsyncState state)
	{
		return SBUtils.emptyArray();
	}

	/**
	 * The digest of the object a signature reference covers (DigestMethod 1 MD5, 2 SHA-1): the
	 * written form of the document catalog, which holds the permissions that DocMDP, UR and
	 * FieldMDP transforms lock.
	 */
	public byte[] calculateObjectHash(TElPDFSignature signature, TElPDFSigRefEntry entry)
	{
		TElPDFDictionary catalog = (FDocument != null) ? FDocument.getDocumentCatalog() : null;
		byte[] data = (catalog != null) ? catalog.getData() : SBUtils.emptyArray();
		TElHashFunction hash = new TElHashFunction((entry.getDigestMethod() == 1) ? 28930 : 28929, (TElCustomCryptoProvider)null);
		try
		{
			hash.update(data);
			return hash.finish();
		}
		finally
		{
			Object[] hashRef = { hash };
			SBUtils.freeAndNil(hashRef);
		}
	}

	public static final class VirtualClassMethod extends VirtualClassMethodInvoker
	{
		public VirtualClassMethod(MethodRecord record)
		{
			super(record);
		}

		public VirtualClassMethod(Object target, String methodName, Class[] argumentTypes)
		{
			super(target, methodName, argumentTypes);
		}

		public VirtualClassMethod()
		{
		}

		public final TElPDFSecurityHandler invoke()
		{
			return (TElPDFSecurityHandler)invokeObjectFunc(new Object[] {});
		}
	}

	/**
	 * A new handler of the given class, made by that class's own create__fpcvirtualclassmethod__.
	 */
	public static TElPDFSecurityHandler create(Class handlerClass)
	{
		VirtualClassMethod virtualMethod = new VirtualClassMethod();
		new VirtualClassMethod(handlerClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(virtualMethod);
		return virtualMethod.invoke();
	}
}
