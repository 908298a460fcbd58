/*
 * Four template attribute kinds; fpcValueOf throws for an ordinal outside 0 to 3.
 */
package obnorix.KMIP;

public enum TSBKMIPTemplateAttributeType {
	tatDefault, tatCommon, tatPrivate, tatPublic;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBKMIPTemplateAttributeType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
