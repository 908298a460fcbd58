package obnorix.SOAP;

/**
 * The outcome of checking a SOAP message's signature.
 */
public enum TSBXMLSOAPSignatureValidationStatus {
	ssvsUnknown, ssvsValid, ssvsInvalidSignature, ssvsInvalidReferenceDigest, ssvsNoKey;

	public final int fpcOrdinal() {
		return ordinal();
	}
}
