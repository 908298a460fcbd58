package obnorix.Base;

final class JWCryptoNestedVars504 extends NestedVarsSupport.Copyable {

	/**
	 * Starts null; this class never assigns it itself.
	 */
	public TElJWEncryption owner;

	public JWCryptoNestedVars504() { }
}
