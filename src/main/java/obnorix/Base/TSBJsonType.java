package obnorix.Base;

public enum TSBJsonType {
	jsonNull, jsonString, jsonNumber, jsonBoolean;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBJsonType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
