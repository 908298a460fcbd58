package obnorix.Base;

final class JWCryptoNestedVars518 extends NestedVarsSupport.Copyable {

	/**
	 * Nothing is validated on assignment, so null remains a legal value here.
	 */
	public TElJWEncryption owner;

	public JWCryptoNestedVars518() { }
}
