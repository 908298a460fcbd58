package obnorix.Base;

/**
 * Declares no fields; the public no-arg constructor does nothing.
 */
final class JWCryptoNestedVars248 extends NestedVarsSupport.Copyable {

	public JWCryptoNestedVars248() { }
}
