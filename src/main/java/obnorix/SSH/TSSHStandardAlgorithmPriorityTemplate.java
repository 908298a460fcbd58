/*
 * Lists three algorithm priority templates; fpcOrdinal and fpcValueOf map each one to and from its
 * position, and an index outside 0..2 throws.
 */
package obnorix.SSH;

public enum TSSHStandardAlgorithmPriorityTemplate {
	sapDefault, sapSecure, sapCompatible;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSSHStandardAlgorithmPriorityTemplate fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
