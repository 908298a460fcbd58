package obnorix.Base;

public enum TSBJWECCurve {
	jwecP256, jwecP384, jwecP521, jwecBP256R1, jwecBP384R1, jwecBP512R1, jwecUnknown;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBJWECCurve fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
