/*
 * Maps edvEd25519, edvEd448, edvEd25519ph and edvEd448ph to ordinals 0 to 3 and back.
 */
package obnorix.Base;

public enum TSBEdDSAAlgorithmVariant {
	edvEd25519, edvEd448, edvEd25519ph, edvEd448ph;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBEdDSAAlgorithmVariant fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
