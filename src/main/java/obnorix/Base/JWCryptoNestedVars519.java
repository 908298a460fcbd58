package obnorix.Base;

final class JWCryptoNestedVars519 extends NestedVarsSupport.Copyable {

	/**
	 * Holds one reference only, and it starts null after construction.
	 */
	public TElJWEncryption owner;

	public JWCryptoNestedVars519() { }
}
