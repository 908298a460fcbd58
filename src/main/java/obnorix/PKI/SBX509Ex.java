package obnorix.PKI;

public final class SBX509Ex {
	/**
	 * The text points callers to BeginGenerate(), so it must follow any rename of that method.
	 */
	static final String SCertIsNotBeingGenerated = "Certificate is not being generated (use BeginGenerate() method)"; // No certificate generation is in progress.
	static final String SInternalError = "Internal Error. Please contact ObnoRix support for details."; // Internal error.
	static final String SInvalidPointer = "Invalid pointer"; // Invalid pointer.
	static final String SInvalidPublicKeyAlgorithm = "Invalid public key algorithm"; // The public key algorithm is invalid.
	static final String SInvalidRequestSignature = "Invalid request signature"; // The digital signature over the certificate request is invalid.
	static final String SInvalidSignatureAlgorithm = "Invalid signature algorithm"; // Invalid signature algorithm.
	static final String SPrivateKeyNotFound = "Private key not found"; // The private key was not found.
	static final String SPublicKeyTooLong = "Public key is too long"; // The public key is too long.
	/**
	 * The text names SetLongSerialNumber and a 20-byte limit; keep it in step with the check that
	 * raises it.
	 */
	static final String SSerialTooLong = "Serial number too long (longer than 20 bytes). Use SetLongSerialNumber method to override the check."; // The serial number is too long.
	static final String SSignatureAlgorithmMismatch = "Signature algorithm mismatch"; // Signature algorithm mismatch.
	static final String SUnknownAlgorithm = "Unknown algorithm"; // The algorithm is unknown.
}
