/*
 * Maps seven token types to ordinals 0 to 6 in alphabetical order, ttDSAGeneration at 0 and
 * ttRSAGeneration at 6.
 */
package obnorix.Base;

public enum TSBPublicKeyComputationTokenType {
	ttDSAGeneration, ttDSASign, ttElgamalEncrypt, ttElgamalGeneration, ttElgamalSign, ttPrimeGeneration, ttRSAGeneration;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBPublicKeyComputationTokenType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
