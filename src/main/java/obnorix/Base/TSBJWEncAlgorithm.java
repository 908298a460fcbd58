package obnorix.Base;

public enum TSBJWEncAlgorithm {
	jwealA128CBC_HS256;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBJWEncAlgorithm fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
