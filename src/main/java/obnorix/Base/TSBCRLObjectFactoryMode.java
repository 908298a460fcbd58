/*
 * Holds only cofmDefault, so fpcValueOf accepts 0 and nothing else.
 */
package obnorix.Base;

public enum TSBCRLObjectFactoryMode {
	cofmDefault;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBCRLObjectFactoryMode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
