/*
 * Supplies the built-in AES cipher for the symmetric-crypto framework: constructors take one of
 * three algorithm codes, one of three CBC OIDs, or just a mode, and fix the key size at 16, 24 or
 * 32 bytes with a 16-byte block. Static create methods reach a static method named
 * create__fpcvirtualclassmethod__ through an invoker built from the given class, and most other
 * static queries delegate to the base class. setKeyMaterial validates key and IV lengths, and the
 * expandKey methods then fill the schedule arrays that encryptBlock16 and decryptBlock16 read, so
 * expansion has to follow setKeyMaterial and precede block processing. The FSecKeyUsed flag
 * selects which schedule encryption uses.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Key size alone selects the AES variant; every constructor sets a 16-byte block.
 */
class TElBuiltInAESSymmetricCrypto extends TElBuiltInSymmetricCrypto 
{

	/**
	 * True once expandSecondaryKeyForEncryption has filled the FSecKey arrays, which makes
	 * encryptBlock16 use them instead of the FKey arrays; constructors and expandKeyForEncryption
	 * set it to false, and decryption never reads it.
	 */
	protected boolean FSecKeyUsed;

	/**
	 * Primary schedule for 16-byte keys: expandKeyForEncryption fills it, and
	 * expandKeyForDecryption fills it and then passes it alone to expandKeyForDecryption128 so
	 * that decryptBlock16 can use it.
	 */
	protected int[] FKey128 = new int[44];

	/**
	 * Same role as FKey128, for 24-byte keys.
	 */
	protected int[] FKey192 = new int[54];

	/**
	 * Same role as FKey128, for 32-byte keys.
	 */
	protected int[] FKey256 = new int[64];

	/**
	 * Secondary encryption-only schedules, one per key size, filled by
	 * expandSecondaryKeyForEncryption from the same FKeyMaterial; nothing here prepares them for
	 * decryption.
	 */
	protected int[] FSecKey128 = new int[44];

	protected int[] FSecKey192 = new int[54];

	protected int[] FSecKey256 = new int[64];

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElBuiltInAESSymmetricCrypto()
	{
	}

	/**
	 * Builds an IntModeCreator from cls, the name create__fpcvirtualclassmethod__ and the (Class,
	 * int, mode) parameter types, copies it into a fresh creator with fpcDeepCopy, then invokes
	 * that copy with the code and mode.
	 */
	public static TElBuiltInAESSymmetricCrypto create(Class cls, int aAlgorithm, TSBBuiltInSymmetricCryptoMode aMode)
    {
    	IntModeCreator creator = new IntModeCreator();
		new IntModeCreator(cls, "create__fpcvirtualclassmethod__",
				new Class[]{ Class.class, int.class, TSBBuiltInSymmetricCryptoMode.class })
				.fpcDeepCopy(creator);
		return creator.invoke(aAlgorithm, aMode);

	}

