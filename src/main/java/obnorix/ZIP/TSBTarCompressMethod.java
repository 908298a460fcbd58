package obnorix.ZIP;

/**
 * Compression around a tar archive: ordinal 0 none, 1 gzip, 2 bzip2.
 */
public enum TSBTarCompressMethod {
	cmNone, cmGZip, cmBZip2;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBTarCompressMethod fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
