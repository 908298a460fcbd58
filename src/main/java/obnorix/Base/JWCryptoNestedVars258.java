package obnorix.Base;

final class JWCryptoNestedVars258 extends NestedVarsSupport.Copyable {

	/**
	 * Null after construction; callers must set it before use.
	 */
	public TElJWKey owner;

	public JWCryptoNestedVars258() { }
}
