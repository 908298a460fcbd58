/*
 * Wraps the Rabbit routines of SBRabbit as a built-in symmetric crypto with a fixed 16-byte key
 * size and 16-byte block size. Instances come from three constructors (by algorithm id, by mode
 * alone, or by OID), each reached through a static create that binds the matching
 * create__fpcvirtualclassmethod__ on the given class through a small VirtualClassMethodInvoker
 * subclass. setKeyMaterial checks the key and IV and loads them into the Rabbit_Context held in
 * FContext. encryptBlock16 and decryptBlock16 then both run that same context over one 16-byte
 * block at a time. The static length and support queries delegate to the base class, while their
 * __fpcvirtualclassmethod__ variants give this class's answers.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class TElBuiltInRabbitSymmetricCrypto extends TElBuiltInSymmetricCrypto
{
	/**
	 * Typed invoker for the (int, mode) create: invoke packs its two arguments into an Object
	 * array for invokeObjectFunc and casts the result, so a bound method returning another type
	 * fails here with ClassCastException.
	 */
	public static final class IntModeFactory extends VirtualClassMethodInvoker
	{
		public IntModeFactory(MethodRecord record)
		{
			super(record);
		}

		public IntModeFactory(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}
		public IntModeFactory()
		{
		}

		public final TElBuiltInRabbitSymmetricCrypto invoke(int algorithm, TSBBuiltInSymmetricCryptoMode mode)
		{
			return (TElBuiltInRabbitSymmetricCrypto)invokeObjectFunc(new Object[] { algorithm, mode });
		}
	}

	/**
	 * Same pattern as IntModeFactory, for the create that takes an OID byte array and a mode.
	 */
	public static final class BytesModeFactory extends VirtualClassMethodInvoker
	{
		public BytesModeFactory(MethodRecord record)
		{
			super(record);
		}

		public BytesModeFactory(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}
		public BytesModeFactory()
		{
		}

		public final TElBuiltInRabbitSymmetricCrypto invoke(byte[] oid, TSBBuiltInSymmetricCryptoMode mode)
		{
			return (TElBuiltInRabbitSymmetricCrypto)invokeObjectFunc(new Object[] { oid, mode });
		}
	}

	/**
	 * Same pattern again, for the create that takes only a mode.
	 */
	public static final class ModeFactory extends VirtualClassMethodInvoker
	{
		public ModeFactory(MethodRecord record)
		{
			super(record);
		}

		public ModeFactory(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}
		public ModeFactory()
		{
		}

		public final TElBuiltInRabbitSymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode mode)
		{
			return (TElBuiltInRabbitSymmetricCrypto)invokeObjectFunc(new Object[] { mode });
		}
	}

	/**
	 * Holds the Rabbit state that setKeyMaterial initialises and that both block methods run on;
	 * the id and OID constructors replace it with a fresh context.
	 */
	protected Rabbit_Context FContext = new Rabbit_Context();

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElBuiltInRabbitSymmetricCrypto()
	{
	}

	/**
	 * Builds an empty factory and a second one bound by name and parameter types to _fpcTypeRef,
	 * copies the bound record into the first, then invokes it.
	 */
	public static TElBuiltInRabbitSymmetricCrypto create(Class _fpcTypeRef, int algorithm, TSBBuiltInSymmetricCryptoMode mode)
	{
		// resolve the virtual class method on the actual class and call it
		IntModeFactory factory = new IntModeFactory();
		// The name and Class[] mirror the signature of create__fpcvirtualclassmethod__ below,
		// leading Class included; changing that signature means changing this list too.
		IntModeFactory methodRecord = new IntModeFactory(_fpcTypeRef, "create__fpcvirtualclassmethod__", new Class[] { Class.class, int.class, TSBBuiltInSymmetricCryptoMode.class });
		methodRecord.fpcDeepCopy(factory);
		return factory.invoke(algorithm, mode);
	}

	public static TElBuiltInRabbitSymmetricCrypto create__fpcvirtualclassmethod__(Class _fpcTypeRef, int algorithm, TSBBuiltInSymmetricCryptoMode mode)
	{
		return new TElBuiltInRabbitSymmetricCrypto(algorithm, mode);
	}

	/**
	 * Copies the callers' first elements into fresh one-element holders, lets the base class fill
	 * them, then writes both results back into the caller's arrays.
	 */
	public static void getDefaultKeyAndBlockLengths(Class _fpcTypeRef, int algorithm, int[] keySize, int[] blockSize)
	{
		int[] keySizeRef = new int[] { keySize[0] };
		int[] blockSizeRef = new int[] { blockSize[0] };
		TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(_fpcTypeRef, algorithm, keySizeRef, blockSizeRef);
		keySize[0] = keySizeRef[0];
		blockSize[0] = blockSizeRef[0];
	}

	public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class _fpcTypeRef, int algorithm, int[] keySize, int[] blockSize)
	{
		// Fixed answer: any algorithm id gets a 16-byte key and a 16-byte block.
		keySize[0] = 16;
		blockSize[0] = 16;
	}

	public static boolean isAlgorithmSupported(Class _fpcTypeRef, int algorithm)
	{
		return TElBuiltInSymmetricCrypto.isAlgorithmSupported(_fpcTypeRef, algorithm);
	}

	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class _fpcTypeRef, int algorithm)
	{
		// Only algorithm id 28705 is reported as supported.
		return algorithm == 28705;
	}

	public TElBuiltInRabbitSymmetricCrypto(int algorithm, TSBBuiltInSymmetricCryptoMode mode)
	{
		// The super call must come first, so for an unknown id the mode is swapped for cmDefault
		// before the check below throws error 88081.
		super(algorithm == 28705 ? mode : TSBBuiltInSymmetricCryptoMode.cmDefault);
		if (algorithm != 28705)
		{
			throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%d)", algorithm);
		}
		FContext = new Rabbit_Context();
		FBlockSize = 16;
		FKeySize = 16;
	}

	public static TElBuiltInRabbitSymmetricCrypto create(Class _fpcTypeRef, TSBBuiltInSymmetricCryptoMode mode)
	{
		ModeFactory factory = new ModeFactory();
		ModeFactory methodRecord = new ModeFactory(_fpcTypeRef, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TSBBuiltInSymmetricCryptoMode.class });
		methodRecord.fpcDeepCopy(factory);
		return factory.invoke(mode);
	}

	public static TElBuiltInRabbitSymmetricCrypto create__fpcvirtualclassmethod__(Class _fpcTypeRef, TSBBuiltInSymmetricCryptoMode mode)
	{
		return new TElBuiltInRabbitSymmetricCrypto(mode);
	}

	public static void getDefaultKeyAndBlockLengths(Class _fpcTypeRef, byte[] oid, int[] keySize, int[] blockSize) throws ClassNotFoundException
	{
		int[] keySizeRef = new int[] { keySize[0] };
		int[] blockSizeRef = new int[] { blockSize[0] };
		TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(_fpcTypeRef, oid, keySizeRef, blockSizeRef);
		keySize[0] = keySizeRef[0];
		blockSize[0] = blockSizeRef[0];
	}

	public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class _fpcTypeRef, byte[] oid, int[] keySize, int[] blockSize)
	{
		keySize[0] = 16;
		blockSize[0] = 16;
	}

	public static boolean isAlgorithmSupported(Class _fpcTypeRef, int algorithm, int keySize)
	{
		return TElBuiltInSymmetricCrypto.isAlgorithmSupported(_fpcTypeRef, algorithm, keySize);
	}

	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class _fpcTypeRef, int algorithm, int keySize)
	{
		return algorithm == 28705;
	}

	/**
	 * Takes no algorithm or OID, so nothing is checked; FContext stays the one made by its field
	 * initialiser.
	 */
	public TElBuiltInRabbitSymmetricCrypto(TSBBuiltInSymmetricCryptoMode mode)
	{
		super(mode);
		FBlockSize = 16;
		FKeySize = 16;
	}

	public static TElBuiltInRabbitSymmetricCrypto create(Class _fpcTypeRef, byte[] oid, TSBBuiltInSymmetricCryptoMode mode)
	{
		BytesModeFactory factory = new BytesModeFactory();
		BytesModeFactory methodRecord = new BytesModeFactory(_fpcTypeRef, "create__fpcvirtualclassmethod__", new Class[] { Class.class, byte[].class, TSBBuiltInSymmetricCryptoMode.class });
		methodRecord.fpcDeepCopy(factory);
		return factory.invoke(oid, mode);
	}

	public static TElBuiltInRabbitSymmetricCrypto create__fpcvirtualclassmethod__(Class _fpcTypeRef, byte[] oid, TSBBuiltInSymmetricCryptoMode mode)
	{
		return new TElBuiltInRabbitSymmetricCrypto(oid, mode);
	}

	public static boolean isAlgorithmSupported(Class _fpcTypeRef, byte[] oid)
	{
		return TElBuiltInSymmetricCrypto.isAlgorithmSupported(_fpcTypeRef, oid);
	}

	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class _fpcTypeRef, byte[] oid)
	{
		// Compares byte content, not array identity, against SB_OID_RABBIT.
		return SBBufferUtils.compareContent(oid, SBConstants.SB_OID_RABBIT);
	}

	public TElBuiltInRabbitSymmetricCrypto(byte[] oid, TSBBuiltInSymmetricCryptoMode mode)
	{
		super(SBBufferUtils.compareContent(oid, SBConstants.SB_OID_RABBIT) ? TSBBuiltInSymmetricCryptoMode.cmCBC : TSBBuiltInSymmetricCryptoMode.cmDefault);
		if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_RABBIT))
		{
			// Runs after the super call: a mode whose ordinal is 0 or 2 is accepted; any other
			// ordinal throws error 88076.
			switch (mode.fpcOrdinal())
			{
				case 0:
				case 2:
				{
					break;
				}
				default:
				{
					throw new EElSymmetricCryptoError(88076, "Invalid cipher mode of operation");
				}
			}
			FContext = new Rabbit_Context();
			// Stores the caller's array itself, so later changes to that array show through FOID.
			FOID = oid;
			FBlockSize = 16;
			FKeySize = 16;
		}
		else
		{
			// The message shows the rejected OID in text form via oidToStr.
			throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(oid));
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public static boolean streamCipher(Class _fpcTypeRef)
	{
		return TElBuiltInSymmetricCrypto.streamCipher(_fpcTypeRef);
	}

	public static boolean streamCipher__fpcvirtualclassmethod__(Class _fpcTypeRef)
	{
		// Defers to the base class's own virtual method rather than giving a Rabbit-specific
		// answer.
		return TElBuiltInSymmetricCrypto.streamCipher__fpcvirtualclassmethod__(_fpcTypeRef);
	}

	/**
	 * Packs the four words into a 16-byte buffer, runs rabbit_Cipher on FContext into a second
	 * 16-byte buffer, unpacks the result back into the same holders, then releases both buffers.
	 * It makes the same calls as encryptBlock16, so decrypting is the same operation on the shared
	 * context.
	 */
	@Override
	public void decryptBlock16(int[] aa, int[] bb, int[] cc, int[] dd)
	{
		byte[] local_input = new byte[0];
		byte[] local_output = new byte[0];
		// resizeArray yields 16-byte working buffers for the input block and the cipher output.
		byte[] local_i = (byte[])ArrayHelper.resizeArray(local_input, new byte[16], false, true);
		byte[] local_o = (byte[])ArrayHelper.resizeArray(local_output, new byte[16], false, true);
		uIntsToBlock16(aa[0], bb[0], cc[0], dd[0], local_i);
		byte[][] outputRef = new byte[1][];
		ArrayHelper.initElements(outputRef, 0);
		outputRef[0] = local_o;
		// The output is passed through a holder, so the array read back from outputRef is the one
		// unpacked and later released.
		SBRabbit.rabbit_Cipher(FContext, local_i, outputRef);
		byte[] output = outputRef[0];
		int[] outA = new int[1];
		int[] outB = new int[1];
		int[] outC = new int[1];
		int[] outD = new int[1];
		blockToUints16(output, outA, outB, outC, outD);
		// Results overwrite the callers' inputs in place: each holder's first element now carries
		// the output word.
		aa[0] = outA[0];
		bb[0] = outB[0];
		cc[0] = outC[0];
		dd[0] = outD[0];
		byte[][] inputRelease = new byte[1][];
		ArrayHelper.initElements(inputRelease, 0);
		inputRelease[0] = local_i;
		// Release comes only after the output words are copied out; releasing earlier would lose
		// them.
		SBUtils.releaseArray(inputRelease);
		byte[][] outputRelease = new byte[1][];
		ArrayHelper.initElements(outputRelease, 0);
		outputRelease[0] = output;
		SBUtils.releaseArray(outputRelease);
	}

	/**
	 * Identical to decryptBlock16 step for step: pack, rabbit_Cipher on FContext, unpack into the
	 * callers' holders, release.
	 */
	@Override
	public void encryptBlock16(int[] aa, int[] bb, int[] cc, int[] dd)
	{
		byte[] local_input = new byte[0];
		byte[] local_output = new byte[0];
		byte[] local_i = (byte[])ArrayHelper.resizeArray(local_input, new byte[16], false, true);
		byte[] local_o = (byte[])ArrayHelper.resizeArray(local_output, new byte[16], false, true);
		uIntsToBlock16(aa[0], bb[0], cc[0], dd[0], local_i);
		byte[][] outputRef = new byte[1][];
		ArrayHelper.initElements(outputRef, 0);
		outputRef[0] = local_o;
		SBRabbit.rabbit_Cipher(FContext, local_i, outputRef);
		byte[] output = outputRef[0];
		int[] outA = new int[1];
		int[] outB = new int[1];
		int[] outC = new int[1];
		int[] outD = new int[1];
		blockToUints16(output, outA, outB, outC, outD);
		aa[0] = outA[0];
		bb[0] = outB[0];
		cc[0] = outC[0];
		dd[0] = outD[0];
		byte[][] inputRelease = new byte[1][];
		ArrayHelper.initElements(inputRelease, 0);
		inputRelease[0] = local_i;
		SBUtils.releaseArray(inputRelease);
		byte[][] outputRelease = new byte[1][];
		ArrayHelper.initElements(outputRelease, 0);
		outputRelease[0] = output;
		SBUtils.releaseArray(outputRelease);
	}

	/**
	 * Nothing to expand: the Rabbit state is built in setKeyMaterial through rabbit_Init and
	 * rabbit_IVInit.
	 */
	@Override
	public void expandKeyForDecryption()
	{
	}

	@Override
	public void expandKeyForEncryption()
	{
	}

	/**
	 * Checks key and IV, seeds FContext with the key, adds the IV if one is present, then hands
	 * the key to the base class. For example, a 16-byte key with no IV gets rabbit_Init only,
	 * while an 8-byte IV throws before FContext is touched.
	 */
	@Override
	public void setKeyMaterial(TElCustomCryptoKey key)
	{
		byte[] local_keyBytes = key.getValue();
		int local_ivSize;
		// The key must be exactly 16 bytes; null or any other length throws error 88070.
		if (local_keyBytes == null || local_keyBytes.length != 16)
		{
			throw new EElSymmetricCryptoError(88070, "Invalid key material");
		}
		byte[] arg_IV = key.getIV();
		if (arg_IV != null)
		{
			local_ivSize = arg_IV.length;
		}
		else
		{
			local_ivSize = 0;
		}
		// A null IV counts as size 0, so the allowed IV sizes are none or exactly 16 bytes.
		if (local_ivSize != 0 && local_ivSize != 16)
		{
			throw new EElSymmetricCryptoError(88070, "Invalid key material");
		}
		SBRabbit.rabbit_Init(FContext, key.getValue());
		byte[] ivAfterInit = key.getIV();
		// rabbit_IVInit runs only after rabbit_Init and only for a non-empty IV.
		if (ivAfterInit != null && ivAfterInit.length != 0)
		{
			SBRabbit.rabbit_IVInit(FContext, key.getIV());
		}
		// Runs last, after FContext is set up, so a rejected key never reaches the base class.
		super.setKeyMaterial(key);
	}
}
