package obnorix.XML.Security;

/**
 * The outcome of an XAdES verification: valid, incomplete (validation data missing) or invalid.
 */
public enum TSBXAdESValidity {
	xsvValid, xsvIncomplete, xsvInvalid;

	public final int fpcOrdinal() {
		return ordinal();
	}
}