	public static void getDefaultKeyAndBlockLengths(Class cls, int aAlgorithm, int[] aKeyLength, int[] aBlockLength)
	{
		// The caller's one-element arrays are copied into fresh holders, the base-class lookup
		// writes into those, and the values are copied back, so results appear in aKeyLength[0]
		// and aBlockLength[0].
		int[] aKeyLength1 = new int[]{ aKeyLength[0] };
		int[] aBlockLength1 = new int[]{ aBlockLength[0] };

		TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, aAlgorithm, aKeyLength1, aBlockLength1);
		aKeyLength[0] = aKeyLength1[0];
		aBlockLength[0] = aBlockLength1[0];

	}

	public static boolean isAlgorithmSupported(Class cls, int aAlgorithm)
	{
		return TElBuiltInSymmetricCrypto.isAlgorithmSupported(cls, aAlgorithm);
	}

	public TElBuiltInAESSymmetricCrypto(int aAlgorithm, TSBBuiltInSymmetricCryptoMode aMode) 
	{
		// Unsupported algorithms are initialised with the default mode before the error is raised
		super((aAlgorithm == 28677 || aAlgorithm == 28678 || aAlgorithm == 28679)
				? aMode : TSBBuiltInSymmetricCryptoMode.cmDefault);
		// Each accepted code fixes the key size: 28677 gives 16 bytes, 28678 gives 24 and 28679
		// gives 32; any other code throws error 88081 with the code in the message.
		if (aAlgorithm == 28677 )
			FKeySize = 16;
		else if (aAlgorithm == 28678 )
			FKeySize = 24;
		else if (aAlgorithm == 28679 )
			FKeySize = 32;
		else
			throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%d)", aAlgorithm);
		FBlockSize = 16;
		FSecKeyUsed = false;

	}

	public static TElBuiltInAESSymmetricCrypto create__fpcvirtualclassmethod__(Class cls, int aAlgorithm, TSBBuiltInSymmetricCryptoMode aMode)
	{
		return new TElBuiltInAESSymmetricCrypto(aAlgorithm, aMode);

	}
	 
	/**
	 * Works by offset from 28677: 28677 gives 16/16; 28678 makes t equal 1 and gives 24/16; 28679
	 * fails both tests, t is recomputed against 28678, equals 1, and gives 32/16. Any other code
	 * writes 0 to both outputs instead of throwing.
	 */
	public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class cls, int aAlgorithm, int[] aKeyLength, int[] aBlockLength)
	{
		int t;

		t = aAlgorithm - 28677;

		if (aAlgorithm == 28677 )
		{
			aKeyLength[0] = 16;
			aBlockLength[0] = 16;
		}
		else
		{
			if (t == 1 )
			{
				aKeyLength[0] = 24;
				aBlockLength[0] = 16;
			}
			else
			{
				t = aAlgorithm - 28678;

				if (t == 1 )
				{
					aKeyLength[0] = 32;
					aBlockLength[0] = 16;
				}
				else
				{
					aKeyLength[0] = 0;
					aBlockLength[0] = 0;
				}
			}
		}

	}

	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cls, int aAlgorithm)
	{
		return ((aAlgorithm == 28677 ) || (aAlgorithm == 28678 ) || 
			(aAlgorithm == 28679 ));

	}

	/**
	 * Accepts the same three codes as the two-argument form; aKeySize does not affect the result.
	 */
	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cls, int aAlgorithm, int aKeySize)
	{
		return ((aAlgorithm == 28677 ) || (aAlgorithm == 28678 ) || 
			(aAlgorithm == 28679 ));

	}

	
	/**
	 * Same invoker route as the integer overload, bound to the (Class, mode) form of
	 * create__fpcvirtualclassmethod__, which builds an instance with a 16-byte key.
	 */
	public static TElBuiltInAESSymmetricCrypto create(Class cls, TSBBuiltInSymmetricCryptoMode aMode)
    {
    	ModeCreator creator = new ModeCreator();
		new ModeCreator(cls, "create__fpcvirtualclassmethod__",
				new Class[]{ Class.class, TSBBuiltInSymmetricCryptoMode.class })
				.fpcDeepCopy(creator);
		return creator.invoke(aMode);
    }

	/**
	 * Copy-in, delegate and copy-back as in the integer overload, here keyed by OID.
	 */
	public static void getDefaultKeyAndBlockLengths(Class cls, byte[] aOID, int[] aKeyLength, int[] aBlockLength) throws ClassNotFoundException
	{
		int[] aKeyLength1 = new int[]{ aKeyLength[0] };
		int[] aBlockLength1 = new int[]{ aBlockLength[0] };

		TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, aOID, aKeyLength1, aBlockLength1);
		aKeyLength[0] = aKeyLength1[0];
		aBlockLength[0] = aBlockLength1[0];
	}

	public static boolean isAlgorithmSupported(Class cls, int aAlgorithm, int aKeySize)
	{
		return TElBuiltInSymmetricCrypto.isAlgorithmSupported(cls, aAlgorithm, aKeySize);
	}

	/**
	 * With neither a code nor an OID the key size defaults to 16 bytes, and the mode reaches the
	 * superclass unchecked.
	 */
	public TElBuiltInAESSymmetricCrypto(TSBBuiltInSymmetricCryptoMode aMode) 
	{
		super(aMode);
		FKeySize = 16;
		FBlockSize = 16;
		FSecKeyUsed = false;

	}

	public static TElBuiltInAESSymmetricCrypto create__fpcvirtualclassmethod__(Class cls, TSBBuiltInSymmetricCryptoMode aMode)
	{
		return new TElBuiltInAESSymmetricCrypto(aMode);

	}

	/**
	 * Compares the OID content against the three CBC OID constants in turn; a match sets key
	 * length 16, 24 or 32 with block length 16, and no match writes 0 to both.
	 */
	public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class cls, byte[] aOID, int[] aKeyLength, int[] aBlockLength)
	{
		if (SBBufferUtils.compareContent(aOID, SBConstants.SB_OID_AES128_CBC) )
		{
			aKeyLength[0] = 16;
			aBlockLength[0] = 16;
		}
		else if (SBBufferUtils.compareContent(aOID, SBConstants.SB_OID_AES192_CBC) )
		{
			aKeyLength[0] = 24;
			aBlockLength[0] = 16;
		}
		else if (SBBufferUtils.compareContent(aOID, SBConstants.SB_OID_AES256_CBC) )
		{
			aKeyLength[0] = 32;
			aBlockLength[0] = 16;
		}
		else
		{
			aKeyLength[0] = 0;
			aBlockLength[0] = 0;
		}

	}

	public static boolean isAlgorithmSupported(Class cls, byte[] aOID)
	{
		return TElBuiltInSymmetricCrypto.isAlgorithmSupported(cls, aOID);
	}
	 
	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cls, byte[] aOID)
	{
		return  
				(SBBufferUtils.compareContent(aOID, SBConstants.SB_OID_AES128_CBC) || 
				SBBufferUtils.compareContent(aOID, SBConstants.SB_OID_AES192_CBC) || 
				SBBufferUtils.compareContent(aOID, SBConstants.SB_OID_AES256_CBC));

	}

	/**
	 * Like the other create overloads, but the invoker is bound to the (Class, byte[], mode)
	 * parameter types and invoked with the OID and mode.
	 */
	public static TElBuiltInAESSymmetricCrypto create(Class cls, byte[] aOID, TSBBuiltInSymmetricCryptoMode aMode)
	{
		ByteArrayModeCreator creator = new ByteArrayModeCreator();
		Class byteArrayClass = byte[].class;
		Class[] paramTypes = { Class.class, byteArrayClass, TSBBuiltInSymmetricCryptoMode.class };
		new ByteArrayModeCreator(cls, "create__fpcvirtualclassmethod__", paramTypes)
				.fpcDeepCopy(creator);
		return creator.invoke(aOID, aMode);
 
	}

	public static TElBuiltInAESSymmetricCrypto create__fpcvirtualclassmethod__(Class cls, byte[] aOID, TSBBuiltInSymmetricCryptoMode aMode)
	   
	{
		return new TElBuiltInAESSymmetricCrypto(aOID, aMode);

	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Both forms defer to the base class, so this class gives the base-class answer.
	 */
	public static boolean streamCipher(Class cls)
	{
		return TElBuiltInSymmetricCrypto.streamCipher(cls);
	}
 
	public static boolean streamCipher__fpcvirtualclassmethod__(Class cls)
	{
		return TElBuiltInSymmetricCrypto.streamCipher__fpcvirtualclassmethod__(cls);
	}

	public TElBuiltInAESSymmetricCrypto(byte[] aOID, TSBBuiltInSymmetricCryptoMode aMode) 
	{
		// checkedModeForOID runs before the superclass constructor, so a disallowed mode for a
		// supported OID throws 88076 before any base state is set up.
		super(checkedModeForOID(aOID, aMode));
		int aKeySize;

		if (SBBufferUtils.compareContent(aOID, SBConstants.SB_OID_AES128_CBC) )
			aKeySize = 16;
		else if (SBBufferUtils.compareContent(aOID, SBConstants.SB_OID_AES192_CBC) )
			aKeySize = 24;
		else if (SBBufferUtils.compareContent(aOID, SBConstants.SB_OID_AES256_CBC) )
			aKeySize = 32;
		else
			throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(aOID));

		// Stores a reference to the caller's array, not a copy, so later writes to that array are
		// visible through FOID.
		FOID = aOID;
		FKeySize = aKeySize;
		FBlockSize = 16;
		FSecKeyUsed = false;

	}

	// Checks the requested mode before construction; supported OIDs always run in CBC,
	// unsupported ones get the default mode and are rejected by the constructor body
	private static TSBBuiltInSymmetricCryptoMode checkedModeForOID(byte[] aOID, TSBBuiltInSymmetricCryptoMode aMode)
	{
		// Example: SB_OID_AES192_CBC with mode ordinal 2 returns cmCBC, the same OID with ordinal
		// 1 throws 88076, and an unmatched OID returns cmDefault without reading aMode.
		if (!SBBufferUtils.compareContent(aOID, SBConstants.SB_OID_AES128_CBC)
				&& !SBBufferUtils.compareContent(aOID, SBConstants.SB_OID_AES192_CBC)
				&& !SBBufferUtils.compareContent(aOID, SBConstants.SB_OID_AES256_CBC))
			return TSBBuiltInSymmetricCryptoMode.cmDefault;

		int ordinal = aMode.fpcOrdinal();
		if ((ordinal != 0) && (ordinal != 2))
			throw new EElSymmetricCryptoError(88076, "Invalid cipher mode of operation");
		return TSBBuiltInSymmetricCryptoMode.cmCBC;
	}

	/**
	 * Decrypts one 16-byte block held as four int words with the FKey schedule for the current key
	 * size; it never reads the FSecKey arrays or FSecKeyUsed, so it depends on
	 * expandKeyForDecryption having filled FKey. An FKeySize other than 16, 24 or 32 matches no
	 * case and leaves the words unchanged.
	 */
	@Override
	public void decryptBlock16(int[] aInOut0, int[] aInOut1, int[] aInOut2, int[] aInOut3)
	{
		switch (FKeySize)
		{

			case 16 :
			{
				// Each word is copied into a fresh one-element array for SBAES, and the values
				// left there are copied back into the caller's arrays afterwards.
				int[] inOut0 = new int[]{ aInOut0[0] };
				int[] inOut1 = new int[]{ aInOut1[0] };
				int[] inOut2 = new int[]{ aInOut2[0] };
				int[] inOut3 = new int[]{ aInOut3[0] };
				SBAES.decrypt128(inOut0, inOut1, inOut2, inOut3, FKey128);
				aInOut0[0] = inOut0[0];
				aInOut1[0] = inOut1[0];
				aInOut2[0] = inOut2[0];
				aInOut3[0] = inOut3[0];

				break;
			}
			case 24 :
			{
				int[] inOut0 = new int[]{ aInOut0[0] };
				int[] inOut1 = new int[]{ aInOut1[0] };
				int[] inOut2 = new int[]{ aInOut2[0] };
				int[] inOut3 = new int[]{ aInOut3[0] };
				SBAES.decrypt192(inOut0, inOut1, inOut2, inOut3, FKey192);
				aInOut0[0] = inOut0[0];
				aInOut1[0] = inOut1[0];
				aInOut2[0] = inOut2[0];
				aInOut3[0] = inOut3[0];

				break;
			}
			case 32 :
			{
				int[] inOut0 = new int[]{ aInOut0[0] };
				int[] inOut1 = new int[]{ aInOut1[0] };
				int[] inOut2 = new int[]{ aInOut2[0] };
				int[] inOut3 = new int[]{ aInOut3[0] };
				SBAES.decrypt256(inOut0, inOut1, inOut2, inOut3, FKey256);
				aInOut0[0] = inOut0[0];
				aInOut1[0] = inOut1[0];
				aInOut2[0] = inOut2[0];
				aInOut3[0] = inOut3[0];

				break;
			}
		}

	}

	/**
	 * Selects the schedule first by FSecKeyUsed and then by key size: false reads FKey128, FKey192
	 * or FKey256, true reads the matching FSecKey array. The words are copied in and out as in
	 * decryptBlock16.
	 */
	@Override
	public void encryptBlock16(int[] aInOut0, int[] aInOut1, int[] aInOut2, int[] aInOut3)
	{
		if (!FSecKeyUsed )
		{
			switch (FKeySize)
			{

				case 16 :
				{
					int[] inOut0 = new int[]{ aInOut0[0] };
					int[] inOut1 = new int[]{ aInOut1[0] };
					int[] inOut2 = new int[]{ aInOut2[0] };
					int[] inOut3 = new int[]{ aInOut3[0] };
					SBAES.encrypt128(inOut0, inOut1, inOut2, inOut3, FKey128);
					aInOut0[0] = inOut0[0];
					aInOut1[0] = inOut1[0];
					aInOut2[0] = inOut2[0];
					aInOut3[0] = inOut3[0];

					break;
				}
				case 24 :
				{
					int[] inOut0 = new int[]{ aInOut0[0] };
					int[] inOut1 = new int[]{ aInOut1[0] };
					int[] inOut2 = new int[]{ aInOut2[0] };
					int[] inOut3 = new int[]{ aInOut3[0] };
					SBAES.encrypt192(inOut0, inOut1, inOut2, inOut3, FKey192);
					aInOut0[0] = inOut0[0];
					aInOut1[0] = inOut1[0];
					aInOut2[0] = inOut2[0];
					aInOut3[0] = inOut3[0];

					break;
				}
				case 32 :
				{
					int[] inOut0 = new int[]{ aInOut0[0] };
					int[] inOut1 = new int[]{ aInOut1[0] };
					int[] inOut2 = new int[]{ aInOut2[0] };
					int[] inOut3 = new int[]{ aInOut3[0] };
					SBAES.encrypt256(inOut0, inOut1, inOut2, inOut3, FKey256);
					aInOut0[0] = inOut0[0];
					aInOut1[0] = inOut1[0];
					aInOut2[0] = inOut2[0];
					aInOut3[0] = inOut3[0];

					break;
				}
			}
		}
		else
		{
			switch (FKeySize)
			{

				case 16 :
				{
					int[] inOut0 = new int[]{ aInOut0[0] };
					int[] inOut1 = new int[]{ aInOut1[0] };
					int[] inOut2 = new int[]{ aInOut2[0] };
					int[] inOut3 = new int[]{ aInOut3[0] };
					SBAES.encrypt128(inOut0, inOut1, inOut2, inOut3, FSecKey128);
					aInOut0[0] = inOut0[0];
					aInOut1[0] = inOut1[0];
					aInOut2[0] = inOut2[0];
					aInOut3[0] = inOut3[0];

					break;
				}
				case 24 :
				{
					int[] inOut0 = new int[]{ aInOut0[0] };
					int[] inOut1 = new int[]{ aInOut1[0] };
					int[] inOut2 = new int[]{ aInOut2[0] };
					int[] inOut3 = new int[]{ aInOut3[0] };
					SBAES.encrypt192(inOut0, inOut1, inOut2, inOut3, FSecKey192);
					aInOut0[0] = inOut0[0];
					aInOut1[0] = inOut1[0];
					aInOut2[0] = inOut2[0];
					aInOut3[0] = inOut3[0];

					break;
				}
				case 32 :
				{
					int[] inOut0 = new int[]{ aInOut0[0] };
					int[] inOut1 = new int[]{ aInOut1[0] };
					int[] inOut2 = new int[]{ aInOut2[0] };
					int[] inOut3 = new int[]{ aInOut3[0] };
					SBAES.encrypt256(inOut0, inOut1, inOut2, inOut3, FSecKey256);
					aInOut0[0] = inOut0[0];
					aInOut1[0] = inOut1[0];
					aInOut2[0] = inOut2[0];
					aInOut3[0] = inOut3[0];

					break;
				}
			}
		}

	}

	/**
	 * Builds the encryption schedule from FKeyMaterial into the FKey array and then converts that
	 * same array for decryption, replacing the encryption schedule; FSecKeyUsed keeps its current
	 * value.
	 */
	@Override
	public void expandKeyForDecryption()
	{
		switch (FKeySize)
		{

			case 16 :
				SBAES.expandKeyForEncryption128(FKeyMaterial.getValue(), FKey128);
				SBAES.expandKeyForDecryption128(FKey128);

				break;
			case 24 :
				SBAES.expandKeyForEncryption192(FKeyMaterial.getValue(), FKey192);
				SBAES.expandKeyForDecryption192(FKey192);

				break;
			case 32 :
				SBAES.expandKeyForEncryption256(FKeyMaterial.getValue(), FKey256);
				SBAES.expandKeyForDecryption256(FKey256);

				break;
		}

	}

	@Override
	public void expandKeyForEncryption()
	{
		switch (FKeySize)
		{

			case 16 :
				SBAES.expandKeyForEncryption128(FKeyMaterial.getValue(), FKey128);

				break;
			case 24 :
				SBAES.expandKeyForEncryption192(FKeyMaterial.getValue(), FKey192);

				break;
			case 32 :
				SBAES.expandKeyForEncryption256(FKeyMaterial.getValue(), FKey256);

				break;
		}
		// Clearing the flag sends encryptBlock16 back to the FKey arrays just refilled.
		FSecKeyUsed = false;

	}

	@Override
	public void expandSecondaryKeyForEncryption()
	{
 
		switch (FKeySize)
		{

			case 16 :
				SBAES.expandKeyForEncryption128(FKeyMaterial.getValue(), FSecKey128);

				break;
			case 24 :
				SBAES.expandKeyForEncryption192(FKeyMaterial.getValue(), FSecKey192);

				break;
			case 32 :
				SBAES.expandKeyForEncryption256(FKeyMaterial.getValue(), FSecKey256);

				break;
		}

		// From here encryptBlock16 reads the secondary schedule; the FKey arrays keep whatever
		// they held before.
		FSecKeyUsed = true;

	}

	/**
	 * Validates before the superclass sees the key: a null or empty IV passes, any other IV must
	 * be 16 bytes, and the key must be 16, 24 or 32 bytes, so a null key (length 0) or a 20-byte
	 * key throws 88070.
	 */
	@Override
	public void setKeyMaterial(TElCustomCryptoKey Value) 
	{
		int l;
		byte[] iv = Value.getIV();
        int ivlength = 0;
		if (iv != null)
			ivlength = iv.length;
	   		
		if ((ivlength != 0) && (ivlength != 16))
			throw new EElSymmetricCryptoError(88070, "Invalid key material");
		byte[] Value1 = Value.getValue();
		l = 0;
		if (Value1 != null )
			l = Value1.length;
 
 
		if ((l != 16) && (l != 24) && (l != 32))
			throw new EElSymmetricCryptoError(88070, "Invalid key material");
		super.setKeyMaterial(Value);

	}
	 

	/**
	 * Typed wrapper over invokeObjectFunc: packs the algorithm code and mode into an Object array
	 * and casts the returned object to this class.
	 */
	public static final class 
		IntModeCreator extends VirtualClassMethodInvoker {			
			
		public final TElBuiltInAESSymmetricCrypto invoke(int aAlgorithm, TSBBuiltInSymmetricCryptoMode aMode) 
		{
			return (TElBuiltInAESSymmetricCrypto)invokeObjectFunc(new Object[]{aAlgorithm, aMode});
		}

		/**
		 * The empty instance is the target that create fills through fpcDeepCopy before invoking
		 * it.
		 */
		public IntModeCreator() {
		}
		public IntModeCreator(Object selector, String method, Class[] paramTypes) {
			super(selector, method, paramTypes);
		}
		public IntModeCreator(MethodRecord args) {
			super(args);
		}
	}	

	/**
	 * Same wrapper for the OID-and-mode overload of create.
	 */
	public static final class 
		ByteArrayModeCreator extends VirtualClassMethodInvoker {			
			
		public final TElBuiltInAESSymmetricCrypto invoke(byte[] aOID, TSBBuiltInSymmetricCryptoMode aMode) 				   
		{
			return (TElBuiltInAESSymmetricCrypto)invokeObjectFunc(new Object[]{aOID, aMode});
		}

		public ByteArrayModeCreator() {
		}
		public ByteArrayModeCreator(Object selector, String method, Class[] paramTypes) {
			super(selector, method, paramTypes);
		}
		public ByteArrayModeCreator(MethodRecord args) {
			super(args);
		}
	}	

	/**
	 * Same wrapper for the mode-only overload, passing a single-element argument array.
	 */
	public static final class 
		ModeCreator extends VirtualClassMethodInvoker {			
			
		public final TElBuiltInAESSymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode aMode) 
		{
			return (TElBuiltInAESSymmetricCrypto)invokeObjectFunc(new Object[]{aMode});
		}

		public ModeCreator() {
		}
		public ModeCreator(Object selector, String method, Class[] paramTypes) {
			super(selector, method, paramTypes);
		}
		public ModeCreator(MethodRecord args) {
			super(args);
		}
	}	


};
