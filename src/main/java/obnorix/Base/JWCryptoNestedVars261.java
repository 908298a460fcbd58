package obnorix.Base;

final class JWCryptoNestedVars261 extends NestedVarsSupport.Copyable {

	/**
	 * Any TElJWKey or null may be stored, and no checks are made.
	 */
	public TElJWKey owner;

	public JWCryptoNestedVars261() { }
}
