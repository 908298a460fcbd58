/*
 * Maps ten name kinds to ordinals 0 to 9; gnUnknown is 8, not last, because gnPermanentIdentifier
 * follows it at 9.
 */
package obnorix.Base;

public enum TSBGeneralName {
	gnRFC822Name, gnDNSName, gnDirectoryName, gnEdiPartyName, gnUniformResourceIdentifier, gnIPAddress, gnRegisteredID, gnOtherName, gnUnknown, gnPermanentIdentifier;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBGeneralName fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
