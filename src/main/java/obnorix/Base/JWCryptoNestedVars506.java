package obnorix.Base;

final class JWCryptoNestedVars506 extends NestedVarsSupport.Copyable {

	/**
	 * Public and mutable; a caller sets it after the no-arg constructor runs.
	 */
	public TElJWEncryption owner;

	public JWCryptoNestedVars506() { }
}
