package obnorix.Base;

/**
 * The hold instruction of a CRL entry, in the order TElHoldInstructionCodeCRLExtension's writer
 * reads by ordinal (0 none, 1 call issuer, 2 reject).
 */
public enum TElInstructionCode {
	icNone, icCallIssuer, icReject;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TElInstructionCode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
