package obnorix.PGP.LDAP;

/** What a keyserver search value is: part of a user ID (e-mail), a 32-bit key ID or a 64-bit key ID. */
public enum TSBSearchRequestType {
	srtEmail, srtShortID, srtLongID;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBSearchRequestType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
