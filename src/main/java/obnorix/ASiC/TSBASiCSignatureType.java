package obnorix.ASiC;

/**
 * The kind of signature a manifest or signature entry of an ASiC container holds.
 */
public enum TSBASiCSignatureType {
	astTimestamp, astCAdES, astXAdES;

	public final int fpcOrdinal() {
		return ordinal();
	}
}
