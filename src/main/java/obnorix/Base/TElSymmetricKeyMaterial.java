/*
 * Wraps one provider-backed crypto key as symmetric key material. Constructors pick a provider
 * (the one given, the key's own, or one a provider manager chooses), then create or adopt
 * FCryptoKey, and most accessors and mutators forward to that key. Each static create overload
 * looks up create__fpcvirtualclassmethod__ with the same parameter list on the passed class object
 * and calls it; that method calls the matching constructor. Password derivation goes through
 * deriveKeyMaterial, and deriveKey stores the result with setKey. The byte and stream forms of
 * load and save move the secret through the key's import and export calls, and Destroy returns the
 * key to its provider.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class TElSymmetricKeyMaterial extends TElKeyMaterial 
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Reads the no-length-checks property from the key into a buffer that starts out empty, then
	 * decodes it as a boolean; the false passed to the decoder is its fallback value.
	 */
	public final boolean getNoLengthChecks() 
	{
		byte[] Value;
		Value = SBUtils.emptyArray();
		Value = FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_NO_LENGTH_CHECKS), Value);
		return SBCryptoProvUtils.getBoolFromBuffer(Value, false);
	}
	
	
	/**
	 * Encodes the flag as a buffer and stores it as a key property; the constructors that create
	 * or adopt a key clear this flag.
	 */
	public final void setNoLengthChecks(boolean Value) 
	{
		FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_NO_LENGTH_CHECKS), SBCryptoProvUtils.getBufferFromBool(Value));
	}
	
	
	/**
	 * Initalizes the instance of the class.
	 */
	public TElSymmetricKeyMaterial(TElCustomCryptoProviderManager Managers, TElCustomCryptoProvider Provider) 
	{
		super();
		
		// Provider is used as given; only when it is null does a manager pick one, and the default
		// manager is used when Managers is also null.
		FProvider = Provider;
		if (Provider == null)
		{
			if (Managers == null)
				Managers = SBCryptoProvManager.defaultCryptoProviderManager();
			
			FProvider = Managers.getSuitableProvider3(28706, 0);
		}
		
		// The key is created with the same constant that was used to select the provider.
		FCryptoKey = FProvider.createKey(28706, 0, null);
		// Starts the new key with the no-length-checks flag cleared.
		FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_NO_LENGTH_CHECKS), SBCryptoProvUtils.getBufferFromBool(false));
	}
	
	
	/**
	 * Looks up create__fpcvirtualclassmethod__ by name and parameter types on Obj, copies that
	 * lookup into Invoker with fpcDeepCopy, then invokes it; which factory runs therefore depends
	 * on the class passed as Obj.
	 */
	public static TElSymmetricKeyMaterial create(Class Obj, TElCustomCryptoProviderManager Managers, TElCustomCryptoProvider Provider) 
	{
		__fpc_virtualclassmethod_pv_t82 Invoker = new __fpc_virtualclassmethod_pv_t82();
		new __fpc_virtualclassmethod_pv_t82(Obj, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(Invoker);
		return Invoker.invoke(Managers, Provider);
	}
	
	/**
	 * Reflective target of the matching create overload; Obj is not read and the matching
	 * constructor is called directly.
	 */
	public static TElSymmetricKeyMaterial create__fpcvirtualclassmethod__(Class Obj, TElCustomCryptoProviderManager Managers, TElCustomCryptoProvider Provider) 
	{
		return new TElSymmetricKeyMaterial(Managers, Provider);
	}
	
	
	/**
	 * Initalizes the instance of the class.
	 */
	public TElSymmetricKeyMaterial(TElCustomCryptoProvider Provider) 
	{
		super();
		
		FProvider = Provider;
		if (Provider == null)
			FProvider = SBCryptoProvManager.defaultCryptoProviderManager().getSuitableProvider3(28706, 0);
		
		FCryptoKey = FProvider.createKey(28706, 0, null);
		
		FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_NO_LENGTH_CHECKS), SBCryptoProvUtils.getBufferFromBool(false));
	}
	
	
	public static TElSymmetricKeyMaterial create(Class Obj, TElCustomCryptoProvider Provider) 
	{
		__fpc_virtualclassmethod_pv_t62 Invoker = new __fpc_virtualclassmethod_pv_t62();
		new __fpc_virtualclassmethod_pv_t62(Obj, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(Invoker);
		return Invoker.invoke(Provider);
	}
	
	public static TElSymmetricKeyMaterial create__fpcvirtualclassmethod__(Class Obj, TElCustomCryptoProvider Provider) 
	{
		return new TElSymmetricKeyMaterial(Provider);
	}
	
	
	/**
	 * Initalizes the instance of the class.
	 */
	public TElSymmetricKeyMaterial(TElCustomCryptoKey Key, TElCustomCryptoProvider Provider) 
	{
		super();
		
		// Adopts Key itself instead of creating a key; a null Provider falls back to the key's own
		// provider. Key is dereferenced below in any case, so it must be non-null.
		if (Provider == null)
			Provider = Key.getCryptoProvider();
		FCryptoKey = Key;
		FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_NO_LENGTH_CHECKS), SBCryptoProvUtils.getBufferFromBool(false));
		FProvider = Provider;
	}
	
	
	public static TElSymmetricKeyMaterial create(Class Obj, TElCustomCryptoKey Key, TElCustomCryptoProvider Provider) 
	{
		__fpc_virtualclassmethod_pv_t72 Invoker = new __fpc_virtualclassmethod_pv_t72();
		new __fpc_virtualclassmethod_pv_t72(Obj, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElCustomCryptoKey.class, TElCustomCryptoProvider.class}).fpcDeepCopy(Invoker);
		return Invoker.invoke(Key, Provider);
	}
	
	public static TElSymmetricKeyMaterial create__fpcvirtualclassmethod__(Class Obj, TElCustomCryptoKey Key, TElCustomCryptoProvider Provider) 
	{
		return new TElSymmetricKeyMaterial(Key, Provider);
	}
	
	
	/**
	 * Initalizes the instance of the class.
	 */
	public TElSymmetricKeyMaterial(TElCustomCryptoKey Key, TElCustomCryptoProviderManager Managers, TElCustomCryptoProvider Provider) 
	{
		super();
		
		// As in the two-argument key constructor, a null Provider is replaced by the provider that
		// owns Key.
		if (Provider == null)
			Provider = Key.getCryptoProvider();
		FCryptoKey = Key;
		FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_NO_LENGTH_CHECKS), SBCryptoProvUtils.getBufferFromBool(false));
		FProvider = Provider;
	}
	
	
	public static TElSymmetricKeyMaterial create(Class Obj, TElCustomCryptoKey Key, TElCustomCryptoProviderManager Managers, TElCustomCryptoProvider Provider) 
	{
		__fpc_virtualclassmethod_pv_t92 Invoker = new __fpc_virtualclassmethod_pv_t92();
		new __fpc_virtualclassmethod_pv_t92(Obj, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElCustomCryptoKey.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(Invoker);
		return Invoker.invoke(Key, Managers, Provider);
	}
	
	public static TElSymmetricKeyMaterial create__fpcvirtualclassmethod__(Class Obj, TElCustomCryptoKey Key, TElCustomCryptoProviderManager Managers, TElCustomCryptoProvider Provider) 
	{
		return new TElSymmetricKeyMaterial(Key, Managers, Provider);
	}
	
	
	/**
	 * Initalizes the instance of the class.
	 */
	public TElSymmetricKeyMaterial(int KeyBits, TElCustomCryptoProvider Provider) 
	{
		super();
		
		FProvider = Provider;
		if (Provider == null)
			FProvider = SBCryptoProvManager.defaultCryptoProviderManager().getSuitableProvider3(28706, 0);
		
		// Unlike the provider-only constructors, this one passes KeyBits as the first createKey
		// argument, while the provider is still chosen with the fixed constant.
		FCryptoKey = FProvider.createKey(KeyBits, 0, null);
		FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_NO_LENGTH_CHECKS), SBCryptoProvUtils.getBufferFromBool(false));
	}
	
	
	public static TElSymmetricKeyMaterial create(Class Obj, int KeyBits, TElCustomCryptoProvider Provider) 
	{
		__fpc_virtualclassmethod_pv_t102 Invoker = new __fpc_virtualclassmethod_pv_t102();
		new __fpc_virtualclassmethod_pv_t102(Obj, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class, TElCustomCryptoProvider.class}).fpcDeepCopy(Invoker);
		return Invoker.invoke(KeyBits, Provider);
	}
	
	public static TElSymmetricKeyMaterial create__fpcvirtualclassmethod__(Class Obj, int KeyBits, TElCustomCryptoProvider Provider) 
	{
		return new TElSymmetricKeyMaterial(KeyBits, Provider);
	}
	
	
	/**
	 * Initalizes the instance of the class.
	 */
	public TElSymmetricKeyMaterial(int KeyBits, TElCustomCryptoProviderManager Managers, TElCustomCryptoProvider Provider) 
	{
		super();
		
		FProvider = Provider;
		// Same fallback chain as the manager constructor: the given Provider, else the given
		// manager, else the default manager.
		if (Provider == null)
		{
			if (Managers == null)
				Managers = SBCryptoProvManager.defaultCryptoProviderManager();
			
			FProvider = Managers.getSuitableProvider3(28706, 0);
		}
		
		FCryptoKey = FProvider.createKey(KeyBits, 0, null);
		
		FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_NO_LENGTH_CHECKS), SBCryptoProvUtils.getBufferFromBool(false));
	}
	
	
	public static TElSymmetricKeyMaterial create(Class Obj, int KeyBits, TElCustomCryptoProviderManager Managers, TElCustomCryptoProvider Provider) 
	{
		__fpc_virtualclassmethod_pv_t112 Invoker = new __fpc_virtualclassmethod_pv_t112();
		new __fpc_virtualclassmethod_pv_t112(Obj, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(Invoker);
		return Invoker.invoke(KeyBits, Managers, Provider);
	}
	
	public static TElSymmetricKeyMaterial create__fpcvirtualclassmethod__(Class Obj, int KeyBits, TElCustomCryptoProviderManager Managers, TElCustomCryptoProvider Provider) 
	{
		return new TElSymmetricKeyMaterial(KeyBits, Managers, Provider);
	}
	
	
	/**
	 * Initalizes the instance of the class.
	 */
	public  TElSymmetricKeyMaterial()
	{
		super();
	}
	
	@Override
	public void Destroy() 
	{
		// releaseKey takes a one-element array so the provider can replace the reference, and
		// whatever it leaves there is written back to FCryptoKey.
		TElCustomCryptoKey[] tempVar = new TElCustomCryptoKey[1];
		reset();
		if (FCryptoKey != null)
		{
			tempVar[0] = FCryptoKey;
			// The key goes back to the provider that owns it, which can differ from FProvider when
			// a key and a separate provider were passed to a constructor.
			FCryptoKey.getCryptoProvider().releaseKey(tempVar);
			FCryptoKey = tempVar[0];
		}
		FProvider = null;
		super.Destroy();
	}
	
	
	public final void reset() 
	{

	}
	
	
	public static byte[] deriveKeyMaterial(int Bits, String Password, byte[] Salt, int Iterations, TSBKeyDerivationAlgorithm Algorithm) 
	{
		// Supplies 29441 as the pseudo-random function, a value that only the PKCS#5 branch reads.
		return deriveKeyMaterial(Bits, Password, Salt, Iterations, Algorithm, 29441);
	}
	
	
	public static byte[] deriveKeyMaterial(int Bits, String Password, byte[] Salt, int Iterations, TSBKeyDerivationAlgorithm Algorithm, int PseudoRandomFunction) 
	{
		byte[] Result = new byte[0];
		byte[] PassBytes;
		byte[][] tempVar;
		// Dispatches on the enum ordinal: 0 is PKCS#5 v2, 1 BCrypt, 2 scrypt, and 3 to 5 Argon2.
		// Any other ordinal falls to default and returns the empty array created above.
		int Ordinal = Algorithm.fpcOrdinal();
		switch (Ordinal)
		{
			case 0:
			{
				// PKCS#5 v2 key derivation
				TElPKCS5PBE PBE = new TElPKCS5PBE(28677, 28932, true);
				try
				{
					PBE.setSalt(Salt);
					PBE.setIterationCount(Iterations);
					PBE.setPseudoRandomFunction(PseudoRandomFunction);
					Result = PBE.deriveKey(Password, Bits);
				}
				finally
				{
					Object[] tempObj = {PBE};
					SBUtils.freeAndNil(tempObj);
				}
				break;
			}
			case 1:
			{
				// Rejects oversized requests before any hashing, so a 256-bit request fails at
				// once.
				if (Bits > 192)
					throw new EElBCryptException("BCrypt key derivation function output length is limited to 192 bits");
				PassBytes = SBStrUtils.strToUTF8(Password);
				// Iterations is passed as the BCrypt cost argument, and Salt is passed through
				// unchanged.
				byte[] Hash = TElBCrypt.encryptRaw(TElBCrypt.class, Iterations, PassBytes, Salt);
				// The UTF-8 password bytes are handed to releaseArray through a one-element holder
				// once the hash exists.
				tempVar = new byte[1][];
				ArrayHelper.initElement(tempVar, 0);
				tempVar[0] = PassBytes;
				SBUtils.releaseArray(tempVar);
				// Integer division drops any partial byte. For example, Bits 128 gives Len 16, so
				// a longer hash is cut to its first 16 bytes, while a null or shorter hash is
				// returned as it is.
				int Len = Bits / 8;
				// the BCrypt output is truncated to the requested length
				Result = (Hash != null ? Hash.length : 0) <= Len ? Hash : SBStrUtils.sbCopy(Hash, 0, Len);
				break;
			}
			case 2:
				// Iterations fills the third argument and the two fixed values after it are passed
				// unchanged. The output length is Bits / 8 bytes, so 256 bits gives 32.
				Result = SBScrypt.scrypt(Password, Salt, Iterations, 8L, 1L, Bits / 8);
				break;
			case 3:
			case 4:
			case 5:
			{
				// Argon2, the variant type follows the algorithm ordinal
				PassBytes = SBStrUtils.strToUTF8(Password);
				// Ordinal - 3 maps ordinals 3, 4 and 5 to 0, 1 and 2. Memory cost and parallelism
				// come from global settings in SBSymmetricCrypto, and the output is Bits / 8
				// bytes.
				Result = SBArgon2.argon2Hash(Iterations, SBSymmetricCrypto.G_Argon2MemoryCost, SBSymmetricCrypto.G_Argon2Parallelism, PassBytes, Salt, Bits / 8, Ordinal - 3, 19);
				tempVar = new byte[1][];
				ArrayHelper.initElement(tempVar, 0);
				tempVar[0] = PassBytes;
				SBUtils.releaseArray(tempVar);
				break;
			}
			default:
				break;
		}
		return Result;
	}
	
	
	public final void deriveKey(int Bits, String Password) 
	{
		// Derives with an empty string as the salt.
		deriveKey(Bits, Password, "");
	}
	
	
	public final void deriveKey(int Bits, String Password, String Salt) 
	{
		// The salt string is converted to UTF-8 first, and that byte copy is handed to
		// releaseArray after derivation.
		byte[] SaltBytes = SBStrUtils.strToUTF8(Salt);
		deriveKey(Bits, Password, SaltBytes);
		byte[][] tempVar = new byte[1][];
		ArrayHelper.initElement(tempVar, 0);
		tempVar[0] = SaltBytes;
		SBUtils.releaseArray(tempVar);
	}
	
	
	public final void deriveKey(int Bits, String Password, byte[] Salt) 
	{
		// Uses the global default iteration count.
		deriveKey(Bits, Password, Salt, SBSymmetricCrypto.G_DefDeriveKeyIterations);
	}
	
	
	public final void deriveKey(int Bits, String Password, byte[] Salt, int Iterations) 
	{
		// These deriveKey overloads use PKCS#5 v2 only. This one takes the default pseudo-random
		// function, and KeyBytes is handed to releaseArray after setKey has received it.
		byte[] KeyBytes = deriveKeyMaterial(Bits, Password, Salt, Iterations, TSBKeyDerivationAlgorithm.kdaPKCS5v2);
		setKey(KeyBytes);
		byte[][] tempVar = new byte[1][];
		ArrayHelper.initElement(tempVar, 0);
		tempVar[0] = KeyBytes;
		SBUtils.releaseArray(tempVar);
	}
	
	
	public final void deriveKey(int Bits, String Password, byte[] Salt, int Iterations, int PseudoRandomFunction) 
	{
		// Same as the overload above, except that the caller picks the pseudo-random function.
		byte[] KeyBytes = deriveKeyMaterial(Bits, Password, Salt, Iterations, TSBKeyDerivationAlgorithm.kdaPKCS5v2, PseudoRandomFunction);
		setKey(KeyBytes);
		byte[][] tempVar = new byte[1][];
		ArrayHelper.initElement(tempVar, 0);
		tempVar[0] = KeyBytes;
		SBUtils.releaseArray(tempVar);
	}
	
	
	public int load(byte[] Buffer, int StartIndex, int Count) 
	{
		// Count bytes starting at StartIndex are imported as the secret, and Count is returned as
		// the number consumed without checking what the import used.
		FCryptoKey.importSecret(Buffer, StartIndex, Count, null);
		return Count;
	}
	
	
	public int save(byte[] Buffer, int StartIndex, int Count) 
	{
		TElCustomCryptoKey Key = FCryptoKey;
		// Buffer and Count travel in one-element arrays so exportSecret can report the size it
		// needs or wrote. save(OutputStream) calls this with Count 0 first to learn that size.
		byte[][] tempVar = new byte[1][];
		ArrayHelper.initElement(tempVar, 0);
		tempVar[0] = Buffer;
		int[] Size = {Count};
		Key.exportSecret(tempVar, StartIndex, Size, null);
		return Size[0];
	}
	
	
	@Override
	public void load(InputStream Stream, int Count) throws IOException 
	{
		byte[] Buf = new byte[0];
		long MaxSize;
		// A Count of 0 means no upper bound on the record size.
		if (Count != 0)
			MaxSize = Count;
		else
			MaxSize = Long.MAX_VALUE;
		// The record layout is a 4-byte header, a first field, a 2-byte length, a second field and
		// 32 trailing bytes. Even with both fields empty it is 38 bytes, so a limit below 38
		// cannot hold one.
		if (MaxSize < 38L)
			throw new EElSymmetricCryptoError("Invalid key format");
		Buf = (byte[]) ArrayHelper.setLength(Buf, new byte[4], false, true);
		try
		{
			if (Stream.read(Buf, 0, 4) != -1)
			{
				// two-byte length of the first field
				int FirstFieldLen = (Buf[3] & 0xFF) + ((Buf[2] & 0xFF) << 8);
				int MinSize = FirstFieldLen + 38;
				if (MinSize > MaxSize)
					throw new EElSymmetricCryptoError("Invalid key format");
				// The buffer grows to cover the first field plus the 2-byte length of the second
				// field. With a first-field length of 16, the read fills offsets 4 to 21 and the
				// buffer is 22 bytes.
				int SecondFieldOffset = FirstFieldLen + 6;
				Buf = (byte[]) ArrayHelper.setLength(Buf, new byte[SecondFieldOffset], false, true);
				if (Stream.read(Buf, 4, FirstFieldLen + 2) != -1)
				{
					// two-byte length of the second field
					int SecondFieldLen = (Buf[FirstFieldLen + 5] & 0xFF) + ((Buf[FirstFieldLen + 4] & 0xFF) << 8);
					// The total is both lengths plus 38. For lengths 16 and 8 this is 62, and the
					// next read adds 8 + 32 = 40 bytes at offset 22.
					int TotalSize = MinSize + SecondFieldLen;
					if (TotalSize > MaxSize)
						throw new EElSymmetricCryptoError("Invalid key format");
					Buf = (byte[]) ArrayHelper.setLength(Buf, new byte[TotalSize], false, true);
					// The whole assembled record, header included, is passed to the byte-array
					// load.
					if (Stream.read(Buf, SecondFieldOffset, SecondFieldLen + 32) != -1)
						load(SBUtils.jByteArrayToByteArray(Buf), 0, TotalSize);
				}
			}
		}
		finally
		{
			// The working buffer is handed to releaseArray on every exit path, including the
			// format errors thrown above.
			byte[][] tempVar = new byte[1][];
			ArrayHelper.initElement(tempVar, 0);
			tempVar[0] = Buf;
			SBUtils.releaseArray(tempVar, 0);
		}
	}
	
	
	@Override
	public void save(OutputStream Stream) 
	{
		byte[] Buf = new byte[0];
		// Two passes: the first call with an empty buffer and a count of 0 returns the needed
		// size, and the second fills a buffer of that size and writes as many bytes as it reports.
		int Size = save(Buf, 0, 0);
		Buf = (byte[]) ArrayHelper.setLength(Buf, new byte[Size], false, true);
		SBStreams.streamWrite(Stream, Buf, 0, save(Buf, 0, Size));
		byte[][] tempVar = new byte[1][];
		ArrayHelper.initElement(tempVar, 0);
		tempVar[0] = Buf;
		SBUtils.releaseArray(tempVar);
	}
	
	
	@Override
	public void assign(TElKeyMaterial Source) 
	{
		// Only another symmetric key material is accepted, because the key is cloned from the
		// source's FCryptoKey.
		if (!(Source instanceof TElSymmetricKeyMaterial))
			throw new EElSymmetricCryptoError("Invalid key material type");
		// The current key is released through this object's FProvider before being replaced by a
		// clone made by the source key's own provider; FProvider is then taken from the source.
		TElCustomCryptoKey[] tempVar = {FCryptoKey};
		FProvider.releaseKey(tempVar);
		FCryptoKey = tempVar[0];
		FCryptoKey = Source.FCryptoKey.getCryptoProvider().cloneKey(Source.FCryptoKey);
		FProvider = Source.FProvider;
	}
	
	
	@Override
	public Object clone() 
	{
		// The constructor creates a fresh key with the same provider, and assign then releases it
		// and puts in a clone of this object's key.
		TElSymmetricKeyMaterial Result = new TElSymmetricKeyMaterial(FProvider);
		Result.assign(this);
		return Result;
	}
	
	
	@Override
	public void generate(int Bits) 
	{
		FCryptoKey.generate(Bits, null, new TSBProgressFunc(), null);
	}
	
	
	public void generateIV(int BlockSize) 
	{
		byte[] IV = new byte[0];
		// BlockSize is in bits and must be a multiple of 8. For example, 128 gives a 16-byte
		// random IV.
		if (BlockSize % 8 != 0)
			throw new EElSymmetricCryptoError("Invalid input block size");
		int Len = BlockSize >>> 3;
		IV = (byte[]) ArrayHelper.setLength(IV, new byte[Len], false, true);
		SBRandom.sbRndGenerate(IV, 0, Len);
		setIV(IV);
	}
	
	
	@Override
	public int getAlgorithm() 
	{
		return FCryptoKey.getAlgorithm();
	}
	
	
	@Override
	public int getBits() 
	{
		return FCryptoKey.getBits();
	}
	
	
	@Override
	public boolean getExportable() 
	{
		return FCryptoKey.getIsExportable();
	}
	
	
	public final byte[] getIV() 
	{
		return FCryptoKey.getIV();
	}
	
	
	public final byte[] getKey() 
	{
		return FCryptoKey.getValue();
	}
	
	
	@Override
	public boolean getValid() 
	{
		return true;
	}
	
	
	@Override
	public void persistentiate() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException 
	{
		// Forwards to the key's own persistentiate with a null argument.
		FCryptoKey.persistentiate(null);
	}
	
	
	public final void setAlgorithm(int Algorithm) 
	{
		FCryptoKey.changeAlgorithm(Algorithm);
	}
	
	
	public final void setIV(byte[] Value) 
	{
		// The IV and key setters pass the cloneArray result to the underlying key instead of the
		// caller's array.
		FCryptoKey.setIV(SBBufferUtils.cloneArray(Value));
	}
	
	
	public final void setKey(byte[] Value) 
	{
		FCryptoKey.setValue(SBBufferUtils.cloneArray(Value));
	}
	
	
	public static void fpc_init_typed_consts_helper() 
	{
		;
	}
	
	/**
	 * Typed wrapper over VirtualClassMethodInvoker: invoke packs its arguments into an Object
	 * array for invokeObjectFunc and casts the result. The no-argument constructor builds the
	 * empty target that create fills with fpcDeepCopy.
	 */
	public static final class __fpc_virtualclassmethod_pv_t82 extends VirtualClassMethodInvoker 
	{
		public  __fpc_virtualclassmethod_pv_t82(MethodRecord aRecord) 
		{
			super(aRecord);
		}
		
		public  __fpc_virtualclassmethod_pv_t82(Object aInstance, String aName, Class[] aParams) 
		{
			super(aInstance, aName, aParams);
		}
		
		public  __fpc_virtualclassmethod_pv_t82() 
		{
		}
		
		public final TElSymmetricKeyMaterial invoke(TElCustomCryptoProviderManager Managers, TElCustomCryptoProvider Provider) 
		{
			 return (TElSymmetricKeyMaterial) invokeObjectFunc(new Object[] {Managers, Provider});
		}
	}
	
	/**
	 * Same wrapper pattern as above, for the provider-only create overload.
	 */
	public static final class __fpc_virtualclassmethod_pv_t62 extends VirtualClassMethodInvoker 
	{
		public  __fpc_virtualclassmethod_pv_t62(MethodRecord aRecord) 
		{
			super(aRecord);
		}
		
		public  __fpc_virtualclassmethod_pv_t62(Object aInstance, String aName, Class[] aParams) 
		{
			super(aInstance, aName, aParams);
		}
		
		public  __fpc_virtualclassmethod_pv_t62() 
		{
		}
		
		public final TElSymmetricKeyMaterial invoke(TElCustomCryptoProvider Provider) 
		{
			 return (TElSymmetricKeyMaterial) invokeObjectFunc(new Object[] {Provider});
		}
	}
	
	/**
	 * Same wrapper pattern, for the key-and-provider create overload.
	 */
	public static final class __fpc_virtualclassmethod_pv_t72 extends VirtualClassMethodInvoker 
	{
		public  __fpc_virtualclassmethod_pv_t72(MethodRecord aRecord) 
		{
			super(aRecord);
		}
		
		public  __fpc_virtualclassmethod_pv_t72(Object aInstance, String aName, Class[] aParams) 
		{
			super(aInstance, aName, aParams);
		}
		
		public  __fpc_virtualclassmethod_pv_t72() 
		{
		}
		
		public final TElSymmetricKeyMaterial invoke(TElCustomCryptoKey Key, TElCustomCryptoProvider Provider) 
		{
			 return (TElSymmetricKeyMaterial) invokeObjectFunc(new Object[] {Key, Provider});
		}
	}
	
	/**
	 * Same wrapper pattern, for the key, manager and provider create overload.
	 */
	public static final class __fpc_virtualclassmethod_pv_t92 extends VirtualClassMethodInvoker 
	{
		public  __fpc_virtualclassmethod_pv_t92(MethodRecord aRecord) 
		{
			super(aRecord);
		}
		
		public  __fpc_virtualclassmethod_pv_t92(Object aInstance, String aName, Class[] aParams) 
		{
			super(aInstance, aName, aParams);
		}
		
		public  __fpc_virtualclassmethod_pv_t92() 
		{
		}
		
		public final TElSymmetricKeyMaterial invoke(TElCustomCryptoKey Key, TElCustomCryptoProviderManager Managers, TElCustomCryptoProvider Provider) 
		{
			 return (TElSymmetricKeyMaterial) invokeObjectFunc(new Object[] {Key, Managers, Provider});
		}
	}
	
	/**
	 * Same wrapper pattern, for the bit-size-and-provider create overload; KeyBits is boxed into
	 * the Object array.
	 */
	public static final class __fpc_virtualclassmethod_pv_t102 extends VirtualClassMethodInvoker 
	{
		public  __fpc_virtualclassmethod_pv_t102(MethodRecord aRecord) 
		{
			super(aRecord);
		}
		
		public  __fpc_virtualclassmethod_pv_t102(Object aInstance, String aName, Class[] aParams) 
		{
			super(aInstance, aName, aParams);
		}
		
		public  __fpc_virtualclassmethod_pv_t102() 
		{
		}
		
		public final TElSymmetricKeyMaterial invoke(int KeyBits, TElCustomCryptoProvider Provider) 
		{
			 return (TElSymmetricKeyMaterial) invokeObjectFunc(new Object[] {KeyBits, Provider});
		}
	}
	
	/**
	 * Same wrapper pattern, for the bit size, manager and provider create overload.
	 */
	public static final class __fpc_virtualclassmethod_pv_t112 extends VirtualClassMethodInvoker 
	{
		public  __fpc_virtualclassmethod_pv_t112(MethodRecord aRecord) 
		{
			super(aRecord);
		}
		
		public  __fpc_virtualclassmethod_pv_t112(Object aInstance, String aName, Class[] aParams) 
		{
			super(aInstance, aName, aParams);
		}
		
		public  __fpc_virtualclassmethod_pv_t112() 
		{
		}
		
		public final TElSymmetricKeyMaterial invoke(int KeyBits, TElCustomCryptoProviderManager Managers, TElCustomCryptoProvider Provider) 
		{
			 return (TElSymmetricKeyMaterial) invokeObjectFunc(new Object[] {KeyBits, Managers, Provider});
		}
	}
}
