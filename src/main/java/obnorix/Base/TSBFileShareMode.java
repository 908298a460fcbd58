/*
 * Maps ssmExclusive, ssmDenyWrite and ssmNone to ordinals 0, 1 and 2, with ssmNone last.
 */
package obnorix.Base;

public enum TSBFileShareMode {
	ssmExclusive, ssmDenyWrite, ssmNone;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBFileShareMode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
