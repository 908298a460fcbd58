/*
 * Maps jsonNull, jsonBoolean, jsonString and jsonNumber to ordinals 0 to 3 and back.
 */
package obnorix.Base;

public enum TSBJsonType {
	jsonNull, jsonBoolean, jsonString, jsonNumber;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBJsonType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
