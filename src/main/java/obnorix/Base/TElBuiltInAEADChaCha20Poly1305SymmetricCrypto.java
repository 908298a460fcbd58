/*
 * Wraps the SBChaCha20 authenticated encrypt and decrypt routines as a TElBuiltInSymmetricCrypto
 * subclass with a fixed 32-byte key and 16-byte block size. Static create,
 * getDefaultKeyAndBlockLengths, isAlgorithmSupported and streamCipher entry points hand off to
 * reflected or base-class calls, and their __fpcvirtualclassmethod__ partners supply this class's
 * answers. Per-instance state is the AAD, a 16-byte tag buffer and a Poly1305 variant, alongside
 * the inherited key, nonce and mode. Callers set these directly or through the byte-keyed context
 * properties before encryptStreamBlock or decryptStreamBlock, which read all of them on every
 * call.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class TElBuiltInAEADChaCha20Poly1305SymmetricCrypto extends TElBuiltInSymmetricCrypto
{
	/**
	 * Tag buffer shared by encryptStreamBlock, decryptStreamBlock, getTag and setTag; it is
	 * allocated once, and setTag overwrites it in place, so its length stays 16.
	 */
	protected byte[] FTag = new byte[16];
	/**
	 * Additional authenticated data fed to both AEAD calls; the constructors start it as an empty
	 * array, and setAAD replaces it with a clone of the caller's bytes.
	 */
	protected byte[] FAAD;
	/**
	 * Poly1305 variant passed to SBChaCha20 on every encrypt and decrypt; the constructors start
	 * it at pmDefault.
	 */
	protected TSBPoly1305Mode FPoly1305Mode;
	
	public TElBuiltInAEADChaCha20Poly1305SymmetricCrypto()
	{
	}
	
	// Dispatches to the create__fpcvirtualclassmethod__ overload of the given class by reflection
	public static TElBuiltInAEADChaCha20Poly1305SymmetricCrypto create(Class implClass, int algorithm, TSBBuiltInSymmetricCryptoMode mode)
	{
		// The empty invoker performs the call; the second one is built from implClass, the method
		// name and the exact parameter types, so these types must match one of the
		// create__fpcvirtualclassmethod__ signatures below.
		TElBuiltInAEADChaCha20Poly1305SymmetricCrypto.CreateIntModeInvoker invoker = new TElBuiltInAEADChaCha20Poly1305SymmetricCrypto.CreateIntModeInvoker();
		TElBuiltInAEADChaCha20Poly1305SymmetricCrypto.CreateIntModeInvoker wrapper = new TElBuiltInAEADChaCha20Poly1305SymmetricCrypto.CreateIntModeInvoker(implClass, "create__fpcvirtualclassmethod__", new Class [] {Class.class, Integer.TYPE, TSBBuiltInSymmetricCryptoMode.class});
		wrapper.fpcDeepCopy(invoker);
		return invoker.invoke(algorithm, mode);
	}
	
	public static TElBuiltInAEADChaCha20Poly1305SymmetricCrypto create__fpcvirtualclassmethod__(Class implClass, int algorithm, TSBBuiltInSymmetricCryptoMode mode)
	{
		return new TElBuiltInAEADChaCha20Poly1305SymmetricCrypto(algorithm, mode);
	}
	
	/**
	 * Routes through one-element arrays so the base-class call can write results that are then
	 * copied back into the caller's keySize and blockSize slots.
	 */
	public static void getDefaultKeyAndBlockLengths(Class implClass, int algorithm, int[] keySize, int[] blockSize)
	{
		int[] localKeySize = new int[] {keySize[0]};
		int[] localBlockSize = new int[] {blockSize[0]};
		TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(implClass, algorithm, localKeySize, localBlockSize);
		keySize[0] = localKeySize[0];
		blockSize[0] = localBlockSize[0];
	}
	
	public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class implClass, int algorithm, int[] keySize, int[] blockSize)
	{
		// Returns fixed lengths whatever the inputs: key 32 bytes, block 16.
		keySize[0] = 32;
		blockSize[0] = 16;
	}
	
	public static boolean isAlgorithmSupported(Class implClass, int algorithm)
	{
		return TElBuiltInSymmetricCrypto.isAlgorithmSupported(implClass, algorithm);
	}
	
	/**
	 * Each constructor sets the same fixed lengths, empty AAD and pmDefault variant, so an
	 * instance is usable once the key and nonce are supplied.
	 */
	public TElBuiltInAEADChaCha20Poly1305SymmetricCrypto(int algorithm, TSBBuiltInSymmetricCryptoMode mode)
	{
		super(mode);
		FMode = mode;
		FKeySize = 32;
		FBlockSize = 16;
		FAAD = SBUtils.emptyArray();
		FPoly1305Mode = TSBPoly1305Mode.pmDefault;
	}
	
	public static TElBuiltInAEADChaCha20Poly1305SymmetricCrypto create(Class implClass, TSBBuiltInSymmetricCryptoMode mode)
	{
		TElBuiltInAEADChaCha20Poly1305SymmetricCrypto.CreateModeInvoker invoker = new TElBuiltInAEADChaCha20Poly1305SymmetricCrypto.CreateModeInvoker();
		// Same pattern as the int overload, resolving the two-parameter
		// create__fpcvirtualclassmethod__.
		TElBuiltInAEADChaCha20Poly1305SymmetricCrypto.CreateModeInvoker wrapper = new TElBuiltInAEADChaCha20Poly1305SymmetricCrypto.CreateModeInvoker(implClass, "create__fpcvirtualclassmethod__", new Class [] {Class.class, TSBBuiltInSymmetricCryptoMode.class});
		wrapper.fpcDeepCopy(invoker);
		return invoker.invoke(mode);
	}
	
	public static TElBuiltInAEADChaCha20Poly1305SymmetricCrypto create__fpcvirtualclassmethod__(Class implClass, TSBBuiltInSymmetricCryptoMode mode)
	{
		return new TElBuiltInAEADChaCha20Poly1305SymmetricCrypto(mode);
	}
	
	public static void getDefaultKeyAndBlockLengths(Class implClass, byte[] algorithm, int[] keySize, int[] blockSize) throws ClassNotFoundException
	{
		int[] localKeySize = new int[] {keySize[0]};
		int[] localBlockSize = new int[] {blockSize[0]};
		TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(implClass, algorithm, localKeySize, localBlockSize);
		keySize[0] = localKeySize[0];
		blockSize[0] = localBlockSize[0];
	}
	
	public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class implClass, byte[] algorithm, int[] keySize, int[] blockSize)
	{
		keySize[0] = 32;
		blockSize[0] = 16;
	}
	
	public static boolean isAlgorithmSupported(Class implClass, int algorithm, int mode)
	{
		return TElBuiltInSymmetricCrypto.isAlgorithmSupported(implClass, algorithm, mode);
	}
	
	public TElBuiltInAEADChaCha20Poly1305SymmetricCrypto(TSBBuiltInSymmetricCryptoMode mode)
	{
		super(mode);
		FMode = mode;
		FKeySize = 32;
		FBlockSize = 16;
		FAAD = SBUtils.emptyArray();
		FPoly1305Mode = TSBPoly1305Mode.pmDefault;
	}
	
	public static TElBuiltInAEADChaCha20Poly1305SymmetricCrypto create(Class implClass, byte[] algorithm, TSBBuiltInSymmetricCryptoMode mode)
	{
		TElBuiltInAEADChaCha20Poly1305SymmetricCrypto.CreateBytesModeInvoker invoker = new TElBuiltInAEADChaCha20Poly1305SymmetricCrypto.CreateBytesModeInvoker();
		// The byte[] parameter type must be given as byte[].class for the reflective lookup to
		// match create__fpcvirtualclassmethod__(Class, byte[], TSBBuiltInSymmetricCryptoMode).
		Class<?> arraysClass = byte[].class;
		Class[] param_classes = new Class [] {Class.class, arraysClass, TSBBuiltInSymmetricCryptoMode.class};
		TElBuiltInAEADChaCha20Poly1305SymmetricCrypto.CreateBytesModeInvoker wrapper = new TElBuiltInAEADChaCha20Poly1305SymmetricCrypto.CreateBytesModeInvoker(implClass, "create__fpcvirtualclassmethod__", param_classes);
		wrapper.fpcDeepCopy(invoker);
		return invoker.invoke(algorithm, mode);
	}
	
	public static TElBuiltInAEADChaCha20Poly1305SymmetricCrypto create__fpcvirtualclassmethod__(Class implClass, byte[] algorithm, TSBBuiltInSymmetricCryptoMode mode)
	{
		return new TElBuiltInAEADChaCha20Poly1305SymmetricCrypto(algorithm, mode);
	}
	
	public static boolean isAlgorithmSupported(Class implClass, byte[] algorithm)
	{
		return TElBuiltInSymmetricCrypto.isAlgorithmSupported(implClass, algorithm);
	}
	
	public TElBuiltInAEADChaCha20Poly1305SymmetricCrypto(byte[] algorithm, TSBBuiltInSymmetricCryptoMode mode)
	{
		super(mode);
		FMode = mode;
		FKeySize = 32;
		FBlockSize = 16;
		FAAD = SBUtils.emptyArray();
		FPoly1305Mode = TSBPoly1305Mode.pmDefault;
	}
	
	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class implClass, byte[] algorithm)
	{
		// True only when the bytes equal SB_OID_CHACHA20_ELDOS; any other identifier, empty
		// included, gives false.
		return SBBufferUtils.compareContent(algorithm, SBConstants.SB_OID_CHACHA20_ELDOS);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		TElBuiltInAEADChaCha20Poly1305SymmetricCrypto.fpc_init_typed_consts_helper();
	}
	
	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class implClass, int algorithm)
	{
		// The integer form accepts only 28708.
		return algorithm == 28708;
	}
	
	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class implClass, int algorithm, int mode)
	{
		// Both values must match: algorithm 28708 and mode 29462; for example, algorithm 28708
		// with any other mode gives false.
		return algorithm == 28708 && mode == 29462;
	}
	
	public static boolean streamCipher(Class implClass)
	{
		return TElBuiltInSymmetricCrypto.streamCipher(implClass);
	}
	
	public static boolean streamCipher__fpcvirtualclassmethod__(Class implClass)
	{
		return true;
	}
	
	public void Destroy()
	{
		// FAAD is boxed in a one-element array so releaseArray can replace the reference; the
		// result is written back to FAAD before the base class tears down.
		byte[][] localFAAD = new byte[1][];
		ArrayHelper.initArrayElements(localFAAD, 0);
		localFAAD[0] = FAAD;
		SBUtils.releaseArray(localFAAD);
		FAAD = localFAAD[0];
		super.Destroy();
	}
	
	/**
	 * Reads count bytes from intStreams starting at closeActionOffset and writes count plaintext
	 * bytes into content[0] at offset, so output length equals input length. The expected tag must
	 * already be in FTag, through setTag or the TAG context property, together with the key, nonce
	 * and AAD.
	 */
	public void decryptStreamBlock(byte[] intStreams, int closeActionOffset, byte[][] content, int offset, int count)
	{
		byte[] encryptedData = new byte [0];
		byte[] decryptedData = new byte [0];
		try
		{
			// Scratch buffers are sized to exactly count bytes; for count 0, both are empty and
			// the AEAD call still runs.
			encryptedData = (byte[])ArrayHelper.resizeArray(encryptedData, new byte [count], false, true);
			decryptedData = (byte[])ArrayHelper.resizeArray(decryptedData, new byte [count], false, true);
			SBBufferUtils.sbMove(intStreams, closeActionOffset, encryptedData, 0, count);
			byte[] localKeyMaterial = FKeyMaterial.getValue();
			byte[] localNonce = FNonce;
			byte[] localAAD = FAAD;
			byte[] localTag = FTag;
			TSBPoly1305Mode localPoly1305Mode = FPoly1305Mode;
			// The result array is boxed so aeadDecrypt can hand back a different array; it is
			// unboxed on the next line before use.
			byte[][] localDecryptedData = new byte[1][];
			ArrayHelper.initArrayElements(localDecryptedData, 0);
			localDecryptedData[0] = decryptedData;
			boolean decryptResult = SBChaCha20.aeadDecrypt(localKeyMaterial, localNonce, encryptedData, count, localAAD, localTag, localPoly1305Mode, localDecryptedData);
			decryptedData = localDecryptedData[0];
			// A false result from aeadDecrypt throws 88074 before anything is copied into
			// content[0], so the destination is left untouched.
			if (!decryptResult)
				throw new EElSymmetricCryptoError(88074, "Decryption failed");
			SBBufferUtils.sbMove(decryptedData, 0, content[0], offset, count);
		}
		finally
		{
			// Runs on success and on the decryption-failure throw, so both scratch buffers are
			// always handed to releaseArrays.
			byte[][] localEncryptedData = new byte[1][];
			ArrayHelper.initArrayElements(localEncryptedData, 0);
			localEncryptedData[0] = encryptedData;
			byte[][] localDecryptedData = new byte[1][];
			ArrayHelper.initArrayElements(localDecryptedData, 0);
			localDecryptedData[0] = decryptedData;
			SBUtils.releaseArrays(localEncryptedData, localDecryptedData);
		}
	}
	
	/**
	 * Mirror of decryptStreamBlock: count bytes from intStreams at closeActionOffset become count
	 * bytes in content[0] at offset.
	 */
	public void encryptStreamBlock(byte[] intStreams, int closeActionOffset, byte[][] content, int offset, int count)
	{
		byte[] originalData = new byte [0];
		byte[] encryptedData = new byte [0];
		try
		{
			originalData = (byte[])ArrayHelper.resizeArray(originalData, new byte [count], false, true);
			encryptedData = (byte[])ArrayHelper.resizeArray(encryptedData, new byte [count], false, true);
			SBBufferUtils.sbMove(intStreams, closeActionOffset, originalData, 0, count);
			// FTag is passed as the tag argument, the same array that getTag and the TAG context
			// property read after this call returns.
			encryptedData = SBChaCha20.aeadEncrypt(FKeyMaterial.getValue(), FNonce, originalData, count, FAAD, FPoly1305Mode, FTag);
			SBBufferUtils.sbMove(encryptedData, 0, content[0], offset, count);
		}
		finally
		{
			byte[][] localOriginalData = new byte[1][];
			ArrayHelper.initArrayElements(localOriginalData, 0);
			localOriginalData[0] = originalData;
			byte[][] localEncryptedData = new byte[1][];
			ArrayHelper.initArrayElements(localEncryptedData, 0);
			localEncryptedData[0] = encryptedData;
			SBUtils.releaseArrays(localOriginalData, localEncryptedData);
		}
	}
	
	public void expandKeyForDecryption()
	{
	}
	
	public void expandKeyForEncryption()
	{
	}
	
	public final byte[] getAAD()
	{
		return FAAD;
	}
	
	public byte[] getContextProp(byte[] prop, byte[] val)
	{
		byte[] result = new byte [0];
		// NONCE and TAG_SIZE are answered only when the mode ordinal is 7. Otherwise the request
		// falls through to the remaining comparisons and throws 88076 if none of them matches.
		if (!SBBufferUtils.compareContent(prop, SBCryptoProv.SB_CTXPROP_AEAD_NONCE) || getMode().fpcOrdinal() != 7)
		{
			if (!SBBufferUtils.compareContent(prop, SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE) || getMode().fpcOrdinal() != 7)
			{
				if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_AAD))
					result = SBBufferUtils.cloneArray(getAAD());
				else
				{
					if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_TAG))
					{
						// Returns a 16-byte copy of the tag; the mask followed by the byte cast
						// leaves each value unchanged.
						result = (byte[])ArrayHelper.resizeArray(result, new byte [16], false, true);
						byte[] tagCopy = new byte[16];
						ArrayHelper.copyArray(getTag(), tagCopy);
						int i = -1;
						do 
						{
							i++;
							result[i] = (byte)(tagCopy[i] & 0xff);
						}
						while (i < 15);
					}
					else
					{
						if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_POLY1305MODE))
						{
							// pmOpenSSH maps to 1, pmSSL to 2, anything else to 0
							int modeValue = 0;
							// Ordinals other than 1 and 2 leave modeValue at 0.
							switch (getPoly1305Mode().fpcOrdinal())
							{
								case 1 :
								{
									modeValue = 1;
									break;
								}
								case 2 :
								{
									modeValue = 2;
									break;
								}
							}
							result = SBCryptoProvUtils.getBufferFromInteger(modeValue);
						}
						else
							throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation");
					}
				}
			}
			else
				result = SBCryptoProvUtils.getBufferFromInteger(getTagSize());
		}
		else
			result = getNonce();
		// Every successful branch returns a new array or the value from getNonce.
		return result;
	}
	
	public boolean getIsStreamCipher()
	{
		return true;
	}
	
	public TSBPoly1305Mode getPoly1305Mode()
	{
		return FPoly1305Mode;
	}
	
	/**
	 * Returns a fresh 16-byte copy, so callers cannot alter FTag through the result.
	 */
	public final byte[] getTag()
	{
		byte[] _tag = new byte[16];
		int i = -1;
		do 
		{
			i++;
			_tag[i] = FTag[i];
		}
		while (i < 15);
		return _tag;
	}
	
	public final void setAAD(byte[] _aad)
	{
		// Stores a clone, so later changes to the caller's array do not affect the AAD used by
		// encrypt and decrypt.
		FAAD = SBBufferUtils.cloneArray(_aad);
	}
	
	public void setContextProp(byte[] prop, byte[] val)
	{
		byte[] _tag;
		_tag = new byte[16];
		// Same dispatch order as getContextProp: NONCE and TAG_SIZE apply only in mode ordinal 7,
		// and AAD is accepted in any mode.
		if (!SBBufferUtils.compareContent(prop, SBCryptoProv.SB_CTXPROP_AEAD_NONCE) || getMode().fpcOrdinal() != 7)
		{
			if (!SBBufferUtils.compareContent(prop, SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE) || getMode().fpcOrdinal() != 7)
			{
				if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_AAD))
					setAAD(SBBufferUtils.cloneArray(val));
				else
				{
					if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_TAG))
					{
						// Unlike the AAD, the tag can be set only in mode ordinal 7; any other
						// mode throws 88076.
						if (getMode().fpcOrdinal() != 7)
							throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation");
						// val must hold at least 16 bytes; only the first 16 are read.
						int i = -1;
						do 
						{
							i++;
							_tag[i] = (byte)(val[i] & 0xff);
						}
						while (i < 15);
						setTag(_tag);
					}
					else
					{
						if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_POLY1305MODE))
						{
							if (getMode().fpcOrdinal() != 7)
								throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation");
							// Integer values other than 1 and 2 select pmDefault; for example, 5
							// becomes pmDefault, and getContextProp then reports it as 0.
							switch (SBCryptoProvUtils.getIntegerPropFromBuffer(val, 0))
							{
								default :
								{
									setPoly1305Mode(TSBPoly1305Mode.pmDefault);
									break;
								}
								case 1 :
								{
									setPoly1305Mode(TSBPoly1305Mode.pmOpenSSH);
									break;
								}
								case 2 :
								{
									setPoly1305Mode(TSBPoly1305Mode.pmSSL);
									break;
								}
							}
						}
					}
				}
			}
			else
				setTagSize(SBCryptoProvUtils.getIntegerPropFromBuffer(val, 0));
		}
		else
			setNonce(val);
	}
	
	/**
	 * Rejects any key whose value is not exactly 32 bytes. A 16-byte key, for example, throws
	 * 88070 before the base class stores anything.
	 */
	public void setKeyMaterial(TElCustomCryptoKey _value)
	{
		byte[] material = _value.getValue();
		if (material == null || material.length != 32)
			throw new EElSymmetricCryptoError(88070, "Invalid key material");
		super.setKeyMaterial(_value);
	}
	
	public void setPoly1305Mode(TSBPoly1305Mode Value)
	{
		FPoly1305Mode = Value;
	}
	
	/**
	 * Copies the first 16 bytes of _tag into the existing FTag array; _tag must hold at least 16
	 * bytes.
	 */
	public final void setTag(byte[] _tag)
	{
		int i = -1;
		do 
		{
			i++;
			FTag[i] = (byte)(_tag[i] & 0xff);
		}
		while (i < 15);
	}
	
	/**
	 * Accepts the same set of properties that getContextProp and setContextProp handle without
	 * throwing, including the mode-ordinal-7 condition on NONCE and TAG_SIZE.
	 */
	public boolean supportsContextProp(byte[] prop)
	{
		return SBBufferUtils.compareContent(prop, SBCryptoProv.SB_CTXPROP_AEAD_NONCE) && getMode().fpcOrdinal() == 7 || SBBufferUtils.compareContent(prop, SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE) && getMode().fpcOrdinal() == 7 || SBBufferUtils.compareContent(prop, SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_AAD) || SBBufferUtils.compareContent(prop, SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_TAG) || SBBufferUtils.compareContent(prop, SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_POLY1305MODE);
	}
	
	public static final class CreateIntModeInvoker extends VirtualClassMethodInvoker
	{
		public CreateIntModeInvoker(MethodRecord mr)
		{
			super(mr);
		}
		
		public CreateIntModeInvoker(Object cls, String methodName, Class[] prms)
		{
			super(cls, methodName, prms);
		}
		
		public CreateIntModeInvoker()
		{
		}
		
		/**
		 * Boxes algorithm as an Integer for invokeObjectFunc and casts the returned object back to
		 * this class.
		 */
		public final TElBuiltInAEADChaCha20Poly1305SymmetricCrypto invoke(int algorithm, TSBBuiltInSymmetricCryptoMode mode)
		{
			Object result = invokeObjectFunc(new Object[]{Integer.valueOf(algorithm), mode});
			return (TElBuiltInAEADChaCha20Poly1305SymmetricCrypto)result;
		}
	}
	
	public static final class CreateModeInvoker extends VirtualClassMethodInvoker
	{
		public CreateModeInvoker(MethodRecord mr)
		{
			super(mr);
		}
		
		public CreateModeInvoker(Object cls, String methodName, Class[] prms)
		{
			super(cls, methodName, prms);
		}
		
		public CreateModeInvoker()
		{
		}
		
		/**
		 * Passes only the mode to invokeObjectFunc and casts the result to this class.
		 */
		public final TElBuiltInAEADChaCha20Poly1305SymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode mode)
		{
			Object result = invokeObjectFunc(new Object[]{mode});
			return (TElBuiltInAEADChaCha20Poly1305SymmetricCrypto)result;
		}
	}
	
	public static final class CreateBytesModeInvoker extends VirtualClassMethodInvoker
	{
		public CreateBytesModeInvoker(MethodRecord mr)
		{
			super(mr);
		}
		
		public CreateBytesModeInvoker(Object cls, String methodName, Class[] prms)
		{
			super(cls, methodName, prms);
		}
		
		public CreateBytesModeInvoker()
		{
		}
		
		/**
		 * Passes the algorithm bytes and mode to invokeObjectFunc and casts the result to this
		 * class.
		 */
		public final TElBuiltInAEADChaCha20Poly1305SymmetricCrypto invoke(byte[] algorithm, TSBBuiltInSymmetricCryptoMode mode)
		{
			Object result = invokeObjectFunc(new Object[]{algorithm, mode});
			return (TElBuiltInAEADChaCha20Poly1305SymmetricCrypto)result;
		}
	}
}
