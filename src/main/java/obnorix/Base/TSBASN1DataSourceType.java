/*
 * Four ASN.1 data source kinds; fpcValueOf maps 0 to 3 back, and any other int throws
 * ArrayIndexOutOfBoundsException.
 */
package obnorix.Base;

public enum TSBASN1DataSourceType {
	dstReference, dstStream, dstBuffer, dstVirtual;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBASN1DataSourceType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
