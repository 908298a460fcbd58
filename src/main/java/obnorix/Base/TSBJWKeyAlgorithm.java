/*
 * Maps eighteen key algorithms to ordinals 0 to 17 by declaration position, jwkalUnknown at 0,
 * jwkalDirect at 1, jwkalECDH_ES at 8 and jwkalPBES2_HS512_A256KW at 17; fpcValueOf(18) throws.
 */
package obnorix.Base;

public enum TSBJWKeyAlgorithm {
	jwkalUnknown, jwkalDirect, jwkalRSA1_5, jwkalRSA_OAEP, jwkalRSA_OAEP_256, jwkalA128KW, jwkalA192KW, jwkalA256KW, jwkalECDH_ES, jwkalECDH_ES_A128KW, jwkalECDH_ES_A192KW, jwkalECDH_ES_A256KW, jwkalA128GCMKW, jwkalA192GCMKW, jwkalA256GCMKW, jwkalPBES2_HS256_A128KW, jwkalPBES2_HS384_A192KW, jwkalPBES2_HS512_A256KW;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBJWKeyAlgorithm fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
