package obnorix.ASiC;

/**
 * The form of an ASiC container: simple (one signed file) or extended (manifests, several signatures).
 */
public enum TSBASiCSignatureForm {
	asfUnknown, asfSimple, asfExtended;

	public final int fpcOrdinal() {
		return ordinal();
	}
}
