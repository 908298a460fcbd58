/*
 * Maps mttRFC5544, mttCMS and mttTSPReply to ordinals 0, 1 and 2 and back.
 */
package obnorix.Base;

public enum TSBMessageTimestamperTimestampType {
	mttRFC5544, mttCMS, mttTSPReply;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBMessageTimestamperTimestampType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
