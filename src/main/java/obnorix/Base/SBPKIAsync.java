/*
 * Holds one process-wide TElPublicKeyAsyncCalculator, created on first request and registered with
 * SBUtils as a global object, along with message strings for public key computations.
 */
package obnorix.Base;

public final class SBPKIAsync
{
	static TElPublicKeyAsyncCalculator GlobalAsyncCalc = null;

	/**
	 * The unlocked null test skips the lock once the calculator exists. The second test, made
	 * under SBUtils' global lock, keeps two racing callers from each creating and registering a
	 * calculator, and finally releases the lock even if either step throws.
	 */
	public static final TElPublicKeyAsyncCalculator getGlobalAsyncCalculator()
	{
		if (GlobalAsyncCalc == null)
		{
			SBUtils.acquireGlobalLock();
			try
			{
				if (GlobalAsyncCalc == null)
				{
					GlobalAsyncCalc = new TElPublicKeyAsyncCalculator();
					SBUtils.registerGlobalObject(GlobalAsyncCalc);
				}
			}
			finally
			{
				SBUtils.releaseGlobalLock();
			}
		}
		return GlobalAsyncCalc;
	}

	// resource strings:
	static final String SRSAGenerationFailed = "RSA generation failed";
	static final String SRSAPrivateKeyDecodingFailed = "RSA private key decoding failed";
	static final String SDSAGenerationFailed = "DSA generation failed";
	static final String SElgamalGenerationFailed = "Elgamal generation failed";
	static final String SNotAnRSAGenerationToken = "Not an RSA generation token";
	static final String SNotADSAGenerationToken = "Not a DSA generation token";
	static final String SNotADSASigningToken = "Not a DSA signing token";
	static final String SNotAPrimeGenerationToken = "Not a prime generation token";
	static final String SNotAnElgamalGenerationToken = "Not an Elgamal generation token";
	static final String SNotAnElgamalEncryptionToken = "Not an Elgamal encryption token";
	static final String SNotAnElgamalSigningToken = "Not an Elgamal signing token";
	static final String SComputationCanceled = "Public key computation canceled";
}
