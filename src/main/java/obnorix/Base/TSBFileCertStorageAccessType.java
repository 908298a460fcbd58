/*
 * Holds only csatOnDemand, so fpcOrdinal returns 0 for it.
 */
package obnorix.Base;

public enum TSBFileCertStorageAccessType {
	csatOnDemand;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBFileCertStorageAccessType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
