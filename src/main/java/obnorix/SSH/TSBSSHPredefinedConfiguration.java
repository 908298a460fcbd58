/*
 * Lists four predefined configurations; fpcOrdinal and fpcValueOf convert between each constant
 * and its zero-based position, so the declaration order fixes the numbers.
 */
package obnorix.SSH;

public enum TSBSSHPredefinedConfiguration {
	shpcDefault, shpcCompatible, shpcComprehensiveInsecure, shpcHighlySecure;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBSSHPredefinedConfiguration fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
