/*
 * Maps csvValid, csvGeneralFailure, csvSignerNotFound and csvInvalid to ordinals 0 to 3, with
 * csvValid first at 0.
 */
package obnorix.Base;

public enum TSBCMSSignatureValidity {
	csvValid, csvGeneralFailure, csvSignerNotFound, csvInvalid;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBCMSSignatureValidity fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
