/*
 * Holds one user's SRP credential: username, group prime and generator, salt and verifier, with
 * each of the last four kept as a byte array. generate picks a group, either one of seven built-in
 * primes or one supplied by the caller, and derives a fresh salt and verifier through
 * generateVerifier. load fills the fields from a saved string or from separate arrays after length
 * checks. save writes the fields as one tab-separated line that load(String) reads back, and
 * Destroy releases the arrays.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElSRPCredential extends TSBBaseObject
{

    protected String FUsername;
    protected byte[] FPrime;
    protected byte[] FGenerator;
    protected byte[] FSalt;
    protected byte[] FVerifier;

    /**
     * The ordinal selects the prime table and how many bytes of it to copy, which is the bit size
     * divided by eight, e.g. 2048 / 8 = 256. An ordinal outside 0 to 6 leaves prime and generator
     * unchanged.
     */
    public final void generate( String username,  String password,  TSBSRPCredentialPrimeLen primeLen
    )
{
        switch (primeLen.fpcOrdinal())
        {
            case 0: // 1024-bit prime
                FPrime = SBBufferUtils.cloneArray(SBSRP.TSRPPrimes_1024, 0, 128);
                FGenerator = SBBufferUtils.getByteArrayFromByte((byte)(SBSRP.TSRPPrimesGen_1024 & 0xFF));
                break;
            case 1: // 1536-bit prime
                FPrime = SBBufferUtils.cloneArray(SBSRP.TSRPPrimes_1536, 0, 192);
                FGenerator = SBBufferUtils.getByteArrayFromByte((byte)2);
                break;
            case 2: // 2048-bit prime
                FPrime = SBBufferUtils.cloneArray(SBSRP.TSRPPrimes_2048, 0, 256);
                FGenerator = SBBufferUtils.getByteArrayFromByte((byte)2);
                break;
            case 3: // 3072-bit prime
                FPrime = SBBufferUtils.cloneArray(SBSRP.TSRPPrimes_3072, 0, 384);
                FGenerator = SBBufferUtils.getByteArrayFromByte((byte)5);
                break;
            case 4: // 4096-bit prime
                FPrime = SBBufferUtils.cloneArray(SBSRP.TSRPPrimes_4096, 0, 512);
                FGenerator = SBBufferUtils.getByteArrayFromByte((byte)5);
                break;
            case 5: // 6144-bit prime
                FPrime = SBBufferUtils.cloneArray(SBSRP.TSRPPrimes_6144, 0, 768);
                FGenerator = SBBufferUtils.getByteArrayFromByte((byte)5);
                break;
            case 6: // 8192-bit prime
                FPrime = SBBufferUtils.cloneArray(SBSRP.TSRPPrimes_8192, 0, 1024);
                FGenerator = SBBufferUtils.getByteArrayFromByte((byte)19);
                break;
        }
        FUsername = username;
        // generateVerifier runs last because it reads the FPrime and FGenerator set by the switch.
        generateVerifier(username, password);
    }

    /**
     * Expects at least five TAB-separated fields: the username, then base64 salt, prime, generator
     * and verifier; fields after the fifth are ignored.
     */
    public final void load( String data
    )
{
        String[] arr;
        ArrayHelper.initStrings(new String[0], 0);
        arr = SBStrUtils.stringSplit(data, loadSeparator);
        if (arr == null || arr.length < 5)
            throw new EObnoRixError("Invalid SRP verifier");
        FSalt = SBEncoding.base64DecodeArray(arr[1]);
        FPrime = SBEncoding.base64DecodeArray(arr[2]);
        FGenerator = SBEncoding.base64DecodeArray(arr[3]);
        FVerifier = SBEncoding.base64DecodeArray(arr[4]);
        // Minimums are in bytes: 20 for the salt and 128 each for the verifier and the prime. When
        // this throws, salt, prime, generator and verifier have already been replaced, while the
        // username keeps its old value.
        if (FSalt == null || FSalt.length < 20 || 
            FVerifier == null || FVerifier.length < 128 || 
            FPrime == null || FPrime.length < 128)
            throw new EObnoRixError("SRP verifier is too short");
        FUsername = arr[0];
    }

    /**
     * Writes the five fields in the order load(String) reads them, each array in base64: username,
     * TAB, salt, TAB, prime, TAB, generator, TAB, verifier.
     */
    public final String  save() 
{
        String[] result = new String[1];
        ArrayHelper.initStrings(result, 0);
        result[0] = "";
        ArrayHelper.concatStrings(result, new String[] { FUsername, new String(new char[] { saveSeparator }), SBEncoding.base64EncodeArray(FSalt, false), new String(new char[] { saveSeparator }), SBEncoding.base64EncodeArray(FPrime, 
            false), new String(new char[] { saveSeparator }), SBEncoding.base64EncodeArray(FGenerator, false), new String(new char[] { saveSeparator }), SBEncoding.base64EncodeArray(FVerifier, false) });
        return result[0];
	}

	/**
	 * Copies the caller's prime and generator without length checks, then draws a new salt and
	 * verifier.
	 */
	public final void generate( String username,  String password,  byte[] prime,  byte[] generator
    )
{
        FUsername = username;
        FPrime = SBBufferUtils.cloneArray(prime);
        FGenerator = SBBufferUtils.cloneArray(generator);
        generateVerifier(username, password);
    }

    /**
     * Same length rules as load(String), applied to copies of the given arrays.
     */
    public final void load( String username,  byte[] salt,  byte[] prime, byte[] generator, byte[] verifier)
    {
        FSalt = SBBufferUtils.cloneArray(salt);
        FPrime = SBBufferUtils.cloneArray(prime);
        FGenerator = SBBufferUtils.cloneArray(generator);
        FVerifier = SBBufferUtils.cloneArray(verifier);
        if (FSalt == null || FSalt.length < 20 || FVerifier == null || FVerifier.length < 128 || FPrime == null || FPrime.length < 128)
            throw new EObnoRixError("SRP verifier is too short");
        FUsername = username;
    }

	// Fields of the saved form are separated by TAB characters
	static char loadSeparator = 9;
    static char saveSeparator = 9;

    static {
        fpc_init_typed_consts_helper();
    }

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Fields start as empty arrays and an empty name rather than null.
	 */
	public TElSRPCredential()
	{
		FUsername = "";
		FPrime = SBUtils.emptyArray();
		FGenerator = SBUtils.emptyArray();
		FSalt = SBUtils.emptyArray();
		FVerifier = SBUtils.emptyArray();
	}

	@Override
	public void Destroy()
	{
		{ byte[][] t_ = new byte[1][]; ArrayHelper.initByteArrays(t_, 0); t_[0] = FPrime; SBUtils.releaseArray(t_); FPrime = t_[0]; }
		{ byte[][] t_ = new byte[1][]; ArrayHelper.initByteArrays(t_, 0); t_[0] = FGenerator; SBUtils.releaseArray(t_); FGenerator = t_[0]; }
		{ byte[][] t_ = new byte[1][]; ArrayHelper.initByteArrays(t_, 0); t_[0] = FSalt; SBUtils.releaseArray(t_); FSalt = t_[0]; }
		{ byte[][] t_ = new byte[1][]; ArrayHelper.initByteArrays(t_, 0); t_[0] = FVerifier; SBUtils.releaseArray(t_); FVerifier = t_[0]; }
		super.Destroy();
	}

	/**
	 * Each call replaces the salt with 20 new random bytes, so the verifier is valid only together
	 * with the salt from the same call; prime and generator must be set first.
	 */
	public final void generateVerifier( String username,  String password
    )
{
        FSalt = (byte[])ArrayHelper.resizeArray(FSalt, new byte[20], false, true);
        SBRandom.sbRndGenerate(FSalt, 0, FSalt != null ? FSalt.length : 0);
        FVerifier = SBSRP.srpGenerateVerifier(username, password, FPrime, FGenerator, FSalt);
    }

	/**
	 * The getters return the stored arrays themselves, not copies.
	 */
	public byte[] getGenerator() {
		return FGenerator;
	}

	public byte[] getPrime() {
		return FPrime;
	}

	public byte[] getSalt() {
		return FSalt;
	}

	public String getUsername() {
		return FUsername;
	}

	public byte[] getVerifier() {
		return FVerifier;
	}

	/**
	 * Stores the given array as is; the verifier is not recomputed, so it stays tied to the
	 * previous generator.
	 */
	public void setGenerator(byte[] value) {
		FGenerator = value;
	}
}
