package obnorix.Base;

public enum TSBJWKeyAlgorithm {
	jwkalPBES2_HS256_A128KW, jwkalUnknown, jwkalECDH_ES_A128KW, jwkalECDH_ES_A192KW, jwkalECDH_ES_A256KW, jwkalA128KW, jwkalA192KW, jwkalA256KW, jwkalRSA_OAEP;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBJWKeyAlgorithm fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
