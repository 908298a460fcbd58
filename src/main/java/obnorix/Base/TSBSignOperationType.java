/*
 * Maps sotGeneric, sotAsyncPrepare and sotAsyncComplete to ordinals 0, 1 and 2 and back.
 */
package obnorix.Base;

public enum TSBSignOperationType {
	sotGeneric, sotAsyncPrepare, sotAsyncComplete;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBSignOperationType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
