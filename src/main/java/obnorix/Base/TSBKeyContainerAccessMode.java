/*
 * Maps kcamTransactional to 0, kcamDefault to 1 and kcamInstant to 2, so kcamDefault is not first.
 */
package obnorix.Base;

public enum TSBKeyContainerAccessMode {
	kcamTransactional, kcamDefault, kcamInstant;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBKeyContainerAccessMode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
