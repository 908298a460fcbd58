/*
 * Maps dotUnknown, dotPublicKey and dotPublicKeyCert to ordinals 0, 1 and 2 and back.
 */
package obnorix.Base;

public enum TSBDigestedObjectType {
	dotUnknown, dotPublicKey, dotPublicKeyCert;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBDigestedObjectType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
