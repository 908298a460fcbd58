/*
 * Maps dfmUponReachingMaxCount to 0 and dfmManual to 1, and back.
 */
package obnorix.Base;

public enum TSBDumperFlushMode {
	dfmUponReachingMaxCount, dfmManual;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBDumperFlushMode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
