/*
 * Lists four strict key-exchange modes, with fpcOrdinal and fpcValueOf converting each one to and
 * from its zero-based index.
 */
package obnorix.SSH;

public enum TSBSSHStrictKexMode {
	skmUnaware, skmTry, skmTryOrUseUnaffectedAlgs, skmRequire;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBSSHStrictKexMode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
