package obnorix.Base;

final class JWCryptoNestedVars512 extends NestedVarsSupport.Copyable {

	/**
	 * Null until assigned; reading through it before then throws NullPointerException.
	 */
	public TElJWEncryption owner;

	public JWCryptoNestedVars512() { }
}
