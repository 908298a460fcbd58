package obnorix.PGP.LDAP;

/** Keyserver entry attributes, in the order TElLDAPSKeyserverSearchFilter maps them to pgpCertID … pgpKeyExpireTime. */
public enum TSBLDAPSKeyserverAttribute {
	kaCertID, kaDisabled, kaKeyID, kaKeyType, kaUserID, kaKeyCreateTime, kaSignerID, kaRevoked, kaSubKeyID, kaSubKeyID32, kaKeySize, kaKeyExpireTime;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBLDAPSKeyserverAttribute fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
