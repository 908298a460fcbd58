package obnorix.ASiC;

/**
 * The outcome of checking a signature in an ASiC container: the signature itself and the hashes of the files it covers.
 */
public enum TSBASiCSignatureValidity {
	asvUnknown, asvValidSignatureAndHash, asvValidSignature, asvInvalidHash, asvInvalidSignature;

	public final int fpcOrdinal() {
		return ordinal();
	}
}
