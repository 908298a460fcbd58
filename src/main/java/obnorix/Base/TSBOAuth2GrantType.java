/*
 * Maps seven grant types to ordinals 0 to 6: the four oauth constants take 0 to 3 and the three
 * oidcHybrid constants take 4 to 6.
 */
package obnorix.Base;

public enum TSBOAuth2GrantType {
	oauthResourceOwnerPassword, oauthAuthorizationCode, oauthImplicit, oauthClientCredentials, oidcHybridIdToken, oidcHybridToken, oidcHybridAll;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBOAuth2GrantType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
