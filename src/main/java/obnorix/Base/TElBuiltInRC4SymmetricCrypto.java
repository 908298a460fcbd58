/*
 * Adapts SBRC4 to the built-in symmetric interface. setKeyMaterial checks and records the key
 * length, both expandKey methods start FContext from the key bytes, and both stream-block methods
 * run the same keystream. Each constructor accepts only the RC4 algorithm number or OID and fails
 * with 88081 otherwise; the static create methods only forward to them.
 */
package obnorix.Base;

/**
 * The built-in RC4 stream cipher (algorithm 28673, SB_OID_RC4) over SBRC4. The key stream
 * restarts from the key whenever encryption or decryption is initialized; keys of 1 to 256 bytes
 * are taken, 16 by default. The class methods the factory resolves by name are declared here;
 * the others are inherited.
 */
class TElBuiltInRC4SymmetricCrypto extends TElBuiltInSymmetricCrypto
{
	/**
	 * Holds the keystream position between encryptStreamBlock calls; SBRC4.initialize restarts it.
	 */
	protected TRC4Context FContext = new TRC4Context();

	public TElBuiltInRC4SymmetricCrypto(TSBBuiltInSymmetricCryptoMode mode)
	{
		super(mode);
		// Default key length in bytes, the same 16 that getDefaultKeyAndBlockLengths reports.
		FKeySize = 16;
	}

	public TElBuiltInRC4SymmetricCrypto(int algorithm, TSBBuiltInSymmetricCryptoMode mode)
	{
		this(mode);
		if (algorithm != 28673)
			throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%d)", algorithm);
	}

	public TElBuiltInRC4SymmetricCrypto(byte[] oid, TSBBuiltInSymmetricCryptoMode mode)
	{
		this(mode);
		if (!SBBufferUtils.compareContent(oid, SBConstants.SB_OID_RC4))
			throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(oid));
		// An instance built from an OID keeps that OID as its FOID.
		FOID = oid;
	}

	public static TElBuiltInSymmetricCrypto create__fpcvirtualclassmethod__(Class cls, int algorithm, TSBBuiltInSymmetricCryptoMode mode)
	{
		return new TElBuiltInRC4SymmetricCrypto(algorithm, mode);
	}

	public static TElBuiltInSymmetricCrypto create__fpcvirtualclassmethod__(Class cls, TSBBuiltInSymmetricCryptoMode mode)
	{
		return new TElBuiltInRC4SymmetricCrypto(mode);
	}

	public static TElBuiltInSymmetricCrypto create__fpcvirtualclassmethod__(Class cls, byte[] oid, TSBBuiltInSymmetricCryptoMode mode)
	{
		return new TElBuiltInRC4SymmetricCrypto(oid, mode);
	}

	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cls, int algorithm)
	{
		return algorithm == 28673;
	}

	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cls, int algorithm, int keySize)
	{
		// keySize is ignored here; the 1 to 256 byte check happens only in setKeyMaterial.
		return algorithm == 28673;
	}

	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cls, byte[] oid)
	{
		return SBBufferUtils.compareContent(oid, SBConstants.SB_OID_RC4);
	}

	public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class cls, int algorithm, int[] keyLength, int[] blockLength)
	{
		keyLength[0] = 16;
		// A block length of 1, since a stream cipher works on any byte count.
		blockLength[0] = 1;
	}

	public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class cls, byte[] oid, int[] keyLength, int[] blockLength)
	{
		keyLength[0] = 16;
		blockLength[0] = 1;
	}

	public static boolean streamCipher__fpcvirtualclassmethod__(Class cls)
	{
		return true;
	}

	@Override
	public boolean getIsStreamCipher()
	{
		return true;
	}

	/**
	 * Any key length from 1 to 256 bytes; the base class then holds later keys to that length.
	 */
	@Override
	public void setKeyMaterial(TElCustomCryptoKey value)
	{
		byte[] key = value.getValue();
		if (key == null || key.length < 1 || key.length > 256)
			throw new EElSymmetricCryptoError(88070, "Invalid key material");
		// Recorded before the base class takes the key, so a 5-byte key sets FKeySize to 5 first.
		FKeySize = key.length;
		super.setKeyMaterial(value);
	}

	@Override
	public void expandKeyForEncryption()
	{
		SBRC4.initialize(FContext, FKeyMaterial.getValue());
	}

	@Override
	public void expandKeyForDecryption()
	{
		SBRC4.initialize(FContext, FKeyMaterial.getValue());
	}

	@Override
	public void encryptStreamBlock(byte[] input, int inOffset, byte[][] output, int outOffset, int cnt)
	{
		byte[][] out = new byte[1][];
		// The cnt input bytes are copied to a new array starting at index 0, since this
		// SBRC4.encrypt call takes no input offset; the result is then moved to output at
		// outOffset.
		SBRC4.encrypt(FContext, SBBufferUtils.cloneArray(input, inOffset, cnt), out, cnt);
		SBBufferUtils.sbMove(out[0], 0, output[0], outOffset, cnt);
	}

	@Override
	public void decryptStreamBlock(byte[] input, int inOffset, byte[][] output, int outOffset, int cnt)
	{
		// RC4 decrypts by XORing the same keystream, so the encryption path serves. The context
		// must first be started by expandKeyForDecryption.
		encryptStreamBlock(input, inOffset, output, outOffset, cnt);
	}
}
