/*
 * Implements ChaCha20 as a stream cipher on top of the inherited built-in symmetric crypto base,
 * with the key size fixed at 32 bytes and the block size at 64. Most public static class methods
 * either call the base class or go through a typed invoker, and a matching
 * __fpcvirtualclassmethod__ variant holds this class's own answer. Encryption and decryption pass
 * the key bytes, FNonce and FCounter to SBChaCha20 on every call. Nonce, tag size and counter are
 * read and written as byte-buffer context properties, and key material must be exactly 32 bytes
 * before the base class stores it.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class TElBuiltInChaCha20SymmetricCrypto extends TElBuiltInSymmetricCrypto
{
	/**
	 * Block counter handed to SBChaCha20 on every encrypt and decrypt call; it starts at 0, and in
	 * this class it changes only through setCounter, including through the counter context
	 * property.
	 */
	protected int FCounter;

	/**
	 * Runs initTypedConstantsHelper once at class load; that helper's body is empty.
	 */
	static
	{
		initTypedConstantsHelper();
	}

	/**
	 * The sizes are fixed whatever keySize holds: FKeySize is 32 bytes and FBlockSize is 64 bytes.
	 */
	public TElBuiltInChaCha20SymmetricCrypto(int keySize, TSBBuiltInSymmetricCryptoMode mode)
	{
		super(mode);
		FMode = mode;

		FKeySize = 32;
		FBlockSize = 64;
		FCounter = 0;
	}

	public static TElBuiltInChaCha20SymmetricCrypto create(Class metaType, int keySize, TSBBuiltInSymmetricCryptoMode mode) 
	{
		// Builds an invoker on metaType for the create__fpcvirtualclassmethod__ overload with
		// parameters (Class, int, mode), passes invoker to fpcDeepCopy, then invokes it with only
		// keySize and mode.
		CreateWithKeySizeInvoker invoker = new CreateWithKeySizeInvoker(); new CreateWithKeySizeInvoker(metaType, "create__fpcvirtualclassmethod__",
            new Class[] { Class.class, int.class, TSBBuiltInSymmetricCryptoMode.class }).fpcDeepCopy(invoker);

		return invoker.invoke(keySize, mode);
	}

	public static TElBuiltInChaCha20SymmetricCrypto create__fpcvirtualclassmethod__(Class metaType, int keySize, TSBBuiltInSymmetricCryptoMode mode)
	{
		return new TElBuiltInChaCha20SymmetricCrypto(keySize, mode);
	}

	public static void getDefaultKeyAndBlockLengths(Class metaType, int Degree, int[] KeyLen, int[] BlockLen)
	{
		// Copies the incoming values into one-element arrays, lets the base method fill them, then
		// writes both results back, so KeyLen and BlockLen must each hold at least one element.
		int[] KeyLen1 = new int[] { KeyLen[0] }, BlockLen1 = new int[] { BlockLen[0] };
		TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(metaType, Degree, KeyLen1, BlockLen1);
		KeyLen[0] = KeyLen1[0];
		BlockLen[0] = BlockLen1[0];
	}

	public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class metaType, int Degree, int[] KeyLen, int[] BlockLen)
	{
		// Gives key length 32 and block length 64 for any Degree, matching the fields the
		// constructors set.
		KeyLen[0] = 32;
		BlockLen[0] = 64;
	}

	public static boolean isAlgorithmSupported(Class metaType, int szAlgorithm)
	{
		return TElBuiltInSymmetricCrypto.isAlgorithmSupported(metaType, szAlgorithm);
	}

	public TElBuiltInChaCha20SymmetricCrypto(TSBBuiltInSymmetricCryptoMode mode)
	{
		super(mode);
		FMode = mode;

		FKeySize = 32;
		FBlockSize = 64;
		FCounter = 0;
	}

	public static TElBuiltInChaCha20SymmetricCrypto create(Class metaType, TSBBuiltInSymmetricCryptoMode mode)
	{
		// Same invoker pattern as the keySize overload, targeting the (Class, mode) variant.
		CreateWithModeInvoker invoker = new CreateWithModeInvoker(); new CreateWithModeInvoker(metaType, "create__fpcvirtualclassmethod__",
            new Class[] { Class.class, TSBBuiltInSymmetricCryptoMode.class }).fpcDeepCopy(invoker);

		return invoker.invoke(mode);
	}

	public static TElBuiltInChaCha20SymmetricCrypto create__fpcvirtualclassmethod__(Class metaType, TSBBuiltInSymmetricCryptoMode mode)
	{
		return new TElBuiltInChaCha20SymmetricCrypto(mode);
	}

	public static void getDefaultKeyAndBlockLengths(Class metaType, byte[] oid, int[] Keylen, int[] BlockLen) throws ClassNotFoundException
	{
		// Same copy-in, copy-out as the Degree overload; ClassNotFoundException comes from the
		// base method.
		int[] Keylen1 = new int[] { Keylen[0] }, BlockLen1 = new int[] { BlockLen[0] };
		TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(metaType, oid, Keylen1, BlockLen1);
		Keylen[0] = Keylen1[0];
		BlockLen[0] = BlockLen1[0];
	}

	public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class metaType, byte[] oid, int[] Keylen, int[] BlockLen) 
	{
		// Gives 32 and 64 for any oid, the same as the Degree variant.
		Keylen[0] = 32;
		BlockLen[0] = 64;
	}

	public static boolean isAlgorithmSupported(Class metaType, int szAlgorithm, int lAlgorithmKeyBits)
	{
		return TElBuiltInSymmetricCrypto.isAlgorithmSupported(metaType, szAlgorithm, lAlgorithmKeyBits);
	}

	/**
	 * oid is not read; the sizes match the other constructors.
	 */
	public TElBuiltInChaCha20SymmetricCrypto(byte[] oid, TSBBuiltInSymmetricCryptoMode mode)
	{
		super(mode);
		FMode = mode;

		FKeySize = 32;
		FBlockSize = 64;
		FCounter = 0;
	}

	public static TElBuiltInChaCha20SymmetricCrypto create(Class metaType, byte[] oid, TSBBuiltInSymmetricCryptoMode mode)
	{
		// Same invoker pattern, targeting the (Class, byte[], mode) variant.
		CreateWithKeyInvoker invoker = new CreateWithKeyInvoker(); new CreateWithKeyInvoker(metaType, "create__fpcvirtualclassmethod__",
            new Class[] { Class.class, byte[].class, TSBBuiltInSymmetricCryptoMode.class }).fpcDeepCopy(invoker);

		return invoker.invoke(oid, mode);
	}

	public static TElBuiltInChaCha20SymmetricCrypto create__fpcvirtualclassmethod__(Class metaType, byte[] oid, TSBBuiltInSymmetricCryptoMode mode)
	{
		return new TElBuiltInChaCha20SymmetricCrypto(oid, mode);
	}

	public static boolean isAlgorithmSupported(Class metaType, byte[] oid)
	{
		return TElBuiltInSymmetricCrypto.isAlgorithmSupported(metaType, oid);
	}

	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class metaType, byte[] oid)
	{
		// True only when oid has the same content as the ChaCha20 OID constant.
		return SBBufferUtils.compareContent(oid, SBConstants.SB_OID_CHACHA20_ELDOS);
	}

	/**
	 * Sets nothing in this class; FCounter keeps Java's default of 0.
	 */
	public TElBuiltInChaCha20SymmetricCrypto()
	{
	}

	public static void initTypedConstantsHelper()
	{
	}

	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class metaType, int szAlgorithm)
	{
		// Accepts exactly one algorithm code, 28708.
		return (szAlgorithm == 28708);
	}

	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class metaType, int szAlgorithm, int lAlgorithmKeyBits)
	{
		// Needs the same code 28708 and rejects only the key-bit value 29462; any other key-bit
		// value passes.
		return ((szAlgorithm == 28708) && (lAlgorithmKeyBits != 29462));
	}

	public static boolean streamCipher(Class metaType)
	{
		return TElBuiltInSymmetricCrypto.streamCipher(metaType);
	}

	public static boolean streamCipher__fpcvirtualclassmethod__(Class metaType)
	{
		// Agrees with getIsStreamCipher.
		return true;
	}

	@Override
	public void decryptStreamBlock(byte[] input, int inOffset, byte[][] output, int outOffset, int cnt)
	{
		byte[] sb = new byte[0];
		byte[] db = new byte[0];

		try
		{
			// With both offsets zero, the cipher's result array replaces output[0], so the
			// caller's old array is left as it was and its length does not matter.
			if ((inOffset == 0) && (outOffset == 0))
			{
				output[0] = SBChaCha20.chaCha20Decrypt(FKeyMaterial.getValue(), FNonce, FCounter, input, cnt);
			}
			else
			{
				// Otherwise cnt bytes from inOffset are staged in sb, and the result is copied
				// into the existing output[0] at outOffset, which must already hold outOffset +
				// cnt bytes; for example, inOffset 16, outOffset 8 and cnt 64 fill
				// output[0][8..71].
				sb = (byte[]) ArrayHelper.setLength(sb, new byte[cnt], false, true);
				db = (byte[]) ArrayHelper.setLength(db, new byte[cnt], false, true);

				SBBufferUtils.sbMove(input, inOffset, sb, 0, cnt);
				// Reassigns db, so the array sized just above is replaced by the cipher's result.
				db = SBChaCha20.chaCha20Decrypt(FKeyMaterial.getValue(), FNonce, FCounter, sb, cnt);
				SBBufferUtils.sbMove(db, 0, output[0], outOffset, cnt);
			}
		}
		finally
		{
			// Releases both staging buffers on either path, even if the cipher call throws; on the
			// zero-offset path they are still the empty arrays.
			SBUtils.releaseArrays(new byte[][] { sb }, new byte[][] { db });
		}
	}

	@Override
	public void encryptStreamBlock(byte[] input, int inOffset, byte[][] output, int outOffset, int cnt)
	{
		byte[] sb = new byte[0];
		byte[] db = new byte[0];

		try
		{
			// Mirrors decryptStreamBlock with chaCha20Encrypt; FCounter is read here but not
			// advanced, so two calls with no setCounter between them use the same counter.
			if ((inOffset == 0) && (outOffset == 0))
			{
				output[0] = SBChaCha20.chaCha20Encrypt(FKeyMaterial.getValue(), FNonce, FCounter, input, cnt);
			}
			else
			{
				sb = (byte[]) ArrayHelper.setLength(sb, new byte[cnt], false, true);
				db = (byte[]) ArrayHelper.setLength(db, new byte[cnt], false, true);

				SBBufferUtils.sbMove(input, inOffset, sb, 0, cnt);
				db = SBChaCha20.chaCha20Encrypt(FKeyMaterial.getValue(), FNonce, FCounter, sb, cnt);
				SBBufferUtils.sbMove(db, 0, output[0], outOffset, cnt);
			}
		}
		finally
		{
			SBUtils.releaseArrays(new byte[][] { sb }, new byte[][] { db });
		}
	}

	/**
	 * Builds no key schedule, since the raw key goes to SBChaCha20 on each block call.
	 */
	@Override
	public void expandKeyForDecryption()
	{
	}

	@Override
	public void expandKeyForEncryption()
	{
	}

	@Override
	public byte[] getContextProp(byte[] sProp, byte[] sContext)
	{
		byte[] result = new byte[0];

		// An unknown property gives back the empty array set above; integer properties are encoded
		// with getBufferFromInteger.
		if (SBBufferUtils.compareContent(sProp, SBCryptoProv.SB_CTXPROP_AEAD_NONCE))
		{
			result = getNonce();
		}
		else if (SBBufferUtils.compareContent(sProp, SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE))
		{
			result = SBCryptoProvUtils.getBufferFromInteger(getTagSize());
		}
		else if (SBBufferUtils.compareContent(sProp, SBCryptoProv.SB_CTXPROP_CHACHA20_COUNTER))
		{
			result = SBCryptoProvUtils.getBufferFromInteger(getCounter());
		}

		return result;
	}

	public int getCounter()
	{
		return FCounter;
	}

	@Override
	public boolean getIsStreamCipher()
	{
		return true;
	}

	@Override
	public void setContextProp(byte[] sProp, byte[] sValue)
	{
		// Properties other than these three are ignored without an error; integer values are read
		// from offset 0 of sValue.
		if (SBBufferUtils.compareContent(sProp, SBCryptoProv.SB_CTXPROP_AEAD_NONCE))
		{
			setNonce(sValue);
		}
		else if (SBBufferUtils.compareContent(sProp, SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE))
		{
			setTagSize(SBCryptoProvUtils.getIntegerPropFromBuffer(sValue, 0));
		}
		else if (SBBufferUtils.compareContent(sProp, SBCryptoProv.SB_CTXPROP_CHACHA20_COUNTER))
		{
			setCounter(SBCryptoProvUtils.getIntegerPropFromBuffer(sValue, 0));
		}
	}

	public void setCounter(int value)
	{
		FCounter = value;
	}

	@Override
	public void setKeyMaterial(TElCustomCryptoKey value)
	{
		byte[] keyValue = value.getValue();
		// Rejects a missing key, or any length other than 32 bytes, with error 88070 before the
		// base class stores it.
		if ((keyValue == null) || (keyValue.length != 32))
		{
			throw new EElSymmetricCryptoError(88070, "Invalid key material");
		}

		super.setKeyMaterial(value);
	}

	@Override
	public boolean supportsContextProp(byte[] sProp)
	{
		// Lists the same three properties that getContextProp and setContextProp handle.
		return (SBBufferUtils.compareContent(sProp, SBCryptoProv.SB_CTXPROP_AEAD_NONCE)
			|| (SBBufferUtils.compareContent(sProp, SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE)
			|| (SBBufferUtils.compareContent(sProp, SBCryptoProv.SB_CTXPROP_CHACHA20_COUNTER))));
	}


	/**
	 * Typed wrapper over VirtualClassMethodInvoker: invoke boxes keySize and mode into an Object
	 * array and casts the returned object to this cipher class.
	 */
	public static final class CreateWithKeySizeInvoker extends VirtualClassMethodInvoker
	{
		public CreateWithKeySizeInvoker(MethodRecord rec)
		{
			super(rec);
		}

		public CreateWithKeySizeInvoker(Object target, String methodName, Class[] parameterTypes)
        {
			super(target, methodName, parameterTypes);
        }

        public CreateWithKeySizeInvoker()
        {
            super();
        }

		public final TElBuiltInChaCha20SymmetricCrypto invoke(int keySize, TSBBuiltInSymmetricCryptoMode mode)
		{
			return (TElBuiltInChaCha20SymmetricCrypto)invokeObjectFunc(new Object[] { keySize, mode });
		}
	}

	/**
	 * The same wrapper shape as above, passing the OID bytes and mode to the target method.
	 */
	public static final class CreateWithKeyInvoker extends VirtualClassMethodInvoker
	{
		public CreateWithKeyInvoker(MethodRecord rec)
		{
			super(rec);
		}

		public CreateWithKeyInvoker(Object target, String methodName, Class[] parameterTypes)
        {
			super(target, methodName, parameterTypes);
        }

        public CreateWithKeyInvoker()
        {
            super();
        }

		public final TElBuiltInChaCha20SymmetricCrypto invoke(byte[] OIDData, TSBBuiltInSymmetricCryptoMode mode)
		{
			return (TElBuiltInChaCha20SymmetricCrypto)invokeObjectFunc(new Object[] { OIDData, mode });
		}
	}

	/**
	 * The same wrapper shape again, passing only the mode.
	 */
	public static final class CreateWithModeInvoker extends VirtualClassMethodInvoker
	{
		public CreateWithModeInvoker(MethodRecord rec)
		{
			super(rec);
		}

		public CreateWithModeInvoker(Object target, String methodName, Class[] parameterTypes)
        {
			super(target, methodName, parameterTypes);
        }

        public CreateWithModeInvoker()
        {
            super();
        }

		public final TElBuiltInChaCha20SymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode mode)
		{
			return (TElBuiltInChaCha20SymmetricCrypto)invokeObjectFunc(new Object[] { mode });
		}
	}
}
