package obnorix.PKI;

/**
 * Format codes and request options for PKCS#10 certificate requests. The option values 1, 2 and 4
 * are separate bits, so they can be combined with bitwise OR.
 */
public final class SBPKCS10
{
	/**
	 *  Unknown certificate request format
	 */
	public static final int crfUnknown = 0;
	/**
	 *  DER encoded certificate request format
	 */
	public static final int crfDER = 1;
	/**
	 *  Base64 (PEM) encoded certificate request format
	 */
	public static final int crfPEM = 2;
	/**
	 *  Generates key identifier extension
	 */
	public static final short croGenerateKeyIdentifier = 1;
	/**
	 *  Uses Microsoft-specific extension identifier
	 */
	public static final short croUseMSExtensionIdentifier = 2;
	/**
	 *  Adjust tag types in encoded DN values
	 */
	public static final short croAutoAdjustTagTypes = 4;


	static final String SExceptionInvalidPEMData = "Invalid PEM data";
	static final String SExceptionInvalidFormat = "Invalid PKCS10 data";
	static final String SExceptionInvalidAlgorithm = "Invalid public key algorithm";
	static final String SExceptionInvalidSignatureAlgorithm = "Invalid signature algorithm";
	static final String SExceptionPrivateKeyNotAvailable = "Private key is not available";


	// Keys larger than 3072 bits keep the default algorithm
	public static final int adjustDSASignatureAlgorithm(int size, int DefaultAlgorithm)
	{
		// Chooses a signature algorithm code from the DSA key size in bits. For example, 1024
		// gives 5, 2048 and 3072 give 35, and 4096 keeps DefaultAlgorithm.
		int result = DefaultAlgorithm;
		// A size of 0 keeps the default.
		if (size == 0)
			return DefaultAlgorithm;
		// Negative sizes also fall into this branch and get 5.
		if (size <= 1024)
			result = 5;
		else
			if (size <= 2048)
				result = 35;
			else
				if (size <= 3072)
					result = 35;
		return result;
	}


}
